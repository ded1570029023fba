/*
 * Lists unit designators with identifiers and bilingual labels; toString shows the label for the
 * language of the JVM default locale.
 */
package ca.elvano.fccmobilecustomer.models;

import java.util.Locale;

public enum UnitDesignatorType {
    /**
     * EMPTY has a null identifier and empty labels, so it displays as an empty string.
     */
    EMPTY(null, "", ""),
    APARTMENT(1L, "Apartment", "Appartement"),
    SUITE(2L, "Suite", "Bureau"),
    UNIT(3L, "Unit", "Unité")
    ;

    private final Long identifier;
    private final String englishDescription;
    private final String frenchDescription;
    UnitDesignatorType(Long identifier, String englishDescription, String frenchDescription) {
        this.identifier = identifier;
        this.englishDescription = englishDescription;
        this.frenchDescription = frenchDescription;
    }

    public String getDescriptionByLocale (Locale currentLocale) {
        // Any French locale, such as fr_FR, gets frenchDescription, so SUITE shows as "Bureau";
        // every other language gets the English label.
        return currentLocale.getLanguage().equals(Locale.CANADA_FRENCH.getLanguage())? frenchDescription: englishDescription;
    }

    public Long getIdentifier() {
        return this.identifier;
    }

    public String getEnglishDescription() {
        return this.englishDescription;
    }

    public String getFrenchDescription() {
        return this.frenchDescription;
    }

    @Override
    public String toString() {
        return getDescriptionByLocale(Locale.getDefault());
    }
}
