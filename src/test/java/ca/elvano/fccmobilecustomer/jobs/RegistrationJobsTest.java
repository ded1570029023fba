/*
 * Robolectric tests that drive the registration screens as a user would, through AppHost, which is
 * started before each test. AppHost.settle() lets pending work run, and AppHost.next() returns the
 * screen a given activity started; the tests read a null from next() as the screen staying where
 * it is. Deep links are imitated by building the dispatcher activity with a VIEW intent on the
 * LINK base and then taking what it launched. Shared helpers fill EditTexts, press the submit
 * button, tap the single ClickableSpan of a text view and look up dialog fragments by tag.
 */
package ca.elvano.fccmobilecustomer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import ca.elvano.fccmobilecustomer.AppHost;
import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.*;

/** Registration, e-mailed links, deep links, style-guide and mock screens. */
@RunWith(RobolectricTestRunner.class)
public class RegistrationJobsTest {

    /**
     * Base of every deep link here; link() appends a path and optional query, so
     * "password?token=..." gives a URL whose first path segment is "password".
     */
    private static final String LINK = "https://mobile.service.example/";

    @Before
    public void setUp() throws Exception {
        // Gives every test a fresh host; the returned backend is not needed in this class.
        AppHost.start();
    }

    /** Builds the screen a VIEW intent on the link opens, as the system would. */
    private static ActivityDeepLinkDispatcher link(String pathAndQuery) throws Exception {
        // Naming the dispatcher class explicitly makes Robolectric build it without resolving the
        // manifest filter; deepLinkDispatch checks that filter on its own.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + pathAndQuery));
        intent.setClassName("ca.elvano.fccmobilecustomer", ActivityDeepLinkDispatcher.class.getName());
        // setup() takes the dispatcher through create, start and resume so it handles the intent,
        // and settle() then runs whatever it queued.
        ActivityDeepLinkDispatcher dispatcher = Robolectric.buildActivity(ActivityDeepLinkDispatcher.class, intent).setup().get();
        AppHost.settle();
        // The dispatcher must close itself for every path, including empty or unknown ones where
        // it starts nothing.
        assertTrue(dispatcher.isFinishing());
        return dispatcher;
    }

    /** Taps the clickable span of a text view. */
    private static void tapSpan(Activity activity, int textViewId) {
        TextView view = activity.findViewById(textViewId);
        // Exactly one clickable span is required, so text with two links fails the test instead of
        // tapping an arbitrary one.
        ClickableSpan[] spans = ((Spanned) view.getText()).getSpans(0, view.getText().length(), ClickableSpan.class);
        assertEquals(1, spans.length);
        // Calls the span's handler directly with the view, the same call a tap on the link makes.
        spans[0].onClick(view);
    }

    /**
     * Returns only the characters the first clickable span covers, such as the phone number inside
     * a longer message; unlike tapSpan it does not check how many spans there are.
     */
    private static String spanText(Activity activity, int textViewId) {
        TextView view = activity.findViewById(textViewId);
        Spanned text = (Spanned) view.getText();
        ClickableSpan span = text.getSpans(0, text.length(), ClickableSpan.class)[0];
        return text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString();
    }

