/*
 * Shows a message with two buttons. The message and button texts come from fragment arguments, so
 * they are restored if the dialog is recreated. Callers create the dialog with newInstance, show
 * it, and then attach the confirm action. onCreateDialog wires confirm to dismiss and then run
 * that action if one is set, and wires cancel to dismiss only.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.R;

/**
 * A message with a confirm and a cancel button. Confirm dismisses, then runs the listener set with
 * setConfirmationOnClickListener; cancel only dismisses.
 */
public class DialogTextTwoButtons extends DialogFragment {
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_CONFIRM_TEXT = "ARG_CONFIRM_TEXT";
    private static final String ARG_CANCEL_TEXT = "ARG_CANCEL_TEXT";

    /**
     * Null until setConfirmationOnClickListener is called. While it is null, confirm behaves
     * exactly like cancel.
     */
    private View.OnClickListener confirmationListener;

    public static DialogTextTwoButtons newInstance(String message, String confirmText, String cancelText) {
        DialogTextTwoButtons dialog = new DialogTextTwoButtons();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_CONFIRM_TEXT, confirmText);
        args.putString(ARG_CANCEL_TEXT, cancelText);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Callers set the listener after show(); it is read when confirm is pressed.
     */
    public void setConfirmationOnClickListener(View.OnClickListener listener) {
        confirmationListener = listener;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // Inflated with no parent because the AlertDialog attaches the view.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_text_two_buttons, null);
        ((TextView) view.findViewById(R.id.dialog_text_two_buttons_message)).setText(getArguments().getString(ARG_MESSAGE));

        Button confirmButton = (Button) view.findViewById(R.id.dialog_text_two_buttons_confirm);
        confirmButton.setText(getArguments().getString(ARG_CONFIRM_TEXT));
        confirmButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Dismissing first means the dialog is already closing when the caller's action
                // runs, so that action can safely open another dialog or screen.
                dismiss();
                // The listener is not kept when the dialog is recreated (e.g. after rotation).
                if (confirmationListener != null) {
                    // The listener receives the confirm button as its view, not the dialog.
                    confirmationListener.onClick(v);
                }
            }
        });

        Button cancelButton = (Button) view.findViewById(R.id.dialog_text_two_buttons_cancel);
        cancelButton.setText(getArguments().getString(ARG_CANCEL_TEXT));
        cancelButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel never calls confirmationListener. Back and taps outside also close the
                // dialog without confirming, because it is left cancelable.
                dismiss();
            }
        });

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }
}
