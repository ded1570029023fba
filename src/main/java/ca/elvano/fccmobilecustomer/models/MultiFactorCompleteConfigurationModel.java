/*
 * Read-only trio of method, destination and token for a completed multi-factor configuration;
 * nothing here assigns the fields.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class MultiFactorCompleteConfigurationModel implements Serializable {

    private String method;
    private String destination;
    private String token;

    public String getMethod() {
        return method;
    }

    public String getDestination() {
        return destination;
    }

    public String getToken() {
        return token;
    }
}
