/*
 * Holds the gateway root URL, which ServiceGenerator reads once when it builds its Retrofit
 * instance.
 */
package ca.elvano.fccmobilecustomer.services;

public class ServiceConstants {
    public static String BASE_URL = "https://mobilegateway.service.example/";
}
