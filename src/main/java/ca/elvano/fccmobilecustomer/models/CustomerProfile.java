/*
 * An editable customer profile: name, address, phone and email lists, and preferred language. The
 * list getters create and keep an empty list when none is set, so callers can add entries in
 * place. setPrimaryEmail builds on getPrimaryEmail to either update an address or add one.
 * Responses nest as CustomerProfileResponse.data, then CustomerProfileData.customer, then this
 * object.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerProfile implements Serializable {

    private String businessPartnerNumber;
    private String name;
    private Address address;
    private List<Phone> phones;
    private List<Email> emails;
    private String preferredLanguageType;

    public String getName() {
        return name;
    }

    public String getBusinessPartnerNumber() {
        return businessPartnerNumber;
    }

    public Address getAddress() {
        return address;
    }

    public void setAddress(Address address) {
        this.address = address;
    }

    public List<Phone> getPhones() {
        // A null list becomes an empty list kept on the profile, so entries added to it are sent.
        if (phones == null) {
            phones = new ArrayList<>();
        }
        return phones;
    }

    public List<Email> getEmails() {
        if (emails == null) {
            emails = new ArrayList<>();
        }
        return emails;
    }

    public String getPreferredLanguageType() {
        // Returns "en" when no language is stored, but leaves the field itself null.
        return preferredLanguageType == null ? "en" : preferredLanguageType;
    }

    /**
     * Returns the first email flagged as primary, or null when none is flagged, including when the
     * list is empty.
     */
    public Email getPrimaryEmail() {
        for (Email email : getEmails()) {
            if (email.isPrimary()) {
                return email;
            }
        }
        return null;
    }

    /**
     * If a primary email exists, its address is replaced in place. Otherwise a new Email from
     * Email.newInstance, carrying this address, is appended to the list.
     */
    public void setPrimaryEmail(String email) {
        Email primaryEmail = getPrimaryEmail();
        if (primaryEmail == null) {
            if (emails == null) {
                emails = new ArrayList<>();
            }
            getEmails().add(Email.newInstance().setAddress(email));
        } else {
            primaryEmail.setAddress(email);
        }
    }

    public static class CustomerProfileResponse {

        private CustomerProfileData data;

        public CustomerProfileData getData() {
            return data;
        }
    }

    public class CustomerProfileData {
        private CustomerProfile customer;

        public CustomerProfile getCustomerProfile() {
            return customer;
        }
    }

}
