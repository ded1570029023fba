/*
 * Shows a loan's latest monthly payment totals in a card. On construction it inflates the layout,
 * colours the top strip by loan category, and then either draws amounts already held on the
 * CreditStructure or requests them with Retrofit. The request's callback sorts the months newest
 * first, stores them back on the same CreditStructure and then draws the rows, so a card built
 * again from that object skips the request. An empty list hides the card, a missing body or
 * non-200 reply adds an unavailable message, and a transport failure shows a toast or ends the
 * session.
 */
package ca.elvano.fccmobilecustomer.views;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanFiscalYearlyTotals;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.MonthlyPaymentAmounts;
import ca.elvano.fccmobilecustomer.models.MonthlyPaymentAmounts.MonthlyPaymentAmountsCreditFacilityStructureHolderResponse;
import ca.elvano.fccmobilecustomer.models.MonthlyPaymentAmounts.MonthlyPaymentAmountsResponse;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import java.util.Collections;
import java.util.Comparator;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card with the most recent months' payment totals, one ViewLoanMonthlyTotalsEntry per month.
 * A tap opens the screen with every month and every fiscal year.
 */
public class ViewLoanDetailsMonthlyTotalsCard extends LinearLayout
{
    protected final String TAG = this.getClass().getSimpleName();

    // Display the latest 3 months.
    private static final int MAX_NUMBER_OF_MONTHS_TO_SHOW = 3;

    /**
     * Supplies the identifier and loan category, holds the cached monthly amounts, and is passed
     * whole to the detail screen on tap.
     */
    private CreditStructure creditStructure;
    private ProgressBar progressBar;
    /**
     * Container that month rows and unavailable messages are appended to.
     */
    private LinearLayout llLayout;

    /**
     * Inflating with this view as root returns the view itself, so hiding view hides the whole
     * card.
     */
    private View view;

    /**
     * Loading starts right here, so the card begins fetching as soon as it is built.
     */
    public ViewLoanDetailsMonthlyTotalsCard(Context context, Customer customer, CreditStructure creditStructure)
    {
        super(context);
        this.creditStructure = creditStructure;
        init(context);
    }

    private void init(Context context)
    {
        view = View.inflate(getContext(), R.layout.view_loan_monthly_totals_card, this);
        llLayout = (LinearLayout)findViewById(R.id.view_loan_monthly_totals_card_layout);
        progressBar = (ProgressBar)findViewById(R.id.view_loan_monthly_totals_card_progressBar);
        // Stays visible until a cached list is drawn or either request callback runs; each of
        // those paths hides it.
        progressBar.setVisibility(VISIBLE);
        setTopBorderColor();

        // Amounts already on the credit structure are shown without a request. The fetch stores
        // its sorted result back on the same object.
        if (creditStructure.getMonthlyPaymentAmounts().isEmpty())
        {
            getMonthlyTotals();
        }
        else
        {
            progressBar.setVisibility(GONE);
            setMonthlyTotals();
        }
    }

    public void setTopBorderColor()
    {
        findViewById(R.id.view_loan_monthly_totals_card_top_background).setBackground(getHighlightColor());
    }

    // Adds one row per month, newest first, striped white and gray.
    public void setMonthlyTotals()
    {
        // Rows follow the list's own order, so index 0 is the newest month only when the list was
        // sorted, as the request callback does before storing it.
        List<MonthlyPaymentAmounts> monthlyPaymentAmounts = creditStructure.getMonthlyPaymentAmounts();
        // For example, 5 stored months give 3 rows, and 2 months give 2 rows.
        int numberOfMonths = Math.min(monthlyPaymentAmounts.size(), MAX_NUMBER_OF_MONTHS_TO_SHOW);

        for (int i = 0; i < numberOfMonths; i++)
        {
            // Rows alternate by index: 0 is white, 1 is gray and 2 is white again.
            int backgroundColor = (i % 2 == 0) ? R.color.white : R.color.monthly_total_gray_bg;
            // Rows are added to whatever llLayout already holds; nothing is cleared first.
            llLayout.addView(new ViewLoanMonthlyTotalsEntry(getContext(), monthlyPaymentAmounts.get(i), backgroundColor));
        }

        // The click handler is attached only once totals are shown, so a card whose load failed
        // does nothing on tap.
        initializeOnClickCardClick();
    }

