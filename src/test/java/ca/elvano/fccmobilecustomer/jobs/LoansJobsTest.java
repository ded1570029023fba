/*
 * Robolectric tests that drive the loans area of the signed-in tab screen, then the loan detail,
 * rename and disclaimer screens, only through their views. Most tests sign in with AppHost, pick a
 * business partner with choose, and read the screen back either as one pipe-joined string from
 * text() or as loan-card titles from loanTitles(). They then compare those with the seeded
 * figures. Failures are provoked before the step under test, through the backend object or an
 * expired token on ServiceGenerator, and AppHost.settle() runs after each user action. The results
 * are checked only after that.
 */
package ca.elvano.fccmobilecustomer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.SearchView;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import ca.elvano.fccmobilecustomer.AppHost;
import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityHome;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanDetail;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanDisclaimer;
import ca.elvano.fccmobilecustomer.activities.ActivityWebView;
import ca.elvano.fccmobilecustomer.fragments.FragmentLoans;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;
import ca.elvano.fccmobilecustomer.services.ServiceGenerator;
import ca.elvano.fccmobilecustomer.stubs.BackendStub;
import ca.elvano.fccmobilecustomer.utils.FccCache;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;
import ca.elvano.fccmobilecustomer.views.ViewContentUnavailableMessage;
import ca.elvano.fccmobilecustomer.views.ViewDisclaimerCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanRefresh;
import ca.elvano.fccmobilecustomer.views.ViewPartiesToLoanCard;
import ca.elvano.fccmobilecustomer.views.ViewPastDueSummaryCard;
import ca.elvano.fccmobilecustomer.views.ViewWarningMessageCard;

