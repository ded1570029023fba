package ca.elvano.fccmobilecustomer.models;

import android.content.Context;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

/**
 * This is a domain class that represents a past disbursement
 */
public class DisbursementHistoryElement {
    /**
     * date the item was disbursed to the bank
     */
    public final String date;

    /**
     * disbursement method
     * EFT - Standard
     * TPP - Express
     */
    public final String method;

    /**
     * Amount disbursed
     */
    public final float amount;

    public DisbursementHistoryElement(String date, String method, float amount) {
        this.date = date;
        this.method = method;
        this.amount = amount;
    }

    /**
     * The raw date string is parsed by FccDateFormatter.toDate on every call, then reformatted as
     * month, day and year; the input must be in whatever format toDate accepts.
     */
    public String getFormattedDate() {
        return FccDateFormatter.toStringMonthDayYear(FccDateFormatter.toDate(date));
    }

    /**
     * Maps method codes to display labels. Null gives "FCC", TPP gives "Express", EFT gives
     * "Standard", CHQ comes from a string resource, and any other code is shown unchanged.
     */
    public String getFormattedMethod(Context context) {
        if (method == null)
            return "FCC";
        else if (method.equals("TPP"))
            return "Express";
        else if (method.equals("EFT"))
            return "Standard";
        else if (method.equals("CHQ"))
            return context.getResources().getString(R.string.disbursements_history_4);
        else
            return method;
    }
}
