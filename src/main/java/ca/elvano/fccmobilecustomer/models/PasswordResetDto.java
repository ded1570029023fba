/*
 * Password-reset body that stores the two-factor token given to the constructor in its token
 * field, together with the new password.
 */
package ca.elvano.fccmobilecustomer.models;

public class PasswordResetDto {
    private String token;
    private String securityToken;
    private String newPassword;

    public PasswordResetDto(String twoFactorToken, String newPassword) {
        this.token = twoFactorToken;
        this.newPassword = newPassword;
    }

}
