package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.MonthlyPaymentAmounts;
import ca.elvano.fccmobilecustomer.models.YearToDateAmount;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.views.ViewLoanMonthlyTotalsEntry;

import com.google.common.base.Strings;

import java.util.Calendar;
import java.util.List;

/**
 * Every fiscal year's totals of the loan, as cached on the credit structure by the fiscal totals
 * card, followed by every month's payment totals, as cached by the monthly totals card.
 */
public class ActivityLoanFiscalYearlyTotals extends Activity_Base {

    public static String API_KEY_CREDIT_FACILITY = "creditStructure";

    private CreditStructure creditStructure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loan_fiscal_yearly_totals);

        creditStructure = (CreditStructure) getIntent().getExtras().getSerializable(API_KEY_CREDIT_FACILITY);

        setupToolbar();

        setYearlyTotals();

        setMonthlyTotals();

        // Analytics
        FccAnalyticEvents.trackState(getActivity(), FccAnalyticEvents.loansMonthlyYearTotals, null);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTextView = (TextView) findViewById(R.id.toolbar_textview);
        TextView toolbarLoanNumberTextView = (TextView) findViewById(R.id.toolbar_loan_number_textview);
        toolbarTextView.setText(getNickName());
        toolbarLoanNumberTextView.setText(creditStructure.getIdentifier());

        findViewById(R.id.toolbar_button_edit).setVisibility(View.INVISIBLE);
    }

    /**
     * Name fallback order: the nickname, or, when it is null or empty, the business partner name
     * for crop-input loans and the product name for the rest.
     */
    public String getNickName() {
        if (Strings.isNullOrEmpty(creditStructure.getNickName())) {
            if (creditStructure.getLoanCategoryType().isCropInput()) {
                return creditStructure.getCustomerFacingBusinessPartnerName();
            }

            return creditStructure.getProductName();
        }

        return creditStructure.getNickName();
    }

    /**
     * One row per year, in the cached order (newest first). The device's current year is labelled
     * as the present year, as on the fiscal totals card.
     */
    private void setYearlyTotals() {
        List<YearToDateAmount> yearToDateAmounts = creditStructure.getYearToDateAmounts();

        // Without cached years (the fiscal card had not loaded them) the section is hidden.
        if (yearToDateAmounts.isEmpty()) {
            findViewById(R.id.activity_loan_fiscal_yearly_totals_years_title).setVisibility(View.GONE);
            return;
        }

        LinearLayout yearlyTotalsLayout = (LinearLayout) findViewById(R.id.activity_loan_fiscal_yearly_totals_years_layout);
        int thisYear = Calendar.getInstance().get(Calendar.YEAR);

        for (int i = 0; i < yearToDateAmounts.size(); i++) {
            YearToDateAmount yearToDateAmount = yearToDateAmounts.get(i);
            View row = getLayoutInflater().inflate(R.layout.view_loan_year_totals_entry, yearlyTotalsLayout, false);
            row.setBackgroundColor(ContextCompat.getColor(getContext(), getRowColor(i)));

            TextView title = (TextView) row.findViewById(R.id.view_loan_year_totals_entry_title);
            if (yearToDateAmount.getYear() == thisYear) {
                title.setText(getString(R.string.loans_present_year));
            } else {
                title.setText(Integer.toString(yearToDateAmount.getYear()));
            }

            ((TextView) row.findViewById(R.id.view_loan_year_totals_entry_principal)).setText(FccCurrencyFormatter.toString(yearToDateAmount.getYearToDatePrincipal()));
            ((TextView) row.findViewById(R.id.view_loan_year_totals_entry_interest)).setText(FccCurrencyFormatter.toString(yearToDateAmount.getYearToDateInterest()));
            ((TextView) row.findViewById(R.id.view_loan_year_totals_entry_insurance)).setText(FccCurrencyFormatter.toString(yearToDateAmount.getYearToDateInsurancePremiums()));
            ((TextView) row.findViewById(R.id.view_loan_year_totals_entry_fees)).setText(FccCurrencyFormatter.toString(yearToDateAmount.getYearToDateFees()));
            ((TextView) row.findViewById(R.id.view_loan_year_totals_entry_total_paid)).setText(FccCurrencyFormatter.toString(yearToDateAmount.getYearToDateTotalPayment()));

            yearlyTotalsLayout.addView(row);
        }
    }

    // Adds one row per month, newest first, as cached on the credit structure by the monthly totals card.
    private void setMonthlyTotals() {
        List<MonthlyPaymentAmounts> monthlyPaymentAmounts = creditStructure.getMonthlyPaymentAmounts();

        // Without cached months the section is hidden.
        if (monthlyPaymentAmounts.isEmpty()) {
            findViewById(R.id.activity_loan_fiscal_yearly_totals_monthly_title).setVisibility(View.GONE);
            return;
        }

        LinearLayout monthlyTotalsLayout = (LinearLayout) findViewById(R.id.activity_loan_fiscal_yearly_totals_monthly_layout);

        for (int i = 0; i < monthlyPaymentAmounts.size(); i++) {
            monthlyTotalsLayout.addView(new ViewLoanMonthlyTotalsEntry(getContext(), monthlyPaymentAmounts.get(i), getRowColor(i)));
        }
    }

    // Rows are striped white and gray.
    private int getRowColor(int index) {
        return (index % 2 == 0) ? R.color.white : R.color.monthly_total_gray_bg;
    }
}
