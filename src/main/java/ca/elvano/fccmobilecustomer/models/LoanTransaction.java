package ca.elvano.fccmobilecustomer.models;

import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.List;

/**
 * This is a domain class that represents the transactions data on the customer's loan(s)
 */
public class LoanTransaction implements Serializable {
    /**
     * transaction type
     * 'C' denotes a credit
     */
    private String type;

    /**
     * Date on which the transaction took place
     */
    private String date;

    /**
     * Amount of the transaction
     */
    private double amount;

    /**
     * A description of the transaction
     */
    private String description;

    /**
     * shorter description if the description is too long
     */
    private String shortDescription;

    /**
     * The date on which the transaction was posted
     */
    private String postingDate;

    /**
     * this is the from date in an interest calculation for this loan transaction
     */
    private String calculationFrom;

    /**
     * this is the to date in an interest calculation for this loan transaction
     */
    private String calculationTo;

    /**
     * This fetches the transaction Type
     *
     * @return Transaction type represented as a string.
     */
    public String getTransactionType() {
        return type;
    }


    /**
     * This fetches the date on which the transaction took place
     *
     * @return Date that the transaction took place represented as a string
     */
    public String getTransactionDate() {
        // All dates are kept as the strings received; nothing here parses them.
        return date;
    }

    /**
     * This fetches the the amount of the transaction on this loan
     *
     * @return double that represents the value of the transaction
     */
    public double getAmount() {
        return amount;
    }

    /**
     * This method fetches a description of the individual transaction
     *
     * @return String representation of the description of the transaction
     */
    public String getDescription() {
        return description;
    }

    public String getShortDescription() {
        return shortDescription;
    }

    /**
     * Tells whether the transaction is a credit.
     *
     * @return true if the transaction type is "C"
     */
    public boolean isCredit() {

        // The type must be non-null. Only an exact, case-sensitive "C" counts as a credit.
        return getTransactionType().equals("C");
    }



    public String getPostingDate() {
        return postingDate;
    }

    public String getCalculationFrom() {
        return calculationFrom;
    }

    public String getCalculationTo() {
        return calculationTo;
    }

    /**
     * Expandable when the full description differs from the short one, or when both calculation
     * dates are present. For example, equal descriptions with calculationFrom set but
     * calculationTo empty give false.
     */
    public boolean isExpandableTransactionType(){

        // getDescription must be non-null here. A null short description makes the descriptions
        // unequal, so the result is true.
        if (! getDescription().equals(getShortDescription())){
            return true;
        } else if (Strings.isNullOrEmpty(getCalculationFrom()) || Strings.isNullOrEmpty(getCalculationTo())){
            return false;
        }
        return true;
    }

    /**
     * This is the container for the list of the customer's Transactions
     */
    public static class LoanTransactionsData {
        /**
         * This is a list of the customer's loan transactions
         */
        private List<LoanTransaction> transactions;

        /**
         * The list is returned as held, not copied, and is null if it was not populated.
         */
        public List<LoanTransaction> getTransactions() {
            return transactions;
        }
    }

    /**
     * This is the container for all the data from the request.
     */
    public static class LoanTransactionResponse {
        /**
         * This is the container for the data (transactions) in this response
         */
        private LoanTransactionsData data;

        /**
         * Transactions are reached as data.transactions.
         */
        public LoanTransactionsData getData() {
            return data;
        }
    }
}
