/*
 * Builds a card that walks the customer's totals by loan category, keeps only the USD ones, and
 * shows their summed amount. Each USD entry also writes the label and its own amount into the
 * single amount field, so that field ends up with the last USD entry's value.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.TotalByLoanCategorySummary;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;

public class ViewLoanUsdSummaryCard extends LinearLayout {
    /**
     * Read once in initializeView; later changes to the customer do not update the card.
     */
    Customer customer;

    public ViewLoanUsdSummaryCard(Context context, Customer customer) {
        super(context);
        this.customer = customer;

        init(context);
    }

    private void init(final Context context){
        View.inflate(getContext(), R.layout.view_loan_usd_summary, this);
        initializeView();
    }

    private void initializeView() {
        // Starts at zero, so a customer with no USD category shows a formatted zero total and the
        // label and amount fields keep their layout text.
        double totalUsdBalance = 0;

        for (TotalByLoanCategorySummary totalByLoanCategorySummary : customer.getTotalByLoanCategorySummary()) {
            if (totalByLoanCategorySummary.getLoanCategoryType().isUSD()) {
                ((TextView)  findViewById(R.id.loan_card_summary_usd_label)).setText(getResources().getString(R.string.loans_total_usd_loans));
                ((TextView)  findViewById(R.id.loan_card_summary_usd_amount)).setText(FccCurrencyFormatter.toString(totalByLoanCategorySummary.getTotalAmount()));
                // For USD totals of 100.0 and 250.5, the amount field ends at 250.5 and the total
                // shows 350.5.
                totalUsdBalance = totalUsdBalance + totalByLoanCategorySummary.getTotalAmount();
            }
        }

        ((TextView) findViewById(R.id.loan_card_summary_usd_total_amount)).setText(FccCurrencyFormatter.toString(totalUsdBalance));
    }
}
