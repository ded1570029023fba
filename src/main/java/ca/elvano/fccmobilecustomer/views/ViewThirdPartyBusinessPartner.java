/*
 * Inflates a business partner layout and, when built from a DTO, fills in the partner's name,
 * number and formatted address. Only the DTO constructor calls updateView, so views built with
 * attribute sets keep whatever text the layout defines. init must run before updateView, because
 * the lookups need the inflated children.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.ThirdPartyBusinessPartnerDto;

/**
 * Custom View for drawing a third party business partner
 */

public class ViewThirdPartyBusinessPartner extends LinearLayout {

    /**
     * Constructor
     *
     * @param context
     * @param dto
     */
    public ViewThirdPartyBusinessPartner(Context context, ThirdPartyBusinessPartnerDto dto) {
        super(context);
        init(context);
        updateView(dto);
    }

    /**
     * Construtor
     *
     * @param context
     * @param attrs
     */
    public ViewThirdPartyBusinessPartner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Constructor
     *
     * @param context
     * @param attrs
     * @param defStyleAttr
     */
    public ViewThirdPartyBusinessPartner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    /**
     * Initializes UI
     *
     * @param context
     */
    private void init(Context context) {
        inflate(getContext(), R.layout.view_third_party_business_partner, this);
    }

    /**
     * Updates UI
     *
     * @param dto
     */
    private void updateView(ThirdPartyBusinessPartnerDto dto) {
        TextView businessPartnerName = findViewById(R.id.view_third_party_business_partner_name);
        // The name and the partner number both come from getNameDto(). A null dto or a null name
        // DTO makes these calls throw a NullPointerException.
        businessPartnerName.setText(dto.getNameDto().getName());

        TextView businessPartnerNumber = findViewById(R.id.view_third_party_business_partner_number);
        businessPartnerNumber.setText(dto.getNameDto().getBusinessPartnerNumber());

        TextView businessPartnerAddress = findViewById(R.id.view_third_party_business_partner_address);
        // The address text comes from the address object's own formatter, which is given this
        // view's context.
        businessPartnerAddress.setText(dto.getAddress().getFormattedAddress(getContext()));
    }
}
