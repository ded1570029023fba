/*
 * Drives the customer profile tab end to end under Robolectric against a stubbed backend, acting
 * on the screen as a user would through popup menus, inline edit rows, dialogs and forms started
 * for result. Action helpers (choose, submit, confirm, await) and reader helpers (row, field,
 * shown, error, warnings, badge) all work on the current tabs field, which openProfile and a
 * recreation replace. Replies are awaited by their toast or by the progress bar hiding, so each
 * action resets toasts first. The started field links a screen opened for result to returnResult.
 */
package ca.elvano.fccmobilecustomer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;
import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;

import ca.elvano.fccmobilecustomer.AppHost;
import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityMailingAddress;
import ca.elvano.fccmobilecustomer.activities.ActivityMailingAddressUpdated;
import ca.elvano.fccmobilecustomer.activities.ActivityPrimaryEmailRequired;
import ca.elvano.fccmobilecustomer.fragments.FragmentProfile;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.stubs.BackendStub;
import ca.elvano.fccmobilecustomer.utils.FccCache;
import ca.elvano.fccmobilecustomer.views.ViewContentUnavailableMessage;
import ca.elvano.fccmobilecustomer.views.ViewProfileEmailEntry;
import ca.elvano.fccmobilecustomer.views.ViewProfilePhoneEntry;

/** The profile tab, its e-mails, phones, primary phone, mailing address, missing primary e-mail, feedback. */
@RunWith(RobolectricTestRunner.class)
public class ProfileJobsTest {

    /**
     * Layout ids of the five profile sections; each holds one row view per e-mail or phone, and
     * helpers read or tap the first row of a section.
     */
    private static final int EMAILS = R.id.profile_email_layout, MOBILE = R.id.profile_mobile_layout,
            HOME = R.id.profile_home_phone_layout, BUSINESS = R.id.profile_business_phone_layout, FAX = R.id.profile_fax_phone_layout;
    /**
     * Item ids of the popup menu on a row's edit icon; assertMenu checks which are visible for a
     * given row.
     */
    private static final int CREATE = R.id.profile_phone_action_menu_create_new, EDIT = R.id.profile_phone_action_menu_edit,
            DELETE = R.id.profile_phone_action_menu_delete;
    /**
     * Replaced in setUp, so each test begins from the stub's seed data and any fail, drop or put
     * calls apply only to that test.
     */
    private BackendStub backend;
    /**
     * Reassigned by openProfile and after a recreation; the action and reader helpers look views
     * up here, so they need openProfile to have run.
     */
    private ActivityAuthenticatedTab tabs;
    /** The screen the profile started for result last. */
    private ShadowActivity.IntentForResult started;

