/*
 * Parses and formats dates with a new SimpleDateFormat on each call, using the default locale
 * unless one is given. Parsing returns null instead of throwing when the text does not fit the
 * pattern, so callers must check for null. The month-day-year helpers put the day first when the
 * default language is French.
 */
package ca.elvano.fccmobilecustomer.utils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class FccDateFormatter {
    public static Date toDate(String text) {
        // The default pattern is eight digits, year then month then day, with no separators.
        return toDate(Locale.getDefault(), text, "yyyyMMdd");
    }
    public static Date toDate(String text, String pattern) {
        return toDate(Locale.getDefault(), text, pattern);
    }

    public static Date toDate(Locale locale, String text, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);

        try {
            return simpleDateFormat.parse(text);
        }
        catch (ParseException ex) {
            return null;
        }
    }

    public static String toString(Locale locale, Date date, String pattern) {
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat(pattern, locale);
        return simpleDateFormat.format(date);
    }

    public static String toString(Date date, String pattern) {
        return toString(Locale.getDefault(), date, pattern);
    }

    public static String toStringMonthDayYear(Date date) {
        String pattern = Locale.getDefault().getLanguage().contains("fr")
                ? "d MMM yyyy" : "MMM d, yyyy";

        return toString(date, pattern);
    }

    public static String toStringFullMonthDayYear(Date date) {
        String pattern = Locale.getDefault().getLanguage().contains("fr")
                ? "d MMMM yyyy" : "MMMM d, yyyy";

        return toString(date, pattern);
    }

    /**
     * Uses the same patterns as toStringMonthDayYear, so both give identical output.
     */
    public static String toStringFullMonthDayYearAbbreviated(Date date) {
        String pattern = Locale.getDefault().getLanguage().contains("fr")
                ? "d MMM yyyy" : "MMM d, yyyy";

        return toString(date, pattern);
    }
}
