/*
 * Shows a screen offering fingerprint sign-in, using the username passed in the launching intent.
 * Either button sends an analytics event and records that user as having seen the disclaimer. Only
 * the enable button also turns on the stored fingerprint preference. Both buttons then open the
 * authenticated tabs as a fresh task.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

public class ActivityFingerprintSetup extends Activity_Base {
    //Pre-Condition
    public static String KEY_USERNAME = "KEY_USERNAME";
    public static String KEY_CUSTOMER_INFO = "KEY_CUSTOMER_INFO";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_setup);

        // The username read here is captured by both click listeners and identifies whose
        // disclaimer record is stored.
        final String username = getIntent().getExtras().getString(KEY_USERNAME);

        findViewById(R.id.fingerprint_setup_button_enableFingerprint).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.activatedTouchId, null);
                FccSharedPrefs.addToUsersThatAcceptedFingerprintDisclaimer(getContext(), username);
                FccSharedPrefs.storeUseFingerprint(getContext(), true);
                navigateToNextActivity();
            }
        });
        findViewById(R.id.fingerprint_setup_button_skip).setOnClickListener(new View.OnClickListener(){
            public void onClick(View v){
                FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.declinedTouchId, null);
                // Unlike the enable path, the fingerprint preference is not written here, so
                // skipping leaves any earlier choice as it was.
                FccSharedPrefs.addToUsersThatAcceptedFingerprintDisclaimer(getContext(), username);
                navigateToNextActivity();
            }
        });

    }

    private void navigateToNextActivity(){
        Intent i = new Intent(getContext(), ActivityAuthenticatedTab.class);
        // Clearing the task removes this screen and everything beneath it from the back stack, so
        // Back from the tabs cannot return here.
        i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(i);
    }
}