    /**
     * Runs before each test so that changes a test makes to the backend do not carry into the next
     * test.
     */
    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
    }

    // A profile the server cannot give is replaced by the unavailable message
    @Test
    public void profileTabShowsTheSignedInCustomer() throws Exception {
        // Signs in and opens the tab at index 2, which the first assertion checks is the pager's
        // current page.
        openProfile("dana@farm.example");

        assertEquals(2, ((ViewPager) tabs.findViewById(R.id.activity_authenticated_tab_viewpager)).getCurrentItem());
        assertEquals("Pat Morgan", text(tabs, R.id.profile_customer_name_text_view));
        assertEquals("1000001", text(tabs, R.id.profile_customer_number_text_view));
        assertEquals("pat@farm.example", shown(EMAILS));
        assertEquals("(403) 555-0123", shown(MOBILE));
        assertEquals("(403) 555-0188", shown(HOME));
        // The seed has no business phone, so the section shows a single placeholder row whose
        // field holds the add prompt.
        assertEquals(string(R.string.add_new_phone), shown(BUSINESS));
        // The fax header is hidden because this customer has no fax number.
        assertEquals(View.GONE, tabs.findViewById(R.id.profile_fax_phone_header_text_view).getVisibility());
        assertEquals("Cellular", text(tabs, R.id.profile_primary_phone_type));
        assertEquals("(403) 555-0123", text(tabs, R.id.profile_primary_phone_spinner));
        assertEquals("Box 12\nRR 2\nLethbridge AB T1J 4B3", text(tabs, R.id.profile_address_line_text_view));
        // No warnings and a hidden tab badge mean the profile has nothing to flag.
        assertEquals(0, warnings());
        assertEquals(View.GONE, badge().getVisibility());
        // Only the prefix is checked, so the assertion holds whatever version string follows it.
        assertTrue(text(tabs, R.id.fragment_profile_version_text_view).startsWith(string(R.string.profile_version) + " "));

        // The stub is told to fail a request it matches by this text, so the refresh below cannot
        // load the profile.
        backend.fail("phones {");
        reload();
        ViewGroup content = tabs.findViewById(R.id.profile_customer_parent_layout);
        // A single child shows the whole customer layout was emptied and replaced by the
        // unavailable message, not merely given one extra view.
        assertEquals(1, content.getChildCount());
        assertTrue(content.getChildAt(0) instanceof ViewContentUnavailableMessage);
    }

    // An edit needs the confirmation; delete and add rebuild the rows (jo has only a non-primary e-mail)
    @Test
    public void emailsAreEditedDeletedAndAdded() throws Exception {
        openProfile("dana@farm.example");
        // Edit is the only visible item for an account with one primary e-mail; delete is hidden
        // for it.
        assertMenu(EMAILS, false, true, false);
        choose(EMAILS, EDIT);
        submit(EMAILS, "dana.new@farm.example");
        // An e-mail edit goes through a two-button confirmation before its request is sent; adding
        // and deleting do not.
        confirmTwoButtonDialog();
        await(R.string.profile_success_updating_email);
        // After a successful update the row's field leaves edit mode and is disabled again.
        assertFalse(field(EMAILS, 0).isEnabled());
        reload();
        assertEquals("dana.new@farm.example", shown(EMAILS));

        // The second account's only e-mail is not primary, so its menu offers delete as well as
        // edit.
        openProfile("jo@farm.example");
        assertMenu(EMAILS, false, true, true);
        choose(EMAILS, DELETE);
        confirmAlert();
        await(R.string.profile_success_deleting_email);
        assertEquals(string(R.string.add_new_email), shown(EMAILS));

        // Removing the emails key sends a profile with no e-mail list; the section still gets one
        // placeholder row offering only create.
        openJo(jo -> jo.remove("emails")); // a profile with no e-mail list at all
        assertMenu(EMAILS, true, false, false);
        choose(EMAILS, CREATE);
        submit(EMAILS, "jo@farm.example");
        await(R.string.profile_success_adding_email);
        // A warning row would remain if the added address had not been accepted as the primary
        // e-mail.
        assertEquals(0, warnings());
        reload();
        assertEquals("jo@farm.example", shown(EMAILS));
    }

    // Rules: the app's e-mail check; an address the server rejects (400) rolls back an edit and an add
    @Test
    public void invalidOrRejectedEmailsAreNotKept() throws Exception {
        openProfile("dana@farm.example");
        choose(EMAILS, EDIT);
        // With no at sign the address fails the app's own check, so the error is shown on the
        // field and no request is made.
        submit(EMAILS, "pat.farm.example");
        assertEquals(string(R.string.profile_invalid_email_format), error(EMAILS));

        // This address passes the app's check, so it is sent; the stub rejects it, and the row
        // keeps the old address.
        submit(EMAILS, "pat@farm.c");
        confirmTwoButtonDialog();
        await(R.string.profile_error_updating_email);
        assertEquals(string(R.string.profile_error_updating_email), error(EMAILS));
        assertEquals("pat@farm.example", ((ViewProfileEmailEntry) row(EMAILS, 0)).getEmail().getAddress());

        openProfile("jo@farm.example");
        choose(EMAILS, DELETE);
        confirmAlert();
        await(R.string.profile_success_deleting_email);
        // Deleting first leaves the placeholder row, so CREATE applies to the add path.
        choose(EMAILS, CREATE);
        submit(EMAILS, "jo@farm.c");
        // The add path shows the same update-error toast, but the field error below uses the
        // add-specific text.
        await(R.string.profile_error_updating_email);
        assertEquals(string(R.string.profile_error_adding_email), error(EMAILS));
        // The cached profile ends with no e-mails, so the failed add was rolled back rather than
        // left in the cache, and the missing-primary badge appears.
        assertTrue(FccCache.getCustomerProfile().getEmails().isEmpty());
        assertEquals(View.VISIBLE, badge().getVisibility());
    }

    // Add on a placeholder, edit, and delete a fax (a single phone of a type cannot be deleted)
    @Test
    public void phonesAreAddedEditedAndDeleted() throws Exception {
        openProfile("dana@farm.example");
        assertMenu(BUSINESS, true, false, false);
        choose(BUSINESS, CREATE);
        // Entered as ten bare digits; after the reload below it is shown formatted as (403)
        // 555-0177.
        submit(BUSINESS, "4035550177");
        await(R.string.profile_success_adding_phone);

        // The single home phone can be edited but not deleted; only CREATE, EDIT or DELETE differ
        // between sections by the data they hold.
        assertMenu(HOME, false, true, false);
        choose(HOME, EDIT);
        submit(HOME, "(403) 555-0199");
        await(R.string.profile_success_updating_phone);
        reload();
        assertEquals("(403) 555-0177", shown(BUSINESS));
        assertEquals("(403) 555-0199", shown(HOME));

        openProfile("jo@farm.example");
        // The second account has a fax whose menu offers only delete.
        assertMenu(FAX, false, false, true);
        choose(FAX, DELETE);
        confirmAlert();
        await(R.string.profile_success_deleting_phone);
        reload();
        // With its only fax gone, the whole fax section is hidden after the reload.
        assertEquals(View.GONE, tabs.findViewById(FAX).getVisibility());

        // Removing the phones key sends a profile with no phone list at all; the mobile section
        // still offers a placeholder to add to.
        openJo(jo -> jo.remove("phones")); // a profile with no phone list at all
        choose(MOBILE, CREATE);
        submit(MOBILE, "3065550140");
        await(R.string.profile_success_adding_phone);
        reload();
        assertEquals("(306) 555-0140", shown(MOBILE));
    }

    // Rules: 10 digits in the app; a number the server rejects (400) is rolled back, on an edit and an add
    @Test
    public void invalidOrRejectedPhonesAreNotKept() throws Exception {
        openProfile("dana@farm.example");
        choose(MOBILE, EDIT);
        // Only seven digits, so the app's ten-digit check rejects it before any request.
        submit(MOBILE, "555-0100");
        assertEquals(string(R.string.profile_invalid_phone_format), error(MOBILE));

        // Ten digits pass the app's check once spaces are ignored, so the request goes out and the
        // stub's rejection is shown; the row keeps (403) 555-0123.
        submit(MOBILE, "123 555 0100");
        await(R.string.profile_error_updating_phone);
        assertEquals(string(R.string.profile_error_updating_phone), error(MOBILE));
        assertEquals("(403) 555-0123", ((ViewProfilePhoneEntry) row(MOBILE, 0)).getPhone().getNumber());

        choose(BUSINESS, CREATE);
        // Also ten digits, so it is sent and rejected; the placeholder row goes back to having no
        // number.
        submit(BUSINESS, "0405550177");
        await(R.string.profile_error_updating_phone);
        assertEquals(string(R.string.profile_error_adding_phone), error(BUSINESS));
        assertNull(((ViewProfilePhoneEntry) row(BUSINESS, 0)).getPhone().getNumber());
        // The cache still holds only the two seed phones, mobile and home, so neither failed
        // change stayed in it.
        assertEquals(2, FccCache.getCustomerProfile().getPhones().size());
        reload();
        assertEquals("(403) 555-0123", shown(MOBILE));
        assertEquals(string(R.string.add_new_phone), shown(BUSINESS));
    }

    /**
     * The unchecked cast below reads the nested phones list out of the Gson map.
     */
    @Test
    @SuppressWarnings("unchecked")
    public void primaryPhoneIsChosenInThePicker() throws Exception {
        openProfile("dana@farm.example");
        android.app.AlertDialog picker = openPhonePicker(R.id.profile_primary_phone_spinner);
        // Two entries, one per phone; each item reads as type then formatted number, and the
        // current primary, position 0, is pre-checked.
        assertEquals(2, picker.getListView().getCount());
        assertEquals("Cellular (403) 555-0123", picker.getListView().getItemAtPosition(0).toString());
        assertEquals(0, picker.getListView().getCheckedItemPosition());
        // Picking position 1, the home phone, and confirming sends the primary change; the type
        // label updates at once and survives the reload.
        shadowOf(picker).clickOnItem(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(R.string.profile_success_updating_phone);

        assertEquals("Home", text(tabs, R.id.profile_primary_phone_type));
        reload();
        assertEquals("Home", text(tabs, R.id.profile_primary_phone_type));
        assertEquals("(403) 555-0188", text(tabs, R.id.profile_primary_phone_spinner));

        // the system recreates the tabs (a rotation) while the picker is open: it closes
        openPhonePicker(R.id.profile_primary_phone_spinner);
        // Recreating the activity stands for a rotation; the picker fragment is gone from the new
        // activity's manager afterwards, so the dialog does not come back.
        AppHost.lastScreen().recreate();
        AppHost.settle();
        // The helpers read from tabs, so it must point at the recreated activity from here on.
        tabs = (ActivityAuthenticatedTab) AppHost.lastScreen().get();
        assertNull(tabs.getSupportFragmentManager().findFragmentByTag("DialogPrimaryPhonePicker"));

        // a profile with phones but none primary: the one picked becomes the primary
        openJo(jo -> ((List<Map<String, Object>>) jo.get("phones")).forEach(phone -> phone.put("primary", false)));
        picker = openPhonePicker(R.id.profile_primary_phone_spinner);
        // With no phone flagged primary, nothing is pre-checked, so the checked position is -1.
        assertEquals(-1, picker.getListView().getCheckedItemPosition());
        shadowOf(picker).clickOnItem(0);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        await(R.string.profile_success_updating_phone);
        reload();
        assertEquals("(306) 555-0140", text(tabs, R.id.profile_primary_phone_spinner));
    }

    @Test
    public void mailingAddressIsUpdatedAndShownOnTheProfile() throws Exception {
        openProfile("dana@farm.example");
        // Country and province spinners start from the customer's stored address, here Canada and
        // Alberta.
        ActivityMailingAddress form = openAddressForm();
        assertEquals("Canada", ((Spinner) form.findViewById(R.id.mailingaddress_country_spinner)).getSelectedItem().toString());
        assertEquals("Alberta", ((Spinner) form.findViewById(R.id.mailingaddress_province_spinner)).getSelectedItem().toString());
        ((TextView) form.findViewById(R.id.mailingaddress_cityTown)).setText("Medicine Hat");
        ((TextView) form.findViewById(R.id.mailingaddress_postalCode)).setText("T1A 7H8");
        form.findViewById(R.id.mailingaddress_button_submit).performClick();
        // Waits for the form to close, which happens only after the update reply succeeds.
        AppHost.idleUntil(form::isFinishing);

        assertTrue(form.isFinishing());
        // On success the form opens a confirmation screen; its back button closes it.
        ActivityMailingAddressUpdated done = AppHost.next(form);
        done.findViewById(R.id.mailingaddress_updated_backToSettings).performClick();
        assertTrue(done.isFinishing());
        // The profile receives the form's result and reloads; the city and postal code change in
        // the shown address while the other lines stay.
        returnResult(form);
        assertEquals("Box 12\nRR 2\nMedicine Hat AB T1A 7H8", text(tabs, R.id.profile_address_line_text_view));
    }

    // Rules: Canadian and US postal codes, an empty city, provinces following the country, a failed update
    @Test
    public void addressFormChecksPostalCodesAndCity() throws Exception {
        openProfile("dana@farm.example");
        ActivityMailingAddress form = openAddressForm();
        TextView city = form.findViewById(R.id.mailingaddress_cityTown);
        TextView postal = form.findViewById(R.id.mailingaddress_postalCode);

        // Lower case fails the Canadian postal code rule, so the form reports an error instead of
        // sending.
        postal.setText("t1a 7h8");
        assertEquals(form.getString(R.string.mailingaddress_error_canadianZipCode), submitForMessage(form));
        postal.setText("T1A 7H8");
        // With a valid postal code, the empty city is the next rule to fail.
        city.setText("");
        assertEquals(form.getString(R.string.mailingaddress_missing_city), submitForMessage(form));

        Spinner country = form.findViewById(R.id.mailingaddress_country_spinner);
        // Position 2 is the United States; the province list follows the country and now starts at
        // Montana.
        country.setSelection(2);
        AppHost.settle();
        assertEquals("United States", country.getSelectedItem().toString());
        assertEquals("Montana", ((Spinner) form.findViewById(R.id.mailingaddress_province_spinner)).getSelectedItem().toString());
        city.setText("Sweet Grass");
        // A Canadian code fails the US ZIP rule; the ZIP+4 form set next passes it and reaches the
        // service.
        assertEquals(form.getString(R.string.mailingaddress_error_usaZipCode), submitForMessage(form));
        postal.setText("59484-0001");
        // A failed reply and, next, no reply at all both give the same service error, and the form
        // stays open in each case.
        backend.fail("api/customer/address");
        assertEquals(form.getString(R.string.error_service_not_available), submitForMessage(form));
        assertFalse(form.isFinishing());
        backend.drop("api/customer/address"); // no reply at all
        assertEquals(form.getString(R.string.error_service_not_available), submitForMessage(form));
        assertFalse(form.isFinishing());

        // For the country at position 1 the province spinner is hidden.
        country.setSelection(1);
        AppHost.settle();
        assertEquals(View.GONE, form.findViewById(R.id.mailingaddress_province_spinner).getVisibility());
    }

    // jo has no primary e-mail
    @Test
    public void missingPrimaryEmailIsAddedFromTheWarning() throws Exception {
        openProfile("jo@farm.example");
        // One warning row and a visible badge, both cleared once a primary e-mail exists.
        assertEquals(1, warnings());
        assertEquals(View.VISIBLE, badge().getVisibility());

        ((ViewGroup) tabs.findViewById(R.id.profile_warning_layout)).getChildAt(0).performClick();
        // Robolectric records the start instead of launching it, so the test builds the screen
        // itself from the recorded intent and keeps it for returnResult.
        started = shadowOf(tabs).getNextStartedActivityForResult();
        ActivityPrimaryEmailRequired screen = Robolectric.buildActivity(ActivityPrimaryEmailRequired.class, started.intent).setup().get();
        TextView field = screen.findViewById(R.id.activity_primary_email_required_email);
        // No dot after the domain, so the app's e-mail check rejects it on the field.
        field.setText("jo@farm");
        screen.findViewById(R.id.activity_button_submit).performClick();
        assertEquals(screen.getString(R.string.profile_invalid_email_format), field.getError().toString());
        field.setText("jo@farm.example");
        screen.findViewById(R.id.activity_button_submit).performClick();
        AppHost.idleUntil(screen::isFinishing);

        assertTrue(screen.isFinishing());
        returnResult(screen);
        assertEquals(0, warnings());
        assertEquals(View.GONE, badge().getVisibility());
        // The new primary e-mail appears in the second row, after the existing non-primary
        // address.
        assertEquals("jo@farm.example", field(EMAILS, 1).getText().toString());
    }

    // A mail app gets the feedback e-mail; without one, a dialog says so
    @Test
    public void feedbackOpensTheMailAppOrSaysThereIsNone() throws Exception {
        openProfile("dana@farm.example");
        tabs.findViewById(R.id.fragment_profile_send_feedback_text_view).performClick();
        // With a mail app available the tap starts an ACTION_SENDTO intent whose mailto data
        // carries the subject and body.
        Intent mail = shadowOf(tabs).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:feedback@app.example?&subject=Fcc%20mobile%20Feedback&body=Thanks%20for%20providing%20feedback",
                mail.getDataString());

        // Checking activities makes the shadow application resolve intents against registered
        // activities; no mail app is registered, so the tap shows a dialog instead.
        shadowOf(tabs.getApplication()).checkActivities(true);
        tabs.findViewById(R.id.fragment_profile_send_feedback_text_view).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        TextView message = ShadowDialog.getLatestDialog().findViewById(android.R.id.message);
        assertEquals(string(R.string.application_no_email_app_found), message.getText().toString());
    }

    // A 401 on the profile or on an update ends the session (the primary-phone flags are rolled back first)
    @Test
    public void expiredSessionEndsTheSessionFromProfileUpdates() throws Exception {
        openProfile("dana@farm.example");
        // Each block first swaps in a token the stub refuses, then starts a different request;
        // every one must end the session.
        expire();
        profile().refresh();
        AppHost.assertSessionEnded(tabs);

        expire();
        choose(EMAILS, EDIT);
        submit(EMAILS, "dana.new@farm.example");
        confirmTwoButtonDialog();
        AppHost.assertSessionEnded(tabs);

        expire();
        choose(HOME, EDIT);
        submit(HOME, "4035550199");
        AppHost.assertSessionEnded(tabs);

        expire();
        // Here the picker is opened from the type label rather than the number spinner.
        android.app.AlertDialog picker = openPhonePicker(R.id.profile_primary_phone_type);
        shadowOf(picker).clickOnItem(1);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppHost.assertSessionEnded(tabs);
        // After the refused update the cached flags are back as before: phone 0 primary, phone 1
        // not.
        assertTrue(FccCache.getCustomerProfile().getPhones().get(0).getPrimary());
        assertFalse(FccCache.getCustomerProfile().getPhones().get(1).getPrimary());

        expire();
        tabs.findViewById(R.id.profile_address_line_text_view).performClick();
        // The address form is built from the recorded intent; its initial load hits the expired
        // token and ends the session from the form.
        ActivityMailingAddress form = Robolectric.buildActivity(ActivityMailingAddress.class,
                shadowOf(tabs).getNextStartedActivityForResult().intent).setup().get();
        AppHost.assertSessionEnded(form);

        // a reply that comes after the user left the tabs is left alone
        expire();
        profile().refresh();
        // Destroying the screen before the reply is handled leaves no toast, so a late reply is
        // ignored.
        AppHost.lastScreen().pause().stop().destroy();
        AppHost.settle();
        assertNull(ShadowToast.getTextOfLatestToast());
    }

    // --- the user's actions

    /** Opens jo's profile as the server sends it after the given change to jo's seed entry. */
    private void openJo(Consumer<Map<String, Object>> change) throws Exception {
        // Each call reads the seed resource afresh, so a change made by an earlier call of this
        // method is not carried over.
        Map<String, Map<String, Object>> customers = new Gson().fromJson(new InputStreamReader(
                BackendStub.class.getResourceAsStream("/seed.json"), StandardCharsets.UTF_8), Seed.class).customers;
        // The seed map is keyed by customer number; the change is applied before sign-in so the
        // profile loads the changed data.
        change.accept(customers.get("1000004"));
        backend.put("customers", new Gson().toJson(customers));
        openProfile("jo@farm.example");
    }

    /**
     * Gson fills only the customers field and ignores the rest of the seed file.
     */
    private static class Seed {
        Map<String, Map<String, Object>> customers;
    }

    private void openProfile(String email) throws Exception {
        // Signs in from a fresh home screen each time, so calling it twice in one test switches
        // accounts.
        tabs = AppHost.signIn(AppHost.home(), email, "Harvest2024!");
        ((TabLayout) tabs.findViewById(R.id.activity_authenticated_tab_tablayout)).getTabAt(2).view.performClick();
        // Settling lets the tab switch and the profile load finish before the test reads the
        // screen.
        AppHost.settle();
    }

    /** The profile's own reload (as after the address screen), showing what the server now holds. */
    private void reload() throws Exception {
        // Calls the fragment's refresh directly, then waits for its progress bar to hide.
        profile().refresh();
        awaitProfile();
    }

    /**
     * Returns the first FragmentProfile the tabs hold, or null if there is none.
     */
    private FragmentProfile profile() {
        for (Fragment fragment : tabs.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentProfile) {
                return (FragmentProfile) fragment;
            }
        }
        return null;
    }

    private void awaitProfile() throws Exception {
        // The hidden progress bar is taken as the sign that the profile request has finished and
        // the views are filled in.
        AppHost.idleUntil(() -> tabs.findViewById(R.id.fragment_progressBar).getVisibility() == View.GONE);
    }

    private ActivityMailingAddress openAddressForm() throws Exception {
        tabs.findViewById(R.id.profile_address_line_text_view).performClick();
        // Stores the intent so returnResult can later hand the form's result to the profile under
        // the same request.
        started = shadowOf(tabs).getNextStartedActivityForResult();
        ActivityMailingAddress form = Robolectric.buildActivity(ActivityMailingAddress.class, started.intent).setup().get();
        AppHost.settle();
        return form;
    }

    /** The screen started for result from the profile has finished; the profile gets its result. */
    private void returnResult(Activity finished) throws Exception {
        // Passes the finished screen's result code and data to the tabs as if the system delivered
        // them; it needs started from the matching open call.
        shadowOf(tabs).receiveResult(started.intent, shadowOf(finished).getResultCode(), shadowOf(finished).getResultIntent());
        awaitProfile();
    }

    /** Taps submit on the address form; returns the message of the dialog or toast it shows. */
    private static String submitForMessage(ActivityMailingAddress form) throws Exception {
        // Without the reset, a toast from an earlier submit would end the wait at once and be
        // returned.
        ShadowToast.reset();
        form.findViewById(R.id.mailingaddress_button_submit).performClick();
        AppHost.idleUntil(() -> ShadowToast.getTextOfLatestToast() != null
                || form.getSupportFragmentManager().findFragmentByTag("DialogText") != null);
        // A toast takes priority; otherwise the message comes from the text dialog fragment.
        if (ShadowToast.getTextOfLatestToast() != null) {
            return ShadowToast.getTextOfLatestToast();
        }
        DialogFragment dialog = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("DialogText");
        String message = ((TextView) dialog.getDialog().findViewById(R.id.dialog_text_message)).getText().toString();
        // Dismissing and idling removes the dialog fragment, so the next call does not find this
        // one again and return its stale message.
        dialog.dismiss();
        shadowOf(Looper.getMainLooper()).idle();
        return message;
    }

    private android.app.AlertDialog openPhonePicker(int viewId) {
        tabs.findViewById(viewId).performClick();
        // Idling runs the fragment transaction that shows the picker, so its dialog exists when
        // looked up.
        shadowOf(Looper.getMainLooper()).idle();
        return (android.app.AlertDialog) ((DialogFragment) tabs.getSupportFragmentManager()
                .findFragmentByTag("DialogPrimaryPhonePicker")).getDialog();
    }

    /** Taps the edit icon of the first row of a section: its popup menu. */
    private PopupMenu menu(int layout) {
        // The e-mail section has its own icon id; every other section uses the phone row's icon.
        row(layout, 0).findViewById(layout == EMAILS ? R.id.view_profile_email_edit_icon : R.id.view_profile_phone_edit_icon).performClick();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    private void choose(int layout, int item) {
        PopupMenu menu = menu(layout);
        // Calls the menu's listener with the item directly, since a shadowed popup is not drawn
        // and cannot be tapped.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(item));
    }

    private void assertMenu(int layout, boolean create, boolean edit, boolean delete) {
        PopupMenu menu = menu(layout);
        assertEquals(create, menu.getMenu().findItem(CREATE).isVisible());
        assertEquals(edit, menu.getMenu().findItem(EDIT).isVisible());
        assertEquals(delete, menu.getMenu().findItem(DELETE).isVisible());
        // Dismissed so the check leaves no popup open before the next action.
        menu.dismiss();
    }

    /** Types into the first row of a section and taps its submit icon. */
    private void submit(int layout, String text) {
        // Cleared so that await and error checks see only what this submit produces.
        ShadowToast.reset();
        field(layout, 0).setText(text);
        row(layout, 0).findViewById(layout == EMAILS ? R.id.view_profile_email_submit_icon : R.id.view_profile_phone_submit_icon).performClick();
    }

    private void confirmTwoButtonDialog() {
        // Idling lets the confirmation fragment be added before it is looked up by tag.
        shadowOf(Looper.getMainLooper()).idle();
        DialogFragment dialog = (DialogFragment) tabs.getSupportFragmentManager().findFragmentByTag("DialogTextTwoButtons");
        dialog.getDialog().findViewById(R.id.dialog_text_two_buttons_confirm).performClick();
    }

    private static void confirmAlert() {
        // Clears toasts so the awaited result toast comes from the confirmed action alone.
        ShadowToast.reset();
        ((androidx.appcompat.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
    }

    /** Waits for the reply to the action, told by its toast. */
    private void await(int toast) throws Exception {
        // The string is resolved once; the assertion message names it if the wait ended without
        // that toast.
        String text = string(toast);
        AppHost.idleUntil(() -> ShadowToast.showedToast(text));
        assertTrue(text, ShadowToast.showedToast(text));
    }

    private void expire() {
        ShadowToast.reset();
        // Replaces the shared service's token with one the stub refuses, which the following
        // request then meets.
        ServiceGenerator.getInstance(tabs).setAuthToken("expired");
    }

    // --- what the screen shows

    private View row(int layout, int index) {
        // Returns null if the section has fewer than index plus one rows.
        return ((ViewGroup) tabs.findViewById(layout)).getChildAt(index);
    }

    private TextView field(int layout, int index) {
        // The e-mail and phone rows use different edit view ids, chosen by section the same way as
        // the icons.
        return row(layout, index).findViewById(layout == EMAILS ? R.id.view_profile_email_edit_view : R.id.view_profile_phone_edit_view);
    }

    private String shown(int layout) {
        return field(layout, 0).getText().toString();
    }

    private String error(int layout) {
        return field(layout, 0).getError().toString();
    }

    private int warnings() {
        // Each missing-data warning adds a child to this layout, so the count is the number of
        // warnings.
        return ((ViewGroup) tabs.findViewById(R.id.profile_warning_layout)).getChildCount();
    }

    private View badge() {
        // The badge sits in the custom view of tab 2, the profile tab.
        return ((TabLayout) tabs.findViewById(R.id.activity_authenticated_tab_tablayout)).getTabAt(2).getCustomView()
                .findViewById(R.id.tabitem_badge);
    }

    private String string(int id) {
        return tabs.getString(id);
    }

    /**
     * Static so it can read views from screens other than the tabs, such as the mailing address
     * form.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