    private void initializeOnClickCardClick()
    {
        // setOnClickListener replaces any earlier listener, so repeated calls still leave one
        // handler.
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), ActivityLoanFiscalYearlyTotals.class);
                // The whole CreditStructure, including any cached amounts, travels as an extra, so
                // the type has to be one an Intent can carry.
                intent.putExtra(ActivityLoanFiscalYearlyTotals.API_KEY_CREDIT_FACILITY, creditStructure);
                getContext().startActivity(intent);
            }
        });
    }

    /**
     * Checks run in this order and the first match wins; a category that answered true to both
     * isTerm and isUSD would get the term colour, and one matching none gets the admin colour.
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

    // get information from endpoint (getMonthlyTotalsOnLoan)
    public void getMonthlyTotals()
    {
        // The timer started here is ended in both callbacks.
        FccAnalyticEvents.startTimeAction(getContext(), FccAnalyticEvents.performanceMonthlyTotalsQuery, null);
        CreditFacilityService service = ServiceGenerator.getInstance(getContext()).createService(CreditFacilityService.class);

        // The loan's identifier is formatted into the query text sent as the request body.
        String body = String.format(CreditFacilityService.MONTHLY_TOTAL_ON_LOAN_QUERY_STRING, creditStructure.getIdentifier());
        Call<MonthlyPaymentAmountsResponse> getMonthlyTotalsCall = service.getMonthlyTotalsOnLoan(new CreditFacilityService.Parameters(body));
        getMonthlyTotalsCall.enqueue(new Callback<MonthlyPaymentAmountsResponse>()
        {
            @Override
            public void onResponse(Call<MonthlyPaymentAmountsResponse> call, Response<MonthlyPaymentAmountsResponse> response)
            {
                // Retrofit leaves body() null for non-2xx replies, which the check below catches.
                MonthlyPaymentAmountsResponse theResponse = response.body();

                // Hidden before branching, so every outcome of this callback leaves the progress
                // bar gone.
                progressBar.setVisibility(GONE);

                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceMonthlyTotalsQuery, null);

                // Only code 200 counts as success; any other code, even another 2xx, goes to the
                // error branch.
                if (response.code() == 200 && theResponse != null && theResponse.getData() != null)
                {
                    MonthlyPaymentAmountsCreditFacilityStructureHolderResponse holder = theResponse.getData().getCreditFacilityStructureHolder();
                    if (holder != null && holder.getMonthlyPaymentAmounts() != null)
                    {
                        if (!holder.getMonthlyPaymentAmounts().isEmpty())
                        {
                            // Newest month first
                            Collections.sort(holder.getMonthlyPaymentAmounts(), new Comparator<MonthlyPaymentAmounts>()
                            {
                                // Sorts by year descending and then by month descending, so a
                                // January of a later year sorts ahead of the December of the year
                                // before.
                                public int compare(MonthlyPaymentAmounts o1, MonthlyPaymentAmounts o2)
                                {
                                    int byYear = o2.getPaymentYear().compareTo(o1.getPaymentYear());
                                    return byYear != 0 ? byYear : o2.getMonth().compareTo(o1.getMonth());
                                }
                            });
                            // Storing the sorted list is what lets setMonthlyTotals and the detail
                            // screen read it in newest-first order.
                            creditStructure.setMonthlyPaymentAmounts(holder.getMonthlyPaymentAmounts());

                            setMonthlyTotals();
                        }
                        else
                        {
                            // An empty list hides the whole card.
                            view.setVisibility(GONE);
                        }
                    }
                    else
                    {
                        Log.d(TAG, "No monthly totals in getMonthlyTotalsOnLoan() response.");
                        // A reply that carries no holder or no list gets an unavailable message
                        // with empty text, while the card stays visible.
                        llLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
                    }
                }
                else
                {
                    // A non-200 code, a null body or null data is tracked as an error, and the
                    // same message is shown.
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorMonthlyPaidAmounts, null);
                    llLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
                }
            }

            @Override
            public void onFailure(Call<MonthlyPaymentAmountsResponse> call, Throwable t)
            {
                // Ends the timer here too, so it is closed whether the call answers or fails.
                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceMonthlyTotalsQuery, null);
                Log.d(TAG, "getMonthlyTotalsOnLoan() failure.", t);
                progressBar.setVisibility(GONE);
                if (t instanceof UnauthorizedSessionException)
                {
                    // The cast requires the card's context to be an Activity; any other context
                    // throws ClassCastException here.
                    Toolbox.handleSessionExpiredException((Activity) getContext());
                }
                else
                {
                    FccAnalyticEvents.trackError(getContext(), "Monthly paid amounts - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                    // Only a toast is shown on this path; no message is added to the card, which
                    // keeps its header with no rows.
                    Toast.makeText(getContext(), getContext().getString(R.string.error_info_not_available), Toast.LENGTH_SHORT).show();
                }
            }
        });
    }
}
