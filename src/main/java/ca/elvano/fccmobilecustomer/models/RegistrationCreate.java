package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

/**
 * Send userLogin, businessPartnerNumber and originatingChannel to the server to initiate registration process
 */
public class RegistrationCreate  implements Serializable {
    String userLogin;
    String businessPartnerNumber;
    String originatingChannel;

    /**
     * Arguments are stored as given, with no null or blank checks; the serialized fields form the
     * request.
     */
    public RegistrationCreate (String userLogin, String businessPartnerNumber, String originatingChannel) {
        this.userLogin = userLogin;
        this.businessPartnerNumber = businessPartnerNumber;
        this.originatingChannel = originatingChannel;
    }
}
