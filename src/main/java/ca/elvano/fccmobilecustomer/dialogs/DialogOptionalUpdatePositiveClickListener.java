package ca.elvano.fccmobilecustomer.dialogs;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.view.View;

import ca.elvano.fccmobilecustomer.models.ApplicationProperties;

class DialogOptionalUpdatePositiveClickListener implements View.OnClickListener {
    final DialogOptionalUpdate dialog;
    final ApplicationProperties applicationProperties;
    DialogOptionalUpdatePositiveClickListener(DialogOptionalUpdate dialog, ApplicationProperties applicationProperties){
        this.dialog = dialog;
        this.applicationProperties = applicationProperties;
    }

    @Override
    public void onClick(View view) {
        // The dialog is dismissed first, whether or not the store opens afterwards.
        dialog.dismiss();
        try {
            //Open the Google Play app directly.
            String id = applicationProperties.getAndroidAppStoreURL().split("\\?id=")[1];
            dialog.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + id)));

        } catch (ActivityNotFoundException anfe) {
            //User does not have the Google Play App installed.
        }
    }
}
