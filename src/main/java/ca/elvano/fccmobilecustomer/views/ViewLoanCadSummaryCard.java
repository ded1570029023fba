package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.LoanCategoryType;
import ca.elvano.fccmobilecustomer.models.TotalByLoanCategorySummary;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;

/**
 * This view is used to display the CAD loan summary panel on the account info summary screen. It displays the
 * total of all non-USD loan categories and a row with a proportional bar for each of the revolving, term and
 * crop input categories.
 */
public class ViewLoanCadSummaryCard extends LinearLayout {

    Customer customer;
    private double total = 0;

    public ViewLoanCadSummaryCard(Context context, Customer customer) {
        super(context);
        this.customer = customer;
        init(context);
    }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.view_loan_cad_summary, this);
        initializeView();
    }

    private void initializeView() {
        // initTotal must run first. Every bar is sized as a share of total, which is still zero
        // before it runs.
        initTotal();
        initRevolvingLoan();
        initTermLoan();
        initCropInput();
    }

    /**
     * Sums the amounts of all non-USD loan categories and shows the result.
     */
    private void initTotal() {
        // Reset so that a second call does not add onto an earlier sum.
        total = 0;

        for (TotalByLoanCategorySummary categorySummary : customer.getTotalByLoanCategorySummary()) {
            // we don't want USD in CAD Loan summary
            if (!categorySummary.getLoanCategoryType().isUSD()) {
                total += categorySummary.getTotalAmount();

            }
        }

        ((TextView) findViewById(R.id.loan_card_summary_cad_total_amount)).
                setText(FccCurrencyFormatter.toString(total));
    }

    private void initRevolvingLoan() {
        for (TotalByLoanCategorySummary categorySummary : customer.getTotalByLoanCategorySummary()) {
            // If several revolving entries exist, each one overwrites the row, so the last one
            // wins.
            if (categorySummary.getLoanCategoryType().isRevolving()) {
                ((LinearLayout) findViewById(R.id.loan_card_summary_revolving_view)).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.loan_card_summary_revolving_label)).
                        setText(getResources().getString(R.string.loans_total_revolving_loans));
                ((TextView) findViewById(R.id.loan_card_summary_revolving_amount)).
                        setText(FccCurrencyFormatter.toString(categorySummary.getTotalAmount()));
                // set the balance percent
                setBackgroundView(findViewById(R.id.loan_card_summary_revolving_background), categorySummary);
            }
        }

        // for a customer without credit structures
        if(!isValidCustomerWithCreditStructures()) {
            ((LinearLayout) findViewById(R.id.loan_card_summary_revolving_view)).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.loan_card_summary_revolving_label)).
                    setText(getResources().getString(R.string.loans_total_revolving_loans));
            ((TextView) findViewById(R.id.loan_card_summary_revolving_amount)).
                    setText(FccCurrencyFormatter.toString(0.00));
            // This block runs after the loop and overrides it, showing zero whenever the customer
            // has no credit structures. The same holds for the term row.
            setBackgroundView(findViewById(R.id.loan_card_summary_revolving_background), new TotalByLoanCategorySummary(LoanCategoryType.REVOLVING, 0.00));
        }

    }

    private void initTermLoan() {
        for (TotalByLoanCategorySummary categorySummary : customer.getTotalByLoanCategorySummary()) {
            if (categorySummary.getLoanCategoryType().isTerm()) {
                ((LinearLayout) findViewById(R.id.loan_card_summary_term_view)).setVisibility(VISIBLE);
                ((TextView) findViewById(R.id.loan_card_summary_term_label)).
                        setText(getResources().getString(R.string.loans_total_term_loans));
                ((TextView) findViewById(R.id.loan_card_summary_term_amount)).
                        setText(FccCurrencyFormatter.toString(categorySummary.getTotalAmount()));
                // set the balance percent
                setBackgroundView(findViewById(R.id.loan_card_summary_term_background), categorySummary);
            }

        }

        // for a customer without credit structures
        if(!isValidCustomerWithCreditStructures()) {
            ((LinearLayout) findViewById(R.id.loan_card_summary_term_view)).setVisibility(VISIBLE);
            ((TextView) findViewById(R.id.loan_card_summary_term_label)).
                    setText(getResources().getString(R.string.loans_total_term_loans));
            ((TextView) findViewById(R.id.loan_card_summary_term_amount)).
                    setText(FccCurrencyFormatter.toString(0.00));
            setBackgroundView(findViewById(R.id.loan_card_summary_term_background), new TotalByLoanCategorySummary(LoanCategoryType.TERM, 0.00));
        }
    }

    private void initCropInput() {
        // The crop input row is always shown, with zero when no crop input category exists. If
        // several entries match, the last one wins.
        double cropInputAmount = 0.0;
        String cropInputText = FccCurrencyFormatter.toString(0.0);
        for (TotalByLoanCategorySummary categorySummary : customer.getTotalByLoanCategorySummary()) {
            if (categorySummary.getLoanCategoryType().isCropInput()) {
                cropInputAmount = categorySummary.getTotalAmount();
                cropInputText = FccCurrencyFormatter.toString(categorySummary.getTotalAmount());
            }
        }

        ((LinearLayout) findViewById(R.id.loan_card_summary_crop_input_view)).setVisibility(VISIBLE);
        ((TextView) findViewById(R.id.loan_card_summary_crop_input_label)).
                 setText(getResources().getString(R.string.loans_total_crop_input_loans));
        ((TextView) findViewById(R.id.loan_card_summary_crop_input_amount)).
                setText(cropInputText);

        // set the balance percent
        setBackgroundView(findViewById(R.id.loan_card_summary_crop_input_background), cropInputAmount);
    }

    /**
     * Sizes the bar to the category's share of the total once the view has been laid out.
     */
    private void setBackgroundView(final View backgroundView, TotalByLoanCategorySummary categorySummary) {

        backgroundView.setVisibility(View.VISIBLE);
        // percent is fixed now, before posting. E.g. 25,000 of a 100,000 total gives 0.25, and a
        // 400 px wide bar becomes 100 px. With a total of zero, 0/0 is NaN and the int cast gives
        // width 0.
        final float percent = (float)(categorySummary.getTotalAmount() / total);
        // If measured during construction, getWidth would return 0, because the view has not been
        // laid out yet.
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                // At this point the layout is complete and the
                // dimensions of backgroundView are known.
                int width = backgroundView.getWidth();
                int actual = (int) (width * percent);
                // New RelativeLayout.LayoutParams replace the old ones entirely, so any margins or
                // rules set in XML are dropped.
                backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(actual, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * Sizes the bar to the amount's share of the total once the view has been laid out.
     */
    private void setBackgroundView(final View backgroundView, double totalAmount) {

        backgroundView.setVisibility(View.VISIBLE);
        // Same as the overload above, but for a raw amount without a category.
        final float percent = (float)(totalAmount / total);
        backgroundView.post(new Runnable() {
            @Override
            public void run() {
                // At this point the layout is complete and the
                // dimensions of backgroundView are known.
                int width = backgroundView.getWidth();
                int actual = (int) (width * percent);
                backgroundView.setLayoutParams(new RelativeLayout.LayoutParams(actual, RelativeLayout.LayoutParams.WRAP_CONTENT));
            }
        });
    }

    /**
     * Returns true when the customer exists and has at least one credit structure. Otherwise the revolving
     * and term rows are still shown, with zero amounts.
     */
    private boolean isValidCustomerWithCreditStructures(){

        return customer != null && !customer.getCreditStructures().isEmpty();
    }
}
