/*
 * Holds a name, a business partner number and a business partner identifier; getters exist only
 * for the name and the number.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class NameDto implements Serializable {
    private String name;
    private String businessPartnerNumber;
    private String businessPartnerId;

    public String getName() {
        return name;
    }

    public String getBusinessPartnerNumber() {
        return businessPartnerNumber;
    }
}
