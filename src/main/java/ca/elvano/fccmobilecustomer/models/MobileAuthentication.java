package ca.elvano.fccmobilecustomer.models;

/**
 * This is the domain class for mobile authentication contract.
 */
public class MobileAuthentication {

    private String username;
    private String encryptedPassword;
    private long expiration;
    private String token;
    private String userId;

    /**
     * Only encryptedPassword has an accessor. The other fields have none here.
     */
    public String getEncryptedPassword() {
        return encryptedPassword;
    }
}
