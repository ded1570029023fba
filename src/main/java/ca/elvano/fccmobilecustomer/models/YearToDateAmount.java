/*
 * Models the year-to-date fees, insurance, interest, principal and total payment for one year,
 * matching the JSON sample above. Two nested classes mirror the GraphQL reply that carries these
 * entries. A caller reaches the list as
 * getData().getCreditFacilityStructureHolder().getYearToDateAmounts(), which gives one
 * YearToDateAmount per year. There are no setters, so values are set from outside this class.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.List;

/**
 {
 "year": 1,
 "yearToDateFees": 7893.49,
 "yearToDateInsurancePremiums": 29344.89,
 "yearToDateInterest": 8055.71,
 "yearToDatePrincipal": 1736.4,
 "yearToDateTotalPayment": 46943.49
 }
 *
 */
public class YearToDateAmount implements Serializable{
    private int year;
    private double yearToDateFees;
    private double yearToDateInsurancePremiums;
    private double yearToDateInterest;
    private double yearToDatePrincipal;
    private double yearToDateTotalPayment;

    public YearToDateAmount() {
        // Empty default constructor, every POJO should have one
    }

    /**
     * The int field is boxed to Integer on return, so the result is never null; an unset year
     * reads as 0.
     */
    public Integer getYear() {
        return this.year;
    }
    public double getYearToDateFees() {
        return this.yearToDateFees;
    }
    public double getYearToDateInsurancePremiums() {
        return this.yearToDateInsurancePremiums;
    }
    public double getYearToDateInterest() {
        return this.yearToDateInterest;
    }
    public double getYearToDatePrincipal() {
        return this.yearToDatePrincipal;
    }
    public double getYearToDateTotalPayment() {
        return this.yearToDateTotalPayment;
    }

    public static class YearToDateAmountResponse {
        private YearToDateAmountCreditFacilityStructureHolderResponse data;

        public YearToDateAmountCreditFacilityStructureHolderResponse getData() {
            return data;
        }

    }

    public static class YearToDateAmountCreditFacilityStructureHolderResponse {
        /**
         * The holder nests its own type under creditStructure, so the outer holder under data
         * carries only creditStructure, and the list sits one level deeper, as the
         * FISCAL_TYD_ON_LOAN query shapes it.
         */
        private YearToDateAmountCreditFacilityStructureHolderResponse creditStructure;
        private List<YearToDateAmount> yearToDateAmounts;

        public YearToDateAmountCreditFacilityStructureHolderResponse getCreditFacilityStructureHolder() {
            return this.creditStructure;
        }
        public List<YearToDateAmount> getYearToDateAmounts() {
            return this.yearToDateAmounts;
        }
    }
}
