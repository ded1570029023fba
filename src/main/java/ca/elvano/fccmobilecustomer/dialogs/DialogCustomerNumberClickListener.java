/*
 * Dismisses DialogCustomerNumber when its button is tapped; the dialog to close is given at
 * construction.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.view.View;

class DialogCustomerNumberClickListener implements View.OnClickListener {
    final DialogCustomerNumber dialog;
    DialogCustomerNumberClickListener(DialogCustomerNumber dialogCustomerNumber) {
        this.dialog = dialogCustomerNumber;
    }

    @Override
    public void onClick(View v) {
        dialog.dismiss();
    }
}
