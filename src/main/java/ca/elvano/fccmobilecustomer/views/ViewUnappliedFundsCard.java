package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;

/**
 * Custom view to show the unapplied funds card and the amount available
 */
public class ViewUnappliedFundsCard  extends LinearLayout {

    private double amount;
    private String title;

    /**
     * Constructor
     *
     * @param context view context
     * @param amount unapplied funds amount
     * @param title title of card
     */
    public ViewUnappliedFundsCard (Context context, double amount, String title) {
        super(context);

        // Fields are set before init because initializeView reads them right after inflation.
        this.amount = amount;
        this.title = title;
        init(context);
    }

    /**
     * Construtor
     *
     * @param context
     * @param attrs
     */
    public ViewUnappliedFundsCard (Context context, AttributeSet attrs) {
        super(context, attrs);
        // When inflated from XML, no title or amount is given. The heading stays null and the
        // amount is formatted from 0.
        init(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ViewUnappliedFundsCard (Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Initializes UI
     *
     * @param context
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.view_unapplied_funds_card, this);
        initializeView();
    }

    /**
     * Initialize UI view elements
     *
     */
    private void initializeView() {

        TextView labelHeading = findViewById(R.id.unapplied_fund_card_heading_label);
        labelHeading.setText(title);

        TextView amountView = findViewById(R.id.unapplied_fund_card_heading_amount);
        amountView.setText(FccCurrencyFormatter.toString(amount));
    }
}
