/*
 * Closes DialogAddPhone on a cancel tap: it calls the dialog's hideKeyBoard first, then dismisses,
 * and tells the dialog's listener nothing.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.view.View;

class DialogAddPhoneCancelClickListener implements View.OnClickListener {
    final DialogAddPhone dialog;

    DialogAddPhoneCancelClickListener(DialogAddPhone dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.hideKeyBoard();
        dialog.dismiss();
    }
}
