package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.List;

/**
 * This is a domain class that represents the promotional disbursements data on the customer's loan(s)
 */
public class PromotionalDisbursement implements Serializable {
    /**
     * A description of the promotional disbursement
     */
    String details;

    /**
     * fetches the promotional disbursement details
     * @return String representation of the description of the promo disbursement
     */
    public String getDetails() {
        // details is package-private, so same-package code can set it directly. The getter returns
        // it as held.
        return details;
    }

    /**
     * This is the container for the list of the customer's promotional disbursements
     */
    public static class PromotionalDisbursementCreditStructure {
        /**
         * This is a list of the customer's promotional disbursements
         */
        private List<PromotionalDisbursement> promotionalDisbursements;

        /**
         * The list is returned as held, not copied, and is null if not populated.
         */
        public List<PromotionalDisbursement> getPromotionalDisbursements() {
            return promotionalDisbursements;
        }
    }

    /**
     * This contains the promotional disbursements details of the request
     */
    public static class PromotionalDisbursementCreditStructureHolderResponse {
        /**
         * Sits between data and the disbursement list. It is null when the payload omits it.
         */
        private PromotionalDisbursementCreditStructure creditStructure;

        public PromotionalDisbursementCreditStructure getCreditStructure() {
            return creditStructure;
        }
    }

    /**
     * This is the container for all the data from the request.
     */
    public static class PromotionalDisbursementResponse {
        /**
         * This is the container for the data (promotional disbursements) in this response
         */
        private PromotionalDisbursementCreditStructureHolderResponse data;

        /**
         * Disbursements are reached as data.creditStructure.promotionalDisbursements. Any level
         * may be null, so check before chaining.
         */
        public PromotionalDisbursementCreditStructureHolderResponse getData() {
            return data;
        }
    }
}
