/*
 * Sends a password-reset request for an email the user types, and moves to a confirmation screen
 * when the server accepts it. The click handler checks the trimmed input, shows a progress dialog,
 * and enqueues an asynchronous Retrofit call. The callback dismisses the dialog on every outcome.
 * Success replaces this screen with the confirmation. Any error status or network failure shows
 * the same generic error dialog and leaves the form open for another try.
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
import ca.elvano.fccmobilecustomer.models.ForgotPasswordRequestDto;
import ca.elvano.fccmobilecustomer.services.RegistrationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityForgotPassword extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword);

        //Setup button click listeners
        findViewById(R.id.activity_forgotpassword_button_next).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Trimming first means input made only of spaces counts as empty and is rejected
                // below instead of being sent.
                String email = ((EditText) findViewById(R.id.activity_forgotpassword_edittext)).getText().toString().trim();
                if(Toolbox.isNullOrEmpty(email)){
                    Toolbox.showToast(getContext(), getString(R.string.forgotpassword_pleaseEnterEmail));
                    return;
                }
                final ProgressDialog progressDialog = new ProgressDialog(getActivity());
                progressDialog.setIndeterminate(false);
                // Back can dismiss the dialog but a tap outside cannot; dismissing it does not
                // cancel the request, whose callback still runs.
                progressDialog.setCancelable(true);
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();

                // enqueue runs the request off the main thread, and Retrofit on Android delivers
                // the callback on the main thread, so the UI calls inside it need no extra
                // posting.
                ServiceGenerator.getInstance(getContext()).createService(RegistrationService.class).forgotPassword(new ForgotPasswordRequestDto(email)).enqueue(new Callback<Void>() {
                    @Override
                    public void onResponse(Call<Void> call, Response<Void> response) {
                        Log.d(TAG, "forgotPassword request onResponse: " + response.code());
                        progressDialog.dismiss();
                        // isSuccessful covers any 2xx code; the body type is Void, so nothing is
                        // read from it.
                        if(response.isSuccessful()){
                            Intent i = new Intent(getContext(), ActivityForgotPasswordEmailSent.class);
                            startActivity(i);
                            // Finishing here means Back from the confirmation screen skips this
                            // form.
                            finish();
                        }else{
                            // Reached for non-2xx codes such as 400 or 500; the server's reason is
                            // not shown, only a generic message.
                            DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
                        }
                    }

                    @Override
                    public void onFailure(Call<Void> call, Throwable t) {
                        Log.d(TAG, "forgotPassword request onFailure", t);
                        progressDialog.dismiss();
                        DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
                    }
                });
            }
        });

        findViewById(R.id.activity_forgotpassword_button_cancel).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
