package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

/**
 * This is the enum class representing the category of type of the customer's loan.
 */
public enum LoanCategoryType implements Serializable {

    /**
     * NOT_AVAILABLE has no helper, so isTerm, isRevolving, isCropInput and isUSD all return false
     * for it.
     */
    TERM, REVOLVING, CROP_INPUT, USD, NOT_AVAILABLE;

    public boolean isTerm() {
        return this == TERM;
    }

    public boolean isRevolving() {
        return this == REVOLVING;
    }

    public boolean isCropInput() {
        return this == CROP_INPUT;
    }

    public boolean isUSD() {
        return this == USD;
    }

}
