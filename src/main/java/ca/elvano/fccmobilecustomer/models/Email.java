/*
 * Holds one customer email address with a random UUID identifier, a primary flag and a
 * confirmation date. New addresses come from newInstance, and setAddress returns the same object
 * so the two calls can be chained.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.UUID;

public class Email implements Serializable {

    private String identifier;

    private String address;

    private boolean primary;

    private String customerConfirmedDate;

    private Email() {
    }

    public String getAddress() {
        return address;
    }

    public boolean isPrimary() {
        return primary;
    }

    public String getIdentifier() {
        return identifier;
    }

    public Email setAddress(String address) {
        this.address = address;
        return this;
    }

    /**
     * Confirmation depends only on whether a date is present, so a fresh newInstance returns
     * false.
     */
    public boolean customerHasConfirmed(){
        return customerConfirmedDate != null;
    }

    public static Email newInstance() {
        Email email = new Email();

        email.primary = true;
        email.identifier = UUID.randomUUID().toString();
        email.customerConfirmedDate = null;

        return email;
    }
}
