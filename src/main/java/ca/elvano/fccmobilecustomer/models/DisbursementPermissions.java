package ca.elvano.fccmobilecustomer.models;

/**
 * This is a domain class the retrieves data that indicates if customer can make a loan disbursement request
 */
public class DisbursementPermissions {

    /**
     * This field is package-private and has no setter. It stays false unless it is populated
     * reflectively or by same-package code.
     */
    boolean disbursable;


    public boolean isDisbursable() {
        return disbursable;
    }


    public static class Data {

        /**
         * The field is named creditStructure, but it holds a DisbursementPermissions and is
         * exposed as getDisbursementPermissions.
         */
        private DisbursementPermissions creditStructure;


        public DisbursementPermissions getDisbursementPermissions() {
            return creditStructure;
        }
    }


    public static class Response {

        private Data data;

        public Data getData() {
            return data;
        }
    }


}
