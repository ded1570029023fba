/*
 * Declares the Retrofit calls for signing in and for password changes. Sign-in covers plain and
 * encrypted password authentication, multi-factor completion in plain and encrypted form, and
 * resending the one-time password. Each call POSTs one request object as its body. The nested
 * request classes have only private fields and a constructor, so those fields are what the
 * Retrofit converter serializes. The password logins return MobileAuthenticationResponse, while
 * the multi-factor logins return AuthenticationResult.
 */
package ca.elvano.fccmobilecustomer.clients;

import ca.elvano.fccmobilecustomer.models.AuthenticationResult;
import ca.elvano.fccmobilecustomer.models.MobileAuthentication;
import ca.elvano.fccmobilecustomer.models.MobileAuthenticationResponse;
import ca.elvano.fccmobilecustomer.models.MultiFactorPhoneChallengeModel;
import ca.elvano.fccmobilecustomer.models.ResendMultiFactorPhoneChallengeModel;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

public interface AuthenticationClient {

    /**
     * The plain and encrypted variants share a path and a body type; only the type query parameter
     * tells the server how to read the credentials.
     */
    @POST("api/authenticate")
    Call<MobileAuthenticationResponse> authenticateUser(@Body BasicAuthenticationCredentials credentials);

    @POST("api/authenticate?type=encrypted")
    Call<MobileAuthenticationResponse> authenticateEncrypted(@Body BasicAuthenticationCredentials credentials);

    /**
     * Completes a multi-factor login by sending the challenge token and the user's response, with
     * rememberDevice and deviceToken in the same body.
     */
    @POST("api/authenticate?type=mfa")
    Call<AuthenticationResult> authenticateMultiFactor(@Body MultiFactorAuthenticationCredentials credentials);

    @POST("api/authenticate?type=mfa-encrypted")
    Call<AuthenticationResult> authenticateMultiFactorEncrypted(@Body MultiFactorAuthenticationCredentials credentials);

    /**
     * Uses its own request model and returns a new phone challenge model instead of an
     * authentication result.
     */
    @POST("api/authenticate/resend-otp")
    Call<MultiFactorPhoneChallengeModel> resendOneTimePassword(@Body ResendMultiFactorPhoneChallengeModel request);

    /**
     * Returns MobileAuthentication directly, unlike the login calls, which return response or
     * result wrappers.
     */
    @POST("api/password")
    Call<MobileAuthentication> updatePassword(@Body UpdatePassword request);

    class BasicAuthenticationCredentials {
        private String username;
        private String password;
        private String deviceToken;

        public BasicAuthenticationCredentials(String username, String password, String deviceToken){
            this.username = username;
            this.password = password;
            this.deviceToken = deviceToken;
        }
    }

    class MultiFactorAuthenticationCredentials {
        private String challengeToken;
        private String challengeResponse;
        private String password;
        private boolean rememberDevice;
        private String deviceToken;

        public MultiFactorAuthenticationCredentials(String challengeToken,
                                                    String challengeResponse,
                                                    String password,
                                                    boolean rememberDevice,
                                                    String deviceToken){
            this.challengeToken = challengeToken;
            this.challengeResponse = challengeResponse;
            this.password = password;
            this.rememberDevice = rememberDevice;
            this.deviceToken = deviceToken;
        }
    }

    /**
     * Carries the current password next to newPassword, with username naming the account.
     */
    class UpdatePassword {
        private String username;
        private String password;
        private String newPassword;

        public UpdatePassword(String username, String password, String newPassword) {
            this.username = username;
            this.password = password;
            this.newPassword = newPassword;
        }


    }
}
