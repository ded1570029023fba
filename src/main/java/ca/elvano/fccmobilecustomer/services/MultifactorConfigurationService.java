/*
 * Retrofit interface for multi-factor setup. A GET reads the current configuration. One of three
 * POSTs starts enrollment for an authenticator app, SMS or voice, and a final POST sends the
 * challenge answer to finish it. Instances come from ServiceGenerator.createService, so every call
 * carries that client's shared headers and auth token.
 */
package ca.elvano.fccmobilecustomer.services;

import ca.elvano.fccmobilecustomer.models.MultiFactorAuthenticatorSetupModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorChallengeResponseModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorCompleteConfigurationModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorConfigurationModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorPhoneSetupResponseModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorSetupPhoneRequestModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;

public interface MultifactorConfigurationService {

    @GET("api/mfa")
    Call<MultiFactorConfigurationModel> getMfaConfiguration();

    @POST("api/mfa/authenticator/initiate")
    Call<MultiFactorAuthenticatorSetupModel> initiateAuthenticatorMfaSetup();

    /**
     * SMS and voice setup take the same phone request body and return the same response type; only
     * the path differs.
     */
    @POST("api/mfa/sms/initiate")
    Call<MultiFactorPhoneSetupResponseModel> initiateSmsMfaSetup(@Body MultiFactorSetupPhoneRequestModel requestModel);

    @POST("api/mfa/voice/initiate")
    Call<MultiFactorPhoneSetupResponseModel> initiateVoiceMfaSetup(@Body MultiFactorSetupPhoneRequestModel requestModel);

    @POST("api/mfa/complete")
    Call<MultiFactorCompleteConfigurationModel> validateChallenge(@Body MultiFactorChallengeResponseModel requestModel);
}
