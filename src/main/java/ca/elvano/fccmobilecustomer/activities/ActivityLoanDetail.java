/*
 * Shows one loan's details as a stack of cards, built from a customer and a credit structure that
 * the launching screen passes as serializable intent extras. updateUI rebuilds every card from the
 * customer and creditStructure fields, so anything that replaces those fields calls it again. The
 * toolbar offers an in-place rename that sends the nickname to the credit facility service and
 * hands the new name back to the caller through the activity result. The transfer button first
 * asks the MFA configuration service: with MFA on, it opens the transfer screen for a result, and
 * otherwise it prompts the user to set MFA up. When a transfer returns OK, the customer is fetched
 * again, the matching loan replaces creditStructure and the cards are rebuilt.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.widget.Toolbar;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.dialogs.DialogTextTwoButtons;
import ca.elvano.fccmobilecustomer.fragments.FragmentLoans;
import ca.elvano.fccmobilecustomer.models.ApplicationProperties;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.MultiFactorConfigurationModel;
import ca.elvano.fccmobilecustomer.services.ApplicationPropertiesService;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.MultifactorConfigurationService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;
import ca.elvano.fccmobilecustomer.views.ViewDisclaimerCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanDetailOverviewCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanDetailsCropYearInfo;
import ca.elvano.fccmobilecustomer.views.ViewLoanDetailsFiscalTotalsCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanDetailsMonthlyTotalsCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanDisbursementCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanSubsequentPaymentCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanTransactionsSummaryCard;
import ca.elvano.fccmobilecustomer.views.ViewPartiesToLoanCard;
import ca.elvano.fccmobilecustomer.views.ViewPastDueCard;
import ca.elvano.fccmobilecustomer.views.ViewUnappliedFundsCard;

import com.google.common.base.Strings;

import java.net.HttpURLConnection;
import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Shows the details of a selected loan.
 */
public class ActivityLoanDetail extends Activity_Base {

    /**
     * Used as the result code when a nickname update succeeds. The result intent carries the new
     * nickname and the loan identifier under the two API keys declared here.
     */
    public static int API_KEY_ACTIVITY = 12345;
    /**
     * Extra key under which the loan identifier goes back to the caller alongside the new
     * nickname.
     */
    public static final String CREDIT_STRUCTURE_IDENTIFIER_API = "identifier";
    /**
     * Extra keys the launching screen must fill with a Customer and a CreditStructure. onCreate
     * casts both without any check.
     */
    public static String KEY_CUSTOMER = "KEY_CUSTOMER";
    public static String KEY_CREDIT_FACILITY = "KEY_CREDIT_FACILITY";
    public static final String NEW_NICK_NAME_API = "newNickName";
    /**
     * Request code for the new-transfer screen. onActivityResult acts only on results that carry
     * this code.
     */
    public static int REQUEST_CODE_NEW_TRANSFER = 100;

    /**
     * Layout linear
     */
    private LinearLayout lLayout;

    /**
     * The customer who has logged in.
     */
    private Customer customer;

    /**
     * The credit structure selected from the list.
     */
    private CreditStructure creditStructure;

    /**
     * Credit facility service.
     */
    private CreditFacilityService creditFacilityService;

    /**
     * View Overview cards for loans
     */
    private ViewLoanDetailOverviewCard loanDetailOverviewCard;

    /**
     * View Transaction cards for loans
     */
    private ViewLoanTransactionsSummaryCard loanTransactionsSummaryCard;

