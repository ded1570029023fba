/*
 * Loads the loan's transactions and shows them in a list, or an unavailable message when none
 * arrive. The credit structure comes from the intent and feeds both the toolbar title and the
 * query. While the request runs a progress bar is shown, and either callback hides it before
 * showing the outcome. An expired session is handed to Toolbox instead of showing a message.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.adapters.AdapterRecyclerTransactions;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.LoanTransaction;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.views.ViewContentUnavailableMessage;

import com.google.common.base.Strings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Full list of the loan's transactions, opened from the transactions summary card. The list is
 * loaded once, in a single request.
 */
public class ActivityLoanTransactions extends Activity_Base {

    /**
     * Intent extra key for the serializable CreditStructure; onCreate reads the loan under this
     * key and every later step depends on it.
     */
    public static String API_KEY_CREDIT_FACILITY = "creditStructure";

    // One request asks for up to this many transactions, starting at position 1.
    private static final int MAX_NUMBER_OF_RECORDS_TO_SHOW = 100;

    private CreditStructure creditStructure;
    private ProgressBar progressBar;
    private RecyclerView recyclerView;
    private LinearLayout messageLayout;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_loan_transactions);

        // Must be read before setupToolbar and getTransactions, since both use the credit
        // structure.
        creditStructure = (CreditStructure) getIntent().getExtras().getSerializable(API_KEY_CREDIT_FACILITY);

        progressBar = (ProgressBar) findViewById(R.id.activity_loan_transactions_progressBar);
        messageLayout = (LinearLayout) findViewById(R.id.activity_loan_transactions_message_layout);
        recyclerView = (RecyclerView) findViewById(R.id.activity_loan_transactions_recycler_view);
        // The layout manager is set now because the adapter only arrives later, in the response
        // callback.
        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));

        setupToolbar();

        // Called on every onCreate, so a recreated activity (after a rotation, say) sends the
        // request again.
        getTransactions();

        // Analytics
        FccAnalyticEvents.trackState(getActivity(), FccAnalyticEvents.loansTransactions, null);
    }

    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView toolbarTextView = (TextView) findViewById(R.id.toolbar_textview);
        TextView toolbarLoanNumberTextView = (TextView) findViewById(R.id.toolbar_loan_number_textview);
        toolbarTextView.setText(getNickName());
        toolbarLoanNumberTextView.setText(creditStructure.getIdentifier());

        // INVISIBLE rather than GONE keeps the button's space, so the title keeps its place in the
        // shared toolbar layout.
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

    private void getTransactions() {
        // The timer is ended in both onResponse and onFailure, so every finished request closes
        // it.
        FccAnalyticEvents.startTimeAction(getContext(), FccAnalyticEvents.performanceTransactionsQuery, null);

        // The placeholders are filled in order with the loan identifier, the record count and the
        // starting position; for a loan this gives the identifier, "100" and "1".
        String query = String.format(CreditFacilityService.TRANSACTIONS_QUERY_STRING,
                creditStructure.getIdentifier(),
                Integer.toString(MAX_NUMBER_OF_RECORDS_TO_SHOW),
                Integer.toString(1));

        Call<LoanTransaction.LoanTransactionResponse> call = ServiceGenerator.getInstance(getContext())
                .createService(CreditFacilityService.class)
                .getTransactions(new CreditFacilityService.Parameters(query));

        // Shown before enqueue; each callback hides it first, whatever the result.
        progressBar.setVisibility(View.VISIBLE);

        call.enqueue(new Callback<LoanTransaction.LoanTransactionResponse>() {
            @Override
            public void onResponse(Call<LoanTransaction.LoanTransactionResponse> call, Response<LoanTransaction.LoanTransactionResponse> response) {
                LoanTransaction.LoanTransactionResponse loanTransactionResponse = response.body();

                // The timing ends before the body is checked, so error responses are timed too.
                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceTransactionsQuery, null);

                progressBar.setVisibility(View.GONE);

                // Each level is checked because any of them may be missing. An empty but non-null
                // list still gets an adapter and simply shows no rows, with no message.
                if (loanTransactionResponse != null && loanTransactionResponse.getData() != null && loanTransactionResponse.getData().getTransactions() != null) {
                    recyclerView.setAdapter(new AdapterRecyclerTransactions(getContext(), loanTransactionResponse.getData().getTransactions()));
                } else {
                    // A null body, data or list (any non-2xx response included) shows the
                    // unavailable message instead of the list.
                    messageLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
                }
            }

            @Override
            public void onFailure(Call<LoanTransaction.LoanTransactionResponse> call, Throwable t) {
                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceTransactionsQuery, null);

                progressBar.setVisibility(View.GONE);

                Log.d(TAG, "getTransactions() failure.", t);
                // Returns early, so an expired session shows neither a toast nor the unavailable
                // message.
                if (t instanceof UnauthorizedSessionException) {
                    Toolbox.handleSessionExpiredException(getActivity());
                    return;
                }

                // With no usable connection the user also gets a toast; otherwise the failure is
                // only tracked, with a "Transactions - " prefix on the error name.
                if (Toolbox.hasInvalidInternetConnection(getContext())) {
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorInternetConnection, null);
                    Toast.makeText(getContext(),
                            getString(R.string.error_invalid_internet_connection),
                            Toast.LENGTH_SHORT).show();
                } else {
                    FccAnalyticEvents.trackError(getContext(), "Transactions - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                }
                // Every failure other than an expired session ends here. Since the request is sent
                // once per onCreate, one message is added per activity instance.
                messageLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
            }
        });
    }
}
