/*
 * Represents one customer phone number with an identifier, a numeric type code, a type
 * description, a number, an extension and a primary flag. newInstance builds a non-primary phone
 * with a random UUID and takes both its code and its localized description from a PhoneType, while
 * getPhoneType maps the stored code back to the enum. getFormattedNumber passes the raw number to
 * FccPhoneNumberFormatter in national format, and toString puts the description in front of that
 * result. equals and hashCode follow the identifier whenever both phones have one.
 */
package ca.elvano.fccmobilecustomer.models;

import ca.elvano.fccmobilecustomer.utils.FccPhoneNumberFormatter;

import com.google.i18n.phonenumbers.PhoneNumberUtil;

import java.io.Serializable;
import java.util.UUID;

public class Phone implements Serializable {

    private String identifier;

    private String businessPartnerId;

    private Long phoneType;

    private String phoneTypeDescription;

    private String number;

    private String extensionNumber;

    private Boolean primary;

    public String getIdentifier() {
        return identifier;
    }

    public Boolean getPrimary() {
        return primary;
    }

    public void setPrimary(Boolean primary) {
        this.primary = primary;
    }

    public String getExtensionNumber() {
        return extensionNumber;
    }

    public String getNumber() {
        return number;
    }

    public String getPhoneTypeDescription() {
        return phoneTypeDescription;
    }

    public void setPhoneTypeDescription(String phoneTypeDescription) {
        this.phoneTypeDescription = phoneTypeDescription;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    /**
     * A null or unknown code comes back as HOME: a code of 12 gives CELLULAR, but 99 gives HOME.
     */
    public PhoneType getPhoneType() {
        return PhoneType.getTypeFromID(phoneType);
    }

    public static Phone newInstance(PhoneType type) {
        Phone phone = new Phone();

        phone.setIdentifier(UUID.randomUUID().toString());
        phone.setPrimary(false);
        phone.setPhoneType(type.getIdentifier());
        // The description is taken once, in whatever locale is active at creation, so toString
        // keeps showing that label even after the language changes.
        phone.setPhoneTypeDescription(type.getTypeDescription());

        return phone;
    }

    /**
     * Creates a basic user display of the phone number
     *
     * @return Phone number information represented as a string
     */
    public String toString() {
        return this.getPhoneTypeDescription() + " " + this.getFormattedNumber();
    }

    public String getFormattedNumber() {
        return FccPhoneNumberFormatter.toFormattedString(
                this.getNumber(), PhoneNumberUtil.PhoneNumberFormat.NATIONAL);
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof Phone)) {
            return false;
        }

        Phone phone = (Phone)o;

        // If either identifier is null, equality falls back to Object identity, so two phones
        // without identifiers are equal only when they are the same object.
        if (identifier != null && phone.getIdentifier() != null) {
            return identifier.equals(phone.getIdentifier());
        }
        return super.equals(o);
    }

    /**
     * Matches equals: phones with the same identifier hash alike.
     */
    @Override
    public int hashCode() {
        return identifier != null ? identifier.hashCode() : super.hashCode();
    }

    public void setPhoneType(Long phoneType) {
        this.phoneType = phoneType;
    }

    private void setIdentifier(String identifier) {

        this.identifier = identifier;
    }
}
