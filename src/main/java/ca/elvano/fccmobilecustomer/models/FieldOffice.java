package ca.elvano.fccmobilecustomer.models;

import com.google.common.base.Strings;

/**
 * A field office as the contacts query returns it and as the local contacts table stores it.
 */
public class FieldOffice {

    private String locationName;
    private String address;
    private String city;
    private String province;
    private String postalCode;
    private String phoneNumber;
    private String phoneAreaCode;
    private String email;
    private String officeHours;
    private double latitude;
    private double longitude;

    public String getLocationName() {
        return locationName;
    }

    public void setLocationName(String locationName) {
        this.locationName = locationName;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvince() {
        return province;
    }

    public void setProvince(String province) {
        this.province = province;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getPhoneNumber() {
        return phoneNumber;
    }

    public void setPhoneNumber(String phoneNumber) {
        this.phoneNumber = phoneNumber;
    }

    public String getPhoneAreaCode() {
        return phoneAreaCode;
    }

    public void setPhoneAreaCode(String phoneAreaCode) {
        this.phoneAreaCode = phoneAreaCode;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getOfficeHours() {
        return officeHours;
    }

    public void setOfficeHours(String officeHours) {
        this.officeHours = officeHours;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    /**
     * The number to show and dial: area code and number joined by a dash, for example
     * "306-780-8100". Without an area code the number is returned alone; without a number the
     * result is that missing value, so the phone button is hidden.
     */
    public String getFullPhoneNumber() {
        if (Strings.isNullOrEmpty(phoneNumber) || Strings.isNullOrEmpty(phoneAreaCode)) {
            return phoneNumber;
        }
        return phoneAreaCode + "-" + phoneNumber;
    }
}
