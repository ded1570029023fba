/*
 * Retrofit interface with two GET endpoints, both sending device=android in the query string, that
 * return the application properties and the maintenance properties.
 */
package ca.elvano.fccmobilecustomer.services;

import ca.elvano.fccmobilecustomer.models.ApplicationProperties;
import ca.elvano.fccmobilecustomer.models.MaintenanceProperties;

import retrofit2.Call;
import retrofit2.http.GET;

public interface ApplicationPropertiesService {
    @GET("api/properties?device=android")
    Call<ApplicationProperties> getApplicationProperties();

    @GET("api/maintenance?device=android")
    Call<MaintenanceProperties> getMaintenanceProperties();
}
