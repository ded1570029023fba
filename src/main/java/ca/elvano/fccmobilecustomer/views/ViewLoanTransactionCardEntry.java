/*
 * Renders one loan transaction as a row with its date, short description and signed amount, plus a
 * long description that expandable transaction types reveal on tap. The three-argument constructor
 * stores the transaction and the background color resource before calling init. init inflates the
 * layout, registers the tap toggle for expandable types and fills the fields through
 * initializeView. toggleLayoutViews flips the chevron icon and the long description's visibility,
 * tracking the state in isExpanded.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.LoanTransaction;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import com.google.common.base.Strings;

public class ViewLoanTransactionCardEntry extends LinearLayout {

    private LoanTransaction transaction;
    private RelativeLayout transactionLongDesriptionLayout;
    private ImageView expandShrinkIcon;
    /**
     * Starts false, which matches the collapsed long description; toggleLayoutViews flips it after
     * each change.
     */
    private boolean isExpanded = false;
    /**
     * Color resource id, resolved with ContextCompat.getColor in initializeView.
     */
    private int backGroundColor = R.color.white;

    public ViewLoanTransactionCardEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLoanTransactionCardEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The fields are set before init because init reads the transaction immediately.
     */
    public ViewLoanTransactionCardEntry(Context context, LoanTransaction transaction, int backGroundColor) {
        super(context);

        this.transaction = transaction;
        this.backGroundColor = backGroundColor;
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_loan_transaction_card_entry, this);

        // Only expandable types get a click listener, so taps on other rows do nothing.
        if (transaction.isExpandableTransactionType()) {
            setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    toggleLayoutViews();
                }
            });
        }

        initializeView();
    }

    private void initializeView() {
        setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), backGroundColor)));
        TextView dateDisplay = (TextView) findViewById(R.id.view_transaction_entry_date);
        // Transaction dates arrive as yyyyMMdd strings and are parsed to a date before being
        // formatted as month, day and year.
        dateDisplay.setText(FccDateFormatter.toStringMonthDayYear(FccDateFormatter.toDate(transaction.getTransactionDate(), "yyyyMMdd")));

        // Cheveron
        expandShrinkIcon = (ImageView) findViewById(R.id.view_transaction_cheveron);

        // Transaction description
        TextView paymentDown = (TextView) findViewById(R.id.view_transaction_payment_label);
        paymentDown.setText(transaction.getShortDescription());

        // Transaction amount, negate if not a credit
        TextView paymentDownAmount = (TextView) findViewById(R.id.view_transaction_payment_amount);
        // Debits use the error color and a negated amount, so an amount of 150.0 is shown as the
        // formatted -150.0; credits keep the default color and sign.
        if (!transaction.isCredit()) {
            paymentDownAmount.setTextColor(
                new ColorDrawable(
                    ContextCompat.getColor(
                        getContext(),
                        R.color.messagingErrorBG
                    )
                ).getColor()
            );
            paymentDownAmount.setText(FccCurrencyFormatter.toString((transaction.getAmount() * -1)));
        } else {
            paymentDownAmount.setText(FccCurrencyFormatter.toString((transaction.getAmount())));
        }

        // Long description, hidden by default
        transactionLongDesriptionLayout = (RelativeLayout) findViewById(R.id.view_transaction_long_desc_layout);
        TextView longDesc = (TextView) findViewById(R.id.view_transaction_long_desc_label);

        // Expandable transactions show the calculation period or description; others hide the chevron
        if (transaction.isExpandableTransactionType()) {
            // The from-to text needs both calculation dates; if either is null or empty, the plain
            // description is shown instead.
            if (Strings.isNullOrEmpty(transaction.getCalculationFrom()) ||
                Strings.isNullOrEmpty(transaction.getCalculationTo())
            ) {
                longDesc.setText(transaction.getDescription());
            } else {
                longDesc.setText(
                    getResources().getString(
                        R.string.from_to_date,
                        formatTransactionDate(transaction.getCalculationFrom()),
                        formatTransactionDate(transaction.getCalculationTo())
                    )
                );
            }
        } else {
            // Non-expandable rows hide the chevron; their long description keeps its layout
            // default because nothing toggles it.
            expandShrinkIcon.setVisibility(GONE);
        }
    }

    private String formatTransactionDate(String date) {
        return FccDateFormatter.toStringMonthDayYear(
            FccDateFormatter.toDate(
                date,
                "yyyyMMdd"
            )
        );
    }

    /**
     * Relies on initializeView having set both view fields. Expanding shows the long description
     * with the less icon; collapsing hides it again and restores the more icon.
     */
    private void toggleLayoutViews() {
        if (isExpanded) {
            expandShrinkIcon.setImageResource(R.drawable.ic_expand_more);
            transactionLongDesriptionLayout.setVisibility(GONE);
        } else {
            expandShrinkIcon.setImageResource(R.drawable.ic_expand_less);
            transactionLongDesriptionLayout.setVisibility(VISIBLE);
        }

        isExpanded = !isExpanded;
    }
}