    /**
     * setText fires any TextWatcher the screen attached, which the password rules rely on to
     * update the submit button and checkmark.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * Settles first so a dialog shown through a pending fragment transaction is attached before
     * the lookup; a null result means no fragment has that tag, which tests use to check a dialog
     * was never shown or was dismissed.
     */
    private static DialogFragment dialog(AppCompatActivity activity, String tag) throws Exception {
        AppHost.settle();
        return (DialogFragment) activity.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * T is inferred from the caller's variable, so an unexpected next screen fails with a
     * ClassCastException at the call site; callers that assertNull get no cast at all.
     */
    private static <T extends Activity> T submitRegistration(ActivityAccountRegistration form, String email, String customerNumber) throws Exception {
        type(form, R.id.activity_account_registration_email, email);
        type(form, R.id.activity_account_registration_customer_number, customerNumber);
        form.findViewById(R.id.activity_button_submit).performClick();
        AppHost.settle();
        return AppHost.next(form);
    }

    /**
     * Types the same text into both fields, so the two always match and submit is enabled whenever
     * the text is non-empty.
     */
    private static <T extends Activity> T createPassword(ActivityRegistrationCreatePassword screen, String password) throws Exception {
        type(screen, R.id.activity_registration_create_password_password, password);
        type(screen, R.id.activity_registration_create_password_password_retyped, password);
        screen.findViewById(R.id.activity_button_submit).performClick();
        AppHost.settle();
        return AppHost.next(screen);
    }

    // Sign-in tab → terms → form → verification e-mail screen → resend.
    @Test
    public void registerFromSignInTabThenResendEmail() throws Exception {
        ActivityHome home = AppHost.home();
        home.findViewById(R.id.fragment_signin_button_register).performClick();
        ActivityToS tos = AppHost.next(home);
        ((Switch) tos.findViewById(R.id.activity_termsofuse_switch)).setChecked(true);
        tos.findViewById(R.id.activity_termsofuse_button_confirm).performClick();
        ActivityAccountRegistration form = AppHost.next(tos);

        // The e-mail is padded with spaces and the confirmation screen shows it without them, so
        // the form trims it before passing it on.
        ActivityEmailConfirmation sent = submitRegistration(form, " robin@farm.example ", "1000003");
        // The form closes once the e-mail is sent, so Back does not return to it.
        assertTrue(form.isFinishing());
        assertEquals("robin@farm.example", ((TextView) sent.findViewById(R.id.activity_textview)).getText().toString());

        // Resending replaces the confirmation screen with the resent screen, which shows the same
        // address.
        tapSpan(sent, R.id.new_reg_resend_email);
        AppHost.settle();
        ActivityEmailConfirmationResent resent = AppHost.next(sent);
        assertTrue(sent.isFinishing());
        assertEquals("robin@farm.example", ((TextView) resent.findViewById(R.id.activity_textview)).getText().toString());
        // On the resent screen the link dials support, checked through the data URI of the next
        // started intent.
        tapSpan(resent, R.id.new_reg_resend_email);
        assertEquals(Uri.parse("tel:1-800-555-0100"), shadowOf(resent).getNextStartedActivity().getData());
    }

    // Rules: terms gate the confirm button, cancel goes home; the form checks its fields,
    // explains the customer number, and reports a number the server does not know.
    @Test
    public void termsAndFormRules() throws Exception {
        // Built on its own rather than through the sign-in tab, since only the switch and buttons
        // are under test.
        ActivityToS tos = Robolectric.buildActivity(ActivityToS.class).setup().get();
        Switch accept = tos.findViewById(R.id.activity_termsofuse_switch);
        View confirm = tos.findViewById(R.id.activity_termsofuse_button_confirm);
        // Confirm follows the switch both ways: disabled, enabled when checked, disabled again
        // when unchecked.
        assertFalse(confirm.isEnabled());
        accept.setChecked(true);
        assertTrue(confirm.isEnabled());
        accept.setChecked(false);
        assertFalse(confirm.isEnabled());
        tos.findViewById(R.id.activity_termsofuse_button_cancel).performClick();
        Intent cancel = shadowOf(tos).getNextStartedActivity();
        assertEquals(ActivityHome.class.getName(), cancel.getComponent().getClassName());
        // Cancel clears the task, so home becomes the only screen left.
        assertTrue((cancel.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        ActivityAccountRegistration form = Robolectric.buildActivity(ActivityAccountRegistration.class).setup().get();
        // A blank " " e-mail counts as missing: the field gets an error and nothing starts.
        assertNull(submitRegistration(form, " ", "1000003"));
        assertNotNull(((EditText) form.findViewById(R.id.activity_account_registration_email)).getError());
        assertNull(submitRegistration(form, "robin@farm.example", ""));
        assertNotNull(((EditText) form.findViewById(R.id.activity_account_registration_customer_number)).getError());
        // Field checks fail locally, so no server error dialog appears for them.
        assertNull(dialog(form, "DialogText"));

        form.findViewById(R.id.activity_account_registration_customer_number_help).performClick();
        DialogFragment help = dialog(form, "DialogCustomerNumber");
        help.getDialog().findViewById(R.id.dialog_customer_number_button).performClick();
        // The help dialog's button dismisses it, so its tag is gone after settling.
        assertNull(dialog(form, "DialogCustomerNumber"));

        // The backend does not know 9999999: the form stays open and reports it in the text
        // dialog.
        assertNull(submitRegistration(form, "robin@farm.example", "9999999"));
        assertFalse(form.isFinishing());
        assertNotNull(dialog(form, "DialogText"));
    }

    // A resend the server refuses (here, a customer number it does not know) leads to Contact CSC.
    @Test
    public void refusedResendLeadsToContactCsc() throws Exception {
        // Supplies directly the extras the form would pass; the unknown customer number makes the
        // resend request fail.
        Intent intent = new Intent().putExtra(ActivityEmailConfirmation.KEY_EMAIL, "robin@farm.example")
                .putExtra(ActivityEmailConfirmation.KEY_CUSTOMER_NUMBER, "9999999");
        ActivityEmailConfirmation sent = Robolectric.buildActivity(ActivityEmailConfirmation.class, intent).setup().get();
        tapSpan(sent, R.id.new_reg_resend_email);
        AppHost.settle();
        ActivityContactCSC csc = AppHost.next(sent);
        assertTrue(sent.isFinishing());
        // The support number on the CSC screen is the tappable part of its text.
        assertEquals("1-800-555-0100", spanText(csc, R.id.activity_textview));
    }

    // The e-mailed link opens password creation; the new user can then sign in from the launcher.
    @Test
    public void createPasswordFromEmailedLinkThenSignIn() throws Exception {
        // The token reaches the password screen from the link's query.
        ActivityRegistrationCreatePassword screen = AppHost.next(link("password?token=reg-token-1000003"));
        ActivityHome launcher = createPassword(screen, "Planting2025!");
        assertEquals(screen.getString(R.string.registration_password_created), ShadowToast.getTextOfLatestToast());
        // The launcher opens with a cleared task, so Back cannot return to password creation.
        assertTrue((launcher.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);

        // The newly created account signs in and lands on the MFA intercept rather than the tabs.
        assertTrue(AppHost.signIn(AppHost.home(), "new@farm.example", "Planting2025!") instanceof ActivityMfaIntercept);
    }

    // Rules: submit waits for two equal non-empty passwords; a used, missing or refused token
    // or a weak password gives the error dialog and stays.
    @Test
    public void createPasswordRules() throws Exception {
        ActivityRegistrationCreatePassword screen = AppHost.next(link("password?token=reg-token-1000003"));
        View submit = screen.findViewById(R.id.activity_button_submit);
        View check = screen.findViewById(R.id.activity_registration_create_password_password_checkmark);
        type(screen, R.id.activity_registration_create_password_password, "Planting2025!");
        // Retyped text differing in one character keeps submit disabled and the checkmark
        // INVISIBLE.
        type(screen, R.id.activity_registration_create_password_password_retyped, "Planting2025?");
        assertFalse(submit.isEnabled());
        assertEquals(View.INVISIBLE, check.getVisibility());
        type(screen, R.id.activity_registration_create_password_password_retyped, "Planting2025!");
        assertTrue(submit.isEnabled());
        assertEquals(View.VISIBLE, check.getVisibility());
        // Two empty fields are equal but still keep submit disabled.
        type(screen, R.id.activity_registration_create_password_password, "");
        type(screen, R.id.activity_registration_create_password_password_retyped, "");
        assertFalse(submit.isEnabled());

        // "short" passes the local equality check, so submit runs; the refusal arrives as the
        // error dialog and no screen starts.
        assertNull(createPassword(screen, "short"));
        assertNotNull(dialog(screen, "DialogText"));

        // With no query the KEY_TOKEN extra is absent, yet submit is still allowed and yields the
        // error dialog.
        ActivityRegistrationCreatePassword noToken = AppHost.next(link("password"));
        assertNull(noToken.getIntent().getStringExtra(ActivityRegistrationCreatePassword.KEY_TOKEN));
        assertNull(createPassword(noToken, "Planting2025!"));
        assertNotNull(dialog(noToken, "DialogText"));
    }

    // The expired link shows the dialable support number and restarts registration.
    @Test
    public void expiredLinkOffersSupportNumberAndRestart() throws Exception {
        // The "email-expired" path opens the expired-link screen.
        ActivityEmailVerificationExpired expired = AppHost.next(link("email-expired"));
        assertEquals("1-800-555-0100", spanText(expired, R.id.activity_textview));
        tapSpan(expired, R.id.activity_textview);
        // Tapping the number starts an ACTION_DIAL intent.
        assertEquals(Intent.ACTION_DIAL, shadowOf(expired).getNextStartedActivity().getAction());
        expired.findViewById(R.id.activity_button).performClick();
        ActivityToS tos = AppHost.next(expired);
        // Restarting registration opens the terms with a cleared task.
        assertTrue((tos.getIntent().getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TASK) != 0);
    }

    // The dispatcher matches the manifest filter and routes by first path segment; an
    // empty or unknown path only closes it.
    @Test
    public void deepLinkDispatch() throws Exception {
        // The BROWSABLE category and package limit resolution to this app's intent filters, which
        // Robolectric reads from the manifest.
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(LINK + "password?token=reg-token-1000003"))
                .addCategory(Intent.CATEGORY_BROWSABLE).setPackage("ca.elvano.fccmobilecustomer");
        assertEquals(ActivityDeepLinkDispatcher.class.getName(), view.resolveActivity(
                org.robolectric.RuntimeEnvironment.getApplication().getPackageManager()).getClassName());

        // An empty path and an unknown first segment both leave the dispatcher having started
        // nothing.
        assertNull(AppHost.next(link("")));
        assertNull(AppHost.next(link("unknown/password")));
    }

    // The SMS code and PIN prototype screens lead to password creation without a token.
    @Test
    public void verifyCodeAndPinLeadToCreatePassword() throws Exception {
        ActivityRegistrationVerifyCode code = Robolectric.buildActivity(ActivityRegistrationVerifyCode.class).setup().get();
        // The code screen's spinner offers three entries.
        assertEquals(3, ((android.widget.Spinner) code.findViewById(R.id.activity_spinner)).getAdapter().getCount());
        code.findViewById(R.id.activity_button).performClick();
        ActivityRegistrationVerifyCodeEnterPin pin = AppHost.next(code);
        pin.findViewById(R.id.activity_button).performClick();
        ActivityRegistrationCreatePassword create = AppHost.next(pin);
        // This route reaches password creation with no KEY_TOKEN extra.
        assertNull(create.getIntent().getStringExtra(ActivityRegistrationCreatePassword.KEY_TOKEN));
    }

    // The secret screen opens each style-guide screen.
    @Test
    public void secretScreenOpensStyleGuides() throws Exception {
        ActivitySecret secret = Robolectric.buildActivity(ActivitySecret.class).setup().get();
        // The two arrays run in parallel: button i must open screens[i].
        int[] buttons = {R.id.activity_secret_button_typography, R.id.activity_secret_button_colours,
                R.id.activity_secret_button_formelements};
        Class<?>[] screens = {ActivityTypography.class, ActivityColours.class, ActivityFormElements.class};
        for (int i = 0; i < buttons.length; i++) {
            secret.findViewById(buttons[i]).performClick();
            // Each click is read from the same secret screen, taking the most recently started
            // activity.
            Activity opened = AppHost.next(secret);
            assertEquals(screens[i], opened.getClass());
        }
    }

    // The mock screen lists the signed-in customer's partners on every tap and edits its title.
    @Test
    public void mockScreenListsPartnersAndEditsTitle() throws Exception {
        // Needs a signed-in session so the mock screen can load the customer's partners.
        AppHost.signedIn();
        ActivityMock mock = Robolectric.buildActivity(ActivityMock.class).setup().get();
        LinearLayout rows = mock.findViewById(R.id.activity_mock_linearlayout);
        mock.findViewById(R.id.activity_mock_button).performClick();
        AppHost.settle();
        // Each tap appends rows without clearing the old ones: 2 after the first tap and 4 after
        // the second.
        assertEquals(2, rows.getChildCount());
        mock.findViewById(R.id.activity_mock_button).performClick();
        AppHost.settle();
        assertEquals(4, rows.getChildCount());

        // The edit button swaps the toolbar to edit mode; confirming swaps back and shows the
        // typed title.
        mock.findViewById(R.id.toolbar_button_edit).performClick();
        assertEquals(View.VISIBLE, mock.findViewById(R.id.toolbar_editmode).getVisibility());
        type(mock, R.id.toolbar_edittext, "Demo");
        mock.findViewById(R.id.toolbar_button_confirm).performClick();
        assertEquals(View.VISIBLE, mock.findViewById(R.id.toolbar_defaultmode).getVisibility());
        assertEquals("Demo", ((TextView) mock.findViewById(R.id.toolbar_textview)).getText().toString());
    }
}
