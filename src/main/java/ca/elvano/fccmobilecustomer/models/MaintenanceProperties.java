package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

/**
 * This is a domain class that provides the data for information concerning system maintenance
 */

public class MaintenanceProperties implements Serializable {

    private String message;

    /**
     * The message is returned as held, with no formatting.
     */
    public String getMessage() {
        return message;
    }
}
