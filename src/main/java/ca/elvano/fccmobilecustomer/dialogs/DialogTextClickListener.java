/*
 * Dismisses DialogText when its button is tapped; the dialog to close is given at construction.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.view.View;

class DialogTextClickListener implements View.OnClickListener {
    final DialogText dialog;
    DialogTextClickListener(DialogText dialogText) {
        this.dialog = dialogText;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
