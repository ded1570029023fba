/*
 * Read-only holder of a partner's name, address and primary flag; the no-argument constructor
 * leaves them null or false until set from outside.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class ThirdPartyBusinessPartnerDto implements Serializable {
    private NameDto name;
    private Address address;
    private boolean primary;

    public ThirdPartyBusinessPartnerDto() {
    }

    public NameDto getNameDto() {
        return this.name;
    }

    public Address getAddress () {
        return this.address;
    }

    public boolean isPrimary () {
        return this.primary;
    }
}
