/*
 * Retrofit endpoints for account creation and completion, reading and accepting the terms of use,
 * and a two-step password reset: forgotPassword starts it and the PUT in newPassword finishes it.
 * Calls typed Call<Void> have no response body to convert, so callers can only check the status.
 */
package ca.elvano.fccmobilecustomer.services;

import ca.elvano.fccmobilecustomer.models.CreateAccountResponse;
import ca.elvano.fccmobilecustomer.models.ForgotPasswordRequestDto;
import ca.elvano.fccmobilecustomer.models.PasswordResetDto;
import ca.elvano.fccmobilecustomer.models.RegistrationComplete;
import ca.elvano.fccmobilecustomer.models.RegistrationCompleteResponse;
import ca.elvano.fccmobilecustomer.models.RegistrationCreate;
import ca.elvano.fccmobilecustomer.models.TermsOfService;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.PUT;

public interface RegistrationService {
    @POST("api/register/create")
    Call<CreateAccountResponse> createAccount(@Body RegistrationCreate registration);

    @POST("api/register/complete")
    Call<RegistrationCompleteResponse> complete(@Body RegistrationComplete registration);

    @GET("api/termsofuse")
    Call<TermsOfService> getTermsOfService();

    /**
     * Sends no body, so the request carries only the shared headers added by ServiceGenerator's
     * interceptor.
     */
    @POST("api/termsofuse")
    Call<Void> acceptTermsOfService();

    @POST("api/forgotpassword")
    Call<Void> forgotPassword(@Body ForgotPasswordRequestDto forgotPasswordRequestDto);

    @PUT("api/forgotpassword/complete")
    Call<Void> newPassword(@Body PasswordResetDto passwordResetDto);
}
