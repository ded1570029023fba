package ca.elvano.fccmobilecustomer.models;

/**
 * This is an enum for disbursement methods, Express (TPP) or Standard (EFT)
 */

enum DisbursementMethodType {

    EXPRESS("TPP"),
    STANDARD("EFT"),
    ;


    private final String fieldDescription;

    DisbursementMethodType(String fieldDescription) {
        this.fieldDescription = fieldDescription;
    }

    /**
     * Returns the method code (TPP or EFT), not the constant name. DisbursementRequest stores this
     * value as the method.
     */
    @Override
    public String toString() {
        return fieldDescription;
    }

}
