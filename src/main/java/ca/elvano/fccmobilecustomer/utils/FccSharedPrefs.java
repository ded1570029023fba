/*
 * Static getters and setters for one private preferences file, so values outlive the process. Each
 * value has its own key, and each getter passes a default for the case where nothing was stored.
 * Writes go through apply(), which updates the in-memory values at once and writes to disk in the
 * background, so a read right after a store already sees the new value. The fingerprint disclaimer
 * is a string set of usernames rather than a single flag.
 */
package ca.elvano.fccmobilecustomer.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashSet;
import java.util.Set;

/**
 * Values kept on the device between launches, all in one preferences file. Booleans default to
 * false, counters and the maintenance hash to 0 and strings to null, except the last notified
 * version, which starts at "0.0.0" so it can always be compared as a version.
 */
public class FccSharedPrefs {

    /**
     * Every key lives in this file; changing the name starts from empty defaults and leaves the
     * old values unread.
     */
    private static final String PREFS_NAME = "ca.elvano.fccmobilecustomer.prefs";

    /**
     * The key strings are the names stored on the device; renaming one makes its saved value
     * unreachable.
     */
    private static final String KEY_USE_FINGERPRINT = "useFingerprint";
    private static final String KEY_USERS_ACCEPTED_FINGERPRINT_DISCLAIMER = "usersAcceptedFingerprintDisclaimer";
    private static final String KEY_MAINTENANCE_MESSAGE_HASH = "maintenanceMessageHash";
    private static final String KEY_DEVICE_TOKEN = "deviceToken";
    private static final String KEY_LAST_SIGNED_IN_EMAIL = "lastSignedInEmail";
    /**
     * Holds whatever string the caller passes; nothing in this class changes the value.
     */
    private static final String KEY_ENCRYPTED_PASSWORD = "encryptedPassword";
    private static final String KEY_SHOULD_REMEMBER_ME = "shouldRememberMe";
    private static final String KEY_REMEMBER_ME_EMAIL = "rememberMeEmail";
    private static final String KEY_TIMES_NOTIFIED_OF_NEW_VERSION = "timesNotifiedOfNewVersion";
    private static final String KEY_LAST_NOTIFIED_VERSION = "lastNotifiedVersion";

    /**
     * MODE_PRIVATE keeps the file to this app, and Android returns the same instance for the same
     * name, so calling this each time is cheap.
     */
    private static SharedPreferences getPrefs(Context context) {
        return context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    public static boolean getUseFingerprint(Context context) {
        return getPrefs(context).getBoolean(KEY_USE_FINGERPRINT, false);
    }

    public static void storeUseFingerprint(Context context, boolean useFingerprint) {
        // apply() returns before the disk write ends; no result or error comes back to the caller.
        getPrefs(context).edit().putBoolean(KEY_USE_FINGERPRINT, useFingerprint).apply();
    }

    /**
     * Remembers that this username has been through the fingerprint offer, so it is not shown to
     * the same user again.
     */
    public static void addToUsersThatAcceptedFingerprintDisclaimer(Context context, String username) {
        // The stored set must not be changed in place, so a copy is written back.
        Set<String> users = new HashSet<>(getPrefs(context).getStringSet(KEY_USERS_ACCEPTED_FINGERPRINT_DISCLAIMER, new HashSet<String>()));
        // Adding a username that is already there leaves the set unchanged, though it is still
        // written back.
        users.add(username);
        getPrefs(context).edit().putStringSet(KEY_USERS_ACCEPTED_FINGERPRINT_DISCLAIMER, users).apply();
    }

    public static boolean hasUserAcceptedFingerprintDisclaimer(Context context, String username) {
        // Before the first write the default empty set makes this false for every username.
        return getPrefs(context).getStringSet(KEY_USERS_ACCEPTED_FINGERPRINT_DISCLAIMER, new HashSet<String>()).contains(username);
    }

    public static int getMaintenanceMessageHash(Context context) {
        // Returns 0 until a hash is stored.
        return getPrefs(context).getInt(KEY_MAINTENANCE_MESSAGE_HASH, 0);
    }

    public static void storeMaintenanceMessageHash(Context context, int hash) {
        getPrefs(context).edit().putInt(KEY_MAINTENANCE_MESSAGE_HASH, hash).apply();
    }

    public static String getDeviceToken(Context context) {
        // Null until a token is stored.
        return getPrefs(context).getString(KEY_DEVICE_TOKEN, null);
    }

    public static void storeDeviceToken(Context context, String deviceToken) {
        getPrefs(context).edit().putString(KEY_DEVICE_TOKEN, deviceToken).apply();
    }

    public static String getLastSignedInEmail(Context context) {
        // Null until a sign-in stores an email.
        return getPrefs(context).getString(KEY_LAST_SIGNED_IN_EMAIL, null);
    }

    /**
     * Kept apart from the remember-me email, so either can be set or cleared alone.
     */
    public static void storeLastSignedInEmail(Context context, String email) {
        getPrefs(context).edit().putString(KEY_LAST_SIGNED_IN_EMAIL, email).apply();
    }

    public static String getEncryptedPassword(Context context) {
        return getPrefs(context).getString(KEY_ENCRYPTED_PASSWORD, null);
    }

    public static void storeEncryptedPassword(Context context, String encryptedPassword) {
        getPrefs(context).edit().putString(KEY_ENCRYPTED_PASSWORD, encryptedPassword).apply();
    }

    public static boolean getShouldRememberMe(Context context) {
        // False until the user opts in, so a new install never fills in a remembered email.
        return getPrefs(context).getBoolean(KEY_SHOULD_REMEMBER_ME, false);
    }

    public static void storeShouldRememberMe(Context context, boolean shouldRememberMe) {
        getPrefs(context).edit().putBoolean(KEY_SHOULD_REMEMBER_ME, shouldRememberMe).apply();
    }

    /**
     * Null until stored; storing null removes the value, and reads return null again.
     */
    public static String getRememberMeEmail(Context context) {
        return getPrefs(context).getString(KEY_REMEMBER_ME_EMAIL, null);
    }

    public static void storeRememberMeEmail(Context context, String email) {
        getPrefs(context).edit().putString(KEY_REMEMBER_ME_EMAIL, email).apply();
    }

    public static int getTimesNotifiedOfNewVersion(Context context) {
        // Counts from 0; this class only stores the number and never increments it.
        return getPrefs(context).getInt(KEY_TIMES_NOTIFIED_OF_NEW_VERSION, 0);
    }

    public static void storeTimesNotifiedOfNewVersion(Context context, int times) {
        // The caller passes the new total, such as the old count plus one; no limit is checked
        // here.
        getPrefs(context).edit().putInt(KEY_TIMES_NOTIFIED_OF_NEW_VERSION, times).apply();
    }

    /**
     * The result is compared as a major.minor.point version, so the default is "0.0.0", older
     * than any store version.
     */
    public static String getLastNotifiedVersion(Context context) {
        return getPrefs(context).getString(KEY_LAST_NOTIFIED_VERSION, "0.0.0");
    }

    public static void storeLastNotifiedVersion(Context context, String version) {
        // The string is stored unparsed, so the caller supplies it in the major.minor.point form
        // that the reader compares.
        getPrefs(context).edit().putString(KEY_LAST_NOTIFIED_VERSION, version).apply();
    }
}
