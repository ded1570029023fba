/*
 * Carries only a username for a forgot-password request, set in the constructor.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class ForgotPasswordRequestDto implements Serializable {

    private String username;

    public ForgotPasswordRequestDto(String username) {
        this.username = username;
    }
}
