/*
 * Lets the user edit a mailing address and send it to the customer service. onCreate reads the
 * Address from the intent, then getCountries loads the country list. The no-argument getProvinces
 * then loads the provinces for that address's country, and only then does updateUI fill the form
 * and show it. After that, picking another country on the spinner reloads provinces through the
 * two-argument getProvinces. Submit validates the form, sends a copy of the address built from the
 * fields and the shared selectedCountry/selectedProvince, and on success opens the confirmation
 * screen and finishes with a result.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.fragments.FragmentProfile;
import ca.elvano.fccmobilecustomer.models.Address;
import ca.elvano.fccmobilecustomer.models.CountryDto;
import ca.elvano.fccmobilecustomer.models.ProvinceDto;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.services.UnauthorizedSessionException;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMailingAddress extends Activity_Base {

    /**
     * Intent extra key under which the caller must put a Serializable Address; onCreate reads it
     * back with this key.
     */
    public static String KEY_ADDRESS = "KEY_ADDRESS";
    /**
     * Filled only by network callbacks; setupUI sorts and displays both lists, so they must be
     * loaded before updateUI runs.
     */
    ArrayList<CountryDto> countries;
    ArrayList<ProvinceDto> provinces;

    /**
     * Set only by the country spinner listener; the submit handler and getNewAddress read it to
     * choose postal-code rules and the country code.
     */
    CountryDto selectedCountry;
    /**
     * Null when the chosen country has no provinces, so getNewAddress then sends a null province
     * code.
     */
    ProvinceDto selectedProvince;

    /**
     * The address being edited; it seeds the form and is the base that getNewAddress copies.
     */
    Address address;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailingaddress);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        Intent intent = getIntent();
        Bundle bundle = intent.getExtras();
        // getExtras returns null when the intent has no extras, so callers must always supply this
        // extra.
        address = (Address) bundle.getSerializable(KEY_ADDRESS);

        progressBar = (ProgressBar) this.findViewById(R.id.activity_progressBar);

        // Starts the load chain; the main layout becomes visible only in updateUI, after both
        // countries and provinces have arrived.
        getCountries();
    }

    /**
     * Both countries and provinces must already be non-null here, because setupCountry and
     * setupProvinces sort and bind them directly.
     */
    private void setupUI() {
        setupLineOne(address);
        setupLineTwo(address);
        setupCityTown(address);
        setupPostalCode(address);
        setupCountry(address, countries);
        setupProvinces(address, provinces);
        setupAdditionalDeliveryInformation(address);
        setupButtonSubmit(address);
        setupButtonCancel();
    }

    private void updateUI() {
        setupUI();
        this.findViewById(R.id.activity_mailingaddress_mainlayout).setVisibility(View.VISIBLE);
    }

    protected void setupLineOne(Address address) {
        TextView textViewLineOne = (TextView) this.findViewById(R.id.mailingaddress_lineOne);
        textViewLineOne.setText(address.getLineOne());
    }

    protected void setupLineTwo(Address address) {
        TextView textViewLineTwo = (TextView) this.findViewById(R.id.mailingaddress_lineTwo);
        textViewLineTwo.setText(address.getLineTwo());
    }

    protected void setupCityTown(Address address) {
        TextView textViewCityTown = (TextView) this.findViewById(R.id.mailingaddress_cityTown);
        textViewCityTown.setText(address.getCity());
    }

    protected void setupPostalCode(Address address) {
        TextView textViewPostalCode = (TextView) this.findViewById(R.id.mailingaddress_postalCode);
        textViewPostalCode.setText(address.getPostalCode());
    }

    protected void setupAdditionalDeliveryInformation(Address address) {
        TextView textViewAdditionalDeliveryInfo = (TextView) this.findViewById(R.id.mailingaddress_additionalDeliveryInfo);
        textViewAdditionalDeliveryInfo.setText(address.getAdditionalDeliveryInformation());
    }

    private void showUnavailableServiceDialog() {
        DialogText alertDialog = DialogText.newInstance(
                this.getString(R.string.error_service_not_available),
                this.getString(R.string.ok));
        alertDialog.show(this.getSupportFragmentManager(), "DialogText");
    }

    private void showAddressUpdateFailed() {
        DialogText alertDialog = DialogText.newInstance(
                this.getString(R.string.error_service_not_available),
                this.getString(R.string.ok));
        alertDialog.show(this.getSupportFragmentManager(), "DialogText");
    }

    /**
     * Session expiry is recognised only by the failure's exception type.
     */
    private boolean isSessionExpiredException(Throwable t) {
        if (t instanceof UnauthorizedSessionException) return true;
        return false;
    }

    /**
     * Clears the auth token and restarts at ActivityHome with a cleared task, so Back cannot
     * return to this screen.
     */
    private void handleSessionExpiredException() {
        FccAnalyticEvents.trackError(this.getContext(), FccAnalyticEvents.errorSessionTimeOut, null);
        Toast.makeText(this.getContext(), getResources().getString(R.string.error_session_expired), Toast.LENGTH_SHORT).show();
        ServiceGenerator.getInstance(this.getContext()).setAuthToken(null);
        Intent intent = new Intent(this.getContext(), ActivityHome.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(intent);
    }

    private void setupCountry(final Address address, ArrayList<CountryDto> countries) {

        // Sorts in place, so the index found below and the adapter both refer to the sorted order.
        Collections.sort(countries);

        // Falls back to the first sorted country when the address code is not in the list. For
        // example, code "USA" found at sorted index 7 selects 7. The address's country code must
        // be non-null for equals to be called on it.
        int defaultCountryPosition = 0;
        String countryCode = address.getCountryCode();
        for (int i = 0; i < countries.size(); i++) {
            if (countryCode.equals(countries.get(i).getAbbreviation())) {
                defaultCountryPosition = i;
                break;
            }
        }

        //Countries
        final Spinner countrySpinner = (Spinner) findViewById(R.id.mailingaddress_country_spinner);
        final ArrayAdapter<CountryDto> adapter = new ArrayAdapter<CountryDto>(
                this.getContext(), android.R.layout.simple_spinner_dropdown_item,
                countries);
        adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        countrySpinner.setAdapter(adapter);
        countrySpinner.setSelection(defaultCountryPosition);
        countrySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            // Setting the adapter and selection makes the spinner report the initial item once;
            // skipping the reload for that event avoids refetching the provinces the initial chain
            // already loaded.
            boolean isFirstTime = true;

            @Override
            public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {

                // Recorded on every event, including the first, so submit has a country even if
                // the user never touches the spinner.
                selectedCountry = adapter.getItem(arg2);

                // The initial selection only records the country; later changes reload provinces
                if (isFirstTime)
                    isFirstTime = false;
                else getProvinces(address, selectedCountry);

            } //public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });
    } //private void setupCountry

    /**
     * Called both from setupUI and after each province reload; each call binds a fresh adapter
     * over the given list.
     */
    private void setupProvinces(Address address, List<ProvinceDto> provinces) {
        Collections.sort(provinces);
        final TextView textViewLabel = (TextView) findViewById(R.id.mailingaddress_province_label);
        final Spinner provinceSpinner = (Spinner) findViewById(R.id.mailingaddress_province_spinner);

        if (!provinces.isEmpty()) {
            //Select province
            int defaultProvinceOrStatePosition = 0;

            String provinceOrStateCode = address.getProvinceOrStateCode();
            for (int i = 0; i < provinces.size(); i++) {
                // A null or unknown province code leaves position 0, so the first sorted province
                // is preselected.
                if (provinceOrStateCode != null && provinceOrStateCode.equals(provinces.get(i).getAbbreviation())) {
                    defaultProvinceOrStatePosition = i;
                    break;
                }
            }

            // Show province spinner
            provinceSpinner.setVisibility(View.VISIBLE);
            textViewLabel.setVisibility(View.VISIBLE);

            final ArrayAdapter<ProvinceDto> adapter = new ArrayAdapter<ProvinceDto>(
                    this.getContext(), android.R.layout.simple_spinner_dropdown_item,
                    provinces);
            adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
            provinceSpinner.setAdapter(adapter);
            provinceSpinner.setSelection(defaultProvinceOrStatePosition);
            provinceSpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                @Override
                public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {

                    // A newly bound adapter also fires this listener, so selectedProvince follows
                    // the reloaded list without user action.
                    selectedProvince = adapter.getItem(arg2);

                } //public void onItemSelected(AdapterView<?> adapterView, View arg1, int arg2, long arg3) {

                @Override
                public void onNothingSelected(AdapterView<?> adapterView) {
                }
            });
        } else {
            // Clearing this and hiding the spinner and label keeps a province from the previous
            // country out of the submitted address.
            selectedProvince = null;
            provinceSpinner.setVisibility(View.GONE);
            textViewLabel.setVisibility(View.GONE);
        }
    } //private void setupProvinces

    /**
     * Reloads provinces after the user picks a different country. If this fails, an error is
     * tracked and the list is emptied, so no province of the previous country is sent.
     */
    private void getProvinces(final Address address, CountryDto country) {

        // Errors here never block the form; each path ends in setupProvinces with either the new
        // list or an empty one.
        final CustomerService customerService = ServiceGenerator.getInstance(this.getContext()).createService(CustomerService.class);
        Call<List<ProvinceDto>> submitCall = customerService.getProvincesByCountry(country.getAbbreviation());
        submitCall.enqueue(new Callback<List<ProvinceDto>>() {

            @Override
            public void onResponse(Call<List<ProvinceDto>> call, Response<List<ProvinceDto>> response) {
                Log.d(TAG, "Get Province onResponse: " + response.code());

                if (response.isSuccessful()) {
                    // Replaces the shared provinces list with the new country's provinces before
                    // rebinding the spinner.
                    provinces = (ArrayList<ProvinceDto>) response.body();
                    setupProvinces(address, provinces);
                } else {
                    // A non-success HTTP code is handled like having no provinces: the spinner is
                    // hidden and the selection is cleared.
                    setupProvinces(address, new ArrayList<ProvinceDto>());
                }
            }

            @Override
            public void onFailure(Call<List<ProvinceDto>> call, Throwable t) {
                FccAnalyticEvents.trackError(getContext(), "Provinces - " + FccAnalyticEvents.errorUnknownCheckServices, null);

                Log.d(TAG, "Get Province failed.", t);
                setupProvinces(address, new ArrayList<ProvinceDto>());
            }
        });
    } //private void getProvinces

    /**
     * Shows the progress bar for the whole chain; it is hidden either in a failure branch here or
     * when the follow-up provinces call completes.
     */
    private void getCountries() {
        progressBar.setVisibility(View.VISIBLE);

        final CustomerService customerService = ServiceGenerator.getInstance(this.getContext()).createService(CustomerService.class);
        Call<List<CountryDto>> submitCall = customerService.getCountries();
        submitCall.enqueue(new Callback<List<CountryDto>>() {

            @Override
            public void onResponse(Call<List<CountryDto>> call, Response<List<CountryDto>> response) {
                Log.d(TAG, "Get Countries onResponse: " + response.code());

                if (response.isSuccessful()) {
                    countries = (ArrayList<CountryDto>) response.body();
                    // The progress bar stays visible on success, because the chained provinces
                    // call hides it.
                    getProvinces();
                } else {
                    progressBar.setVisibility(View.GONE);
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<List<CountryDto>> call, Throwable t) {
                Log.d(TAG, "Get Countries failed.", t);
                progressBar.setVisibility(View.GONE);

                // Session expiry is checked first and returns early, so no connectivity toast or
                // service dialog appears on top of the redirect to home.
                if (isSessionExpiredException(t)) {
                    handleSessionExpiredException();
                    return;
                }

                // Connectivity problems get a short toast; any other failure is tracked as a
                // service error and shown in a dialog.
                if (Toolbox.hasInvalidInternetConnection(getContext())) {
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorInternetConnection, null);
                    Toast.makeText(getContext(), getString(R.string.error_invalid_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    FccAnalyticEvents.trackError(getContext(), "Countries - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                    showUnavailableServiceDialog();
                }
            }
        });
    }

    private void getProvinces() {

        String countryCode = address.getCountryCode();
        // countries must be non-empty. It is not yet sorted here, so the fallback is the first
        // country in server order.
        CountryDto defaultCountry = countries.get(0);
        for (int i = 0; i < countries.size(); i++) {
            if (countryCode.equals(countries.get(i).getAbbreviation())) {
                defaultCountry = countries.get(i);
                break;
            }
        }

        String abbreviation = defaultCountry.getAbbreviation();

        final CustomerService customerService = ServiceGenerator.getInstance(this.getContext()).createService(CustomerService.class);
        Call<List<ProvinceDto>> submitCall = customerService.getProvincesByCountry(abbreviation);
        submitCall.enqueue(new Callback<List<ProvinceDto>>() {

            @Override
            public void onResponse(Call<List<ProvinceDto>> call, Response<List<ProvinceDto>> response) {
                Log.d(TAG, "Get Province onResponse: " + response.code());
                // Hidden before branching, so it ends the load chain on success and on an HTTP
                // error alike.
                progressBar.setVisibility(View.GONE);

                if (response.isSuccessful()) {
                    provinces = (ArrayList<ProvinceDto>) response.body();
                    // The only path that reveals the form; any error below leaves it hidden behind
                    // a dialog or toast.
                    updateUI();

                } else {
                    showUnavailableServiceDialog();
                }
            }

            @Override
            public void onFailure(Call<List<ProvinceDto>> call, Throwable t) {
                Log.d(TAG, "Get Province failed.", t);
                progressBar.setVisibility(View.GONE);

                if (isSessionExpiredException(t)) {
                    handleSessionExpiredException();
                    return;
                }

                if (Toolbox.hasInvalidInternetConnection(getContext())) {
                    FccAnalyticEvents.trackError(getActivity(), FccAnalyticEvents.errorInternetConnection, null);
                    Toast.makeText(getContext(), getString(R.string.error_invalid_internet_connection), Toast.LENGTH_SHORT).show();
                } else {
                    FccAnalyticEvents.trackError(getContext(), "Provinces - " + FccAnalyticEvents.errorUnknownCheckServices, null);
                    showUnavailableServiceDialog();
                }
            }
        });
    } //private void getProvinces

    protected void setupButtonSubmit(final Address address) {
        View button = this.findViewById(R.id.mailingaddress_button_submit);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                // Checks run in order: Canadian format, US format, then required fields, and the
                // first failure stops submission. Only "CAN" and "USA" get format checks. An empty
                // postal code for those countries fails the regex first, so the user sees the
                // format dialog and not the missing-field toast.
                if (selectedCountry.getAbbreviation().equals("CAN") && !isCanadianPostalCode(getPostalCode())) {
                    DialogText alertDialog = DialogText.newInstance(
                            getString(R.string.mailingaddress_error_canadianZipCode),
                            getString(R.string.ok));
                    alertDialog.show(getSupportFragmentManager(), "DialogText");
                    return;
                }

                if (selectedCountry.getAbbreviation().equals("USA") && !isUsaZipCode(getPostalCode())) {
                    DialogText alertDialog = DialogText.newInstance(
                            getString(R.string.mailingaddress_error_usaZipCode),
                            getString(R.string.ok));
                    alertDialog.show(getSupportFragmentManager(), "DialogText");
                    return;
                }

                // areRequiredFieldsPopulated shows its own toast, so returning here is enough.
                if (!areRequiredFieldsPopulated())
                    return;

                // Back can dismiss the dialog, but a touch outside cannot; dismissing it does not
                // stop the enqueued update call.
                final ProgressDialog dialog = new ProgressDialog(getActivity());
                dialog.setIndeterminate(false);
                dialog.setCancelable(true);
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();

                Address newAddress = getNewAddress(address);

                //Submit request to update Mailing Address

                final CustomerService customerService = ServiceGenerator.getInstance(getContext()).createService(CustomerService.class);
                Call<Boolean> submitCall = customerService.updateAddress(newAddress);
                submitCall.enqueue(new Callback<Boolean>() {

                    @Override
                    public void onResponse(Call<Boolean> call, Response<Boolean> response) {
                        Log.d(TAG, "Update Address onResponse() - " + response.code());
                        dialog.dismiss();

                        if (response.isSuccessful()) {
                            // On success the confirmation screen opens and this activity finishes
                            // with a result asking the profile screen to refresh. The confirmation
                            // screen can therefore not go back to the form.
                            Intent intent = new Intent(getContext(), ActivityMailingAddressUpdated.class);
                            startActivity(intent);
                            Intent data = new Intent();
                            data.putExtra(FragmentProfile.API_DO_LOAN_REFRESH, true);
                            getActivity().setResult(FragmentProfile.API_KEY_LOAN_REFRESH_ACTIVITY, data);
                            getActivity().finish();
                        } else {
                            // Uses the same generic service-unavailable message as the load
                            // failures.
                            showAddressUpdateFailed();
                        }
                    }

                    @Override
                    public void onFailure(Call<Boolean> call, Throwable t) {
                        Log.d(TAG, "Update Address onFailure()");
                        dialog.dismiss();
                        if (isSessionExpiredException(t)) {
                            handleSessionExpiredException();
                            return;
                        }
                        showAddressUpdateFailed();
                    }
                });
            }
        });
    }

    /**
     * Only city and postal code are required, checked in that order; the first blank one raises a
     * toast and stops submission.
     */
    private boolean areRequiredFieldsPopulated() {
        if (Toolbox.isNullOrEmpty(getCityTown())) {
            Toolbox.showToast(getContext(), getString(R.string.mailingaddress_missing_city));
            return false;
        }

        if (Toolbox.isNullOrEmpty(getPostalCode())) {
            Toolbox.showToast(getContext(), getString(R.string.mailingaddress_missing_postalcode));
            return false;
        }
        return true;
    }

    private String getLineOne() {
        return ((TextView) this.findViewById(R.id.mailingaddress_lineOne)).getText().toString();
    }

    private String getLineTwo() {
        return ((TextView) this.findViewById(R.id.mailingaddress_lineTwo)).getText().toString();
    }

    private String getCityTown() {
        return ((TextView) this.findViewById(R.id.mailingaddress_cityTown)).getText().toString();
    }

    private String getPostalCode() {
        return ((TextView) this.findViewById(R.id.mailingaddress_postalCode)).getText().toString();
    }

    /**
     * Validate Canadian zip code
     *
     * @param postalCode
     * @return True if matched
     */
    protected boolean isCanadianPostalCode(String postalCode) {
        // Uppercase only, with an optional single space in the middle. The lookahead rejects D, F,
        // I, O, Q or U anywhere, and the first letter must be A–V, X or Y. "A1B 2C3" and "A1B2C3"
        // match; "a1b 2c3", "A1B  2C3" and "D1B 2C3" do not.
        String regex = "^(?!.*[DFIOQU])[A-VXY][0-9][A-Z] ?[0-9][A-Z][0-9]$";
        // The pattern is compiled on every call.
        Pattern pattern = Pattern.compile(regex);
        Matcher matcher = pattern.matcher(postalCode);
        return matcher.matches();
    }

    /**
     * Validate USA zip code
     *
     * @param postalCode
     * @return True if matched
     */
    protected boolean isUsaZipCode(String postalCode) {
        // Five digits with an optional hyphen and four more. "12345" and "12345-6789" match;
        // "1234", "12345 6789" and "123456" do not.
        Pattern pattern = Pattern.compile("^[0-9]{5}(?:-[0-9]{4})?$");
        Matcher matcher = pattern.matcher(postalCode);
        return matcher.matches();
    }

    protected Address getNewAddress(Address address) {
        // The Address copy constructor carries over fields that have no form input; the setters
        // below then overwrite the ones the user can edit.
        Address newAddress = new Address(address);
        newAddress.setLineOne(getLineOne());
        newAddress.setLineTwo(getLineTwo());
        newAddress.setCity(getCityTown());
        newAddress.setPostalCode(getPostalCode());
        newAddress.setCountryCode(selectedCountry.getAbbreviation());
        // Null when no province spinner is shown, because setupProvinces clears selectedProvince
        // for an empty list.
        newAddress.setProvinceOrStateCode(selectedProvince != null ? selectedProvince.getAbbreviation() : null);
        newAddress.setAdditionalDeliveryInformation(getAdditionalDeliveryInformation());
        return newAddress;
    }

    protected String getAdditionalDeliveryInformation() {
        return ((TextView) this.findViewById(R.id.mailingaddress_additionalDeliveryInfo)).getText().toString();
    }

    protected void setupButtonCancel() {
        View button = this.findViewById(R.id.mailingaddress_button_cancel);
        button.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Finishes without setting a result, so the caller gets no refresh request.
                getActivity().finish();
            }
        });
    }
}
