/*
 * Looks up the region for a phone number. The number goes into the URL path, which Retrofit's
 * @Path URL-encodes by default.
 */
package ca.elvano.fccmobilecustomer.services;

import ca.elvano.fccmobilecustomer.models.PhoneRegion;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Path;

public interface PhoneNumberService {

    @GET("api/phone/{phoneNumber}/region")
    Call<PhoneRegion> getPhoneRegionForPhoneNumber(@Path("phoneNumber") String phoneNumber);
}
