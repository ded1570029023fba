/*
 * Dismisses DialogApplicationBlocked when its button is tapped; the dialog to close is given at
 * construction.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.view.View;

class DialogApplicationBlockedClickListener implements View.OnClickListener {
    final DialogApplicationBlocked dialog;
    DialogApplicationBlockedClickListener(DialogApplicationBlocked dialog) {
        this.dialog = dialog;
    }
    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
