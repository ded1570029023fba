/*
 * Dismisses DialogOptionalUpdate when its cancel button is tapped; no store link is opened.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.view.View;

class DialogOptionalUpdateCancelClickListener implements View.OnClickListener {
    final DialogOptionalUpdate dialog;
    DialogOptionalUpdateCancelClickListener(DialogOptionalUpdate dialog){
        this.dialog = dialog;
    }

    @Override
    public void onClick(View view) {
        dialog.dismiss();
    }
}
