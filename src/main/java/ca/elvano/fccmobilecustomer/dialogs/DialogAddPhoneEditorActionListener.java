/*
 * Lets the keyboard's Go action submit DialogAddPhone the same way its positive button does, by
 * hiding the keyboard and passing the dialog to its listener.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.view.KeyEvent;
import android.view.inputmethod.EditorInfo;
import android.widget.TextView;

class DialogAddPhoneEditorActionListener implements TextView.OnEditorActionListener {
    final DialogAddPhone dialog;
    DialogAddPhoneEditorActionListener(DialogAddPhone dialog){
        this.dialog = dialog;
    }

    @Override
    public boolean onEditorAction(TextView textView, int i, KeyEvent keyEvent) {
        boolean handled = false;
        // Any other action returns false, which leaves it to the TextView's default handling.
        if (i == EditorInfo.IME_ACTION_GO) {
            dialog.hideKeyBoard();
            dialog.mListener.onPhoneDialogPositiveClick(dialog);
            handled = true;
        }
        return handled;
    }
}
