/*
 * Spinner adapter over a list of phones. For the closed spinner and each dropdown row it builds a
 * new black TextView holding the phone's number. Count and items come from the values field, which
 * is the same list passed to the superclass.
 */
package ca.elvano.fccmobilecustomer.adapters;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.models.Phone;

import java.util.List;

public class AdapterPhoneSpin extends ArrayAdapter<Phone> {

    private Context context;
    private List<Phone> values;

    public AdapterPhoneSpin(Context context, int textViewResourceId,
                             List<Phone> values) {
        super(context, textViewResourceId, values);
        this.context = context;
        this.values = values;
    }

    public int getCount(){
        return values.size();
    }

    public Phone getItem(int position){
        return values.get(position);
    }

    public long getItemId(int position){
        return position;
    }

    // This is for the "passive" state of the spinner
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A new view is built on each call, and convertView is ignored. The textViewResourceId
        // given to the superclass is not used by either override.
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position).getNumber());

        return label;
    }

    // And here is when the "chooser" is popped up
    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        TextView label = new TextView(context);
        label.setTextColor(Color.BLACK);
        label.setText(values.get(position).getNumber());

        return label;
    }
}
