package ca.elvano.fccmobilecustomer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;

/**
 * Asks for an email address. The positive button and the keyboard's Go action hand the dialog to
 * mListener; cancel hides the keyboard and dismisses.
 */
public class DialogAddEmail extends DialogFragment {
    protected final String TAG = getClass().getSimpleName();
    AddEmailCallback mListener;
    private EditText emailTextField;

    /**
     * The listener is the target fragment when it implements the callback, otherwise the host
     * activity when it does.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getTargetFragment() instanceof AddEmailCallback) {
            mListener = (AddEmailCallback) getTargetFragment();
        } else if (context instanceof AddEmailCallback) {
            mListener = (AddEmailCallback) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_email, null);
        emailTextField = (EditText) view.findViewById(R.id.dialog_add_email_edittext);
        emailTextField.setOnEditorActionListener(new DialogAddEmailEditorActionListener(this));
        view.findViewById(R.id.dialog_add_email_button_positive).setOnClickListener(new DialogAddEmailPositiveClickListener(this));
        view.findViewById(R.id.dialog_add_email_button_cancel).setOnClickListener(new DialogAddEmailCancelClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    void hideKeyBoard() {
        Toolbox.ignoreKeyboard(getContext(), emailTextField);
    }

    public interface AddEmailCallback {
        void onEmailDialogPositiveClick(DialogFragment dialog);
    }
}
