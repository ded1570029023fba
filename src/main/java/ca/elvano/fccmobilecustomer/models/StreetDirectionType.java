/*
 * Lists street directions, each with a numeric identifier and English and French labels, and picks
 * the label by the locale's language. toString uses the JVM default locale, so the same constant
 * prints differently depending on the device language.
 */
package ca.elvano.fccmobilecustomer.models;

import java.util.Locale;

public enum StreetDirectionType {
    /**
     * EMPTY has a null identifier and empty labels, so it prints as an empty string; unboxing its
     * identifier to long throws NullPointerException.
     */
    EMPTY(null, "", ""),
    NORTH(1L, "North", "Nord"),
    EAST(2L, "East", "Est"),
    WEST(3L, "West", "Ouest"),
    SOUTH(4L, "South", "Sud"),
    NORTHEAST(5L, "Northeast", "Nord-Est"),
    NORTHWEST(6L, "Northwest", "Nord-Ouest"),
    SOUTHEAST(7L, "Southeast", "Sud-Est"),
    SOUTHWEST(8L, "SouthWest", "Sud-Ouest"),
    ;

    private final Long identifier;
    private final String englishDescription;
    private final String frenchDescription;
    StreetDirectionType(Long identifier, String englishDescription, String frenchDescription) {
        this.identifier = identifier;
        this.englishDescription = englishDescription;
        this.frenchDescription = frenchDescription;
    }

    public String getDescriptionByLocale (Locale currentLocale) {
        // Only the language code is compared, so any French locale gets the French label; for
        // example, fr_FR shows NORTHEAST as "Nord-Est".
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
