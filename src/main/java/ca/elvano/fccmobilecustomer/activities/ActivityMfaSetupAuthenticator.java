/*
 * Enrolls an authenticator app as a second factor: onCreate reads a shared secret, a challenge
 * token and an origin flag from the launching intent and shows the secret in groups of four. The
 * user can copy the raw secret, then submit a code. After a six-character length check, the code
 * and token go to validateChallenge through Retrofit. A 200 response stores the returned token and
 * navigates on. The origin flag chosen in onCreate drives both navigation targets and the
 * properties attached to every analytics event.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.MultiFactorChallengeResponseModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorCompleteConfigurationModel;
import ca.elvano.fccmobilecustomer.services.MultifactorConfigurationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMfaSetupAuthenticator
        extends Activity_Base {

    /**
     * Sent as the MFA-Method property by both tracking helpers.
     */
    private final String AUTHENTICATOR_MFA_METHOD = "AUTHENTICATOR";
    /**
     * Intent extra keys the launching screen must supply; KEY_NAVIGATED_FROM_INTERCEPT is also
     * forwarded to ActivityMfaInitial.
     */
    public static final String KEY_NAVIGATED_FROM_INTERCEPT = "KEY_NAVIGATED_FROM_INTERCEPT";
    public static final String SHARED_SECRET = "SHARED_SECRET";
    public static final String CHALLENGE_TOKEN = "CHALLENGE_TOKEN";

    /**
     * Chooses the destination on cancel and on success, and is attached to every analytics event.
     */
    private boolean navigatedFromIntercept;
    private String sharedSecret;
    private String challengeToken;
    private EditText challengeResponseEditText;
    private ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mfa_setup_authenticator);

        navigatedFromIntercept = getIntent().getExtras().getBoolean(KEY_NAVIGATED_FROM_INTERCEPT);
        sharedSecret = getIntent().getExtras().getString(SHARED_SECRET);
        challengeToken = getIntent().getExtras().getString(CHALLENGE_TOKEN);

        TextView secretTextView = (TextView) findViewById(R.id.mfa_shared_secret);
        secretTextView.setText(getFormattedSharedSecret());

        challengeResponseEditText = (EditText) findViewById(R.id.mfa_authenticator_challenge_response);
        progressBar = (ProgressBar) findViewById(R.id.mfa_authenticator_progress_bar);
    }

    /**
     * Copies the unformatted secret rather than the grouped display text, so pasting yields the
     * key without spaces.
     */
    public void copySharedSecret(View view) {
        ClipboardManager clipboard = (ClipboardManager) getSystemService(CLIPBOARD_SERVICE);
        ClipData clip = ClipData.newPlainText("shared secret", sharedSecret);
        clipboard.setPrimaryClip(clip);

        trackMfaEvent(FccAnalyticEvents.mfaSetupAuthenticatorKeyCopied);
        showCopiedToast();
    }

    /**
     * Only the length is checked locally, so a short entry shows the same error as a 400 reply
     * without any network call.
     */
    public void submitChallengeResponse(View view) {
        String challengeResponse = getChallengeResponse();
        if (isValidChallengeResponse(challengeResponse)) {
            completeMfaSetup();
        } else {
            showWrongCodeError();
        }
    }

    /**
     * From the intercept flow this returns to ActivityMfaIntercept with no extras; otherwise it
     * opens ActivityMfaInitial with the flag, which is false in that branch.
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

    private void showCopiedToast() {
        Toast toast = Toast.makeText(getContext(), R.string.mfa_key_copied, Toast.LENGTH_SHORT);
        View toastView = toast.getView();
        // Tints the toast background black and its text white, then places it 60 pixels above the
        // bottom.
        toastView.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        TextView toastMessage = toastView.findViewById(android.R.id.message);
        toastMessage.setTextColor(getResources().getColor(R.color.white));
        toast.setGravity(Gravity.BOTTOM, 0, 60);
        toast.show();
    }

    // Splits the secret into space-separated groups of four characters
    private String getFormattedSharedSecret() {
        if (sharedSecret == null || sharedSecret.isEmpty())
            return "";
        // For example, "ABCDEFGHIJ" becomes "ABCD EFGH IJ". A length divisible by four leaves a
        // trailing space, as "ABCDEFGH" gives "ABCD EFGH ", which trim removes.
        return sharedSecret.replaceAll("(.{4})", "$1 ").trim();
    }

    private String getChallengeResponse() {
        return challengeResponseEditText.getText().toString();
    }

    private boolean isValidChallengeResponse(String response) {
        // Counts characters, not digits, so "12a456" passes and is left to the server to reject.
        return response.length() == 6;
    }

    private void completeMfaSetup() {
        // The progress bar replaces the input field until onResponse or onFailure calls
        // hideProgressBar.
        showProgressBar();
        MultifactorConfigurationService service = ServiceGenerator.getInstance(getContext()).createService(MultifactorConfigurationService.class);

        MultiFactorChallengeResponseModel requestBody = new MultiFactorChallengeResponseModel();
        requestBody.setChallengeToken(challengeToken);
        requestBody.setChallengeResponse(getChallengeResponse());
        requestBody.setRememberDevice(false);

        Call<MultiFactorCompleteConfigurationModel> call = service.validateChallenge(requestBody);
        // Tracked before the request is enqueued, so it is counted even when the call later fails.
        trackMfaEvent(FccAnalyticEvents.mfaSetupAuthenticatorCodeEntered);

        call.enqueue(new Callback<MultiFactorCompleteConfigurationModel>() {
            @Override
            public void onResponse(Call<MultiFactorCompleteConfigurationModel> call, Response<MultiFactorCompleteConfigurationModel> response) {
                // A 200 is success, a 400 means the server rejected the code, and any other status
                // is treated as the service being unavailable.
                if (response.code() == 200) {
                    trackMfaEvent(FccAnalyticEvents.mfaSetupSuccess);
                    // Stores the token from the response body on the shared ServiceGenerator
                    // instance before leaving this screen.
                    ServiceGenerator.getInstance(getContext()).setAuthToken(response.body().getToken());
                    navigateAfterCompletion();
                } else if (response.code() == 400) {
                    trackMfaErrorEvent(FccAnalyticEvents.mfaSetupAuthenticatorCodeError);
                    showWrongCodeError();
                } else {
                    trackMfaErrorEvent(FccAnalyticEvents.mfaAuthenticationSetupCompleteError);
                    showUnavailableServiceDialog();
                }
                // Runs for every status code, so the input field comes back even after navigation
                // has started.
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<MultiFactorCompleteConfigurationModel> call, Throwable t) {
                // Reached when no HTTP response arrives at all, and handled like an unexpected
                // status.
                trackMfaErrorEvent(FccAnalyticEvents.mfaAuthenticationSetupCompleteError);
                showUnavailableServiceDialog();
                hideProgressBar();
            }
        });
    }

    private void navigateAfterCompletion() {
        Intent intent;
        if (navigatedFromIntercept) {
            intent = new Intent(getContext(), ActivityMfaInterceptComplete.class);
            // False marks the completed method as the authenticator rather than SMS.
            intent.putExtra(ActivityMfaInterceptComplete.KEY_IS_SMS_MFA, false);
        } else {
            intent = new Intent(getContext(), ActivityMfaInitial.class);
            intent.putExtra(KEY_NAVIGATED_FROM_INTERCEPT, navigatedFromIntercept);
            // The success toast appears only on the non-intercept path; the intercept path has its
            // own completion screen.
            showSuccessToast();
        }
        startActivity(intent);
    }

    private void showUnavailableServiceDialog() {
        DialogText newFragment = DialogText.newInstance(getString(R.string.error_service_not_available), getString(R.string.ok));
        newFragment.show(getSupportFragmentManager(), "DialogText");
    }

    private void showSuccessToast() {
        Toast toast = Toast.makeText(getContext(), R.string.mfa_setup_success, Toast.LENGTH_SHORT);
        View toastView = toast.getView();
        toastView.getBackground().setColorFilter(getResources().getColor(R.color.black), PorterDuff.Mode.SRC_IN);
        TextView toastMessage = toastView.findViewById(android.R.id.message);
        toastMessage.setTextColor(getResources().getColor(R.color.white));
        toast.setGravity(Gravity.BOTTOM, 0, 60);
        toast.show();
    }

    private void showProgressBar() {
        progressBar.setVisibility(View.VISIBLE);
        // The input field and progress bar swap visibility, so only one is shown at a time.
        challengeResponseEditText.setVisibility(View.GONE);
    }

    private void hideProgressBar() {
        progressBar.setVisibility(View.GONE);
        challengeResponseEditText.setVisibility(View.VISIBLE);
    }

    private void showWrongCodeError() {
        // Shows the message on the input field itself, used both for the local length check and a
        // 400 from the server.
        challengeResponseEditText.setError(getResources().getString(R.string.mfa_incorrect_challenge_response));
    }

    private void trackMfaEvent(String mfaEventName) {
        // The double-brace initializer builds an anonymous HashMap subclass holding the origin
        // flag and method name.
        FccAnalyticEvents.trackAction(getActivity(), mfaEventName, new HashMap<String, Object>() {{
            put("MFA-Intercept", navigatedFromIntercept);
            put("MFA-Method", AUTHENTICATOR_MFA_METHOD);
        }});
    }

    private void trackMfaErrorEvent(String mfaEventName) {
        // Mirrors trackMfaEvent with the same two properties, but reports through trackError.
        FccAnalyticEvents.trackError(getActivity(), mfaEventName, new HashMap<String, Object>() {{
            put("MFA-Intercept", navigatedFromIntercept);
            put("MFA-Method", AUTHENTICATOR_MFA_METHOD);
        }});
    }
}
