/*
 * Renders one credit structure as a summary card inside the inflated view_loan_card layout. The
 * constructor that takes a CreditStructure stores it before calling init, so init can inflate the
 * layout and then fill each section through initializeView. Each setter looks up its own views by
 * id. It either fills them from the credit structure or sets them GONE, so a section with nothing
 * to show collapses instead of leaving blank space. The top border is tinted with a colour chosen
 * from the loan category.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import com.google.common.base.Strings;

/**
 * Card summarizing one credit structure. Every setter reads creditStructure, so init calls them
 * only once it is set.
 */
public class ViewLoanCard extends LinearLayout {

    /**
     * The structure the card renders. Only the two-argument constructor assigns it, so cards
     * inflated from a layout keep it null.
     */
    private CreditStructure creditStructure;

    public ViewLoanCard(Context context, CreditStructure creditStructure) {
        super(context);
        this.creditStructure = creditStructure;
        init(context);
    }

    public ViewLoanCard(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public ViewLoanCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public CreditStructure getCreditStructure() {
        return creditStructure;
    }

    private void init(Context context) {
        // Inflating with this as the root attaches the layout's views as children, which is what
        // lets every setter below find them with findViewById.
        inflate(getContext(), R.layout.view_loan_card, this);
        // Inflated from a layout (the attribute-set constructors), the view has no
        // credit structure to show yet.
        if (creditStructure != null) {
            initializeView();
        }
    }

    /**
     * Each setter touches only its own view ids, so their order does not matter. All of them
     * dereference creditStructure and need the layout already inflated.
     */
    public void initializeView() {
        setTopBorderColor();
        setCardTitle();
        setNextPaymentInformation();
        setCustomerFacingName();
        setPastDue();
        setPrincipalBalance();
        setUnappliedFunds();
        setAvailableCredit();
    }

    public void setTopBorderColor() {
        View topBorder = findViewById(R.id.view_loan_card_top_background);
        topBorder.setBackground(getHighlightColor());
    }

    public void setCardTitle() {
        TextView title = findViewById(R.id.view_loan_card_title);
        // The nickname wins whenever it is non-empty; a null or "" nickname falls back to the
        // product name. The facility number line is set either way.
        if(Strings.isNullOrEmpty(creditStructure.getNickName())) {
            title.setText(creditStructure.getProductName());
        } else {
            title.setText(creditStructure.getNickName());
        }
        TextView facilityNumber = findViewById(R.id.view_loan_card_facility_number);
        facilityNumber.setText(creditStructure.getIdentifier());
    }

    public void setCustomerFacingName() {
        RelativeLayout customerFacingNameLayout = findViewById(R.id.view_loan_card_customerFacingName);
        TextView customerFacingName = findViewById(R.id.view_loan_card_customerFacingName_label);
        // The business partner row appears only for crop-input loans that carry a non-empty
        // partner name. In every other case the whole RelativeLayout is hidden, not just its
        // label.
        if(creditStructure.getLoanCategoryType().isCropInput() && !Strings.isNullOrEmpty(creditStructure.getCustomerFacingBusinessPartnerName())) {
            customerFacingName.setText(creditStructure.getCustomerFacingBusinessPartnerName());
        } else {
            customerFacingNameLayout.setVisibility(GONE);
        }
    }

    public void setNextPaymentInformation() {
        TextView nextPmtDateLabel = findViewById(R.id.view_loan_card_next_payment_label);
        TextView nextPmtDate = findViewById(R.id.view_loan_card_next_payment_date);
        TextView nextPmtAmount = findViewById(R.id.view_loan_card_next_payment_amount);

        // Without a next payment date the label, date and amount are hidden together, so an amount
        // never shows without its date.
        if(Strings.isNullOrEmpty(creditStructure.getNextPaymentDate())) {
            nextPmtDateLabel.setVisibility(GONE);
            nextPmtDate.setVisibility(GONE);
            nextPmtAmount.setVisibility(GONE);
        } else {
            String paymentFrequency = creditStructure.getPaymentFrequency();

            // A null frequency, or "N/A" in any letter case, gives a label made of two strings
            // joined by a space. Any other value goes through the frequency format string
            // lowercased, so "MONTHLY" is shown as "monthly".
            if((paymentFrequency == null) || paymentFrequency.equalsIgnoreCase("N/A")) {
                nextPmtDateLabel.setText(getResources().getString(R.string.loans_next) + " " + getResources().getString(R.string.loans_payment));
            } else {
                nextPmtDateLabel.setText(getResources().getString(R.string.loans_next_payment_frequency, creditStructure.getPaymentFrequency().toLowerCase()));
            }
            nextPmtAmount.setText(FccCurrencyFormatter.toString(creditStructure.getNextPaymentAmount()));
            // The stored date is an eight-digit year-month-day string, parsed with the yyyyMMdd
            // pattern before being reformatted as month, day and year.
            nextPmtDate.setText(FccDateFormatter.toStringMonthDayYear(FccDateFormatter.toDate(creditStructure.getNextPaymentDate(), "yyyyMMdd")));
        }
    }

    private void setUnappliedFunds() {
        // Only a strictly positive amount is shown; zero or a negative value hides the whole
        // unapplied-funds group.
        if (creditStructure.getUnappliedFunds() > 0) {
            TextView unappliedFundsAmount = findViewById(R.id.view_loan_card_unapplied_funds_amount);
            unappliedFundsAmount.setText(FccCurrencyFormatter.toString(creditStructure.getUnappliedFunds()));
            TextView unappliedFunds = findViewById(R.id.view_loan_card_unapplied_funds_label);
            unappliedFunds.setText(getResources().getString(R.string.loans_unapplied_funds));
        }
        else{
            View unappliedFundsGroup = findViewById(R.id.view_loan_card_unapplied_funds);
            unappliedFundsGroup.setVisibility(GONE);
        }
    }

    /**
     * Unlike the other money rows, the principal balance has no visibility rule and is always
     * shown, even at zero.
     */
    private void setPrincipalBalance() {
        TextView amount = findViewById(R.id.view_loan_card_principalBalance_amount);
        amount.setText(FccCurrencyFormatter.toString(creditStructure.getPrincipalBalance()));
        TextView label = findViewById(R.id.view_loan_card_principalBalance_label);
        label.setText(getResources().getString(R.string.loans_principal_balance));
    }

    private void setAvailableCredit() {
        // Shown only for non-term, non-USD loans that report an available credit
        View availableCreditGroup = findViewById(R.id.view_loan_card_availableCredit);
        if(!creditStructure.getLoanCategoryType().isTerm() && !creditStructure.getLoanCategoryType().isUSD()) {
            if(creditStructure.getAvailableCredit() != null) {
                TextView availableCreditAmount = findViewById(R.id.view_loan_card_availableCredit_amount);
                // The available credit is an object converted with doubleValue() before
                // formatting, and the null check above guards that conversion.
                availableCreditAmount.setText(FccCurrencyFormatter.toString(creditStructure.getAvailableCredit().doubleValue()));
                TextView availableCredit = findViewById(R.id.view_loan_card_availableCredit_label);
                availableCredit.setText(getResources().getString(R.string.loans_available_credit));
            } else {
                availableCreditGroup.setVisibility(GONE);
            }
        } else {
            availableCreditGroup.setVisibility(GONE);
        }
    }

    private void setPastDue() {
        // The same rule as unapplied funds applies: a past-due amount of zero or less hides the
        // group.
        if (creditStructure.getPastDueAmount() > 0) {
            TextView pastDueAmount = findViewById(R.id.view_loan_card_pastDue_amount);
            pastDueAmount.setText(FccCurrencyFormatter.toString(creditStructure.getPastDueAmount()));
            TextView pastDue = findViewById(R.id.view_loan_card_past_due_label);
            pastDue.setText(getResources().getString(R.string.loans_past_due));
        }
        else{
            View pastDueGroup = findViewById(R.id.view_loan_card_pastDue);
            pastDueGroup.setVisibility(GONE);
        }
    }

    /**
     * The category checks run in a fixed order and the first match wins, so a structure reporting
     * more than one category gets the earliest colour. Anything matching none of them gets the
     * admin colour.
     */
    public ColorDrawable getHighlightColor() {
        if(creditStructure.getLoanCategoryType().isRevolving()) {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.revolvingLoans));
        } else if (creditStructure.getLoanCategoryType().isTerm()) {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.termLoans));
        } else if (creditStructure.getLoanCategoryType().isUSD()) {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.usdollarLoans));
        } else if(creditStructure.getLoanCategoryType().isCropInput()) {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.allianceLoans));
        } else {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.admin));
        }
    }
}
