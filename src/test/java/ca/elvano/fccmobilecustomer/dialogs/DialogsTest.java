/*
 * Shows each dialog fragment in a bare FragmentActivity under the app theme and checks what its
 * buttons do. The single button closes the text dialog, and cancel on the two-button dialog closes
 * it without calling the confirmation listener. Cancel on the optional-update dialog closes it
 * without starting any activity. Every show and click is followed by idling the main looper,
 * because fragment commits and dismissals are posted rather than run at once.
 */
package ca.elvano.fccmobilecustomer.dialogs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import com.google.gson.Gson;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.ApplicationProperties;

@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private FragmentActivity activity;

    @Before
    public void setUp() {
        ActivityController<FragmentActivity> controller = Robolectric.buildActivity(FragmentActivity.class);
        // The theme is set before setup creates the activity, so the dialog layouts inflate
        // against the app's styles.
        controller.get().setTheme(R.style.AppTheme);
        activity = controller.setup().get();
    }

    private void show(DialogFragment dialog, String tag) {
        dialog.show(activity.getSupportFragmentManager(), tag);
        idle();
    }

    private void idle() {
        // Runs everything queued on the main looper, such as the commit from show or the removal
        // after a dismiss.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void click(DialogFragment dialog, int id) {
        dialog.getDialog().findViewById(id).performClick();
        idle();
    }

    private boolean isShown(String tag) {
        // A dismissed dialog fragment is removed from the manager, so a null lookup means the
        // dialog is closed.
        return activity.getSupportFragmentManager().findFragmentByTag(tag) != null;
    }

    private ApplicationProperties propertiesWithStoreUrl(String url) {
        // Only appStoreURL is set, and the URL is pasted into the JSON unescaped, so it must not
        // contain a quote.
        return new Gson().fromJson("{\"appStoreURL\":\"" + url + "\"}", ApplicationProperties.class);
    }

    @Test
    public void dialogText_defaultButton_dismisses() {
        show(DialogText.newInstance("Message", "OK"), "DialogText");
        DialogText dialog = (DialogText) activity.getSupportFragmentManager().findFragmentByTag("DialogText");

        click(dialog, R.id.dialog_text_button);

        assertFalse(isShown("DialogText"));
    }

    @Test
    public void dialogTextTwoButtons_cancel_onlyDismisses() {
        final int[] clicks = {0};
        DialogTextTwoButtons dialog = DialogTextTwoButtons.newInstance("Enable MFA?", "Enable", "Not now");
        dialog.show(activity.getSupportFragmentManager(), "DialogTextTwoButtons");
        // The listener is set after show but before the looper is idled; with cancel tapped the
        // counter must stay at 0.
        dialog.setConfirmationOnClickListener(v -> clicks[0]++);
        idle();

        click(dialog, R.id.dialog_text_two_buttons_cancel);

        assertEquals(0, clicks[0]);
        assertFalse(isShown("DialogTextTwoButtons"));
    }

    @Test
    public void dialogOptionalUpdate_cancel_dismissesWithoutOpeningStore() {
        DialogOptionalUpdate dialog = DialogOptionalUpdate.newInstance(
                propertiesWithStoreUrl("https://play.google.com/store/apps/details?id=ca.elvano.fccmobilecustomer"));
        show(dialog, "DialogOptionalUpdate");

        click(dialog, R.id.dialog_optional_update_button_cancel);

        // A null next intent means cancel started nothing, neither the store nor any other screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertFalse(isShown("DialogOptionalUpdate"));
    }
}
