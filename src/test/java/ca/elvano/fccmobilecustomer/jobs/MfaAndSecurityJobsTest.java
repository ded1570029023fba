/*
 * Robolectric tests for MFA enrolment by SMS, voice or authenticator app, reached either from the
 * intercept shown after sign-in or from the profile tab. The file also covers the fingerprint
 * setting, changing the password and the forgot-password flow. Each step goes through helpers that
 * type into fields, tap buttons found by their visible string, run AppHost.settle(), and take the
 * next started screen from AppHost.next, which yields null when the flow stays on the current
 * screen. Server errors are provoked with backend.fail or backend.reset. They are read back from
 * the latest toast or from the DialogText dialog fragment.
 */
package ca.elvano.fccmobilecustomer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

import ca.elvano.fccmobilecustomer.AppHost;
import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityFingerprintSettings;
import ca.elvano.fccmobilecustomer.activities.ActivityForgotPassword;
import ca.elvano.fccmobilecustomer.activities.ActivityForgotPasswordEmailSent;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaFinishSetupPhone;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaInitial;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaIntercept;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaInterceptComplete;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaSetupAuthenticator;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaSetupPhone;
import ca.elvano.fccmobilecustomer.activities.ActivityUpdatePassword;
import ca.elvano.fccmobilecustomer.activities.ActivityUpdatePasswordSuccess;
import ca.elvano.fccmobilecustomer.stubs.BackendStub;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

/**
 * MFA set-up from the sign-in intercept and from the profile (SMS, voice,
 * authenticator), the fingerprint setting, change password and forgot password.
 */
@RunWith(RobolectricTestRunner.class)
public class MfaAndSecurityJobsTest {

