/*
 * Request body that carries one phone number for multi-factor setup; it has a setter and no
 * getter.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class MultiFactorSetupPhoneRequestModel implements Serializable {

    private String phoneNumber;

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }
}
