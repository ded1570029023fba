package ca.elvano.fccmobilecustomer;

import static org.junit.Assert.assertEquals;

import android.text.InputFilter;
import android.text.SpannableStringBuilder;

import ca.elvano.fccmobilecustomer.inputfilter.DecimalDigitsInputFilter;
import ca.elvano.fccmobilecustomer.inputfilter.FrenchCurrencyInputFilter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The transfer amount filters with the limits the new-transfer screen uses (20 digits before the
 * decimal separator, 2 after), on text shaped as its watchers leave it: "$" first in English,
 * "$" last with a decimal comma in French.
 */
@RunWith(RobolectricTestRunner.class)
public class CurrencyInputFilterTest {

    private static final String TWENTY_ONE_DIGITS = "123456789012345678901";

    private final InputFilter english = new DecimalDigitsInputFilter(20, 2);
    private final InputFilter french = new FrenchCurrencyInputFilter(20, 2);

    /** Types each character at the cursor, as a keyboard would, and returns the resulting text. */
    private static String type(InputFilter filter, String text, int cursor, String typed) {
        SpannableStringBuilder editable = new SpannableStringBuilder(text);
        editable.setFilters(new InputFilter[]{filter});
        for (char c : typed.toCharArray()) {
            int before = editable.length();
            editable.insert(cursor, String.valueOf(c));
            cursor += editable.length() - before;
        }
        return editable.toString();
    }

    @Test
    public void englishAmountKeepsTwentyDigitsBeforeAndTwoAfterThePoint() {
        assertEquals("$12345678901234567890", type(english, "$", 1, TWENTY_ONE_DIGITS));
        assertEquals("$12.34", type(english, "$12", 3, ".345"));
        assertEquals("$12.3", type(english, "$12.3", 5, "."));
        // A comma is not the English decimal separator.
        assertEquals("$125", type(english, "$12", 3, ",5"));
    }

    @Test
    public void frenchAmountKeepsTwentyDigitsBeforeAndTwoAfterTheComma() {
        assertEquals("12345678901234567890$", type(french, "$", 0, TWENTY_ONE_DIGITS));
        assertEquals("12,34$", type(french, "12$", 2, ",345"));
        assertEquals("12,3$", type(french, "12,3$", 3, ","));
        // A point is not the French decimal separator, and "$" goes after the amount.
        assertEquals("125$", type(french, "12$", 2, ".5"));
        assertEquals("12$", type(french, "12$", 0, "$"));
    }
}
