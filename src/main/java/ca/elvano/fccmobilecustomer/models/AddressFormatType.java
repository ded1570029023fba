/*
 * Lists four kinds of postal address, each with a numeric id and an English and a French
 * abbreviation and description. Lookups go from an id or a displayed description back to a
 * constant, and any lookup that finds nothing returns STREET_ADDRESS. Display text comes from
 * either a passed locale or the default locale.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;
import java.util.Locale;

public enum AddressFormatType implements Serializable {
    STREET_ADDRESS(1L, "STR", "NM", "Street Address", "Num\u00ef\u00bf\u00bdro municipal"),    // STREET
    GENERAL_DELIVERY(2L, "GD", "PR", "General Delivery", "Poste restante"), // GENERAL DELIVERY
    POST_OFFICE_BOX(3L, "PO", "C.P.", "Post Office Box", "C.P."),           // POST OFFICE BOX
    RURAL_ROUTE(4L, "RR", "RR", "Rural Route", "Route rural");                              // RURAL ROUTE

    private final Long identifier;
    private final String englishAbbreviation;
    private final String frenchAbbreviation;
    private final String englishDescription;
    private final String frenchDescription;

    AddressFormatType(Long identifier, String englishAbbreviation, String frenchAbbreviation,
                             String englishDescription, String frenchDescription) {
        this.identifier = identifier;
        this.englishAbbreviation = englishAbbreviation;
        this.frenchAbbreviation = frenchAbbreviation;
        this.englishDescription = englishDescription;
        this.frenchDescription = frenchDescription;
    }

    /**
     * Only the language is compared, and the language of CANADA_FRENCH is "fr". So any French
     * locale, such as fr_FR, gets the French text, and every other language gets the English text.
     */
    public String getDescriptionByLocale(Locale locale) {
        return locale.getLanguage().equals(Locale.CANADA_FRENCH.getLanguage()) ? frenchDescription : englishDescription;
    }

    public String getAbbreviationByLocale(Locale locale) {
    	return locale.getLanguage().equals(Locale.CANADA_FRENCH.getLanguage()) ? frenchAbbreviation : englishAbbreviation;
    }

    // getters
    public Long getIdentifier() {
        return identifier;
    }

    public String getEnglishAbbreviation() {
        return englishAbbreviation;
    }

    public String getFrenchAbbreviation() {
        return frenchAbbreviation;
    }

    public String getEnglishDescription() {
        return englishDescription;
    }

    public String getFrenchDescription() {
        return frenchDescription;
    }

    public boolean isStreet() {
        return this == STREET_ADDRESS;
    }

    public boolean isPostOfficeBox() {
        return this == POST_OFFICE_BOX;
    }

    public boolean isRuralRoute() {
        return this == RURAL_ROUTE;
    }

    public boolean isGeneralDelivery() {
        return this == GENERAL_DELIVERY;
    }

    /**
     * The language test here is contains("fr") on the default locale, not the passed-locale
     * equality used above. Matching is exact and case-sensitive, so a null, an unknown string, or
     * a description in the other language returns STREET_ADDRESS; for example, "Rural Route" under
     * a French default locale gives STREET_ADDRESS.
     */
    public static AddressFormatType getTypeFromDescription(String description) {
        for (AddressFormatType type : AddressFormatType.values()) {
            if (Locale.getDefault().getLanguage().contains("fr")) {
                if (type.frenchDescription.equals(description)) {
                    return type;
                }
            } else {
                if (type.englishDescription.equals(description)) {
                    return type;
                }
            }
        }
        return STREET_ADDRESS;
    }

    /**
     * The comparison uses Long.equals, so a null id matches nothing and, like any unknown id,
     * gives STREET_ADDRESS. Ids 1 to 4 map to the constants in declaration order.
     */
    public static AddressFormatType getTypeFromID(Long id) {
        for (AddressFormatType type : AddressFormatType.values()) {
            if (type.getIdentifier().equals(id)) {
                return type;
            }
        }
        return STREET_ADDRESS;
    }

    /**
     * Makes the same English or French choice as getDescriptionByLocale, but bases it on whether
     * the default locale's language contains "fr".
     */
    public String getTypeDescription() {
		if (Locale.getDefault().getLanguage().contains("fr")) {
			return frenchDescription;
		} else {
			 return englishDescription;
		}
	}

}
