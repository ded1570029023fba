/*
 * List adapter that shows one string per row, inflating view_textview and writing into its
 * android.R.id.text1 view. add and remove change the list without calling notifyDataSetChanged, so
 * the caller must call it for the list to redraw.
 */
package ca.elvano.fccmobilecustomer.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;

import java.util.ArrayList;
import java.util.List;

public class AdapterListText extends BaseAdapter {

    Context context;
    /**
     * Starts empty for the one-argument constructor, so add works without a list being supplied.
     */
    List<String> strings = new ArrayList<>();

    public AdapterListText(Context context) {
        this.context = context;
    }

    /**
     * The list is kept by reference, so add and remove also change the caller's list.
     */
    public AdapterListText(Context context, List<String> strings) {
        this.context = context;
        this.strings = strings;
    }

    public void add(String str) {
        strings.add(str);
    }

    public void remove(int position) {
        strings.remove(position);
    }

    @Override
    public int getCount() {

        // A null list from the two-argument constructor counts as zero rows.
        if (strings == null) {
            return 0;
        }

        return strings.size();
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public String getItem(int i) {
        if (strings == null) {
            return "";
        }

        return strings.get(i);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        Toolbox.log("AdapterListText", "getView(): " + position);

        View view = convertView;
        if (view == null) {

            //layout
            LayoutInflater inflater = LayoutInflater.from(parent.getContext());
            view = inflater.inflate(R.layout.view_textview, parent, false);
        }

        //get string
        String str = getItem(position);

        //update views
        TextView textView = (TextView) view.findViewById(android.R.id.text1);
        textView.setText(str);

        return view;
    }
}
