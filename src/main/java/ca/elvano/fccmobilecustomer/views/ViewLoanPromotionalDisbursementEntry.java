/*
 * Shows one promotional disbursement's detail text, parsed as HTML, in a single text view inflated
 * from its own layout; only the model constructor sets any text.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.PromotionalDisbursement;

public class ViewLoanPromotionalDisbursementEntry extends LinearLayout {

    /**
     * init must run before findViewById so that the text view exists, and getDetails must be
     * non-null because replace is called on it.
     */
    public ViewLoanPromotionalDisbursementEntry(Context context, PromotionalDisbursement promotionalDisbursement) {
        super(context);
        init(context);

        TextView reducedInterestText = (TextView) findViewById(R.id.reduced_interest_entry_text);
        reducedInterestText.setText(boldStrongTags(promotionalDisbursement.getDetails()));
    }

    public ViewLoanPromotionalDisbursementEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewLoanPromotionalDisbursementEntry(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        inflate(getContext(), R.layout.view_loan_promotional_disbursement_entry, this);
    }

    /**
     * Wraps the contents of each strong element in a b element as well, so the text renders bold
     * through Html.fromHtml; for example, "<strong>x</strong>" becomes
     * "<strong><b>x</b></strong>".
     */
    private Spanned boldStrongTags(String str) {
        return Html.fromHtml(str.replace("<strong>", "<strong><b>").replace("</strong>", "</b></strong>"));
    }
}
