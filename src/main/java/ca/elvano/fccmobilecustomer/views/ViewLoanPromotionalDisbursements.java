/*
 * Builds a section that lists promotional disbursements. The list constructor inflates the
 * container layout, then adds one entry view per disbursement, in list order, into the inner
 * layout. With a null or empty list, the whole reduced-interest section is hidden instead. The
 * attribute-set constructors never call updateUI, so the section keeps the visibility set in the
 * layout.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.PromotionalDisbursement;

import java.util.List;

public class ViewLoanPromotionalDisbursements extends LinearLayout {

    public ViewLoanPromotionalDisbursements(Context context, List<PromotionalDisbursement>promotionalDisbursements) {
        super(context);
        init();
        updateUI(promotionalDisbursements);
    }

    public ViewLoanPromotionalDisbursements(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public ViewLoanPromotionalDisbursements(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }
    private void init() {
        inflate(getContext(), R.layout.view_loan_promotional_disbursements, this);
    }

    /**
     * Entries are appended to the inner layout, so a second call would add more rows beside the
     * existing ones; only the list constructor calls this, once.
     */
    private void updateUI(List<PromotionalDisbursement>promotionalDisbursements) {
        View rateReductionView = findViewById(R.id.view_loan_reduced_interest_layout);
        if (promotionalDisbursements == null || promotionalDisbursements.isEmpty()) {
            rateReductionView.setVisibility(View.GONE);
        } else {
            rateReductionView.setVisibility(View.VISIBLE);

            LinearLayout reducedInterestInnerLayout = findViewById(R.id.view_loan_reduced_interest_inner_layout);
            for (PromotionalDisbursement disbursement : promotionalDisbursements) {
                reducedInterestInnerLayout.addView(new ViewLoanPromotionalDisbursementEntry(getContext(), disbursement));
            }
        }
    }
}
