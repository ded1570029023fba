package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

/**
 * This is a domain class that represents the customer's preferred language.
 */
public class LanguageCode implements Serializable {
    private String code;

    /**
     * The code is returned as held, without validation or normalization.
     */
    public String getCode() {
        return code;
    }

}
