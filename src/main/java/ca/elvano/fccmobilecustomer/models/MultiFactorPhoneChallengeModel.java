package ca.elvano.fccmobilecustomer.models;

/**
 * The reply to a one-time password resend: the new challenge token that the code must be
 * answered with.
 */
public class MultiFactorPhoneChallengeModel {

    private String challengeToken;

    public String getChallengeToken() {
        return challengeToken;
    }
}
