package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

/**
 * This is a class for representing the user entered multi factor
 * challenge response and the challenge token
 */

public class MultiFactorChallengeResponseModel implements Serializable {

    /**
     * There are no getters, so these values are read only reflectively.
     */
    private String challengeToken;

    private String challengeResponse;

    /**
     * A boxed Boolean stays null until setRememberDevice is called, which is distinct from false.
     */
    private Boolean rememberDevice;

    public void setChallengeToken(String challengeToken) {
        this.challengeToken = challengeToken;
    }

    public void setChallengeResponse(String challengeResponse) {
        this.challengeResponse = challengeResponse;
    }

    public void setRememberDevice(Boolean rememberDevice) {
        this.rememberDevice = rememberDevice;
    }
}
