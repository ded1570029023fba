package ca.elvano.fccmobilecustomer.utils;

import android.content.Context;

import ca.elvano.fccmobilecustomer.models.FieldOffice;

import com.google.common.base.Joiner;
import com.google.common.base.Strings;

/**
 * Builds display strings from models.
 */
public class FccStringFormatter {

    /**
     * The office address on one line, for example "1800 Hamilton St, Regina, SK S4P 4L3". The same
     * text is shown on the contact card and sent to the maps app as a geo: query, so it holds only
     * the address. Missing parts are left out.
     */
    public static String formatAddress(Context context, FieldOffice fieldOffice) {
        String provinceAndPostalCode = Joiner.on(" ").skipNulls().join(
                Strings.emptyToNull(fieldOffice.getProvince()),
                Strings.emptyToNull(fieldOffice.getPostalCode()));

        return Joiner.on(", ").skipNulls().join(
                Strings.emptyToNull(fieldOffice.getAddress()),
                Strings.emptyToNull(fieldOffice.getCity()),
                Strings.emptyToNull(provinceAndPostalCode));
    }
}
