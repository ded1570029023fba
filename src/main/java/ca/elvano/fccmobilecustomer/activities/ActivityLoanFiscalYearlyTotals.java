package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.MonthlyPaymentAmounts;
import ca.elvano.fccmobilecustomer.models.MonthlyPaymentAmounts.MonthlyPaymentAmountsCreditFacilityStructureHolderResponse;
import ca.elvano.fccmobilecustomer.models.MonthlyPaymentAmounts.MonthlyPaymentAmountsResponse;
import ca.elvano.fccmobilecustomer.models.YearToDateAmount;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.views.ViewContentUnavailableMessage;
import ca.elvano.fccmobilecustomer.views.ViewLoanMonthlyTotalsEntry;

import com.google.common.base.Strings;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Every fiscal year's totals of the loan, as cached on the credit structure by the fiscal totals
 * card, followed by every month's payment totals.
 */
public class ActivityLoanFiscalYearlyTotals extends Activity_Base {

    public static String API_KEY_CREDIT_FACILITY = "creditStructure";

    private CreditStructure creditStructure;
    private ProgressBar progressBar;
    private LinearLayout monthlyTotalsLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loan_fiscal_yearly_totals);

        creditStructure = (CreditStructure) getIntent().getExtras().getSerializable(API_KEY_CREDIT_FACILITY);

        progressBar = (ProgressBar) findViewById(R.id.activity_loan_fiscal_yearly_totals_progressBar);
        monthlyTotalsLayout = (LinearLayout) findViewById(R.id.activity_loan_fiscal_yearly_totals_monthly_layout);

        setupToolbar();

        setYearlyTotals();

        // Months already on the credit structure are shown without a request.
        if (creditStructure.getMonthlyPaymentAmounts().isEmpty()) {
            getMonthlyTotals();
        } else {
            setMonthlyTotals();
        }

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

    // Adds one row per month, newest first.
    private void setMonthlyTotals() {
        List<MonthlyPaymentAmounts> monthlyPaymentAmounts = creditStructure.getMonthlyPaymentAmounts();

        for (int i = 0; i < monthlyPaymentAmounts.size(); i++) {
            monthlyTotalsLayout.addView(new ViewLoanMonthlyTotalsEntry(getContext(), monthlyPaymentAmounts.get(i), getRowColor(i)));
        }
    }

    // Rows are striped white and gray.
    private int getRowColor(int index) {
        return (index % 2 == 0) ? R.color.white : R.color.monthly_total_gray_bg;
    }

    private void getMonthlyTotals() {
        FccAnalyticEvents.startTimeAction(getContext(), FccAnalyticEvents.performanceMonthlyTotalsQuery, null);
        progressBar.setVisibility(View.VISIBLE);

        String query = String.format(CreditFacilityService.MONTHLY_TOTAL_ON_LOAN_QUERY_STRING, creditStructure.getIdentifier());
        Call<MonthlyPaymentAmountsResponse> call = ServiceGenerator.getInstance(getContext())
                .createService(CreditFacilityService.class)
                .getMonthlyTotalsOnLoan(new CreditFacilityService.Parameters(query));

        call.enqueue(new Callback<MonthlyPaymentAmountsResponse>() {
            @Override
            public void onResponse(Call<MonthlyPaymentAmountsResponse> call, Response<MonthlyPaymentAmountsResponse> response) {
                MonthlyPaymentAmountsResponse theResponse = response.body();

                progressBar.setVisibility(View.GONE);

                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceMonthlyTotalsQuery, null);

                if (response.code() == 200 && theResponse != null && theResponse.getData() != null) {
                    MonthlyPaymentAmountsCreditFacilityStructureHolderResponse holder = theResponse.getData().getCreditFacilityStructureHolder();
                    if (holder != null && holder.getMonthlyPaymentAmounts() != null) {
                        if (!holder.getMonthlyPaymentAmounts().isEmpty()) {
                            // Newest month first
                            Collections.sort(holder.getMonthlyPaymentAmounts(), new Comparator<MonthlyPaymentAmounts>() {
                                public int compare(MonthlyPaymentAmounts o1, MonthlyPaymentAmounts o2) {
                                    int byYear = o2.getPaymentYear().compareTo(o1.getPaymentYear());
                                    return byYear != 0 ? byYear : o2.getMonth().compareTo(o1.getMonth());
                                }
                            });
                            creditStructure.setMonthlyPaymentAmounts(holder.getMonthlyPaymentAmounts());

                            setMonthlyTotals();
                        } else {
                            // No months: the monthly section is hidden.
                            findViewById(R.id.activity_loan_fiscal_yearly_totals_monthly_title).setVisibility(View.GONE);
                        }
                    } else {
                        Log.d(TAG, "No monthly totals in getMonthlyTotalsOnLoan() response.");
                        monthlyTotalsLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
                    }
                } else {
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorMonthlyPaidAmounts, null);
                    monthlyTotalsLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
                }
            }

            @Override
            public void onFailure(Call<MonthlyPaymentAmountsResponse> call, Throwable t) {
                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceMonthlyTotalsQuery, null);
                Log.d(TAG, "getMonthlyTotalsOnLoan() failure.", t);
                progressBar.setVisibility(View.GONE);
                // An expired session clears the auth token and restarts at the home screen in a
                // fresh task, clearing the back stack.
                if (t instanceof UnauthorizedSessionException) {
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);

                    Toast.makeText(getContext(), getString(R.string.error_session_expired), Toast.LENGTH_SHORT).show();
                    ServiceGenerator.getInstance(getContext()).setAuthToken(null);
                    Intent sessionTimeoutIntent = new Intent(getContext(), ActivityHome.class);

                    sessionTimeoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(sessionTimeoutIntent);
                } else {
                    FccAnalyticEvents.trackError(getContext(), "Monthly paid amounts - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                    monthlyTotalsLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
                }
            }
        });
    }
}
