/*
 * Pairs a reset token with a new password; both are fixed in the constructor, and no getter reads
 * them back.
 */
package ca.elvano.fccmobilecustomer.models;

public class PasswordReset {

    String token;
    String newPassword;

    public PasswordReset(String token, String newPassword) {
        this.token = token;
        this.newPassword = newPassword;
    }
}
