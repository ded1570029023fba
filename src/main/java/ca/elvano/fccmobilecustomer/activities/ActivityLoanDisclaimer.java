/*
 * Shows the loan disclaimer as a set of text blocks filled from resources, with today's date
 * formatted into the first numbered block. Two blocks get clickable spans. The one at the end of
 * the fifth text opens the terms of use in the in-app web view. The one at the end of the bottom
 * text opens the dialer through a tel: URI. Each span's range is computed from the length of a
 * separate resource string, so those strings must match the tail of their host text.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import java.util.Date;

public class ActivityLoanDisclaimer extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_disclaimer);

        // fill toolbar informations in activity
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        setTitle(getResources().getString(R.string.title_activity_loan_disclaimer));
        setViewData();
        FccAnalyticEvents.trackState(getActivity(), FccAnalyticEvents.loansDisclaimer, null);
    }

    /**
     * Texts are set once from resources; the date is taken when this runs, so it shows the day the
     * screen was opened.
     */
    public void setViewData() {
        ((TextView) findViewById(R.id.loan_disclaimer_top)).setText(getResources().getString(R.string.loan_disclaimer_text_top));
        ((TextView) findViewById(R.id.loan_disclaimer_1)).setText(getResources().getString(R.string.loan_disclaimer_text_1, FccDateFormatter.toStringMonthDayYear(new Date())));
        ((TextView) findViewById(R.id.loan_disclaimer_2)).setText(getResources().getString(R.string.loan_disclaimer_text_2));
        ((TextView) findViewById(R.id.loan_disclaimer_3)).setText(getResources().getString(R.string.loan_disclaimer_text_3));
        ((TextView) findViewById(R.id.loan_disclaimer_4)).setText(getResources().getString(R.string.loan_disclaimer_text_4));

        // The terms of use link at the end of text number 5 is clickable
        TextView textView = ((TextView) findViewById(R.id.loan_disclaimer_5));
        // Without LinkMovementMethod the span would be drawn but taps on it would be ignored.
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        final String termsLink = getResources().getString(R.string.loan_disclaimer_terms_link);
        SpannableString link = new SpannableString(getResources().getString(R.string.loan_disclaimer_text_5));
        // Captured as final so the anonymous spans can start activities when tapped, after this
        // method has returned.
        final Context context = this.getContext();
        link.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent i = new Intent(context, ActivityWebView.class);
                i.putExtra(ActivityWebView.KEY_URL, getResources().getString(R.string.loan_disclaimer_termsOfUse_url));
                i.putExtra(ActivityWebView.KEY_TITLE, getResources().getString(R.string.termsofservice_termsOfUse));
                context.startActivity(i);
            }
        }, link.length() - termsLink.length(), link.length(), 0);
        textView.setText(link, TextView.BufferType.SPANNABLE);


        // Last one... phone number to call
        textView = ((TextView) findViewById(R.id.loan_disclaimer_bottom));
        textView.setMovementMethod(LinkMovementMethod.getInstance());
        final String phoneNumberString = getResources().getString(R.string.loan_disclaimer_phone_link);
        link = new SpannableString(getResources().getString(R.string.loan_disclaimer_text_bottom));
        link.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                // Spaces around the number are trimmed before the tel: URI is built; ACTION_VIEW
                // on a tel: URI opens the dialer with the number filled in rather than placing the
                // call.
                String tmp = "tel:" + phoneNumberString.trim();
                Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(tmp));
                context.startActivity(intent);
            }
        }, link.length() - (phoneNumberString.length() + 1), link.length(), 0);
        textView.setText(link, TextView.BufferType.SPANNABLE);
    }
}
