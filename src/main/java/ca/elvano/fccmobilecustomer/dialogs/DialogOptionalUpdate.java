/*
 * Builds a cancellable update prompt. newInstance stores an ApplicationProperties object in the
 * fragment arguments, and onCreateDialog reads it back and hands it to the positive button's
 * listener. The cancel button's listener gets only the dialog.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.ApplicationProperties;

/**
 * Tells the user a new version is available. Update dismisses and opens the store listing; the
 * other button only dismisses.
 */
public class DialogOptionalUpdate extends DialogFragment {
    private static final String ARG_APPLICATION_PROPERTIES = "ARG_APPLICATION_PROPERTIES";

    public static DialogOptionalUpdate newInstance(ApplicationProperties applicationProperties) {
        DialogOptionalUpdate dialog = new DialogOptionalUpdate();
        Bundle args = new Bundle();
        // The properties travel in the arguments Bundle, so they come back when the dialog is
        // recreated, for example after rotation. This requires ApplicationProperties to be
        // Serializable.
        args.putSerializable(ARG_APPLICATION_PROPERTIES, applicationProperties);
        dialog.setArguments(args);
        // setCancelable is left at its default here, unlike in DialogMandatoryUpdate, so back or a
        // tap outside also closes this prompt.
        return dialog;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        ApplicationProperties applicationProperties = (ApplicationProperties) getArguments().getSerializable(ARG_APPLICATION_PROPERTIES);
        // No parent is given because AlertDialog.Builder.setView attaches the view itself.
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_optional_update, null);
        view.findViewById(R.id.dialog_optional_update_button_positive).setOnClickListener(new DialogOptionalUpdatePositiveClickListener(this, applicationProperties));
        view.findViewById(R.id.dialog_optional_update_button_cancel).setOnClickListener(new DialogOptionalUpdateCancelClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }
}
