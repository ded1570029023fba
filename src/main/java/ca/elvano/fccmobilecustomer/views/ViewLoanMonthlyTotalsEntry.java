/*
 * Renders one month's loan payment breakdown as a row: a month-year title, then labelled
 * principal, interest, insurance, fee and total amounts, on a background given as a color resource
 * id. Only the three-argument constructor supplies data. init inflates the layout and then fills
 * it through initializeView and setMonthlyTotals, but only when a monthly total is present.
 * setMonthlyTotals reads each amount from the stored model and formats it with the currency
 * formatter. getFormattedMonthYear turns the model's year and 1-based month into a short label.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.MonthlyPaymentAmounts;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import java.util.GregorianCalendar;

public class ViewLoanMonthlyTotalsEntry extends LinearLayout {

    private MonthlyPaymentAmounts monthlyTotal;
    /**
     * Holds a color resource id, not a color value; it is resolved through ContextCompat.getColor
     * when the background is set, so instances inflated from a layout keep white.
     */
    private int backGroundColor = R.color.white;

    public ViewLoanMonthlyTotalsEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLoanMonthlyTotalsEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * The fields are assigned before init runs because init checks monthlyTotal to decide whether
     * to fill in the view.
     */
    public ViewLoanMonthlyTotalsEntry(Context context, MonthlyPaymentAmounts monthlyTotal, int backGroundColor) {
        super(context);
        this.monthlyTotal = monthlyTotal;
        this.backGroundColor = backGroundColor;
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_loan_monthly_totals_entry, this);

        // Inflated from a layout (the attribute-set constructors), the view has no
        // monthly total to show yet.
        if (monthlyTotal != null) {
            initializeView();
        }
    }

    private void initializeView() {
        setMonthlyTotals();
    }

    /**
     * Requires monthlyTotal to be non-null, since every amount getter is called on it. Each label
     * and amount is looked up by id in the inflated layout, so the layout must already be
     * inflated, as init does before calling this.
     */
    public void setMonthlyTotals() {
        setBackground(new ColorDrawable(ContextCompat.getColor(getContext(), backGroundColor)));
        TextView monthYearLabel = (TextView) findViewById(R.id.view_loan_monthly_totals_entry_title);
        monthYearLabel.setText(getFormattedMonthYear());

        TextView principalLabel = (TextView) findViewById(R.id.view_loan_monthly_totals_principal_entry_label);
        principalLabel.setText(getResources().getString(R.string.loans_principal));

        TextView principalAmountDisplay = (TextView) findViewById(R.id.view_loan_monthly_totals_principal_entry_amount);
        principalAmountDisplay.setText(FccCurrencyFormatter.toString(monthlyTotal.getPrincipalAmount()));

        TextView interestLabel = (TextView) findViewById(R.id.view_loan_monthly_totals_interest_entry_label);
        interestLabel.setText(getResources().getString(R.string.loans_interest));

        TextView interestAmountDisplay = (TextView) findViewById(R.id.view_loan_monthly_totals_interest_entry_amount);
        interestAmountDisplay.setText(FccCurrencyFormatter.toString(monthlyTotal.getInterestAmount()));

        TextView insuranceLabel = (TextView) findViewById(R.id.view_loan_monthly_totals_insurance_entry_label);
        insuranceLabel.setText(getResources().getString(R.string.loans_insurance));

        TextView insuranceAmountDisplay = (TextView) findViewById(R.id.view_loan_monthly_totals_insurance_entry_amount);
        insuranceAmountDisplay.setText(FccCurrencyFormatter.toString(monthlyTotal.getInsurancePremiumsAmount()));

        TextView feeLabel = (TextView) findViewById(R.id.view_loan_monthly_totals_fees_entry_label);
        feeLabel.setText(getResources().getString(R.string.loans_fees));

        TextView feeAmountDisplay = (TextView) findViewById(R.id.view_loan_monthly_totals_fees_entry_amount);
        feeAmountDisplay.setText(FccCurrencyFormatter.toString(monthlyTotal.getFeesAmount()));

        TextView totalLabel = (TextView) findViewById(R.id.view_loan_monthly_totals_total_entry_label);
        totalLabel.setText(getResources().getString(R.string.loans_total_paid));

        TextView totalAmountDisplay = (TextView) findViewById(R.id.view_loan_monthly_totals_total_entry_amount);
        totalAmountDisplay.setText(FccCurrencyFormatter.toString(monthlyTotal.getTotalPaymentAmount()));
    }

    /**
     * Returns the present-year string when the year or the month is null or zero; the year is
     * checked first. Otherwise it builds a date on the first day of that month. For example, month
     * 3 becomes calendar index 2, which is March of the given year, and the pattern MMM yyyy gives
     * the abbreviated month followed by the four-digit year. GregorianCalendar is lenient by
     * default, so a month above 12 rolls into the next year.
     */
    public String getFormattedMonthYear() {
        if (monthlyTotal.getPaymentYear() == null || monthlyTotal.getPaymentYear() == 0) {
            return getResources().getString(R.string.loans_present_year);
        }

        if (monthlyTotal.getMonth() == null || monthlyTotal.getMonth() == 0) {
            return getResources().getString(R.string.loans_present_year);
        }

        int calendarMonthIndex = monthlyTotal.getMonth() - 1; // Jan = 0 and DEC = 11.
        GregorianCalendar timestampCalendar = new GregorianCalendar(monthlyTotal.getPaymentYear(), calendarMonthIndex, 1);
        return FccDateFormatter.toString(timestampCalendar.getTime(), "MMM yyyy");
    }
}
