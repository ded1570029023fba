/*
 * Lets the user enter a primary email address, checks its format on the device, then sends it to
 * CustomerService with Retrofit. Control runs from the submit button to submit() and on to the
 * asynchronous callback. A 2xx reply finishes the screen with a refresh result. An expired session
 * is handed to Toolbox. Any other failure is tracked and reported in a dialog while the screen
 * stays open for another try.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.fragments.FragmentProfile;
import ca.elvano.fccmobilecustomer.models.Email;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Opened from the profile's missing-primary-email warning with startActivityForResult. It sends
 * one new primary email and, on success, returns API_DO_LOAN_REFRESH so the profile reloads.
 */
public class ActivityPrimaryEmailRequired extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_primary_email_required);

        //toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //submit
        findViewById(R.id.activity_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submit();
            }
        });
    }

    /**
     * An address that fails the email pattern is flagged on the field and nothing is sent.
     */
    private void submit() {
        EditText emailEditText = (EditText) findViewById(R.id.activity_primary_email_required_email);
        // Trimmed so that spaces around the address neither fail the pattern check nor get sent to
        // the server.
        String address = emailEditText.getText().toString().trim();
        if (!Toolbox.isValidEmailAddress(address)) {
            emailEditText.setError(getString(R.string.profile_invalid_email_format));
            // Returning here means an invalid address is not tracked, shows no progress dialog and
            // sends no request.
            return;
        }

        // Tracked once for each attempt that passes validation, before the request, so attempts
        // that later fail are counted too.
        FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.profilePrimaryEmailUpdate, null);

        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(getString(R.string.profile_updating_profile));
        progressDialog.setIndeterminate(false);
        // Cancelling only hides the dialog. The enqueued call is not cancelled, so its callback
        // still runs and acts on the reply.
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // A new Email starts primary with a fresh identifier.
        Email email = Email.newInstance().setAddress(address);
        // A service instance is created on each submit.
        CustomerService customerService = ServiceGenerator.getInstance(getContext()).createService(CustomerService.class);
        // enqueue returns at once. On Android, Retrofit delivers the callback on the main thread,
        // so the callback can touch views and dialogs directly.
        customerService.updatePrimaryEmail(email).enqueue(new Callback<Boolean>() {
            @Override
            public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                Log.d(TAG, "updatePrimaryEmail() onResponse: " + response.code());
                // Dismissed first on this path and in onFailure, so the spinner never outlives the
                // request.
                progressDialog.dismiss();

                // Any 2xx code counts as success. The Boolean body is not read.
                if (response.isSuccessful()) {
                    // Same result contract as ActivityMailingAddress: FragmentProfile checks the
                    // request code and this extra, then reloads the profile.
                    Intent data = new Intent();
                    data.putExtra(FragmentProfile.API_DO_LOAN_REFRESH, true);
                    setResult(FragmentProfile.API_KEY_LOAN_REFRESH_ACTIVITY, data);
                    finish();
                } else {
                    // For a non-2xx code the screen stays open with the typed address, so the user
                    // can submit again.
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAddEmail, null);
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<Boolean> call, Throwable t) {
                Log.d(TAG, "updatePrimaryEmail() onFailure", t);
                progressDialog.dismiss();

                // An expired session returns early: it is neither tracked as an add-email error
                // nor shown in the service dialog.
                if (t instanceof UnauthorizedSessionException) {
                    Toolbox.handleSessionExpiredException(getActivity());
                    return;
                }

                // Covers every other failure, such as no network or an unreadable reply, with the
                // same event and dialog as a non-2xx code.
                FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorAddEmail, null);
                showUnavailableServiceDialog();
            }
        });
    }

    /**
     * Both failure paths use this. DialogText.show commits allowing state loss, so a reply that
     * arrives after the user has left the screen does not throw.
     */
    private void showUnavailableServiceDialog() {
        DialogText alertDialog = DialogText.newInstance(
                getString(R.string.error_service_not_available),
                getString(R.string.ok));
        alertDialog.show(getSupportFragmentManager(), "DialogText");
    }
}
