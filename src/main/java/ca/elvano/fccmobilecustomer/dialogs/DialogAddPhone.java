package ca.elvano.fccmobilecustomer.dialogs;

import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.toolbox.Toolbox;

/**
 * Asks for a phone number. Holds what its button and keyboard listeners call: mListener, which they hand
 * the dialog to, and hideKeyBoard. Nothing in the app shows this dialog.
 */
public class DialogAddPhone extends DialogFragment {
    AddPhoneCallback mListener;

    void hideKeyBoard() {
        Toolbox.hideKeyboard(getActivity());
    }

    public interface AddPhoneCallback {
        void onPhoneDialogPositiveClick(DialogFragment dialog);
    }
}
