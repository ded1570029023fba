/*
 * Shows a card with a loan's year-to-date principal, interest, insurance, fees and total paid, in
 * up to two year columns. On construction it inflates its layout, sets the border colour and
 * labels, then either renders amounts already cached on the credit structure or fetches them.
 * Fetched amounts are sorted newest year first and written back into the credit structure before
 * rendering. Rendering fills column 1 from the first entry and column 2 from the second, then
 * makes the card open ActivityLoanFiscalYearlyTotals. Failed fetches show an unavailable message
 * or a toast. An expired session clears the auth token and restarts the app at ActivityHome in a
 * new task.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanFiscalYearlyTotals;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.YearToDateAmount;
import ca.elvano.fccmobilecustomer.models.YearToDateAmount.YearToDateAmountCreditFacilityStructureHolderResponse;
import ca.elvano.fccmobilecustomer.models.YearToDateAmount.YearToDateAmountResponse;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import java.util.Calendar;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.GregorianCalendar;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewLoanDetailsFiscalTotalsCard extends LinearLayout
{
    /**
     * Also holds the year-to-date cache. getFiscalTotals writes the fetched list into it, so a
     * card later built from this object renders without a request.
     */
    private CreditStructure creditStructure;
    /**
     * Used only for its fiscal year-end month, shown in the labels.
     */
    private Customer customer;
    private ProgressBar progressBar;
    /**
     * Parent that receives a ViewContentUnavailableMessage when the fetch returns no usable data.
     */
    private LinearLayout llLayout;

    /**
     * View.inflate with this as root returns the root, so this is the card itself. Setting it GONE
     * hides the whole card.
     */
    private View view;

    public CreditStructure getCreditStructure()
    {
        return creditStructure;
    }

    public ViewLoanDetailsFiscalTotalsCard(Context context, Customer customer, CreditStructure creditStructure)
    {
        super(context);
        this.customer = customer;
        this.creditStructure = creditStructure;
        init(context);
    }

    private void init(Context context)
    {
        view = View.inflate(getContext(), R.layout.view_loan_detail_totals_card, this);
        llLayout = (LinearLayout)findViewById(R.id.view_totals_parent_table_layout);
        progressBar = (ProgressBar)findViewById(R.id.fragment_totals_card_progressBar);
        // Shown at start. It is hidden at once on the cached path, or when the request finishes.
        progressBar.setVisibility(VISIBLE);
        setTopBorderColor();

        setLabels();

        // A null or empty cached list triggers a fetch; otherwise the cached amounts are rendered
        // immediately.
        if (creditStructure.getYearToDateAmounts() == null || creditStructure.getYearToDateAmounts().isEmpty())
        {
            getFiscalTotals();
        }
        else
        {
            progressBar.setVisibility(GONE);
            setFiscalTotals();
        }
    }

    public void setTopBorderColor()
    {
        findViewById(R.id.view_loan_detail_totals_card_top_background).setBackground(getHighlightColor());
    }

    public void setLabels()
    {
        ((TextView)findViewById(R.id.view_loan_detail_totals_card_title)).setText(getResources().getString(R.string.loans_fiscal_year_totals));

        ((TextView)findViewById(R.id.view_loan_detail_totals_card_fiscal_label)).setText(getResources().getString(R.string.loans_fiscal_year_end));
        ((TextView)findViewById(R.id.view_totals_column_label_1)).setText(getResources().getString(R.string.loans_present_year));
        ((TextView)findViewById(R.id.view_loan_detail_totals_card_fiscal_desc)).setText(getFiscalYearEndMonthDescription());

        ((TextView)findViewById(R.id.view_totals_principal_label)).setText(getResources().getString(R.string.loans_principal));
        ((TextView)findViewById(R.id.view_totals_interest_label)).setText(getResources().getString(R.string.loans_interest));
        ((TextView)findViewById(R.id.view_totals_insurance_label)).setText(getResources().getString(R.string.loans_insurance));
        ((TextView)findViewById(R.id.view_totals_fees_label)).setText(getResources().getString(R.string.loans_fees));
        ((TextView)findViewById(R.id.view_totals_total_paid_label)).setText(getResources().getString(R.string.loans_total_paid));
    }

    /**
     * Turns the customer's 1-based month string into a month name. For example, "10" becomes
     * Calendar month index 9 and is formatted with the pattern "MMMM". A string Integer cannot
     * parse, including null, throws NumberFormatException and is returned unchanged.
     */
    private String getFiscalYearEndMonthDescription()
    {
        Calendar calendar = Calendar.getInstance();

        try
        {
            // Only the month reaches the formatted output; the year and day just complete the
            // date.
            Date monthDate = new GregorianCalendar(calendar.get(Calendar.YEAR), new Integer(customer.getFiscalYearEndMonth()) - 1, calendar.get(Calendar.DAY_OF_WEEK)).getTime();

            return FccDateFormatter.toString(monthDate, "MMMM");
        }
        catch (NumberFormatException e)
        {
            return customer.getFiscalYearEndMonth();
        }
    }

    // Fills the table columns from the credit structure's year-to-date amounts.
    public void setFiscalTotals()
    {
        // Column 0 is hidden by hideLablesAndFields before a fetch and is shown again here.
        LinearLayout fiscalTotalsLayout = (LinearLayout)findViewById(R.id.view_totals_layout_column_0);
        fiscalTotalsLayout.setVisibility(VISIBLE);

        Calendar calendar = Calendar.getInstance();
        int thisYear = calendar.get(Calendar.YEAR);
        YearToDateAmount ytdAmount = null;

        // Needs a non-null list; both call sites only get here with a non-empty one.
        int numberOfYears = creditStructure.getYearToDateAmounts().size();
        YearToDateAmount yearToDateAmountCurrentYear = null;

        if (numberOfYears >= 1)
        {
            // On the fetch path the list is sorted newest first, so index 0 is the most recent
            // year.
            yearToDateAmountCurrentYear = creditStructure.getYearToDateAmounts().get(0);
        }

        if (yearToDateAmountCurrentYear != null)
        {
            fiscalTotalsLayout.setVisibility(VISIBLE);
            LinearLayout fiscalTotalsCurrentYearLayout = (LinearLayout)findViewById(R.id.view_totals_layout_column_1);
            fiscalTotalsCurrentYearLayout.setVisibility(VISIBLE);

            ((TextView)findViewById(R.id.view_totals_principal_1)).setText(FccCurrencyFormatter.toString(yearToDateAmountCurrentYear.getYearToDatePrincipal()));
            ((TextView)findViewById(R.id.view_totals_interest_1)).setText(FccCurrencyFormatter.toString(yearToDateAmountCurrentYear.getYearToDateInterest()));
            ((TextView)findViewById(R.id.view_totals_insurance_1)).setText(FccCurrencyFormatter.toString(yearToDateAmountCurrentYear.getYearToDateInsurancePremiums()));
            ((TextView)findViewById(R.id.view_totals_fees_1)).setText(FccCurrencyFormatter.toString(yearToDateAmountCurrentYear.getYearToDateFees()));
            ((TextView)findViewById(R.id.view_totals_total_paid_1)).setText(FccCurrencyFormatter.toString(yearToDateAmountCurrentYear.getYearToDateTotalPayment()));

            TextView textView1 = (TextView)findViewById(R.id.view_totals_column_label_1);

            // The column is labelled as the present year only when the entry's year matches the
            // device calendar's year; otherwise it shows the year number.
            if (yearToDateAmountCurrentYear.getYear() == thisYear)
            {
                textView1.setText(getResources().getString(R.string.loans_present_year));
            }
            else
            {
                textView1.setText(Integer.toString(yearToDateAmountCurrentYear.getYear()));
            }
        }
        else
        {
            LinearLayout fiscalTotalsCurrentYearLayout = (LinearLayout)findViewById(R.id.view_totals_layout_column_1);
            fiscalTotalsCurrentYearLayout.setVisibility(GONE);
        }

        // The second column uses index 1. With one entry column 2 is hidden, and with three or
        // more entries only the first two are shown.
        if (creditStructure.getYearToDateAmounts().size() >= 2)
        {
            ytdAmount = creditStructure.getYearToDateAmounts().get(1);
        }

        if (ytdAmount != null)
        {
            fiscalTotalsLayout.setVisibility(VISIBLE);
            LinearLayout fiscalTotalsLayout2 = (LinearLayout)findViewById(R.id.view_totals_layout_column_2);
            fiscalTotalsLayout2.setVisibility(VISIBLE);

            ((TextView)findViewById(R.id.view_totals_column_label_2)).setText(Integer.toString(ytdAmount.getYear()));
            ((TextView)findViewById(R.id.view_totals_principal_2)).setText(FccCurrencyFormatter.toString(ytdAmount.getYearToDatePrincipal()));
            ((TextView)findViewById(R.id.view_totals_interest_2)).setText(FccCurrencyFormatter.toString(ytdAmount.getYearToDateInterest()));
            ((TextView)findViewById(R.id.view_totals_insurance_2)).setText(FccCurrencyFormatter.toString(ytdAmount.getYearToDateInsurancePremiums()));
            ((TextView)findViewById(R.id.view_totals_fees_2)).setText(FccCurrencyFormatter.toString(ytdAmount.getYearToDateFees()));
            ((TextView)findViewById(R.id.view_totals_total_paid_2)).setText(FccCurrencyFormatter.toString(ytdAmount.getYearToDateTotalPayment()));

        }
        else
        {
            LinearLayout fiscalTotalsLayout2 = (LinearLayout)findViewById(R.id.view_totals_layout_column_2);
            fiscalTotalsLayout2.setVisibility(GONE);
        }

        // The listener is attached only once data is rendered, so the card cannot be tapped while
        // a fetch is pending or after it fails.
        initializeOnClickCardClick();
    }

    private void initializeOnClickCardClick()
    {
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), ActivityLoanFiscalYearlyTotals.class);
                intent.putExtra(ActivityLoanFiscalYearlyTotals.API_KEY_CREDIT_FACILITY, creditStructure);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Linear scan that returns the first entry whose year equals theYear, or null if none does.
     */
    private YearToDateAmount getYearToDateAmount(int theYear)
    {
        for (YearToDateAmount yearToDateAmount : creditStructure.getYearToDateAmounts())
        {
            if (yearToDateAmount.getYear() == theYear)
            {
                return yearToDateAmount;
            }
        }
        return null;
    }

    /**
     * Uses the same order of checks as the crop-year card, but here crop-input loans always get
     * allianceLoans, whatever their past-due amount.
     */
    public ColorDrawable getHighlightColor()
    {
        if (creditStructure.getLoanCategoryType().isRevolving())
        {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.revolvingLoans));
        }
        if (creditStructure.getLoanCategoryType().isTerm())
        {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.termLoans));
        }
        if (creditStructure.getLoanCategoryType().isUSD())
        {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.usdollarLoans));
        }
        if (creditStructure.getLoanCategoryType().isCropInput())
        {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.allianceLoans));
        }

        return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.admin));
    }

    // get information from endpoint (getfiscaltotals)
    public void getFiscalTotals()
    {
        // Hides all three columns so that only the progress bar shows until the response arrives.
        hideLablesAndFields();

        // Starts a performance timer; both callbacks end it.
        FccAnalyticEvents.startTimeAction(getContext(), FccAnalyticEvents.performanceYTDAmountsQuery, null);
        Call<YearToDateAmountResponse> getFiscalYearToDateAmountCall;
        CreditFacilityService service = ServiceGenerator.getInstance(getContext()).createService(CreditFacilityService.class);

        CreditFacilityService.Parameters selectedParam = getParameter(creditStructure.getIdentifier());
        getFiscalYearToDateAmountCall = service.getFiscalYearToDateAmountsOnLoan(selectedParam);
        getFiscalYearToDateAmountCall.enqueue(new Callback<YearToDateAmountResponse>()
        {
            @Override
            public void onResponse(Call<YearToDateAmountResponse> call, Response<YearToDateAmountResponse> response)
            {
                YearToDateAmountResponse theResponse = response.body();

                progressBar.setVisibility(GONE);

                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceYTDAmountsQuery, null);

                // Only an exact 200 counts as success; any other code is tracked as an error and
                // shows the unavailable message.
                if (response.code() == 200 && theResponse != null && theResponse.getData() != null)
                {
                    YearToDateAmountCreditFacilityStructureHolderResponse yearToDateAmountCreditFacilityStructureHolderResponse = theResponse.getData().getCreditFacilityStructureHolder();
                    if (yearToDateAmountCreditFacilityStructureHolderResponse != null && yearToDateAmountCreditFacilityStructureHolderResponse.getYearToDateAmounts() != null)
                    {
                        if (!yearToDateAmountCreditFacilityStructureHolderResponse.getYearToDateAmounts().isEmpty())
                        {
                            // Newest year first
                            Collections.sort(yearToDateAmountCreditFacilityStructureHolderResponse.getYearToDateAmounts(), new Comparator<YearToDateAmount>()
                            {
                                public int compare(YearToDateAmount o1, YearToDateAmount o2)
                                {
                                    // Sorts by year in descending order, so years 1, 3, 2 become
                                    // 3, 2, 1. The response's list is sorted in place before it is
                                    // stored.
                                    return o2.getYear().compareTo(o1.getYear());
                                }
                            });
                            // Cached on the credit structure, which the click listener also passes
                            // to ActivityLoanFiscalYearlyTotals.
                            creditStructure.setYearToDateAmounts(yearToDateAmountCreditFacilityStructureHolderResponse.getYearToDateAmounts());

                            setFiscalTotals();
                        }
                        else
                        {
                            // When there are no year-to-date amounts at all, the whole card is
                            // hidden.
                            view.setVisibility(GONE);
                        }
                    }
                    else
                    {
                        Log.d("PlusOneDummyView", "No Monthly totals on getMonthlyTotalsOnLoan() failure.");
                        // The columns stay hidden, and the message is appended below them in
                        // llLayout.
                        llLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
                    }
                }
                else
                {
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorFiscalYtdAmounts, null);
                    llLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
                }
            }

            @Override
            public void onFailure(Call<YearToDateAmountResponse> call, Throwable t)
            {
                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceYTDAmountsQuery, null);
                Log.d("PlusOneDummyView", "getFiscalYearToDateAmountsOnLoan() failure.", t);
                progressBar.setVisibility(GONE);
                // An expired session sends the user back to ActivityHome. Any other failure only
                // shows a toast.
                if (t instanceof UnauthorizedSessionException)
                {
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);

                    Toast.makeText(getContext(), getResources().getString(R.string.error_session_expired), Toast.LENGTH_SHORT).show();
                    // The token is cleared before the restart, so later requests do not reuse it.
                    ServiceGenerator.getInstance(getContext()).setAuthToken(null);
                    Intent sessionTimeoutIntent = new Intent(getContext(), ActivityHome.class);

                    // CLEAR_TASK with NEW_TASK starts ActivityHome in a fresh task, with the
                    // activities already on the stack removed.
                    sessionTimeoutIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getContext().startActivity(sessionTimeoutIntent);
                }
                else
                {
                    // The error name is prefixed so this failure can be told apart from other
                    // unknown service errors.
                    FccAnalyticEvents.trackError(getContext(), "Fiscal YTD amounts - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                    Toast.makeText(getContext(), getContext().getString(R.string.error_info_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }

    /**
     * Puts the loan identifier inside quotes in a query for each year's fees, insurance, interest,
     * principal and total payment.
     */
    public CreditFacilityService.Parameters getParameter(String creditStructureNumber)
    {
        String body = String.format("{ creditStructure (loanNumber:\"%s\") { " + " yearToDateAmounts { year yearToDateFees yearToDateInsurancePremiums yearToDateInterest yearToDatePrincipal yearToDateTotalPayment } } } ", creditStructureNumber);

        return new CreditFacilityService.Parameters(body);
    }

    /**
     * Hides the label column and both value columns. setFiscalTotals shows them again as it fills
     * them.
     */
    private void hideLablesAndFields()
    {
        LinearLayout fiscalTotalsLayout = (LinearLayout)findViewById(R.id.view_totals_layout_column_0);
        fiscalTotalsLayout.setVisibility(GONE);
        fiscalTotalsLayout = (LinearLayout)findViewById(R.id.view_totals_layout_column_1);
        fiscalTotalsLayout.setVisibility(GONE);
        fiscalTotalsLayout = (LinearLayout)findViewById(R.id.view_totals_layout_column_2);
        fiscalTotalsLayout.setVisibility(GONE);
    }
}
