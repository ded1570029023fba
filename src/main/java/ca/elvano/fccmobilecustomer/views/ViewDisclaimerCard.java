/*
 * Shows the loan disclaimer text and turns its trailing link phrase into a red, tappable span that
 * opens ActivityLoanDisclaimer. Every constructor inflates the layout and builds the text at once,
 * so the panel needs no further calls.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanDisclaimer;

/**
 * This class is used to display the disclaimer details of a loan.
 */
public class ViewDisclaimerCard extends LinearLayout {

    public ViewDisclaimerCard(Context context) {
        super(context);
        init(context);
    }

    public ViewDisclaimerCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewDisclaimerCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.view_loan_disclaimer, this);
        initializeView();
    }

    private void initializeView() {

        TextView disclaimerView = (TextView) findViewById(R.id.view_loan_card_disclaimer);
        final String disclaimerLink = getResources().getString(R.string.loans_disclaimer_link);
        final SpannableString disclaimerText = new SpannableString(getResources().getString(R.string.loans_disclaimer_text));
        // Without LinkMovementMethod the TextView does not pass touches to the ClickableSpan, so
        // the link would not respond.
        disclaimerView.setMovementMethod(LinkMovementMethod.getInstance());

        // set link color
        disclaimerText.setSpan(new ForegroundColorSpan(Color.RED), disclaimerText.length() - disclaimerLink.length(),
                disclaimerText.length(), 0);
        // set link open event
        final Context context = getContext();
        // Both spans cover the last characters of the text, as many as the link string has. For
        // example, a 120-character text with a 20-character link gets spans from 100 to 120. This
        // works only when the disclaimer text ends with the link string.
        disclaimerText.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(getContext(), ActivityLoanDisclaimer.class);
                context.startActivity(intent);
            }
        }, disclaimerText.length() - disclaimerLink.length(), disclaimerText.length(), 0);

        // The text is set as SPANNABLE so the color and click spans stay attached to it.
        disclaimerView.setText(disclaimerText, TextView.BufferType.SPANNABLE);
    }

}
