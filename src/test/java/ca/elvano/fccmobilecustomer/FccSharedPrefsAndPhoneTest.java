/*
 * Tests, under Robolectric, the stored sign-in values and the phone number formatting. The version
 * comparison is private to FragmentSignin_Base, so it is reached by reflection on an anonymous
 * subclass instance. Each test reads and writes the application's shared preferences through
 * FccSharedPrefs.
 */
package ca.elvano.fccmobilecustomer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import ca.elvano.fccmobilecustomer.fragments.FragmentSignin_Base;
import ca.elvano.fccmobilecustomer.utils.FccPhoneNumberFormatter;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

import com.google.i18n.phonenumbers.PhoneNumberUtil.PhoneNumberFormat;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Method;

/**
 * The stored values sign-in relies on, and the phone formatting used by the profile.
 */
@RunWith(RobolectricTestRunner.class)
public class FccSharedPrefsAndPhoneTest {

    /**
     * Robolectric gives each test a fresh application, so the preferences start empty and the
     * first-run default is what gets read.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /** FragmentSignin_Base's own version comparison, which the optional-update check runs. */
    private static boolean isVersion1NewerThanVersion2(String v1, String v2) throws Exception {
        // The method is looked up on FragmentSignin_Base, where it is declared, not on the
        // anonymous subclass, and setAccessible lets it be invoked whatever its access level.
        Method compare = FragmentSignin_Base.class.getDeclaredMethod("isVersion1NewerThanVersion2", String.class, String.class);
        compare.setAccessible(true);
        // Invoking an instance method needs an object; this subclass gives disableSignin an empty
        // body.
        FragmentSignin_Base fragment = new FragmentSignin_Base() {
            @Override
            protected void disableSignin() {
            }
        };
        return (Boolean) compare.invoke(fragment, v1, v2);
    }

    @Test
    public void lastNotifiedVersionStartsOlderThanAnyStoreVersionAndIsKept() throws Exception {
        String firstRun = FccSharedPrefs.getLastNotifiedVersion(context);
        // With nothing stored, the last notified version reads as "0.0.0", so any real store
        // version counts as newer.
        assertEquals("0.0.0", firstRun);
        assertTrue(isVersion1NewerThanVersion2("1.5.5", firstRun));

        FccSharedPrefs.storeLastNotifiedVersion(context, "1.6.0");
        // Equal versions are not newer, so a version already notified does not prompt again.
        assertFalse(isVersion1NewerThanVersion2("1.6.0", FccSharedPrefs.getLastNotifiedVersion(context)));
        // Passes only if the parts are compared as numbers, since 10 > 6; as plain text, "1.10.0"
        // would sort before "1.6.0".
        assertTrue(isVersion1NewerThanVersion2("1.10.0", FccSharedPrefs.getLastNotifiedVersion(context)));
    }

    @Test
    public void fingerprintDisclaimerIsRememberedPerUser() {
        // Acceptance is stored per email address, so another user on the same device starts
        // without it.
        assertFalse(FccSharedPrefs.hasUserAcceptedFingerprintDisclaimer(context, "alice@example.com"));

        FccSharedPrefs.addToUsersThatAcceptedFingerprintDisclaimer(context, "alice@example.com");
        assertTrue(FccSharedPrefs.hasUserAcceptedFingerprintDisclaimer(context, "alice@example.com"));
        assertFalse(FccSharedPrefs.hasUserAcceptedFingerprintDisclaimer(context, "bob@example.com"));

        // A second user is added to the set; the first one stays in it.
        FccSharedPrefs.addToUsersThatAcceptedFingerprintDisclaimer(context, "bob@example.com");
        assertTrue(FccSharedPrefs.hasUserAcceptedFingerprintDisclaimer(context, "alice@example.com"));
        assertTrue(FccSharedPrefs.hasUserAcceptedFingerprintDisclaimer(context, "bob@example.com"));
    }

    @Test
    public void phoneNumbersAreFormattedNationallyAndOtherTextIsKept() {
        // Ten bare digits come back in the national form with the area code in parentheses.
        assertEquals("(306) 780-8100", FccPhoneNumberFormatter.toFormattedString("3067808100", PhoneNumberFormat.NATIONAL));
        // The add-new prompt can end up as a phone's number after a failed save.
        assertEquals("Add new phone", FccPhoneNumberFormatter.toFormattedString("Add new phone", PhoneNumberFormat.NATIONAL));
        // Null input returns null rather than throwing.
        assertNull(FccPhoneNumberFormatter.toFormattedString(null, PhoneNumberFormat.NATIONAL));
    }

    @Test
    public void onlyAValidNumberInTheGivenFormatIsValid() {
        assertTrue(FccPhoneNumberFormatter.isValidFormat("(306) 780-8100", PhoneNumberFormat.NATIONAL));
        // Validity means the text is already written in the given format, so the same number as
        // bare digits fails.
        assertFalse(FccPhoneNumberFormatter.isValidFormat("3067808100", PhoneNumberFormat.NATIONAL));
        assertFalse(FccPhoneNumberFormatter.isValidFormat("Add new phone", PhoneNumberFormat.NATIONAL));
        // With one digit short, nine digits are not a valid number even though the layout looks
        // national.
        assertFalse(FccPhoneNumberFormatter.isValidFormat("(306) 780-810", PhoneNumberFormat.NATIONAL));
    }
}
