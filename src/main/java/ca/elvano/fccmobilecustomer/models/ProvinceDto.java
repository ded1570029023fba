/*
 * Holds a province as received from the backend: abbreviation, owning country, and English and
 * French descriptions. There are no setters, so the no-argument constructor leaves every field
 * null until it is set from outside. Display text follows the locale's language, while sorting
 * always uses the English description.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.Locale;

/**
 * Province model from backend, not an enum, unlike other Item classes
 */

public class ProvinceDto implements Serializable, Comparable<ProvinceDto> {
    private String abbreviation;
    private CountryDto country;
    private String englishDescription;
    private String frenchDescription;

    public ProvinceDto() {}

    /**
     * Only the language part of the locale is compared with French, so fr_FR and fr_CA both get
     * frenchDescription, and any other language, such as en_CA, gets englishDescription.
     */
    public String getDescriptionByLocale (Locale currentLocale) {
        return currentLocale.getLanguage().equals(Locale.CANADA_FRENCH.getLanguage())? frenchDescription: englishDescription;
    }

    public CountryDto getCountry() {
        return this.country;
    }

    public String getAbbreviation() {
        return this.abbreviation;
    }

    public String getEnglishDescription() {
        return this.englishDescription;
    }

    @Override
    public String toString() {
        String value = getDescriptionByLocale(Locale.getDefault());
        // A missing description for the default locale yields an empty string rather than null.
        return (value == null) ? "" : value;
    }

    @Override
    public int compareTo(ProvinceDto provinceDto) {
        // Ordering uses the English description even in French locales; a null englishDescription
        // on either object throws NullPointerException.
        return this.englishDescription.compareTo(provinceDto.englishDescription);
    }
}
