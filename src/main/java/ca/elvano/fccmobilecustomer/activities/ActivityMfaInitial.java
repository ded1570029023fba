/*
 * Shows a signed-in user either the multi-factor method they already use or a choice between phone
 * and authenticator setup. onCreate reads whether the screen was reached from the intercept
 * screen, binds the views, then asks the configuration service for the current setup, and the
 * reply picks one of two panels. For SMS setups, a phone-region lookup and possibly a
 * preferred-language lookup decide whether a US note appears; the language is cached in a field
 * after its first successful fetch. The intercept flag is forwarded to both setup screens, tags
 * each analytics event this class sends, and decides where Back and Up lead.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.LanguageCode;
import ca.elvano.fccmobilecustomer.models.MultiFactorAuthenticatorSetupModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorConfigurationModel;
import ca.elvano.fccmobilecustomer.models.PhoneRegion;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.MultifactorConfigurationService;
import ca.elvano.fccmobilecustomer.services.PhoneNumberService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Response;

public class ActivityMfaInitial extends Activity_Base {
    /**
     * Intent extra holding a boolean that is true when this screen was opened from
     * ActivityMfaIntercept. It is read in onCreate and passed on to the phone and authenticator
     * setup screens under the same key.
     */
    public static final String KEY_NAVIGATED_FROM_INTERCEPT = "KEY_NAVIGATED_FROM_INTERCEPT";

    private Button nextButton;
    private LinearLayout mfaInitialPrompt;
    private LinearLayout mfaEnabledInformation;
    private TextView mfaExplanation;
    private TextView mfaPhoneNumber;
    private TextView mfaPhoneNumberTitle;
    private TextView mfaTitle;
    private TextView mfaEnabledAuthenticatorTitle;
    private TextView mfaEnabledTextMessageTitle;
    private TextView mfaEnabledVoiceTitle;
    private TextView mfaEnabledAuthenticatorExplanation;
    private TextView mfaEnabledTextMessageExplanation;
    private TextView mfaEnabledUsaTextMessageNote;
    private TextView mfaEnabledVoiceExplanation;
    private RadioGroup mfaMethodRadioGroup;
    private View mfaTitleBar;
    private ProgressBar progressBar;

    /**
     * Set once in onCreate. It chooses the Back and Up target and is attached to every tracked
     * event under the key MFA-Intercept.
     */
    private boolean navigatedFromIntercept;
    /**
     * Cached language code. It stays null until the customer service answers with status 200,
     * after which later US-note checks skip the second request.
     */
    private String preferredLanguage;

    private final String US_REGION = "US";
    private final String FRENCH_LANGUAGE_CODE = "fr";

    /**
     * Compared against the method string from the configuration reply. A value matching none of
     * the three shows the summary panel but leaves every method-specific view as the layout
     * defines it.
     */
    private final String VOICE_METHOD = "VOICE";
    private final String SMS_METHOD = "SMS";
    private final String AUTHENTICATOR_METHOD = "AUTHENTICATOR";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_mfa_initial);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Requires the launching intent to carry extras. ActivityMfaIntercept sets this key to
        // true, and a bundle without the key reads as false.
        navigatedFromIntercept = getIntent().getExtras().getBoolean(KEY_NAVIGATED_FROM_INTERCEPT);
        // Views must be bound before setMfaConfiguration, which shows the progress bar at once and
        // whose callbacks use these fields.
        initializeViews();
        setMfaConfiguration();
        trackMfaEvent(FccAnalyticEvents.mfaSetupPageViewed);
    }

    @Override
    public void onBackPressed() {
        Intent intent;
        // From the intercept flow, Back returns to the intercept screen; otherwise it opens the
        // authenticated tabs on the profile page. onOptionsItemSelected below routes the same way.
        if (navigatedFromIntercept) {
            intent = new Intent(getContext(), ActivityMfaIntercept.class);
        } else {
            intent = new Intent(getContext(), ActivityAuthenticatedTab.class);
            intent.putExtra("INITIAL_PAGE", "PROFILE_PAGE");
        }
        startActivity(intent);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        Intent intent;
        if (navigatedFromIntercept) {
            intent = new Intent(getContext(), ActivityMfaIntercept.class);
        } else {
            intent = new Intent(getContext(), ActivityAuthenticatedTab.class);
            intent.putExtra("INITIAL_PAGE", "PROFILE_PAGE");
        }
        startActivity(intent);
        // Returning true marks any menu item as handled, including the Up arrow enabled in
        // onCreate.
        return true;
    }

    public void startMfaSetup(View view) {
        // The phone choice goes straight to phone setup, while the authenticator choice first
        // needs a server call for a challenge token and shared secret. When nothing is checked,
        // neither branch runs and the tap does nothing.
        if(mfaMethodRadioGroup.getCheckedRadioButtonId() == R.id.mfa_type_phone_radio_button) {
            trackMfaEvent(FccAnalyticEvents.mfaSetupSelectedSmsAndVoice);
            navigateToMfaPhoneSetup();
        }
        else if(mfaMethodRadioGroup.getCheckedRadioButtonId() == R.id.mfa_type_authenticator_radio_button){
            trackMfaEvent(FccAnalyticEvents.mfaSetupSelectedAuthenticator);
            initiateAuthenticatorMfaSetup();
        }
    }

    /**
     * Any radio selection reveals and enables Next. showMfaInitialPrompt leaves the button visible
     * but disabled until this runs.
     */
    public void selectedMfaType(View view) {
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(true);
    }

    public void changeMfa(View view) {
        // Switches from the enabled-summary panel back to the method choice without any server
        // call, so a user who already has MFA can pick a new method.
        showMfaInitialPrompt();
    }

    private void initializeViews() {
        mfaMethodRadioGroup = ((RadioGroup) findViewById(R.id.mfa_type_radio_group));
        mfaInitialPrompt = (LinearLayout) findViewById(R.id.mfa_initial_prompt);
        mfaEnabledInformation = (LinearLayout) findViewById(R.id.mfa_enabled);
        nextButton = (Button) findViewById(R.id.mfa_phone_next);
        progressBar = findViewById(R.id.mfa_initial_progress_bar);
        mfaTitle = findViewById(R.id.mfa_title);
        mfaExplanation = findViewById(R.id.mfa_explanation);
        mfaTitleBar = findViewById(R.id.mfa_title_bar);
        mfaEnabledAuthenticatorTitle = findViewById(R.id.mfa_enabled_title_authenticator);
        mfaEnabledTextMessageTitle = findViewById(R.id.mfa_enabled_title_text_message);
        mfaEnabledVoiceTitle = findViewById(R.id.mfa_enabled_title_voice);
        mfaEnabledAuthenticatorExplanation = findViewById(R.id.mfa_enabled_explanation_authenticator);
        mfaEnabledTextMessageExplanation = findViewById(R.id.mfa_enabled_explanation_text_message);
        mfaEnabledUsaTextMessageNote = findViewById(R.id.mfa_enabled_usa_note);
        mfaEnabledVoiceExplanation = findViewById(R.id.mfa_enabled_explanation_voice);
        mfaPhoneNumber = (TextView)findViewById(R.id.mfa_phone_number);
        mfaPhoneNumberTitle = findViewById(R.id.phone_number_title);
    }

    private void navigateToMfaPhoneSetup() {
        Intent intent = new Intent(getContext(), ActivityMfaSetupPhone.class);
        intent.putExtra(KEY_NAVIGATED_FROM_INTERCEPT, navigatedFromIntercept);
        startActivity(intent);
    }

    /**
     * Hands the server-issued challenge token and shared secret to the authenticator setup screen,
     * together with the intercept flag.
     */
    private void navigateToMfaAuthenticatorSetup(String challengeToken, String sharedSecret) {
        Intent intent = new Intent(getContext(), ActivityMfaSetupAuthenticator.class);
        intent.putExtra(KEY_NAVIGATED_FROM_INTERCEPT, navigatedFromIntercept);
        intent.putExtra(ActivityMfaSetupAuthenticator.CHALLENGE_TOKEN, challengeToken);
        intent.putExtra(ActivityMfaSetupAuthenticator.SHARED_SECRET, sharedSecret);
        startActivity(intent);
    }

    private void showUnavailableServiceDialog() {
        DialogText dialog = DialogText.newInstance(this.getString(R.string.error_service_not_available), this.getString(R.string.ok));
        dialog.show(getSupportFragmentManager(), "DialogText");
    }

    private void showMfaInitialPrompt() {
        // Clearing the check keeps Next disabled until selectedMfaType runs for a fresh choice.
        // The title bar and explanation belong to the summary layout and are hidden here.
        mfaMethodRadioGroup.clearCheck();
        nextButton.setVisibility(View.VISIBLE);
        nextButton.setEnabled(false);
        mfaInitialPrompt.setVisibility(View.VISIBLE);
        mfaEnabledInformation.setVisibility(View.GONE);
        mfaTitle.setVisibility(View.VISIBLE);
        mfaExplanation.setVisibility(View.GONE);
        mfaTitleBar.setVisibility(View.GONE);
    }

    private void showMfaEnabledInformation(String method, String destination) {
        // This is the mirror image of showMfaInitialPrompt. One of the three detail helpers then
        // picks the title, explanation and phone views for the method. For SMS and voice,
        // destination is the phone number; the authenticator branch ignores it.
        mfaMethodRadioGroup.clearCheck();
        nextButton.setVisibility(View.GONE);
        mfaInitialPrompt.setVisibility(View.GONE);
        mfaEnabledInformation.setVisibility(View.VISIBLE);
        mfaTitle.setVisibility(View.GONE);
        mfaExplanation.setVisibility(View.VISIBLE);
        mfaTitleBar.setVisibility(View.VISIBLE);

        if(AUTHENTICATOR_METHOD.equals(method)) {
            showAuthenticatorInformation();
        }
        else if(SMS_METHOD.equals(method)){
            // The text details are set right away, and the US note follows later once the
            // asynchronous lookups below finish.
            showTextMessageInformation(destination);
            // The USA note is only shown for US numbers when the preferred language is French
            showUsaTextMessageNoteIfRequired(destination);
        }
        else if(VOICE_METHOD.equals(method)) {
            showVoiceInformation(destination);
        }
    }

    private void showUsaTextMessageNoteIfRequired(final String phoneNumber) {
        // Asks the phone-number service for the region of the SMS number. Only a 200 reply with
        // region US goes on to the language check, and any other region hides the note. A non-200
        // reply or a network failure only records an error, leaving the note's visibility
        // unchanged.
        ServiceGenerator.getInstance(getContext())
                .createService(PhoneNumberService.class)
                .getPhoneRegionForPhoneNumber(phoneNumber)
                .enqueue(new retrofit2.Callback<PhoneRegion>() {
                    @Override
                    public void onResponse(Call<PhoneRegion> call, Response<PhoneRegion> response) {
                        if (response.code() == 200) {
                            // The body is read only after a 200 status.
                            if (US_REGION.equals(response.body().getRegion())) {
                                showUsaTextMessageIfPreferredLanguageIsFrench();
                            } else {
                                mfaEnabledUsaTextMessageNote.setVisibility(View.GONE);
                            }
                        } else {
                            trackMfaErrorEvent(FccAnalyticEvents.errorLookingUpPhoneRegion);
                        }
                    }

                    @Override
                    public void onFailure(Call<PhoneRegion> call, Throwable t) {
                        trackMfaErrorEvent(FccAnalyticEvents.errorLookingUpPhoneRegion);
                    }
                });
    }

    private void showUsaTextMessageIfPreferredLanguageIsFrench() {
        // Uses the cached language when it exists, otherwise fetches it. A French code shows the
        // note and any other code hides it. Lookup errors are only tracked, so the note keeps its
        // current visibility.
        if(preferredLanguage != null) {
            if(FRENCH_LANGUAGE_CODE.equals(preferredLanguage)) {
                mfaEnabledUsaTextMessageNote.setVisibility(View.VISIBLE);
            } else {
                mfaEnabledUsaTextMessageNote.setVisibility(View.GONE);
            }
        }
        else {
            ServiceGenerator.getInstance(getContext())
                    .createService(CustomerService.class)
                    .getPreferredLanguage()
                    .enqueue(new retrofit2.Callback<LanguageCode>() {
                        @Override
                        public void onResponse(Call<LanguageCode> call, Response<LanguageCode> response) {
                            if (response.code() == 200) {
                                // Caches the code so that later calls decide locally without
                                // another request.
                                preferredLanguage = response.body().getCode();
                                if (FRENCH_LANGUAGE_CODE.equals(response.body().getCode())) {
                                    mfaEnabledUsaTextMessageNote.setVisibility(View.VISIBLE);
                                } else {
                                    mfaEnabledUsaTextMessageNote.setVisibility(View.GONE);
                                }
                            } else {
                                trackMfaErrorEvent(FccAnalyticEvents.errorLookingUpPreferredLanguage);
                            }
                        }

                        @Override
                        public void onFailure(Call<LanguageCode> call, Throwable t) {
                            trackMfaErrorEvent(FccAnalyticEvents.errorLookingUpPreferredLanguage);
                        }
                    });
        }
    }

    private void showAuthenticatorInformation() {
        // Each detail helper sets every title, explanation and phone view, so a view from an
        // earlier method never stays visible. The one exception is the US note in the SMS case,
        // which the asynchronous lookup sets instead.
        mfaEnabledAuthenticatorTitle.setVisibility(View.VISIBLE);
        mfaEnabledTextMessageTitle.setVisibility(View.GONE);
        mfaEnabledVoiceTitle.setVisibility(View.GONE);
        mfaEnabledAuthenticatorExplanation.setVisibility(View.VISIBLE);
        mfaEnabledTextMessageExplanation.setVisibility(View.GONE);
        mfaEnabledUsaTextMessageNote.setVisibility(View.GONE);
        mfaEnabledVoiceExplanation.setVisibility(View.GONE);
        mfaPhoneNumber.setVisibility(View.GONE);
        mfaPhoneNumberTitle.setVisibility(View.GONE);
    }

    private void showTextMessageInformation(String phoneNumber) {
        // This helper deliberately leaves the US note alone; showUsaTextMessageNoteIfRequired sets
        // it when its lookups finish.
        mfaEnabledAuthenticatorTitle.setVisibility(View.GONE);
        mfaEnabledTextMessageTitle.setVisibility(View.VISIBLE);
        mfaEnabledVoiceTitle.setVisibility(View.GONE);
        mfaEnabledAuthenticatorExplanation.setVisibility(View.GONE);
        mfaEnabledTextMessageExplanation.setVisibility(View.VISIBLE);
        mfaEnabledVoiceExplanation.setVisibility(View.GONE);
        mfaPhoneNumber.setVisibility(View.VISIBLE);
        mfaPhoneNumber.setText(getFormattedPhoneNumber(phoneNumber));
        mfaPhoneNumberTitle.setVisibility(View.VISIBLE);
    }

    private void showVoiceInformation(String phoneNumber) {
        mfaEnabledAuthenticatorTitle.setVisibility(View.GONE);
        mfaEnabledTextMessageTitle.setVisibility(View.GONE);
        mfaEnabledVoiceTitle.setVisibility(View.VISIBLE);
        mfaEnabledAuthenticatorExplanation.setVisibility(View.GONE);
        mfaEnabledTextMessageExplanation.setVisibility(View.GONE);
        mfaEnabledUsaTextMessageNote.setVisibility(View.GONE);
        mfaEnabledVoiceExplanation.setVisibility(View.VISIBLE);
        mfaPhoneNumber.setVisibility(View.VISIBLE);
        mfaPhoneNumber.setText(getFormattedPhoneNumber(phoneNumber));
        mfaPhoneNumberTitle.setVisibility(View.VISIBLE);
    }

    private void setMfaConfiguration() {
        // The progress bar stays visible until the configuration reply or a failure arrives. A 200
        // reply chooses between the summary and the prompt from isMfaEnabled. Any other status, or
        // a network failure, shows the service-unavailable dialog and leaves both panels as the
        // layout defines them.
        progressBar.setVisibility(View.VISIBLE);

        ServiceGenerator.getInstance(getContext())
                .createService(MultifactorConfigurationService.class)
                .getMfaConfiguration()
                .enqueue(new retrofit2.Callback<MultiFactorConfigurationModel>() {
                    @Override
                    public void onResponse(Call<MultiFactorConfigurationModel> call, Response<MultiFactorConfigurationModel> response) {
                        if (response.code() == 200) {
                            if (response.body().isMfaEnabled()){
                                showMfaEnabledInformation(response.body().getMethod(), response.body().getDestination());
                            }
                            else {
                                showMfaInitialPrompt();
                            }
                        } else {
                            showUnavailableServiceDialog();
                        }
                        // The bar is hidden after either branch so that a non-200 reply does not
                        // leave the spinner running.
                        progressBar.setVisibility(View.GONE);
                    }

                    @Override
                    public void onFailure(Call<MultiFactorConfigurationModel> call, Throwable t) {
                        showUnavailableServiceDialog();
                        progressBar.setVisibility(View.GONE);
                    }
                });
    }

    private void initiateAuthenticatorMfaSetup() {
        progressBar.setVisibility(View.VISIBLE);
        // Disabling Next while the request runs stops a second tap from starting another setup.
        // Both callbacks hide the progress bar and enable the button again.
        nextButton.setEnabled(false);

        ServiceGenerator.getInstance(getContext())
                .createService(MultifactorConfigurationService.class)
                .initiateAuthenticatorMfaSetup()
                .enqueue(new retrofit2.Callback<MultiFactorAuthenticatorSetupModel>() {
                    @Override
                    public void onResponse(Call<MultiFactorAuthenticatorSetupModel> call, Response<MultiFactorAuthenticatorSetupModel> response) {
                        if (response.code() == 200) {
                            // The token and secret go straight to the next screen; this activity
                            // does not keep them in any field.
                            navigateToMfaAuthenticatorSetup(response.body().getChallengeToken(), response.body().getSharedSecret());
                        } else {
                            // An error event is tracked before the dialog, so the failure is
                            // recorded even if the user dismisses it.
                            trackMfaErrorEvent(FccAnalyticEvents.mfaAuthenticationSetupInitiateError);
                            showUnavailableServiceDialog();
                        }
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                    }

                    @Override
                    public void onFailure(Call<MultiFactorAuthenticatorSetupModel> call, Throwable t) {
                        trackMfaErrorEvent(FccAnalyticEvents.mfaAuthenticationSetupInitiateError);
                        showUnavailableServiceDialog();
                        progressBar.setVisibility(View.GONE);
                        nextButton.setEnabled(true);
                    }
                });
    }

    /**
     * Formats the number as three, three and four digits after a leading +1 is removed. For
     * example, +14165551234 becomes 4165551234 and then 416-555-1234. Null or empty input gives an
     * empty string. Non-empty input must have at least ten characters after sanitizing, and any
     * characters past the tenth are not shown.
     */
    private String getFormattedPhoneNumber(String phoneNumber) {
        String sanitizedPhoneNumber = getSanitizedPhoneNumber(phoneNumber);
        if(sanitizedPhoneNumber.isEmpty()) {
            return "";
        }
        return sanitizedPhoneNumber.substring(0,3) + "-" + sanitizedPhoneNumber.substring(3,6) + "-" + sanitizedPhoneNumber.substring(6,10);
    }

    private String getSanitizedPhoneNumber(String phoneNumber) {
        // Only the +1 prefix is stripped, and other input passes through unchanged; for example,
        // 4165551234 stays as it is.
        if(phoneNumber == null || phoneNumber.isEmpty()) {
            return "";
        }
        if(phoneNumber.startsWith("+1")) {
            return phoneNumber.substring(2);
        }
        return phoneNumber;
    }

    /**
     * Both trackers attach a single MFA-Intercept entry holding navigatedFromIntercept, so every
     * event records which entry path led to this screen.
     */
    private void trackMfaEvent(String eventName) {
        FccAnalyticEvents.trackAction(getActivity(), eventName, Collections.<String, Object>singletonMap("MFA-Intercept", navigatedFromIntercept));
    }

    private void trackMfaErrorEvent(String eventName) {
        FccAnalyticEvents.trackError(getActivity(), eventName, Collections.<String, Object>singletonMap("MFA-Intercept", navigatedFromIntercept));
    }
}
