/*
 * Shows a screen with the action bar hidden that offers two ways out: start multi-factor setup or
 * sign out. Setup opens ActivityMfaInitial with the intercept flag set to true, which makes that
 * screen route Back and Up to this screen. Sign-out clears the auth token held by ServiceGenerator
 * and restarts at the home screen in a new task.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

public class ActivityMfaIntercept extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Hide the action bar
        getSupportActionBar().hide();

        setContentView(R.layout.activity_mfa_intercept);

        FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.mfaInterceptPageViewed, null);
    }

    public void setUpMfa(View view) {
        // Navigate to ActivityMfaInitial
        Intent intent = new Intent(this, ActivityMfaInitial.class);
        intent.putExtra(ActivityMfaInitial.KEY_NAVIGATED_FROM_INTERCEPT, true);
        startActivity(intent);
    }

    public void signOut(View view) {
        // Logout
        ServiceGenerator.getInstance(getContext()).setAuthToken(null);

        // Navigate to Home
        Intent intent = new Intent(getContext(), ActivityHome.class);
        // Clearing the task removes this screen and all earlier activities, so Back cannot return
        // to signed-in screens.
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK
                | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);

        FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.mfaInterceptDeclineSignOut, null);

    }
}
