/*
 * Full-screen terms-of-service step before account registration, built on the same layout as
 * ActivityTermsOfUse. The switch enables the confirm button, and confirming only logs an analytics
 * event and opens account registration, with no server call. Cancel returns to the home screen in
 * a fresh task. The link inside the text opens the full terms in a web view.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.Switch;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import java.util.HashMap;

/**
 * Terms of Service Fullscreen
 */
public class ActivityToS extends Activity_Base {

    /**
     * Set in initializeConfirmButton() and read by the switch listener, so the button must be
     * looked up before the switch is wired, as onCreate does.
     */
    Button buttonConfirm;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_termsofuse);

        initializeTermsOfUseText();
        initializeConfirmButton();
        intializeCancelButton();
        initializeSwitch();
    }

    private void initializeTermsOfUseText() {
        final TextView termsOfUseTextView = (TextView) findViewById(R.id.activity_termsofuse_text_termsOfUse);
        String link = getResources().getString(R.string.termsofservice_termsOfUse);
        SpannableString text = new SpannableString(getResources().getString(R.string.termsofservice_text3));
        termsOfUseTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // The colour and click spans cover the trailing link.length() characters of text3, so that
        // string must end with the link wording. For example, a 60-character text with a
        // 15-character link spans 45 to 60.
        text.setSpan(new ForegroundColorSpan(Color.RED), text.length() - link.length(), text.length(), 0);
        // The movement method set above is what routes taps on this span to onClick.
        text.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.termsViewed, null);
                String urlString = getResources().getString(R.string.loan_disclaimer_termsOfUse_url);
                Intent intent = new Intent(getContext(), ActivityWebView.class);
                intent.putExtra(ActivityWebView.KEY_URL, urlString);
                intent.putExtra(ActivityWebView.KEY_TITLE, getString(R.string.termsofservice_termsOfUse));
                startActivity(intent);
            }
        },text.length() - link.length(), text.length(), 0);

        termsOfUseTextView.setText(text, TextView.BufferType.SPANNABLE);
    }

    private void initializeConfirmButton() {
        buttonConfirm = (Button) findViewById(R.id.activity_termsofuse_button_confirm);
        buttonConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, Object> map = new HashMap<>();
                // The same analytics event and fixed value as the confirm path in
                // ActivityTermsOfUse.
                map.put(FccAnalyticEvents.acceptedAgreement, 59);
                FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.acceptedAgreement, map);

                // This screen is not finished, so back from account registration returns here.
                Intent intent = new Intent(getContext(), ActivityAccountRegistration.class);
                startActivity(intent);
            }
        });
    }

    private void intializeCancelButton() {
        findViewById(R.id.activity_termsofuse_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityHome.class);
                // Clearing the task leaves the home screen as the only one, dropping this screen
                // and every screen started before it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });
    }

    private void initializeSwitch() {
        Switch mySwitch = (Switch) findViewById(R.id.activity_termsofuse_switch);
        mySwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Toolbox.log(TAG, "onCheckedChanged - isChecked: " + isChecked);
                // The confirm button is usable only while the switch is on.
                buttonConfirm.setEnabled(isChecked);
            }
        });
    }
}
