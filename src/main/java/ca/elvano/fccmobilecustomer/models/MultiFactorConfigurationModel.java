/*
 * Read-only view of a customer's multi-factor settings: an enabled flag, a method and a
 * destination. An unassigned flag reads as false.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class MultiFactorConfigurationModel implements Serializable {

    private boolean mfaEnabled;
    private String destination;
    private String method;

    public boolean isMfaEnabled() {
        return mfaEnabled;
    }

    public String getMethod() {
        return method;
    }

    public String getDestination() {
        return destination;
    }

}
