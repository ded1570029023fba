/*
 * Shows a loan account's nickname, loan number, bank account, credit limit, available credit and a
 * disbursement disclaimer. The constructors only inflate the layout, and the caller fills it
 * through updateUI, which can be called again to refresh the values.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;

/**
 * This view is used to display a customer loan account info panel on the account info screen.
 */
public class ViewLoanAccountInfo extends LinearLayout {

    public ViewLoanAccountInfo(Context context) {
        super(context);
        init(context);
    }

    public ViewLoanAccountInfo(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLoanAccountInfo(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }
    private void init(Context context) {
        View.inflate(getContext(), R.layout.view_loan_account_info, this);
    }

    /**
     * Money amounts arrive as floats and are formatted by FccCurrencyFormatter, while the three
     * strings are shown as given.
     */
    public void updateUI(String nickname, String loanNumber, String bankAccount, float creditLimit, float availableCredit, float dailyLimit) {

        ((TextView)findViewById(R.id.loan_account_info_nickname)).setText(nickname);
        ((TextView)findViewById(R.id.loan_account_info_loan_number)).setText(loanNumber);
        ((TextView)findViewById(R.id.loan_account_info_bank_account)).setText(bankAccount);
        ((TextView)findViewById(R.id.loan_account_info_credit_limit)).setText(FccCurrencyFormatter.toString(creditLimit));
        ((TextView)findViewById(R.id.loan_account_info_available_credit)).setText(FccCurrencyFormatter.toString(availableCredit));
        ((TextView)findViewById(R.id.loan_account_info_disbursement_disclaimer)).setText(getDisclaimer(dailyLimit));
    }

    private String getDisclaimer(float dailyLimit) {

        // Every "{0}" in the string resource is replaced with the formatted daily limit. If the
        // resource has no placeholder, the text is shown unchanged.
        return getContext().getString(R.string.disbursements_16).replace("{0}", FccCurrencyFormatter.toString(dailyLimit));
    }
}
