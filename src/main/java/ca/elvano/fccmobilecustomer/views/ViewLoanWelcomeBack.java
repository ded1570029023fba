/*
 * Inflates a greeting banner in one of two ways. The customer constructor greets the customer by a
 * first name cut from the full name and capitalised. The plain constructor sets a generic greeting
 * on the same field and then hides it.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.models.Customer;

import com.google.common.base.Strings;

public class ViewLoanWelcomeBack extends LinearLayout {

    public ViewLoanWelcomeBack(final Context context) {
        super(context);
        View.inflate(getContext(), R.layout.view_loan_welcome_back, this);

        TextView tv = (TextView) findViewById(R.id.loans_welcome_back_text_field);
        tv.setText(getResources().getString(R.string.loans_welcome_back_nocomma) + "!");
        // The text is set but the field is hidden, so this form shows nothing until something
        // makes it visible.
        tv.setVisibility(View.GONE);

    }

    public ViewLoanWelcomeBack(final Context context, Customer customer) {
        super(context);
        init(context, customer);
    }

    /**
     * The greeting is the localised phrase, a space, the first name and "!"; an empty name still
     * leaves the space before "!".
     */
    private void init(final Context context, Customer customer) {
        View.inflate(getContext(), R.layout.view_loan_welcome_back, this);

        ((TextView) findViewById(R.id.loans_welcome_back_text_field)).setText(getResources().getString(R.string.loans_welcome_back) + " " + getCustomerFirstName(customer)  + "!");
    }

    /**
     * Takes the text before the first space and keeps only its first letter upper case, so "aBC
     * DEF" gives "Abc"; a null or empty name gives "", and a name that starts with a space also
     * gives "", because split returns an empty first piece.
     */
    private String getCustomerFirstName(Customer customer) {

        String customerFirstName;
        if (Strings.isNullOrEmpty(customer.getName())) {
            customerFirstName = "";
        } else {
            if (customer.getName().contains(" ")) {
                customerFirstName = customer.getName().split(" ")[0];
            } else {
                customerFirstName =  customer.getName();
            }
        }

        // Guards substring for the empty case; a single letter "x" becomes "X" and substring(1)
        // yields "".
        if(customerFirstName.length() >= 1)
        {
            return customerFirstName.substring(0, 1).toUpperCase() + customerFirstName.substring(1).toLowerCase();
        }

        return customerFirstName;
    }
}
