/*
 * A MobileAuthenticationResponse subtype that describes a multi-factor challenge by its token,
 * type and masked destination. Only the token has a setter, so it is the one value callers can
 * replace after the object is built.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class MultiFactorChallenge extends MobileAuthenticationResponse implements Serializable {

    private String challengeToken;
    private String challengeType;
    private String maskedDestination;

    public String getChallengeToken() {
        return challengeToken;
    }

    public String getChallengeType() {
        return challengeType;
    }

    public String getMaskedDestination() {
        return maskedDestination;
    }

    public void setChallengeToken(String challengeToken) {
        this.challengeToken = challengeToken;
    }
}
