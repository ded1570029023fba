/*
 * A country entry with an abbreviation and English and French names.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.Locale;

public class CountryDto implements Serializable, Comparable<CountryDto> {

    private String abbreviation;
    private String englishDescription;
    private String frenchDescription;

    public String getEnglishDescription() {
        return englishDescription;
    }

    public String getFrenchDescription() {
        return frenchDescription;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    public String getDescriptionByLocale(Locale locale) {
        return locale.getLanguage().equals(Locale.CANADA_FRENCH.getLanguage()) ? frenchDescription : englishDescription;
    }

    @Override
    public String toString() {
        // Returns the name for the default locale, so anything that displays toString follows the
        // device language.
        return getDescriptionByLocale(Locale.getDefault());
    }

    @Override
    public int compareTo(CountryDto o) {
        return this.englishDescription.compareTo(o.englishDescription);
    }
}
