/*
 * Read-only holder for an authenticator setup reply: a shared secret, a URI for it, and a
 * challenge token. No code here assigns the fields.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class MultiFactorAuthenticatorSetupModel implements Serializable {


    private String sharedSecret;
    private String sharedSecretUri;
    private String challengeToken;

    public String getChallengeToken() {
        return challengeToken;
    }

    public String getSharedSecret() {
        return sharedSecret;
    }

    public String getSharedSecretUri() {
        return sharedSecretUri;
    }

}
