package ca.elvano.fccmobilecustomer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentManager;

import ca.elvano.fccmobilecustomer.R;

/**
 * A message with one button. The button only dismisses unless another listener is set with
 * setOnClickListenerForButton.
 */
public class DialogText extends DialogFragment {
    private static final String ARG_MESSAGE = "ARG_MESSAGE";
    private static final String ARG_BUTTON_TEXT = "ARG_BUTTON_TEXT";

    private View.OnClickListener buttonListener = new DialogTextClickListener(this);

    public static DialogText newInstance(String message, String buttonText) {
        DialogText dialog = new DialogText();
        Bundle args = new Bundle();
        args.putString(ARG_MESSAGE, message);
        args.putString(ARG_BUTTON_TEXT, buttonText);
        dialog.setArguments(args);
        return dialog;
    }

    /**
     * Callers set the listener right after show(), before the view exists, so it is kept and
     * applied when the view is built.
     */
    public void setOnClickListenerForButton(View.OnClickListener listener) {
        buttonListener = listener;
    }

    /**
     * Replies often arrive after their screen has saved its state (the user left it). The dialog is
     * then still added, and shows when the screen comes back, instead of throwing.
     */
    @Override
    public void show(FragmentManager manager, String tag) {
        manager.beginTransaction().add(this, tag).commitAllowingStateLoss();
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        View view = getActivity().getLayoutInflater().inflate(R.layout.dialog_text, null);
        ((TextView) view.findViewById(R.id.dialog_text_message)).setText(getArguments().getString(ARG_MESSAGE));
        Button button = (Button) view.findViewById(R.id.dialog_text_button);
        button.setText(getArguments().getString(ARG_BUTTON_TEXT));
        button.setOnClickListener(buttonListener);

        AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
        builder.setView(view);
        return builder.create();
    }
}
