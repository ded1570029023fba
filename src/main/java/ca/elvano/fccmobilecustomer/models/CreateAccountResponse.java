/*
 * Result of account creation, kept in package-private fields with no accessors.
 */
package ca.elvano.fccmobilecustomer.models;

public class CreateAccountResponse {

    String businessPartnerNumber;
    String completedDateTime;
    String customerRegistrationId;
    String expiryDateTime;
    String originatingChannel;
    String userId;
    String userLogin;
}
