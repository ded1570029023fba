/*
 * Inflates a field-office contact panel and, when built with a FieldOffice, fills it in. The title
 * and hours go straight into text views, the phone number is formatted before display, and the
 * phone, email and map views get click handlers from Toolbox. The constructors that take only a
 * Context or layout attributes inflate the layout and stop there. Because updateUI is private,
 * panels made that way keep the layout's own contents.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.FieldOffice;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccStringFormatter;

/**
 * This view is used to display a field office info panel on the information screen
 */
public class ViewContactFieldOffice extends LinearLayout {

    public ViewContactFieldOffice(Context context) {
        super(context);
        init(context);
    }

    public ViewContactFieldOffice(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewContactFieldOffice(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * Only this constructor fills the panel, and init must run first so the views that updateUI
     * looks up exist.
     */
    public ViewContactFieldOffice(Context context, FieldOffice fieldOffice) { super(context); init(context); updateUI(context, fieldOffice); }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.view_contact_fieldoffice, this);

    }

    private void updateUI(Context context, final FieldOffice fieldOffice) {

                 ((TextView) findViewById(R.id.contact_fieldoffice_text_title)).setText(fieldOffice.getLocationName());
                 ((TextView) findViewById(R.id.contact_fieldoffice_text_hoursOfOperation_value)).setText(fieldOffice.getOfficeHours());

                 // Phone
                 String phone = Toolbox.formatPhoneNumber(fieldOffice.getFullPhoneNumber());

                 Button buttonPhone = (Button) findViewById(R.id.contact_fieldoffice_button_mobile);
                 buttonPhone.setText(phone);

                 Toolbox.setOnClickListenerPhone(context, buttonPhone);

                 // The button is hidden when formatting yields null or empty, so an office with no
                 // number shows no phone button. The listener is still attached, but the button
                 // cannot be tapped while it is gone.
                 if (phone == null || phone.isEmpty()) {
                     buttonPhone.setVisibility(GONE);
                 }

                 // Email
                 Button buttonEmail = (Button) findViewById(R.id.contact_fieldoffice_button_email);
                 buttonEmail.setText(fieldOffice.getEmail());

                 Toolbox.setOnClickListenerEmail(context, buttonEmail);

                 // The email is tested as given, while the phone above is tested after formatting.
                 if (fieldOffice.getEmail() == null || fieldOffice.getEmail().isEmpty()) {
                     buttonEmail.setVisibility(GONE);
                 }

                 // Address/Map Button
                 String formattedAddress = FccStringFormatter.formatAddress(getContext(), fieldOffice);
                 TextView buttonAddress = (TextView) findViewById(R.id.contact_fieldoffice_button_map_address);
                 buttonAddress.setText(formattedAddress);

                 // The map handler goes on a separate view from the address text and is given the
                 // formatted address. Neither view is hidden when the address is empty.
                 Toolbox.setOnClickListenerMap(context, findViewById(R.id.contact_fieldoffice_button_map), formattedAddress);

    }
}
