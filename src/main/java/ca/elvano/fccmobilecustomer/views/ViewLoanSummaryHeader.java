/*
 * Builds the loan summary header card, which shows the total of the next payment and its date. The
 * customer constructor fills the first title and amount and wires an information icon that logs an
 * analytics action and shows a toast. The no-argument constructor hides the whole header layout
 * instead. When no next payment is given, the amount shows zero and the date and both icons are
 * hidden. In both populated branches, the second title, amount and icon are hidden.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import com.google.common.base.Optional;

import java.util.ArrayList;
import java.util.List;

public class ViewLoanSummaryHeader extends LinearLayout {

    /**
     * Produces an empty header: the layout is inflated and its root layout is hidden, so the view
     * takes up no space.
     */
    public ViewLoanSummaryHeader(Context context) {
        super(context);
        init(context);
        initViewBlank();
    }

    public ViewLoanSummaryHeader(Context context, final Customer customer, Customer.NextPayment nextPayment) {
        super(context);
        init(context);
        initView(customer, nextPayment);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_loan_header, this);
    }

    /**
     * nextPayment chooses the branch; customer is read only later, inside the icon's click
     * handler, each time the icon is tapped.
     */
    private void initView(final Customer customer, Customer.NextPayment nextPayment) {
        if (nextPayment != null) {

            TextView cardHeaderFirstTitle = (TextView) findViewById(R.id.loan_card_header_first_title);
            cardHeaderFirstTitle.setText(getResources().getString(R.string.loans_total_next_payment));

            TextView cardHeaderFirstAmount = (TextView) findViewById(R.id.loan_card_header_first_amount);
            cardHeaderFirstAmount.setText(FccCurrencyFormatter.toString(nextPayment.getPaymentAmount()));

            ImageView informationIcon = (ImageView) findViewById(R.id.loan_card_header_first_icon);
            informationIcon.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The analytics action is recorded before the toast on every tap, with no
                    // extra properties.
                    FccAnalyticEvents.trackAction(getContext(), FccAnalyticEvents.loansIncludesPastDueIconClicked, null);

                    Toast message;
                    // The crop-input check runs on every tap against the customer captured when
                    // the view was built, so customer must be non-null.
                    if (hasCropInputLoan(customer)) {
                        message = Toast.makeText(getContext(), R.string.includes_past_due, Toast.LENGTH_SHORT);

                    } else {
                        message = Toast.makeText(getContext(), R.string.includes_past_due, Toast.LENGTH_SHORT);
                    }

                    // Places the toast at the top, centred horizontally and shifted by the given x
                    // and y offsets.
                    message.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 30, 680);
                    message.show();
                }
            });

            //second is blank
            TextView cardHeaderSecondTitle = (TextView) findViewById(R.id.loan_card_header_second_title);
            TextView cardHeaderSecondAmount = (TextView) findViewById(R.id.loan_card_header_second_amount);
            TextView cardHeaderDateLabel = (TextView) findViewById(R.id.loan_card_header_date);

            //hide the views
            cardHeaderSecondTitle.setVisibility(View.GONE);
            cardHeaderSecondAmount.setVisibility(View.GONE);
            ImageView cardHeaderSecondIcon = (ImageView) findViewById(R.id.loan_card_header_second_icon);
            cardHeaderSecondIcon.setVisibility(View.GONE);

            //set the date label for the next payment
            cardHeaderDateLabel.setText(FccDateFormatter.toStringMonthDayYear(nextPayment.getPaymentDate()));

        } else {
            TextView cardHeaderFirstTitle = (TextView) findViewById(R.id.loan_card_header_first_title);
            cardHeaderFirstTitle.setText(getResources().getString(R.string.loans_total_next_payment));

            TextView cardHeaderFirstAmount = (TextView) findViewById(R.id.loan_card_header_first_amount);
            // With no next payment, the amount shows a formatted zero rather than being left
            // blank.
            cardHeaderFirstAmount.setText(FccCurrencyFormatter.toString(0.0));

            //hide second title and amount
            TextView cardHeaderSecondTitle = (TextView) findViewById(R.id.loan_card_header_second_title);
            TextView cardHeaderSecondAmount = (TextView) findViewById(R.id.loan_card_header_second_amount);
            TextView cardHeaderDateLabel = (TextView) findViewById(R.id.loan_card_header_date);

            //hide the views
            cardHeaderSecondTitle.setVisibility(View.GONE);
            cardHeaderSecondAmount.setVisibility(View.GONE);
            cardHeaderDateLabel.setVisibility(View.GONE);
            ImageView cardHeaderFirstIcon = (ImageView) findViewById(R.id.loan_card_header_first_icon);
            cardHeaderFirstIcon.setVisibility(View.GONE);
            ImageView cardHeaderSecondIcon = (ImageView) findViewById(R.id.loan_card_header_second_icon);
            cardHeaderSecondIcon.setVisibility(View.GONE);
        }
    }

    /**
     * Returns true as soon as any credit structure has a crop-input loan category. A null list is
     * treated as empty and gives false. Each structure's loan category type must be non-null.
     */
    private boolean hasCropInputLoan(Customer customer) {
        List<CreditStructure> creditStructureList = Optional
            .fromNullable(customer.getCreditStructures())
            .or(new ArrayList<CreditStructure>());

        for (CreditStructure creditStructure : creditStructureList) {
            if (creditStructure.getLoanCategoryType().isCropInput()) {
                return true;
            }
        }

        return false;
    }

    private void initViewBlank() {
        findViewById(R.id.loan_card_header_layout).setVisibility(View.GONE);
    }
}
