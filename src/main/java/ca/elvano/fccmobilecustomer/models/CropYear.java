/*
 * One crop year, with its year, payment due date and principal balance. Responses nest as
 * CropYearTotalsResponse.data, then the holder's creditStructure, then its cropYears list. Each
 * getter returns its field unchanged, so any level may be null.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.List;

public class CropYear implements Serializable {
    private int year;
    /**
     * Kept as a string and not parsed here.
     */
    private String paymentDueDate;
    /**
     * A double, as the amounts in CreditStructure, so cents are kept in any balance.
     */
    private double principalBalance;

    public int getYear() {
        return year;
    }

    public String getPaymentDueDate() {
        return paymentDueDate;
    }

    public double getPrincipalBalance() {
        return principalBalance;
    }

    public static class CropYearTotalsResponse {

        private CropYearTotalsCreditStructureHolderResponse data;

        public CropYearTotalsCreditStructureHolderResponse getData() {
            return data;
        }
    }

    public static class CropYearTotalsCreditStructureHolderResponse {
        private CropYearTotalsCreditStructure creditStructure;

        public CropYearTotalsCreditStructure getCreditStructure() {
            return creditStructure;
        }
    }

    public static class CropYearTotalsCreditStructure {
        private List<CropYear> cropYears;

        public List<CropYear> getCropYears() {
            return cropYears;
        }
    }
}
