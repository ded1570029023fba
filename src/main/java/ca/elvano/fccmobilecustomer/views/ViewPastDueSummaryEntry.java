/*
 * Shows one row with a label and a currency-formatted amount, with the amount in bold when the row
 * is a total. The heading constructor sets the fields before calling init, because init inflates
 * the layout and fills it from those fields at once. The attribute-set constructors fill the row
 * from the field defaults: a null title and an amount of 0.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;

/**
 * Custom view to show the loan nickname and pastdue amount owing
 */

public class ViewPastDueSummaryEntry extends LinearLayout {


    private String title;

    private double amount;

    /**
     * When true, initializeView bolds only the amount text, and the label keeps its layout style.
     */
    private boolean isTotal = false;

    /**
     * Construtor
     *
     * @param context
     * @param attrs
     */
    public ViewPastDueSummaryEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ViewPastDueSummaryEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param heading
     */
    public ViewPastDueSummaryEntry(Context context, String heading, double amount, boolean isTotal) {
        super(context);

        // These must be assigned before init, since initializeView reads them straight after
        // inflating.
        this.title = heading;
        this.amount = amount;
        this.isTotal = isTotal;

        init(context);
    }


    /**
     * Initializes UI
     *
     * @param context
     */
    private void init(Context context) {
        // The row views must be inflated first, because initializeView looks them up by id and
        // would get null without them.
        inflate(getContext(), R.layout.view_loan_pastdue_summary_entry, this);
        initializeView();
    }

    /**
     * Initialize UI view elements
     *
     */
    private void initializeView() {
        TextView labelHeading = findViewById(R.id.past_due_entry_heading_label);
        labelHeading.setText(title);

        TextView amountView = findViewById(R.id.past_due_entry_heading_amount);
        amountView.setText(FccCurrencyFormatter.toString(amount));
        if (isTotal)
            amountView.setTypeface(null, Typeface.BOLD);

    }

}
