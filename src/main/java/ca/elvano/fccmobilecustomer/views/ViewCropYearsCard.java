/*
 * Builds a colored card for one crop year, showing its term, due date, outstanding principal
 * balance and payoff amount with an info message. The six-argument constructor fills every row.
 * The two shorter ones delegate to it with an empty string for the missing value, then hide that
 * value's row and replace the info message. Each card therefore shows balance and payoff, payoff
 * only, or balance only.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;

/**
 * This class is a card to show a crop year.
 */
public class ViewCropYearsCard extends LinearLayout {

    public ViewCropYearsCard(Context context, String cropYearTerm, String loanPrincipalDate, String outstandingPrincipalBalance,
                             ColorDrawable backgroundColor, String payoffAmount) {
        super(context);

        View.inflate(getContext(), R.layout.view_crop_years_card, this);

        // The caller's drawable is set directly as the background of the top section.
        findViewById(R.id.view_crop_years_card_top_background).setBackground(backgroundColor);

        TextView cropYearTermView = (TextView) findViewById(R.id.view_crop_years_card_title);
        cropYearTermView.setText(cropYearTerm);

        TextView loanPrincipalDateView = (TextView) findViewById(R.id.view_crop_years_card_due_date);
        loanPrincipalDateView.setText(loanPrincipalDate);

        TextView outstandingPrincipalBalanceView = (TextView) findViewById(R.id.view_crop_years_card_principal_balance);
        outstandingPrincipalBalanceView.setText(outstandingPrincipalBalance);

        TextView payoffAmountView = (TextView) findViewById(R.id.view_crop_years_card_payoff_amount);
        payoffAmountView.setText(payoffAmount);

        TextView payoffInfoMessageView =  (TextView) findViewById(R.id.view_crop_years_card_payoff_amount_info_message);
        payoffInfoMessageView.setText(getResources().getString(R.string.payoffamount_crop_year_info_text));
    }

    public ViewCropYearsCard(Context context, String cropYearTerm, String loanPrincipalDate, ColorDrawable backgroundColor, String payoffAmount) {
        // Delegates with an empty balance, then hides the balance row. The crop-year info text set
        // by the full constructor is overwritten with the past-due message.
        this(context, cropYearTerm, loanPrincipalDate, "", backgroundColor, payoffAmount);

        View rowView = findViewById(R.id.view_crop_years_card_principal_balance_layout);
        rowView.setVisibility(GONE);

        TextView payoffInfoMessageView =  (TextView) findViewById(R.id.view_crop_years_card_payoff_amount_info_message);
        payoffInfoMessageView.setText(getResources().getString(R.string.payoffamount_past_due_info_text));
    }

    public ViewCropYearsCard(Context context, String cropYearTerm, String loanPrincipalDate, String outstandingPrincipalBalance,
                             ColorDrawable backgroundColor) {
        // Delegates with an empty payoff amount, then hides the payoff row and clears the info
        // message that the full constructor set.
        this(context, cropYearTerm, loanPrincipalDate, outstandingPrincipalBalance, backgroundColor, "");

        View rowView = findViewById(R.id.view_crop_years_card_payoff_amount_layout);
        rowView.setVisibility(GONE);

        TextView payoffInfoMessageView =  (TextView) findViewById(R.id.view_crop_years_card_payoff_amount_info_message);
        payoffInfoMessageView.setText("");
    }
}