/**
 * The loans dashboard after sign-in, choosing a business-partner account, a loan's
 * detail, renaming a loan and the loan disclaimer, driven from the launcher against the stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class LoansJobsTest {

    /**
     * Replaced before every test by setUp; tests call fail, drop and put on it to change what
     * later requests receive.
     */
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        // Runs before each test so no failure set up by one test carries into the next.
        backend = AppHost.start();
    }

    @Test
    public void dashboardShowsSummariesAndOneCardPerLoan() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        choose(partners(tabs), 0); // Pat Morgan Farms, the primary partner

        ViewGroup loans = tabs.findViewById(R.id.fragment_loans_layout);
        // text() joins every visible non-empty TextView with "|", so each contains check below
        // matches labels and amounts that sit next to each other on screen, in layout order.
        String shown = text(loans);
        assertTrue(shown, shown.contains("Welcome back, Pat!"));
        // the earliest upcoming payment date with its amount
        assertTrue(shown, shown.contains("Total next payment|$2,450.75|Jan 15, 2027"));
        // one past-due row per loan in arrears, then their total
        assertTrue(shown, shown.contains("Past due|North quarter|$1,250.50|US Dollar Term Loan|$300.00|"
                + "Prairie Inputs Ltd|$500.00|Total past due|$2,050.50"));
        // principal balances totalled by category, USD apart
        assertTrue(shown, shown.contains("Total CAD loans|$1,185,000.10|Total revolving loans|$25,000.00|"
                + "Total term loans|$185,000.00|Total crop input loans|$975,000.10"));
        assertTrue(shown, shown.contains("Total USD loans|$64,000.00"));
        // Only ViewLoanCard children are listed, so summary, past-due and refresh views never
        // appear in this list.
        assertEquals(List.of("North quarter", "Operating line", "US Dollar Term Loan", "Crop Input Financing"), loanTitles(loans));
        // The refresh control comes after all the cards, as the layout's last child.
        assertTrue(loans.getChildAt(loans.getChildCount() - 1) instanceof ViewLoanRefresh);
        // For this partner no warning card is shown at all.
        assertTrue(children(loans, ViewWarningMessageCard.class).isEmpty());

        // a payment due today is still the next one
        JsonObject seedLoans = JsonParser.parseReader(new InputStreamReader(BackendStub.class.getResourceAsStream("/seed.json"),
                StandardCharsets.UTF_8)).getAsJsonObject().getAsJsonObject("loans");
        // Reloads the seed's loans object from the classpath, dates loan 100000000102's next
        // payment today in yyyyMMdd form and serves the changed JSON through backend.put. The next
        // refresh therefore reads it.
        seedLoans.getAsJsonObject("100000000102").addProperty("nextPaymentDate", FccDateFormatter.toString(new Date(), "yyyyMMdd"));
        backend.put("loans", seedLoans.toString());
        refresh(tabs);
        // The expected date is built with the app's own formatter, so the check holds whatever day
        // the test runs.
        assertTrue(text(loans).contains("Total next payment|$610.00|" + FccDateFormatter.toStringMonthDayYear(new Date())));
    }

    @Test
    public void refreshEndsAnExpiredSessionAndShowsAnUnavailableDashboard() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        choose(partners(tabs), 0);
        ViewGroup loans = tabs.findViewById(R.id.fragment_loans_layout);

        // With the credit-structure query failing, the layout is left with exactly two children:
        // the unavailable message and the refresh control. The refresh control stays, so the user
        // can try again.
        backend.fail("creditStructures { identifier");
        refresh(tabs);
        assertEquals(2, loans.getChildCount());
        assertTrue(loans.getChildAt(0) instanceof ViewContentUnavailableMessage);
        assertTrue(loans.getChildAt(1) instanceof ViewLoanRefresh);

        // The token is changed on the shared ServiceGenerator, so the next refresh from the same
        // tab screen must end the session.
        ServiceGenerator.getInstance(tabs).setAuthToken("expired-session");
        refresh(tabs);
        AppHost.assertSessionEnded(tabs);
    }

    @Test
    public void choosePartnerAccountFromTheListTheSearchAndTheSideMenu() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        ListView list = partners(tabs);
        ListView sideMenu = tabs.findViewById(R.id.activity_authenticated_tab_side_menu);
        // Both the main list and the side menu are fed the same two partners.
        assertEquals(2, list.getAdapter().getCount());
        assertEquals(2, sideMenu.getAdapter().getCount());

        ((SearchView) tabs.findViewById(R.id.layout_searchView)).setQuery("GRAIN", false);
        // The count is polled with idleUntil instead of read at once; the upper-case query still
        // leaves one row.
        AppHost.idleUntil(() -> list.getAdapter().getCount() == 1);
        assertEquals(1, list.getAdapter().getCount());
        choose(list, 0);

        // the co-op's loans, under its switch card; no personal welcome, no past due
        ViewGroup loans = tabs.findViewById(R.id.fragment_loans_layout);
        String shown = text(loans);
        // startsWith makes the partner's name and number the first texts of the layout, ahead of
        // the payment total.
        assertTrue(shown, shown.startsWith("Prairie Grain Co-op|2000002|Total next payment|$9,100.00"));
        assertTrue(children(loans, ViewPastDueSummaryCard.class).isEmpty());
        assertEquals(List.of("Elevator upgrade"), loanTitles(loans));
        // the contact tab follows the partner
        assertTrue(text(tabs.findViewById(R.id.activity_authenticated_tab_viewpager)).contains("Taber"));

        // the switch card leads back to the list, where the chosen partner is marked, also when the
        // partner kept as last chosen is a copy (as after the app's state is restored)
        FccCache.addLastSelectedBusinessPartner(new Gson().fromJson(new Gson().toJson(FccCache.getLastSelectedBusinessPartner()),
                ThirdPartyBusinessPartnerDto.class));
        // The image on the switch card leads back to the partner list. There, row 1, the partner
        // picked through the search, must be the one marked even though the cached partner is now
        // a separate deserialized object.
        loans.findViewById(R.id.view_loan_thirdparty_card_imageview).performClick();
        AppHost.settle();
        // The list is looked up again after the switch instead of reusing the earlier reference.
        ListView again = partners(tabs);
        assertEquals(View.INVISIBLE, again.getChildAt(0).findViewById(R.id.view_third_party_business_partner_imageview).getVisibility());
        assertEquals(View.VISIBLE, again.getChildAt(1).findViewById(R.id.view_third_party_business_partner_imageview).getVisibility());

        // Row 0 of the side menu is the primary partner, so the personal welcome line comes back.
        choose(sideMenu, 0);
        assertTrue(text(tabs.findViewById(R.id.fragment_loans_layout)).contains("Welcome back, Pat!"));
    }

    @Test
    public void withoutAPartnerListTheOwnLoansShowAtOnce() throws Exception {
        // the partner list fails: the main customer's loans instead
        backend.fail("thirdpartybusinesspartners");
        // Signs in through the home screen itself instead of AppHost.signedIn(), because the
        // partner-list failure has to be in place before sign-in.
        ActivityAuthenticatedTab tabs = AppHost.signIn(AppHost.home(), "dana@farm.example", "Harvest2024!");
        // loansFragment takes the first child of the first top-level fragment; it being
        // FragmentLoans means the loans opened directly rather than the partner list.
        assertEquals(FragmentLoans.class, loansFragment(tabs).getClass());
        assertEquals(4, loanTitles(tabs.findViewById(R.id.fragment_loans_layout)).size());

        // no partner to choose from, and no primary email: the own loans with the missing-email warning
        AppHost.start();
        tabs = AppHost.signIn(AppHost.home(), "jo@farm.example", "Harvest2024!");
        assertEquals(FragmentLoans.class, loansFragment(tabs).getClass());
        ViewGroup loans = tabs.findViewById(R.id.fragment_loans_layout);
        // The missing-email warning is the very first child, above the welcome and totals.
        assertTrue(loans.getChildAt(0) instanceof ViewWarningMessageCard);
        assertTrue(text(loans).contains("Welcome back, Jo!|Total next payment|$0.00"));
    }

    @Test
    public void leavingBeforeThePartnerListArrives() throws Exception {
        ActivityHome home = AppHost.home();
        ((EditText) home.findViewById(R.id.fragment_signin_email_textView)).setText("dana@farm.example");
        ((EditText) home.findViewById(R.id.fragment_signin_password_textView)).setText("Harvest2024!");
        // Sign-in goes through the real email, password and button views, as a user would.
        home.findViewById(R.id.fragment_signin_button_login).performClick();
        AppHost.settle();
        ActivityController<ActivityAuthenticatedTab> tabs;
        // The tab activity is built from the intent the home screen started, given one main-looper
        // pass, then paused, stopped and destroyed, all inside this block. The settle after it
        // lets the pending reply arrive with no screen left to take it, and the test passes only
        // if nothing throws.
        synchronized (backend) { // the stand-in answers only once the user has left
            tabs = Robolectric.buildActivity(ActivityAuthenticatedTab.class, shadowOf(home).getNextStartedActivity()).setup();
            shadowOf(Looper.getMainLooper()).idle();
            tabs.pause().stop().destroy();
        }
        AppHost.settle();
        assertTrue(tabs.get().isDestroyed());
    }

    @Test
    public void loanDetailShowsItsCardsAndParties() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        choose(partners(tabs), 0);
        ActivityLoanDetail detail = openLoan(tabs, 0);

        // The first card's tap puts its CreditStructure into the detail intent as a Serializable
        // extra.
        assertEquals("100000000101", ((CreditStructure) detail.getIntent().getSerializableExtra(ActivityLoanDetail.KEY_CREDIT_FACILITY)).getIdentifier());
        String shown = text(detail.getWindow().getDecorView());
        // "Edit" is the toolbar edit button's own text, read right after the title and identifier.
        assertTrue(shown, shown.contains("North quarter|100000000101|Edit|"));
        assertTrue(shown, shown.contains("Principal balance|$185,000.00|Next monthly payment|$2,450.75|Jan 15, 2027|Past due|$1,250.50|Unapplied funds|$150.00"));
        assertTrue(shown, shown.contains("5.45% Fixed"));
        assertTrue(shown, shown.contains("Parties to the loan|Pat Morgan|Borrower|Chris Morgan|Co-borrower|"));
        ViewGroup cards = detail.findViewById(R.id.activity_view_loan_detail_layout_inner);
        // The disclaimer card is the last card of the inner detail layout.
        assertTrue(cards.getChildAt(cards.getChildCount() - 1) instanceof ViewDisclaimerCard);

        // a crop-input loan: titled by its partner, not renamable, overpayment shown as unapplied funds
        detail = openLoan(tabs, 3);
        shown = text(detail.getWindow().getDecorView());
        assertTrue(shown, shown.contains("Prairie Inputs Ltd|100000000104|"));
        // The edit button is INVISIBLE rather than GONE, so it keeps its place in the toolbar.
        assertEquals(View.INVISIBLE, detail.findViewById(R.id.toolbar_button_edit).getVisibility());
        assertTrue(shown, shown.contains("Past due|$500.00|Unapplied funds|$80.00"));
        assertTrue(shown, shown.contains("Interest rate on arrears|5.90%"));
    }

    @Test
    public void partiesUnavailableAndExpiredSession() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        choose(partners(tabs), 0);

        // Only the parties call fails; the detail still opens with its other cards.
        backend.fail("partiesOnLoan");
        ActivityLoanDetail detail = openLoan(tabs, 2);
        ViewPartiesToLoanCard parties = children(detail.findViewById(R.id.activity_view_loan_detail_layout_inner), ViewPartiesToLoanCard.class).get(0);
        ViewGroup entries = parties.findViewById(R.id.parties_to_loan_layout_view);
        // The parties card then holds a single entry, the unavailable message, instead of party
        // rows.
        assertEquals(1, entries.getChildCount());
        assertTrue(entries.getChildAt(0) instanceof ViewContentUnavailableMessage);

        // Opening another loan after the token change must end the session from the detail screen.
        ServiceGenerator.getInstance(tabs).setAuthToken("expired-session");
        detail = openLoan(tabs, 2);
        AppHost.assertSessionEnded(detail);
    }

    @Test
    public void renamedLoanShowsInTheDetailAndOnTheDashboard() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        choose(partners(tabs), 0);
        ActivityLoanDetail detail = openLoan(tabs, 1);

        Intent result = rename(detail, "Operating line", "Seed line");
        assertEquals("Seed line", ((TextView) detail.findViewById(R.id.toolbar_textview)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_defaultmode).getVisibility());
        // The result code is the app's API_KEY_ACTIVITY constant, not Activity.RESULT_OK.
        assertEquals(ActivityLoanDetail.API_KEY_ACTIVITY, shadowOf(detail).getResultCode());
        // Index 1 is loan 100000000102, so the result names that loan's identifier.
        assertEquals("100000000102", result.getStringExtra(ActivityLoanDetail.CREDIT_STRUCTURE_IDENTIFIER_API));

        // Feeds the detail's result back to the tab screen as if the detail had finished. Card 1
        // must update from that result alone, before any refresh.
        shadowOf(tabs).receiveResult(detail.getIntent(), shadowOf(detail).getResultCode(), result);
        ViewGroup loans = tabs.findViewById(R.id.fragment_loans_layout);
        assertEquals("Seed line", loanTitles(loans).get(1));
        // the server kept it
        refresh(tabs);
        assertEquals("Seed line", loanTitles(loans).get(1));
    }

    @Test
    public void failedRenameKeepsTheTitleAndAnExpiredSessionSignsOut() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        choose(partners(tabs), 0);
        ActivityLoanDetail detail = openLoan(tabs, 0);

        // Making the PUT fail leaves the title unchanged, closes edit mode and keeps the result at
        // RESULT_CANCELED.
        backend.fail("PUT api/loan/");
        rename(detail, "North quarter", "Home quarter");
        assertEquals(detail.getString(R.string.loans_nickname_error), ShadowToast.getTextOfLatestToast());
        assertEquals("North quarter", ((TextView) detail.findViewById(R.id.toolbar_textview)).getText().toString());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_defaultmode).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.toolbar_editmode).getVisibility());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(detail).getResultCode());

        // This time the token is changed through the detail screen's context before the same
        // rename.
        ServiceGenerator.getInstance(detail).setAuthToken("expired-session");
        rename(detail, "North quarter", "Home quarter");
        AppHost.assertSessionEnded(detail);

        // no connection: the connection toast, and the title's normal mode comes back
        shadowOf(detail.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
        // Both the active network and the PUT are taken away. The expected toast is the
        // no-connection string, and the progress bar must be hidden again.
        backend.drop("PUT api/loan/");
        rename(detail, "North quarter", "Home quarter");
        assertEquals(detail.getString(R.string.error_invalid_internet_connection), ShadowToast.getTextOfLatestToast());
        assertEquals(View.VISIBLE, detail.findViewById(R.id.toolbar_defaultmode).getVisibility());
        assertEquals(View.GONE, detail.findViewById(R.id.toolbar_progressBar).getVisibility());
    }

    @Test
    public void disclaimerWithTodaysDateTermsAndPhoneLinks() throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signedIn();
        choose(partners(tabs), 0);
        ActivityLoanDetail detail = openLoan(tabs, 0);

        // tapLink fires the first ClickableSpan of the disclaimer card's text.
        tapLink(detail.findViewById(R.id.view_loan_card_disclaimer));
        ActivityLoanDisclaimer disclaimer = AppHost.next(detail);
        assertTrue(((TextView) disclaimer.findViewById(R.id.loan_disclaimer_1)).getText().toString()
                .contains(FccDateFormatter.toStringMonthDayYear(new Date())));

        tapLink(disclaimer.findViewById(R.id.loan_disclaimer_5));
        Intent web = shadowOf(disclaimer).getNextStartedActivity();
        assertEquals(ActivityWebView.class.getName(), web.getComponent().getClassName());
        // The terms-of-use link must open the in-app web view with the URL from the string
        // resource.
        assertEquals(disclaimer.getString(R.string.loan_disclaimer_termsOfUse_url), web.getStringExtra(ActivityWebView.KEY_URL));

        tapLink(disclaimer.findViewById(R.id.loan_disclaimer_bottom));
        Intent call = shadowOf(disclaimer).getNextStartedActivity();
        // The bottom link opens the dialer through ACTION_VIEW with a tel: URI.
        assertEquals(Intent.ACTION_VIEW, call.getAction());
        assertEquals("tel:1-800-555-0100", call.getDataString());
    }

    // --- helpers ---

    private static ListView partners(ActivityAuthenticatedTab tabs) {
        return tabs.findViewById(R.id.layout_thirdparty_listview);
    }

    private static void choose(ListView list, int position) throws Exception {
        // getChildAt takes a visible-child index, which equals the adapter position only while the
        // list is scrolled to the top; the position is also passed as the item id.
        list.performItemClick(list.getChildAt(position), position, position);
        AppHost.settle();
    }

    private static androidx.fragment.app.Fragment loansFragment(ActivityAuthenticatedTab tabs) {
        // Throws IndexOutOfBoundsException if either fragment manager holds no fragment yet.
        return tabs.getSupportFragmentManager().getFragments().get(0).getChildFragmentManager().getFragments().get(0);
    }

    private static void refresh(ActivityAuthenticatedTab tabs) throws Exception {
        // Clicks the refresh button wherever it sits in the tab screen; it is present on the
        // normal dashboard and on the unavailable one.
        tabs.findViewById(R.id.view_loan_refresh_button).performClick();
        AppHost.settle();
    }

    /** Taps the n-th loan card of the dashboard and opens the detail it starts. */
    private static ActivityLoanDetail openLoan(ActivityAuthenticatedTab tabs, int n) throws Exception {
        // n counts only ViewLoanCard children, so summary and warning cards above the loans do not
        // shift the index.
        children(tabs.findViewById(R.id.fragment_loans_layout), ViewLoanCard.class).get(n).performClick();
        return AppHost.next(tabs);
    }

    /** Edits the toolbar title (which starts from the current one) and saves; returns the result intent. */
    private static Intent rename(ActivityLoanDetail detail, String current, String nickname) throws Exception {
        // Edit mode must start with the current title filled in, or the assert inside fails the
        // test.
        detail.findViewById(R.id.toolbar_button_edit).performClick();
        EditText edit = detail.findViewById(R.id.toolbar_edittext);
        assertEquals(current, edit.getText().toString());
        edit.setText(nickname);
        detail.findViewById(R.id.toolbar_button_confirm).performClick();
        AppHost.settle();
        // Returns whatever intent the detail last passed to setResult; only the successful-rename
        // test reads it.
        return shadowOf(detail).getResultIntent();
    }

    private static void tapLink(TextView view) {
        Spanned text = (Spanned) view.getText();
        // Throws ClassCastException when the text is not Spanned, and
        // ArrayIndexOutOfBoundsException when it holds no ClickableSpan.
        text.getSpans(0, text.length(), ClickableSpan.class)[0].onClick(view);
    }

    private static List<String> loanTitles(ViewGroup loans) {
        List<String> titles = new ArrayList<>();
        for (ViewLoanCard card : children(loans, ViewLoanCard.class)) {
            titles.add(((TextView) card.findViewById(R.id.view_loan_card_title)).getText().toString());
        }
        return titles;
    }

    private static <T extends View> List<T> children(ViewGroup group, Class<T> type) {
        // Looks only at direct children, in layout order; nested views of the right type are not
        // returned.
        List<T> found = new ArrayList<>();
        for (int i = 0; i < group.getChildCount(); i++) {
            if (type.isInstance(group.getChildAt(i))) {
                found.add(type.cast(group.getChildAt(i)));
            }
        }
        return found;
    }

    /** The texts of the visible text views, in order, each followed by "|". */
    private static String text(View view) {
        // GONE and INVISIBLE views both return "", which drops their whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and EditTexts are TextViews too, so their texts join the string.
        if (view instanceof TextView) {
            String text = ((TextView) view).getText().toString();
            // An empty text adds no separator, so "||" never appears. A layout holding "Past due",
            // an empty view and "$5" gives "Past due|$5|".
            return text.isEmpty() ? "" : text + "|";
        }
        StringBuilder all = new StringBuilder();
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                all.append(text(((ViewGroup) view).getChildAt(i)));
            }
        }
        return all.toString();
    }
}
