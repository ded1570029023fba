/*
 * Shows the user's phones as a single-choice list so one can be picked as primary, and reports the
 * submit to a callback. It has to be built with newInstance, because the phones and listener are
 * stored in fields rather than arguments. onCreateDialog sorts the phones by their text,
 * preselects the current primary and records each tap in selectedPhone. The callback reads the
 * choice back through getSelectedPhone.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;

import androidx.fragment.app.DialogFragment;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.Phone;

import com.newrelic.agent.android.api.v2.TraceFieldInterface;
import com.newrelic.agent.android.tracing.Trace;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DialogPrimaryPhonePicker extends DialogFragment implements TraceFieldInterface {
    /**
     * Set through _nr_setTrace, as the TraceFieldInterface contract requires.
     */
    public Trace _nr_trace;
    protected final String TAG = getClass().getSimpleName();
    private EditText phoneTextField;
    private Button addNewButton;
    private Button buttonCancel;
    private PrimaryPhoneSelectCallback mListener;
    /**
     * Null until onCreateDialog runs. After that it holds the current primary phone, or null if
     * none is primary, and each tap in the list replaces it.
     */
    private Phone selectedPhone;

    /**
     * The list is kept by reference and onCreateDialog sorts it in place, so the caller's list is
     * reordered too.
     */
    public static DialogPrimaryPhonePicker newInstance(PrimaryPhoneSelectCallback listener, List<Phone> phones){
        DialogPrimaryPhonePicker dialog = new DialogPrimaryPhonePicker();
        dialog.mListener = listener;
        dialog.phones = phones;
        return dialog;
    }

    private List<Phone> phones;

    @Override
    public void _nr_setTrace(Trace trace) {
        _nr_trace = trace;
    }

    public Phone getSelectedPhone(){
        return selectedPhone;
    }

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
            // Recreated by the system (after a rotation), the dialog has neither its phones nor its
            // listener, so it closes; the profile opens it again.
            if (phones == null) {
                dismiss();
                return super.onCreateDialog(savedInstanceState);
            }
            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
            builder.setTitle(R.string.pick_primary_phone_message);
            // Add action buttons
            builder.setPositiveButton(R.string.global_submit, new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int id) {
                    // Passes the whole fragment to the callback, which can then read the choice
                    // through getSelectedPhone.
                    mListener.onPrimaryPhoneSelectDialogPositiveClick(DialogPrimaryPhonePicker.this);
                }
            })
                    .setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                        // Cancel only closes the dialog; this class never calls the callback's
                        // negative method.
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.dismiss();
                        }
                    });

            // Sorting before the index lookup keeps the preselected index in the adapter's order.
            // For example, phones whose text is "B" then "A" become "A", "B", and a primary "B" is
            // preselected at index 1.
            Collections.sort(phones, new Comparator<Phone>() {
                @Override
                public int compare(Phone s1, Phone s2) {
                    return s1.toString().compareTo(s2.toString());
                }
            });

            ArrayAdapter<Phone> adapter = new ArrayAdapter<Phone>(getContext(), android.R.layout.simple_list_item_single_choice, phones);
            builder.setSingleChoiceItems(adapter, getCurrentPrimaryPhoneIndex(), new DialogInterface.OnClickListener() {
                public void onClick(DialogInterface dialog, int which) {
                    // Uses the sorted list, the same one the adapter shows, so which matches the
                    // tapped row.
                    selectedPhone = phones.get(which);
                }
            });

            // Create the AlertDialog object and return it
            return builder.create();
    }

    /**
     * Returns the index of the first phone flagged primary and stores that phone in selectedPhone,
     * so submitting without tapping still reports it. Returns -1 when no phone is primary, which
     * leaves no row checked.
     */
    private int getCurrentPrimaryPhoneIndex() {
        for(Phone phone : phones){
            if(phone.getPrimary()){
                selectedPhone = phone;
                return phones.indexOf(phone);
            }
        }
        return -1;
    }

    /**
     * onStart and onStop only delegate to the superclass.
     */
    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Only the positive method is called from this dialog.
     */
    public interface PrimaryPhoneSelectCallback {
        void onPrimaryPhoneSelectDialogPositiveClick(DialogFragment dialog);
        void onPrimaryPhoneSelectDialogNegativeClick(DialogFragment dialog);
    }
}
