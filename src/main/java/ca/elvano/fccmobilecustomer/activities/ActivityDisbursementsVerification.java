/*
 * Shows the final review screen for a loan disbursement, built entirely from intent extras that
 * the previous screen must supply. onCreate reads those extras into fields, and then fills the
 * loan account header, the amount and the transfer method. Edit simply closes the screen. Transfer
 * Funds converts the displayed amount to a number, posts a DisbursementRequest for the credit
 * structure's identifier and blocks the UI with a progress dialog. A successful response records
 * an analytics event, opens the confirmation screen and finishes with RESULT_OK. Any other outcome
 * records an error event and shows a dialog, leaving the screen open.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.DisbursementInformationStructure;
import ca.elvano.fccmobilecustomer.models.DisbursementRequest;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.views.ViewLoanAccountInfo;

import com.google.common.base.Strings;

import java.util.HashMap;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityDisbursementsVerification extends Activity_Base {
    /**
     * Extra keys the caller must put on the launching intent. onCreate reads every one of them
     * through getExtras(), which returns null when the intent carries no extras, so launching
     * without extras fails in onCreate.
     */
    public static String KEY_AMOUNT_REQUESTED = "KEY_AMOUNT_REQUESTED";
    public static String KEY_IS_EXPRESS_TRANSFER = "KEY_IS_EXPRESS_TRANSFER";
    public static String KEY_PURPOSE = "KEY_PURPOSE";
    public static String KEY_DISBURSEMENT_BANK_ACCOUNT_RESPONSE = "KEY_DISBURSEMENT_BANK_ACCOUNT_RESPONSE";
    public static String KEY_CREDIT_STRUCTURE = "KEY_CREDIT_STRUCTURE";
    public static String KEY_LOAN_ACCOUNT = "KEY_LOAN_ACCOUNT";
    public static String KEY_BUSINESS_PARTNER_NUMBER = "KEY_BUSINESS_PARTNER_NUMBER";

    private String businessPartnerNumber;
    /**
     * Supplies the credit limit, available credit, daily limit and masked bank account shown in
     * the header, and is passed on unchanged to the confirmation screen.
     */
    private DisbursementInformationStructure.Response disbursementBankAccountResponse;
    private CreditStructure creditStructure;
    private String loanAccount;
    /**
     * Kept as the formatted text the user saw, so it is displayed and forwarded verbatim; it is
     * turned into a number only when the request is sent.
     */
    private String loanAmountRequested;
    /**
     * Selects the transfer method label and whether the express message is shown, and is sent in
     * the request.
     */
    private boolean isExpressTransfer;
    private String purpose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disbursements_verification);

        // The two model objects arrive as Serializable extras and are cast back to their types.
        disbursementBankAccountResponse = (DisbursementInformationStructure.Response) getIntent().getExtras().getSerializable(KEY_DISBURSEMENT_BANK_ACCOUNT_RESPONSE);
        creditStructure = (CreditStructure) getIntent().getExtras().getSerializable(KEY_CREDIT_STRUCTURE);
        loanAccount = getIntent().getExtras().getString(KEY_LOAN_ACCOUNT);
        loanAmountRequested = getIntent().getExtras().getString(KEY_AMOUNT_REQUESTED);
        isExpressTransfer = getIntent().getExtras().getBoolean(KEY_IS_EXPRESS_TRANSFER);
        purpose = getIntent().getExtras().getString(KEY_PURPOSE);
        businessPartnerNumber = getIntent().getExtras().getString(KEY_BUSINESS_PARTNER_NUMBER);
        Toolbox.log(TAG, "loanAccount: " + loanAccount);
        Toolbox.log(TAG, "loanAmountRequested: " + loanAmountRequested);
        Toolbox.log(TAG, "isExpressTransfer: " + isExpressTransfer );
        Toolbox.log(TAG, "purpose: " + purpose);

        // Get a handle to the Toolbar, and make it act as the ActionBar
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        // Assign the text in the toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        TextView toolbarText = findViewById(R.id.toolbar_textview);
        toolbarText.setText(getString(R.string.disbursements_8));

        // These calls must run after the extras are read above, because each one renders from
        // those fields.
        setLoanAccountInfo();
        setText();
        setEditButton();
        setTransferFundsButton();
    }

    /**
     * Takes the name and identifier from the creditStructure extra, but takes every figure from
     * the credit structure nested in the bank account response.
     */
    private void setLoanAccountInfo() {
        ViewLoanAccountInfo viewLoanAccountInfo = findViewById(R.id.disbursements_loan_account_info);
        viewLoanAccountInfo.updateUI(getNickName(),
                                creditStructure.getIdentifier(),
                                getMaskedBankAccount(),
                                disbursementBankAccountResponse.getData().getCreditStructure().getCreditLimit(),
                                disbursementBankAccountResponse.getData().getCreditStructure().getAvailableCredit(),
                                disbursementBankAccountResponse.getData().getCreditStructure().getDisbursementInformation().getDailyLimit());
    }

    private String getMaskedBankAccount() {
        return disbursementBankAccountResponse.getData().getCreditStructure().getDisbursementInformation().getMaskedBankAccount();
    }

    /**
     * Both branches set the label and the message visibility explicitly, so the result does not
     * depend on the defaults in the layout.
     */
    private void setText() {
        TextView amountRequestedTextView = (TextView) findViewById(R.id.disbursements_verification_amount_requested);
        amountRequestedTextView.setText(loanAmountRequested);

        if (isExpressTransfer) {
            TextView transferMethodTextView = (TextView) findViewById(R.id.disbursements_verification_transfer_method);
            transferMethodTextView.setText(R.string.disbursements_4);

            View expressMessage = findViewById(R.id.disbursements_express_transfer_message);
            expressMessage.setVisibility(View.VISIBLE);
        } else {
            TextView transferMethodTextView = (TextView) findViewById(R.id.disbursements_verification_transfer_method);
            transferMethodTextView.setText(R.string.disbursements_3);

            View expressMessage = findViewById(R.id.disbursements_express_transfer_message);
            expressMessage.setVisibility(View.GONE);
        }
    }

    /**
     * Finishing without a result returns the user to the previous screen to change the values;
     * this screen holds no state of its own to save.
     */
    private void setEditButton() {
        View editButton = findViewById(R.id.disbursements_verification_edit);
        editButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    private void setTransferFundsButton() {
        View transferFundsButton = findViewById(R.id.disbursements_verification_transfer_funds);
        transferFundsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                validateTransferForLoan();
            }
        });
    }

    private void validateTransferForLoan() {
        // Keeps only the digits, then divides by 100, so "$1,234.56" (or the French "1 234,56 $")
        // becomes "123456" and then 1234.56. This relies on the displayed amount always having two
        // decimal digits. An amount with no digits makes parseDouble throw NumberFormatException.
        double loanAmountRequestedAsDouble = Double.parseDouble(loanAmountRequested.replaceAll("[^0-9]","")) / 100;
        Toolbox.log(TAG, "validateTransferForLoan() - loanAmountRequestedAsDouble: " + loanAmountRequestedAsDouble);
        DisbursementRequest disbursementRequest = new DisbursementRequest(loanAmountRequestedAsDouble, isExpressTransfer, purpose);
        // Posts to the same identifier that is shown in the header. The call is only built here;
        // nothing is sent until enqueue below.
        final Call<Void> call = ServiceGenerator.getInstance(getContext()).createService(CreditFacilityService.class).sendDisbursementRequest(creditStructure.getIdentifier(), disbursementRequest);

        // Neither Back nor a touch outside dismisses the dialog, so Transfer Funds cannot be
        // tapped again while the transfer is pending.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(false);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        // The request runs in the background and Retrofit delivers the callback on the main
        // thread, so the callbacks can touch views and start activities. Both callbacks dismiss
        // the progress dialog first, which re-enables the screen.
        call.enqueue(new Callback<Void>() {
            @Override
            public void onResponse(Call<Void> call, Response<Void> response) {
                Toolbox.log(TAG, "onResponse(): " + response.code());
                progressDialog.dismiss();
                // Only a 2xx status counts as success; the response body is Void and is ignored.
                if (response.isSuccessful()) {
                    // Log to the analytics service
                    HashMap<String, Object> eventAttributes = new HashMap<>();
                    eventAttributes.put("Product Name", creditStructure.getProductName());
                    // The analytics attributes are read back from the request that was actually
                    // sent. The purpose is added only when it is non-null, so a transfer without a
                    // purpose omits that attribute.
                    eventAttributes.put("Transfer Method", disbursementRequest.getDisbursementMethod());
                    if (disbursementRequest.getPurpose() != null) {
                        eventAttributes.put("Purpose", disbursementRequest.getPurpose());
                    }
                    FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.disbursementsTransferCompleted, eventAttributes);

                    // Navigate to ActivityDisbursementsConfirmation.java
                    Intent intent = new Intent(getContext(), ActivityDisbursementsConfirmation.class);
                    // Forwards the same data this screen received, except the purpose and the
                    // business partner number. The amount is passed as the original formatted
                    // text, not the parsed double.
                    intent.putExtra(ActivityDisbursementsConfirmation.KEY_DISBURSEMENT_BANK_ACCOUNT_RESPONSE, disbursementBankAccountResponse);
                    intent.putExtra(ActivityDisbursementsConfirmation.KEY_CREDIT_STRUCTURE, creditStructure);
                    intent.putExtra(ActivityDisbursementsConfirmation.KEY_LOAN_ACCOUNT, loanAccount);
                    intent.putExtra(ActivityDisbursementsConfirmation.KEY_AMOUNT_REQUESTED, loanAmountRequested);
                    intent.putExtra(ActivityDisbursementsConfirmation.KEY_IS_EXPRESS_TRANSFER, isExpressTransfer);
                    startActivity(intent);

                    // Finish the Activity
                    setResult(RESULT_OK);
                    // RESULT_OK tells the caller that the transfer went through. Finishing removes
                    // this screen, so Back on the confirmation screen does not return here and the
                    // transfer cannot be sent again.
                    finish();
                } else {
                    // Log to the analytics service
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.disbursementsTransferFailed,null);

                    // Show an error dialog
                    DialogText dialogText = DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok));
                    // On a non-2xx response the screen stays open, so the user can tap Transfer
                    // Funds again once the dialog is closed.
                    dialogText.show(getSupportFragmentManager(),"DialogText");
                }
            }

            @Override
            public void onFailure(Call<Void> call, Throwable t) {
                // Network or conversion failures get the same analytics event and dialog as a
                // non-2xx response.
                Toolbox.log(TAG, "onFailure()");
                progressDialog.dismiss();

                // Log to the analytics service
                FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.disbursementsTransferFailed,null);

                // Show an error dialog
                DialogText dialogText = DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok));
                dialogText.show(getSupportFragmentManager(),"DialogText");
            }
        });
    }

    /**
     * Picks the display name in order of preference. For example, a Crop Input structure with an
     * empty nickname shows its customer-facing business partner name. A non-Crop Input structure
     * with a null nickname shows its product name.
     */
    public String getNickName() {
        if (creditStructure == null) {
            // With no credit structure, the name falls back to the activity's title.
            return getTitle().toString();
        } else if (Strings.isNullOrEmpty(creditStructure.getNickName())) {

            // If the nick name is null or empty, and it is Crop Input, attempt to return the Customer Facing BP Name
            if (creditStructure.getLoanCategoryType().isCropInput()) {
                return creditStructure.getCustomerFacingBusinessPartnerName();
            } else {

                // If the nick name is null or empty, and it is NOT Crop Input, return the product name
                return creditStructure.getProductName();
            }
        } else {

            // If the nick name is not null or empty, return the nick name
            return creditStructure.getNickName();
        }
    }

}
