/*
 * Handles an expired verification link. It shows explanatory text in which the phone number opens
 * the dialer, and offers a button that restarts registration from the Terms of Service screen in a
 * new task.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;

public class ActivityEmailVerificationExpired extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification_expired);

        setRestartRegistrationTextView();
        setRestartButton();
    }

    private void setRestartRegistrationTextView() {
        TextView restartTextView = (TextView) findViewById(R.id.activity_textview);

        // Its length, 14 characters, is the span width used below.
        String phoneNumber = "1-800-555-0100";
        SpannableString spannedPhoneString = new SpannableString(getString(R.string.email_verification_expired_text_3));
        String textViewStringFirstLine = getString(R.string.email_verification_expired_text_3_1);
        restartTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The clickable range ends at the combined length of the first-line string and the phone
        // number, and starts 14 characters earlier. It therefore covers the number only if
        // email_verification_expired_text_3 begins with email_verification_expired_text_3_1
        // followed directly by the number. If that range ends past the text's end, setSpan throws.
        spannedPhoneString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"+phoneNumber));
                startActivity(intent);

            }
        }, (textViewStringFirstLine + phoneNumber).length() - 14, (textViewStringFirstLine + phoneNumber).length(), 0);

        // Set the text view to show the spanned string
        // BufferType.SPANNABLE ensures that the text isn't set as a basic string, instead uses the spanned string defined above
        // Allows for the clickable action to take effect on the TextView element
        restartTextView.setText(spannedPhoneString, TextView.BufferType.SPANNABLE);
    }

    /**
     * Clearing the task discards every screen of the expired attempt, so registration restarts
     * cleanly and Back cannot return to them.
     */
    private void setRestartButton() {
        View button = findViewById(R.id.activity_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigate to ToS Registration
                Intent intent = new Intent(getContext(), ActivityToS.class);
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }


}
