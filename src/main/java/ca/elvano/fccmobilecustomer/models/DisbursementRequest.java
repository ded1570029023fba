package ca.elvano.fccmobilecustomer.models;

/**
 * This is a domain class that represents a disbursement request
 */
public class DisbursementRequest {
    /**
     * The amount that is requested to be disbursed
     */
    double disbursementAmount;

    /**
     * A string that denotes which type of disbursement is being requested (TPP or EFT).
     */
    String disbursementMethod;

    /**
     * The purpose for the loan
     */
    String purpose;

    /**
     * Amount and purpose are stored as given, with no range or null checks.
     */
    public DisbursementRequest(double amount, boolean expressMethod, String purpose) {

        disbursementAmount = amount;

        // Stores the method code: TPP when expressMethod is true, EFT otherwise.
        disbursementMethod = expressMethod ? DisbursementMethodType.EXPRESS.toString() : DisbursementMethodType.STANDARD.toString();

        this.purpose = purpose;
    }


    public String getDisbursementMethod() {

        return disbursementMethod;
    }

    public String getPurpose() {

        return purpose;
    }



}
