/*
 * Drives the signed-out launcher (ActivityHome) under Robolectric against the BackendStub HTTP
 * server. Tests set the server's replies with put, fail or reset, launch the home screen (mostly
 * through AppHost), and then inspect tabs, dialogs and started intents. Dialogs are looked up by
 * fragment tag in the support fragment manager, and pager pages come from the
 * FragmentPagerAdapter. Taps are checked by reading the next intent Robolectric recorded. Within a
 * test, changes made by put or fail last until reset, so a test that needs the seed back mid-way
 * calls reset before the next launch.
 */
package ca.elvano.fccmobilecustomer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.hardware.fingerprint.FingerprintManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.google.android.material.tabs.TabLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowFingerprintManager;

import ca.elvano.fccmobilecustomer.AppHost;
import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.activities.ActivityToS;
import ca.elvano.fccmobilecustomer.activities.ActivityWebView;
import ca.elvano.fccmobilecustomer.dialogs.DialogApplicationBlocked;
import ca.elvano.fccmobilecustomer.dialogs.DialogMandatoryUpdate;
import ca.elvano.fccmobilecustomer.dialogs.DialogOptionalUpdate;
import ca.elvano.fccmobilecustomer.fragments.FragmentContactFromDataSource;
import ca.elvano.fccmobilecustomer.fragments.FragmentNews;
import ca.elvano.fccmobilecustomer.fragments.FragmentSignin;
import ca.elvano.fccmobilecustomer.fragments.FragmentSigninFingerprint;
import ca.elvano.fccmobilecustomer.stubs.BackendStub;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

/** The signed-out home, its notices, news, contacts and the terms page. */
@RunWith(RobolectricTestRunner.class)
public class SignedOutHomeTest {

