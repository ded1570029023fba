/*
 * Shows a completion screen with the action bar hidden. Two boolean extras set view visibility:
 * the SMS disclaimer panel appears when the method was SMS, and the US note appears when the
 * caller marks it required. Continue opens the authenticated tabs in a new, cleared task.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

public class ActivityMfaInterceptComplete extends Activity_Base {
    /**
     * Intent extra keys that the launching screen must put in the bundle. Both are read as
     * booleans in onCreate.
     */
    public static final String KEY_IS_SMS_MFA = "KEY_IS_SMS_MFA";
    public static final String KEY_SMS_USA_NOTE_REQUIRED = "KEY_SMS_USA_NOTE_REQUIRED";

    private LinearLayout mfaSmsDisclaimer;
    private TextView mfaSmsUsaNote;
    private boolean isSmsMfa;
    private boolean smsUsaNoteRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the action bar
        getSupportActionBar().hide();

        setContentView(R.layout.activity_mfa_intercept_complete);

        FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.mfaInterceptCompletePageViewed, null);

        mfaSmsDisclaimer = (LinearLayout)findViewById(R.id.mfa_sms_disclaimer);
        mfaSmsUsaNote = (TextView)findViewById(R.id.mfa_sms_usa_note);

        // The intent must carry extras. A missing key reads as false and hides its view.
        isSmsMfa = getIntent().getExtras().getBoolean(KEY_IS_SMS_MFA);
        smsUsaNoteRequired = getIntent().getExtras().getBoolean(KEY_SMS_USA_NOTE_REQUIRED);

        // The two flags are independent, so the US note can show even when the disclaimer panel is
        // hidden.
        mfaSmsDisclaimer.setVisibility(isSmsMfa ? View.VISIBLE : View.GONE);
        mfaSmsUsaNote.setVisibility(smsUsaNoteRequired ? View.VISIBLE : View.GONE);
    }

    public void continueToDashboard(View view) {
        // Navigate to ActivityAuthenticatedTab
        Intent intent = new Intent(getContext(), ActivityAuthenticatedTab.class);
        // Clearing the task means Back from the tabs cannot return to this screen or any earlier
        // one.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }
}
