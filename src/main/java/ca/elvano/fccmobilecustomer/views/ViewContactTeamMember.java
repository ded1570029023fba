/*
 * Builds a team-member contact panel with a name, a title and mobile, landline and email buttons,
 * and each channel has a regular and a primary button. Values come either from XML attributes (the
 * AttributeSet constructors) or from a TeamMember (the model constructor). Both paths call the
 * same setters in the same order and finish with setPrimaryButtonStyling, which picks the one
 * channel shown as primary. The plain Context constructor only inflates the layout. Each setter
 * fills both of its buttons, wires them, and hides both when the value is empty.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.TeamMember;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;

import com.google.common.base.Strings;

/**
 * This view is used to display a team member info panel on the information screen.
 */
public class ViewContactTeamMember extends LinearLayout {

    public ViewContactTeamMember(Context context) {
        super(context);
        init(context);
    }

    public ViewContactTeamMember(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ViewContactTeamMember(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Inflates first so that updateUI's findViewById calls resolve. No attributes are read on this
     * path.
     */
    public ViewContactTeamMember(Context context, TeamMember teamMember) { super(context); init(context); updateUI(context, teamMember); }

    private void init(Context context) {
        View.inflate(getContext(), R.layout.view_contact_teammember, this);
    }

    /**
     * Reads the custom attributes declared under the ViewContactTeamMember styleable. An attribute
     * left out of the XML comes back from getString as null, which setEmail and
     * setPrimaryButtonStyling treat as empty.
     */
    private void init(Context context, AttributeSet attrs) {
        init(context);

        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.ViewContactTeamMember, 0, 0);

        try {
            String name = a.getString(R.styleable.ViewContactTeamMember_name);
            String title = a.getString(R.styleable.ViewContactTeamMember_title);
            String mobile = a.getString(R.styleable.ViewContactTeamMember_mobile);
            String landline = a.getString(R.styleable.ViewContactTeamMember_landline);
            String email = a.getString(R.styleable.ViewContactTeamMember_email);

            setName(name);
            setTitle(title);
            setMobile(context, mobile);
            setLandline(context, landline);
            setEmail(context, email);
            // Runs after the three setters so its visibility changes have the last word. A setter
            // may already have hidden a primary button that this call then shows.
            setPrimaryButtonStyling(mobile, landline, email);
        } finally {
            // Recycled in finally so the TypedArray is returned even if a setter throws.
            a.recycle();
        }

    }

    private void updateUI(Context context, final TeamMember teamMember) {

        String name = teamMember.getName();
        String title = teamMember.getTitle();
        String mobile = teamMember.getMobile();
        String landline = teamMember.getPhone();
        String email = teamMember.getEmail();

        setName(name);
        // Null or empty titles are passed through unchanged, since substring(0, 1) would throw on
        // an empty string.
        if (Strings.isNullOrEmpty(title)) {
            setTitle(title);
        } else {
            // Uppercases only the first character and keeps the rest as given: "loan officer"
            // becomes "Loan officer", and "LOAN" stays "LOAN".
            String capitalizedTitle = title.substring(0, 1).toUpperCase() + title.substring(1);
            setTitle(capitalizedTitle);
        }
        setMobile(context, mobile);
        setLandline(context, landline);
        setEmail(context, email);
        setPrimaryButtonStyling(mobile, landline, email);
    }

    private void setName(String name) {
        ((TextView) findViewById(R.id.contact_teammember_text_name)).setText(name);
    }

    private void setTitle(String title) {
        ((TextView) findViewById(R.id.contact_teammember_text_title)).setText(title);
    }

    private void setMobile(Context context, String mobileNumber) {

        // The formatted value, not the raw one, drives both the button text and the hide test
        // below.
        String formattedMobileNumber = Toolbox.formatPhoneNumber(mobileNumber);

        TextView buttonMobile = (TextView) findViewById(R.id.contact_teammember_button_mobile);
        buttonMobile.setText(formattedMobileNumber);

        Toolbox.setOnClickListenerPhone(context, buttonMobile);

        TextView buttonMobilePrimary = (TextView) findViewById(R.id.contact_teammember_button_mobile_primary);
        buttonMobilePrimary.setText(formattedMobileNumber);

        Toolbox.setOnClickListenerPhone(context, buttonMobilePrimary);

        // Hides both buttons when formatting yields nothing. Otherwise their visibility stays as
        // the layout set it until setPrimaryButtonStyling runs.
        if (Toolbox.isNullOrEmpty(formattedMobileNumber)) {
            buttonMobile.setVisibility(GONE);
            buttonMobilePrimary.setVisibility(GONE);
        }
    }

    private void setLandline(Context context, String landlineNumber) {

        // Same pattern as setMobile: format once, fill and wire both buttons, and hide both when
        // the formatted number is empty.
        String formattedLandlineNumber = Toolbox.formatPhoneNumber(landlineNumber);

        TextView buttonLandline = (TextView) findViewById(R.id.contact_teammember_button_landline);
        buttonLandline.setText(formattedLandlineNumber);

        Toolbox.setOnClickListenerPhone(context, buttonLandline);

        TextView buttonLandlinePrimary = (TextView) findViewById(R.id.contact_teammember_button_landline_primary);
        buttonLandlinePrimary.setText(formattedLandlineNumber);

        Toolbox.setOnClickListenerPhone(context, buttonLandlinePrimary);

        if (Toolbox.isNullOrEmpty(formattedLandlineNumber)) {
            buttonLandline.setVisibility(GONE);
            buttonLandlinePrimary.setVisibility(GONE);
        }
    }

    /**
     * Unlike the phone setters, the email is shown as given, with no formatting.
     */
    private void setEmail(Context context, String email) {
        TextView buttonEmail = (TextView) findViewById(R.id.contact_teammember_button_email);
        buttonEmail.setText(email);

        Toolbox.setOnClickListenerEmail(context, buttonEmail);

        TextView buttonEmailPrimary = (TextView) findViewById(R.id.contact_teammember_button_email_primary);
        buttonEmailPrimary.setText(email);

        Toolbox.setOnClickListenerEmail(context, buttonEmailPrimary);

        if (Toolbox.isNullOrEmpty(email)) {
            buttonEmail.setVisibility(GONE);
            buttonEmailPrimary.setVisibility(GONE);
        }
    }

    /**
     * Promotes exactly one channel: mobile if present, else landline, else email (when there is
     * one). The promoted channel swaps its regular button for its primary one. Emptiness is tested
     * on the raw values, not the formatted ones.
     */
    private void setPrimaryButtonStyling(String mobile, String landline, String email) {

        // Example: with no mobile, a landline and an email, the first test fails and the second
        // passes. The regular landline button is then hidden and its primary shown, while the
        // email buttons keep what setEmail gave them.
        if (Toolbox.isNullOrEmpty(mobile) && Toolbox.isNullOrEmpty(landline)) {
            findViewById(R.id.contact_teammember_button_email).setVisibility(GONE);
            // With no phone at all, the primary email button is shown only when an email exists.
            // Otherwise both email buttons end up hidden.
            findViewById(R.id.contact_teammember_button_email_primary).setVisibility(Toolbox.isNullOrEmpty(email) ? GONE : VISIBLE);
        } else if (Toolbox.isNullOrEmpty(mobile)) {
            findViewById(R.id.contact_teammember_button_landline).setVisibility(GONE);
            findViewById(R.id.contact_teammember_button_landline_primary).setVisibility(VISIBLE);
        } else {
            findViewById(R.id.contact_teammember_button_mobile).setVisibility(GONE);
            findViewById(R.id.contact_teammember_button_mobile_primary).setVisibility(VISIBLE);
        }
    }
}
