/*
 * List adapter for disbursement history. Each row shows the element's formatted posted date, its
 * formatted transfer method and its amount through FccCurrencyFormatter, on alternating white and
 * gray backgrounds. A null list gives zero rows.
 */
package ca.elvano.fccmobilecustomer.adapters;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.DisbursementHistoryElement;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;

import java.util.List;

public class AdapterListDisbursementHistory extends BaseAdapter {

    List<DisbursementHistoryElement> historyElements;
    Context context;

    public AdapterListDisbursementHistory(Context context, List<DisbursementHistoryElement> historyElements) {
        this.context = context;
        this.historyElements = historyElements;
    }

    @Override
    public int getCount() {
        // A null list passed to the constructor counts as empty instead of failing.
        if (historyElements == null) {
            return 0;
        }
        return historyElements.size();
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public DisbursementHistoryElement getItem(int position) {
        return historyElements.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(parent.getContext()).inflate(R.layout.view_disbursements_history_element, parent, false);
        }

        DisbursementHistoryElement historyElement = getItem(position);

        //postedDate
        TextView postedTextView = (TextView) view.findViewById(R.id.disbursements_history_element_postedDate);
        postedTextView.setText(historyElement.getFormattedDate());

        //transfer method
        TextView transferTextView = (TextView) view.findViewById(R.id.disbursements_history_element_transferMethod);
        transferTextView.setText(historyElement.getFormattedMethod(context));

        //amount
        TextView amountTextView = (TextView) view.findViewById(R.id.disbursements_history_element_amount);
        // The amount is read straight from the element's field and formatted here, not by the
        // element.
        amountTextView.setText(FccCurrencyFormatter.toString(historyElement.amount));


        //every other row gray bg
        if (position % 2 == 1) {
            view.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.monthly_total_gray_bg)));
        } else {
            view.setBackground(new ColorDrawable(ContextCompat.getColor(context, R.color.white)));
        }

        return view;
    }
}
