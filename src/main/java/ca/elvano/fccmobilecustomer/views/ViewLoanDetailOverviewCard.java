/*
 * Shows the overview section of one loan's detail screen. The constructor taking a Customer and a
 * CreditStructure stores both, then init inflates the layout and fills most rows straight from the
 * structure. Two parts depend on network calls made through Retrofit. For crop-input loans, the
 * application properties decide whether the interest-on-arrears rate or a disclaimer is shown.
 * refresh() re-queries the loan's available credit and, while that request is in flight, swaps the
 * card content for a progress bar. Cards inflated from a layout have no structure and stay
 * unfilled.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import javax.net.ssl.HttpsURLConnection;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.ApplicationProperties;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.DisbursementInformationStructure;
import ca.elvano.fccmobilecustomer.services.ApplicationPropertiesService;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;
import ca.elvano.fccmobilecustomer.utils.FccInterestRateFormatter;

import com.google.common.base.Strings;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewLoanDetailOverviewCard extends LinearLayout {

    /**
     * The tag is taken from the runtime class, so a subclass logs under its own name.
     */
    protected final String TAG = this.getClass().getSimpleName();

    /**
     * Read only when building the query in getAvailableCredit. It is null for cards inflated from
     * a layout.
     */
    private Customer customer;
    private CreditStructure creditStructure;

    public ViewLoanDetailOverviewCard(Context context, AttributeSet set) {
        super(context, set);
        init(context);
    }

    public ViewLoanDetailOverviewCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    public ViewLoanDetailOverviewCard(Context context, Customer customer, CreditStructure creditStructure) {
        super(context);
        this.customer = customer;
        this.creditStructure = creditStructure;

        init(context);
    }

    public CreditStructure getCreditStructure() {
        return creditStructure;
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_loan_detail_overview_card, this);
        // Inflated from a layout (the attribute-set constructors), the view has no
        // credit structure to show yet.
        if (creditStructure != null) {
            initializeView();
        }
    }

    /**
     * Queries the server again for this loan and updates only the available-credit row from the
     * reply.
     */
    private void getAvailableCredit() {
        // The loan identifier fills the string's single %s as the quoted loanNumber argument. The
        // query requests several fields, but only availableCredit is read from the reply.
        String graphQLStr = String.format("{ creditStructure (loanNumber:\"%s\") { creditLimit availableCredit disbursementInformation { tppSupported purposeRequired maskedBankAccount dailyLimit } purposeOptions { description abbreviation }} }",creditStructure.getIdentifier(),customer.getBusinessPartnerNumber());

        CreditFacilityService.Parameters parameter = new CreditFacilityService.Parameters(graphQLStr);
        Call<DisbursementInformationStructure.Response> call = ServiceGenerator.getInstance(getContext()).createService(CreditFacilityService.class).getNewDisbursementInformation(parameter);

        // Content is hidden and the spinner shown before enqueueing. Both callbacks undo this, so
        // the card never stays stuck on the spinner once the call ends.
        findViewById(R.id.view_loan_detail_overview_card_content).setVisibility(GONE);
        findViewById(R.id.fragment_progressBar).setVisibility(VISIBLE);

        call.enqueue(new Callback<DisbursementInformationStructure.Response>() {
            @Override
            public void onResponse(Call<DisbursementInformationStructure.Response> call, final Response<DisbursementInformationStructure.Response> response) {
                Toolbox.log(TAG, "onResponse(): " + response.code());

                // Visibility is restored before the reply is checked, so an error or empty reply
                // still brings the content back.
                findViewById(R.id.view_loan_detail_overview_card_content).setVisibility(VISIBLE);
                findViewById(R.id.fragment_progressBar).setVisibility(GONE);

                // Error responses carry no body
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null
                        && response.body().getData().getCreditStructure() != null) {
                    // A non-successful reply, an empty body or one without the loan's data leaves
                    // the amount already on screen unchanged.
                    float availableCredit = response.body().getData().getCreditStructure().getAvailableCredit();
                    // The float is widened to double. Whether it is shown still depends on the
                    // stored structure, as setAvailableCredit decides visibility from that and not
                    // from this value.
                    setAvailableCredit(availableCredit);
                }

            }

            @Override
            public void onFailure(Call<DisbursementInformationStructure.Response> call, Throwable t) {
                Toolbox.log(TAG, "onFailure()");

                // A failed call only restores the content. No error is shown, and the previously
                // displayed amount stays.
                findViewById(R.id.view_loan_detail_overview_card_content).setVisibility(VISIBLE);
                findViewById(R.id.fragment_progressBar).setVisibility(GONE);
            }
        });
    }

    /**
     * The synchronous rows are filled first. setInterestOnArrears may start a request whose result
     * arrives after this method returns.
     */
    private void initializeView(){
        setTopBorderColor();
        setCardTitle();
        setRemainingAmortizationInformation();
        setInterestRate();

        setMaturityDate();

        // A null stored credit is passed as 0, but setAvailableCredit hides the row whenever the
        // stored value is null, so that 0 is never displayed.
        setAvailableCredit(creditStructure.getAvailableCredit() == null ? 0 : creditStructure.getAvailableCredit());
        setInterestOnArrears();
    }

    public void setTopBorderColor() {
        View topBorder = findViewById(R.id.view_loan_detail_overview_card_top_background);
        topBorder.setBackground(getHighlightColor());
    }

    public void setCardTitle() {
        TextView title = findViewById(R.id.view_loan_detail_overview_card_title);
        title.setText(getResources().getString(R.string.title_overview));
    }

    public void setRemainingAmortizationInformation() {
        TextView remainingAmortizationTitle = findViewById(R.id.view_loan_detail_overview_card_next_remaining_amort_title);
        TextView remainingAmortization = findViewById(R.id.view_loan_detail_overview_card_next_remaining_amort);

        // Remaining amortization applies only to term and USD loans; for other categories both the
        // title and the value are hidden.
        if(creditStructure.getLoanCategoryType().isTerm() || creditStructure.getLoanCategoryType().isUSD()) {
            remainingAmortizationTitle.setText(getResources().getString(R.string.loans_remaining_amortization));
            remainingAmortization.setText(getRemainingAmortizationDescription());
        } else {
            remainingAmortizationTitle.setVisibility(GONE);
            remainingAmortization.setVisibility(GONE);
        }
    }

    private String getRemainingAmortizationDescription(){
        String remainingAmortizationText;
        // A null month count counts as 0. For 30 months the text is 30 / 12 = 2 years and 30 % 12
        // = 6 months, giving "2 <years_and> 6 <months>". Zero or a negative count falls to the
        // fixed "0 ... 0" text.
        int months = (creditStructure.getRemainingAmortizationInMonths() == null) ? 0 : creditStructure.getRemainingAmortizationInMonths();

        if (months > 0) {
            remainingAmortizationText = (months / 12) + " " + getResources().getString(R.string.years_and) + " " + (months % 12) + " " + getResources().getString(R.string.months);
        } else {
            remainingAmortizationText = "0 " + getResources().getString(R.string.years_and) + " 0 " + getResources().getString(R.string.months);
        }
        return remainingAmortizationText;
    }

    private void setInterestRate(){
        TextView interestRateTitle = findViewById(R.id.view_loan_detail_overview_card_interest_rate_label);
        TextView interestRate = findViewById(R.id.view_loan_detail_overview_card_interest_rate_desc);

        // An empty or null interest type hides the row. Otherwise the formatted rate is followed
        // by a space and the type text.
        if(Strings.isNullOrEmpty(creditStructure.getInterestType())){
            interestRateTitle.setVisibility(GONE);
            interestRate.setVisibility(GONE);
        } else {
            interestRateTitle.setText(getResources().getString(R.string.loans_interest_rate));
            interestRate.setText(FccInterestRateFormatter.toString(creditStructure.getInterestRate(), 1) + " " + creditStructure.getInterestType());
        }
    }

    private void setMaturityDate() {
        RelativeLayout matureDateLayout = findViewById(R.id.view_loan_detail_overview_card_mat_date);
        // The maturity date is shown only for term and USD loans and is parsed from a yyyyMMdd
        // string. Other categories hide the whole layout.
        if(creditStructure.getLoanCategoryType().isTerm() || creditStructure.getLoanCategoryType().isUSD()) {
            TextView matureDateTitle = findViewById(R.id.view_loan_detail_overview_card_mat_date_label);
            TextView matureDate = findViewById(R.id.view_loan_detail_overview_card_mat_date_desc);
            matureDateTitle.setText(getResources().getString(R.string.loans_maturity_date));
            matureDate.setText(FccDateFormatter.toStringMonthDayYear(FccDateFormatter.toDate(creditStructure.getMaturityDate(), "yyyyMMdd")));
        } else {
            matureDateLayout.setVisibility(GONE);
        }
    }

    /**
     * The argument supplies the displayed amount, but visibility comes from the stored structure.
     * It must have a non-null available credit and be a revolving or crop-input loan.
     */
    private void setAvailableCredit(double availableCredit){
        RelativeLayout availableCreditLayout = findViewById(R.id.view_loan_detail_overview_card_available_credit);
        if(creditStructure.getAvailableCredit() != null &&
                (creditStructure.getLoanCategoryType().isRevolving() || creditStructure.getLoanCategoryType().isCropInput())){
            TextView availableCreditLabel = findViewById(R.id.view_loan_detail_overview_card_available_credit_label);
            TextView availableCreditAmount = findViewById(R.id.view_loan_detail_overview_card_available_credit_amount);
            availableCreditLabel.setText(getResources().getString(R.string.loans_available_credit));
            availableCreditAmount.setText(FccCurrencyFormatter.toString(availableCredit));
        } else {
            // Nothing in this class sets this layout VISIBLE again, so once it is hidden a later
            // refresh cannot bring the row back.
            availableCreditLayout.setVisibility(GONE);
        }
    }

    private void setInterestOnArrears() {
        // Only crop-input loans trigger the properties request; for other loans the arrears rows
        // keep whatever visibility the layout gives them.
        if(creditStructure.getLoanCategoryType().isCropInput()) {
            toggleInterestOnArrears();
        }
    }

    private void setInterestOnArrearsRate() {
        TextView interestOnArrearsRate = findViewById(R.id.view_loan_detail_overview_card_interest_arrears_rate_desc);
        interestOnArrearsRate.setText(FccInterestRateFormatter.toString(creditStructure.getInterestRateOnArrears(), 1));
    }

    /**
     * Asks the server's application properties whether to hide the crop-input arrears rate. The
     * answer shows either the rate row or the disclaimer, and never both.
     */
    private void toggleInterestOnArrears() {
        ApplicationPropertiesService service = ServiceGenerator.getInstance(getContext()).createService(ApplicationPropertiesService.class);
        Call<ApplicationProperties> call = service.getApplicationProperties();
        call.enqueue(new Callback<ApplicationProperties>() {
            @Override
            public void onResponse(Call<ApplicationProperties> call, Response<ApplicationProperties> response) {
                Log.d(TAG, "checkForAppUpdates() onResponse: " + Integer.toString(response.code()));
                // Only an exact 200 is acted on. Any other status, including other 2xx codes,
                // leaves both arrears views at their layout visibility.
                if(response.code() == HttpsURLConnection.HTTP_OK) {
                    boolean hideCropInputInterestOnArrears = response.body().getHideCropInputInterestOnArrears();
                    if(!hideCropInputInterestOnArrears) {
                        findViewById(R.id.view_loan_detail_overview_card_interest_arrears_rate).setVisibility(VISIBLE);
                        setInterestOnArrearsRate();
                    } else {
                        // When the flag is set, the disclaimer appears in place of the rate and an
                        // analytics error event is recorded for the properties lookup.
                        findViewById(R.id.view_loan_detail_overview_card_interest_arrears_disclaimer).setVisibility(VISIBLE);
                        FccAnalyticEvents.trackError(getContext(), FccAnalyticEvents.errorPropertiesGet, null);
                    }
                }
            }

            @Override
            public void onFailure(Call<ApplicationProperties> call, Throwable t) {
                // On a transport failure neither arrears view is changed. The failure is only
                // tracked and logged.
                FccAnalyticEvents.trackError(getContext(), "App Properties - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                Log.d(TAG, "checkForAppUpdates() onFailure", t);
            }
        });
    }

    /**
     * This is the same category-to-colour cascade as the list card: the first matching category
     * wins, and anything else gets the admin colour.
     */
    public ColorDrawable getHighlightColor() {
        if(creditStructure.getLoanCategoryType().isRevolving()) {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.revolvingLoans));
        } else if (creditStructure.getLoanCategoryType().isTerm()) {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.termLoans));
        } else if (creditStructure.getLoanCategoryType().isUSD()) {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.usdollarLoans));
        } else if(creditStructure.getLoanCategoryType().isCropInput()) {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.allianceLoans));
        } else {
            return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.admin));
        }
    }

    /**
     * Refresh updates only the available credit; every other row keeps the values set at
     * construction. It needs a card built with the customer and structure, since the query reads
     * the structure.
     */
    public void refresh(){
        getAvailableCredit();
    }
}
