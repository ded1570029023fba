package ca.elvano.fccmobilecustomer.models;

/**
 * Response received when the registration is completed
 */
public class RegistrationCompleteResponse{
    /**
     * No accessors, so only same-package code or reflection can read these.
     */
    String userId;
    String customerRegistrationId;
    String originatingChannel;
    String businessPartnerNumber;
    String completedDateTime;
    String userLogin;
    String expiryDateTime;
}
