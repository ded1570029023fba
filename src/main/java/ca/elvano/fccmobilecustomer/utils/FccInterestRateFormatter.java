/*
 * Formats a rate as a percentage with exactly two decimals in the default locale.
 */
package ca.elvano.fccmobilecustomer.utils;

import java.text.NumberFormat;
import java.util.Locale;

public class FccInterestRateFormatter {

    public static String toString(double interestRate, int representation) {
        NumberFormat format = NumberFormat.getPercentInstance(Locale.getDefault());
        format.setMinimumFractionDigits(2);
        format.setMaximumFractionDigits(2);

        // The percent format itself multiplies by 100, so representation 1 turns 0.0525 into
        // 5.25%.
        return format.format(interestRate * representation);
    }
}
