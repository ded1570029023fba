package ca.elvano.fccmobilecustomer.models;

/**
 * This is a domain class that represents a response to disbursement request
 */
public class DisbursementResponse {
    private String message;

    /**
     * There is no setter, so this returns null unless it is populated reflectively.
     */
    public String getMessage() {
        return message;
    }
}
