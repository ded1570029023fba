/*
 * Lets a signed-in user change their password. Two text watchers call updateCheckmarks on every
 * edit of the new or retyped password. That method refreshes the strength view, shows both
 * checkmarks only when the two entries match and are non-empty, and enables submit only while both
 * checkmarks are visible. Submitting sends the stored email and the three fields through a service
 * from ServiceGenerator while a progress dialog is shown. On success the returned encrypted
 * password is saved and a success screen replaces this one; any error shows a text dialog.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.clients.AuthenticationClient;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.MobileAuthentication;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;
import ca.elvano.fccmobilecustomer.views.ViewPasswordStrengthChecker;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityUpdatePassword extends Activity_Base {

    /**
     * The visibility of these two checkmarks is the state that updateCheckmarks reads back to
     * decide whether submit is enabled.
     */
    private ImageView ivNewPasswordCheckmark;
    private ImageView ivNewPasswordRetypedCheckmark;
    private ViewPasswordStrengthChecker passwordStrengthChecker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //layout
        setContentView(R.layout.activity_update_password);

        //toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        ivNewPasswordCheckmark = (ImageView) findViewById(R.id.activity_update_password_newPasword_checkmark);
        ivNewPasswordRetypedCheckmark = (ImageView) findViewById(R.id.activity_update_password_newPasword_retyped_checkmark);
        passwordStrengthChecker = (ViewPasswordStrengthChecker) findViewById(R.id.passwordstrength_checker);

        final EditText etNewPassword = (EditText) findViewById(R.id.activity_update_password_newPasword);
        final EditText etNewPasswordRetyped = (EditText) findViewById(R.id.activity_update_password_newPasword_retyped);

        // Each watcher reads the other field at event time and passes the pair in the same order,
        // so editing either field gives the same result for the same two texts.
        etNewPassword.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String newPassword = s.toString();
                String newPasswordRetyped = etNewPasswordRetyped.getText().toString();

                updateCheckmarks(newPassword, newPasswordRetyped);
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

        etNewPasswordRetyped.addTextChangedListener(new TextWatcher() {

            @Override
            public void afterTextChanged(Editable s) {
                String newPassword = etNewPassword.getText().toString();
                String newPasswordRetyped = s.toString();

                updateCheckmarks(newPassword, newPasswordRetyped);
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
                submit();
            }
        });
    }

    /**
     * Example: "abc" and "abc" show both checkmarks and enable submit; "abc" and "abd" hide them
     * and disable it; two empty fields also hide them because of the isEmpty check. The strength
     * view is updated on every call, but its result does not affect the button.
     */
    private void updateCheckmarks(String newPassword, String newPasswordRetyped) {
        //password strength
        passwordStrengthChecker.updateUI(newPassword);

        //is new password == retyped password?
        if(newPassword.equals(newPasswordRetyped) && !newPassword.isEmpty()) {
            ivNewPasswordRetypedCheckmark.setVisibility(View.VISIBLE);
            ivNewPasswordCheckmark.setVisibility(View.VISIBLE);
        } else {
            ivNewPasswordRetypedCheckmark.setVisibility(View.INVISIBLE);
            ivNewPasswordCheckmark.setVisibility(View.INVISIBLE);
        }

        //button enable/disable
        if(ivNewPasswordCheckmark.getVisibility() == View.VISIBLE
                && ivNewPasswordRetypedCheckmark.getVisibility() == View.VISIBLE) {
            findViewById(R.id.activity_button_submit).setEnabled(true);
        } else {
            findViewById(R.id.activity_button_submit).setEnabled(false);
        }
    }

    /**
     * Sends the update request; the username is the last signed-in email from shared preferences,
     * not a field on this screen.
     */
    private void submit() {
        //username
        final String username = FccSharedPrefs.getLastSignedInEmail(getContext());

        //current password
        final String currentPassword = ((EditText)findViewById(R.id.activity_update_password_currentPassword)).getText().toString();

        //new password
        final String newPassword = ((EditText)findViewById(R.id.activity_update_password_newPasword)).getText().toString();
        String newPasswordRetyped = ((EditText)findViewById(R.id.activity_update_password_newPasword_retyped)).getText().toString();
        // The fields are read again here, so the match is checked again at submit time; a mismatch
        // shows a toast and sends nothing.
        if(!newPassword.equals(newPasswordRetyped)) {
            Toolbox.showToast(getContext(), getString(R.string.registration_password_do_not_match));
            return;
        }

        //build request
        AuthenticationClient.UpdatePassword updatePassword = new AuthenticationClient.UpdatePassword(username, currentPassword, newPassword);
        AuthenticationClient authenticationClient = ServiceGenerator.getInstance(getContext()).createService(AuthenticationClient.class);

        //progress
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getResources().getString(R.string.update_password_updating));
        progressDialog.setIndeterminate(false);
        // Cancelling the dialog only closes it; the enqueued call is not cancelled and its
        // callback still runs.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        //request
        authenticationClient.updatePassword(updatePassword).enqueue(new Callback<MobileAuthentication>() {
            @Override
            public void onResponse(Call<MobileAuthentication> call, Response<MobileAuthentication> response) {
                progressDialog.dismiss();

                final MobileAuthentication mobileAuthentication = response.body();
                // isSuccessful means an HTTP 2xx status. Any other status, whatever its cause,
                // shows the security-requirements message.
                if(response.isSuccessful()) {
                    //update password in encrypted prefs
                    FccSharedPrefs.storeEncryptedPassword(getContext(), mobileAuthentication.getEncryptedPassword());

                    // Finishing before starting the success screen removes this screen from the
                    // back stack, so leaving the success screen does not return here.
                    finish();

                    //go to success screen
                    Intent intent = new Intent(getContext(), ActivityUpdatePasswordSuccess.class);
                    startActivity(intent);
                } else {
                    showDialog(getString(R.string.password_does_not_meet_security_requirements));
                }
            }

            @Override
            public void onFailure(Call<MobileAuthentication> call, Throwable t) {
                progressDialog.dismiss();

                // An unauthorized-session failure of a locked account shows the server's own
                // message, and every other message type shows the incorrect-current-password text.
                // Other failures show the service-unavailable text.
                if(t instanceof UnauthorizedSessionException) {

                    UnauthorizedSessionException exception = (UnauthorizedSessionException) t;
                    String errorMessage = exception.getErrorMessage();
                    if("ACCOUNT_LOCKED".equals(exception.getMessageType())) {
                        showDialog(errorMessage);
                    } else {
                        showDialog(getString(R.string.error_current_password_incorrect));
                    }

                    // Recorded for every unauthorized-session failure, locked account or not,
                    // under the session-timeout event.
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorSessionTimeOut, null);
                } else {
                    // Covers network errors and any other exception thrown by the call.
                    showDialog(getString(R.string.error_service_not_available));
                }
            }
        });
    }

    /**
     * Shows the text in a one-button dialog, added to the support fragment manager under the tag
     * "DialogText".
     */
    private void showDialog(String text) {
        DialogText dialogText = DialogText.newInstance(text, getString(R.string.ok));
        dialogText.show(getSupportFragmentManager(), "DialogText");
    }
}
