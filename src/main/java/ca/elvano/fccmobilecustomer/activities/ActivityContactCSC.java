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
 * Shown when the verification email could not be sent again. It asks the user to contact
 * customer service, with a phone number the user can dial.
 */
public class ActivityContactCSC extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact_csc);

        setupContactTextView();
    }

    private void setupContactTextView() {
        TextView contactTextView = (TextView) findViewById(R.id.activity_textview);

        // Compose the text from the message and the phone number so that only the phone number is
        // coloured and clickable; both spans cover the last phoneNumber.length() characters.
        final String phoneNumber = "1-800-555-0100";
        SpannableString spannedPhoneString = new SpannableString(getString(R.string.contact_csc_text) + phoneNumber);
        contactTextView.setMovementMethod(LinkMovementMethod.getInstance());
        spannedPhoneString.setSpan(new ForegroundColorSpan(Color.BLACK), spannedPhoneString.length() - phoneNumber.length(),
                spannedPhoneString.length(), 0);

        final Context context = getContext();
        spannedPhoneString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View textView) {
                // ACTION_DIAL only opens the dialer with the number filled in, so no call
                // permission is needed.
                Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phoneNumber));
                context.startActivity(intent);
            }
        }, spannedPhoneString.length() - phoneNumber.length(), spannedPhoneString.length(), 0);

        contactTextView.setText(spannedPhoneString, TextView.BufferType.SPANNABLE);
    }
}
