/*
 * Shows a third-party business partner card with the partner's name and business partner number,
 * both read from the DTO's name object when the view is built.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;

public class ViewLoanThirdPartyCard extends LinearLayout {

    /**
     * thirdPartyDetails and its name DTO must be non-null, and the layout is inflated before the
     * text views are looked up.
     */
    public ViewLoanThirdPartyCard(Context context, ThirdPartyBusinessPartnerDto thirdPartyDetails) {
        super(context);
        inflate(getContext(), R.layout.view_loan_thirdparty_card, this);

        TextView nameView = (TextView)findViewById(R.id.view_loan_thirdparty_card_name);
        nameView.setText(thirdPartyDetails.getNameDto().getName());

        TextView numberView = (TextView)findViewById(R.id.view_loan_thirdparty_card_number);
        numberView.setText(thirdPartyDetails.getNameDto().getBusinessPartnerNumber());
    }
}
