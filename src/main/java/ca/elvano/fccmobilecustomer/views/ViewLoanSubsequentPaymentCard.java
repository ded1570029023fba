/*
 * Shows the subsequent payment card: a title built from the credit structure's subsequent payment
 * date, and the formatted subsequent payment amount. Only the two-argument constructor supplies
 * the credit structure. init fills the card only when that structure is present, so instances
 * inflated from a layout keep the layout's own contents.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.CreditStructure;
import ca.elvano.fccmobilecustomer.utils.FccCurrencyFormatter;
import ca.elvano.fccmobilecustomer.utils.FccDateFormatter;

import com.google.common.base.Strings;

import java.util.Date;

public class ViewLoanSubsequentPaymentCard extends LinearLayout {

    private CreditStructure creditStructure;

    public ViewLoanSubsequentPaymentCard(Context context,  CreditStructure creditStructure) {
        super(context);
        this.creditStructure = creditStructure;
        init(context);
    }

    public ViewLoanSubsequentPaymentCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLoanSubsequentPaymentCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    public CreditStructure getCreditStructure() { return creditStructure; }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_loan_subsequent_payment_card, this);
        // Inflated from a layout (the attribute-set constructors), the view has no
        // credit structure to show yet.
        if (creditStructure != null) {
            initializeView();
        }
    }

    private void initializeView() {
        setCardTitle();
    }

    /**
     * Requires creditStructure to be non-null; the title string resource receives the formatted
     * date as its format argument.
     */
    public void setCardTitle(){
        TextView textView = (TextView) findViewById(R.id.view_loan_subsequent_payment_title);
        textView.setText(getResources().getString(R.string.loans_subsequent_title, getFormattedDate(creditStructure.getSubsequentPaymentDate())));

        textView = (TextView) findViewById(R.id.view_loan_subsequent_payment_amount);
        textView.setText(FccCurrencyFormatter.toString(creditStructure.getSubsequentPaymenAmount()));
    }

    /**
     * Parses a yyyyMMdd string and returns only its four-digit year. A null or empty input gives
     * an empty string, which then appears in the title in place of the year.
     */
    private String getFormattedDate(String date){
        if(Strings.isNullOrEmpty(date)){
            return "";
        }

        Date dateTemp = FccDateFormatter.toDate(date, "yyyyMMdd");
        return FccDateFormatter.toString(dateTemp, "yyyy");
    }

}
