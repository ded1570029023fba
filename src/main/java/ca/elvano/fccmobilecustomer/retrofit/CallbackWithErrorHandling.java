/*
 * Base for Retrofit callbacks that adds shared error helpers. Subclasses must still implement
 * onResponse and onFailure and call these helpers from them. isSessionExpired recognises an
 * UnauthorizedSessionException, after which handleSessionExpired shows a message, clears the
 * stored auth token and restarts at the home screen.
 */
package ca.elvano.fccmobilecustomer.retrofit;

import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;

import retrofit2.Callback;

/**
 * In order to avoid duplicated code during error handling calls, callbacks can extend CallbackWithErrorHandling
 */
public abstract class CallbackWithErrorHandling<T> implements Callback<T> {
    protected void handleInvalidInternetConnection(Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.error_invalid_internet_connection), Toast.LENGTH_SHORT).show();
    }

    protected boolean isSessionExpired (Throwable t) {
        return t instanceof UnauthorizedSessionException;
    }

    protected void handleSessionExpired (Context context) {
        Toast.makeText(context, context.getResources().getString(R.string.error_session_expired), Toast.LENGTH_SHORT).show();
        // The token is cleared before navigation, so it is already null when the home screen
        // starts.
        ServiceGenerator.getInstance(context).setAuthToken(null);
        Intent goHome = new Intent(context, ActivityHome.class);
        // NEW_TASK allows starting from a context that is not an Activity, and CLEAR_TASK drops
        // the current back stack, so Back cannot return to screens of the expired session.
        goHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK|Intent.FLAG_ACTIVITY_CLEAR_TASK);
        context.startActivity(goHome);
    }
}
