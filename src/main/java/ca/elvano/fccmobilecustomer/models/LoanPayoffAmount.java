package ca.elvano.fccmobilecustomer.models;

/**
 * This is the domain class representing the pay off amount for a loan.
 */
public class LoanPayoffAmount {

    /**
     * This object is the container for the payoffAmount fields
     */
    public static class LoanPayoffAmountCreditStructure {
        /**
         * The total payoff amount
         */
        private double payoffAmount;

        /**
         * A double, as the amounts in CreditStructure, so cents are kept in any amount.
         */
        public double getPayoffAmount() {
            return payoffAmount;
        }
    }

    /**
     * This contains the credit structure of the response
     */
    public static class LoanPayoffAmountCreditStructureHolderResponse {
        private LoanPayoffAmountCreditStructure creditStructure;

        public LoanPayoffAmountCreditStructure getCreditStructure() {
            return creditStructure;
        }
    }

    /**
     * This represents all the loan payoff response data
     */
    public static class LoanPayoffAmountResponse {
        /**
         * The amount is reached as data.creditStructure.payoffAmount. Each level is null if it was
         * not populated, so check before chaining.
         */
        private LoanPayoffAmountCreditStructureHolderResponse data;

        public LoanPayoffAmountCreditStructureHolderResponse getData() {
            return data;
        }
    }
}
