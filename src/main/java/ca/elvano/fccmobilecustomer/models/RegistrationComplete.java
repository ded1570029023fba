package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

/**
 * Sends token and password to complete the registration
 */
public class RegistrationComplete implements Serializable {
    /**
     * No getters; the token and password reach the server through the serialized fields.
     */
    String token;
    String password;
    public RegistrationComplete (String token, String password){
        this.token = token;
        this.password = password;
    }
}
