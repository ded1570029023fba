/*
 * Shows a loan card with the newest transactions of one credit facility, with a top band coloured
 * by loan category. The constructor inflates the layout, colours the band, wires the title and
 * starts the fetch; refresh() repeats only the fetch. setTransactions() builds a query string
 * through getTransactionParameter(), clears the list, shows the spinner and enqueues a Retrofit
 * call. The callback fills the list, hides the whole card when the result is empty, or handles the
 * failure. The title and the View all button both open ActivityLoanTransactions with the
 * CreditStructure as an extra.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanTransactions;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.LoanTransaction;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewLoanTransactionsSummaryCard extends LinearLayout {

    /**
     * Log tag taken from the runtime class, so a subclass logs under its own name.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Source of the loan identifier for the query, of the category for the band colour, and of the
     * extra passed to the transactions screen; it must be non-null before init runs.
     */
    private CreditStructure creditStructure;
    private Customer customer;

    /**
     * Container that receives the transaction rows and dividers; it is cleared on every fetch.
     */
    private LinearLayout lLayout;

    // Display the latest 3 loan transactions.
    private int MAX_NUBMER_OF_RECORDS_TO_SHOW = 3;
    /**
     * View.inflate with a root attaches the layout to this card and returns the root, so this is
     * the card itself and hiding it hides the whole card.
     */
    private View view;
    private ProgressBar progressBar;
    private Button viewAllButton;

    public ViewLoanTransactionsSummaryCard(Context context, Customer customer, CreditStructure creditStructure) {
        super(context);
        this.customer = customer;
        this.creditStructure = creditStructure;

        // init fires a network request, so creating the card already starts loading.
        init(context);
    }



    public CreditStructure getCreditStructure()
    {
        return creditStructure;
    }


    private void init(final Context context){
        // Must run before the findViewById calls below, because those ids exist only in the
        // inflated layout.
        view = View.inflate(getContext(), R.layout.view_loan_transaction_card, this);
        lLayout = (LinearLayout) findViewById(R.id.view_transactions_summary_layout);
        progressBar = (ProgressBar) findViewById(R.id.fragment_loan_transaction_progressBar);
        viewAllButton = (Button) findViewById(R.id.view_all_transaction_button);

        initializeView();
    }

    private void initializeView() {
        // The band colour and title do not depend on the fetch and are set once; refresh() does
        // not repeat them.
        setTopBorderColor();
        setTitle();
        setTransactions();

    }

    /**
     * Called only after a non-empty result, so the button never appears for a card with no rows.
     */
    private void setViewButton() {

        viewAllButton.setVisibility(VISIBLE);
        viewAllButton.setText(getResources().getString(R.string.button_view_all));
        viewAllButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityLoanTransactions.class);
                // The CreditStructure is sent as an intent extra, so the model must be storable in
                // an Intent.
                intent.putExtra(ActivityLoanTransactions.API_KEY_CREDIT_FACILITY, creditStructure);
                getContext().startActivity(intent);
            }
        });
    }

    public void setTopBorderColor(){
        findViewById(R.id.view_loan_transcations_card_top_background).setBackground(getHighlightColor());

    }

    public void setTitle(){
        RelativeLayout rl =((RelativeLayout) findViewById(R.id.view_loan_transactions_card_title_layout));
        // The whole title row is clickable and leads to the same screen as the View all button.
        rl.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityLoanTransactions.class);
                intent.putExtra(ActivityLoanTransactions.API_KEY_CREDIT_FACILITY, creditStructure);
                getContext().startActivity(intent);
            }
        });

        ((TextView) findViewById(R.id.view_loan_transactions_card_title)).setText(getResources().getString(R.string.loans_transactions));

    }


    /**
     * Clears the previous rows before each request, so calling refresh() several times does not
     * stack duplicate rows.
     */
    public void setTransactions() {

        // Starts the performance timer that onResponse stops under the same event name.
        FccAnalyticEvents.startTimeAction(getContext(), FccAnalyticEvents.performanceTransactionsQuery, null);

        Call<LoanTransaction.LoanTransactionResponse> call = ServiceGenerator.getInstance(getContext()).createService(CreditFacilityService.class)
                .getTransactions(getTransactionParameter(
                                    creditStructure.getIdentifier(),
                                    MAX_NUBMER_OF_RECORDS_TO_SHOW, 1));

        lLayout.removeAllViews();
        progressBar.setVisibility(View.VISIBLE);
        // The button stays hidden until a non-empty result arrives, so a failed or empty fetch
        // leaves it hidden.
        viewAllButton.setVisibility(View.GONE);

        // Retrofit on Android delivers these callbacks on the main thread, so the views can be
        // changed directly inside them.
        call.enqueue(new Callback<LoanTransaction.LoanTransactionResponse>() {
            @Override
            public void onResponse(Call<LoanTransaction.LoanTransactionResponse> call, Response<LoanTransaction.LoanTransactionResponse> response) {
                // Retrofit gives a null body for non-2xx responses, which sends them to the
                // unavailable branch below.
                LoanTransaction.LoanTransactionResponse loanTransactionResponse = response.body();

                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceTransactionsQuery, null);

                progressBar.setVisibility(View.GONE);

                //Check if successful
                if (loanTransactionResponse != null && loanTransactionResponse.getData() != null && loanTransactionResponse.getData().getTransactions() != null) {

                    // An empty list hides the whole card instead of showing an empty box; a later
                    // refresh with rows shows it again.
                    if (loanTransactionResponse.getData().getTransactions().isEmpty() == false ) {
                        view.setVisibility(View.VISIBLE);

                        // Each transaction adds an entry and then a divider, so three rows give
                        // six children, including a divider after the last row.
                        for (LoanTransaction loanTransaction : loanTransactionResponse.getData().getTransactions()) {
                            //Create Loan entry subview
                            ViewLoanTransactionCardEntry loanTransactionCardEntry =
                                    new ViewLoanTransactionCardEntry(getContext(), loanTransaction, R.color.white);
                            lLayout.addView(loanTransactionCardEntry);
                            ViewDivider divider = new ViewDivider(getContext());
                            lLayout.addView(divider);
                        }

                        setViewButton();
                    }
                    else {
                        view.setVisibility(View.GONE);
                    }
                }else {
                    Log.d(TAG, "No Monthly totals on getMonthlyTotalsOnLoan() failure.");

                    // A null body, null data or a null list shows the unavailable message instead
                    // of rows; the View all button stays hidden.
                    ViewContentUnavailableMessage viewContentUnavailableMessage = new ViewContentUnavailableMessage(getContext(), "");
                    lLayout.addView(viewContentUnavailableMessage);
                }




            }

            @Override
            public void onFailure(Call<LoanTransaction.LoanTransactionResponse> call, Throwable t) {

                // Every failure hides the spinner; only the session and connection cases show a
                // toast.
                progressBar.setVisibility(View.GONE);

                Log.d(TAG, "getTransactions() failure.", t);
                if (t instanceof UnauthorizedSessionException) {

                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);
                    Toast.makeText(getContext(),
                            getResources().getString(R.string.error_session_expired),
                            Toast.LENGTH_SHORT).show();
                    // An expired session clears the stored token and restarts at ActivityHome;
                    // NEW_TASK with CLEAR_TASK removes the existing activities, so back cannot
                    // return to this screen.
                    ServiceGenerator.getInstance(getContext()).setAuthToken(null);
                    Intent intent = new Intent(getContext(), ActivityHome.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    getContext().startActivity(intent);
                } else if (Toolbox.hasInvalidInternetConnection(getContext())) {
                        FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorInternetConnection, null);
                        Toast.makeText(getContext(),
                                getContext().getString(R.string.error_invalid_internet_connection),
                                Toast.LENGTH_SHORT).show();
                } else {
                        // Any other failure is only recorded in analytics and leaves the list
                        // empty without a message.
                        FccAnalyticEvents.trackError(getContext(), "Transactions Summary - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                }
            }
        });
    }

    /**
     * Wraps the values in a GraphQL-style query text; for limit 3 and start 1 it asks for
     * transactions with limit:"3" and start:"1", each with type, descriptions, dates and amount.
     */
    public CreditFacilityService.Parameters getTransactionParameter(String loanNumber, int limit, int start){
        String customQuery = String.format("{ transactions (loanNumber:\"%s\", limit:\"%s\", start:\"%s\") { type shortDescription description date amount postingDate calculationFrom calculationTo } }", loanNumber,
                Integer.toString(limit), Integer.toString(start));
        return new CreditFacilityService.Parameters(customQuery);
    }
    public ColorDrawable getHighlightColor(){
        // The checks run in order and the first match wins, so a category that is both revolving
        // and USD gets the revolving colour; a category matching none of them gets the admin
        // colour.
        if (creditStructure.getLoanCategoryType().isRevolving() ) {
            return new ColorDrawable(ContextCompat.getColor(getContext(),R.color.revolvingLoans));
        }
        else if (creditStructure.getLoanCategoryType().isTerm() ){
            return new ColorDrawable(ContextCompat.getColor(getContext(),R.color.termLoans));
        }
        else if (creditStructure.getLoanCategoryType().isUSD()){
            return new ColorDrawable(ContextCompat.getColor(getContext(),R.color.usdollarLoans));
        }
        else if (creditStructure.getLoanCategoryType().isCropInput()){
            return new ColorDrawable(ContextCompat.getColor(getContext(),R.color.allianceLoans));
        }
        else{
            return new ColorDrawable(ContextCompat.getColor(getContext(),R.color.admin));
        }
    }

    /**
     * Reruns only the fetch, which clears and rebuilds the list; the band colour and title are
     * left as they are.
     */
    public void refresh(){
        setTransactions();
    }
}
