package ca.elvano.fccmobilecustomer.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;
import androidx.core.os.CancellationSignal;
import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

/**
 * Fingerprint prompt of the fingerprint sign-in screen. The result goes to the target fragment's
 * onActivityResult: RESULT_OK when a fingerprint is recognized, RESULT_CANCELED when the user
 * cancels. Listening runs only while the dialog is in the foreground.
 */
public class DialogFingerprint extends DialogFragment {
    protected final String TAG = getClass().getSimpleName();
    private TextView statusText;
    private CancellationSignal cancellationSignal;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_fingerprint, null);
        statusText = (TextView) view.findViewById(R.id.dialog_fingerprint_status);
        view.findViewById(R.id.dialog_fingerprint_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                sendResult(Activity.RESULT_CANCELED);
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    @Override
    public void onResume() {
        super.onResume();
        // A cancelled signal cannot be reused, so each resume listens with a new one.
        cancellationSignal = new CancellationSignal();
        FingerprintManagerCompat.from(getContext()).authenticate(null, 0, cancellationSignal, new FingerprintManagerCompat.AuthenticationCallback() {
            @Override
            public void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result) {
                Toolbox.log(TAG, "onAuthenticationSucceeded()");
                sendResult(Activity.RESULT_OK);
                dismiss();
            }

            @Override
            public void onAuthenticationFailed() {
                statusText.setText(R.string.dialog_fingerprint_not_recognized);
            }

            @Override
            public void onAuthenticationHelp(int helpMsgId, CharSequence helpString) {
                statusText.setText(helpString);
            }

            @Override
            public void onAuthenticationError(int errMsgId, CharSequence errString) {
                Toolbox.log(TAG, "onAuthenticationError() - " + errMsgId + " " + errString);
                if (errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT
                        || errMsgId == FingerprintManager.FINGERPRINT_ERROR_LOCKOUT_PERMANENT) {
                    // Too many attempts. Fingerprint sign-in is switched off, otherwise the restarted
                    // home screen would open this dialog again and hit the same lockout; home
                    // then shows the password form with the verification warning.
                    FccSharedPrefs.storeUseFingerprint(getContext(), false);
                    Intent intent = new Intent(getContext(), ActivityHome.class);
                    intent.putExtra(ActivityHome.KEY_FINGERPRINT_VERIFICATION_ERROR, true);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(intent);
                } else if (errMsgId != FingerprintManager.FINGERPRINT_ERROR_CANCELED) {
                    // FINGERPRINT_ERROR_CANCELED follows our own cancel in onPause.
                    statusText.setText(errString);
                }
            }
        }, null);
    }

    @Override
    public void onPause() {
        super.onPause();
        cancellationSignal.cancel();
    }

    /**
     * Back or a tap outside counts as cancelling, like the cancel button.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        super.onCancel(dialog);
        sendResult(Activity.RESULT_CANCELED);
    }

    private void sendResult(int resultCode) {
        getTargetFragment().onActivityResult(getTargetRequestCode(), resultCode, new Intent());
    }
}
