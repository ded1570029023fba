/*
 * Formats an amount with the device locale's currency layout but always shows "$" as the symbol;
 * for example 1234.5 in a US English locale gives $1,234.50.
 */
package ca.elvano.fccmobilecustomer.utils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.text.NumberFormat;
import java.util.Locale;

public class FccCurrencyFormatter {
    public static String toString(double amount) {
        NumberFormat format = NumberFormat.getCurrencyInstance(Locale.getDefault());
        DecimalFormat decimalFormat = (DecimalFormat)format;
        DecimalFormatSymbols decimalFormatSymbols = decimalFormat.getDecimalFormatSymbols();
        decimalFormatSymbols.setCurrencySymbol("$");

        // getDecimalFormatSymbols returns a copy, so the changed symbol takes effect only once set
        // back here.
        decimalFormat.setDecimalFormatSymbols(decimalFormatSymbols);

        return format.format(amount);
    }
}
