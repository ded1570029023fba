/*
 * Terms-of-use gate during sign-in: the user turns on a switch to enable the confirm button, and
 * confirming tells the server the terms were accepted and then routes onward. onCreate reads the
 * username and two flags from the launching intent. confirm() sends the request under a progress
 * dialog, and on success navigateToNextActivity() combines those flags with the device's
 * fingerprint state to pick the next screen. Any server error or network failure shows a dialog
 * whose button closes this screen, as Cancel does. The link inside the text opens the full terms
 * in a web view.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.services.RegistrationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityTermsOfUse extends Activity_Base {

    /**
     * Extra keys a caller uses to pass the username and the two flags that decide routing after
     * acceptance.
     */
    public static String KEY_IS_CUSTOMER = "KEY_IS_CUSTOMER";
    public static String KEY_MFA_ENABLED = "KEY_MFA_ENABLED";
    public static String KEY_USERNAME = "KEY_USERNAME";

    private Button confirmButton;
    /**
     * Filled from the intent in onCreate. username keys the per-user fingerprint-disclaimer
     * lookup, and the two booleans drive mfaInterceptRequired().
     */
    private String username;
    private boolean isCustomer;
    private boolean mfaEnabled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsofuse);

        // getExtras() is dereferenced directly, so this screen must be started with at least one
        // extra. A missing boolean key reads as false, which makes mfaInterceptRequired() false.
        username = getIntent().getExtras().getString(KEY_USERNAME);
        isCustomer = getIntent().getExtras().getBoolean(KEY_IS_CUSTOMER);
        mfaEnabled = getIntent().getExtras().getBoolean(KEY_MFA_ENABLED);

        initializeTermsOfUseText();
        initializeConfirmButton();
        intializeCancelButton();
        // initializeConfirmButton() runs before initializeSwitch(), so the confirmButton field is
        // set before any switch change can reach the listener that enables it.
        initializeSwitch();
    }

    private void initializeTermsOfUseText() {
        final TextView termsOfUseTextView = (TextView) findViewById(R.id.activity_termsofuse_text_termsOfUse);
        String link = getResources().getString(R.string.termsofservice_termsOfUse);
        SpannableString text = new SpannableString(getResources().getString(R.string.termsofservice_text3));
        // The movement method lets the ClickableSpan below receive taps; without it the link text
        // would render but not respond.
        termsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // Both spans cover the last link.length() characters of text3, so that string must end
        // with the link wording. For example, a 50-character text with a 12-character link gives
        // the range 38 to 50. A link longer than the text would give a negative start, and setSpan
        // would throw.
        text.setSpan(new ForegroundColorSpan(Color.RED), text.length() - link.length(), text.length(), 0);
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.termsViewed, null);
                String urlString = getResources().getString(R.string.loan_disclaimer_termsOfUse_url);
                Intent intent = new Intent(getContext(), ActivityWebView.class);
                intent.putExtra(ActivityWebView.KEY_URL, urlString);
                intent.putExtra(ActivityWebView.KEY_TITLE, getString(R.string.termsofservice_termsOfUse));
                startActivity(intent);
            }
        },text.length() - link.length(), text.length(), 0);

        // SPANNABLE keeps the spans attached, so the colour and the click target survive setText.
        termsOfUseTextView.setText(text, TextView.BufferType.SPANNABLE);
    }

    private void initializeConfirmButton() {
        confirmButton = (Button) findViewById(R.id.activity_termsofuse_button_confirm);
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });
    }

    private void intializeCancelButton() {
        findViewById(R.id.activity_termsofuse_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                navigateToLoginScreen();
            }
        });
    }

    private void initializeSwitch() {
        Switch mySwitch = (Switch) findViewById(R.id.activity_termsofuse_switch);
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Toolbox.log(TAG, "onCheckedChanged - isChecked: " + isChecked);
                // The confirm button follows the switch state, so it can be pressed only while the
                // switch is on.
                confirmButton.setEnabled(isChecked);
            }
        });
    }

    private void confirm() {

        HashMap<String, Object> map = new HashMap<>();
        // The event is logged with a fixed value stored under the same key as the event name.
        // ActivityToS uses the same pairing.
        map.put(FccAnalyticEvents.acceptedAgreement, 59);
        FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.acceptedAgreement, map);

        // The call is enqueued, so it runs off the main thread. Retrofit delivers onResponse or
        // onFailure back on the main thread, where UI work is allowed.
        Call<Void> call = ServiceGenerator.getInstance(getContext()).createService(RegistrationService.class).acceptTermsOfService();

        final ProgressDialog dialog = new ProgressDialog(getActivity());
        dialog.setIndeterminate(false);
        // Back can dismiss the dialog but does not cancel the call, so a late response may still
        // navigate away. Touches outside the dialog are ignored.
        dialog.setCancelable(true);
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();

        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, final Response<Void> response) {
                Log.d(TAG, "Accept Terms Of Service onResponse: " + response.code());
                dialog.dismiss();
                // Only a 2xx status moves forward. Any other status is tracked as an accept-terms
                // error and shows the service-unavailable dialog.
                if (response.isSuccessful()) {
                    navigateToNextActivity();
                } else {
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorAcceptTerms, null);
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // onFailure covers cases with no HTTP response at all, such as a network error,
                // and ends in the same dialog as a bad status.
                FccAnalyticEvents.trackError(getContext(), "Accept terms - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                Log.d(TAG, "Accept Terms Of Service onFailure.", t);
                dialog.dismiss();
                showUnavailableServiceDialog();
            }
        });
    }

    private void navigateToNextActivity() {
        boolean fingerprintHardwareExists = Toolbox.hasFingerprintHardware(getContext());
        boolean userHasCompletedSetup = FccSharedPrefs.hasUserAcceptedFingerprintDisclaimer(getContext(), username);

        // The checks run in priority order. The MFA intercept wins even when fingerprint setup is
        // pending. Fingerprint setup comes next, but only when the hardware exists and this
        // username has not yet accepted its disclaimer. Otherwise the authenticated tabs open.
        if (mfaInterceptRequired()) {
            // Started without task flags, so finish() below removes only this screen and earlier
            // screens stay beneath the intercept.
            Intent intent = new Intent(getContext(), ActivityMfaIntercept.class);
            startActivity(intent);
        } else if (fingerprintHardwareExists && !userHasCompletedSetup) {
            Intent intent = new Intent(getContext(), ActivityFingerprintSetup.class);
            intent.putExtra(ActivityFingerprintSetup.KEY_USERNAME, username);
            // Clearing the task makes the new screen the only one, so back cannot return to
            // sign-in or to these terms.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } else {
            Intent intent = new Intent(getContext(), ActivityAuthenticatedTab.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        }

        // Runs after every branch, so this screen never stays on the stack after acceptance.
        finish();
    }

    private void navigateToLoginScreen() {
        // Closing this screen returns to whichever screen started it; no intent is sent.
        finish();
    }

    private void showUnavailableServiceDialog() {
        DialogText dialog = DialogText.newInstance(getString(R.string.error_service_not_available), getString(R.string.ok));
        dialog.show(getSupportFragmentManager(), "DialogText");
        // The listener is set after show(). It dismisses the dialog and then closes this screen,
        // so an error always ends the terms step.
        dialog.setOnClickListenerForButton(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                navigateToLoginScreen();
            }
        });
    }

    private boolean mfaInterceptRequired() {
        // True only for a customer without MFA enabled. For example, isCustomer true and
        // mfaEnabled false gives true; every other combination gives false.
        return !mfaEnabled && isCustomer;
    }
}
