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
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreateAccountResponse;
import ca.elvano.fccmobilecustomer.models.RegistrationCreate;
import ca.elvano.fccmobilecustomer.services.RegistrationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the address the verification email went to and offers to send it again. KEY_EMAIL and
 * KEY_CUSTOMER_NUMBER must be in the extras.
 */
public class ActivityEmailConfirmation extends Activity_Base {
    public static String KEY_EMAIL = "KEY_EMAIL";
    String email;
    String customerNumber;
    public static String KEY_CUSTOMER_NUMBER = "KEY_CUSTOMER_NUMBER";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_confirmation);

        customerNumber = getIntent().getExtras().getString(KEY_CUSTOMER_NUMBER);
        email = getIntent().getExtras().getString(KEY_EMAIL);

        setupEmailTextView();
        setupResendEmailTextView();
    }

    private void setupEmailTextView() {
        TextView emailTextView = (TextView) findViewById(R.id.activity_textview);
        emailTextView.setText(email);
    }

    private void setupResendEmailTextView() {
        TextView resendEmailTextView = (TextView) findViewById(R.id.new_reg_resend_email);

        // Compose the text from two strings so that only the second part is coloured and clickable
        String resendEmailString = getString(R.string.email_verification_text_4);
        // Both spans start at total length minus the length of text_4, so they cover exactly the
        // appended text_4. For example, 30 + 12 characters gives the range 30..42.
        SpannableString resendEmailSpannedString = new SpannableString(getString(R.string.email_verification_text_3) + getString(R.string.email_verification_text_4));
        // Without LinkMovementMethod a ClickableSpan is drawn but never receives taps.
        resendEmailTextView.setMovementMethod(LinkMovementMethod.getInstance());
        resendEmailSpannedString.setSpan(new ForegroundColorSpan(Color.BLACK), resendEmailSpannedString.length() - resendEmailString.length(),
                resendEmailSpannedString.length(), 0);

        resendEmailSpannedString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                resendVerificationEmail();
            }
        }, resendEmailSpannedString.length() - resendEmailString.length(), resendEmailSpannedString.length(), 0);

        // Set the text view to show the spanned string
        // BufferType.SPANNABLE ensures that the text isn't set as a basic string, instead uses the spanned string defined above
        // Allows for the changing color and clickable action to take effect on the TextView element
        resendEmailTextView.setText(resendEmailSpannedString, TextView.BufferType.SPANNABLE);
    }

    private void resendVerificationEmail() {
        // A resend reuses createAccount with the same email and customer number, using "mobile" as
        // the channel.
        RegistrationCreate registrationCreate = new RegistrationCreate(email, customerNumber, "mobile");
        Call<CreateAccountResponse> call = ServiceGenerator.getInstance(getContext()).createService(RegistrationService.class).createAccount(registrationCreate);

        final ProgressDialog progressDialog = new ProgressDialog(getContext());
        progressDialog.show();

        Callback<CreateAccountResponse> callback = new Callback<CreateAccountResponse>() {
            @Override
            public void onResponse(Call<CreateAccountResponse> call, Response<CreateAccountResponse> response) {
                Log.d(TAG, "createAccount() onResponse: " + response.code());
                progressDialog.dismiss();
                // Every outcome finishes this screen. Success goes to the resent screen with the
                // email, and an error or failure goes to the Contact CSC screen.
                if (response.isSuccessful()) {
                    Intent intent = new Intent(getContext(), ActivityEmailConfirmationResent.class);
                    intent.putExtra(ActivityEmailConfirmationResent.KEY_EMAIL, email);
                    startActivity(intent);

                    // Close this activity so the user can't navigate back to it
                    finish();
                } else {
                    // Navigate to Contact CSC screen
                    Intent intent = new Intent(getContext(), ActivityContactCSC.class);
                    startActivity(intent);

                    // Close this activity so the user can't navigate back to it
                    finish();
                }
            }

            @Override
            public void onFailure(Call<CreateAccountResponse> call, Throwable t) {
                Log.d(TAG, "createAccount() onFailure");
                progressDialog.dismiss();
                // Navigate to Contact CSC screen
                Intent intent = new Intent(getContext(), ActivityContactCSC.class);
                startActivity(intent);

                // Close this activity so the user can't navigate back to it
                finish();
            }
        };
        call.enqueue(callback);
    }


}
