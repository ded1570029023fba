/*
 * Shows a loan's disbursement history as a list under a header with the loan label, number, credit
 * limit and available credit. Two requests run in a fixed order: setupToolbar starts the
 * disbursement-information request, and its successful response stores the limit, available credit
 * and masked account before it starts the history request, whose response fills the list. The
 * progress bar stays visible across both requests and each callback hides it before it ends.
 * Missing data or a network failure ends with an error dialog instead of the list.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.adapters.AdapterListDisbursementHistory;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.DisbursementHistory;
import ca.elvano.fccmobilecustomer.models.DisbursementHistoryElement;
import ca.elvano.fccmobilecustomer.models.DisbursementInformationStructure;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;

import com.google.common.base.Strings;

import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityDisbursementsHistory extends Activity_Base {

    /**
     * Intent extra keys: the customer and credit structure are read as Serializable and the loan
     * number as a string.
     */
    public static String KEY_CUSTOMER = "KEY_CUSTOMER";
    public static String KEY_LOAN_NUMBER = "KEY_LOAN_NUMBER";
    public static String KEY_CREDIT_STRUCTURE = "KEY_CREDIT_STRUCTURE";

    ProgressBar progressBar;

    Customer customer;
    String loanNumber;
    /**
     * Filled from the first response and only written to the log on this screen.
     */
    String maskedBankAccount;
    /**
     * Set from the first response before the history request starts, so they hold real values by
     * the time updateUI puts them in the header.
     */
    float availableCredit;
    float creditLimit;
    CreditStructure creditStructure;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_disbursements_history);

        customer = (Customer) getIntent().getExtras().getSerializable(KEY_CUSTOMER);
        creditStructure = (CreditStructure) getIntent().getExtras().getSerializable(KEY_CREDIT_STRUCTURE);
        // This loan number fills both queries and the header, while the toolbar shows the
        // identifier from creditStructure.
        loanNumber = getIntent().getExtras().getString(KEY_LOAN_NUMBER);

        progressBar = (ProgressBar) findViewById(R.id.activity_progressBar);

        setupToolbar();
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

        // The request chain starts here, so setupToolbar must run once, after the extras are read;
        // calling it again would start a second chain.
        getDisbursementBankAccount();
    }

    private void getDisbursementBankAccount() {
        // Asks for limit, available credit, disbursement settings and purpose options, but the
        // callback reads only the limit, available credit and masked account.
        String query = String.format("{ creditStructure (loanNumber:\"%s\") { creditLimit availableCredit disbursementInformation { tppSupported purposeRequired maskedBankAccount dailyLimit } purposeOptions { description abbreviation }} }",
                loanNumber,
                customer.getBusinessPartnerNumber()
        );
        CreditFacilityService.Parameters parameters = new CreditFacilityService.Parameters(query);

        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        CreditFacilityService creditFacilityService = serviceGenerator.createService(CreditFacilityService.class);

        Call<DisbursementInformationStructure.Response> call = creditFacilityService.getNewDisbursementInformation(parameters);

        // Shown before the first request and hidden only in the callbacks, so it covers both
        // chained requests.
        progressBar.setVisibility(View.VISIBLE);

        call.enqueue(new retrofit2.Callback<DisbursementInformationStructure.Response>() {
            @Override
            public void onResponse(Call<DisbursementInformationStructure.Response> call, Response<DisbursementInformationStructure.Response> response) {

                Toolbox.log(TAG, "onResponse(): " + response.code());

                // error responses carry no body, and query errors no loan data
                if (response.body() == null || response.body().getData() == null
                        || response.body().getData().getCreditStructure() == null
                        || response.body().getData().getCreditStructure().getDisbursementInformation() == null) {
                    // Returns without starting the history request, so the list stays hidden and
                    // only the error dialog appears.
                    progressBar.setVisibility(View.GONE);
                    DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
                    return;
                }

                maskedBankAccount = response.body().getData().getCreditStructure().getDisbursementInformation().getMaskedBankAccount();
                creditLimit = response.body().getData().getCreditStructure().getCreditLimit();
                availableCredit = response.body().getData().getCreditStructure().getAvailableCredit();

                Toolbox.log(TAG, "maskedBankAccount: " + maskedBankAccount);
                Toolbox.log(TAG, "availableCredit: " + availableCredit);
                Toolbox.log(TAG, "creditLimit: " + creditLimit);

                // Started only after the values above are stored, because updateUI reads
                // creditLimit and availableCredit.
                getDisbursementHistory();
            }

            @Override
            public void onFailure(Call<DisbursementInformationStructure.Response> call, Throwable t) {

                Toolbox.log(TAG, "onFailure()");
                progressBar.setVisibility(View.GONE);

                DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
            }
        });
    }

    private void getDisbursementHistory() {
        // Asks only for the method, date and amount of each disbursement on this loan.
        String query = String.format("{ disbursements (loanNumber: \"%s\") {method date amount} }",
                loanNumber
        );
        CreditFacilityService.Parameters parameters = new CreditFacilityService.Parameters(query);

        ServiceGenerator serviceGenerator = ServiceGenerator.getInstance(getContext());
        CreditFacilityService creditFacilityService = serviceGenerator.createService(CreditFacilityService.class);

        Call<DisbursementHistory.Data> call = creditFacilityService.getDisbursementHistory(parameters);

        call.enqueue(new retrofit2.Callback<DisbursementHistory.Data>() {
            @Override
            public void onResponse(Call<DisbursementHistory.Data> call, Response<DisbursementHistory.Data> response) {

                Toolbox.log(TAG, "onResponse(): " + response.code());

                // Hidden before the body is checked, so the loader ends on both the success path
                // and the error dialog path.
                progressBar.setVisibility(View.GONE);

                // Retrofit leaves the body null for a non-successful status code, so error
                // statuses also end in the dialog.
                if (response.body() != null && response.body().getDisbursementHistory() != null) {
                    Toolbox.log(TAG, "onResponse(): " + response.body().getDisbursementHistory().getDisbursements());

                    updateUI(response.body().getDisbursementHistory().getDisbursements());

                } else {
                    DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok))
                            .show(getSupportFragmentManager(), "DialogText");
                }
            }

            @Override
            public void onFailure(Call<DisbursementHistory.Data> call, Throwable t) {

                Toolbox.log(TAG, "onFailure()");
                progressBar.setVisibility(View.GONE);

                DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
            }
        });
    }

    private void updateUI(List<DisbursementHistoryElement> disbursements) {
        ListView listView = (ListView) findViewById(R.id.disbursements_history_listview);
        listView.setVisibility(View.VISIBLE);

        // Inflated with the list as parent for its layout params but not attached; addHeaderView
        // attaches it.
        ViewGroup header = (ViewGroup)getLayoutInflater().inflate(R.layout.view_disbursements_history_header, listView, false);

        ((TextView) header.findViewById(R.id.disbursements_history_loan_name)).setText(getNickName());
        ((TextView) header.findViewById(R.id.disbursements_history_loan_number)).setText(loanNumber);
        ((TextView) header.findViewById(R.id.disbursements_history_credit_limit)).setText(FccCurrencyFormatter.toString(creditLimit));
        ((TextView) header.findViewById(R.id.disbursements_history_available_credit)).setText(FccCurrencyFormatter.toString(availableCredit));

        // The header is added before the adapter is set, which older Android versions require; a
        // second updateUI call would add a second header.
        listView.addHeaderView(header);

        AdapterListDisbursementHistory adapter = new AdapterListDisbursementHistory(getContext(), disbursements);
        listView.setAdapter(adapter);

    }

    /**
     * Same label rules as the other loan screens: activity title with no credit structure, then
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
}