    /**
     * Set the view.
     *
     * @param savedInstanceState Data if it was previously saved.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_loan_detail);
        lLayout = findViewById(R.id.activity_view_loan_detail_layout_inner);
        // getExtras() returns null when the intent has no extras, and a missing key gives null.
        // Either case fails here or at the first use of creditStructure below.
        customer = (Customer) getIntent().getExtras().getSerializable(KEY_CUSTOMER);
        creditStructure = (CreditStructure) getIntent().getExtras().getSerializable(KEY_CREDIT_FACILITY);
        // Built once and reused by every nickname update from the toolbar.
        creditFacilityService = ServiceGenerator.getInstance(getContext()).createService(CreditFacilityService.class);
        // Both calls must follow the reads above. The toolbar title, the loan number, the edit
        // button's visibility and every card all read creditStructure.
        setupActionBar();
        updateUI();
        HashMap<String, Object> analyticProperties = new HashMap<>();
        // The loan category is the only property attached to the screen-display analytic event.
        analyticProperties.put("Loan Type", creditStructure.getLoanCategory());
        FccAnalyticEvents.trackState(getActivity(), FccAnalyticEvents.loanDetailsDisplay, analyticProperties);
    }

    /**
     * Fills the toolbar with the loan's display name and identifier. It also wires the three
     * rename buttons: edit enters edit mode, cancel leaves it, and confirm sends the new name.
     */
    private void setupActionBar() {
        /* Initialize toolbar and action bar. */
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = findViewById(R.id.toolbar_textview);
        TextView loanNumber = findViewById(R.id.toolbar_loan_number_textview);
        title.setText(getNickName());
        loanNumber.setText(creditStructure.getIdentifier());

        findViewById(R.id.toolbar_button_edit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editTitle();
            }
        });

        findViewById(R.id.toolbar_button_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                cancelTitle();
            }
        });

        findViewById(R.id.toolbar_button_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirmTitle();
            }
        });

        // Crop input loans cannot be renamed. The edit button is made INVISIBLE, not GONE, so it
        // keeps its space in the toolbar but can't be tapped.
        if (creditStructure.getLoanCategoryType().isCropInput()) {
            findViewById(R.id.toolbar_button_edit).setVisibility(View.INVISIBLE);
        }
    }

    /**
     * Copies the shown title into the edit field and puts the cursor at its end, so typing appends
     * to the current name. toolbar_defaultmode and toolbar_editmode are switched as a pair, so
     * only one of them shows at a time.
     */
    private void editTitle() {
        String title = ((TextView) findViewById(R.id.toolbar_textview)).getText().toString();
        EditText textEdit = findViewById(R.id.toolbar_edittext);
        textEdit.setText(title);
        textEdit.setSelection(textEdit.getText().length());
        Toolbox.showKeyboard(getContext(), textEdit);
        findViewById(R.id.toolbar_defaultmode).setVisibility(View.GONE);
        findViewById(R.id.toolbar_editmode).setVisibility(View.VISIBLE);
    }

    /**
     * Leaves edit mode without sending anything. The typed text stays in the field, but the next
     * editTitle overwrites it with the current title.
     */
    private void cancelTitle() {
        Toolbox.hideKeyboard(getActivity());
        findViewById(R.id.toolbar_defaultmode).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_editmode).setVisibility(View.GONE);
    }

    /**
     * Sends the typed text as it is, and this code allows an empty string. While the request runs,
     * both toolbar groups are hidden and only the progress bar shows.
     */
    private void confirmTitle() {
        Toolbox.hideKeyboard(getActivity());
        final String newNickname =  ((EditText) findViewById(R.id.toolbar_edittext)).getText().toString();
        final ProgressBar progressBar = findViewById(R.id.toolbar_progressBar);
        findViewById(R.id.toolbar_editmode).setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // The new name is applied locally only after the server answers. Until then
        // creditStructure and the title keep the old name.
        Call<Void> call = creditFacilityService.updateNickName(creditStructure.getIdentifier(),
                new CreditFacilityService.LoanNickName(newNickname));
        FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.loansNickNameUpdate, null);
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                progressBar.setVisibility(View.GONE);
                findViewById(R.id.toolbar_defaultmode).setVisibility(View.VISIBLE);
                // Only status 200 counts as success. Any other status, including other 2xx codes,
                // takes the error path.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    // Updating the in-memory loan makes getNickName and any screen opened later
                    // from here use the new name. The result intent lets the calling list update
                    // its own copy.
                    creditStructure.setNickName(newNickname);
                    Intent returnIntent = new Intent();
                    returnIntent.putExtra(NEW_NICK_NAME_API, newNickname);
                    returnIntent.putExtra(CREDIT_STRUCTURE_IDENTIFIER_API, creditStructure.getIdentifier());
                    // The result is only recorded here. The screen stays open, and the caller
                    // receives the result once the user leaves.
                    setResult(API_KEY_ACTIVITY, returnIntent);
                    ((TextView) findViewById(R.id.toolbar_textview)).setText(newNickname);
                } else {
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorUpdatingNickName, null);
                    // Shows the generic rename error and returns the toolbar to default mode with
                    // the old title still displayed.
                    onFailureForEditNickName();
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // something went completely south (like no internet connection)
                Log.d(TAG, "updateNickName() failure.", t);
                // Case for handling Unauthorized exception.
                if (t instanceof UnauthorizedSessionException) {
                    // Unauthorized exception will sign out and return to the home screen.
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorSessionTimeOut, null);
                    Toast.makeText(getContext(), getResources().getString(R.string.error_session_expired), Toast.LENGTH_SHORT).show();
                    // The auth token is cleared before going home, so later calls are sent without
                    // it. The flags clear the task, so Back cannot return to this screen.
                    ServiceGenerator.getInstance(getContext()).setAuthToken(null);
                    Intent returnHome = new Intent(getContext(), ActivityHome.class);
                    returnHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(returnHome);
                } else if (Toolbox.hasInvalidInternetConnection(getContext())) {
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorInternetConnection, null);
                    Toast.makeText(getContext(), getString(R.string.error_invalid_internet_connection), Toast.LENGTH_SHORT).show();
                    // A lost connection restores the toolbar right here and shows only the
                    // connection toast, not the rename error.
                    progressBar.setVisibility(View.GONE);
                    findViewById(R.id.toolbar_defaultmode).setVisibility(View.VISIBLE);
                } else {
                    FccAnalyticEvents.trackError(getActivity(),
                            "Nickname - " + FccAnalyticEvents.errorUnknownCheckServices,
                            null);
                    onFailureForEditNickName();
                }
            }
        });
    }

    /**
     * Ends a failed rename by showing the error toast and setting all three toolbar states
     * explicitly. That lets it run whatever mode the toolbar is currently in.
     */
    private void onFailureForEditNickName() {
        String message = getResources().getString(R.string.loans_nickname_error);
        Toast.makeText(getContext(), message, Toast.LENGTH_SHORT).show();
        final ProgressBar progressBar = findViewById(R.id.toolbar_progressBar);
        progressBar.setVisibility(View.GONE);
        findViewById(R.id.toolbar_defaultmode).setVisibility(View.VISIBLE);
        findViewById(R.id.toolbar_editmode).setVisibility(View.GONE);
    }

    /**
     * Updates UI cards for each type of operation.
     */
    public void updateUI() {
        // Clearing first lets updateUI run again after a reload without stacking duplicate cards.
        // Cards are then appended top to bottom in the order of the calls below, so reordering the
        // calls reorders the screen. The header is outside lLayout, and setHeaderCard rewrites it
        // in place.
        lLayout.removeAllViews();

        // Set header card: Principal Balance, Next Payment.
        setHeaderCard();

        // Set past due card to notify the user of past due.
        setPastDueCard();

        // Unapplied funds card
        setUnappliedFundsCard();

        // Overpayment amount card
        setOverpaymentAmountCard();

        // Suspense funds card
        setSuspenseFundsCard();

        // View loan details.
        setOverviewCard();

        // Set disbursement card: New Transfer, View Disbursement History.
        setDisbursementCards();

        // Set crop year information.
        setCropYearInfo();

        // Display Recent transactions card
        setTransactionsCard();

        // Display monthly totals card
        setMonthlyTotalsCard();

        // Display fiscal totals card
        setFiscalTotalsCard();

        // Set parties to loan card.
        setPartiesToLoan();

        // Set the disclaimer to the bottom.
        setDisclaimer();
    }

    /**
     * Sets up the disclaimer card at the bottom.
     */
    public void setDisclaimer() {
        // updateUI calls this last, which keeps the disclaimer at the bottom.
        lLayout.addView(new ViewDisclaimerCard(getContext()));
    }

    /**
     * Sets up the subsequent payment card
     */
    public void setSubsequentPaymentCard() {
        // crop input loans only
        if (creditStructure.getLoanCategoryType().isCropInput() && creditStructure.getSubsequentPaymenAmount() > 0) {
            // Even for a crop input loan, a zero or negative subsequent payment amount adds no
            // card.
            lLayout.addView(new ViewLoanSubsequentPaymentCard(getContext(), creditStructure));
        }
    }

    /**
     * Sets up the account access card.
     */
    private void setAccountAccessToLoan() {
        // Builds the same card class as setPartiesToLoan; the only difference is the heading
        // string passed in.
        lLayout.addView(new ViewPartiesToLoanCard(getContext(),
                customer,
                creditStructure,
                getResources().getString(R.string.loans_account_access)));
    }

    private void setPartiesToLoan() {
        lLayout.addView(new ViewPartiesToLoanCard(getContext(),
                customer,
                creditStructure,
                getResources().getString(R.string.loans_parties_to_loan)));
    }

    /**
     * Sets up the card for past due.
     */
    private void setPastDueCard() {
        // Only a strictly positive past-due amount adds the card. Zero or a negative value adds
        // nothing.
        if (creditStructure.getPastDueAmount() > 0) {
            lLayout.addView(new ViewPastDueCard(getContext(),
                    getResources().getString(R.string.loans_past_due),
                    creditStructure.getPastDueAmount()));
        }
    }

    /**
     * Sets up the card for overpayment amount.
     */
    private void setOverpaymentAmountCard() {
        // Reuses the unapplied-funds card class and heading for the overpayment amount. The card
        // is shown only when the amount is above zero.
        if (creditStructure.getOverPaymentAmount() > 0) {
            lLayout.addView(new ViewUnappliedFundsCard(
                    getContext(),
                    creditStructure.getOverPaymentAmount(),
                    getResources().getString(R.string.loans_unapplied_funds)));
        }
    }

    /**
     * Sets up the card for Unapplied Funds.
     */
    private void setUnappliedFundsCard() {
        // Any nonzero balance adds the card, with its sign dropped. For example, -250 and 250 both
        // reach the card as 250.
        if (creditStructure.getUnappliedFunds() != 0) {
            lLayout.addView(new ViewUnappliedFundsCard(
                    getContext(),
                    Math.abs(creditStructure.getUnappliedFunds()),
                    getResources().getString(R.string.loans_unapplied_funds)));
        }
    }

    /**
     * Sets up the card for Suspense Funds.
     */
    private void setSuspenseFundsCard() {
        // Any nonzero value adds the card, and the value keeps its sign. For example, -250 reaches
        // the card as -250, unlike the unapplied funds card above.
        if (creditStructure.getSuspenseFunds() != 0) {
            lLayout.addView(new ViewUnappliedFundsCard(
                    getContext(),
                    creditStructure.getSuspenseFunds(),
                    getResources().getString(R.string.loans_suspense)));
        }
    }

    /**
     * Sets up the card transactions.
     */
    private void setTransactionsCard() {
        // The card is kept in a field as well as added to the layout. Each updateUI replaces it
        // with a fresh instance.
        loanTransactionsSummaryCard =
                new ViewLoanTransactionsSummaryCard(getContext(), customer, creditStructure);
        lLayout.addView(loanTransactionsSummaryCard);
    }

    /**
     * Sets up the card for Monthly Totals.
     */
    private void setMonthlyTotalsCard() {
        // The monthly and fiscal totals cards are built from the customer and the loan and are not
        // kept. Each updateUI builds new ones.
        ViewLoanDetailsMonthlyTotalsCard view =
                new ViewLoanDetailsMonthlyTotalsCard(getContext(), customer, creditStructure);
        lLayout.addView(view);
    }

    /**
     * Sets up the card for Fiscal Totals.
     */
    private void setFiscalTotalsCard() {
        ViewLoanDetailsFiscalTotalsCard view =
                new ViewLoanDetailsFiscalTotalsCard(getContext(), customer, creditStructure);
        lLayout.addView(view);
    }

    /**
     * Sets up the card for the overview.
     */
    private void setOverviewCard() {
        loanDetailOverviewCard =
                new ViewLoanDetailOverviewCard(getContext(), customer, creditStructure);
        lLayout.addView(loanDetailOverviewCard);
    }

    /**
     * Sets up the disbursement cards.
     */
    public void setDisbursementCards() {

        // A new card is built on every updateUI, so both listeners below are attached again to
        // each new instance.
        ViewLoanDisbursementCard disbursementCard =
                new ViewLoanDisbursementCard(getContext(), customer, creditStructure);
        lLayout.addView(disbursementCard);

        // Sets the click listeners for the transition activity.
        disbursementCard.findViewById(R.id.loan_disbursement_card_transfer).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Tapping transfer does not open the transfer screen directly. It asks for
                        // the MFA configuration first, and the reply decides between the transfer
                        // screen and the MFA prompt.
                        getMfaConfiguration();
                    }
                });

        // Sets the click listeners for the transition activity.
        disbursementCard.findViewById(R.id.loan_disbursement_card_history).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // History is started without a request code, so coming back from it
                        // triggers no reload. It receives the same extras under the transfer
                        // screen's keys.
                        String loanNumber = creditStructure.getIdentifier();
                        Intent disbursementHistoryIntent = new Intent(getContext(), ActivityDisbursementsHistory.class);
                        disbursementHistoryIntent.putExtra(ActivityDisbursementsNewTransfer.KEY_CUSTOMER, customer);
                        disbursementHistoryIntent.putExtra(ActivityDisbursementsNewTransfer.KEY_CREDIT_STRUCTURE, creditStructure);
                        disbursementHistoryIntent.putExtra(ActivityDisbursementsNewTransfer.KEY_LOAN_NUMBER, loanNumber);
                        startActivity(disbursementHistoryIntent);
                    }
                });
    }

    /**
     * Asks the user to turn on MFA before making transfers. Only the confirm button gets a
     * listener here, and it leads to redirectToMfaSetup.
     */
    private void showMfaDialog() {
        DialogTextTwoButtons dialog
                = DialogTextTwoButtons.newInstance(
                getString(R.string.mfa_required_modal_header) + "\n\n" + getString(R.string.mfa_required_modal_body),
                getString(R.string.action_enable_mfa),
                getString(R.string.action_not_now));
        // Shown from the MFA check's reply, which may come after the user left the screen.
        getSupportFragmentManager().beginTransaction().add(dialog, "MfaRequiredDialog").commitAllowingStateLoss();
        dialog.setConfirmationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                redirectToMfaSetup();
            }
        });
    }

    /**
     * Redirect user to the MFA set up screen.
     */
    private void redirectToMfaSetup() {
        // Set up service to retrieve properties.
        ApplicationPropertiesService service =
                ServiceGenerator.getInstance(getContext()).createService(ApplicationPropertiesService.class);
        // Application properties are fetched before MFA setup opens. The body is not read; only
        // the status code decides what happens next.
        Call<ApplicationProperties> call = service.getApplicationProperties();
        call.enqueue(new Callback<ApplicationProperties>() {
            @Override
            public void onResponse(Call<ApplicationProperties> call,
                                   Response<ApplicationProperties> response) {
                Log.d(TAG, "checkForAppUpdates() onResponse: " + response.code());
                // Any status other than 200, and any network failure below, is only tracked and
                // logged. The user stays on this screen and sees no message.
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    initiateMfaActivity();
                } else {
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorPropertiesGet, null);
                }
            }

            @Override
            public void onFailure(Call<ApplicationProperties> call, Throwable t) {
                FccAnalyticEvents.trackError(getActivity(),
                        "App Properties - " + FccAnalyticEvents.errorUnknownCheckServices,
                        null);
                Log.d(TAG, "checkForAppUpdates() onFailure", t);
            }
        });
    }

    private void initiateMfaActivity() {
        FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.redirectToMfaSetup, null);
        // MFA setup is started without a request code, so finishing it does not refresh this
        // screen. The next tap on transfer checks the MFA configuration again.
        Intent mfaIntent = new Intent(this, ActivityMfaInitial.class);
        mfaIntent.putExtra(ActivityMfaInitial.KEY_NAVIGATED_FROM_INTERCEPT, false);
        startActivity(mfaIntent);
    }

    /**
     * Sets up crop year information.
     */
    private void setCropYearInfo() {
        // Added for every loan, unlike the amount-based cards above, which depend on their values.
        lLayout.addView(new ViewLoanDetailsCropYearInfo(getContext(), creditStructure));
    }

    /**
     * Sets up loan details card.
     */
    private void setHeaderCard() {
        ((TextView) findViewById(R.id.loan_card_header_first_title)).setText(getResources().getString(R.string.loans_principal_balance));
        ((TextView) findViewById(R.id.loan_card_header_first_amount)).setText(FccCurrencyFormatter.toString(creditStructure.getPrincipalBalance()));
        ((ImageView) findViewById(R.id.loan_card_header_first_icon)).setVisibility(View.GONE);
        // The second header icon shows a hint whose text depends on the loan type. Each updateUI
        // sets the listener again, replacing the previous one.
        ImageView includesIcon = findViewById(R.id.loan_card_header_second_icon);
        includesIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                FccAnalyticEvents.trackAction(getContext(), FccAnalyticEvents.loansIncludesPastDueIconClicked, null);
                // for crop input loans, we display "Includes Principal, Interest and Past Due" (R.includes_principal_interest_and_past_due)
                // otherwise, we display "Includes Past Due" (R.includes_past_due)
                if (creditStructure.getLoanCategoryType().isCropInput()) {
                    Toast detailsToast = Toast.makeText(getContext(), R.string.includes_principal_interest_and_past_due, Toast.LENGTH_SHORT);
                    detailsToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 0, 600);
                    detailsToast.show();
                } else {
                    Toast detailsToast = Toast.makeText(getContext(), R.string.includes_past_due, Toast.LENGTH_SHORT);
                    detailsToast.setGravity(Gravity.TOP | Gravity.CENTER_HORIZONTAL, 30, 680);
                    detailsToast.show();
                }
            }
        });
        TextView nextPaymentTextView = findViewById(R.id.loan_card_header_second_title);
        TextView nextPaymentAmountTextView = findViewById(R.id.loan_card_header_second_amount);
        TextView nextPaymentDateTextView = findViewById(R.id.loan_card_header_date);

        // A null or empty next payment date hides the whole second header column, icon included.
        // Otherwise its heading, amount and date are filled in.
        if (Strings.isNullOrEmpty(creditStructure.getNextPaymentDate())) {
            nextPaymentTextView.setVisibility(View.GONE);
            nextPaymentDateTextView.setVisibility(View.GONE);
            nextPaymentAmountTextView.setVisibility(View.GONE);
            includesIcon.setVisibility(View.GONE);
        } else {
            String paymentFrequency = creditStructure.getPaymentFrequency();
            // For example, a non-crop loan with frequency "Monthly" gets the frequency heading
            // filled with "monthly". A null frequency, "N/A" in any letter case, or any crop input
            // loan falls back to loans_next and loans_payment joined by a space.
            if (paymentFrequency != null &&  !paymentFrequency.equalsIgnoreCase("N/A") && !creditStructure.getLoanCategoryType().isCropInput()) {
                nextPaymentTextView.setText(getResources().getString(R.string.loans_next_payment_frequency, creditStructure.getPaymentFrequency().toLowerCase()));
            } else {
                nextPaymentTextView.setText(getResources().getString(R.string.loans_next) + " " + getResources().getString(R.string.loans_payment));
            }
            nextPaymentAmountTextView.setText(FccCurrencyFormatter.toString(creditStructure.getNextPaymentAmount()));
            // The server's next payment date must be in yyyyMMdd form, because it is parsed with
            // that pattern before being reformatted as month, day and year.
            nextPaymentDateTextView.setText(FccDateFormatter.toStringMonthDayYear(FccDateFormatter.toDate(creditStructure.getNextPaymentDate(), "yyyyMMdd")));
        }
    }

    /**
     * Picks the display title. A non-empty nickname wins; otherwise crop input loans use the
     * customer-facing business partner name and other loans use the product name. The activity
     * title is used only when there is no loan at all.
     */
    public String getNickName() {
        if (creditStructure == null) {
            return this.getTitle().toString();
        } else {
            if (Strings.isNullOrEmpty(creditStructure.getNickName())) {
                if (creditStructure.getLoanCategoryType().isCropInput() ) {
                    return creditStructure.getCustomerFacingBusinessPartnerName();
                } else {
                    return creditStructure.getProductName();
                }
            } else {
                return creditStructure.getNickName();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a transfer screen that returns RESULT_OK triggers the reload. setResult with just a
        // code carries no intent, so it replaces any nickname result set earlier and the caller
        // gets the refresh code instead.
        if (requestCode == REQUEST_CODE_NEW_TRANSFER) {
            if (resultCode == RESULT_OK) {
                getCustomer();
                setResult(FragmentLoans.RESULT_CODE_REFRESH);
            }
        }
    }

    /**
     * Retrieves the customer with their credit facilities.
     */
    public void getCustomer() {
        // Reloads the whole customer, takes the loan with the same identifier and rebuilds the
        // cards. While the request runs, the header and cards are hidden behind the progress
        // container.
        final View layoutHeader = findViewById(R.id.activity_view_loan_detail_layout_header);
        final View progressBar = findViewById(R.id.activity_progressBar_container);
        final CustomerService customerService =
                ServiceGenerator.getInstance(getContext()).createService(CustomerService.class);
        FccAnalyticEvents.startTimeAction(getActivity(), FccAnalyticEvents.performanceLoansQuery, null);
        Call<Customer.CustomerResponse> call =
                customerService.getCustomer(CustomerService.CUSTOMER_PARAMETER);

        layoutHeader.setVisibility(View.GONE);
        lLayout.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        call.enqueue(new Callback<Customer.CustomerResponse>() {
            @Override
            public void onResponse(Call<Customer.CustomerResponse> call,
                                   Response<Customer.CustomerResponse> response) {
                progressBar.setVisibility(View.GONE);
                // The header and the cards come back whatever the reply. Without a successful one
                // they keep showing the loan as it was.
                layoutHeader.setVisibility(View.VISIBLE);
                lLayout.setVisibility(View.VISIBLE);
                if (response.isSuccessful()) {
                    Customer.CustomerResponse customerResponse = response.body();
                    customer = customerResponse.getData().getCustomer();
                    // Loans are matched by identifier, and the loop does not stop at the first
                    // match, so with duplicate identifiers the last one wins. If nothing matches,
                    // the old creditStructure stays and is shown beside the new customer.
                    for (CreditStructure cf : customer.getCreditStructures()) {
                        if (creditStructure.getIdentifier().equals(cf.getIdentifier())) {
                            creditStructure = cf;
                        }
                    }
                    // Rebuilds the header and all cards from the replaced customer and
                    // creditStructure fields.
                    updateUI();
                }
            }

            @Override
            public void onFailure(Call<Customer.CustomerResponse> call, Throwable e) {
                // something went completely south (like no internet connection)
                Log.d(TAG, "getCustomer() failure.", e);
                progressBar.setVisibility(View.GONE);
                layoutHeader.setVisibility(View.VISIBLE);
                lLayout.setVisibility(View.VISIBLE);
                // Case for handling Unauthorized exception.
                if (e instanceof UnauthorizedSessionException) {
                    // Unauthorized exception will sign out and return to the home screen.
                    FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorSessionTimeOut, null);
                    Toast.makeText(getContext(), getResources().getString(R.string.error_session_expired), Toast.LENGTH_SHORT).show();
                    // Uses the same sign-out path as a failed rename: the token is cleared and the
                    // task is reset to the home screen.
                    ServiceGenerator.getInstance(getContext()).setAuthToken(null);
                    Intent returnHome = new Intent(getContext(), ActivityHome.class);
                    returnHome.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                    startActivity(returnHome);
                } else if (Toolbox.hasInvalidInternetConnection(getContext())) {
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorInternetConnection, null);
                    // On a connection error or an unknown error, the previous loan data stays on
                    // screen; only a toast or an analytic event marks the failure.
                    Toast.makeText(getContext(), getString(R.string.error_invalid_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    FccAnalyticEvents.trackError(getContext(),
                            "Customer CFs - " + FccAnalyticEvents.errorUnknownCheckServices,
                            null);
                }
            }
        });
    }

    /**
     * Decides what the transfer button does. On status 200 it reads isMfaEnabled from the body.
     * Any other status, or a network failure, shows the service-unavailable dialog, and nothing
     * retries.
     */
    private void getMfaConfiguration() {
        // Set up service to retrieve MFA configuration.
        ServiceGenerator.getInstance(getContext()).createService(MultifactorConfigurationService.class)
                .getMfaConfiguration().enqueue(new Callback<MultiFactorConfigurationModel>() {
            @Override
            public void onResponse(Call<MultiFactorConfigurationModel> call, Response<MultiFactorConfigurationModel> response) {
                if (response.code() == HttpURLConnection.HTTP_OK) {
                    if (response.body().isMfaEnabled()) {
                        // MFA is enabled
                        navigateToNewDisbursementActivity();
                    } else {
                        showMfaDialog();
                    }
                } else {
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<MultiFactorConfigurationModel> call, Throwable t) {
                showUnavailableServiceDialog();
            }
        });
    }

    private void navigateToNewDisbursementActivity() {
        // The loan identifier is passed both inside creditStructure and as its own extra. The
        // screen is started for a result under REQUEST_CODE_NEW_TRANSFER, so onActivityResult can
        // reload balances after a transfer.
        String loanNumber = creditStructure.getIdentifier();
        FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.disbursementsButtonTappped, null);
        Intent newTransferIntent = new Intent(getContext(), ActivityDisbursementsNewTransfer.class);
        newTransferIntent.putExtra(ActivityDisbursementsNewTransfer.KEY_CUSTOMER, customer);
        newTransferIntent.putExtra(ActivityDisbursementsNewTransfer.KEY_CREDIT_STRUCTURE, creditStructure);
        newTransferIntent.putExtra(ActivityDisbursementsNewTransfer.KEY_LOAN_NUMBER, loanNumber);
        startActivityForResult(newTransferIntent, REQUEST_CODE_NEW_TRANSFER);
    }

    /**
     * Shown for every failed MFA check, whether the server returned another status or the request
     * failed outright.
     */
    private void showUnavailableServiceDialog() {
        DialogText dialog
                = DialogText.newInstance(
                getString(R.string.error_service_not_available),
                getString(R.string.ok));
        dialog.show(getSupportFragmentManager(), "DialogText");
    }
}
