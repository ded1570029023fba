package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.widget.LinearLayout;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.DisbursementPermissions;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Card with the new-transfer and disbursement-history buttons. Their click listeners are set by
 * the hosting screen. The card stays hidden until the server says the loan is disbursable.
 */
public class ViewLoanDisbursementCard extends LinearLayout {

    protected final String TAG = this.getClass().getSimpleName();

    private CreditStructure creditStructure;

    public ViewLoanDisbursementCard(Context context, Customer customer, CreditStructure creditStructure) {
        super(context);
        this.creditStructure = creditStructure;
        init(context);
    }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.view_loan_disbursement_card, this);

        // Hidden until the permission call answers that the loan is disbursable.
        setVisibility(GONE);
        getDisbursementPermission();
    }

    private void getDisbursementPermission() {
        String query = String.format(CreditFacilityService.DISBURSEMENT_PERMISSION_STRING, creditStructure.getIdentifier());
        CreditFacilityService.Parameters parameters = new CreditFacilityService.Parameters(query);

        Call<DisbursementPermissions.Response> call = ServiceGenerator.getInstance(getContext())
                .createService(CreditFacilityService.class)
                .getDisbursementPermission(parameters);

        call.enqueue(new Callback<DisbursementPermissions.Response>() {
            @Override
            public void onResponse(Call<DisbursementPermissions.Response> call, Response<DisbursementPermissions.Response> response) {
                DisbursementPermissions.Response permissionResponse = response.body();

                // Anything but a body whose credit structure is disbursable keeps the card hidden.
                if (permissionResponse != null
                        && permissionResponse.getData() != null
                        && permissionResponse.getData().getDisbursementPermissions() != null
                        && permissionResponse.getData().getDisbursementPermissions().isDisbursable()) {
                    setVisibility(VISIBLE);
                    FccAnalyticEvents.trackAction(getContext(), FccAnalyticEvents.disbursableLoanDisplayed, null);
                }
            }

            @Override
            public void onFailure(Call<DisbursementPermissions.Response> call, Throwable t) {
                // A failed check leaves the card hidden.
                Log.d(TAG, "getDisbursementPermission() failure.", t);
            }
        });
    }
}
