/*
 * Drives the loan detail screen through the app's in-process backend. Each test signs in, picks
 * the first partner on the loans tab, opens one loan by its identifier and reads what the screens
 * show as plain text. The helpers walk the view tree so assertions compare visible strings line by
 * line, while AppHost.settle and AppHost.next move the flow on and return the screen a click
 * started. Failures are set up by matching text before the loan opens, or by replacing a response
 * afterwards with put. A second AppHost.start within a test gives a fresh backend for a second
 * scenario.
 */
package ca.elvano.fccmobilecustomer.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import ca.elvano.fccmobilecustomer.AppHost;
import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityAuthenticatedTab;
import ca.elvano.fccmobilecustomer.activities.ActivityCropYears;
import ca.elvano.fccmobilecustomer.activities.ActivityDisbursementsConfirmation;
import ca.elvano.fccmobilecustomer.activities.ActivityDisbursementsHistory;
import ca.elvano.fccmobilecustomer.activities.ActivityDisbursementsNewTransfer;
import ca.elvano.fccmobilecustomer.activities.ActivityDisbursementsVerification;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanDetail;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanFiscalYearlyTotals;
import ca.elvano.fccmobilecustomer.activities.ActivityLoanTransactions;
import ca.elvano.fccmobilecustomer.activities.ActivityMfaInitial;
import ca.elvano.fccmobilecustomer.fragments.FragmentLoans;
import ca.elvano.fccmobilecustomer.stubs.BackendStub;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;
import ca.elvano.fccmobilecustomer.views.ViewContentUnavailableMessage;
import ca.elvano.fccmobilecustomer.views.ViewCropYearsCard;
import ca.elvano.fccmobilecustomer.views.ViewDisclaimerCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanDetailsCropYearInfo;
import ca.elvano.fccmobilecustomer.views.ViewLoanDetailsFiscalTotalsCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanDetailsMonthlyTotalsCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanDisbursementCard;
import ca.elvano.fccmobilecustomer.views.ViewLoanMonthlyTotalsEntry;
import ca.elvano.fccmobilecustomer.views.ViewLoanPromotionalDisbursements;
import ca.elvano.fccmobilecustomer.views.ViewLoanTransactionCardEntry;
import ca.elvano.fccmobilecustomer.views.ViewLoanTransactionsSummaryCard;

/**
 * From the loan detail reached from the dashboard: transactions, fiscal and monthly
 * totals, crop years, a disbursement request and the disbursement history.
 */
@RunWith(RobolectricTestRunner.class)
public class LoanDetailJobsTest {

    /**
     * User who can start a transfer directly; the MFA test signs in as fccmobileapp instead, who
     * is asked to set up MFA first.
     */
    private static final String DANA = "dana@farm.example";
    /**
     * The loan identifiers pick data sets: TERM has transactions and totals, REVOLVING the
     * disbursement card and history, USD empty lists, and CROP_INPUT crop years.
     */
    private static final String TERM = "100000000101";
    private static final String REVOLVING = "100000000102";
    private static final String USD = "100000000103";
    private static final String CROP_INPUT = "100000000104";

    /**
     * Replaced whenever a test calls AppHost.start again, so fail and put go to the backend the
     * current screens use.
     */
    private BackendStub backend;

    @Before
    public void setUp() throws Exception {
        backend = AppHost.start();
    }

