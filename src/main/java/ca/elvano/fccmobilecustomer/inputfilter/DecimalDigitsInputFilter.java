package ca.elvano.fccmobilecustomer.inputfilter;

import android.text.InputFilter;
import android.text.Spanned;

import java.util.regex.Pattern;

/**
 * Keeps an English dollar amount within a number of digits before and after the decimal point.
 * The text may start with the "$" the amount field adds, for example "$1234.56" with 20 and 2.
 * A change that would break the limits is refused and the field keeps its text.
 */
public class DecimalDigitsInputFilter implements InputFilter {

    private final Pattern mPattern;

    public DecimalDigitsInputFilter(Integer digitsBeforeDecimal, Integer digitsAfterDecimal) {
        this(Pattern.compile("\\$?[0-9]{0," + digitsBeforeDecimal + "}(\\.[0-9]{0," + digitsAfterDecimal + "})?"));
    }

    /**
     * For amounts written another way: the whole text must match the pattern.
     */
    protected DecimalDigitsInputFilter(Pattern pattern) {
        mPattern = pattern;
    }

    @Override
    public CharSequence filter(CharSequence source, int start, int end, Spanned dest, int dstart, int dend) {
        String result = dest.subSequence(0, dstart).toString()
                + source.subSequence(start, end)
                + dest.subSequence(dend, dest.length());

        if (mPattern.matcher(result).matches()) {
            return null;
        }
        // Replacing the edited range with its current text leaves the field unchanged.
        return dest.subSequence(dstart, dend);
    }
}
