/*
 * Runs the phone step of multi-factor setup, where the user types a phone number, picks SMS or
 * voice delivery, ticks the consent box for that channel and submits. Text changes and taps on the
 * channel and consent controls all end in conditionallyEnableNextButton, which recomputes Next
 * from the normalized number, the checked radio button and the matching consent box. Once a new
 * 10-digit number is entered, a region lookup and, for US numbers, a preferred-language lookup
 * decide whether the Canadian or the US SMS notes are shown and set smsUsaNoteRequired. Submitting
 * calls the SMS or voice setup endpoint and, on HTTP 200, opens ActivityMfaFinishSetupPhone with
 * the number, channel, challenge token and note flag.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.telephony.PhoneNumberFormattingTextWatcher;
import android.text.Editable;
import android.text.Html;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioGroup;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.models.LanguageCode;
import ca.elvano.fccmobilecustomer.models.MultiFactorPhoneSetupResponseModel;
import ca.elvano.fccmobilecustomer.models.MultiFactorSetupPhoneRequestModel;
import ca.elvano.fccmobilecustomer.models.PhoneRegion;
import ca.elvano.fccmobilecustomer.services.CustomerService;
import ca.elvano.fccmobilecustomer.services.MultifactorConfigurationService;
import ca.elvano.fccmobilecustomer.services.PhoneNumberService;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.utils.FccAnalyticEvents;
import ca.elvano.fccmobilecustomer.views.ViewAlert;

import java.util.Collections;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ActivityMfaSetupPhone extends Activity_Base {
    /**
     * Compared with the region string returned by the phone-number lookup to decide whether a
     * number counts as US.
     */
    private final String US_REGION = "US";
    private final String FRENCH_LANGUAGE_CODE = "fr";
    /**
     * Stays null until the language lookup returns 200, so a failed lookup is retried on the next
     * US number while a successful one is reused from then on.
     */
    private String preferredLanguage;
    /**
     * Starts empty so the first valid number always differs from it and always triggers a region
     * lookup.
     */
    private String prevCheckedPhoneNumber = "";
    private final String VOICE_PHONE_CHANNEL = "VOICE";
    private final String SMS_PHONE_CHANNEL = "SMS";
    public static final String KEY_NAVIGATED_FROM_INTERCEPT = "KEY_NAVIGATED_FROM_INTERCEPT";

    /**
     * Decides where Cancel goes, is forwarded to the next screen and is attached to every
     * analytics event.
     */
    private boolean navigatedFromIntercept;
    private LinearLayout smsLegal;
    private LinearLayout voiceLegal;
    private EditText phoneNumberEditText;
    private RadioGroup mfaPhoneTypeRadioGroup;
    private CheckBox smsConsentCheckbox;
    private CheckBox voiceConsentCheckbox;
    private Button nextButton;
    private LinearLayout navigationButtons;
    private ProgressBar progressBar;
    private ViewAlert smsCanadaNotes;
    private ViewAlert smsUsaNotes;
    /**
     * Is true when the phone number entered is a US region number and the preferred language is French.
     * Note: this value is passed to the next MFA screen
     */
    private boolean smsUsaNoteRequired;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mfa_setup_phone);

        // Read before the views are set up because cancel navigation and analytics rely on it.
        navigatedFromIntercept = getIntent().getExtras().getBoolean(KEY_NAVIGATED_FROM_INTERCEPT);

        // Must run before hideLegalAndNavigation, which unchecks the consent boxes and updates
        // Next through these view fields.
        populateUiComponents();
        // Both channel sections start hidden and unchecked until a channel is picked.
        hideLegalAndNavigation();
    }

    /**
     * When phone type has been selected (voice OR sms), then call method to show applicable text
     * and navigation.
     */
    public void selectedPhoneType(View view) {
        showLegalAndNavigation();
    }

    /**
     * This method is called when either voice or sms checkbox has been clicked.
     * @param view checkbox
     */
    public void onConsentCheckboxClicked(View view) {
        conditionallyEnableNextButton();
    }

    /**
     * This method is called when continue/next button has been clicked.
     * This method calls the api that initiates the phone MFA setup.
     */
    public void continueMfaSetup(View view) {
        initiatePhoneMfaSetup();
    }

    /**
     * This method is called when cancel button has been clicked.
     *
     * This method navigates either to ActivityMfaIntercept or ActivityMfaInitial. Passes to
     * ActivityMfaInitial whether coming from the intercept screen.
     */
    public void cancelMfaSetup(View view) {
        Intent intent;
        // The intercept path gets no extra, while the other path passes the flag, which is always
        // false in this branch.
        if (navigatedFromIntercept) {
            intent = new Intent(getContext(), ActivityMfaIntercept.class);
        } else {
            intent = new Intent(getContext(), ActivityMfaInitial.class);
            intent.putExtra(KEY_NAVIGATED_FROM_INTERCEPT, navigatedFromIntercept);
        }
        startActivity(intent);
    }

    private void populateUiComponents() {
        phoneNumberEditText = (EditText) findViewById(R.id.mfa_phone_number_edit_text);
        smsLegal = (LinearLayout) findViewById(R.id.mfa_sms_legal);
        smsCanadaNotes = (ViewAlert) findViewById(R.id.mfa_sms_ca_disclaimer_note_points);
        smsUsaNotes = (ViewAlert) findViewById(R.id.mfa_sms_usa_disclaimer_note_points);
        voiceLegal = (LinearLayout) findViewById(R.id.mfa_voice_legal);
        navigationButtons = (LinearLayout) findViewById(R.id.mfa_phone_navigation_buttons);
        mfaPhoneTypeRadioGroup = (RadioGroup) findViewById(R.id.mfa_phone_type_radio_group);
        smsConsentCheckbox = (CheckBox) findViewById(R.id.mfa_sms_consent);
        voiceConsentCheckbox = (CheckBox) findViewById(R.id.mfa_voice_consent);
        nextButton = (Button) findViewById(R.id.mfa_phone_setup_next);
        progressBar = (ProgressBar) findViewById(R.id.mfa_setup_phone_progress_bar);

        addListenerToPhoneNumberEditText();
        setUpConsentLinks();

        // Next starts disabled because no number, channel or consent exists yet.
        nextButton.setEnabled(false);
    }

    private void addListenerToPhoneNumberEditText() {
        // The formatter inserts separators as the user types, so other code reads the number
        // through getPhoneNumber, which strips them back to digits.
        phoneNumberEditText.addTextChangedListener(new PhoneNumberFormattingTextWatcher());
        phoneNumberEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {}

            @Override
            public void afterTextChanged(Editable s) {
                // only allow moving forward with a phone number, if certain the consent checkbox is already checked
                conditionallyEnableNextButton();

                // check that it is phone number
                if (isValidPhoneNumber(getPhoneNumber())) {

                    // check recently added phone number is different than the previous
                    // then call phone number service to get phone region
                    if (!prevCheckedPhoneNumber.equals(getPhoneNumber())) {
                        // Stored before the lookup starts, so edits that only change formatting
                        // and reproduce the same digits do not send another region request.
                        prevCheckedPhoneNumber = getPhoneNumber();
                        showUsaTextMessageNoteIfRequired(getPhoneNumber());
                    }
                }
            }
        });
    }

    /**
     * With no channel selected getPhoneChannel returns null, neither equals check matches, and
     * Next is disabled.
     */
    private void conditionallyEnableNextButton() {
        // allow to move onto the next screen only with a phone number and when the consent checkbox of the selected phone channel is checked
        if (isValidPhoneNumber(getPhoneNumber()) && ((SMS_PHONE_CHANNEL.equals(getPhoneChannel()) && smsConsentCheckbox.isChecked()) ||
                (VOICE_PHONE_CHANNEL.equals(getPhoneChannel()) && voiceConsentCheckbox.isChecked()))) {
            nextButton.setEnabled(true);
        } else {
            nextButton.setEnabled(false);
        }
    }

    private void showUsaTextMessageNoteIfRequired(final String phoneNumber) {
        ServiceGenerator.getInstance(getContext())
                .createService(PhoneNumberService.class)
                .getPhoneRegionForPhoneNumber("+1" + phoneNumber).enqueue(new Callback<PhoneRegion>() {
                @Override
                public void onResponse(Call<PhoneRegion> call, Response<PhoneRegion> response) {
                    // Only a 200 reply naming the US region goes on to the language check; any
                    // other status or region shows the Canadian notes and clears
                    // smsUsaNoteRequired.
                    if (response.code() == 200 && US_REGION.equals(response.body().getRegion())) {
                        showUsaTextMessageIfPreferredLanguageIsFrench();
                    } else {
                        toggleSmsDisclaimerNotes(false);
                    }
                }

                @Override
                public void onFailure(Call call, Throwable t) {
                    // A network failure only records an error, leaving the notes and
                    // smsUsaNoteRequired as they were.
                    trackMfaErrorEvent(FccAnalyticEvents.errorLookingUpPhoneRegion);
                }
            });
    }

    private void showUsaTextMessageIfPreferredLanguageIsFrench() {
        // A language cached by an earlier successful lookup is used directly, avoiding a second
        // request.
        if (preferredLanguage != null) {
            if (FRENCH_LANGUAGE_CODE.equals(preferredLanguage)) {
                toggleSmsDisclaimerNotes(true);
            } else {
                toggleSmsDisclaimerNotes(false);
            }
            return;
        }

        ServiceGenerator.getInstance(ActivityMfaSetupPhone.this.getContext())
                .createService(CustomerService.class)
                .getPreferredLanguage()
                .enqueue(new Callback<LanguageCode>() {
                    @Override
                    public void onResponse(Call<LanguageCode> call, Response<LanguageCode> response) {
                        if (response.code() == 200) {
                            // Caches the code so later US numbers skip this request.
                            preferredLanguage = response.body().getCode();
                            if (FRENCH_LANGUAGE_CODE.equals(response.body().getCode())) {
                                toggleSmsDisclaimerNotes(true);
                            } else {
                                toggleSmsDisclaimerNotes(false);
                            }
                        } else {
                            // A non-200 reply leaves preferredLanguage null and the notes
                            // unchanged, so the next US number asks again.
                            trackMfaErrorEvent(FccAnalyticEvents.errorLookingUpPreferredLanguage);
                        }
                    }

                    @Override
                    public void onFailure(Call call, Throwable t) {
                        trackMfaErrorEvent(FccAnalyticEvents.errorLookingUpPreferredLanguage);
                    }
                });
    }

    private void setUpConsentLinks() {
        TextView consentText = (TextView) findViewById(R.id.mfa_sms_consent_text);
        consentText.setClickable(true);
        String consentString = ActivityMfaSetupPhone.this.getResources().getString(R.string.mfa_sms_consent);
        consentText.setMovementMethod(LinkMovementMethod.getInstance());
        // The consent strings are HTML and the link movement method makes any links in them
        // tappable instead of plain text.
        consentText.setText(Html.fromHtml(consentString));

        TextView voiceConsentText = (TextView) findViewById(R.id.mfa_voice_consent_text);
        voiceConsentText.setClickable(true);
        String voiceConsentString = ActivityMfaSetupPhone.this.getResources().getString(R.string.mfa_voice_consent);
        voiceConsentText.setMovementMethod(LinkMovementMethod.getInstance());
        voiceConsentText.setText(Html.fromHtml(voiceConsentString));
    }

    private void showLegalAndNavigation() {
        // The other channel is hidden first. That unchecks its consent, so consent must be given
        // again after switching channels; Next stays on only for the chosen channel's consent.
        if(mfaPhoneTypeRadioGroup.getCheckedRadioButtonId() == R.id.mfa_phone_type_sms_radio_button) {
            // Hiding runs first so the other channel's consent is cleared before the chosen
            // section appears.
            hideVoiceLegalAndNavigation();
            showSmsLegalAndNavigation();
        } else if(mfaPhoneTypeRadioGroup.getCheckedRadioButtonId() == R.id.mfa_phone_type_voice_radio_button) {
            hideSmsLegalAndNavigation();
            showVoiceLegalAndNavigation();
        }
    }

    private void hideLegalAndNavigation() {
        hideSmsLegalAndNavigation();
        hideVoiceLegalAndNavigation();
    }

    private void showSmsLegalAndNavigation() {
        smsLegal.setVisibility(View.VISIBLE);
    }

    private void hideSmsLegalAndNavigation() {
        smsLegal.setVisibility(View.GONE);
        // Unchecking here means switching channels and back always needs fresh consent, and Next
        // is recomputed straight away.
        smsConsentCheckbox.setChecked(false);
        conditionallyEnableNextButton();
    }

    /**
     * Exactly one of the two note blocks is visible after each call, and the flag always matches
     * the block shown.
     */
    private void toggleSmsDisclaimerNotes(boolean isUsaTextMessageRequired) {
        smsUsaNoteRequired = isUsaTextMessageRequired;
        if (isUsaTextMessageRequired) {
            smsCanadaNotes.setVisibility(View.GONE);
            smsUsaNotes.setVisibility(View.VISIBLE);
        } else {
            smsCanadaNotes.setVisibility(View.VISIBLE);
            smsUsaNotes.setVisibility(View.GONE);
        }
    }

    private void showVoiceLegalAndNavigation() {
        voiceLegal.setVisibility(View.VISIBLE);
    }

    private void hideVoiceLegalAndNavigation() {
        voiceLegal.setVisibility(View.GONE);
        voiceConsentCheckbox.setChecked(false);
        conditionallyEnableNextButton();
    }

    private String getPhoneChannel() {
        if (mfaPhoneTypeRadioGroup.getCheckedRadioButtonId() == R.id.mfa_phone_type_voice_radio_button) {
            return VOICE_PHONE_CHANNEL;
        } else if (mfaPhoneTypeRadioGroup.getCheckedRadioButtonId() == R.id.mfa_phone_type_sms_radio_button) {
            return SMS_PHONE_CHANNEL;
        }
        // Null when neither radio button is checked, which callers treat as no channel chosen.
        return null;
    }

    private boolean isValidPhoneNumber(String phone) {
        final int PHONE_MAX_LENGTH = 10;
        // A number is valid only at exactly 10 digits after normalization, so 9 or 11 remaining
        // digits keep Next disabled.
        return phone.length() == PHONE_MAX_LENGTH;
    }

    private String getPhoneNumber() {
        if (phoneNumberEditText.getText().toString() == null ||
                phoneNumberEditText.getText().toString().isEmpty()) {
            return "";
        }

        // Removes every non-digit, such as spaces, dashes, brackets and plus signs added by the
        // formatter or the user.
        String phoneNumber = phoneNumberEditText.getText().toString().replaceAll("\\D+", "");
        // Drops a single leading 1 country code; for example "+1 (613) 555-0123" becomes
        // 16135550123 and then 6135550123, which passes the 10-digit check, while a number typed
        // without the 1 is left unchanged.
        if (phoneNumber.startsWith("1")) {
            phoneNumber = phoneNumber.substring(1);
        }
        return phoneNumber;
    }

    private void initiatePhoneMfaSetup() {
        // Hides the navigation buttons, so Next and Cancel cannot be tapped again while the
        // request is pending.
        showProgressBar();

        MultifactorConfigurationService service = ServiceGenerator.getInstance(ActivityMfaSetupPhone.this.getContext())
                .createService(MultifactorConfigurationService.class);

        MultiFactorSetupPhoneRequestModel mfaSetupRequestModel = getMfaSetupRequestModel();
        // The number and channel are captured now so the next screen receives the values that were
        // sent, even if the fields change before the reply.
        final String phoneNumber = getPhoneNumber();
        final String phoneChannel = getPhoneChannel();
        Call<MultiFactorPhoneSetupResponseModel> call;
        // The channel is chosen only by which endpoint is called, since the request model carries
        // just the number; any channel other than SMS takes the voice endpoint.
        if (SMS_PHONE_CHANNEL.equals(getPhoneChannel())) {
            call = service.initiateSmsMfaSetup(mfaSetupRequestModel);
        } else {
            call = service.initiateVoiceMfaSetup(mfaSetupRequestModel);
        }
        // The submit event is recorded before the request is sent, so it is logged whether or not
        // setup succeeds.
        trackMfaEvent(SMS_PHONE_CHANNEL.equals(getPhoneChannel()) ? FccAnalyticEvents.mfaSetupSubmitSmsPhoneNumber
                : FccAnalyticEvents.mfaSetupSubmitVoicePhoneNumber);
        call.enqueue(new Callback<MultiFactorPhoneSetupResponseModel>() {
            @Override
            public void onResponse(Call<MultiFactorPhoneSetupResponseModel> call,
                                   Response<MultiFactorPhoneSetupResponseModel> response) {
                // The number and channel are the ones sent; the note flag is read when the reply
                // arrives.
                if (response.code() == 200) {
                    Intent intent = new Intent(getContext(), ActivityMfaFinishSetupPhone.class);
                    intent.putExtra(ActivityMfaFinishSetupPhone.KEY_PHONE_NUMBER, phoneNumber);
                    intent.putExtra(ActivityMfaFinishSetupPhone.KEY_CHALLENGE_TOKEN, response.body().getChallengeToken());
                    intent.putExtra(ActivityMfaFinishSetupPhone.KEY_PHONE_CHANNEL, phoneChannel);
                    intent.putExtra(KEY_NAVIGATED_FROM_INTERCEPT, navigatedFromIntercept);
                    // A lookup that has not finished by now leaves the flag at its earlier value,
                    // false if no lookup has completed.
                    intent.putExtra(ActivityMfaFinishSetupPhone.KEY_SMS_USA_NOTE_REQUIRED, smsUsaNoteRequired);
                    startActivity(intent);
                } else {
                    showUnavailableServiceDialog();
                    trackMfaErrorEvent(SMS_PHONE_CHANNEL.equals(getPhoneChannel()) ?
                            FccAnalyticEvents.mfaSmsSetupError : FccAnalyticEvents.mfaVoiceSetupError);
                }
                // Runs on success as well, so the buttons and checkboxes are usable again if the
                // user comes back to this screen.
                hideProgressBar();
            }

            @Override
            public void onFailure(Call<MultiFactorPhoneSetupResponseModel> call, Throwable t) {
                showUnavailableServiceDialog();
                trackMfaErrorEvent(SMS_PHONE_CHANNEL.equals(getPhoneChannel()) ?
                        FccAnalyticEvents.mfaSmsSetupError : FccAnalyticEvents.mfaVoiceSetupError);
                // Restores the controls after a network failure so the user can retry without
                // re-entering anything.
                hideProgressBar();
            }
        });
    }

    private MultiFactorSetupPhoneRequestModel getMfaSetupRequestModel() {
        MultiFactorSetupPhoneRequestModel mfaSetupRequestModel = new MultiFactorSetupPhoneRequestModel();
        // Only the normalized 10-digit number is sent, without the "+1" prefix used for the region
        // lookup.
        mfaSetupRequestModel.setPhoneNumber(getPhoneNumber());
        return mfaSetupRequestModel;
    }

    private void showUnavailableServiceDialog() {
        DialogText.newInstance(getString(R.string.error_service_not_available),
                getString(R.string.ok)).show(getSupportFragmentManager(), "DialogText");
    }

    private void showProgressBar() {
        navigationButtons.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Consent boxes are locked as well, so consent cannot change while a submission is in
        // flight.
        disableCheckBoxes();
    }

    private void hideProgressBar() {
        navigationButtons.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);

        // Mirrors showProgressBar so both callback paths return the screen to an editable state.
        enableCheckBoxes();
    }

    private void disableCheckBoxes() {
        voiceConsentCheckbox.setEnabled(false);
        smsConsentCheckbox.setEnabled(false);
    }

    private void enableCheckBoxes() {
        voiceConsentCheckbox.setEnabled(true);
        smsConsentCheckbox.setEnabled(true);
    }

    private void trackMfaEvent(String trackActionString) {
        // Every action event carries the intercept flag under the "MFA-Intercept" key, so events
        // can be split by entry path.
        FccAnalyticEvents.trackAction(getActivity(), trackActionString,
                Collections.singletonMap("MFA-Intercept", navigatedFromIntercept));
    }

    private void trackMfaErrorEvent(String trackActionString) {
        // Same key and flag as trackMfaEvent, so error and action events can be grouped the same
        // way.
        FccAnalyticEvents.trackError(getActivity(), trackActionString,
                Collections.singletonMap("MFA-Intercept", navigatedFromIntercept));
    }

}
