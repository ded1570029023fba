/*
 * Shows the customer's loans as a stack of cards in one vertical layout. A cached customer is
 * rendered at once; otherwise an asynchronous request fetches it, stores it through the cache hook
 * and renders it, or shows an unavailable message. Every rebuild first clears the layout and ends
 * with a refresh card, and that card, a transfer in the loan detail, and a flagged return from the
 * email screen all run the same request again. A nickname change from the loan detail only
 * retitles the matching cards. Subclasses change the cache, the request parameters, the welcome
 * card and an extra top card through the protected and public hooks.
 */
package ca.elvano.fccmobilecustomer.fragments;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanDetail;
import ca.elvano.fccmobilecustomer.activities.ActivityPrimaryEmailRequired;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCache;
import ca.elvano.fccmobilecustomer.views.ViewContentUnavailableMessage;
import ca.elvano.fccmobilecustomer.views.ViewLoanCadSummaryCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanRefresh;
import ca.elvano.fccmobilecustomer.views.ViewLoanSummaryHeader;
import ca.elvano.fccmobilecustomer.views.ViewLoanUsdSummaryCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanWelcomeBack;
import ca.elvano.fccmobilecustomer.views.ViewPastDueSummaryCard;
import ca.elvano.fccmobilecustomer.views.ViewWarningMessageCard;

import com.google.common.base.Strings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Loans dashboard of the main customer: summaries and one card per loan. The customer comes from
 * the cache when there is one, otherwise from the server. Subclasses change which customer is
 * loaded and cached through the protected hooks.
 */
public class FragmentLoans extends Fragment_Base {
    /**
     * Result code of ActivityLoanDetail after a transfer: the loans are reloaded.
     */
    public static int RESULT_CODE_REFRESH = Activity.RESULT_FIRST_USER;

    /**
     * The one container that every rebuild clears and refills; it must be assigned before
     * getCustomer or updateUI runs.
     */
    private LinearLayout llLayout;
    private ProgressBar progressBar;
    /**
     * The customer last rendered; it stays null until the first updateUI, so the missing-email
     * check is false before then.
     */
    private Customer customer;

