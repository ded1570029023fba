/*
 * Shows the parties to a loan as a list of name and role rows. If the CreditStructure already
 * holds a non-empty parties list, init draws it at once. Otherwise getPartiesOnLoan() queries the
 * service, stores the result on the same CreditStructure through setPartiesOnLoan and then draws
 * it, so a later card built from that object skips the request. Failures show an unavailable
 * message or a toast, and an expired session returns the user to ActivityHome.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.PartiesOnLoan;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Display the parties to loan card.
 * The card displays list of organizations and individuals
 * with their titles/departments.
 */
public class ViewPartiesToLoanCard extends LinearLayout {


    private CreditStructure creditStructure;
    private Customer customer;
    private LinearLayout llLayout;
    private ProgressBar progressBar;
    /**
     * Stored from the constructor but not used by the rendering here.
     */
    private String cardTitle;

    public ViewPartiesToLoanCard(Context context, Customer customer, CreditStructure creditStructure, String cardTitle) {
        super(context);
        this.customer = customer;
        this.creditStructure = creditStructure;
        this.cardTitle = cardTitle;
        init(context);
    }

    private void init(final Context context){
        View.inflate(getContext(), R.layout.view_parties_to_loan_card, this);

        llLayout = (LinearLayout) findViewById(R.id.parties_to_loan_layout_view);
        progressBar = (ProgressBar) findViewById(R.id.fragment_parties_to_loan_progressBar);
        // The spinner shows by default and is hidden either right away for stored parties or in
        // the callback.
        progressBar.setVisibility(View.VISIBLE);

        // An empty stored list counts as not loaded, so it triggers a fresh request each time a
        // card is built.
        if(creditStructure.getPartiesOnLoan() == null || creditStructure.getPartiesOnLoan().isEmpty()){
            // Load parties on loan
            getPartiesOnLoan();
        } else {
            // Load parties on loan from history
            progressBar.setVisibility(View.GONE);
            initializeView();
        }
    }



    /**
     * Public, and each call appends rows without clearing llLayout, so calling it again on the
     * same card duplicates rows.
     */
    public void getPartiesOnLoan() {

        FccAnalyticEvents.startTimeAction(getContext(), FccAnalyticEvents.performancePartiesOnLoanQuery, null);

        Call<PartiesOnLoan.PartiesOnLoanResponse> call = ServiceGenerator.getInstance(getContext()).createService(CreditFacilityService.class)
                .getPartiesOnLoan(getParameter(creditStructure.getIdentifier()));

        call.enqueue(new Callback<PartiesOnLoan.PartiesOnLoanResponse>() {
            @Override
            public void onResponse(Call<PartiesOnLoan.PartiesOnLoanResponse> call, Response<PartiesOnLoan.PartiesOnLoanResponse> response) {

                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performancePartiesOnLoanQuery, null);

                PartiesOnLoan.PartiesOnLoanResponse partiesOnLoanResponse = response.body();

                progressBar.setVisibility(View.GONE);

                //Check if successful
                if (response.code() != 200 || partiesOnLoanResponse == null || partiesOnLoanResponse.getData() == null) {
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorPartiesOnLoan, null);
                    ViewContentUnavailableMessage viewUnavailableMessage = new ViewContentUnavailableMessage(getContext(), "");
                    llLayout.addView(viewUnavailableMessage);
                } else {
                    PartiesOnLoan.PartiesOnLoanCreditFacilityStructureHolderResponse responseCreditFacilityStructureHolder = partiesOnLoanResponse.getData().getCreditFacilityStructureHolder();
                    // Data without a holder or parties list is treated as no parties and shows the
                    // unavailable message without an analytics error.
                    if (responseCreditFacilityStructureHolder == null || responseCreditFacilityStructureHolder.getPartiesOnLoan() == null) {
                        Log.d("DataMap", "No Parties on getPartiesOnLoan() failure.");

                        ViewContentUnavailableMessage viewContentUnavailableMessage = new ViewContentUnavailableMessage(getContext(), "");
                        llLayout.addView(viewContentUnavailableMessage);
                    }else {
                        // Caches the list on the shared CreditStructure before drawing, so
                        // initializeView reads it from there; an empty list draws no rows and is
                        // fetched again next time.
                        creditStructure.setPartiesOnLoan(responseCreditFacilityStructureHolder
                                .getPartiesOnLoan());
                        initializeView();
                    }
                }

            }

            @Override
            public void onFailure(Call<PartiesOnLoan.PartiesOnLoanResponse> call, Throwable t) {
                Log.d("DataMap", "getTransactions() failure.", t);
                progressBar.setVisibility(View.GONE);

                 // Stops the timer on failure too, so every started measurement is closed.
                 FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performancePartiesOnLoanQuery, null);

                if (t instanceof UnauthorizedSessionException) {
                        FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);
                        Toast.makeText(getContext(),
                                getResources().getString(R.string.error_session_expired),
                                Toast.LENGTH_SHORT).show();
                        // Clears the token and restarts at ActivityHome in a cleared task, so the
                        // user has to sign in again.
                        ServiceGenerator.getInstance(getContext()).setAuthToken(null);
                        Intent intent = new Intent(getContext(), ActivityHome.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        getContext().startActivity(intent);

                } else{
                    // Non-session failures record analytics and show an info-not-available toast,
                    // but add no message to the list.
                    FccAnalyticEvents.trackError(getContext(), "Parties on Loan - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                    Toast.makeText(getContext(),
                            getContext().getString(R.string.error_info_not_available),
                            Toast.LENGTH_SHORT).show();

                }
            }
        });
    }

    /**
     * Inserts the loan number into a GraphQL-style query that asks only for each party's
     * displayName and roleName.
     */
    public CreditFacilityService.Parameters getParameter(String loanNumber){
        String customQuery = String.format("{ creditStructure (loanNumber:\"%s\") {  partiesOnLoan { displayName " +
                "roleName } } } ",
                loanNumber);

        return new CreditFacilityService.Parameters(customQuery);
    }

    private void initializeView() {
        // Adds one entry per party in list order, with no dividers.
        for (PartiesOnLoan partyToLoan : creditStructure.getPartiesOnLoan() ) {
            ViewPartiesToLoanEntry viewPartiesToLoanEntry = new ViewPartiesToLoanEntry(getContext(), partyToLoan.getDisplayName(), partyToLoan.getRoleName());
            llLayout.addView(viewPartiesToLoanEntry);
        }
    }
}
