package ca.elvano.fccmobilecustomer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.R;

/**
 * Tells the user the application is blocked. The button only closes the dialog; the sign-in screen
 * disables sign-in itself.
 */
public class DialogApplicationBlocked extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_application_blocked, null);
        view.findViewById(R.id.dialog_application_blocked_button).setOnClickListener(new DialogApplicationBlockedClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }
}
