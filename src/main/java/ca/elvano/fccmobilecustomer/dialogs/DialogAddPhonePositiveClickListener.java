/*
 * Handles the positive button of DialogAddPhone: it hides the keyboard, then passes the dialog to
 * onPhoneDialogPositiveClick without dismissing it here.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.view.View;

class DialogAddPhonePositiveClickListener implements View.OnClickListener {
    final DialogAddPhone dialog;

    DialogAddPhonePositiveClickListener(DialogAddPhone dialog){
        this.dialog = dialog;
    }
    @Override
    public void onClick(View v) {
        dialog.hideKeyBoard();
        dialog.mListener.onPhoneDialogPositiveClick(dialog);

    }
}
