package ca.elvano.fccmobilecustomer.activities;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;

/**
 * Reuses the email confirmation layout, with the resend link replaced by a phone number the user
 * can dial.
 */
public class ActivityEmailConfirmationResent extends Activity_Base {
    public static String KEY_EMAIL = "KEY_EMAIL";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_confirmation);

        setupEmailTextView();
        setupResendEmailTextView();
    }

    private void setupEmailTextView() {
        String email = getIntent().getExtras().getString(KEY_EMAIL);

        TextView emailTextView = (TextView) findViewById(R.id.activity_textview);
        emailTextView.setText(email);
    }

    private void setupResendEmailTextView() {
        TextView resendEmailTextView = (TextView) findViewById(R.id.new_reg_resend_email);

        // Compose the text from the message and the phone number so that only the phone number is coloured and clickable
        String phoneNumber = "1-800-555-0100";
        // The hard-coded 14 below is the character count of phoneNumber, so the span covers
        // exactly the number. Changing the number's length means changing 14 in both places.
        SpannableString spannedPhoneString = new SpannableString(getString(R.string.email_verification_resent_text_1) + phoneNumber);
        resendEmailTextView.setMovementMethod(LinkMovementMethod.getInstance());
        spannedPhoneString.setSpan(new ForegroundColorSpan(Color.BLACK), spannedPhoneString.length() - 14,
                spannedPhoneString.length(), 0);

        Context context = getContext();
        spannedPhoneString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
                context.startActivity(intent);
            }
        }, spannedPhoneString.length() - 14, spannedPhoneString.length(), 0);

        // Set the text view to show the spanned string
        // BufferType.SPANNABLE ensures that the text isn't set as a basic string, instead uses the spanned string defined above
        // Allows for the changing color and clickable action to take effect on the TextView element
        resendEmailTextView.setText(spannedPhoneString, TextView.BufferType.SPANNABLE);

    }


}