    /**
     * Password shared by the seeded users signed in here. The change-password tests also type it
     * as the current password.
     */
    private static final String PASSWORD = "Harvest2024!";
    /**
     * Replaced before every test by setUp.
     */
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // Gives each test a fresh backend, so a failure or a changed password never leaks into
        // another test.
        backend = AppHost.start();
    }

    @Test
    public void interceptLeadsThroughSmsSetupToTheDashboard() throws Exception {
        // This user has no MFA yet, so sign-in stops at the intercept instead of the dashboard.
        ActivityMfaIntercept intercept = AppHost.signIn(AppHost.home(), "sam@farm.example", PASSWORD);
        ActivityMfaSetupPhone phone = startPhoneSetup(intercept);
        ActivityMfaFinishSetupPhone finish = submitPhone(phone, "403-555-0199", R.id.mfa_phone_type_sms_radio_button);
        // "123456" is the code these tests expect to be accepted; "654321" is used elsewhere as a
        // refused code.
        ActivityMfaInterceptComplete complete = enterCode(finish, R.id.mfa_phone_challenge_response, "123456");

        // A Canadian SMS number shows the SMS disclaimer and hides the US note.
        assertEquals(View.VISIBLE, complete.findViewById(R.id.mfa_sms_disclaimer).getVisibility());
        assertEquals(View.GONE, complete.findViewById(R.id.mfa_sms_usa_note).getVisibility());
        tap(complete, R.string.mfa_intercept_complete_button_continue);
        Intent dashboard = shadowOf(complete).getNextStartedActivity();
        assertEquals(ActivityAuthenticatedTab.class.getName(), dashboard.getComponent().getClassName());
        // FLAG_ACTIVITY_CLEAR_TASK must be set, so the dashboard replaces the whole stack of MFA
        // screens.
        assertTrue((dashboard.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    @Test
    public void profileRowShowsTheMethodOffersAChangeAndBackReturnsToTheProfile() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        ActivityMfaInitial initial = openFromProfile(tabs, R.id.profile_mfa_header_text_view);

        // The user from AppHost.signedIn() already has authenticator MFA: the enabled block and
        // the authenticator title show, and the phone number does not.
        assertEquals(View.VISIBLE, initial.findViewById(R.id.mfa_enabled).getVisibility());
        assertEquals(View.VISIBLE, initial.findViewById(R.id.mfa_enabled_title_authenticator).getVisibility());
        assertEquals(View.GONE, initial.findViewById(R.id.mfa_phone_number).getVisibility());
        tap(initial, R.string.mfa_initial_button_change);
        assertEquals(View.VISIBLE, initial.findViewById(R.id.mfa_initial_prompt).getVisibility());
        // After Change, Next stays disabled until a method is picked.
        assertFalse(initial.findViewById(R.id.mfa_phone_next).isEnabled());

        initial.onBackPressed();
        // Back starts the tab screen again on page 2 of the view pager rather than just finishing.
        ActivityAuthenticatedTab profile = AppHost.next(initial);
        assertEquals(2, ((ViewPager) profile.findViewById(R.id.activity_authenticated_tab_viewpager)).getCurrentItem());

        // The configuration call fails (the session has ended): the service dialog shows.
        backend.reset();
        // Reopens the row from the same tab screen and reads the dialog of the new MfaInitial it
        // starts.
        assertEquals(initial.getString(R.string.error_service_not_available), dialogMessage(openFromProfile(tabs, R.id.profile_mfa_header_text_view)));
    }

    @Test
    public void voiceSetupFromTheProfileShowsTheNewMethod() throws Exception {
        ActivityMfaInitial initial = openFromProfile(AppHost.signedIn(), R.id.profile_mfa_header_text_view);
        // Change has to be tapped first, or the method radio buttons are not offered.
        tap(initial, R.string.mfa_initial_button_change);
        ActivityMfaSetupPhone phone = startPhoneSetupFrom(initial);
        ActivityMfaFinishSetupPhone finish = submitPhone(phone, "403-555-0199", R.id.mfa_phone_type_voice_radio_button);
        ActivityMfaInitial after = enterCode(finish, R.id.mfa_phone_challenge_response, "123456");

        // Finishing from the profile goes back to MfaInitial with a success toast, showing the
        // voice title and the number.
        assertEquals(initial.getString(R.string.mfa_setup_success), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, after.findViewById(R.id.mfa_enabled_title_voice).getVisibility());
        assertEquals("403-555-0199", text(after, R.id.mfa_phone_number));
    }

    @Test
    public void authenticatorSetupFromTheInterceptRefusesAWrongCodeThenCompletes() throws Exception {
        ActivityMfaIntercept intercept = AppHost.signIn(AppHost.home(), "sam@farm.example", PASSWORD);
        tap(intercept, R.string.mfa_intercept_button_set_up);
        ActivityMfaInitial initial = AppHost.next(intercept);
        initial.findViewById(R.id.mfa_type_authenticator_radio_button).performClick();
        press(initial.findViewById(R.id.mfa_phone_next));
        // Unlike the phone path, the authenticator path settles before taking the next screen.
        AppHost.settle();
        ActivityMfaSetupAuthenticator setup = AppHost.next(initial);

        String secret = setup.getIntent().getStringExtra(ActivityMfaSetupAuthenticator.SHARED_SECRET);
        // The secret is shown in groups of four separated by spaces. "ABCDEFGHIJ" becomes "ABCD
        // EFGH IJ", and trim drops the trailing space that the regex leaves when the length is a
        // multiple of four.
        assertEquals(secret.replaceAll("(.{4})", "$1 ").trim(), text(setup, R.id.mfa_shared_secret));
        tap(setup, R.string.mfa_setup_authenticator_button_copy);
        ClipboardManager clipboard = (ClipboardManager) setup.getSystemService(Context.CLIPBOARD_SERVICE);
        // The Copy button puts the secret on the clipboard without the grouping spaces.
        assertEquals(secret, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        // A refused code keeps the user on this screen with the error set on the code field.
        assertNull(enterCode(setup, R.id.mfa_authenticator_challenge_response, "654321"));
        assertEquals(setup.getString(R.string.mfa_incorrect_challenge_response),
                ((EditText) setup.findViewById(R.id.mfa_authenticator_challenge_response)).getError().toString());
        ActivityMfaInterceptComplete complete = enterCode(setup, R.id.mfa_authenticator_challenge_response, "123456");
        // Completing with the authenticator hides the SMS disclaimer on the completion screen.
        assertEquals(View.GONE, complete.findViewById(R.id.mfa_sms_disclaimer).getVisibility());
    }

    @Test
    public void fingerprintSwitchIsStoredAndForcedOffWithoutEnrolledFingerprints() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        // The device is given a fingerprint reader with one enrolled fingerprint, and the
        // disclaimer is marked accepted for this user, all before sign-in.
        shadowOf(context.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(context.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(1);
        FccSharedPrefs.addToUsersThatAcceptedFingerprintDisclaimer(context, "dana@farm.example");
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        assertEquals(View.VISIBLE, tabs.findViewById(R.id.profile_fingerprint_header_text_view).getVisibility());
        ActivityFingerprintSettings settings = openFromProfile(tabs, R.id.profile_fingerprint_header_text_view);

        Switch fingerprintSwitch = settings.findViewById(R.id.fingerprint_settings_switch);
        // Turning the switch on is written straight to the shared preference.
        fingerprintSwitch.performClick();
        assertTrue(FccSharedPrefs.getUseFingerprint(context));

        // The fingerprints are removed in the device settings; the screen is opened again.
        reader.setDefaultFingerprints(0);
        // Reopening with no enrolled fingerprints turns the switch off, clears the stored
        // preference and shows the settings error dialog.
        settings = openFromProfile(tabs, R.id.profile_fingerprint_header_text_view);
        assertFalse(((Switch) settings.findViewById(R.id.fingerprint_settings_switch)).isChecked());
        assertFalse(FccSharedPrefs.getUseFingerprint(context));
        assertEquals(settings.getString(R.string.fingerprint_settings_error), dialogMessage(settings));
    }

    @Test
    public void changePasswordFromTheProfileRatesTheNewPasswordAndSucceeds() throws Exception {
        ActivityUpdatePassword update = openFromProfile(AppHost.signedIn(), R.id.profile_update_password_header_text_view);
        View meter = update.findViewById(R.id.view_passwordstrength_meterBar);
        View container = update.findViewById(R.id.view_passwordstrength_meterBar_container);
        View submit = update.findViewById(R.id.activity_button_submit);

        type(update, R.id.activity_update_password_newPasword, "abc");
        // A weak new password leaves the strength meter at zero width.
        assertEquals(0, meter.getLayoutParams().width);
        type(update, R.id.activity_update_password_currentPassword, PASSWORD);
        type(update, R.id.activity_update_password_newPasword, "Tractor-Canola-Silo-88");
        // The container width must be laid out (above 0) for the next check to mean a full bar.
        assertTrue(container.getWidth() > 0);
        assertEquals(container.getWidth(), meter.getLayoutParams().width);
        // Submit stays off until the retyped password is entered.
        assertFalse(submit.isEnabled());
        type(update, R.id.activity_update_password_newPasword_retyped, "Tractor-Canola-Silo-88");
        press(submit);
        AppHost.settle();

        // A successful change finishes the update screen and starts the success screen, whose
        // button finishes it too.
        assertTrue(update.isFinishing());
        ActivityUpdatePasswordSuccess success = AppHost.next(update);
        success.findViewById(R.id.activity_button_submit).performClick();
        assertTrue(success.isFinishing());
        // The new password is the one the server now takes.
        assertNotNull(AppHost.signIn(AppHost.home(), "dana@farm.example", "Tractor-Canola-Silo-88"));
    }

    @Test
    public void forgotPasswordFromTheSignInTabSendsTheEmail() throws Exception {
        ActivityForgotPassword forgot = openForgotPassword();
        // The address is typed with spaces around it, and the request must still succeed.
        type(forgot, R.id.activity_forgotpassword_edittext, "  pat@farm.example ");
        forgot.findViewById(R.id.activity_forgotpassword_button_next).performClick();
        AppHost.settle();

        assertTrue(forgot.isFinishing());
        ActivityForgotPasswordEmailSent sent = AppHost.next(forgot);
        sent.findViewById(R.id.activity_button).performClick();
        assertTrue(sent.isFinishing());
    }

    @Test
    public void phoneNumberMustHaveTenDigitsAfterALeadingOneAndCancelGoesBackToTheIntercept() throws Exception {
        ActivityMfaIntercept intercept = AppHost.signIn(AppHost.home(), "sam@farm.example", PASSWORD);
        ActivityMfaSetupPhone phone = startPhoneSetup(intercept);

        // Consent given with no number, with nine digits, or with a number cut back: Next stays off.
        View next = phone.findViewById(R.id.mfa_phone_setup_next);
        // Channel and consent are given first, so only the number decides whether Next is enabled.
        phone.findViewById(R.id.mfa_phone_type_sms_radio_button).performClick();
        phone.findViewById(R.id.mfa_sms_consent).performClick();
        assertFalse(next.isEnabled());
        type(phone, R.id.mfa_phone_number_edit_text, "403-555-019");
        assertFalse(next.isEnabled());
        // Ten digits enable Next. Cutting back to nine disables it again, so the check reruns on
        // every change.
        type(phone, R.id.mfa_phone_number_edit_text, "403-555-0199");
        assertTrue(next.isEnabled());
        type(phone, R.id.mfa_phone_number_edit_text, "403-555-019");
        assertFalse(next.isEnabled());

        // The server refuses the number.
        backend.fail("4035550100");
        // With the number refused, submitPhone yields null and the service-unavailable dialog
        // shows on the phone screen.
        assertNull(submitPhone(phone, "403-555-0100", R.id.mfa_phone_type_sms_radio_button));
        assertEquals(phone.getString(R.string.error_service_not_available), dialogMessage(phone));

        // "1 (403) 555-0199" gives the digits 14035550199. Dropping the leading 1 leaves ten
        // digits, shown as "403-555-0199" on the finish screen.
        ActivityMfaFinishSetupPhone finish = submitPhone(phone, "1 (403) 555-0199", R.id.mfa_phone_type_sms_radio_button);
        assertEquals("403-555-0199", text(finish, R.id.mfa_phone_number));
        // The Canadian disclaimer points stay visible on the phone screen for a Canadian number.
        assertEquals(View.VISIBLE, phone.findViewById(R.id.mfa_sms_ca_disclaimer_note_points).getVisibility());

        tap(finish, R.string.mfa_finish_setup_phone_button_cancel);
        // Cancel on the finish screen returns to a new intercept screen.
        assertEquals(ActivityMfaIntercept.class, AppHost.next(finish).getClass());
    }

    @Test
    public void usNumberOfAFrenchSpeakingCustomerShowsTheUsaNotesThroughToTheProfile() throws Exception {
        ActivityMfaIntercept intercept = AppHost.signIn(AppHost.home(), "camille@farm.example", PASSWORD);
        ActivityMfaSetupPhone phone = startPhoneSetup(intercept);
        ActivityMfaFinishSetupPhone finish = submitPhone(phone, "212-555-0199", R.id.mfa_phone_type_sms_radio_button);
        // A 212 area code shows the US disclaimer points and hides the Canadian ones.
        assertEquals(View.VISIBLE, phone.findViewById(R.id.mfa_sms_usa_disclaimer_note_points).getVisibility());
        assertEquals(View.GONE, phone.findViewById(R.id.mfa_sms_ca_disclaimer_note_points).getVisibility());

        ActivityMfaInterceptComplete complete = enterCode(finish, R.id.mfa_phone_challenge_response, "123456");
        assertEquals(View.VISIBLE, complete.findViewById(R.id.mfa_sms_usa_note).getVisibility());
        tap(complete, R.string.mfa_intercept_complete_button_continue);
        // The US note carries through to the profile's MFA screen, together with the number.
        ActivityMfaInitial initial = openFromProfile(AppHost.next(complete), R.id.profile_mfa_header_text_view);
        assertEquals("212-555-0199", text(initial, R.id.mfa_phone_number));
        assertEquals(View.VISIBLE, initial.findViewById(R.id.mfa_enabled_usa_note).getVisibility());
    }

    @Test
    public void codeOfWrongLengthOrValueIsRefusedResendIsLockedForTenSecondsAndAFailureShowsTheDialog() throws Exception {
        ActivityMfaIntercept intercept = AppHost.signIn(AppHost.home(), "sam@farm.example", PASSWORD);
        ActivityMfaFinishSetupPhone finish = submitPhone(startPhoneSetup(intercept), "403-555-0199", R.id.mfa_phone_type_sms_radio_button);
        EditText code = finish.findViewById(R.id.mfa_phone_challenge_response);
        String wrong = finish.getString(R.string.mfa_incorrect_challenge_response);

        assertNull(enterCode(finish, R.id.mfa_phone_challenge_response, "12345"));
        // A five-digit code gets the same incorrect-code error as a wrong six-digit one.
        assertEquals(wrong, code.getError().toString());
        // Clearing the error first proves the next refusal sets it again.
        code.setError(null);
        assertNull(enterCode(finish, R.id.mfa_phone_challenge_response, "654321"));
        assertEquals(wrong, code.getError().toString());

        View resend = finish.findViewById(R.id.resend_code_button);
        resend.performClick();
        AppHost.settle();
        // Resend hides its button; after ten seconds of main-looper time it shows again.
        assertEquals(View.GONE, resend.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertEquals(View.VISIBLE, resend.getVisibility());

        // The session ends: completing now fails and the service dialog shows.
        backend.reset();
        // After reset even the accepted code fails, and the service dialog shows.
        assertNull(enterCode(finish, R.id.mfa_phone_challenge_response, "123456"));
        assertEquals(finish.getString(R.string.error_service_not_available), dialogMessage(finish));
    }

    @Test
    public void changePasswordNeedsMatchingPasswordsTheRightCurrentOneAndAStrongEnoughNewOne() throws Exception {
        ActivityUpdatePassword update = openFromProfile(AppHost.signedIn(), R.id.profile_update_password_header_text_view);
        View submit = update.findViewById(R.id.activity_button_submit);
        type(update, R.id.activity_update_password_newPasword, "Tractor-Canola-Silo-88");
        type(update, R.id.activity_update_password_newPasword_retyped, "Tractor-Canola-Silo-89");
        // Different new and retyped passwords keep Submit disabled.
        assertFalse(submit.isEnabled());

        type(update, R.id.activity_update_password_currentPassword, "Wrong-Password-1");
        type(update, R.id.activity_update_password_newPasword_retyped, "Tractor-Canola-Silo-88");
        press(submit);
        AppHost.settle();
        // A wrong current password is refused with its own dialog message.
        assertEquals(update.getString(R.string.error_current_password_incorrect), dialogMessage(update));

        type(update, R.id.activity_update_password_currentPassword, PASSWORD);
        type(update, R.id.activity_update_password_newPasword, "short");
        type(update, R.id.activity_update_password_newPasword_retyped, "short");
        press(submit);
        AppHost.settle();
        // A too-short new password gets the security-requirements dialog, and the screen stays
        // open.
        assertEquals(update.getString(R.string.password_does_not_meet_security_requirements), dialogMessage(update));
        assertFalse(update.isFinishing());
    }

    @Test
    public void forgotPasswordNeedsAnEmailAndShowsTheErrorWhenTheServerRefuses() throws Exception {
        ActivityForgotPassword forgot = openForgotPassword();
        type(forgot, R.id.activity_forgotpassword_edittext, "   ");
        forgot.findViewById(R.id.activity_forgotpassword_button_next).performClick();
        // A blank address is caught before any request: the toast shows without a settle.
        assertEquals(forgot.getString(R.string.forgotpassword_pleaseEnterEmail), ShadowToast.getTextOfLatestToast());

        type(forgot, R.id.activity_forgotpassword_edittext, "nobody@farm.example");
        forgot.findViewById(R.id.activity_forgotpassword_button_next).performClick();
        AppHost.settle();
        // An unknown address gets the unexpected-error dialog, and no next screen is started.
        assertEquals(forgot.getString(R.string.error_unexpected), dialogMessage(forgot));
        assertNull(shadowOf(forgot).getNextStartedActivity());
    }

    // --- helpers ---

    /** Intercept → Set up → phone method → Next: the phone set-up screen. */
    private static ActivityMfaSetupPhone startPhoneSetup(ActivityMfaIntercept intercept) throws Exception {
        tap(intercept, R.string.mfa_intercept_button_set_up);
        // The intercept's Set up leads to MfaInitial, where the phone method is picked.
        return startPhoneSetupFrom(AppHost.next(intercept));
    }

    private static ActivityMfaSetupPhone startPhoneSetupFrom(ActivityMfaInitial initial) throws Exception {
        // Unlike the authenticator path, no settle runs before taking the phone set-up screen.
        initial.findViewById(R.id.mfa_type_phone_radio_button).performClick();
        press(initial.findViewById(R.id.mfa_phone_next));
        return AppHost.next(initial);
    }

    /** Types the number, picks the channel and gives consent unless done, taps Next; the next screen or null. */
    private static <T extends Activity> T submitPhone(ActivityMfaSetupPhone phone, String number, int channel) throws Exception {
        type(phone, R.id.mfa_phone_number_edit_text, number);
        // Checks the channel button and then its matching consent box, SMS or voice. Each is
        // clicked only when unchecked, since clicking a checked CompoundButton would uncheck it.
        for (int id : new int[] {channel, channel == R.id.mfa_phone_type_sms_radio_button ? R.id.mfa_sms_consent : R.id.mfa_voice_consent}) {
            if (!((CompoundButton) phone.findViewById(id)).isChecked()) {
                phone.findViewById(id).performClick();
            }
        }
        press(phone.findViewById(R.id.mfa_phone_setup_next));
        AppHost.settle();
        // The result is cast to whatever type the caller expects, so a wrong screen type fails
        // with ClassCastException at the call.
        return AppHost.next(phone);
    }

    /** Types the code and taps Verify; the next screen or null. */
    private static <T extends Activity> T enterCode(Activity screen, int field, String code) throws Exception {
        type(screen, field, code);
        // The Verify label differs between the authenticator screen and the phone finish screen.
        tap(screen, screen instanceof ActivityMfaSetupAuthenticator
                ? R.string.mfa_setup_authenticator_button_verify : R.string.mfa_finish_setup_phone_button_verify);
        AppHost.settle();
        return AppHost.next(screen);
    }

    private static ActivityForgotPassword openForgotPassword() throws Exception {
        ActivityHome home = AppHost.home();
        home.findViewById(R.id.fragment_signin_button_forgotpassword).performClick();
        return AppHost.next(home);
    }

    /** Taps a button as a user can: only while it is enabled. */
    private static void press(View button) {
        // A disabled button fails the test here instead of being clicked while disabled.
        assertTrue(button.isEnabled());
        button.performClick();
    }

    private static <T extends Activity> T openFromProfile(ActivityAuthenticatedTab tabs, int row) throws Exception {
        // Each profile row is clicked by its header text view.
        tabs.findViewById(row).performClick();
        return AppHost.next(tabs);
    }

    private static void type(Activity activity, int field, String text) throws Exception {
        ((EditText) activity.findViewById(field)).setText(text);
        // Settles after every edit, so enablement and strength checks see the updated state.
        AppHost.settle();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** Clicks the view showing the given text (these buttons have only android:onClick). */
    private static void tap(Activity activity, int text) {
        // Throws NullPointerException if no view shows exactly this text.
        find(activity.getWindow().getDecorView(), activity.getString(text)).performClick();
    }

    private static View find(View view, String text) {
        // contentEquals compares the whole CharSequence, so styled text matches too.
        if (view instanceof TextView && text.contentEquals(((TextView) view).getText())) {
            return view;
        }
        // Depth-first search in child order; the first match wins.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            View found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** The message of the DialogText the screen shows, or null. */
    private static String dialogMessage(FragmentActivity activity) throws Exception {
        // Settles first, so a dialog shown by the last action is already added before the lookup
        // by tag.
        AppHost.settle();
        DialogFragment dialog = (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag("DialogText");
        // Returns null when no DialogText fragment is present.
        return dialog == null ? null : ((TextView) dialog.getDialog().findViewById(R.id.dialog_text_message)).getText().toString();
    }
}
