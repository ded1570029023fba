/*
 * Completes a sign-in that the server answered with a multi-factor challenge. It reads the
 * username, password, challenge and encryption flag from the launching intent, shows where the
 * code was sent, and posts the typed code together with the password and the stored device token.
 * A successful answer stores the token and sign-in details, then fetches the terms of service and
 * then the customer profile; each request is started from the previous one's success, and only
 * then is the next screen chosen. Rejected codes count toward a limit of three. Session or service
 * errors either send the user back to the home screen with a message or show a dialog. The
 * progress dialog shown on submit stays up across all three requests and is dismissed by whichever
 * callback ends the chain.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Switch;
import android.widget.TextView;
import android.widget.Toast;

import java.net.HttpURLConnection;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.clients.AuthenticationClient;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.fragments.FragmentSignin;
import ca.elvano.fccmobilecustomer.models.AuthenticationResult;
import ca.elvano.fccmobilecustomer.models.CustomerProfile;
import ca.elvano.fccmobilecustomer.models.MultiFactorChallenge;
import ca.elvano.fccmobilecustomer.models.MultiFactorPhoneChallengeModel;
import ca.elvano.fccmobilecustomer.models.ResendMultiFactorPhoneChallengeModel;
import ca.elvano.fccmobilecustomer.models.TermsOfService;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.RegistrationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCache;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMfaSignin extends Activity_Base {

    /**
     * Intent extra keys the launching screen must supply; onCreate reads all five from the extras
     * bundle, so the bundle must be present.
     */
    public static String KEY_USERNAME = "KEY_USERNAME";
    public static String KEY_CUSTOMER_INFO = "KEY_CUSTOMER_INFO";
    public static String KEY_MFA_CHALLENGE = "KEY_MFA_CHALLENGE";
    public static String KEY_PASSWORD = "KEY_PASSWORD";
    public static String KEY_IS_PASSWORD_ENCRYPTED = "KEY_IS_PASSWORD_ENCRYPTED";

    private String username;
    private CustomerProfile customerProfile;
    private CustomerService customerService;
    /**
     * Filled by getTermsOfService and read by navigateToNextActivity, which only runs after it has
     * been set.
     */
    private TermsOfService tos;
    /**
     * Shared progress dialog: shown when the code is submitted and dismissed by whichever callback
     * ends the sign-in chain, including navigateToNextActivity on success.
     */
    private ProgressDialog dialog;
    private Button resendCodeButton;
    private ProgressBar resendCodeProgressBar;

    /**
     * Set from the authentication result's user type and passed on to the terms screen.
     */
    private boolean isCustomer;
    /**
     * Challenge from the earlier sign-in step; resendCode replaces its token so the next
     * authenticate call sends the newest one.
     */
    private MultiFactorChallenge multiFactorChallenge;
    private String password;
    /**
     * Chooses between the plain and the encrypted multi-factor endpoint in authenticate.
     */
    private boolean isPasswordEncrypted;

    /**
     * incrementAttempts sends the user back to the home screen when the count reaches this value,
     * so the third rejected code ends the attempt.
     */
    private final int MAX_FAILED_MFA_ATTEMPTS = 3;
    private final String MFA_METHOD_SMS = "SMS";
    private final String MFA_METHOD_VOICE = "VOICE";
    private final String MFA_METHOD_EMAIL = "EMAIL";
    /**
     * Held only by this activity instance, with nothing saving it to the instance state, so it
     * starts again at zero if the screen is recreated.
     */
    private int failedAttemptCount = 0;
    private final String CUSTOMER_USER_TYPE = "CUSTOMER";
    /**
     * How long the resend button stays disabled after a tap: 10000 ms, i.e. ten seconds.
     */
    private final int CODE_RESEND_DELAY_IN_MILLISECONDS = 10000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mfa_signin);

        username = getIntent().getExtras().getString(KEY_USERNAME);
        customerProfile = (CustomerProfile) getIntent().getExtras().getSerializable(KEY_CUSTOMER_INFO);
        multiFactorChallenge = (MultiFactorChallenge) getIntent().getExtras().getSerializable(KEY_MFA_CHALLENGE);
        password = getIntent().getExtras().getString(KEY_PASSWORD);
        // Defaults to false when the extra is absent, which selects the plain endpoint.
        isPasswordEncrypted = getIntent().getExtras().getBoolean(KEY_IS_PASSWORD_ENCRYPTED, false);

        resendCodeButton = (Button) findViewById(R.id.resend_code_button);
        resendCodeProgressBar = (ProgressBar) findViewById(R.id.resend_code_progressBar);

        // Needs multiFactorChallenge assigned above, since the prompt reads its type and masked
        // destination.
        setupMfaPrompt(multiFactorChallenge.getChallengeType());
        setupDialog();
    }

    /**
     * SMS and voice prompts append a space and the masked destination to the sent-code text; email
     * shows a fixed message; another method name leaves the layout's text unchanged.
     */
    private void setupMfaPrompt(String mfaMethod) {
        TextView mfaPrompt = (TextView) findViewById(R.id.activity_mfa_signin_code_prompt);

        if(MFA_METHOD_SMS.equals(mfaMethod) || MFA_METHOD_VOICE.equals(mfaMethod)){
            mfaPrompt.setText(
                    getResources().getString(R.string.mfa_phone_code_sent)
                            .concat(" ")
                            .concat(multiFactorChallenge.getMaskedDestination())
            );
        }else if(mfaMethod.equals(MFA_METHOD_EMAIL)){
            mfaPrompt.setText(getResources().getString(R.string.mfa_email_sent));
        }
    }

    /**
     * Only prepares the dialog; authenticate shows it. The back button can cancel it, but a touch
     * outside cannot.
     */
    private void setupDialog() {
        dialog = new ProgressDialog(getActivity());
        dialog.setMessage(getResources().getString(R.string.signin_signingin));
        dialog.setIndeterminate(false);
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
    }

    /**
     * Sends the typed code, the password, the trust-device choice and the stored device token in
     * one payload, then handles the answer asynchronously.
     */
    public void authenticate(View view) {
        Toolbox.hideKeyboard(getActivity());

        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        // Clears any earlier auth token so the challenge request goes out without one.
        serviceGenerator.setAuthToken(null);

        // Get the needed data from the layout
        EditText challengeResponse = (EditText) findViewById(R.id.activity_mfa_signin_challenge_response);
        Switch trustDeviceSwitch = (Switch) findViewById(R.id.activity_mfa_signin_trust_device_switch);

        // Setup payload which will be used for both authentication calls
        boolean trustDevice = trustDeviceSwitch.isChecked();
        String mfaResponse = challengeResponse.getText().toString();
        String deviceToken = FccSharedPrefs.getDeviceToken(getContext());
        AuthenticationClient.MultiFactorAuthenticationCredentials payload = new AuthenticationClient.MultiFactorAuthenticationCredentials(multiFactorChallenge.getChallengeToken(), mfaResponse, password, trustDevice,deviceToken);
        // Starts the sign-in timer that completeSuccessfulSignIn stops.
        FccAnalyticEvents.startTimeAction(getActivity(), FccAnalyticEvents.performanceSignIn, null);

        // Try to authenticate the user
        AuthenticationClient client = serviceGenerator.createService(AuthenticationClient.class);
        dialog.show();

        Call<AuthenticationResult> call = client.authenticateMultiFactor(payload);

        // Use the encrypted endpoint if the password was encrypted
        Call<AuthenticationResult> authCall = isPasswordEncrypted ? client.authenticateMultiFactorEncrypted(payload) : call;
        authCall.enqueue(new Callback<AuthenticationResult>() {
            @Override
            public void onResponse(Call<AuthenticationResult> call, Response<AuthenticationResult> response) {
                Log.d(TAG, "Login onResponse: " + response.code());

                // A successful status with a body continues the chain, and the dialog stays up
                // until a later step ends it.
                if (response.isSuccessful() && response.body() != null) {
                    completeSuccessfulSignIn(response.body());
                }else{
                    // A 401 counts as a wrong code. Any other error status is treated as the
                    // service being down and is not counted.
                    if(response.code() == HttpURLConnection.HTTP_UNAUTHORIZED){
                        dialog.dismiss();
                        FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAuthFail, null);
                        incrementAttempts();
                    }else{
                        dialog.dismiss();
                        FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAuthServiceFail, null);
                        showUnavailableServiceDialog();
                    }
                }
            }

            @Override
            public void onFailure(Call<AuthenticationResult> call, Throwable t) {
                Log.d(TAG, "MFA Login onFailure", t);
                dialog.dismiss();

                // Locked or disabled accounts leave the screen at once. Other unauthorized errors
                // show the server's message and count as a failed attempt.
                if (t instanceof UnauthorizedSessionException) {
                    UnauthorizedSessionException ex = (UnauthorizedSessionException) t;

                    if("ACCOUNT_LOCKED".equals(ex.getMessageType()) || "ACCOUNT_DISABLED".equals(ex.getMessageType())){
                        returnToSigninPage(ex.getErrorMessage());
                    } else {
                        showAuthErrorDialog(ex.getErrorMessage());
                        incrementAttempts();
                    }
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAuthFail, null);
                } else if (Toolbox.hasInvalidInternetConnection(getContext())){
                    Toast.makeText(getContext(), getString(R.string.error_invalid_internet_connection), Toast.LENGTH_SHORT).show();
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorInternetConnection, null);
                }else{
                    FccAnalyticEvents.trackError(getActivity(), "Auth - " +FccAnalyticEvents.errorUnknownCheckServices, null);
                    showUnavailableServiceDialog();
                }
            }
        });
    }

    /**
     * Compares for an exact match with the limit: the third failure starts the home screen with
     * the failed-attempts message.
     */
    private void incrementAttempts(){
        failedAttemptCount += 1;

        if(failedAttemptCount == MAX_FAILED_MFA_ATTEMPTS){
            returnToSigninPage(getResources().getString(R.string.mfa_failed_attempts));
        }
    }
    /**
     * Disables the resend button for ten seconds and asks the server for a new code, sending the
     * current challenge token and the device token.
     */
    public void resendCode(View view) {
        Toolbox.hideKeyboard(getActivity());
        showResendCodeSpinner();
        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        AuthenticationClient client = serviceGenerator.createService(AuthenticationClient.class);

        String deviceToken = FccSharedPrefs.getDeviceToken(getContext());
        ResendMultiFactorPhoneChallengeModel model = new ResendMultiFactorPhoneChallengeModel(multiFactorChallenge.getChallengeToken(), deviceToken);

        Callback<MultiFactorPhoneChallengeModel> callback = new Callback<MultiFactorPhoneChallengeModel>() {
            @Override
            public void onResponse(Call<MultiFactorPhoneChallengeModel> call, Response<MultiFactorPhoneChallengeModel> response) {
                if (response.isSuccessful() && response.body() != null) {
                    FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.authMfaOtpResent, null);
                    // Stores the new token so the next code typed is checked against the latest
                    // challenge.
                    multiFactorChallenge.setChallengeToken(response.body().getChallengeToken());
                }else{
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAuthFail, null);
                    returnToSigninPage(getResources().getString(R.string.error_session_expired));
                }
            }

            @Override
            public void onFailure(Call<MultiFactorPhoneChallengeModel> call, Throwable t) {
                FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAuthFail, null);
                returnToSigninPage(getResources().getString(R.string.error_session_expired));
            }
        };

        client.resendOneTimePassword(model).enqueue(callback);
    }

    private void showResendCodeSpinner(){
        resendCodeButton.setText(R.string.mfa_sent);
        resendCodeButton.setEnabled(false);

        // The button re-enables after the delay whether or not the resend request has finished.
        new Handler().postDelayed(new Runnable() {
            public void run() {
                resendCodeButton.setText(R.string.mfa_resend_code);
                resendCodeButton.setEnabled(true);
            }
        }, CODE_RESEND_DELAY_IN_MILLISECONDS);
    }
    /**
     * Starts the home screen in a cleared task, with the message under FragmentSignin.KEY_ERROR,
     * so this activity and the screens before it leave the back stack.
     */
    private void returnToSigninPage(String message) {
        Intent intent = new Intent(getContext(), ActivityHome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        intent.putExtra(FragmentSignin.KEY_ERROR, message);
        startActivity(intent);
    }

    /**
     * Puts the returned token on the shared ServiceGenerator so the next two requests are
     * authenticated, and marks the user as a customer only when the user type is exactly CUSTOMER.
     */
    private void completeSuccessfulSignIn(AuthenticationResult result){
        isCustomer = CUSTOMER_USER_TYPE.equals(result.getUserType());
        FccAnalyticEvents.endTimeAction(getActivity(), FccAnalyticEvents.performanceSignIn, null);
        FccAnalyticEvents.setUser(getActivity(), result);

        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        serviceGenerator.setAuthToken(result.getToken());

        // Clear any old cached data and store the sign-in details in shared prefs
        FccCache.clear();
        FccSharedPrefs.storeLastSignedInEmail(getContext(), username);
        FccSharedPrefs.storeEncryptedPassword(getContext(), result.getEncryptedPassword());

        // A null or empty device token from the server leaves the previously stored one in place.
        if(result.getDeviceToken() != null && !result.getDeviceToken().equals("")) {
            FccSharedPrefs.storeDeviceToken(getContext(), result.getDeviceToken());
        }

        // Next step of the chain, while the progress dialog is still showing.
        getTermsOfService();
    }

    /**
     * Get terms of service from the service. Used to determine whether or not we need to display
     * the terms of service to the user.
     */
    private void getTermsOfService(){
        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        RegistrationService service = serviceGenerator.createService(RegistrationService.class);

        service.getTermsOfService().enqueue(new Callback<TermsOfService>() {
            @Override
            public void onResponse(Call<TermsOfService> call, Response<TermsOfService> response) {
                Log.d(TAG, "Terms Of Service onResponse: " + response.code());

                // Requires exactly 200 with a body. tos must be set before getCustomerEmails
                // because navigateToNextActivity reads it.
                if (response.code() == HttpURLConnection.HTTP_OK && response.body() != null){
                    tos = response.body();
                    getCustomerEmails();
                }
                else{
                    dialog.dismiss();
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorTermsOfService, null);
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<TermsOfService> call, Throwable t) {
                Log.d(TAG, "Terms Of Service onFailure", t);
                dialog.dismiss();
                FccAnalyticEvents.trackError(getActivity(), "Terms - " +FccAnalyticEvents.errorUnknownCheckServices, null);
                showUnavailableServiceDialog();
            }
        });
    }

    /**
     * Fetches the customer profile, caches it and replaces the profile taken from the intent
     * before moving on.
     */
    public void getCustomerEmails() {
        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        customerService = serviceGenerator.createService(CustomerService.class);
        // Captured before the request so both callbacks report analytics against the same context.
        final Context context = getContext();

        customerService.getCustomerProfileInformation(CustomerService.CUSTOMER_PROFILE_PARAMETER).enqueue(new Callback<CustomerProfile.CustomerProfileResponse>() {
            @Override
            public void onResponse(Call<CustomerProfile.CustomerProfileResponse> call, Response<CustomerProfile.CustomerProfileResponse> response) {
                Log.d(TAG, "getCustomerProfileInformation() success.");

                CustomerProfile.CustomerProfileResponse customerProfileResponse = response.body();

                // Any other status, or a body without data, is reported as a service outage rather
                // than as a session problem.
                if (response.code() == HttpURLConnection.HTTP_OK && customerProfileResponse != null && customerProfileResponse.getData() != null) {
                    customerProfile = customerProfileResponse.getData().getCustomerProfile();

                    FccCache.addCustomerProfile(customerProfile);

                    navigateToNextActivity();
                } else {
                    FccAnalyticEvents.trackError(context, FccAnalyticEvents.errorCustomerProfile, null);
                    dialog.dismiss();
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<CustomerProfile.CustomerProfileResponse> call, Throwable t) {
                dialog.dismiss();
                // An unauthorized session at this step is treated as expired and sends the user
                // back to sign in.
                if (t instanceof UnauthorizedSessionException) {
                    FccAnalyticEvents.trackError(context, FccAnalyticEvents.errorSessionTimeOut, null);
                    returnToSigninPage(getResources().getString(R.string.error_session_expired));
                } else {
                    FccAnalyticEvents.trackError(context, "Customer profile - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                    Log.d(TAG, "getCustomerProfileInformation() failure.", t);
                    showUnavailableServiceDialog();
                }
            }
        });
    }

    /**
     * The local dialog here is a separate DialogText and does not touch the progress dialog field.
     */
    private void showUnavailableServiceDialog() {
        DialogText dialog = DialogText.newInstance(getString(R.string.error_service_not_available), getString(R.string.ok));
        dialog.show(getSupportFragmentManager(), "DialogText");
    }

    private void showAuthErrorDialog(String message) {
        DialogText dialog = DialogText.newInstance(message, getString(R.string.ok));
        dialog.show(getSupportFragmentManager(), "DialogText");
    }

    /**
     * Abandons the challenge and restarts the home screen in a fresh task, with no error message.
     */
    public void cancelSignIn(View view){
        Intent intent = new Intent(getContext(), ActivityHome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);
    }

    /**
     * Checks run in order. Terms not yet accepted come first. Next is fingerprint setup, when the
     * device has the hardware and this username has not accepted the disclaimer. Otherwise the
     * signed-in tabs open. Example: accepted terms, fingerprint hardware and no disclaimer yet
     * lead to fingerprint setup.
     */
    private void navigateToNextActivity() {
        Intent intent;
        dialog.dismiss();

        boolean acceptedLatestTerms = tos.acceptedLatestTerms();
        boolean hasFingerprintHardware = Toolbox.hasFingerprintHardware(getContext());
        boolean hasUserAcceptedFingerprintDisclaimer = FccSharedPrefs.hasUserAcceptedFingerprintDisclaimer(getContext(), username);

        if(!acceptedLatestTerms){
            intent = new Intent(getContext(), ActivityTermsOfUse.class);
            intent.putExtra(ActivityTermsOfUse.KEY_USERNAME, username);
            intent.putExtra(ActivityTermsOfUse.KEY_MFA_ENABLED, true);
            intent.putExtra(ActivityTermsOfUse.KEY_IS_CUSTOMER, isCustomer);

            // Only this branch keeps the back stack, since no task-clearing flags are set.
            startActivity(intent);
        }
        else if(hasFingerprintHardware && !hasUserAcceptedFingerprintDisclaimer) {
            intent = new Intent(getContext(), ActivityFingerprintSetup.class);
            intent.putExtra(ActivityFingerprintSetup.KEY_USERNAME, username);
            intent.putExtra(ActivityFingerprintSetup.KEY_CUSTOMER_INFO, customerProfile);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);

            startActivity(intent);
        }
        else {
            intent = new Intent(getContext(), ActivityAuthenticatedTab.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }
    }
}
