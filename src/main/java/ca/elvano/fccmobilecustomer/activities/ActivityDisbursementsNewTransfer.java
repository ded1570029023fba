/*
 * Collects a loan disbursement request from the customer and checks it with the server before
 * handing off to a verification screen. onCreate reads the customer, credit structure and loan
 * number from the launching intent, then requests disbursement information. The form is filled in
 * by updateUI only after that response arrives, so every setter that reads
 * newDisbursementInformationResponse or the limit fields depends on that order. The spinner
 * listeners, the amount watcher and the checkbox all call enabledContinueButtonIfNeeded, which
 * decides whether the continue button is enabled. Continue sends the amount, transfer method and
 * purpose for validation; on success the verification screen is opened for a result, and a
 * RESULT_OK from it closes this screen with RESULT_OK as well.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.inputfilter.DecimalDigitsInputFilter;
import ca.elvano.fccmobilecustomer.inputfilter.FrenchCurrencyInputFilter;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.Customer;
import ca.elvano.fccmobilecustomer.models.DisbursementInformationStructure;
import ca.elvano.fccmobilecustomer.models.DisbursementRequest;
import ca.elvano.fccmobilecustomer.models.DisbursementResponse;
import ca.elvano.fccmobilecustomer.models.ReferenceDataOption;
import ca.elvano.fccmobilecustomer.services.CreditFacilityService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.views.ViewAlert;
import ca.elvano.fccmobilecustomer.views.ViewLoanAccountInfo;

import com.google.common.base.Strings;

import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityDisbursementsNewTransfer extends Activity_Base {

    /**
     * Intent extra key; onCreate reads this value with getSerializable, so the caller must put a
     * Serializable CreditStructure under it.
     */
    public static String KEY_CREDIT_STRUCTURE = "KEY_CREDIT_STRUCTURE";
    /**
     * Intent extra key for the loan number string, which is inserted into the disbursement
     * information query and passed on to the verification screen.
     */
    public static String KEY_LOAN_NUMBER = "KEY_LOAN_NUMBER";
    /**
     * Intent extra key for the Customer, read with getSerializable; its business partner number is
     * forwarded to the verification screen.
     */
    public static String KEY_CUSTOMER = "KEY_CUSTOMER";

    /**
     * Request code for the verification screen, checked in onActivityResult.
     */
    public static int REQUEST_CODE_VERIFICATION = 100;
    private Customer customer;
    private String loanNumber;

    /**
     * Last value chosen in the loan account spinner; position 0 is the placeholder entry.
     */
    private String spinnerValueLoanAccount = "";
    private int spinnerIndexLoanAccount;
    /**
     * Index of the chosen transfer method; 1 means express transfer, an option that exists only
     * when the server reports TPP as supported.
     */
    private int spinnerIndexTransferMethod;

    private CreditStructure creditStructure;
    /**
     * Null until getDisbursementInformation receives a body; the purpose and transfer method
     * setters dereference it, so they must run only after the response.
     */
    private DisbursementInformationStructure.Response newDisbursementInformationResponse;
    /**
     * After a response, the first entry is always an empty placeholder, so the real options start
     * at position 1 in the purpose spinner.
     */
    private List<ReferenceDataOption> purposeOptions = new ArrayList<>();

    /**
     * These four values are copied from the information response and shown through
     * ViewLoanAccountInfo.
     */
    private String maskedBankAccount;
    private float creditLimit;
    private float availableCredit;
    private float dailyEtransferLimit;

    /**
     * Stays null until a real purpose is picked, or for good when no purpose is required; its
     * abbreviation becomes the purpose code sent with the request.
     */
    private ReferenceDataOption selectedPurpose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_disbursements_new_transfer);

        // getExtras() is dereferenced directly, so this screen must be started with extras
        // present.
        customer = (Customer) getIntent().getExtras().getSerializable(KEY_CUSTOMER);
        creditStructure = (CreditStructure) getIntent().getExtras().getSerializable(KEY_CREDIT_STRUCTURE);
        loanNumber = getIntent().getExtras().getString(KEY_LOAN_NUMBER);
        Toolbox.log(TAG, "loanNumber: " + loanNumber);

        setupToolbar();
        // The request is asynchronous; the form layout stays hidden until updateUI makes it
        // visible on a successful response.
        getDisbursementInformation();
    }

    // region UI
    private void setupToolbar() {
        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        // setSupportActionBar has just installed the toolbar, so getSupportActionBar returns it
        // here.
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        TextView title = (TextView) findViewById(R.id.toolbar_textview);
        title.setText(getString(R.string.disbursements_8));

    }

    private void updateUI() {
        // The form is revealed only at this point, once the server data it depends on is
        // available.
        findViewById(R.id.disbursements_new_transfer_layout).setVisibility(View.VISIBLE);

        setLoanAccountSpinner();
        setLoanAccountInfo();

        setPurposeSpinner();

        setTransferMethodSpinner();

        setAmountEditText();

        setCheckbox();

        setContinueButton();
    }

    private void setLoanAccountSpinner() {
        List<String> list = new ArrayList<>();
        // Position 0 is a placeholder; choosing it hides the loan account info panel.
        list.add("-- Loan account --");
        list.add("000038383838001");

        final Spinner spinner = (Spinner) findViewById(R.id.disbursements_new_transfer_loan_account);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        final View viewLoanAccountInfo = findViewById(R.id.disbursements_loan_account_info);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerIndexLoanAccount = position;
                spinnerValueLoanAccount = adapter.getItem(position);

                // Re-evaluates the continue button; that check looks only at the amount field and
                // the checkbox.
                enabledContinueButtonIfNeeded();

                if (position == 0) {
                    viewLoanAccountInfo.setVisibility(View.GONE);
                } else {
                    viewLoanAccountInfo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setLoanAccountInfo() {
        ViewLoanAccountInfo viewLoanAccountInfo = (ViewLoanAccountInfo) findViewById(R.id.disbursements_loan_account_info);

        viewLoanAccountInfo.updateUI(getNickName(), loanNumber, maskedBankAccount, creditLimit, availableCredit, dailyEtransferLimit);
    }

    private void setPurposeSpinner() {
        // When no purpose is required, the title and spinner are hidden and selectedPurpose stays
        // null, so the request carries a null purpose.
        final boolean isPurposeRequired = newDisbursementInformationResponse.getData().getCreditStructure().getDisbursementInformation().isPurposeRequired();

        if (!isPurposeRequired) {
            findViewById(R.id.disbursements_new_transfer_purpose_title).setVisibility(View.GONE);
            findViewById(R.id.disbursements_new_transfer_purpose_spinner).setVisibility(View.GONE);
            return;
        }

        final Spinner spinner = (Spinner) findViewById(R.id.disbursements_new_transfer_purpose_spinner);

        // Position 0 is the empty placeholder added in getDisbursementInformation; reporting it as
        // disabled keeps it from being picked in the dropdown.
        ArrayAdapter<ReferenceDataOption> adapter = new ArrayAdapter<ReferenceDataOption>(getContext(), android.R.layout.simple_spinner_dropdown_item, purposeOptions) {
            @Override
            public boolean isEnabled(int position) {
                if (position == 0) {
                    return false;
                }else {
                    return true;
                }
            }
        };

        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The placeholder at position 0 is ignored, so selectedPurpose keeps its previous
                // value if the spinner shows it.
                if (position > 0) {
                    selectedPurpose = (ReferenceDataOption) parent.getItemAtPosition(position);

                    // Only the LAND_IMPROVEMENT abbreviation shows the tooltip; any other purpose
                    // hides it.
                    if ("LAND_IMPROVEMENT".equals(selectedPurpose.getAbbreviation())) {
                        setLandImprovementTooltip();
                    }else {
                        findViewById(R.id.disbursements_purposes_tooltip).setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
                selectedPurpose = null;
            }
        });

    }

    private void setLandImprovementTooltip() {
        final TextView landImprovementTooltip = (TextView) findViewById(R.id.disbursements_purposes_tooltip);

        // getText keeps any styling defined in the string resource, unlike getString.
        landImprovementTooltip.setText(getText(R.string.disbursements_land_improvement_tooltip));

        landImprovementTooltip.setVisibility(View.VISIBLE);
    }

    private void setTransferMethodSpinner() {
        List<String> list = new ArrayList<>();
        // The first method is always offered; the second is added only when TPP is supported, and
        // choosing it makes index 1, read as express transfer in validateTransferForLoan.
        list.add(getString(R.string.disbursements_3));

        if (newDisbursementInformationResponse.getData().getCreditStructure().getDisbursementInformation().isTppSupported()) {
            list.add(getString(R.string.disbursements_4));
        }

        final Spinner spinner = (Spinner) findViewById(R.id.disbursements_new_transfer_transfer_method);

        final ArrayAdapter<String> adapter = new ArrayAdapter<>(getContext(), android.R.layout.simple_spinner_dropdown_item, list);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter);

        final ViewAlert expressTransferInfo = (ViewAlert) findViewById(R.id.disbursements_express_transfer_message);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                spinnerIndexTransferMethod = position;

                // The express transfer notice is shown only while the second method is selected.
                if (position == 0) {
                    expressTransferInfo.setVisibility(View.GONE);
                } else {
                    expressTransferInfo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    private void setAmountEditText() {
        // The language decides both the input filter and where the currency sign goes: after the
        // number for French, before it for every other language.
        Locale current = Locale.getDefault();
        String language = current.getLanguage();

        // Both filters receive the same limits: up to 20 digits of precision with a scale of 2.
        int precisionDigits = 20;
        int scaleDigits = 2;

        if (language.contains("fr")) {
            final EditText etAmount = (EditText) findViewById(R.id.disbursements_new_transfer_amount);
            etAmount.setFilters(new InputFilter[]{new FrenchCurrencyInputFilter(Integer.valueOf(precisionDigits), Integer.valueOf(scaleDigits))});
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Toolbox.log(TAG, "beforeTextChanged()");
                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Toolbox.log(TAG, "onTextChanged()");

                    // Prevent TextWatcher infinite loop
                    etAmount.removeTextChangedListener(this);

                    // Add currency sign to value
                    if (!s.toString().contains("$") && s.toString().length() == 1) {
                        // A single typed character gets the sign appended; for example "5" becomes
                        // "5$" with the cursor at index 1, between the digit and the sign, so
                        // further digits go before "$".
                        etAmount.setText(s.toString() + "$");
                        etAmount.setSelection(s.toString().length());
                    } else if (!s.toString().contains("$") && s.toString().length() > 1) {
                        // Longer text without a sign, such as a paste, gets the same treatment:
                        // "12" becomes "12$" with the cursor just before the sign.
                        etAmount.setText(s.toString() + "$");
                        etAmount.setSelection(s.toString().length());
                    }

                    // Add back TextWatcher to EditText
                    etAmount.addTextChangedListener(this);

                    // Enabled the continue button if needed
                    enabledContinueButtonIfNeeded();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Toolbox.log(TAG, "afterTextChanged()");

                }
            });
        } else {
            final EditText etAmount = (EditText) findViewById(R.id.disbursements_new_transfer_amount);
            etAmount.setFilters(new InputFilter[]{new DecimalDigitsInputFilter(Integer.valueOf(precisionDigits), Integer.valueOf(scaleDigits))});
            etAmount.addTextChangedListener(new TextWatcher() {
                @Override
                public void beforeTextChanged(CharSequence s, int start, int count, int after) {
                    Toolbox.log(TAG, "beforeTextChanged()");

                }

                @Override
                public void onTextChanged(CharSequence s, int start, int before, int count) {
                    Toolbox.log(TAG, "onTextChanged()");

                    // Prevent TextWatcher infinite loop
                    etAmount.removeTextChangedListener(this);

                    // Add currency sign to value
                    if (!s.toString().contains("$") && s.toString().length() == 1) {
                        // A single typed character gets the sign prepended; for example "5"
                        // becomes "$5" and the cursor moves to index 2, after the digit.
                        etAmount.setText("$" + s.toString());
                        etAmount.setSelection(s.toString().length() + 1);
                    } else if (!s.toString().contains("$") && s.toString().length() > 1) {
                        etAmount.setText("$" + s.toString());
                        // For longer text without a sign, "12" becomes "$12" and the cursor is
                        // placed at index 1, right after the sign.
                        etAmount.setSelection(1);
                    }

                    // Add back TextWatcher to EditText
                    etAmount.addTextChangedListener(this);

                    // Enabled the continue button if needed
                    enabledContinueButtonIfNeeded();
                }

                @Override
                public void afterTextChanged(Editable editable) {
                    Toolbox.log(TAG, "afterTextChanged()");
                }
            });
        }
    }

    private void setCheckbox() {
        // Checking this box is one of the two conditions for enabling the continue button.
        CheckBox checkBox = (CheckBox) findViewById(R.id.activity_checkbox);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                enabledContinueButtonIfNeeded();
            }
        });
    }

    private void setContinueButton() {
        Button button = (Button) findViewById(R.id.activity_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Validation is only reachable through this button, which
                // enabledContinueButtonIfNeeded keeps disabled until the amount and
                // acknowledgement checks pass.
                validateTransferForLoan();
            }
        });
    }
    // endregion UI

    // region Network
    private void getDisbursementInformation() {
        // The query asks for exactly the fields that onResponse reads: limits, disbursement
        // settings and purpose options; the loan number is inserted inside quotes.
        String creditStructureQuery = String.format("{ creditStructure (loanNumber:\"%s\") { creditLimit availableCredit disbursementInformation { tppSupported purposeRequired maskedBankAccount dailyLimit } purposeOptions { description abbreviation }} }", loanNumber, customer.getBusinessPartnerNumber());

        CreditFacilityService.Parameters parameters = new CreditFacilityService.Parameters(creditStructureQuery);

        // Builds the Retrofit call through the shared ServiceGenerator instance; nothing is sent
        // until enqueue.
        final Call<DisbursementInformationStructure.Response> getDisbursementInformation = ServiceGenerator.getInstance(getContext())
                .createService(CreditFacilityService.class)
                .getNewDisbursementInformation(parameters);


        // Progress bar
        final ProgressBar progressBar = (ProgressBar) findViewById(R.id.activity_progressBar);
        progressBar.setVisibility(View.VISIBLE);

        // On Android, Retrofit delivers these callbacks on the main thread, which is why they can
        // update views directly.
        getDisbursementInformation.enqueue(new Callback<DisbursementInformationStructure.Response>() {
            @Override
            public void onResponse(Call<DisbursementInformationStructure.Response> call, Response<DisbursementInformationStructure.Response> response) {
                Toolbox.log(TAG, "onResponse(): " + response.code());

                // Stop progress bar
                progressBar.setVisibility(View.GONE);

                newDisbursementInformationResponse = response.body();

                // Error responses carry no body
                if (newDisbursementInformationResponse == null) {
                    DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
                    return;
                }

                // These chained getters assume a successful body always contains data, credit
                // structure and disbursement information.
                maskedBankAccount = newDisbursementInformationResponse.getData().getCreditStructure().getDisbursementInformation().getMaskedBankAccount();
                creditLimit = newDisbursementInformationResponse.getData().getCreditStructure().getCreditLimit();
                availableCredit = newDisbursementInformationResponse.getData().getCreditStructure().getAvailableCredit();
                dailyEtransferLimit = newDisbursementInformationResponse.getData().getCreditStructure().getDisbursementInformation().getDailyLimit();

                purposeOptions = new ArrayList<>();
                // The empty placeholder goes first so that list positions match the purpose
                // spinner, where position 0 is disabled.
                purposeOptions.add(new ReferenceDataOption(null, ""));
                for (DisbursementInformationStructure.Data.ReferenceData referenceData : newDisbursementInformationResponse.getData().getCreditStructure().getPurposeOptions()) {
                    ReferenceDataOption purposeReferenceDataOption = new ReferenceDataOption(referenceData.getAbbreviation(), referenceData.getDescription());
                    purposeOptions.add(purposeReferenceDataOption);
                }

                Toolbox.log(TAG, "maskedBankAccount: " + maskedBankAccount);
                Toolbox.log(TAG, "availableCredit: " + availableCredit);
                Toolbox.log(TAG, "creditLimit: " + creditLimit);

                // Update the UI
                updateUI();
            }

            @Override
            public void onFailure(Call<DisbursementInformationStructure.Response> call, Throwable t) {
                Toolbox.log(TAG, "onFailure()");

                // Stop progress bar
                progressBar.setVisibility(View.GONE);

                // On a network failure the form stays hidden, and only the error dialog is shown.
                DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
            }
        });
    }

    private void validateTransferForLoan() {
        EditText transferAmount = (EditText) findViewById(R.id.disbursements_new_transfer_amount);

        //$7,893,252.39
        NumberFormat currencyFormat = NumberFormat.getCurrencyInstance();
        // Strips the sign and turns a decimal comma into a dot, so French "12,5$" and English
        // "$12.5" both parse as 12.5; this depends on the input filters leaving only digits and
        // one separator.
        Double number = Double.parseDouble(transferAmount.getText().toString().replaceAll("[$]", "").replaceAll(",","."));

        // Formats the number for the default locale, for example "$12.50" in US English; this
        // string is also passed to the verification screen for display.
        String amountRequested = currencyFormat.format(number);
        Toolbox.log(TAG, "validateTransferForLoan() - amountRequested: " + amountRequested);

        // The locale-formatted string is turned back into a number by keeping only its digits
        // (French formats separate with no-break spaces), then dividing by 100. For example,
        // 1234.5 is formatted as "$1,234.50", stripped to "123450" and divided to give 1234.5.
        // This relies on the currency format always printing exactly two fraction digits.
        double amount = Double.parseDouble(amountRequested.replaceAll("[^0-9]", "")) / 100;
        // Express transfer only when the second transfer method, present only with TPP support, is
        // selected.
        boolean isExpressTransfer = spinnerIndexTransferMethod == 1;
        // Null when the purpose spinner is hidden or when no real option has been chosen.
        String purpose = getPurposeCode(selectedPurpose);

        final DisbursementRequest disbursementRequest = new DisbursementRequest(amount, isExpressTransfer, purpose);

        // The validation endpoint is keyed by the credit structure identifier, not by the loan
        // number used for the information query.
        Call<DisbursementResponse> requestTransfer = ServiceGenerator.getInstance(getContext()).createService(CreditFacilityService.class).validateTransferForLoan(creditStructure.getIdentifier(), disbursementRequest);

        // The dialog can be closed with back but not by touching outside; closing it does not
        // cancel the pending call.
        final ProgressDialog progressDialog = new ProgressDialog(getActivity());
        progressDialog.setIndeterminate(false);
        progressDialog.setCancelable(true);
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();

        requestTransfer.enqueue(new Callback<DisbursementResponse>() {
            @Override
            public void onResponse(Call<DisbursementResponse> call, Response<DisbursementResponse> response) {
                Toolbox.log(TAG, "onResponse(): " + response.code());

                progressDialog.dismiss();

                // Three outcomes: no body gives a generic error; a message in the body is shown as
                // the server's rejection; otherwise the transfer proceeds to verification.
                if (response.body() == null) {
                    DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
                } else if (response.body().getMessage() != null) {
                    DialogText.newInstance(response.body().getMessage(), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
                } else {
                    navigateToDisbursementVerification(amountRequested, isExpressTransfer);
                }

                // Analytics are recorded for every response that reaches this callback, whether or
                // not it led to verification.
                HashMap<String, Object> properties = new HashMap<>();
                properties.put("Product Name", creditStructure.getProductName());
                properties.put("Transfer Method", disbursementRequest.getDisbursementMethod());

                // The purpose is added to the analytics properties only when one was sent.
                if (disbursementRequest.getPurpose() != null) {
                    properties.put("Purpose", disbursementRequest.getPurpose());
                }

                FccAnalyticEvents.trackAction(getActivity(), FccAnalyticEvents.disbursementValidated, properties);
            }

            @Override
            public void onFailure(Call<DisbursementResponse> call, Throwable t) {
                Toolbox.log(TAG, "onFailure()");

                progressDialog.dismiss();

                DialogText.newInstance(getString(R.string.error_unexpected), getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");

                // Failures are reported without extra properties.
                FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.disbursementErrorValidating, null);
            }
        });
    }
    // endregion Network

    // region Callbacks
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A successful verification passes RESULT_OK up to this screen's caller and closes it; any
        // other result leaves the form open for changes.
        if (requestCode == REQUEST_CODE_VERIFICATION && resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }
    }
    // endregion Callbacks

    // region Helpers
    private void navigateToDisbursementVerification(String amountRequested, boolean isExpressTransfer) {
        Intent intent = new Intent(getContext(), ActivityDisbursementsVerification.class);
        // Hands the whole information response to the next screen so it does not need to fetch it
        // again.
        intent.putExtra(ActivityDisbursementsVerification.KEY_DISBURSEMENT_BANK_ACCOUNT_RESPONSE, newDisbursementInformationResponse);
        intent.putExtra(ActivityDisbursementsVerification.KEY_CREDIT_STRUCTURE, creditStructure);
        intent.putExtra(ActivityDisbursementsVerification.KEY_LOAN_ACCOUNT, loanNumber);
        intent.putExtra(ActivityDisbursementsVerification.KEY_AMOUNT_REQUESTED, amountRequested);
        intent.putExtra(ActivityDisbursementsVerification.KEY_IS_EXPRESS_TRANSFER, isExpressTransfer);
        // The purpose code is read again from the current selection, matching what
        // validateTransferForLoan sent.
        intent.putExtra(ActivityDisbursementsVerification.KEY_PURPOSE, getPurposeCode(selectedPurpose));
        intent.putExtra(ActivityDisbursementsVerification.KEY_BUSINESS_PARTNER_NUMBER, customer.getBusinessPartnerNumber());
        // The request code lets onActivityResult recognise the verification screen's result.
        startActivityForResult(intent, REQUEST_CODE_VERIFICATION);
    }

    private void enabledContinueButtonIfNeeded(){
        Button button = (Button) findViewById(R.id.activity_button);

        EditText transferAmount = (EditText) findViewById(R.id.disbursements_new_transfer_amount);
        // Only these exact strings are rejected, besides empty text: "$0.00", "$.", ",$" and "$";
        // any other text, such as "$5" or "5$", counts as valid.
        boolean transferAmountIsValid = !transferAmount.getText().toString().isEmpty() && !transferAmount.getText().toString().equals("$0.00") && !transferAmount.getText().toString().equals("$.") && !transferAmount.getText().toString().equals(",$") && !transferAmount.getText().toString().equals("$");

        CheckBox checkBox = (CheckBox) findViewById(R.id.activity_checkbox);

        boolean isAcknowledged = checkBox.isChecked();
        // The button is enabled only when both the amount check and the acknowledgement hold, and
        // disabled otherwise.
        if (isAcknowledged && transferAmountIsValid) {
            button.setEnabled(true);
        }else {
            button.setEnabled(false);
        }
    }
    // endregion Helpers

    public String getNickName() {
        // Without a credit structure, the activity title is shown instead.
        if (creditStructure == null) {
            return getTitle().toString();
        }

        // A nickname takes priority; without one, crop input loans show the customer-facing
        // business partner name and every other loan shows the product name.
        if (Strings.isNullOrEmpty(creditStructure.getNickName())) {
            if (creditStructure.getLoanCategoryType().isCropInput()) {
                return creditStructure.getCustomerFacingBusinessPartnerName();
            } else {
                // "FCC FIXED TERM LOAN (PMT)"
                return creditStructure.getProductName();
            }
        } else {
            // "Fixed Term"
            return creditStructure.getNickName();
        }
    }

    // use the abbreviation as the purpose code
    private String getPurposeCode(final ReferenceDataOption selectedPurpose) {
        // Null when no purpose is selected, which leaves the purpose out of the analytics
        // properties.
        return selectedPurpose != null ? selectedPurpose.getAbbreviation() : null;
    }

}