    /**
     * Signs in, picks partner 1000001 on the loans tab and taps the loan's card; calls whose route
     * or body holds one of the failing texts then get a server error.
     */
    private ActivityLoanDetail openLoan(String user, String identifier, String... failing) throws Exception {
        ActivityAuthenticatedTab tabs = AppHost.signIn(AppHost.home(), user, "Harvest2024!");
        // Failures are registered after sign-in, so the sign-in calls are not matched, but before
        // the loan opens, so the detail screen's first loads are.
        for (String text : failing) {
            backend.fail(text);
        }
        ListView partners = tabs.findViewById(R.id.layout_thirdparty_listview);
        // Builds row 0's view and passes it to performItemClick, which runs the list's item click
        // listener as a tap would.
        partners.performItemClick(partners.getAdapter().getView(0, null, partners), 0, 0);
        AppHost.settle();
        // Cards are found by walking the decor view rather than by id, then matched on the credit
        // structure's identifier.
        for (ViewLoanCard card : views(tabs.getWindow().getDecorView(), ViewLoanCard.class)) {
            if (card.getCreditStructure().getIdentifier().equals(identifier)) {
                card.performClick();
            }
        }
        // Returns the screen the card's click started, typed by the caller's variable.
        return AppHost.next(tabs);
    }

    /**
     * Depth-first, root before children and children in index order, so index 0 is the first match
     * in layout order; the instanceof check in the loop condition stops at views that have no
     * children.
     */
    private static <T extends View> List<T> views(View root, Class<T> type) {
        List<T> found = new ArrayList<>();
        if (type.isInstance(root)) {
            found.add(type.cast(root));
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            found.addAll(views(((ViewGroup) root).getChildAt(i), type));
        }
        return found;
    }

    private static <T extends View> T card(Activity screen, Class<T> type) {
        // The first match in the screen; throws IndexOutOfBoundsException when the screen has no
        // view of that type.
        return views(screen.getWindow().getDecorView(), type).get(0);
    }

