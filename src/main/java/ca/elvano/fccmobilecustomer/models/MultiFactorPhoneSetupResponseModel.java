/*
 * Holds the challenge token from a phone setup step, readable only through its getter.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class MultiFactorPhoneSetupResponseModel implements Serializable {

    private String challengeToken;

    public String getChallengeToken() {
        return challengeToken;
    }
}
