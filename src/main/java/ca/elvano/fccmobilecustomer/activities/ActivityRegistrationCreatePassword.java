/*
 * Both password fields share one check: every edit in either field passes both texts to
 * updateCheckmarks. That method refreshes the strength view, the match checkmarks and whether
 * submit is enabled. Submit sends the token from the intent with the first field's text through
 * RegistrationService.complete, asynchronously. Success records analytics, shows a toast and
 * restarts ActivityHome in a cleared task; any failure shows a generic error dialog.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.RegistrationComplete;
import ca.elvano.fccmobilecustomer.models.RegistrationCompleteResponse;
import ca.elvano.fccmobilecustomer.services.RegistrationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.views.ViewPasswordStrengthChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Last registration step: the user picks a password, which is sent with the token from the
 * emailed link. The submit button stays disabled until both password fields hold the same
 * non-empty text.
 */
public class ActivityRegistrationCreatePassword extends Activity_Base {
    /**
     * The extra key under which the starting intent carries the token that onCreate reads.
     */
    public static String KEY_TOKEN = "KEY_TOKEN";

    /**
     * Null when the link had no token or the screen was started without extras (the PIN
     * prototype); it is sent as it is and the server decides.
     */
    private String token;

    /**
     * These three views are looked up once in onCreate and then updated by updateCheckmarks on
     * each edit.
     */
    private ImageView ivPasswordCheckmark;
    private ImageView ivPasswordRetypedCheckmark;
    private ViewPasswordStrengthChecker passwordStrengthChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_create_password);

        // getStringExtra returns null when the extra is absent, which leaves the token null.
        token = getIntent().getStringExtra(KEY_TOKEN);

        ivPasswordCheckmark = (ImageView) findViewById(R.id.activity_registration_create_password_password_checkmark);
        ivPasswordRetypedCheckmark = (ImageView) findViewById(R.id.activity_registration_create_password_password_retyped_checkmark);
        passwordStrengthChecker = (ViewPasswordStrengthChecker) findViewById(R.id.passwordstrength_checker);

        // Both fields are final so that each anonymous watcher can read the other field's current
        // text.
        final EditText etPassword = (EditText) findViewById(R.id.activity_registration_create_password_password);
        final EditText etPasswordRetyped = (EditText) findViewById(R.id.activity_registration_create_password_password_retyped);

        etPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // The new text of the first field is paired with the retyped field's current text,
                // so an edit on either side rechecks the pair.
                updateCheckmarks(s.toString(), etPasswordRetyped.getText().toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //do nothing
            }
        });

        etPasswordRetyped.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                // This mirrors the first watcher: the first field's current text is paired with
                // the retyped field's new text.
                updateCheckmarks(etPassword.getText().toString(), s.toString());
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                //do nothing
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                //do nothing
            }
        });

        //submit
        findViewById(R.id.activity_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only the first field is sent. Submit is enabled by updateCheckmarks only while
                // both fields match, so the retyped text is equal at that point.
                submit(etPassword.getText().toString());
            }
        });
    }

    /**
     * Recomputes the strength display, the match checkmarks and the submit state. An empty
     * password never counts as a match, so two empty fields keep submit disabled.
     */
    private void updateCheckmarks(String password, String passwordRetyped) {
        //password strength
        passwordStrengthChecker.updateUI(password);

        //is password == retyped password?
        if (password.equals(passwordRetyped) && !password.isEmpty()) {
            // For example, "abc" and "abc" show both checkmarks and enable submit, while "abc" and
            // "ab" hide both and disable it.
            ivPasswordCheckmark.setVisibility(View.VISIBLE);
            ivPasswordRetypedCheckmark.setVisibility(View.VISIBLE);
            findViewById(R.id.activity_button_submit).setEnabled(true);
        } else {
            ivPasswordCheckmark.setVisibility(View.INVISIBLE);
            ivPasswordRetypedCheckmark.setVisibility(View.INVISIBLE);
            findViewById(R.id.activity_button_submit).setEnabled(false);
        }
    }

    private void submit(String password) {
        // Back cancels the dialog but a touch outside does not. Cancelling only hides it, and the
        // request and its callback still run.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The token is sent even when null, together with the password as typed, without trimming.
        RegistrationComplete registrationComplete = new RegistrationComplete(token, password);
        ServiceGenerator.getInstance(getContext()).createService(RegistrationService.class).complete(registrationComplete).enqueue(new Callback<RegistrationCompleteResponse>() {
            @Override
            public void onResponse(Call<RegistrationCompleteResponse> call, Response<RegistrationCompleteResponse> response) {
                // Only the HTTP code is logged, never the password.
                Log.d(TAG, "complete() onResponse: " + response.code());
                progressDialog.dismiss();
                // The account now has a password, so the user goes back to the signed-out home
                // in a fresh task to sign in with it.
                if (response.isSuccessful()) {
                    FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.registrationComplete, null);
                    Toolbox.showToast(getContext(), getString(R.string.registration_password_created));

                    Intent intent = new Intent(getContext(), ActivityHome.class);
                    // NEW_TASK together with CLEAR_TASK clears the existing task, so this screen
                    // and the earlier registration screens go without calling finish.
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else {
                    // A non-2xx reply keeps the user here with both fields filled, so they can
                    // retry.
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorRegistrationComplete, null);
                    showUnexpectedErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<RegistrationCompleteResponse> call, Throwable t) {
                // Retrofit calls onFailure when no response arrived or it could not be handled,
                // for example a network error.
                Log.d(TAG, "complete() onFailure", t);
                progressDialog.dismiss();
                FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorRegistrationComplete, null);
                showUnexpectedErrorDialog();
            }
        });
    }

    /**
     * The tag identifies the dialog fragment; each error adds another instance.
     */
    private void showUnexpectedErrorDialog() {
        DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
    }
}