    /**
     * The market: URI that both update dialogs' store buttons must open. It carries the package
     * id; it is not the appStoreURL that properties() puts in the reply.
     */
    private static final String MARKET = "market://details?id=ca.elvano.fccmobilecustomer";
    /**
     * Server returned by AppHost.start(); put, fail and reset on it change what later requests
     * from the app get.
     */
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
    }

    @Test
    public void launcherShowsSignInNewsAndContactTabs() throws Exception {
        ActivityHome home = AppHost.home();
        TabLayout tabs = home.findViewById(R.id.activity_home_tablayout);

        assertEquals(3, tabs.getTabCount());
        assertTrue(page(home, 0) instanceof FragmentSignin);
        assertTrue(page(home, 1) instanceof FragmentNews);
        assertTrue(page(home, 2) instanceof FragmentContactFromDataSource);
        // Position 1 of the pager must carry the news tab title from resources.
        assertEquals(home.getString(R.string.tab_activity_news), pager(home).getAdapter().getPageTitle(1));
        // With the seed's properties (not blocked, no mandatory update) the login button starts
        // enabled.
        assertTrue(home.findViewById(R.id.fragment_signin_button_login).isEnabled());
    }

    @Test
    public void fingerprintTabNeedsEnrolledPrintsAndTheUsersChoice() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // Hardware is present and the user opted in, but no prints are enrolled yet, so page 0
        // stays the plain sign-in page.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_FINGERPRINT, true);
        ShadowFingerprintManager reader = Shadow.extract(app.getSystemService(FingerprintManager.class));
        reader.setIsHardwareDetected(true);
        FccSharedPrefs.storeUseFingerprint(app, true);
        assertTrue(page(AppHost.home(), 0) instanceof FragmentSignin);

        // One enrolled print but the user's choice switched off: still the plain page.
        reader.setDefaultFingerprints(1);
        FccSharedPrefs.storeUseFingerprint(app, false);
        assertTrue(page(AppHost.home(), 0) instanceof FragmentSignin);

        FccSharedPrefs.storeUseFingerprint(app, true);
        // Both conditions hold now. This launch also carries the verification-error extra, so the
        // error text must show in the DialogText dialog while page 0 becomes the fingerprint
        // sign-in.
        Intent failed = new Intent(app, ActivityHome.class).putExtra(ActivityHome.KEY_FINGERPRINT_VERIFICATION_ERROR, true);
        ActivityHome home = Robolectric.buildActivity(ActivityHome.class, failed).setup().get();
        AppHost.settle();
        assertTrue(page(home, 0) instanceof FragmentSigninFingerprint);
        assertEquals(home.getString(R.string.fingerprint_verification_error), dialogText(home));
    }

    @Test
    public void maintenanceNoticePopsUpOnceAndTheBarReopensIt() throws Exception {
        ActivityHome home = AppHost.home();
        // The first launch both shows the bar and pops the maintenance notice by itself.
        View bar = home.findViewById(R.id.scheduled_maintenance_message);
        String message = "Online services will be unavailable Sunday from 1 a.m. to 5 a.m. ET for scheduled maintenance.";
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertEquals(message, dialogText(home).trim());

        // A second launch keeps the bar but no longer pops the dialog; the text returns only when
        // the bar is tapped.
        home = AppHost.home();
        bar = home.findViewById(R.id.scheduled_maintenance_message);
        assertEquals(View.VISIBLE, bar.getVisibility());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("DialogText"));
        bar.performClick();
        AppHost.settle();
        assertEquals(message, dialogText(home).trim());

        // The bar belongs to the sign-in tab: page 1 hides it and returning to page 0 shows it
        // again.
        pager(home).setCurrentItem(1);
        assertEquals(View.GONE, bar.getVisibility());
        pager(home).setCurrentItem(0);
        assertEquals(View.VISIBLE, bar.getVisibility());
    }

    // The replies that come while the user has left the launcher show their notices on return
    @Test
    public void noticesArrivingWhileTheLauncherIsStoppedShowOnReturn() throws Exception {
        backend.put("properties", properties(true, false, "1.5.5"));
        ActivityController<ActivityHome> launcher;
        // BackendStub.handle is synchronized on the server object. Holding its monitor here keeps
        // the server thread from answering anything the launch sends until the activity has been
        // paused and stopped.
        synchronized (backend) { // the stand-in answers only once the user has left
            launcher = Robolectric.buildActivity(ActivityHome.class).setup();
            // Drains tasks queued on the main looper while the activity is still resumed, before
            // it is paused and stopped.
            shadowOf(Looper.getMainLooper()).idle();
            launcher.pause().stop();
        }
        // The monitor is released above, so the held replies can arrive here while the launcher is
        // stopped.
        AppHost.settle();
        // Only after restart and resume must both the blocked notice and the maintenance text be
        // on screen.
        launcher.restart().resume();
        AppHost.settle();
        assertTrue(dialog(launcher.get(), "DialogApplicationBlocked") instanceof DialogApplicationBlocked);
        assertTrue(dialogText(launcher.get()).contains("scheduled maintenance"));
    }

    @Test
    public void maintenanceServerErrorShowsNothing() throws Exception {
        // fail matches any route or body containing the text, so "GET api/maintenance" answers
        // 500. The bar must stay hidden and no dialog be added.
        backend.fail("api/maintenance");
        ActivityHome home = AppHost.home();
        assertEquals(View.GONE, home.findViewById(R.id.scheduled_maintenance_message).getVisibility());
        assertNull(home.getSupportFragmentManager().findFragmentByTag("DialogText"));
    }

    @Test
    public void blockedAppShowsItsNoticeAndDisablesSignIn() throws Exception {
        backend.put("properties", properties(true, false, "1.5.5"));
        ActivityHome home = AppHost.home();
        DialogFragment blocked = dialog(home, "DialogApplicationBlocked");
        assertTrue(blocked instanceof DialogApplicationBlocked);
        // Besides the notice, login, register and forgot-password are all disabled.
        assertSignInEnabled(home, false);

        // Closing the notice removes the dialog but leaves sign-in disabled for this launch.
        blocked.getDialog().findViewById(R.id.dialog_application_blocked_button).performClick();
        AppHost.settle();
        assertNull(dialog(home, "DialogApplicationBlocked"));
        assertSignInEnabled(home, false);
    }

    @Test
    public void mandatoryUpdateComparesVersionsNumericallyAndOpensTheStore() throws Exception {
        // The mandatory flag alone is expected to raise no dialog while the store version is
        // 1.5.5.
        backend.put("properties", properties(false, true, "1.5.5"));
        ActivityHome home = AppHost.home();
        assertNull(dialog(home, "DialogMandatoryUpdate"));
        assertSignInEnabled(home, true);

        // a store version that isn't three numbers is no update
        backend.put("properties", properties(false, true, "2.0"));
        home = AppHost.home();
        assertNull(dialog(home, "DialogMandatoryUpdate"));
        assertSignInEnabled(home, true);

        // As numbers, 1.10.0 is above 1.5.5 (10 > 5), but as text "1.10.0" sorts before "1.5.5".
        // So this dialog appears only if each part is compared as a number.
        backend.put("properties", properties(false, true, "1.10.0"));
        home = AppHost.home();
        DialogFragment mandatory = dialog(home, "DialogMandatoryUpdate");
        assertTrue(mandatory instanceof DialogMandatoryUpdate);
        assertSignInEnabled(home, false);
        // The store button opens the market URI but must leave the mandatory dialog showing.
        mandatory.getDialog().findViewById(R.id.dialog_mandatory_update_button).performClick();
        assertEquals(MARKET, shadowOf(home).getNextStartedActivity().getDataString());
        assertTrue(mandatory.getDialog().isShowing());
    }

    @Test
    public void optionalUpdateShowsThreeTimesPerNewStoreVersion() throws Exception {
        backend.put("properties", properties(false, false, "1.6.0"));
        // Same store version on launches 1 to 4: launch <= 3 expects the dialog on the first three
        // and none on the fourth. instanceof is false when findFragmentByTag gives null.
        for (int launch = 1; launch <= 4; launch++) {
            ActivityHome home = AppHost.home();
            assertEquals(launch <= 3, dialog(home, "DialogOptionalUpdate") instanceof DialogOptionalUpdate);
            assertSignInEnabled(home, true);
        }
        // A newer store version resets the count, so the dialog is back on the next launch.
        backend.put("properties", properties(false, false, "1.7.0"));
        ActivityHome home = AppHost.home();
        DialogFragment optional = dialog(home, "DialogOptionalUpdate");
        // The positive button both opens the market URI and dismisses the dialog.
        optional.getDialog().findViewById(R.id.dialog_optional_update_button_positive).performClick();
        AppHost.settle();
        assertEquals(MARKET, shadowOf(home).getNextStartedActivity().getDataString());
        assertNull(dialog(home, "DialogOptionalUpdate"));
    }

    @Test
    public void propertiesServerErrorKeepsSignInButAFailedCallBlocksIt() throws Exception {
        // A 500 from properties must not block the app: no notice, and sign-in stays enabled.
        backend.fail("api/properties");
        ActivityHome home = AppHost.home();
        assertNull(dialog(home, "DialogApplicationBlocked"));
        assertSignInEnabled(home, true);

        // reset reloads the seed and clears the fail rule before properties is replaced with null.
        backend.reset();
        backend.put("properties", null); // a reply with no body fails the call
        home = AppHost.home();
        // Unlike the 500 above, this failed call does block: notice shown and sign-in disabled.
        assertTrue(dialog(home, "DialogApplicationBlocked") instanceof DialogApplicationBlocked);
        assertSignInEnabled(home, false);
    }

    @Test
    public void newsListsTheFeedAndOpensAnArticle() throws Exception {
        ActivityHome home = AppHost.home();
        RecyclerView list = page(home, 1).getView().findViewById(R.id.fragment_news_summary_recyclerview);
        // The seed's feed has three items.
        assertEquals(3, list.getAdapter().getItemCount());
        // RecyclerView creates view holders only during layout, so the list is measured and laid
        // out at 480x800 first. Without that, the holder for position 0 is null.
        View card = laidOut(list).findViewHolderForAdapterPosition(0).itemView;
        assertEquals("Five ways to build soil health this winter", text(card, R.id.view_news_card_title));
        assertEquals("Dec 14, 2026", text(card, R.id.view_news_card_postedDate));

        card.performClick();
        // Tapping the card opens ActivityWebView on the article's link.
        ActivityWebView article = AppHost.next(home);
        assertEquals("https://news.service.example/ag-knowledge/soil-health", loadedUrl(article));
    }

    @Test
    public void emptyNewsReplyOffersRetryAndHomeDropsTheCachedFeed() throws Exception {
        // This first launch loads the seed feed. The next launch gets no news and must show the
        // retry prompt with an absent or empty list, not the feed from this launch.
        AppHost.home();
        backend.put("news", null);
        ActivityHome home = AppHost.home();
        View news = page(home, 1).getView();
        RecyclerView list = news.findViewById(R.id.fragment_news_summary_recyclerview);
        assertEquals(View.VISIBLE, news.findViewById(R.id.fragment_news_summary_tapToRetry).getVisibility());
        assertTrue(list.getAdapter() == null || list.getAdapter().getItemCount() == 0);

        // reset puts news back, so a retry tap must refill the list with three items and hide the
        // prompt.
        backend.reset();
        news.findViewById(R.id.fragment_news_summary_tapToRetry).performClick();
        AppHost.settle();
        assertEquals(View.GONE, news.findViewById(R.id.fragment_news_summary_tapToRetry).getVisibility());
        assertEquals(3, list.getAdapter().getItemCount());
    }

    @Test
    public void contactTabShowsTheStoredOfficeAndTeamWithTheirActions() throws Exception {
        // A signed-in user's stored contacts fill contact_layout with three child views: the field
        // office first, then a team member.
        AppHost.signedIn();
        ActivityHome home = AppHost.home();
        View contact = page(home, 2).getView();
        ViewGroup saved = contact.findViewById(R.id.contact_layout);
        assertEquals(3, saved.getChildCount());
        assertEquals(View.GONE, contact.findViewById(R.id.contact_empty_message).getVisibility());
        View office = saved.getChildAt(0);
        View member = saved.getChildAt(1);
        assertEquals("Lethbridge", text(office, R.id.contact_fieldoffice_text_title));
        assertEquals("Alex Tremblay", text(member, R.id.contact_teammember_text_name));

        // The office's mobile keeps its dash in the tel: URI, while the member's dial intent below
        // carries digits only.
        assertEquals("tel:403-5550199", tap(home, office, R.id.contact_fieldoffice_button_mobile).getDataString());
        assertTrue(tap(home, office, R.id.contact_fieldoffice_button_email).getDataString().startsWith("mailto:lethbridge@service.example?"));
        Intent map = tap(home, office, R.id.contact_fieldoffice_button_map);
        assertEquals(Intent.ACTION_VIEW, map.getAction());
        // The map intent's query holds the office's full street address after "0,0?q=".
        assertEquals("0,0?q=Suite #300, 200 4th Avenue South, Lethbridge, AB T1J 4C9", map.getData().getSchemeSpecificPart());
        Intent dial = tap(home, member, R.id.contact_teammember_button_mobile_primary);
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:4035550190", dial.getDataString());
        // This member has no secondary mobile, so that button is hidden.
        assertEquals(View.GONE, member.findViewById(R.id.contact_teammember_button_mobile).getVisibility());
    }

    @Test
    public void emptyStoreShowsOnlyTheSupportCentre() throws Exception {
        // Without AppHost.signedIn() nothing is stored: the layout is empty and the empty message
        // shows. The support centre landline is still filled in.
        View contact = page(AppHost.home(), 2).getView();
        assertEquals(0, ((ViewGroup) contact.findViewById(R.id.contact_layout)).getChildCount());
        assertEquals(View.VISIBLE, contact.findViewById(R.id.contact_empty_message).getVisibility());
        assertEquals("1-800-555-0100", text(contact, R.id.contact_teammember_button_landline_primary));
    }

    @Test
    public void termsLinkOpensTheTermsOfUsePage() throws Exception {
        ActivityHome home = AppHost.home();
        // The register button opens ActivityToS.
        home.findViewById(R.id.fragment_signin_button_register).performClick();
        ActivityToS terms = AppHost.next(home);
        TextView link = terms.findViewById(R.id.activity_termsofuse_text_termsOfUse);
        Spanned text = (Spanned) link.getText();
        // Calls the first clickable span's onClick directly, since performClick on the TextView
        // does not reach a span.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(link);

        ActivityWebView page = AppHost.next(terms);
        // Title and URL of the opened page both come from string resources.
        assertEquals(terms.getString(R.string.termsofservice_termsOfUse), page.getTitle().toString());
        assertEquals(terms.getString(R.string.loan_disclaimer_termsOfUse_url), loadedUrl(page));
    }

    /**
     * Builds the properties reply, with %b for the two flags and the store version inserted as-is
     * between quotes. For example, properties(true, false, "1.5.5") gives applicationBlocked true,
     * mandatoryUpdateToStoreVersionFlag false and currentStoreVersion "1.5.5"; the store URL is
     * fixed.
     */
    private static String properties(boolean blocked, boolean mandatory, String storeVersion) {
        return String.format("{\"applicationBlocked\":%b,\"mandatoryUpdateToStoreVersionFlag\":%b,\"currentStoreVersion\":\"%s\","
                + "\"appStoreURL\":\"https://apps.service.example/store/apps/details?id=ca.elvano.fccmobilecustomer\"}",
                blocked, mandatory, storeVersion);
    }

    private static ViewPager pager(Activity home) {
        return home.findViewById(R.id.activity_home_viewpager);
    }

    /**
     * Returns whatever the app's FragmentPagerAdapter gives for the position. Callers that read
     * getView() need that fragment to have created its view, since Fragment.getView() is null
     * otherwise.
     */
    private static Fragment page(Activity home, int position) {
        return ((FragmentPagerAdapter) pager(home).getAdapter()).getItem(position);
    }

    /**
     * Null when no fragment with that tag was added, which the instanceof and assertNull checks
     * rely on.
     */
    private static DialogFragment dialog(ActivityHome home, String tag) {
        return (DialogFragment) home.getSupportFragmentManager().findFragmentByTag(tag);
    }

    /**
     * Message of the dialog tagged DialogText; a NullPointerException fails the test when no such
     * dialog is shown.
     */
    private static String dialogText(ActivityHome home) {
        return ((TextView) dialog(home, "DialogText").getDialog().findViewById(R.id.dialog_text_message)).getText().toString();
    }

    /**
     * Sign-in counts as enabled or disabled only when login, register and forgot-password all
     * agree.
     */
    private static void assertSignInEnabled(ActivityHome home, boolean enabled) {
        for (int id : new int[] {R.id.fragment_signin_button_login, R.id.fragment_signin_button_register,
                R.id.fragment_signin_button_forgotpassword}) {
            assertEquals(enabled, home.findViewById(id).isEnabled());
        }
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * Clicks a child view and returns the intent it started. getNextStartedActivity takes that
     * intent off Robolectric's queue, so each call sees the next one, and a click that starts
     * nothing fails assertNotNull.
     */
    private static Intent tap(Activity activity, View parent, int id) {
        parent.findViewById(id).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static RecyclerView laidOut(RecyclerView list) {
        list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        list.layout(0, 0, 480, 800);
        return list;
    }

    /**
     * Last URL handed to the WebView with id webView, as recorded by Robolectric's shadow.
     */
    private static String loadedUrl(Activity activity) {
        return shadowOf((WebView) activity.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
