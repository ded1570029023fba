/*
 * Shows a loan's per-year principal totals as a column of cards, led by a past-due card when the
 * loan has a positive past-due amount, then fetches promotional disbursement details over the
 * network and appends them. onCreate reads the credit structure, year list and payoff amount from
 * the launching intent, fills the toolbar, and calls updateUI. updateUI shows a loader, builds the
 * title and cards at once, and starts the request. Both request callbacks hide the loader, reveal
 * the card list and title, and append the disclaimer card to the root layout, so the disclaimer
 * comes after any promotional disbursement view.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.CropYear;
import ca.elvano.fccmobilecustomer.models.PromotionalDisbursement;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;
import ca.elvano.fccmobilecustomer.views.ViewCropYearsCard;
import ca.elvano.fccmobilecustomer.views.ViewDisclaimerCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanPromotionalDisbursements;

import com.google.common.base.Strings;

import java.util.ArrayList;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityCropYears extends Activity_Base {

    /**
     * Intent extra keys that the launching screen must use for the credit structure, the year list
     * and the payoff amount.
     */
    public static String API_KEY_CROP_YEAR_TOTALS = "cropYearTotals";
    public static String API_KEY_CREDIT_FACILITY = "creditStructure";
    public static String API_KEY_PAYOFF_AMOUNT = "payoffAmount";

    private LinearLayout lLayout;
    private CreditStructure creditStructure;
    /**
     * Replaced in onCreate by the list from the intent, so the empty default only holds before
     * that.
     */
    private ArrayList<CropYear> cropYearTotals = new ArrayList<>();
    /**
     * Shown only on the first crop-year card, not on the past-due card or later years.
     */
    private double payOffAmount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_crop_years);
        // Root layout: the promotional disbursement view and the disclaimer are appended to it,
        // after its existing children, not to the card list.
        lLayout = (LinearLayout) findViewById(R.id.activity_crop_years);

        // All three extras are required. The payoff amount is unboxed from a Double, so the caller
        // must always supply it.
        creditStructure = (CreditStructure) getIntent().getExtras().getSerializable(API_KEY_CREDIT_FACILITY);
        cropYearTotals = (ArrayList<CropYear>)getIntent().getExtras().getSerializable(API_KEY_CROP_YEAR_TOTALS);
        payOffAmount = (Double) getIntent().getExtras().getSerializable(API_KEY_PAYOFF_AMOUNT);

        // Must run after the extras are read, because the toolbar shows the nickname and
        // identifier taken from creditStructure.
        setupToolbar();

        updateUI();

        // Analytics
        FccAnalyticEvents.trackState(getActivity(), FccAnalyticEvents.loansFiscalYearTotals, null);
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

    public void updateUI() {
        // The loader is shown before the cards are built and is hidden only by the promotional
        // disbursement callbacks, so the list and title stay hidden until that request ends,
        // whether it succeeds or fails.
        startProgessBar();
        setHeaderCard();
        setCropYearCards();
        setPromotionalDisbursements();
    }

    private void startProgessBar() {
        findViewById(R.id.crop_year_progress_loader).setVisibility(View.VISIBLE);
        findViewById(R.id.crop_year_card_list).setVisibility(View.GONE);
        findViewById(R.id.activity_crop_years_title).setVisibility(View.GONE);
    }

    private void stopProgessBar() {
        findViewById(R.id.crop_year_progress_loader).setVisibility(View.GONE);
        findViewById(R.id.crop_year_card_list).setVisibility(View.VISIBLE);
        findViewById(R.id.activity_crop_years_title).setVisibility(View.VISIBLE);
    }

    private void setDisclaimer() {
        lLayout.addView(new ViewDisclaimerCard(getContext()));
    }

    private void setCropYearCards() {
        LinearLayout sv = (LinearLayout) findViewById(R.id.crop_year_card_list);
        // Clearing first keeps a repeated updateUI call from stacking a second set of cards.
        sv.removeAllViews();

        //if past due is due then show
        double pastDueAmount = creditStructure.getPastDueAmount();
        // For example, a past-due amount of 0 adds no card, while 250.00 adds a card at the top of
        // the list with the past-due colour and the due-now label.
        if(pastDueAmount > 0) {
            String title = getResources().getString(R.string.crop_year_loans_past_due);
            String dueOrPastDue = getResources().getString(R.string.payoffamount_due_now);
            sv.addView(new ViewCropYearsCard(
                    getContext(),
                    title,
                    dueOrPastDue,
                    getHighlightColor(Boolean.TRUE),
                    FccCurrencyFormatter.toString(pastDueAmount)
            ));
        }

        // hide the card list when there is nothing to show
        if(cropYearTotals.isEmpty() && pastDueAmount <=0) {
            sv.setVisibility(View.GONE);
        }

        if(!cropYearTotals.isEmpty()) {
            // Cards follow the order of the list from the intent, after the past-due card if there
            // is one.
            for (int i = 0; i < cropYearTotals.size(); i++) {
                CropYear cropYear = cropYearTotals.get(i);
                // The year is appended directly to the resource text, so any space or punctuation
                // before it must come from the string resource.
                String title = getResources().getString(R.string.cropyears_cropyear) + cropYear.getYear();

                // The model's due date is parsed into a Date and then formatted as month, day and
                // year for display.
                String dueDate = FccDateFormatter.toStringMonthDayYear(FccDateFormatter.toDate(cropYear.getPaymentDueDate()));
                String due = getResources().getString(R.string.cropyears_due) + dueDate;
                String amount = FccCurrencyFormatter.toString(cropYear.getPrincipalBalance());

                // Only index 0 uses the constructor with the extra payoff amount argument; every
                // later year gets the shorter card.
                if(i==0){
                    sv.addView(new ViewCropYearsCard(
                                    getContext(),
                                    title,
                                    due,
                                    amount,
                                    getHighlightColor(Boolean.FALSE),
                                    FccCurrencyFormatter.toString(payOffAmount)
                            )
                    );

                } else {
                    sv.addView(new ViewCropYearsCard(
                                    getContext(),
                                    title,
                                    due,
                                    amount,
                                    getHighlightColor(Boolean.FALSE)
                            )
                    );
                }
            }
        }
    }

    /**
     * Returns a new drawable on each call, so each card gets its own instance; the Boolean is
     * unboxed, so callers pass TRUE or FALSE, never null.
     */
    private ColorDrawable getHighlightColor(Boolean isPastDueCard) {
        if(isPastDueCard) {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.pastdue));
        }

        return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.allianceLoans));
    }

    private void setHeaderCard() {
        TextView tv = (TextView) findViewById(R.id.activity_crop_years_title);
        tv.setText(R.string.title_cropyears);
    }

    /**
     * Picks the toolbar label: the activity title with no credit structure, otherwise the nickname
     * if it is set, otherwise the customer-facing business partner name for crop-input loans or
     * the product name for other loans.
     */
    public String getNickName() {
        if (creditStructure == null) return getTitle().toString();

        if (Strings.isNullOrEmpty(creditStructure.getNickName())) {
            if (creditStructure.getLoanCategoryType().isCropInput()) {
                return creditStructure.getCustomerFacingBusinessPartnerName();
            }

            return creditStructure.getProductName();
        }

        return creditStructure.getNickName();
    }

    private void setPromotionalDisbursements(){
        // The loan identifier goes between quotes in the query text, and only the details of the
        // loan's promotional disbursements are requested.
        String query = String.format("{ creditStructure (loanNumber:\"%s\") { promotionalDisbursements { details } } }", creditStructure.getIdentifier());
        CreditFacilityService.Parameters parameters = new CreditFacilityService.Parameters(query);

        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        CreditFacilityService creditFacilityService = serviceGenerator.createService(CreditFacilityService.class);

        Call<PromotionalDisbursement.PromotionalDisbursementResponse> call = creditFacilityService.getPromotionalDisbursement(parameters);

        // enqueue runs the call in the background; Retrofit on Android delivers these callbacks on
        // the main thread, which lets them change views directly.
        call.enqueue(new retrofit2.Callback<PromotionalDisbursement.PromotionalDisbursementResponse>() {
            @Override
            public void onResponse(Call<PromotionalDisbursement.PromotionalDisbursementResponse> call,
                                   Response<PromotionalDisbursement.PromotionalDisbursementResponse> response) {

                String TAG = "ViewLoanReducedInterest";
                Toolbox.log(TAG, "onResponse(): " + response.code());

                // A non-successful response, or one without the loan's data (a query error), adds
                // no disbursement view, but the steps after it still run.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null
                        && response.body().getData().getCreditStructure() != null) {
                    // Added to the root layout, below the card list, and before the disclaimer
                    // that the next lines append.
                    lLayout.addView( new ViewLoanPromotionalDisbursements(getContext(), response.body().getData().getCreditStructure().getPromotionalDisbursements()));
                }

                // Runs on every response, so the loader ends even when no disbursement view was
                // added.
                stopProgessBar();
                setDisclaimer();
            }

            @Override
            public void onFailure(Call<PromotionalDisbursement.PromotionalDisbursementResponse> call, Throwable t) {

                String TAG = "ViewLoanReducedInterest";
                Toolbox.log(TAG, "onFailure()");
                // On a network failure the screen still finishes loading and shows the disclaimer,
                // just without the promotional disbursement section.
                stopProgessBar();
                setDisclaimer();

            }
        });

    }
}
