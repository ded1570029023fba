package ca.elvano.fccmobilecustomer.models;

/**
 * One choice of a reference list, such as a disbursement purpose: the code sent to the server and
 * the text shown to the user.
 */
public class ReferenceDataOption {

    private String abbreviation;
    private String description;

    public ReferenceDataOption(String abbreviation, String description) {
        this.abbreviation = abbreviation;
        this.description = description;
    }

    public String getAbbreviation() {
        return abbreviation;
    }

    /**
     * Spinners built on an ArrayAdapter show this text, so it is the description.
     */
    @Override
    public String toString() {
        return description;
    }
}
