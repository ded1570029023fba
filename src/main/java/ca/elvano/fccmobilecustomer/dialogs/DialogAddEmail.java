package ca.elvano.fccmobilecustomer.dialogs;

import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.toolbox.Toolbox;

/**
 * Asks for an email address. Holds what its button and keyboard listeners call: mListener, which they hand
 * the dialog to, and hideKeyBoard. Nothing in the app shows this dialog.
 */
public class DialogAddEmail extends DialogFragment {
    AddEmailCallback mListener;

    void hideKeyBoard() {
        Toolbox.hideKeyboard(getActivity());
    }

    public interface AddEmailCallback {
        void onEmailDialogPositiveClick(DialogFragment dialog);
    }
}
