/*
 * Builds a card listing each of the customer's credit structures that has a positive past-due
 * amount, one row each, followed by a bold total row when more than one is past due. The
 * constructor stores the customer before calling init, because init inflates the layout and then
 * calls initializeView, which reads that customer right away.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.widget.LinearLayout;

import java.util.List;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;

import com.google.common.base.Strings;

/**
 * Custom View to populate past due card
 */
public class ViewPastDueSummaryCard extends LinearLayout {

    Customer customer;
    private LinearLayout llLayout;

    public ViewPastDueSummaryCard(Context context, Customer customer) {
        super(context);
        this.customer = customer;
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_loan_pastdue_summary, this);
        llLayout = findViewById(R.id.view_loan_pastDue_summary_layout);
        initializeView();
    }

    public void initializeView() {
        // Clears earlier rows first, so calling this public method again rebuilds the list rather
        // than appending duplicate rows.
        llLayout.removeAllViews();
        final List<CreditStructure> creditStructures = this.customer.getCreditStructures();
        int totalCounter = 0;
        double sum = 0;
        for (CreditStructure cs : creditStructures) {
            // Amounts of zero or below get no row and are left out of the sum and the count.
            if (cs.getPastDueAmount() > 0) {
                totalCounter++;
                String loanNickname = cs.getNickName();
                // The row label falls back in order: the nickname, then the business partner name
                // for crop input loans, then the product name.
                if (Strings.isNullOrEmpty(loanNickname)) {
                    if (cs.getLoanCategoryType().isCropInput())
                        loanNickname = cs.getCustomerFacingBusinessPartnerName();
                    else
                        loanNickname = cs.getProductName();
                }
                ViewPastDueSummaryEntry viewPastDueSummaryEntry = new ViewPastDueSummaryEntry(getContext(), loanNickname,
                        cs.getPastDueAmount(), false);
                llLayout.addView(viewPastDueSummaryEntry);
                sum += cs.getPastDueAmount();
            }
        }
        // For example, past-due amounts of 120.50 and 79.50 give two rows plus a total row of
        // 200.00. With exactly one past-due loan, no total row is added. With none, the layout
        // stays empty.
        if (totalCounter > 1) {
            ViewPastDueSummaryEntry viewPastDueSummaryEntry = new ViewPastDueSummaryEntry(getContext(),
                    this.getResources().getString(R.string.loans_past_due_total_label), sum, true);
            llLayout.addView(viewPastDueSummaryEntry);
        }
    }

}
