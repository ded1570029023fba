package ca.elvano.fccmobilecustomer.models;

import android.content.Context;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * A customer's mailing address, as the profile returns it and as the update sends it back.
 */
public class Address implements Serializable {

    private static final String COUNTRY_CODE_CANADA = "CAN";

    private String canadaPostDomesticId;
    private String lineOne;
    private String lineTwo;
    private String lineThree;
    private String city;
    private String provinceOrStateCode;
    private String countryCode;
    private String postalCode;
    private String additionalDeliveryInformation;
    private String multiLineLabel;
    private String singleLineLabel;

    /**
     * Copies every field, so an edited copy keeps the values the form does not change.
     */
    public Address(Address address) {
        this.canadaPostDomesticId = address.canadaPostDomesticId;
        this.lineOne = address.lineOne;
        this.lineTwo = address.lineTwo;
        this.lineThree = address.lineThree;
        this.city = address.city;
        this.provinceOrStateCode = address.provinceOrStateCode;
        this.countryCode = address.countryCode;
        this.postalCode = address.postalCode;
        this.additionalDeliveryInformation = address.additionalDeliveryInformation;
        this.multiLineLabel = address.multiLineLabel;
        this.singleLineLabel = address.singleLineLabel;
    }

    public String getLineOne() {
        return lineOne;
    }

    public void setLineOne(String lineOne) {
        this.lineOne = lineOne;
    }

    public String getLineTwo() {
        return lineTwo;
    }

    public void setLineTwo(String lineTwo) {
        this.lineTwo = lineTwo;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getProvinceOrStateCode() {
        return provinceOrStateCode;
    }

    public void setProvinceOrStateCode(String provinceOrStateCode) {
        this.provinceOrStateCode = provinceOrStateCode;
    }

    public String getCountryCode() {
        return countryCode;
    }

    public void setCountryCode(String countryCode) {
        this.countryCode = countryCode;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public void setPostalCode(String postalCode) {
        this.postalCode = postalCode;
    }

    public String getAdditionalDeliveryInformation() {
        return additionalDeliveryInformation;
    }

    public void setAdditionalDeliveryInformation(String additionalDeliveryInformation) {
        this.additionalDeliveryInformation = additionalDeliveryInformation;
    }

    /**
     * The address as written on an envelope, one part per line, empty parts left out:
     * <pre>
     * 123 Main St
     * Unit 4
     * Regina SK S4P 4L3
     * </pre>
     * The country name, in the language of the context, is added on a last line only for
     * addresses outside Canada.
     */
    public String getFormattedAddress(Context context) {
        List<String> lines = new ArrayList<>();
        addIfPresent(lines, lineOne);
        addIfPresent(lines, lineTwo);
        addIfPresent(lines, lineThree);
        addIfPresent(lines, additionalDeliveryInformation);
        addIfPresent(lines, Joiner.on(" ").skipNulls().join(
                Strings.emptyToNull(city),
                Strings.emptyToNull(provinceOrStateCode),
                Strings.emptyToNull(postalCode)));

        if (!Strings.isNullOrEmpty(countryCode) && !COUNTRY_CODE_CANADA.equals(countryCode)) {
            addIfPresent(lines, getCountryName(context.getResources().getConfiguration().locale));
        }

        return Joiner.on("\n").join(lines);
    }

    private static void addIfPresent(List<String> lines, String line) {
        if (!Strings.isNullOrEmpty(line)) {
            lines.add(line);
        }
    }

    /**
     * countryCode is a three-letter ISO code such as "USA"; a code that matches no country is
     * shown as it is.
     */
    private String getCountryName(Locale displayLocale) {
        for (String isoCountry : Locale.getISOCountries()) {
            Locale country = new Locale("", isoCountry);
            if (country.getISO3Country().equals(countryCode)) {
                return country.getDisplayCountry(displayLocale);
            }
        }
        return countryCode;
    }
}
