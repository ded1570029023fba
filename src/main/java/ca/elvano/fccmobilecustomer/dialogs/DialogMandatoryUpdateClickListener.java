package ca.elvano.fccmobilecustomer.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ca.elvano.fccmobilecustomer.models.ApplicationProperties;

/**
 * Opens the store listing but never dismisses the dialog, so it stays up after the user returns.
 */
class DialogMandatoryUpdateClickListener implements View.OnClickListener {
    final DialogMandatoryUpdate dialog;
    final ApplicationProperties applicationProperties;
    DialogMandatoryUpdateClickListener(DialogMandatoryUpdate dialog, ApplicationProperties applicationProperties){
        this.dialog = dialog;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public void onClick(View view) {
        // The store URL must contain "?id=". Without it, split yields one element and index 1
        // throws.
        try {
            //Open the Google Play app directly.
            String id = applicationProperties.getAndroidAppStoreURL().split("\\?id=")[1];
            dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));

        } catch (ActivityNotFoundException anfe) {
            //User does not have the Google Play App installed.
        }
    }
}
