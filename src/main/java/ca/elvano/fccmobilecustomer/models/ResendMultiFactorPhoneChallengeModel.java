/*
 * Pairs a challenge token with a device token in a mutable holder. Both are given to the
 * constructor and can each be replaced later through their setters, independently of the other.
 */
package ca.elvano.fccmobilecustomer.models;

@SuppressWarnings({"WeakerAccess", "unused"})
public class ResendMultiFactorPhoneChallengeModel {
    private String challengeToken;
    private String deviceToken;

    public ResendMultiFactorPhoneChallengeModel(String challengeToken, String deviceToken)
    {
        this.challengeToken = challengeToken;
        this.deviceToken = deviceToken;
    }

    public String getChallengeToken() {
        return this.challengeToken;
    }

    public void setChallengeToken(String challengeToken) {
        this.challengeToken = challengeToken;
    }

    public String getDeviceToken () {
        return this.deviceToken;
    }

    public void setDeviceToken(String deviceToken) {
        this.deviceToken = deviceToken;
    }
}
