/*
 * Static UI and device helpers shared by screens, holding no state of their own. They control the
 * keyboard, show short toasts and attach click listeners that hand a label's text to the dialer,
 * mail or maps app. They also run small string and connectivity checks and the signed-out restart.
 * isSessionExpiredException and handleSessionExpiredException go together: the first classifies a
 * failed call, and the second records it, tells the user, drops the auth token and restarts at
 * ActivityHome in a fresh task.
 */
package ca.elvano.fccmobilecustomer.toolbox;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.util.Log;
import android.util.Patterns;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

public class Toolbox {

    public static void log(String tag, String msg) {
        Log.d(tag, msg);
    }

    /**
     * Works only when some view in the activity has focus, since its window token is what the
     * keyboard is closed against; with nothing focused the call does nothing.
     */
    public static void hideKeyboard(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Sets the window's soft-input state to hidden rather than closing an open keyboard, so it
     * needs no focused view.
     */
    public static void ignoreKeyboard(Activity activity) {
        activity.getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
    }

    /**
     * Closes the keyboard through the given TextView's window token, so unlike hideKeyboard it
     * does not depend on which view holds focus.
     */
    public static void ignoreKeyboard(Context context, TextView textView) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(textView.getWindowToken(), 0);
    }

    /**
     * Focus is taken first so the keyboard types into this TextView; toggleSoftInput flips the
     * current state, so calling it while the keyboard is already open can close it.
     */
    public static void showKeyboard(Context context, TextView textView) {
        textView.requestFocus();

        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
    }

    public static void showToast(Context context, String message) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
    }

    /**
     * The number is read from the label's text at click time, and the clicked view must be a
     * TextView or the cast throws; ACTION_DIAL only opens the dialer with the number filled in and
     * places no call.
     */
    public static void setOnClickListenerPhone(final Context context, View label) {
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = ((TextView)v).getText().toString();
                Intent phoneIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:" + phone));
                context.startActivity(phoneIntent);
            }
        });
    }
    public static void setOnClickListenerEmail(final Context context, View label) {
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String myEmail = ((TextView)v).getText().toString();
                String uriText =
                        "mailto:" + myEmail +
                                "?&subject=" + Uri.encode("Subject") +
                                "&body=" + Uri.encode("I'm email body.");
                Uri emailUri = Uri.parse(uriText);

                // ACTION_SENDTO with a mailto URI is answered only by mail apps; when none exists
                // the catch below leaves the click with no visible effect.
                Intent emailIntent = new Intent(Intent.ACTION_SENDTO);
                emailIntent.setData(emailUri);

                try {
                    context.startActivity(emailIntent);
                }
                catch (ActivityNotFoundException ex) {
                    // These cases cause the crash:
                    // - No activity can handle an email intent
                }
            }
        });
    }

    /**
     * Unlike the phone and email listeners, the address is fixed when the listener is set rather
     * than read from the label, so the label text can differ from what is searched.
     */
    public static void setOnClickListenerMap(final Context context, View label, final String address) {
        label.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The 0,0 position with a q term makes the maps app search for the address text,
                // encoded so that a "#", "&" or "?" in it stays part of the search.
                try {
                    Intent mapIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("geo:0,0?q=" + Uri.encode(address)));
                    context.startActivity(mapIntent);
                }
                catch (ActivityNotFoundException ex) {
                    // These cases cause the crash:
                    // - No maps app installed
                }
            }
        });
    }

    public static boolean isNullOrEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /**
     * The whole string must match the platform email pattern, so leading or trailing spaces fail;
     * a null argument throws from matcher.
     */
    public static boolean isValidEmailAddress(String emailAddress) {
        return Patterns.EMAIL_ADDRESS.matcher(emailAddress).matches();
    }

    public static boolean hasFingerprintHardware(Context context) {
        return FingerprintManagerCompat.from(context).isHardwareDetected();
    }

    /**
     * A device can report fingerprint hardware yet have nothing enrolled, which is why this is
     * separate from hasFingerprintHardware.
     */
    public static boolean hasEnrolledFingerprints(Context context) {
        return FingerprintManagerCompat.from(context).hasEnrolledFingerprints();
    }

    /**
     * True means offline: no active network gives null and so true, as does a network that exists
     * but is not connected.
     */
    public static boolean hasInvalidInternetConnection(Context context) {
        ConnectivityManager cm =
                (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        boolean isConnected = activeNetwork != null &&
                activeNetwork.isConnected();

        return !isConnected;
    }

    /**
     * Null yields an empty string; otherwise each slash becomes a dash, so 12/34/56 reads 12-34-56
     * and text without slashes comes back unchanged.
     */
    public static String formatPhoneNumber(String phoneNumber) {
        if (phoneNumber == null) return "";

        return phoneNumber.replace('/', '-');
    }

    public static boolean isSessionExpiredException(Throwable throwable) {
        // Subclasses count too; a null throwable gives false.
        return throwable instanceof UnauthorizedSessionException;
    }

    public static void handleSessionExpiredException(Activity activity) {
        // trackError flushes Mixpanel at once, so this error is sent before the restart below
        // replaces the screens.
        FccAnalyticEvents.trackError(activity, FccAnalyticEvents.errorSessionTimeOut, null);

        Toast.makeText(
                activity,
                activity.getResources().getString(R.string.error_session_expired),
                Toast.LENGTH_SHORT)
                .show();

        // The token is cleared before ActivityHome starts so the new screen comes up signed out;
        // NEW_TASK with CLEAR_TASK removes every activity of the old task, so Back cannot return
        // to signed-in screens.
        ServiceGenerator.getInstance(activity).setAuthToken(null);
        Intent intent = new Intent(activity, ActivityHome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        activity.startActivity(intent);
    }
}
