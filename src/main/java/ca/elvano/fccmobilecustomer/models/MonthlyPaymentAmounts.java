/*
 * Holds one month's payment breakdown: fees, insurance premiums, interest, principal and a total.
 * Holder classes wrap a list of these months, so MonthlyPaymentAmountsResponse.getData() yields
 * the holder, and its getMonthlyPaymentAmounts() returns the months. The total is stored as its
 * own field and is not summed from the parts here.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.List;

public class MonthlyPaymentAmounts implements Serializable {
    private int paymentMonth;
    private int paymentYear;
    private double fees;
    private double insurancePremiums;
    private double interest;
    private double principal;
    private double totalPaymentAmount;

    /**
     * The int fields are boxed to Integer on return, so these getters never return null; an
     * unassigned field reads as 0.
     */
    public Integer getMonth() {
        return paymentMonth;
    }

    public Integer getPaymentYear() {
        return paymentYear;
    }

    public double getFeesAmount() {
        return fees;
    }

    public double getInsurancePremiumsAmount() {
        return insurancePremiums;
    }

    public double getInterestAmount() {
        return interest;
    }

    public double getPrincipalAmount() {
        return principal;
    }

    public double getTotalPaymentAmount() {
        return totalPaymentAmount;
    }

    public static class MonthlyPaymentAmountsCreditFacilityStructureHolderResponse {
        private MonthlyPaymentAmountsCreditFacilityStructureHolderResponse creditStructure;
        private List<MonthlyPaymentAmounts> monthlyPaymentAmounts;

        public MonthlyPaymentAmountsCreditFacilityStructureHolderResponse getCreditFacilityStructureHolder() {
            return creditStructure;
        }

        public List<MonthlyPaymentAmounts> getMonthlyPaymentAmounts() {
            return monthlyPaymentAmounts;
        }
    }

    public static class MonthlyPaymentAmountsResponse {
        private MonthlyPaymentAmountsCreditFacilityStructureHolderResponse data;

        public MonthlyPaymentAmountsCreditFacilityStructureHolderResponse getData() {
            return data;
        }
    }
}
