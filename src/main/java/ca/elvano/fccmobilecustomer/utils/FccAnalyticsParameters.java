/*
 * Two fixed key strings for multifactor authentication analytics data.
 */
package ca.elvano.fccmobilecustomer.utils;

public class FccAnalyticsParameters {
    public static final String MFA_INTERCEPT = "MFA-Intercept";
    public static final String MFA_METHOD = "MFA-Method";
}
