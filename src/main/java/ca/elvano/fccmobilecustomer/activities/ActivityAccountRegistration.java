/*
 * Validates the two trimmed fields, shows a progress dialog and enqueues an asynchronous
 * createAccount request through the service that ServiceGenerator builds. The callback dismisses
 * the dialog and records a success or error analytics event. On success it hands both values to
 * ActivityEmailConfirmation; otherwise it shows the generic error dialog.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.EditText;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogCustomerNumber;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.CreateAccountResponse;
import ca.elvano.fccmobilecustomer.models.RegistrationCreate;
import ca.elvano.fccmobilecustomer.services.RegistrationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Registration form reached after accepting the terms. It asks for an email and a customer number
 * and requests the verification email; on success the email confirmation screen takes over and
 * this form finishes.
 */
public class ActivityAccountRegistration extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout supplies every view id looked up below, including the help icon, both fields
        // and the shared submit button id.
        setContentView(R.layout.activity_account_registration);

        //toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // The "?" next to the customer number explains where to find it.
        findViewById(R.id.activity_account_registration_customer_number_help).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The tag names the dialog fragment in the fragment manager, and each tap adds a
                // new instance.
                new DialogCustomerNumber().show(getSupportFragmentManager(), "DialogCustomerNumber");
            }
        });

        //submit
        findViewById(R.id.activity_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fields are read when the button is tapped, so each tap checks the text as it
                // is at that moment.
                submit();
            }
        });
    }

    /**
     * An empty field is flagged and stops before any network call. Both values are trimmed, and
     * the same three values are sent again by ActivityEmailConfirmation's resend link.
     */
    private void submit() {
        EditText emailEditText = (EditText) findViewById(R.id.activity_account_registration_email);
        EditText customerNumberEditText = (EditText) findViewById(R.id.activity_account_registration_customer_number);

        final String email = emailEditText.getText().toString().trim();
        final String customerNumber = customerNumberEditText.getText().toString().trim();

        // The email is checked first and the method returns at once. If both fields are empty,
        // only the email field shows an error until it is filled.
        if (Toolbox.isNullOrEmpty(email)) {
            emailEditText.setError(getString(R.string.registration_missing_email));
            return;
        }

        if (Toolbox.isNullOrEmpty(customerNumber)) {
            customerNumberEditText.setError(getString(R.string.registration_missing_customer_number));
            return;
        }

        // Back cancels the dialog but a touch outside does not. Cancelling only hides the dialog;
        // the enqueued request still runs and its callback still fires.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        RegistrationCreate registrationCreate = new RegistrationCreate(email, customerNumber, "mobile");
        // enqueue returns at once and submit ends here. The callback runs later, when the request
        // completes.
        ServiceGenerator.getInstance(getContext()).createService(RegistrationService.class).createAccount(registrationCreate).enqueue(new Callback<CreateAccountResponse>() {
            @Override
            public void onResponse(Call<CreateAccountResponse> call, Response<CreateAccountResponse> response) {
                Log.d(TAG, "createAccount() onResponse: " + response.code());
                progressDialog.dismiss();
                // Only a 2xx code counts as success. The CreateAccountResponse body is never read.
                if (response.isSuccessful()) {
                    FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.registrationCreate, null);

                    Intent intent = new Intent(getContext(), ActivityEmailConfirmation.class);
                    intent.putExtra(ActivityEmailConfirmation.KEY_EMAIL, email);
                    // The confirmation screen reads these two extras under its own keys to resend
                    // the email.
                    intent.putExtra(ActivityEmailConfirmation.KEY_CUSTOMER_NUMBER, customerNumber);
                    startActivity(intent);
                    // Finishing removes the form from the back stack, so Back from the
                    // confirmation screen does not return here.
                    finish();
                } else {
                    // A non-2xx reply is logged with the same error event as a network failure.
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorRegistrationCreate, null);
                    showUnexpectedErrorDialog();
                }
            }

            @Override
            public void onFailure(Call<CreateAccountResponse> call, Throwable t) {
                Log.d(TAG, "createAccount() onFailure", t);
                progressDialog.dismiss();
                // Network failures and non-2xx responses show the same generic error. The typed
                // values stay in place for another try.
                FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorRegistrationCreate, null);
                showUnexpectedErrorDialog();
            }
        });
    }

    private void showUnexpectedErrorDialog() {
        // The message and button label come from string resources. The tag identifies the dialog
        // fragment.
        DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
    }
}
