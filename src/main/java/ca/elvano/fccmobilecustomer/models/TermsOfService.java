/*
 * Holds a user's terms-of-use status; acceptedLatestTerms is true only when the terms were
 * accepted and haveTermsChanged is false.
 */
package ca.elvano.fccmobilecustomer.models;

public class TermsOfService
{
    private String userId;
    private int termsOfUseId;
    private boolean accepted;
    private boolean haveTermsChanged;

    public String getUserId() {
        return userId;
    }

    public int getTermsOfUseId() {
        return termsOfUseId;
    }

    public boolean acceptedLatestTerms () {
        return accepted && !haveTermsChanged;
    }
}
