/*
 * Robolectric tests of every sign-in path, run against the BackendStub that AppHost.start()
 * returns before each test; tests drop, fail, reset or replace backend data to force errors.
 * AppHost.signIn submits credentials on the launcher and returns the screen reached, or null when
 * it stays. Fingerprint hardware is imitated through ShadowFingerprintManager, and connection loss
 * by clearing the active network, pointing ServiceConstants.BASE_URL at a closed port and clearing
 * ServiceGenerator's cached singleton by reflection so the new URL is used. homeController holds
 * the most recently rebuilt launcher, shared between fingerprintHomeAfterOffer and the tests that
 * later pause or relaunch it.
 */
package ca.elvano.fccmobilecustomer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.viewpager.widget.ViewPager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import ca.elvano.fccmobilecustomer.AppHost;
import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityFingerprintSetup;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaIntercept;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaSignin;
import ca.elvano.fccmobilecustomer.activities.ActivityTermsOfUse;
import ca.elvano.fccmobilecustomer.fragments.FragmentSignin;
import ca.elvano.fccmobilecustomer.fragments.FragmentSigninFingerprint;
import ca.elvano.fccmobilecustomer.services.ServiceConstants;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.stubs.BackendStub;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

/** Sign in (password, fingerprint, MFA code), terms, fingerprint offer, sign out. */
@RunWith(RobolectricTestRunner.class)
public class SignInJobsTest {
    /**
     * Password used for every account; the wrong-password case sends "wrong" instead.
     */
    private static final String PW = "Harvest2024!";
    /**
     * Each account takes a different route in the backend data: PAT is asked for an MFA code, LEE
     * for updated terms, and DANA goes straight to the tabs.
     */
    private static final String PAT = "pat@farm.example";
    private static final String LEE = "lee@farm.example";
    private static final String DANA = "dana@farm.example";
    /**
     * Kept so tests can change responses after the host has started.
     */
    private BackendStub backend;
    private Context app;
    /**
     * Set only where the launcher is rebuilt by hand; a test that pauses it must first have called
     * fingerprintHomeAfterOffer.
     */
    private ActivityController<ActivityHome> homeController;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
        app = RuntimeEnvironment.getApplication();
    }

    // ---- E-mail and password ----

    @Test
    public void passwordSignInRemembersTheUserAndOpensTheTabs() throws Exception {
        ActivityHome home = AppHost.home();
        ((Switch) home.findViewById(R.id.fragment_signin_rememberMe_switch)).setChecked(true);
        // With remember-me on, a freshly built launcher shows DANA's e-mail already filled in.
        assertEquals(ActivityAuthenticatedTab.class, AppHost.signIn(home, DANA, PW).getClass());
        assertEquals(DANA, ((EditText) AppHost.home().findViewById(R.id.fragment_signin_email_textView)).getText().toString());
    }

    @Test
    public void emptyFieldsWrongPasswordAndLockedAccountAreRefused() throws Exception {
        ActivityHome home = AppHost.home();
        // Empty fields are refused locally with errors on the fields, before any request.
        assertNull(AppHost.signIn(home, "", PW));
        assertEquals(app.getString(R.string.error_invalid_email),
                ((EditText) home.findViewById(R.id.fragment_signin_email_textView)).getError().toString());
        assertNull(AppHost.signIn(home, DANA, ""));
        assertEquals(app.getString(R.string.error_invalid_password),
                ((EditText) home.findViewById(R.id.fragment_signin_password_textView)).getError().toString());

        // Server refusals appear as the text dialog: a wrong password shows the exact message, and
        // a locked account is matched by its first sentence only.
        assertNull(AppHost.signIn(home, DANA, "wrong"));
        assertEquals("The e-mail or password you entered is incorrect.", dialogText());
        assertNull(AppHost.signIn(home, "kim@farm.example", PW));
        assertTrue(dialogText().startsWith("Your account is locked."));
    }

    @Test
    public void noConnectionIsToldAtSignInAndAtTheCode() throws Exception {
        ActivityHome home = AppHost.home();
        ActivityMfaSignin mfa = AppHost.signIn(home, PAT, PW);
        // The connection is cut only after the MFA screen is reached, so the code check is the
        // first offline request; the failure is a toast, and the screen stays.
        cutConnection();
        typeCode(mfa, "123456");
        assertEquals(app.getString(R.string.error_invalid_internet_connection), ShadowToast.getTextOfLatestToast());
        assertNull(AppHost.next(mfa));

        // Cleared so the next assertion sees the toast from the sign-in attempt, not the one from
        // the code.
        ShadowToast.reset();
        assertNull(AppHost.signIn(home, DANA, PW));
        assertEquals(app.getString(R.string.error_invalid_internet_connection), ShadowToast.getTextOfLatestToast());
    }

    // ---- The MFA code ----

    @Test
    public void codeWithTrustedDeviceOpensTheTabsAndLaterSkipsTheCode() throws Exception {
        ActivityHome home = AppHost.home();
        ActivityMfaSignin mfa = AppHost.signIn(home, PAT, PW);
        assertTrue(((TextView) mfa.findViewById(R.id.activity_mfa_signin_code_prompt)).getText().toString().endsWith("0123"));
        ((Switch) mfa.findViewById(R.id.activity_mfa_signin_trust_device_switch)).setChecked(true);
        typeCode(mfa, "123456");
        // With the trust switch on, a correct code opens the tabs.
        assertEquals(ActivityAuthenticatedTab.class, AppHost.next(mfa).getClass());

        // The device is now trusted, so the same account skips the code on the next sign-in.
        assertEquals(ActivityAuthenticatedTab.class, AppHost.signIn(home, PAT, PW).getClass());
    }

    @Test
    public void codeAcceptedButTheTermsOrTheProfileFailingShowsTheServiceDialog() throws Exception {
        // The code is accepted, but the terms request that follows gets no answer, so the service
        // dialog appears and nothing starts.
        backend.drop("GET api/termsofuse");
        ActivityMfaSignin mfa = AppHost.signIn(AppHost.home(), PAT, PW);
        typeCode(mfa, "123456");
        assertEquals(app.getString(R.string.error_service_not_available), dialogText());
        assertNull(AppHost.next(mfa));

        backend.reset();
        // Reset restores the terms endpoint; the request containing this text, the profile lookup,
        // now fails instead.
        backend.fail("emails { identifier");
        mfa = AppHost.signIn(AppHost.home(), PAT, PW);
        typeCode(mfa, "123456");
        assertEquals(app.getString(R.string.error_service_not_available), dialogText());
        assertNull(AppHost.next(mfa));
    }

    @Test
    public void wrongCodeIsToldAndTheThirdSendsBackToSignIn() throws Exception {
        ActivityMfaSignin mfa = AppHost.signIn(AppHost.home(), PAT, PW);
        // The first wrong code shows a dialog and keeps the screen.
        typeCode(mfa, "000000");
        assertEquals("The code you entered is incorrect.", dialogText());
        assertNull(AppHost.next(mfa));
        // The second and third wrong codes follow; the third sends the user home with KEY_ERROR
        // set, and the sign-in page shows that message as a dialog.
        typeCode(mfa, "111111");
        typeCode(mfa, "222222");
        ActivityHome back = AppHost.next(mfa);
        assertEquals(app.getString(R.string.mfa_failed_attempts), back.getIntent().getStringExtra(FragmentSignin.KEY_ERROR));
        assertEquals(app.getString(R.string.mfa_failed_attempts), dialogText());
    }

    @Test
    public void cancelReturnsHomeAndResendReplacesTheCode() throws Exception {
        ActivityHome home = AppHost.home();
        ActivityMfaSignin mfa = AppHost.signIn(home, PAT, PW);
        // Found by its label, since the layout binds this button by onClick.
        tap(mfa, R.string.mfa_signin_button_cancel);
        Intent cancelled = shadowOf(mfa).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), cancelled.getComponent().getClassName());
        // Cancel reopens home with a cleared task.
        assertTrue((cancelled.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        mfa = AppHost.signIn(home, PAT, PW);
        Button resend = mfa.findViewById(R.id.resend_code_button);
        resend.performClick();
        AppHost.settle();
        // Resend disables the button; ten seconds of main-looper time are enough to enable it
        // again.
        assertFalse(resend.isEnabled());
        shadowOf(android.os.Looper.getMainLooper()).idleFor(Duration.ofSeconds(10));
        assertTrue(resend.isEnabled());
        // The stand-in drops the first challenge on resend, so this passes only with the new one.
        typeCode(mfa, "123456");
        assertEquals(ActivityAuthenticatedTab.class, AppHost.next(mfa).getClass());
    }

    // ---- Updated terms ----

    @Test
    public void acceptingTheTermsOpensTheTabsOnce() throws Exception {
        ActivityHome home = AppHost.home();
        ActivityTermsOfUse terms = AppHost.signIn(home, LEE, PW);
        // Confirm stays disabled until the switch is checked.
        Button confirm = terms.findViewById(R.id.activity_termsofuse_button_confirm);
        assertFalse(confirm.isEnabled());
        ((Switch) terms.findViewById(R.id.activity_termsofuse_switch)).setChecked(true);
        confirm.performClick();
        AppHost.settle();
        assertEquals(ActivityAuthenticatedTab.class, AppHost.next(terms).getClass());
        // Accepting closes the terms screen as the tabs open.
        assertTrue(terms.isFinishing());

        // Once accepted, the terms are not asked for again.
        assertEquals(ActivityAuthenticatedTab.class, AppHost.signIn(home, LEE, PW).getClass());
    }

    @Test
    public void termsCancelAndFailureLeaveTheScreen() throws Exception {
        ActivityHome home = AppHost.home();
        ActivityTermsOfUse terms = AppHost.signIn(home, LEE, PW);
        terms.findViewById(R.id.activity_termsofuse_button_cancel).performClick();
        // Cancel simply closes the terms screen.
        assertTrue(terms.isFinishing());

        terms = AppHost.signIn(home, LEE, PW);
        // Offline before confirming, so the acceptance cannot be sent.
        cutConnection();
        ((Switch) terms.findViewById(R.id.activity_termsofuse_switch)).setChecked(true);
        terms.findViewById(R.id.activity_termsofuse_button_confirm).performClick();
        AppHost.settle();
        assertEquals(app.getString(R.string.error_service_not_available), dialogText());
        // Dismissing the error dialog closes the terms screen without opening another.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_text_button).performClick();
        assertTrue(terms.isFinishing());
        assertNull(AppHost.next(terms));
    }

    // ---- The fingerprint offer ----

    @Test
    public void skippedOfferAfterTheCodeIsNotMadeAgain() throws Exception {
        // One enrolled print, so the offer appears after a trusted code.
        fingerprintReader(1);
        ActivityHome home = AppHost.home();
        ActivityMfaSignin mfa = AppHost.signIn(home, PAT, PW);
        ((Switch) mfa.findViewById(R.id.activity_mfa_signin_trust_device_switch)).setChecked(true);
        typeCode(mfa, "123456");
        ActivityFingerprintSetup offer = AppHost.next(mfa);
        offer.findViewById(R.id.fingerprint_setup_button_skip).performClick();
        assertEquals(ActivityAuthenticatedTab.class, AppHost.next(offer).getClass());
        // Skipping leaves the fingerprint preference off.
        assertFalse(FccSharedPrefs.getUseFingerprint(app));

        // The next sign-in neither repeats the offer nor asks for the code, since the device was
        // trusted.
        assertEquals(ActivityAuthenticatedTab.class, AppHost.signIn(home, PAT, PW).getClass());
    }

    // ---- Fingerprint sign-in ----

    @Test
    public void fingerprintSignInOpensTheTabs() throws Exception {
        // Starts at a relaunched launcher that already shows the fingerprint dialog for DANA.
        ActivityHome home = fingerprintHomeAfterOffer(DANA);
        ShadowFingerprintManager reader = reader();
        // A recognised print completes the sign-in without typing anything.
        reader.authenticationSucceeds();
        AppHost.settle();
        assertEquals(ActivityAuthenticatedTab.class, AppHost.next(home).getClass());

        // the terms changed since: the next fingerprint sign-in asks for them first
        JsonArray users = JsonParser.parseReader(new InputStreamReader(BackendStub.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonArray("users");
        // Marks DANA's record as having changed terms and copies in the encrypted password the app
        // stored, so the record matches what fingerprint sign-in sends.
        for (JsonElement user : users) {
            if (DANA.equals(user.getAsJsonObject().get("username").getAsString())) {
                user.getAsJsonObject().addProperty("termsChanged", true);
                user.getAsJsonObject().addProperty("encryptedPassword", FccSharedPrefs.getEncryptedPassword(app));
            }
        }
        // Replaces the backend's users with the edited list.
        backend.put("users", users.toString());
        // Relaunches the launcher so it shows the fingerprint dialog again before the next match.
        homeController = Robolectric.buildActivity(ActivityHome.class).setup();
        AppHost.settle();
        home = homeController.get();
        reader.authenticationSucceeds();
        AppHost.settle();
        assertEquals(ActivityTermsOfUse.class, AppHost.next(home).getClass());
    }

    @Test
    public void fingerprintUnrecognisedCancelledUnenrolledAndWithACode() throws Exception {
        ActivityHome home = fingerprintHomeAfterOffer(PAT);
        ShadowFingerprintManager reader = reader();
        // An unrecognised print keeps the dialog open and shows the not-recognised status.
        reader.authenticationFails();
        assertEquals(app.getString(R.string.dialog_fingerprint_not_recognized),
                ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fingerprint_status)).getText().toString());
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_fingerprint_button_cancel).performClick();
        AppHost.settle();
        // Cancelling the dialog starts nothing.
        assertNull(AppHost.next(home));

        // The untrusted device gets a code, sent with the stored encrypted password.
        home.findViewById(R.id.fragment_signin_fingerprint_button_login).performClick();
        // The login button reopens the fingerprint dialog.
        AppHost.settle();
        reader.authenticationSucceeds();
        AppHost.settle();
        ActivityMfaSignin mfa = AppHost.next(home);
        // The MFA screen is told the password it carries is already encrypted.
        assertTrue(mfa.getIntent().getBooleanExtra(ActivityMfaSignin.KEY_IS_PASSWORD_ENCRYPTED, false));
        typeCode(mfa, "123456");
        assertEquals(ActivityAuthenticatedTab.class, AppHost.next(mfa).getClass());

        // Prints removed while the app is in the background: back on the tab, it falls back to the password.
        reader.setDefaultFingerprints(0);
        // Pausing and resuming the launcher after prints were removed starts a plain launcher,
        // turns the fingerprint preference off and shows the password page.
        homeController.pause().resume();
        Activity plain = AppHost.next(home);
        assertEquals(ActivityHome.class, plain.getClass());
        assertFalse(FccSharedPrefs.getUseFingerprint(app));
        assertTrue(tab0(plain) instanceof FragmentSignin);
    }

    // ---- Sign out ----

    @Test
    public void signOutFromTheProfileReturnsHomeWithoutSession() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        ((ViewPager) tabs.findViewById(R.id.activity_authenticated_tab_viewpager)).setCurrentItem(2);
        // Page 2 of the pager is the profile tab, whose menu holds sign-out.
        AppHost.settle();
        // clickMenuItem is true only if an item with that id was found and handled.
        assertTrue(shadowOf(tabs).clickMenuItem(R.id.action_signout));
        assertSignedOutHome(tabs);
    }

    @Test
    public void signOutFromTheMfaIntercept() throws Exception {
        // This account lands on the MFA intercept instead of the code screen.
        ActivityMfaIntercept intercept = AppHost.signIn(AppHost.home(), "sam@farm.example", PW);
        tap(intercept, R.string.mfa_intercept_button_sign_out);
        assertSignedOutHome(intercept);
    }

    // ---- helpers ----

    private void assertSignedOutHome(Activity from) throws Exception {
        // Peek leaves the intent queued, so AppHost.next can still take it afterwards.
        Intent intent = shadowOf(from).peekNextStartedActivity();
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
        // Signing out clears the auth token held by the request header interceptor.
        assertNull(authToken());
        assertTrue(tab0(AppHost.next(from)) instanceof FragmentSignin);
    }

    private ShadowFingerprintManager reader() {
        // The shadow behind the app's FingerprintManager, so changes here reach the code that uses
        // that service.
        return Shadow.extract(app.getSystemService(FingerprintManager.class));
    }

    /** A device with a fingerprint reader and the given number of enrolled prints. */
    private void fingerprintReader(int prints) {
        // Sets the system feature, hardware detection and the enrolled count together; passing 0
        // gives a reader with none enrolled.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = reader();
        reader.setIsHardwareDetected(true);
        reader.setDefaultFingerprints(prints);
    }

    /** Signs in (code if asked, no trust) and takes the fingerprint offer; then relaunches the app. */
    private ActivityHome fingerprintHomeAfterOffer(String user) throws Exception {
        fingerprintReader(1);
        Activity next = AppHost.signIn(AppHost.home(), user, PW);
        // PAT is asked for a code and DANA is not; the trust switch is left off, so PAT's device
        // stays untrusted and later fingerprint sign-ins ask for the code again.
        if (next instanceof ActivityMfaSignin) {
            typeCode(next, "123456");
            next = AppHost.next(next);
        }
        // Accepts the offer, which turns the fingerprint preference on.
        next.findViewById(R.id.fingerprint_setup_button_enableFingerprint).performClick();
        shadowOf(next).getNextStartedActivity(); // the tabs; the user then leaves the app
        // Relaunches the launcher, which must now show the fingerprint page with the e-mail filled
        // in and the fingerprint dialog already open.
        homeController = Robolectric.buildActivity(ActivityHome.class).setup();
        AppHost.settle();
        ActivityHome home = homeController.get();
        assertTrue(tab0(home) instanceof FragmentSigninFingerprint);
        assertEquals(user, ((EditText) home.findViewById(R.id.fragment_signin_fingerprint_email)).getText().toString());
        assertTrue(home.getSupportFragmentManager().findFragmentByTag("DialogFingerprint") != null);
        return home;
    }

    /** The sign-in page of the launcher (its first tab). */
    private static Fragment tab0(Activity home) {
        // Returns the first fragment of either sign-in type, or null if the launcher holds
        // neither.
        for (Fragment f : ((FragmentActivity) home).getSupportFragmentManager().getFragments()) {
            if (f instanceof FragmentSignin || f instanceof FragmentSigninFingerprint) {
                return f;
            }
        }
        return null;
    }

    private static void typeCode(Activity mfa, String code) throws Exception {
        ((EditText) mfa.findViewById(R.id.activity_mfa_signin_challenge_response)).setText(code);
        // Verifies by the button's label, then settles so the response is handled before the
        // caller checks.
        tap(mfa, R.string.mfa_signin_button_verify);
        AppHost.settle();
    }

    /** Taps the button showing the given text, as the user does (the layout binds it by onClick). */
    private static void tap(Activity activity, int text) {
        // Searches the whole window from the decor view; if no button has that label, find returns
        // null and performClick throws.
        View button = find(activity.getWindow().getDecorView(), activity.getString(text));
        button.performClick();
    }

    private static View find(View view, String text) {
        // Depth-first: the first Button whose text equals the label wins, compared with
        // contentEquals because getText returns a CharSequence.
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static String dialogText() {
        // Reads the message of the most recently shown dialog, whichever screen opened it.
        Dialog dialog = ShadowDialog.getLatestDialog();
        return ((TextView) dialog.findViewById(R.id.dialog_text_message)).getText().toString();
    }

    /** The device loses its network: no active network, and the backend cannot be reached. */
    private void cutConnection() throws Exception {
        // Clears the active network so connectivity checks report none.
        shadowOf(app.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Binds to a free port and closes the socket as the try block ends, leaving a local URL
        // with nothing listening on it.
        try (ServerSocket closed = new ServerSocket(0)) {
            ServiceConstants.BASE_URL = "http://127.0.0.1:" + closed.getLocalPort() + "/";
        }
        // Clearing the cached singleton makes the next getInstance build a client with the new
        // base URL.
        Field singleton = ServiceGenerator.class.getDeclaredField("singleton");
        singleton.setAccessible(true);
        singleton.set(null, null);
    }

    private static String authToken() throws Exception {
        // Reads the token through the header interceptor by reflection; it is null once signed
        // out.
        Object generator = ServiceGenerator.getInstance(RuntimeEnvironment.getApplication());
        Field interceptor = ServiceGenerator.class.getDeclaredField("headerInterceptor");
        interceptor.setAccessible(true);
        Object header = interceptor.get(generator);
        Field token = header.getClass().getDeclaredField("authToken");
        token.setAccessible(true);
        return (String) token.get(header);
    }
}
