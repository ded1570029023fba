/*
 * Inflates a past-due card that shows a heading and a currency-formatted amount taken from the
 * first constructor, with the amount formatted by FccCurrencyFormatter.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;

public class ViewPastDueCard extends LinearLayout {

    private String title;
    /**
     * A primitive double, so cards built through the XML constructors show the formatted value of
     * 0.0.
     */
    private double amount;


    //Constructors

    public ViewPastDueCard(final Context context, String title, double amount) {
        super(context);
        this.title = title;
        this.amount = amount;

        init(context);
    }

    /**
     * The title stays null here and shows as empty text, because only the first constructor sets
     * the fields.
     */
    public ViewPastDueCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewPastDueCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context){
        View.inflate(getContext(), R.layout.view_loan_pastdue, this);
        initializeView();
    }

    private void initializeView() {
        ((TextView) findViewById(R.id.past_due_card_heading_label)).setText(title);
        ((TextView) findViewById(R.id.past_due_card_heading_amount)).setText(FccCurrencyFormatter.toString(amount));

    }

}
