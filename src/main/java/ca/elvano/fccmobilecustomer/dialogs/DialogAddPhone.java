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
 * Asks for a phone number. The positive button and the keyboard's Go action hand the dialog to
 * mListener; cancel hides the keyboard and dismisses.
 */
public class DialogAddPhone extends DialogFragment {
    protected final String TAG = getClass().getSimpleName();
    AddPhoneCallback mListener;
    private EditText phoneTextField;

    /**
     * The listener is the target fragment when it implements the callback, otherwise the host
     * activity when it does.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (getTargetFragment() instanceof AddPhoneCallback) {
            mListener = (AddPhoneCallback) getTargetFragment();
        } else if (context instanceof AddPhoneCallback) {
            mListener = (AddPhoneCallback) context;
        }
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_add_phone, null);
        phoneTextField = (EditText) view.findViewById(R.id.dialog_add_phone_edittext);
        phoneTextField.setOnEditorActionListener(new DialogAddPhoneEditorActionListener(this));
        view.findViewById(R.id.dialog_add_phone_button_positive).setOnClickListener(new DialogAddPhonePositiveClickListener(this));
        view.findViewById(R.id.dialog_add_phone_button_cancel).setOnClickListener(new DialogAddPhoneCancelClickListener(this));

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }

    void hideKeyBoard() {
        Toolbox.ignoreKeyboard(getContext(), phoneTextField);
    }

    public interface AddPhoneCallback {
        void onPhoneDialogPositiveClick(DialogFragment dialog);
    }
}
