/*
 * Handles the positive button of DialogAddEmail: it hides the keyboard, then passes the dialog to
 * onEmailDialogPositiveClick without dismissing it here.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.view.View;

class DialogAddEmailPositiveClickListener implements View.OnClickListener {
    final DialogAddEmail dialog;

    DialogAddEmailPositiveClickListener(DialogAddEmail dialog){
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.hideKeyBoard();
        dialog.mListener.onEmailDialogPositiveClick(dialog);
    }
}