    /** The text the user sees in the view: its visible TextViews, one a line. */
    private static String text(View view) {
        // A hidden or gone view counts as empty along with everything under it, so a GONE section
        // drops out of the joined lines.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        // Buttons and edit fields are TextViews too, so their text is included, and a TextView's
        // own children are not walked.
        if (view instanceof TextView) {
            return ((TextView) view).getText() + "\n";
        }
        StringBuilder text = new StringBuilder();
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            text.append(text(((ViewGroup) view).getChildAt(i)));
        }
        return text.toString();
    }

    private static String dialog(FragmentActivity screen, String tag) {
        DialogFragment dialog = (DialogFragment) screen.getSupportFragmentManager().findFragmentByTag(tag);
        // Null when no fragment has the tag; otherwise the text of the dialog's whole window, so
        // contains checks see title, message and buttons together.
        return dialog == null ? null : text(dialog.getDialog().getWindow().getDecorView());
    }

    private static void type(EditText field, String keys) {
        for (char key : keys.toCharArray()) {
            // Inserts one character at a time at the cursor, so the field's filters and watchers
            // see each keystroke; Math.max keeps the index at 0 when the field reports no cursor
            // (-1).
            field.getText().insert(Math.max(0, field.getSelectionStart()), String.valueOf(key));
        }
    }

    private static String today() {
        // Uses the app's own formatter, so the string matches how screens print today's date, for
        // example on the confirmation.
        return FccDateFormatter.toStringMonthDayYear(new Date());
    }

    private static ActivityDisbursementsNewTransfer newTransfer(ActivityLoanDetail detail) throws Exception {
        // For this user the transfer tap opens the new transfer form; the MFA test shows the same
        // tap can show a dialog instead.
        card(detail, ViewLoanDisbursementCard.class).findViewById(R.id.loan_disbursement_card_transfer).performClick();
        AppHost.settle();
        return AppHost.next(detail);
    }

    @Test
    public void recentTransactionsThenAll() throws Exception {
        ActivityLoanDetail detail = openLoan(DANA, TERM);
        ViewLoanTransactionsSummaryCard card = card(detail, ViewLoanTransactionsSummaryCard.class);
        List<ViewLoanTransactionCardEntry> rows = views(card, ViewLoanTransactionCardEntry.class);

        // The summary card shows three recent transactions; the full list has six.
        assertEquals(3, rows.size());
        assertEquals("Dec 15, 2026\nPayment\n-$2,450.75\n", text(rows.get(0)));
        assertEquals("Nov 30, 2026\nInterest\n$812.10\n", text(rows.get(1)));
        // Tapping a row expands it to show its period, which text then includes because the
        // expanded part becomes visible.
        rows.get(1).performClick();
        assertTrue(text(rows.get(1)).contains("From Nov 1, 2026 to Nov 30, 2026"));

        card.findViewById(R.id.view_all_transaction_button).performClick();
        ActivityLoanTransactions all = AppHost.next(detail);
        RecyclerView list = all.findViewById(R.id.activity_loan_transactions_recycler_view);
        assertEquals(6, list.getAdapter().getItemCount());

        // an opened row whose holder is then bound to another transaction (as when scrolling) starts closed
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = list.getAdapter();
        // The holder is created and bound outside the list's layout, so the test controls which
        // position it shows.
        RecyclerView.ViewHolder holder = adapter.createViewHolder(list, adapter.getItemViewType(2));
        adapter.bindViewHolder(holder, 2);
        holder.itemView.performClick();
        View opened = holder.itemView.findViewById(R.id.view_transaction_long_desc_layout);
        assertEquals(View.VISIBLE, opened.getVisibility());
        adapter.bindViewHolder(holder, 4);
        // Rebinding the same holder to position 4 must reset the expanded part to GONE.
        assertEquals(View.GONE, opened.getVisibility());
    }

    @Test
    public void fiscalYearToDateTotals() throws Exception {
        ActivityLoanDetail detail = openLoan(DANA, TERM);
        ViewLoanDetailsFiscalTotalsCard card = card(detail, ViewLoanDetailsFiscalTotalsCard.class);
        // In 2026 the first column is headed by the localized present-year label; in any other
        // year it shows 2026 as a number.
        String present = Calendar.getInstance().get(Calendar.YEAR) == 2026 ? detail.getString(R.string.loans_present_year) : "2026";

        assertTrue(text(card).contains("Fiscal year end\nOctober\n"));
        // Column lines: the year, four amounts, then their sum, 20,300.00 + 9,100.25 + 110.00 +
        // 25.00 = 29,535.25.
        assertEquals(present + "\n$20,300.00\n$9,100.25\n$110.00\n$25.00\n$29,535.25\n",
                text(card.findViewById(R.id.view_totals_layout_column_1)));
        // Same layout for the prior year: 19,600.00 + 9,800.50 + 120.00 + 50.00 = 29,570.50.
        assertEquals("2025\n$19,600.00\n$9,800.50\n$120.00\n$50.00\n$29,570.50\n",
                text(card.findViewById(R.id.view_totals_layout_column_2)));

        card.performClick();
        ActivityLoanFiscalYearlyTotals totals = AppHost.next(detail);
        ViewGroup years = totals.findViewById(R.id.activity_loan_fiscal_yearly_totals_years_layout);
        // One row per year, newest first, so child 1 is 2025.
        assertEquals(2, years.getChildCount());
        assertTrue(text(years.getChildAt(1)).startsWith("2025\n"));
    }

    @Test
    public void monthlyPaymentTotals() throws Exception {
        ActivityLoanDetail detail = openLoan(DANA, TERM);
        ViewLoanDetailsMonthlyTotalsCard card = card(detail, ViewLoanDetailsMonthlyTotalsCard.class);
        List<ViewLoanMonthlyTotalsEntry> months = views(card, ViewLoanMonthlyTotalsEntry.class);

        // Months run newest first, Dec 2026 down to Oct 2026.
        assertEquals(3, months.size());
        assertTrue(text(months.get(0)).startsWith("Dec 2026\n"));
        assertTrue(text(months.get(0)).contains("$1,660.00"));
        assertTrue(text(months.get(2)).startsWith("Oct 2026\n"));

        card.performClick();
        ActivityLoanFiscalYearlyTotals totals = AppHost.next(detail);
        ViewGroup monthly = totals.findViewById(R.id.activity_loan_fiscal_yearly_totals_monthly_layout);
        assertEquals(3, monthly.getChildCount());
    }

    @Test
    public void emptyListsHideTheirCards() throws Exception {
        ActivityLoanDetail detail = openLoan(DANA, USD);

        // With no data, each card is hidden rather than shown empty.
        assertEquals(View.GONE, card(detail, ViewLoanTransactionsSummaryCard.class).getVisibility());
        assertEquals(View.GONE, card(detail, ViewLoanDetailsMonthlyTotalsCard.class).getVisibility());
        assertEquals(View.GONE, card(detail, ViewLoanDetailsFiscalTotalsCard.class).getVisibility());
        assertEquals(View.GONE, card(detail, ViewLoanDetailsCropYearInfo.class).getVisibility());
        assertEquals(View.GONE, card(detail, ViewLoanDisbursementCard.class).getVisibility());
    }

    @Test
    public void serverErrorsShowContentUnavailable() throws Exception {
        // The match is on raw text, so "transactions (" with its parenthesis is narrower than
        // "transactions" alone.
        ActivityLoanDetail detail = openLoan(DANA, TERM, "transactions (", "yearToDateAmounts", "monthlyPaymentAmounts");

        assertEquals(1, views(card(detail, ViewLoanTransactionsSummaryCard.class), ViewContentUnavailableMessage.class).size());
        assertEquals(1, views(card(detail, ViewLoanDetailsFiscalTotalsCard.class), ViewContentUnavailableMessage.class).size());
        assertEquals(1, views(card(detail, ViewLoanDetailsMonthlyTotalsCard.class), ViewContentUnavailableMessage.class).size());
        // With the totals failed the card opens nothing when tapped.
        card(detail, ViewLoanDetailsFiscalTotalsCard.class).performClick();
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void cropYearsPayoffAndPromotions() throws Exception {
        ActivityLoanDetail detail = openLoan(DANA, CROP_INPUT);
        ViewLoanDetailsCropYearInfo card = card(detail, ViewLoanDetailsCropYearInfo.class);
        // The card is dated with today's date in the app's format.
        assertTrue(text(card).contains("Amounts as of " + today()));
        assertTrue(text(card).contains("2025, 2026"));

        card.performClick();
        ActivityCropYears cropYears = AppHost.next(detail);
        List<ViewCropYearsCard> years = views(cropYears.getWindow().getDecorView(), ViewCropYearsCard.class);
        // Three cards; the second is crop year 2025, with its due date and amounts.
        assertEquals(3, years.size());
        assertTrue(text(years.get(0)).contains("$500.00"));
        assertTrue(text(years.get(1)).contains("Crop year 2025"));
        assertTrue(text(years.get(1)).contains("Due Jan 31, 2026"));
        assertTrue(text(years.get(1)).contains("$987,654.37"));
        assertTrue(text(years.get(1)).contains("$245,000.05"));
        assertTrue(text(years.get(2)).contains("$730,000.05"));
        assertTrue(text(card(cropYears, ViewLoanPromotionalDisbursements.class)).contains("0% interest until March 31, 2027"));
        ViewGroup layout = cropYears.findViewById(R.id.activity_crop_years);
        // The disclaimer must be the layout's last child.
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof ViewDisclaimerCard);
    }

    @Test
    public void cropYearsWithoutPromotionsStillEndWithTheDisclaimer() throws Exception {
        // First case: the promotions call fails before the loan opens.
        assertNoPromotionsAndTheDisclaimerLast(openLoan(DANA, CROP_INPUT, "promotionalDisbursements"));

        // the server answers the loan's queries with no data
        backend = AppHost.start();
        ActivityLoanDetail detail = openLoan(DANA, CROP_INPUT);
        // put comes after the detail screen has loaded, so only the crop years screen's requests
        // get the empty object.
        backend.put("loans", "{}");
        assertNoPromotionsAndTheDisclaimerLast(detail);
    }

    private static void assertNoPromotionsAndTheDisclaimerLast(ActivityLoanDetail detail) throws Exception {
        // Shared check: opening crop years shows no promotions card, and the disclaimer is still
        // the last child.
        card(detail, ViewLoanDetailsCropYearInfo.class).performClick();
        ActivityCropYears cropYears = AppHost.next(detail);
        assertTrue(views(cropYears.getWindow().getDecorView(), ViewLoanPromotionalDisbursements.class).isEmpty());
        ViewGroup layout = cropYears.findViewById(R.id.activity_crop_years);
        assertTrue(layout.getChildAt(layout.getChildCount() - 1) instanceof ViewDisclaimerCard);
    }

    @Test
    public void failedPayoffStopsTheCropYearCardLoading() throws Exception {
        ViewLoanDetailsCropYearInfo card = card(openLoan(DANA, CROP_INPUT, "payoffAmount"), ViewLoanDetailsCropYearInfo.class);
        // A failed payoff must hide the spinner and leave the card without a click listener, so it
        // cannot open crop years.
        assertEquals(View.GONE, card.findViewById(R.id.fragment_progressBar).getVisibility());
        assertFalse(card.hasOnClickListeners());
    }

    @Test
    public void transferVerifyConfirmThenHistoryShowsIt() throws Exception {
        ActivityLoanDetail detail = openLoan(DANA, REVOLVING);
        assertEquals(View.VISIBLE, card(detail, ViewLoanDisbursementCard.class).getVisibility());
        ActivityDisbursementsNewTransfer form = newTransfer(detail);

        ((Spinner) form.findViewById(R.id.disbursements_new_transfer_loan_account)).setSelection(1);
        ((Spinner) form.findViewById(R.id.disbursements_new_transfer_purpose_spinner)).setSelection(2);
        ((Spinner) form.findViewById(R.id.disbursements_new_transfer_transfer_method)).setSelection(1);
        // Settling lets the spinners' selection listeners run, which fill the account info and
        // show the tooltip and express message.
        AppHost.settle();
        assertTrue(text(form.findViewById(R.id.disbursements_loan_account_info)).contains("*****4321"));
        assertTrue(text(form.findViewById(R.id.disbursements_loan_account_info)).contains("$50,000.00"));
        assertTrue(form.findViewById(R.id.disbursements_purposes_tooltip).isShown());
        assertTrue(form.findViewById(R.id.disbursements_express_transfer_message).isShown());
        // Typed as 1234.5; the verification screen must show it as $1,234.50.
        type(form.findViewById(R.id.disbursements_new_transfer_amount), "1234.5");
        ((CheckBox) form.findViewById(R.id.activity_checkbox)).setChecked(true);
        form.findViewById(R.id.activity_button).performClick();
        AppHost.settle();

        ActivityDisbursementsVerification verification = AppHost.next(form);
        assertEquals("$1,234.50", ((TextView) verification.findViewById(R.id.disbursements_verification_amount_requested)).getText().toString());
        assertEquals("Express", ((TextView) verification.findViewById(R.id.disbursements_verification_transfer_method)).getText().toString());
        verification.findViewById(R.id.disbursements_verification_transfer_funds).performClick();
        // Back leaves the pending transfer's dialog up, so Transfer Funds can't be tapped twice
        Dialog pending = ShadowDialog.getLatestDialog();
        // Back is swallowed while the transfer is pending, so the dialog stays up.
        pending.onBackPressed();
        assertTrue(pending.isShowing());
        AppHost.settle();
        ActivityDisbursementsConfirmation confirmation = AppHost.next(verification);
        String confirmed = text(confirmation.getWindow().getDecorView());
        assertTrue(confirmed.contains(confirmation.getString(R.string.disbursements_confirmation_3)));
        assertTrue(confirmed.contains(today()));
        assertTrue(confirmed.contains("*****4321"));
        assertTrue(confirmed.contains("$1,234.50"));

        // The results travel back: verification → new transfer → loan detail, which reloads the loan.
        assertTrue(verification.isFinishing());
        // The started activities don't report back on their own under Robolectric, so each result
        // is handed up with receiveResult: first from verification to the form, then from the form
        // to the detail.
        shadowOf(form).receiveResult(verification.getIntent(), shadowOf(verification).getResultCode(), null);
        assertTrue(form.isFinishing());
        shadowOf(detail).receiveResult(form.getIntent(), shadowOf(form).getResultCode(), null);
        AppHost.settle();
        // The header amount comes from the reload the form's result triggers.
        assertEquals("$26,234.50", ((TextView) detail.findViewById(R.id.loan_card_header_first_amount)).getText().toString());
        // The detail passes its own refresh code up, so the loans tab can reload too.
        assertEquals(FragmentLoans.RESULT_CODE_REFRESH, shadowOf(detail).getResultCode());

        // The history lists the transfer first.
        card(detail, ViewLoanDisbursementCard.class).findViewById(R.id.loan_disbursement_card_history).performClick();
        ActivityDisbursementsHistory history = AppHost.next(detail);
        ListView list = history.findViewById(R.id.disbursements_history_listview);
        // Four rows: a header row, then the transfers, newest first.
        assertEquals(4, list.getCount());
        String header = text(list.getAdapter().getView(0, null, list));
        assertTrue(header.contains("Operating line\n100000000102\n"));
        assertTrue(header.contains("$75,000.00"));
        // 48,765.50 matches the 50,000.00 available credit shown on the form minus the 1,234.50
        // transfer.
        assertTrue(header.contains("$48,765.50"));
        assertEquals(today() + "\nExpress\n$1,234.50\n", text(list.getAdapter().getView(1, null, list)));
        assertEquals("Dec 1, 2026\nStandard\n$5,000.00\n", text(list.getAdapter().getView(2, null, list)));
    }

    @Test
    public void amountDigitsAndFormatInEnglishAndFrench_andAnAmountTheLoanCantCover() throws Exception {
        ActivityLoanDetail detail = openLoan(DANA, REVOLVING);
        ActivityDisbursementsNewTransfer form = newTransfer(detail);
        EditText amount = form.findViewById(R.id.disbursements_new_transfer_amount);
        Button next = form.findViewById(R.id.activity_button);

        type(amount, "1234.567");
        // The third decimal is dropped, 1234.567 becomes $1234.56, and the $ prefix is added with
        // no thousands separator while typing.
        assertEquals("$1234.56", amount.getText().toString());
        // Next stays disabled until the checkbox is ticked as well as an amount entered.
        assertFalse(next.isEnabled());
        ((CheckBox) form.findViewById(R.id.activity_checkbox)).setChecked(true);
        assertTrue(next.isEnabled());
        amount.setText("");
        type(amount, "123456789012345678901");
        // 21 digits typed, 20 kept: the field stops accepting digits at 20.
        assertEquals("$12345678901234567890", amount.getText().toString());
        amount.setText("$");
        // A lone $ counts as no amount, so Next is disabled again even with the box checked.
        assertFalse(next.isEnabled());

        amount.setText("");
        // 60000 is above the $50,000.00 available credit, so a dialog explains and no screen
        // opens.
        type(amount, "60000");
        next.performClick();
        AppHost.settle();
        assertTrue(dialog(form, "DialogText").contains("The amount can't be more than the available credit of $50,000.00."));
        assertNull(shadowOf(form).getNextStartedActivity());

        // The locale is restored in finally so later tests keep the English format even when an
        // assertion fails.
        Locale english = Locale.getDefault();
        Locale.setDefault(Locale.CANADA_FRENCH);
        try {
            form = newTransfer(detail);
            amount = form.findViewById(R.id.disbursements_new_transfer_amount);
            type(amount, "1234,567");
            // French uses a comma for decimals and puts the sign last: 1234,567 becomes 1234,56$.
            assertEquals("1234,56$", amount.getText().toString());
            ((CheckBox) form.findViewById(R.id.activity_checkbox)).setChecked(true);
            form.findViewById(R.id.activity_button).performClick();
            AppHost.settle();
            ActivityDisbursementsVerification verification = AppHost.next(form);
            String shown = ((TextView) verification.findViewById(R.id.disbursements_verification_amount_requested)).getText().toString();
            // \W matches whatever separator the French format puts between thousands and before
            // the $, so the check does not depend on which space character is used.
            assertTrue(shown, shown.matches("1\\W234,56\\W\\$.*"));
            verification.findViewById(R.id.disbursements_verification_transfer_funds).performClick();
            AppHost.settle();
            assertTrue(AppHost.next(verification) instanceof ActivityDisbursementsConfirmation);
        } finally {
            Locale.setDefault(english);
        }
    }

    @Test
    public void transferWithoutMfaOffersItsSetUp_andAGateFailureSaysUnavailable() throws Exception {
        ActivityLoanDetail detail = openLoan("fccmobileapp", REVOLVING);
        card(detail, ViewLoanDisbursementCard.class).findViewById(R.id.loan_disbursement_card_transfer).performClick();
        AppHost.settle();
        // A user without MFA gets this dialog instead of the transfer form.
        DialogFragment mfa = (DialogFragment) detail.getSupportFragmentManager().findFragmentByTag("MfaRequiredDialog");
        mfa.getDialog().findViewById(R.id.dialog_text_two_buttons_confirm).performClick();
        AppHost.settle();
        Intent setUp = shadowOf(detail).getNextStartedActivity();
        assertEquals(ActivityMfaInitial.class.getName(), setUp.getComponent().getClassName());
        // The default passed is true, so this passes only if the extra is present and false.
        assertFalse(setUp.getBooleanExtra("KEY_NAVIGATED_FROM_INTERCEPT", true));

        // Now the MFA check call fails: a service-unavailable dialog shows, and no screen opens.
        backend.fail("api/mfa");
        card(detail, ViewLoanDisbursementCard.class).findViewById(R.id.loan_disbursement_card_transfer).performClick();
        AppHost.settle();
        assertTrue(dialog(detail, "DialogText").contains(detail.getString(R.string.error_service_not_available)));
        assertNull(shadowOf(detail).getNextStartedActivity());
    }

    @Test
    public void disbursementServerErrorsShowTheUnexpectedErrorDialog() throws Exception {
        // The disbursement information call fails before the loan opens, so both the form and the
        // history load it and fail.
        ActivityLoanDetail detail = openLoan(DANA, REVOLVING, "disbursementInformation");
        ActivityDisbursementsNewTransfer form = newTransfer(detail);
        assertTrue(dialog(form, "DialogText").contains(form.getString(R.string.error_unexpected)));
        // On that error the form's layout stays hidden behind the dialog.
        assertFalse(form.findViewById(R.id.disbursements_new_transfer_layout).isShown());

        card(detail, ViewLoanDisbursementCard.class).findViewById(R.id.loan_disbursement_card_history).performClick();
        ActivityDisbursementsHistory history = AppHost.next(detail);
        assertTrue(dialog(history, "DialogText").contains(history.getString(R.string.error_unexpected)));

        // the loan's reload after a transfer fails: the loan stays on screen as it was
        backend.fail("creditStructures { identifier");
        // RESULT_OK from the form triggers the loan's reload, which now fails to match the changed
        // query.
        shadowOf(detail).receiveResult(form.getIntent(), Activity.RESULT_OK, null);
        AppHost.settle();
        assertEquals(View.VISIBLE, detail.findViewById(R.id.activity_view_loan_detail_layout_header).getVisibility());
        assertTrue(card(detail, ViewLoanDisbursementCard.class).isShown());

        // the server answers with no data for the loan: the same error
        backend = AppHost.start();
        detail = openLoan(DANA, REVOLVING);
        // The empty response comes after the detail loaded, so only the history screen's request
        // gets it.
        backend.put("loans", "{}");
        card(detail, ViewLoanDisbursementCard.class).findViewById(R.id.loan_disbursement_card_history).performClick();
        history = AppHost.next(detail);
        assertTrue(dialog(history, "DialogText").contains(history.getString(R.string.error_unexpected)));
    }
}
