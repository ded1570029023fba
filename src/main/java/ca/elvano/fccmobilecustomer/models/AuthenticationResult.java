/*
 * Extends MobileAuthenticationResponse with the signed-in user's name and id, a session token and
 * its expiry, an encrypted password, a device token and a user type. All of these are exposed
 * read-only through getters.
 */
package ca.elvano.fccmobilecustomer.models;

public class AuthenticationResult extends MobileAuthenticationResponse {
    private String username=null;


    private String token = null;
    /**
     * Being a primitive long, this reads 0 when never set, while the string fields read null.
     */
    private long expiration;

    private String encryptedPassword = null;

    private String userId;

    private String deviceToken;

    private String userType;

    private static AuthenticationResult authenticationResult;
    private static final String TAG = AuthenticationResult.class.getCanonicalName();

    public String getUserId() {
        return userId;
    }

    public String getUserName() {
        return username;
    }

    public String getEncryptedPassword() {
        return encryptedPassword;
    }

    /**
     * Returns the expiration field.
     */
    public long getTokenExpiration() {
        return expiration;
    }

    public String getToken() {
        return token;
    }

    public String getUserType() {
        return userType;
    }

    public String getDeviceToken() {
        return deviceToken;
    }
}
