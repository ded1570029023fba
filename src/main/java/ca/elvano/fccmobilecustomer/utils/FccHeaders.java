/*
 * Holds the HTTP header name that carries the XSRF token.
 */
package ca.elvano.fccmobilecustomer.utils;

public final class FccHeaders {
    public final static String X_XSRF_TOKEN = "X-XSRF-TOKEN";
}
