package ca.elvano.fccmobilecustomer.inputfilter;

import java.util.regex.Pattern;

/**
 * Keeps a French dollar amount within a number of digits before and after the decimal comma.
 * The text may end with the "$" the amount field adds, for example "1234,56$" with 20 and 2.
 * A change that would break the limits is refused and the field keeps its text.
 */
public class FrenchCurrencyInputFilter extends DecimalDigitsInputFilter {

    public FrenchCurrencyInputFilter(Integer digitsBeforeDecimal, Integer digitsAfterDecimal) {
        super(Pattern.compile("[0-9]{0," + digitsBeforeDecimal + "}(,[0-9]{0," + digitsAfterDecimal + "})?\\$?"));
    }
}
