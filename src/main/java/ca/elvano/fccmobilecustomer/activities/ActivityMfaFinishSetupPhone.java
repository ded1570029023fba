/*
 * Runs the last step of phone-based multi-factor setup. It shows the number that received a code,
 * takes the six-character code the user types, and sends it with a challenge token to the
 * configuration service for checking. The number, channel and first token come in as intent extras
 * in onCreate. Asking for a new code starts setup again and overwrites the token field, so the
 * next submit uses the newest token. On success the returned auth token is stored in the shared
 * ServiceGenerator and the user moves to a screen chosen by the intercept flag, while each step
 * and error is sent to analytics tagged with that flag and the channel.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.MultiFactorChallengeResponseModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorCompleteConfigurationModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorPhoneSetupResponseModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorSetupPhoneRequestModel;
import ca.elvano.fccmobilecustomer.services.MultifactorConfigurationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMfaFinishSetupPhone extends Activity_Base {

    /**
     * Intent extra keys this screen reads. KEY_NAVIGATED_FROM_INTERCEPT is also put on the intents
     * this screen starts toward ActivityMfaInitial.
     */
    public static final String KEY_NAVIGATED_FROM_INTERCEPT = "KEY_NAVIGATED_FROM_INTERCEPT";
    public static final String KEY_SMS_USA_NOTE_REQUIRED = "KEY_SMS_USA_NOTE_REQUIRED";
    public static final String KEY_PHONE_NUMBER = "KEY_PHONE_NUMBER";
    public static final String KEY_CHALLENGE_TOKEN = "KEY_CHALLENGE_TOKEN";
    public static final String KEY_PHONE_CHANNEL = "KEY_PHONE_CHANNEL";
    /**
     * phoneChannel is compared with this value. Any other value, including null, takes the voice
     * branch when choosing service calls and analytics event names.
     */
    private final String SMS_PHONE_CHANNEL = "SMS";
    /**
     * Reported as the MFA-Method analytics attribute when no channel extra was supplied.
     */
    private final String PHONE_CHANNEL = "PHONE";
    /**
     * The resend button stays hidden behind its spinner for 10000 ms, which is ten seconds.
     */
    private final int CODE_RESEND_DELAY_IN_MILLISECONDS = 10000;
    private EditText challengeResponseEditText;
    /**
     * Token sent along with the user's code. It starts as the intent extra and is replaced by
     * every successful resend.
     */
    private String challengeToken;
    private String phoneNumber;
    private String phoneChannel;
    private boolean navigatedFromIntercept;
    private boolean smsUsaNoteRequired;
    private LinearLayout enterCodeSection;
    private ProgressBar progressBar;
    private Button resendCodeButton;
    private ProgressBar resendCodeProgressBar;

    /**
     * Reads all setup values from the starting intent's extras, so the launching screen must
     * supply them. A missing boolean reads as false and a missing string as null.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfa_finish_setup_phone);

        navigatedFromIntercept = getIntent().getExtras().getBoolean(KEY_NAVIGATED_FROM_INTERCEPT);
        smsUsaNoteRequired = getIntent().getExtras().getBoolean(KEY_SMS_USA_NOTE_REQUIRED);
        phoneNumber = getIntent().getExtras().getString(KEY_PHONE_NUMBER);
        challengeToken = getIntent().getExtras().getString(KEY_CHALLENGE_TOKEN);
        phoneChannel = getIntent().getExtras().getString(KEY_PHONE_CHANNEL);
        challengeResponseEditText = (EditText) findViewById(R.id.mfa_phone_challenge_response);
        enterCodeSection = (LinearLayout) findViewById(R.id.enter_code_section);
        progressBar = (ProgressBar) findViewById(R.id.mfa_finish_setup_phone_progress_bar);
        resendCodeButton = (Button) findViewById(R.id.resend_code_button);
        resendCodeProgressBar = (ProgressBar) findViewById(R.id.resend_code_progressBar);

        displayPhoneNumber();
    }

    private void displayPhoneNumber() {
        TextView phoneNumberLabel = (TextView) findViewById(R.id.mfa_phone_number);

        phoneNumberLabel.setText(getFormattedPhoneNumber(phoneNumber));
    }

    /**
     * Takes the first ten characters after any leading +1 and groups them 3-3-4. For example
     * "+14165551234" becomes "4165551234" and then "416-555-1234". Null or empty input gives an
     * empty label.
     */
    private String getFormattedPhoneNumber(String phoneNumber) {
        String sanitizedPhoneNumber = getSanitizedPhoneNumber(phoneNumber);

        return sanitizedPhoneNumber.isEmpty() ? "" :
                sanitizedPhoneNumber.substring(0, 3) + "-" +
                        sanitizedPhoneNumber.substring(3, 6) + "-" +
                        sanitizedPhoneNumber.substring(6, 10);
    }

    /**
     * Removes only a leading "+1". Any other prefix stays as it is, and null or empty input
     * returns "".
     */
    private String getSanitizedPhoneNumber(String phoneNumber) {
        if (phoneNumber != null && !phoneNumber.isEmpty()) {
            String phoneWithoutCountryCode;

            if (phoneNumber.startsWith("+1")) {
                phoneWithoutCountryCode = phoneNumber.substring(2);
            } else {
                phoneWithoutCountryCode = phoneNumber;
            }

            return phoneWithoutCountryCode;
        } else {
            return "";
        }
    }

    /**
     * Takes a View so it can act as a click handler. A code of the right length goes to the
     * server; any other input shows the wrong-code error without a network call.
     */
    public void submitChallengeResponse(View view) {
        if (isValidChallengeResponse(getChallengeResponse())) {
            Toolbox.hideKeyboard(getActivity());
            completeMfaSetup();
        } else {
            showWrongCodeError();
        }
    }

    /**
     * Goes back to the screen that started setup: the intercept screen, or the initial MFA screen.
     * The flag passed to the initial screen is always false in that branch.
     */
    public void cancelMfaSetup(View view) {
        Intent intent;

        if (navigatedFromIntercept) {
            intent = new Intent(getContext(), ActivityMfaIntercept.class);
        } else {
            intent = new Intent(getContext(), ActivityMfaInitial.class);

            intent.putExtra(KEY_NAVIGATED_FROM_INTERCEPT, navigatedFromIntercept);
        }
        startActivity(intent);
    }

    /**
     * After success, intercept users go to the intercept completion screen. That screen is told
     * whether SMS was used and whether the SMS note applies. Everyone else goes back to the
     * initial MFA screen with a success toast.
     */
    private void navigateAfterCompletion() {
        Intent intent;

        if (navigatedFromIntercept) {
            intent = new Intent(getContext(), ActivityMfaInterceptComplete.class);
            intent.putExtra(ActivityMfaInterceptComplete.KEY_IS_SMS_MFA,
                    SMS_PHONE_CHANNEL.equals(phoneChannel));
            intent.putExtra(ActivityMfaInterceptComplete.KEY_SMS_USA_NOTE_REQUIRED,
                    smsUsaNoteRequired);
        } else {
            intent = new Intent(getContext(), ActivityMfaInitial.class);
            intent.putExtra(KEY_NAVIGATED_FROM_INTERCEPT, navigatedFromIntercept);

            showSuccessToast();
        }
        startActivity(intent);
    }

    private String getChallengeResponse() {
        return challengeResponseEditText.getText().toString();
    }

    /**
     * Any six characters pass this check. Whether the code is correct is left to the server.
     */
    private boolean isValidChallengeResponse(String challengeResponse) {
        return challengeResponse.length() == 6;
    }

    private void showUnavailableServiceDialog() {
        DialogText serviceNotAvailableDialog =
                DialogText.newInstance(getString(R.string.error_service_not_available),
                        getString(R.string.ok));

        serviceNotAvailableDialog.show(getSupportFragmentManager(), "DialogText");
    }

    /**
     * Styles the toast with a black background and white message text, placed 60 pixels above the
     * bottom edge.
     */
    private void showSuccessToast() {
        Toast toast = Toast.makeText(getContext(), R.string.mfa_setup_success,
                Toast.LENGTH_SHORT);
        View view = toast.getView();

        view.getBackground().setColorFilter(getResources().getColor(R.color.black),
                PorterDuff.Mode.SRC_IN);
        TextView text = (TextView) view.findViewById(android.R.id.message);
        text.setTextColor(getResources().getColor(R.color.white));
        toast.setGravity(Gravity.BOTTOM, 0, 60);
        toast.show();
    }

    /**
     * The spinner and the code entry area are swapped, so only one of them is visible and the user
     * cannot submit again while a check is running.
     */
    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        enterCodeSection.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        enterCodeSection.setVisibility(View.VISIBLE);
    }

    /**
     * Logs a channel-specific error event and shows the message on the input field. It is used
     * both for a wrong length found locally and for a 400 response from the server.
     */
    private void showWrongCodeError() {
        trackMfaErrorEvent(SMS_PHONE_CHANNEL.equals(phoneChannel) ?
                FccAnalyticEvents.mfaSetupSmsCodeError : FccAnalyticEvents.mfaSetupVoiceCodeError);

        challengeResponseEditText.setError(getResources().getString(R.string.mfa_incorrect_challenge_response));
    }

    /**
     * Hides the keyboard, logs the resend, hides the button for a fixed time, and asks the service
     * to send a new code.
     */
    public void resendCode(View view) {
        Toolbox.hideKeyboard(getActivity());

        trackMfaEvent(SMS_PHONE_CHANNEL.equals(phoneChannel) ?
                FccAnalyticEvents.mfaSetupSmsResendCode : FccAnalyticEvents.mfaSetupVoiceResendCode);

        showResendCodeSpinner();
        initiatePhoneMfaSetup();
    }

    /**
     * The button comes back after the fixed delay whether or not the resend request has finished.
     * Its reappearance does not depend on the result.
     */
    private void showResendCodeSpinner() {
        resendCodeButton.setVisibility(View.GONE);
        resendCodeProgressBar.setVisibility(View.VISIBLE);

        // The Handler is created on the UI thread here, so the Runnable that restores the button
        // also runs on that thread.
        Handler handler = new Handler();
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                resendCodeProgressBar.setVisibility(View.GONE);
                resendCodeButton.setVisibility(View.VISIBLE);
            }
        }, CODE_RESEND_DELAY_IN_MILLISECONDS);
    }

    /**
     * Calls the SMS endpoint for the SMS channel and the voice endpoint for anything else. A 200
     * response replaces challengeToken, so the next submit is checked against the new code. Any
     * other status, or a transport failure, shows the unavailable-service dialog and logs a setup
     * error.
     */
    private void initiatePhoneMfaSetup() {
        MultifactorConfigurationService multifactorConfigurationService =
                ServiceGenerator.getInstance(getContext())
                        .createService(MultifactorConfigurationService.class);
        MultiFactorSetupPhoneRequestModel mfaSetupRequestModel = getMfaSetupRequestModel();
        Call<MultiFactorPhoneSetupResponseModel> mfaSetupResponse;

        if (SMS_PHONE_CHANNEL.equals(phoneChannel)) {
            mfaSetupResponse = multifactorConfigurationService.initiateSmsMfaSetup(mfaSetupRequestModel);
        } else {
            mfaSetupResponse = multifactorConfigurationService.initiateVoiceMfaSetup(mfaSetupRequestModel);
        }

        mfaSetupResponse.enqueue(new Callback<MultiFactorPhoneSetupResponseModel>() {
            @Override
            public void onResponse(Call<MultiFactorPhoneSetupResponseModel> call,
                                   Response<MultiFactorPhoneSetupResponseModel> response) {
                if (response.code() == 200) {
                    challengeToken = response.body().getChallengeToken();
                } else {
                    showUnavailableServiceDialog();

                    trackMfaErrorEvent(SMS_PHONE_CHANNEL.equals(phoneChannel) ?
                            FccAnalyticEvents.mfaSmsSetupError : FccAnalyticEvents.mfaVoiceSetupError);
                }
            }

            @Override
            public void onFailure(Call<MultiFactorPhoneSetupResponseModel> call, Throwable e) {
                showUnavailableServiceDialog();

                trackMfaErrorEvent(SMS_PHONE_CHANNEL.equals(phoneChannel) ?
                        FccAnalyticEvents.mfaSmsSetupError : FccAnalyticEvents.mfaVoiceSetupError);
            }
        });
    }

    /**
     * Shows the spinner, builds the request from the current token and the typed code, logs that a
     * code was entered, and sends the check asynchronously.
     */
    private void completeMfaSetup() {
        showProgressBar();

        MultifactorConfigurationService multifactorConfigurationService =
                ServiceGenerator.getInstance(getContext())
                        .createService(MultifactorConfigurationService.class);
        MultiFactorChallengeResponseModel challengeRequestModel = new MultiFactorChallengeResponseModel();
        Call<MultiFactorCompleteConfigurationModel> mfaConfigurationResponse;

        challengeRequestModel.setChallengeToken(challengeToken);
        challengeRequestModel.setChallengeResponse(getChallengeResponse());
        // The device is always registered without being remembered.
        challengeRequestModel.setRememberDevice(false);

        mfaConfigurationResponse = multifactorConfigurationService.validateChallenge(challengeRequestModel);

        trackMfaEvent(SMS_PHONE_CHANNEL.equals(phoneChannel) ?
                FccAnalyticEvents.mfaSetupSmsCodeEntered : FccAnalyticEvents.mfaSetupVoiceCodeEntered);

        mfaConfigurationResponse.enqueue(new Callback<MultiFactorCompleteConfigurationModel>() {
            @Override
            public void onResponse(Call<MultiFactorCompleteConfigurationModel> call,
                                   Response<MultiFactorCompleteConfigurationModel> response) {
                // On 200 the token in the response becomes the ServiceGenerator auth token before
                // navigation, so later requests through that generator carry it. A 400 response
                // means the code was wrong, and any other status is treated as the service being
                // unavailable.
                if (response.code() == 200) {
                    trackMfaEvent(FccAnalyticEvents.mfaSetupSuccess);

                    ServiceGenerator.getInstance(getContext())
                            .setAuthToken(response.body().getToken());

                    navigateAfterCompletion();
                } else if (response.code() == 400) {
                    showWrongCodeError();
                } else {
                    showUnavailableServiceDialog();

                    trackMfaErrorEvent(SMS_PHONE_CHANNEL.equals(phoneChannel) ?
                            FccAnalyticEvents.mfaSmsSetupCompleteError : FccAnalyticEvents.mfaVoiceSetupCompleteError);
                }

                // Runs after every response branch, so the code entry area comes back whatever the
                // outcome.
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<MultiFactorCompleteConfigurationModel> call, Throwable e) {
                showUnavailableServiceDialog();

                trackMfaErrorEvent(SMS_PHONE_CHANNEL.equals(phoneChannel) ?
                        FccAnalyticEvents.mfaSmsSetupCompleteError : FccAnalyticEvents.mfaVoiceSetupCompleteError);

                hideProgressBar();
            }
        });
    }

    /**
     * The setup request carries only the phone number exactly as it came from the intent,
     * including any +1 prefix.
     */
    private MultiFactorSetupPhoneRequestModel getMfaSetupRequestModel() {
        MultiFactorSetupPhoneRequestModel phoneSetupRequestModel =
                new MultiFactorSetupPhoneRequestModel();

        phoneSetupRequestModel.setPhoneNumber(phoneNumber);

        return phoneSetupRequestModel;
    }

    /**
     * Sends an action event with two attributes: whether setup came from the intercept flow, and
     * the channel, or "PHONE" when none was given. The double-brace map is an anonymous HashMap
     * subclass filled in its initializer.
     */
    private void trackMfaEvent(String eventName) {
        FccAnalyticEvents.trackAction(getActivity(), eventName,
                new HashMap<String, Object>() {{
                    this.put("MFA-Intercept", navigatedFromIntercept);
                    this.put("MFA-Method",
                            phoneChannel == null ? PHONE_CHANNEL : phoneChannel);
                }});
    }

    /**
     * Same attributes as trackMfaEvent, but reported through the error-tracking call.
     */
    private void trackMfaErrorEvent(String eventName) {
        FccAnalyticEvents.trackError(getActivity(), eventName,
                new HashMap<String, Object>() {{
                    this.put("MFA-Intercept", navigatedFromIntercept);
                    this.put("MFA-Method",
                            phoneChannel == null ? PHONE_CHANNEL : phoneChannel);
                }});
    }
}