    public static FragmentLoans newInstance() {
        return new FragmentLoans();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Not attached to the container here, because the fragment manager adds the returned view
        // itself.
        View view = inflater.inflate(R.layout.fragment_loans, container, false);
        llLayout = (LinearLayout) view.findViewById(R.id.fragment_loans_layout);
        progressBar = (ProgressBar) view.findViewById(R.id.fragment_loans_progressBar);

        // A cache hit renders without any request; the hook decides which cached customer a
        // subclass reads.
        Customer cachedCustomer = getCustomerFromCache();
        if (cachedCustomer != null) {
            updateUI(cachedCustomer);
        } else {
            // Runs after both views are found, because getCustomer clears llLayout and shows
            // progressBar straight away.
            getCustomer();
        }

        return view;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == ActivityLoanDetail.API_KEY_ACTIVITY) {
            // The loan detail returns its own request code after a nickname change, and
            // RESULT_CODE_REFRESH after a transfer.
            if (resultCode == ActivityLoanDetail.API_KEY_ACTIVITY) {
                // The identifier is matched against each loan card's credit structure in
                // updateNickName.
                updateNickName(data.getStringExtra(ActivityLoanDetail.CREDIT_STRUCTURE_IDENTIFIER_API),
                        data.getStringExtra(ActivityLoanDetail.NEW_NICK_NAME_API));
            } else if (resultCode == RESULT_CODE_REFRESH) {
                // A full reload replaces every card, so balances changed by the transfer are
                // shown.
                getCustomer();
            }
        } else if (requestCode == FragmentProfile.API_KEY_LOAN_REFRESH_ACTIVITY) {
            // A finish without a result intent gives null data, and a missing extra reads as
            // false, so in both cases nothing reloads.
            if (data != null && data.getBooleanExtra(FragmentProfile.API_DO_LOAN_REFRESH, false)) {
                getCustomer();
            }
        }
    }

    /**
     * Renames the loan and retitles its card. The cards hold the credit structures of the cached
     * customer, so the cache gets the new nickname too.
     */
    private void updateNickName(String identifier, String newNickName) {
        // Every child is scanned, so if several cards share the identifier, all of them are
        // renamed; with no match nothing changes.
        for (int i = 0; i < llLayout.getChildCount(); i++) {
            View card = llLayout.getChildAt(i);
            // The summary and warning cards are skipped by the instanceof test. equals is called
            // on the card's identifier, so a null identifier from the intent matches nothing.
            if (card instanceof ViewLoanCard && ((ViewLoanCard) card).getCreditStructure().getIdentifier().equals(identifier)) {
                ((ViewLoanCard) card).getCreditStructure().setNickName(newNickName);
                ((ViewLoanCard) card).setCardTitle();
            }
        }
    }

    /**
     * Loads the customer and its loans from the server.
     */
    private void getCustomer() {
        // The cards are removed while the request runs, so only the spinner shows.
        llLayout.removeAllViews();
        // Both callbacks hide the spinner again before they show anything else.
        progressBar.setVisibility(View.VISIBLE);

        // The timer started here is ended in both callbacks, after the attachment check.
        FccAnalyticEvents.startTimeAction(getContext(), FccAnalyticEvents.performanceLoansQuery, null);
        // The parameters come from an overridable hook, so a subclass can request a different
        // customer with the same code.
        Call<Customer.CustomerResponse> call = ServiceGenerator.getInstance(getContext())
                .createService(CustomerService.class)
                .getCustomer(getCustomerServiceParameter());
        // The call runs off the main thread, and Retrofit on Android delivers these callbacks on
        // the main thread, so they can touch the views.
        call.enqueue(new Callback<Customer.CustomerResponse>() {
            @Override
            public void onResponse(Call<Customer.CustomerResponse> call, Response<Customer.CustomerResponse> response) {
                Log.d(TAG, "getCustomer() onResponse: " + response.code());
                // The response can arrive after the fragment was replaced or detached.
                if (!isAdded()) {
                    return;
                }

                // Only reached while the fragment is attached, so getContext and the views are
                // usable from here on.
                progressBar.setVisibility(View.GONE);
                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceLoansQuery, null);
                // body() is null for a non-2xx response, hence the null checks below.
                Customer.CustomerResponse result = response.body();
                // The checks run in order, so each getter is only called on a non-null object. For
                // example, a 200 with data but a null customer shows the unavailable message.
                if (response.isSuccessful() && result != null && result.getData() != null
                        && result.getData().getCustomer() != null) {
                    FccAnalyticEvents.trackAction(getContext(), FccAnalyticEvents.retrievedLoans, null);
                    // Goes through the hook, so a subclass controls where the result is cached
                    // before it is rendered.
                    getCustomerOnResponseSuccessful(result.getData().getCustomer());
                } else {
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorCustomerAndCf, null);
                    showContentUnavailable();
                }
            }

            @Override
            public void onFailure(Call<Customer.CustomerResponse> call, Throwable t) {
                Log.d(TAG, "getCustomer() failure.", t);
                if (!isAdded()) {
                    return;
                }

                progressBar.setVisibility(View.GONE);
                FccAnalyticEvents.endTimeAction(getContext(), FccAnalyticEvents.performanceLoansQuery, null);
                // Only this failure type skips the unavailable message, since the session handler
                // leaves the screen.
                if (t instanceof UnauthorizedSessionException) {
                    // Unauthorized exception will sign out and return to the home screen.
                    Toolbox.handleSessionExpiredException(getActivity());
                } else {
                    // Offline and other failures both end on the unavailable message with a
                    // refresh card; only offline also shows a toast.
                    if (Toolbox.hasInvalidInternetConnection(getContext())) {
                        FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorInternetConnection, null);
                        Toast.makeText(getContext(), getString(R.string.error_invalid_internet_connection), Toast.LENGTH_SHORT).show();
                    } else {
                        FccAnalyticEvents.trackError(getContext(), "Customer CFs - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                    }
                    showContentUnavailable();
                }
            }
        });
    }

    /**
     * The customer is stored before it is rendered, so a later onCreateView finds it in the cache
     * and skips the request.
     */
    protected void getCustomerOnResponseSuccessful(Customer customer) {
        storeCustomerInCache(customer);
        updateUI(customer);
    }

    /**
     * A null return makes onCreateView request the customer from the server.
     */
    protected Customer getCustomerFromCache() {
        return FccCache.getMainCustomer();
    }

    protected void storeCustomerInCache(Customer customer) {
        FccCache.addMainCustomer(customer);
    }

    /**
     * The same parameters are used for every request, including refreshes.
     */
    public CustomerService.Parameters getCustomerServiceParameter() {
        return CustomerService.CUSTOMER_PARAMETER;
    }

    /**
     * Hook for a card above the dashboard. The main customer has none.
     */
    protected void setExtraCard() {
    }

    /**
     * Added right after the optional warning card, so it sits near the top of every rebuild.
     */
    public ViewLoanWelcomeBack getWelcomeBackCard(Customer customer) {
        return new ViewLoanWelcomeBack(getContext(), customer);
    }

    /**
     * True when the loaded customer has no email address.
     */
    protected boolean shouldDisplayMissingEmailWarning() {
        // A null email object, a null address and an empty address all count as missing.
        return customer != null && (customer.getEmail() == null || Strings.isNullOrEmpty(customer.getEmail().getAddress()));
    }

    /**
     * Gives subclasses the container that setExtraCard adds to.
     */
    protected LinearLayout getMainLayout() {
        return llLayout;
    }

    /**
     * Rebuilds the dashboard: extra card, missing-email warning, welcome, next payment, past due,
     * CAD and USD summaries, one card per loan, and the refresh button.
     */
    private void updateUI(final Customer customer) {
        // Assigned before shouldDisplayMissingEmailWarning runs, because that check reads this
        // field.
        this.customer = customer;
        // Clearing first keeps a refresh from stacking a second set of cards under the first.
        llLayout.removeAllViews();

        // Called after the clear and before anything is added, so whatever it adds ends up on top.
        setExtraCard();

        if (shouldDisplayMissingEmailWarning()) {
            ViewWarningMessageCard warningMessage = new ViewWarningMessageCard(getContext());
            warningMessage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sent with the profile refresh code, so onActivityResult reloads only when
                    // the email screen sets the refresh flag.
                    startActivityForResult(new Intent(getContext(), ActivityPrimaryEmailRequired.class),
                            FragmentProfile.API_KEY_LOAN_REFRESH_ACTIVITY);
                }
            });
            llLayout.addView(warningMessage);
        }

        llLayout.addView(getWelcomeBackCard(customer));
        llLayout.addView(new ViewLoanSummaryHeader(getContext(), customer, customer.getNextPayment()));

        // Each summary is added only when it applies and always in this order; a customer with
        // both CAD and USD loans gets both cards.
        if (customer.hasPastDueAmount()) {
            llLayout.addView(new ViewPastDueSummaryCard(getContext(), customer));
        }
        if (customer.hasNonUSDCreditStructure()) {
            llLayout.addView(new ViewLoanCadSummaryCard(getContext(), customer));
        }
        if (customer.hasUSDCreditStructure()) {
            llLayout.addView(new ViewLoanUsdSummaryCard(getContext(), customer));
        }

        // One card per credit structure in list order; an empty list gives no loan cards, but the
        // refresh card is still added.
        for (final CreditStructure creditStructure : customer.getCreditStructures()) {
            ViewLoanCard loanCard = new ViewLoanCard(getContext(), creditStructure);
            loanCard.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(getContext(), ActivityLoanDetail.class);
                    // The captured customer and credit structure are the ones rendered here, not a
                    // later reload.
                    intent.putExtra(ActivityLoanDetail.KEY_CUSTOMER, customer);
                    intent.putExtra(ActivityLoanDetail.KEY_CREDIT_FACILITY, creditStructure);
                    // This request code sends the result back to the loan detail branch of
                    // onActivityResult.
                    startActivityForResult(intent, ActivityLoanDetail.API_KEY_ACTIVITY);
                }
            });
            llLayout.addView(loanCard);
        }

        // Added last so the refresh button stays at the bottom.
        addRefreshCard();
    }

    private void showContentUnavailable() {
        llLayout.removeAllViews();
        // No extra text is passed to the message view.
        llLayout.addView(new ViewContentUnavailableMessage(getContext(), ""));
        addRefreshCard();
    }

    private void addRefreshCard() {
        ViewLoanRefresh refresh = new ViewLoanRefresh(getContext());
        refresh.setOnClickListenerForRefreshButton(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCustomer clears the layout, this button included, and adds a new refresh card
                // once the request ends.
                getCustomer();
            }
        });
        llLayout.addView(refresh);
    }
}
