/*
 * Shows a card for a crop-input loan and hides itself for any other loan category. The card always
 * gets its border colour and a label with today's date. For crop-input loans, setPayoffAmount
 * requests the payoff amount and shows a progress bar while it waits. Only after that request
 * succeeds does getCropYears request the crop years. That second response fills the years summary
 * and attaches the click listener, which opens ActivityCropYears with the credit structure, the
 * crop-year list and the payoff amount. Because the calls are chained this way, payoffAmount is
 * already set whenever the card becomes clickable.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityCropYears;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.CropYear;
import ca.elvano.fccmobilecustomer.models.LoanCategoryType;
import ca.elvano.fccmobilecustomer.models.LoanPayoffAmount;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import java.util.ArrayList;
import java.util.Date;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ViewLoanDetailsCropYearInfo extends LinearLayout
{
    /**
     * Log tag for getCropYears; setPayoffAmount logs under its own local tag instead.
     */
    private static final String TAG = "ViewLoanDetailsCropYear";
    /**
     * Stays 0.0 until the payoff response succeeds; only then is it passed to ActivityCropYears.
     */
    private double payoffAmount;

    /**
     * Replaced by a new list at the start of getCropYears and then by the response's list.
     * ArrayList is Serializable, so it travels through the Serializable extra overload.
     */
    private ArrayList<CropYear> cropYearTotals = new ArrayList<>();
    private CreditStructure creditStructure;

    /**
     * creditStructure must be non-null, because initializeView dereferences it straight away.
     */
    public ViewLoanDetailsCropYearInfo(Context context, CreditStructure creditStructure)
    {
        super(context);
        this.creditStructure = creditStructure;
        View.inflate(getContext(), R.layout.view_loan_detail_crop_year_info, this);
        initializeView();
    }

    private void initializeView()
    {
        setTopBorderColor();

        // The border and date are set before the category check, so a card hidden by that check
        // still has them filled in.
        setDate();

        // Compares against the enum constant by identity; only CROP_INPUT cards go on to make
        // network requests.
        if (creditStructure.getLoanCategoryType() != LoanCategoryType.CROP_INPUT)
        {
            setVisibility(GONE);
        }
        else
        {
            setPayoffAmount();
        }
    }

    /**
     * Only called after a successful crop-years response, so until then, or after any failure,
     * tapping the card does nothing.
     */
    private void initializeOnClickCardClick()
    {
        setOnClickListener(new OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(getContext(), ActivityCropYears.class);

                intent.putExtra(ActivityCropYears.API_KEY_CREDIT_FACILITY, creditStructure);
                intent.putExtra(ActivityCropYears.API_KEY_CROP_YEAR_TOTALS, cropYearTotals);
                intent.putExtra(ActivityCropYears.API_KEY_PAYOFF_AMOUNT, payoffAmount);

                getContext().startActivity(intent);
            }
        });
    }

    private void setTopBorderColor()
    {
        findViewById(R.id.view_loan_detail_crop_year_info_card_top_background).setBackground(getHighlightColor());
    }

    private void setDate()
    {
        ((TextView) findViewById(R.id.crop_year_text_date)).setText(getResources().getString(R.string.cropyear_amounts_due) + FccDateFormatter.toStringMonthDayYear(new Date()));
    }

    /**
     * Checks the category flags in order (revolving, term, USD, crop input) and the first match
     * wins. A crop-input loan turns pastdue only when its past-due amount is above zero; for
     * example, 0.00 gives allianceLoans. If no flag matches, the colour is admin.
     */
    private ColorDrawable getHighlightColor()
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
            if (creditStructure.getPastDueAmount() > 0.00)
            {
                return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.pastdue));
            }
            else
            {
                return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.allianceLoans));
            }
        }

        return new ColorDrawable(ContextCompat.getColor(getContext(), R.color.admin));
    }

    /**
     * Runs only from the successful payoff callback, so it is the second step of the request
     * chain.
     */
    private void getCropYears()
    {
        LinearLayout cropYearInfoOverview = findViewById(R.id.crop_year_info_overview);
        ProgressBar progressBar = findViewById(R.id.fragment_progressBar);
        String creditStructureNumber = creditStructure.getIdentifier();
        // Cleared first, so a list from an earlier call is not kept.
        cropYearTotals = new ArrayList<>();

        // The loan identifier goes inside quotes in a query asking for each crop year's year, due
        // date and principal balance.
        String body = String.format("{ creditStructure (loanNumber:\"%s\") { cropYears { year paymentDueDate principalBalance } } } ", creditStructureNumber);

        CreditFacilityService.Parameters params = new CreditFacilityService.Parameters(body);
        Call<CropYear.CropYearTotalsResponse> getCropYearsResponseCall = ServiceGenerator.getInstance(getContext()).createService(CreditFacilityService.class).getCropYears(params);
        getCropYearsResponseCall.enqueue(new Callback<CropYear.CropYearTotalsResponse>()
        {
            @Override
            public void onResponse(Call<CropYear.CropYearTotalsResponse> call, Response<CropYear.CropYearTotalsResponse> response)
            {
                Toolbox.log(TAG, "onResponse(): " + response.code());

                // The overview is shown here on any server response. A successful but empty result
                // hides it again further down.
                progressBar.setVisibility(GONE);
                cropYearInfoOverview.setVisibility(VISIBLE);

                // For any other response, the overview stays visible with its years text unset and
                // no click listener.
                if (response.isSuccessful() && response.body() != null && response.body().getData() != null
                        && response.body().getData().getCreditStructure() != null)
                {
                    // The cast requires the model to return an ArrayList instance.
                    cropYearTotals = (ArrayList<CropYear>)response.body().getData().getCreditStructure().getCropYears();

                    if (!cropYearTotals.isEmpty())
                    {
                        populateOverView();
                    }
                    else
                    {
                        cropYearInfoOverview.setVisibility(GONE);
                    }

                    // The listener is attached even when the list is empty, so the card can still
                    // open ActivityCropYears.
                    initializeOnClickCardClick();
                }
            }

            @Override
            public void onFailure(Call<CropYear.CropYearTotalsResponse> call, Throwable t)
            {
                Toolbox.log(TAG, "onFailure()");

                progressBar.setVisibility(GONE);
                cropYearInfoOverview.setVisibility(GONE);
            }
        });
    }

    /**
     * Hides the overview and shows the progress bar before the request, so only the spinner is
     * visible while the chain runs.
     */
    private void setPayoffAmount()
    {
        LinearLayout cropYearInfoOverview = findViewById(R.id.crop_year_info_overview);
        ProgressBar progressBar = findViewById(R.id.fragment_progressBar);
        String tag = "ViewLoanDetailCropYearInfo";

        cropYearInfoOverview.setVisibility(GONE);
        progressBar.setVisibility(VISIBLE);


        if (creditStructure.getLoanCategoryType() != LoanCategoryType.CROP_INPUT)
        {                   // The payoff amount is only requested for Crop Input loans.
            return;
        }

        String body = String.format("{ creditStructure (loanNumber:\"%s\") { payoffAmount} } ", creditStructure.getIdentifier());
        CreditFacilityService.Parameters params = new CreditFacilityService.Parameters(body);

        Call<LoanPayoffAmount.LoanPayoffAmountResponse> getLoanPayoffAmountCall =
                ServiceGenerator.getInstance(getContext())
                                .createService(CreditFacilityService.class)
                                .getPayoffAmount(params);
        getLoanPayoffAmountCall.enqueue(new Callback<LoanPayoffAmount.LoanPayoffAmountResponse>()
        {
            @Override
            public void onResponse(Call<LoanPayoffAmount.LoanPayoffAmountResponse> call, Response<LoanPayoffAmount.LoanPayoffAmountResponse> response)
            {
                Toolbox.log(tag, "onResponse(): " + response.code());

                if (response.isSuccessful() && response.body() != null && response.body().getData() != null
                        && response.body().getData().getCreditStructure() != null)
                {
                    LoanPayoffAmount.LoanPayoffAmountCreditStructure payoffStructure = response.body().getData().getCreditStructure();
                    // Stored before getCropYears runs, so the click listener it later attaches
                    // passes this value.
                    payoffAmount = payoffStructure.getPayoffAmount();

                    getCropYears();
                }
                else
                {
                    // Without the payoff amount the summary stays hidden and the card unclickable.
                    progressBar.setVisibility(GONE);
                }
            }

            @Override
            public void onFailure(Call<LoanPayoffAmount.LoanPayoffAmountResponse> call, Throwable t)
            {
                Toolbox.log(tag, "onFailure()");
                // The overview was hidden above and stays hidden, and no click listener is ever
                // set on this path.
                progressBar.setVisibility(GONE);
            }
        });

    }

    /**
     * Joins the years with ", ". For two crop years Y1 and Y2, the loop builds "Y1, Y2, " and the
     * substring leaves "Y1, Y2". It relies on cropYearTotals being non-empty, which its only
     * caller checks first.
     */
    private void populateOverView()
    {
        TextView years = findViewById(R.id.crop_year_text_years);
        String commaYears = "";

        for (CropYear cropYear : cropYearTotals)
        {
            commaYears = String.format("%s%s, ", commaYears, String.valueOf(cropYear.getYear()));
        }
        years.setText(commaYears.substring(0, commaYears.length() - 2));   // substring() gets rid of final space and comma.
    }
}
