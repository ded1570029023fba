/*
 * Lists the four phone kinds, each with a numeric code plus English and French labels.
 * getTypeFromID turns a stored code back into a type, and getTypeDescription picks a label based
 * on the default locale.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.Locale;

public enum PhoneType implements Serializable {
    HOME(15L, "Home", "Domicile"), BUSINESS(11L, "Business", "Bureau"), CELLULAR(12L, "Cellular", "Cellulaire"), FAX(14L, "Fax", "T\u00e9l\u00e9copieur");
    private final Long identifier;
    private final String englishDescription;
    private final String frenchDescription;

    PhoneType(Long identifier, String englishDescription, String frenchDescription) {
        this.identifier = identifier;
        this.englishDescription = englishDescription;
        this.frenchDescription = frenchDescription;
    }

    public boolean isHome() {
        return this == HOME;
    }

    public boolean isFax() {
        return this == FAX;
    }

    public boolean isBusiness() {
        return this == BUSINESS;
    }

    public boolean isCellular() {
        return this == CELLULAR;
    }

    /**
     * Scans all four values in turn; a null or unmatched id returns HOME, so the result is never
     * null.
     */
    public static PhoneType getTypeFromID(Long id) {
        for (PhoneType type : values()) {
            if (type.identifier.equals(id)) {
                return type;
            }
        }
        return HOME;
    }

    public Long getIdentifier() {
        return identifier;
    }

    public String getTypeDescription() {
        // Any language code that contains "fr", such as fr, gets the French label; every other
        // language gets English.
        if (Locale.getDefault().getLanguage().contains("fr"))
            return frenchDescription;
        else
            return englishDescription;
    }
}
