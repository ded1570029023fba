/*
 * Shows a summary once a disbursement has been requested, built only from intent extras: the loan
 * label and identifier, a message chosen by whether express transfer was used, today's date, the
 * masked bank account from the disbursement-information response, and the requested amount. No
 * network call is made here, and the single button closes the screen.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.DisbursementInformationStructure;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import com.google.common.base.Strings;

import java.util.Date;

public class ActivityDisbursementsConfirmation extends Activity_Base {

    /**
     * Extra keys: the credit structure and the bank account response are read as Serializable, the
     * loan account and amount as strings, and the express flag as a boolean.
     */
    public static String KEY_CREDIT_STRUCTURE = "KEY_CREDIT_STRUCTURE";
    public static String KEY_LOAN_ACCOUNT = "KEY_LOAN_ACCOUNT";
    public static String KEY_AMOUNT_REQUESTED = "KEY_AMOUNT_REQUESTED";
    public static String KEY_IS_EXPRESS_TRANSFER = "KEY_IS_EXPRESS_TRANSFER";
    public static String KEY_DISBURSEMENT_BANK_ACCOUNT_RESPONSE = "KEY_DISBURSEMENT_BANK_ACCOUNT_RESPONSE";

    CreditStructure creditStructure;
    String loanAccount;
    /**
     * Shown exactly as received, so the caller must pass it already formatted for display.
     */
    String loanAmountRequested;
    DisbursementInformationStructure.Response disbursementBankAccountResponse;
    /**
     * getBoolean gives false when the extra is absent, which selects the non-express message.
     */
    boolean isExpressTransfer;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disbursements_confirmation);

        disbursementBankAccountResponse = ((DisbursementInformationStructure.Response) getIntent().getExtras().getSerializable(KEY_DISBURSEMENT_BANK_ACCOUNT_RESPONSE));
        creditStructure = ((CreditStructure) getIntent().getExtras().getSerializable(KEY_CREDIT_STRUCTURE));
        loanAccount = getIntent().getExtras().getString(KEY_LOAN_ACCOUNT);
        loanAmountRequested = getIntent().getExtras().getString(KEY_AMOUNT_REQUESTED);
        isExpressTransfer = getIntent().getExtras().getBoolean(KEY_IS_EXPRESS_TRANSFER);

        Toolbox.log(TAG, "loanAccount: " + loanAccount);
        Toolbox.log(TAG, "loanAmountRequested: " + loanAmountRequested);
        Toolbox.log(TAG, "isExpressTransfer: " + isExpressTransfer);

        // toolbar controls
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // Hides the left placeholder; up navigation is not enabled here, so the button is the only
        // way out besides the system back action.
        findViewById(R.id.toolbar_placeholder_left).setVisibility(View.INVISIBLE);
        ((TextView) findViewById(R.id.toolbar_textview)).setText(getString(R.string.disbursements_8));

        setText();

        // Finishing returns to whichever screen is below this one; no result is sent back.
        findViewById(R.id.activity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    /**
     * The date shown is the device's current date when the screen opens, not a date from the
     * server, and the loan identifier fills two separate fields.
     */
    private void setText() {
        ((TextView) findViewById(R.id.disbursements_confirmation_loan_name)).setText(getNickName());

        ((TextView) findViewById(R.id.disbursements_confirmation_loan_account_number_1)).setText(creditStructure.getIdentifier());

        // Express transfer shows the disbursements_confirmation_3 text; otherwise, including when
        // the extra was absent, disbursements_confirmation_2 is shown.
        if(isExpressTransfer) {
            ((TextView) findViewById(R.id.disbursements_confirmation_message)).setText(getString(R.string.disbursements_confirmation_3));
        } else {
            ((TextView) findViewById(R.id.disbursements_confirmation_message)).setText(getString(R.string.disbursements_confirmation_2));
        }

        ((TextView) findViewById(R.id.disbursements_confirmation_date)).setText(FccDateFormatter.toStringMonthDayYear(new Date()));

        ((TextView) findViewById(R.id.disbursements_confirmation_loan_account_number_2)).setText(creditStructure.getIdentifier());

        ((TextView) findViewById(R.id.disbursements_confirmation_masked_bank_account)).setText(getMaskedBankAccount());

        ((TextView) findViewById(R.id.disbursements_confirmation_amount_requested)).setText(loanAmountRequested);
    }

    /**
     * Same label rules as the loan screens: activity title with no credit structure, then
     * nickname, then partner name for crop-input loans, else product name.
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

    private String getMaskedBankAccount() {
        // Walks the nested response with no null checks, so the caller must pass a response whose
        // data, credit structure and disbursement information are all present.
        return disbursementBankAccountResponse.getData().getCreditStructure().getDisbursementInformation().getMaskedBankAccount();
    }
}
