package ca.elvano.fccmobilecustomer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.ApplicationProperties;

/**
 * Tells the user an update is required. The dialog cannot be cancelled and its button opens the
 * store listing without dismissing, so it is still up when the user comes back.
 */
public class DialogMandatoryUpdate extends DialogFragment {
    private static final String ARG_APPLICATION_PROPERTIES = "ARG_APPLICATION_PROPERTIES";

    public static DialogMandatoryUpdate newInstance(ApplicationProperties applicationProperties) {
        DialogMandatoryUpdate dialog = new DialogMandatoryUpdate();
        Bundle args = new Bundle();
        args.putSerializable(ARG_APPLICATION_PROPERTIES, applicationProperties);
        dialog.setArguments(args);
        dialog.setCancelable(false);
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ApplicationProperties applicationProperties = (ApplicationProperties) getArguments().getSerializable(ARG_APPLICATION_PROPERTIES);
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_mandatory_update, null);
        view.findViewById(R.id.dialog_mandatory_update_button).setOnClickListener(new DialogMandatoryUpdateClickListener(this, applicationProperties));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }
}
