/*
 * Shows a fixed explanatory layout inside an AlertDialog. Its one button gets a
 * DialogCustomerNumberClickListener built with this dialog. The view is inflated with no parent
 * because the builder attaches it.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.R;

/**
 * Explains what the customer number is and where to find it. OK closes the dialog.
 */
public class DialogCustomerNumber extends DialogFragment {

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_customer_number, null);
        view.findViewById(R.id.dialog_customer_number_button).setOnClickListener(new DialogCustomerNumberClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }
}
