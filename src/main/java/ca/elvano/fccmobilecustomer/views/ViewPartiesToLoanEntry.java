/*
 * Inflates one row that shows a party's name and role title. The first constructor stores both
 * strings before init copies them into the two text fields.
 */
package ca.elvano.fccmobilecustomer.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import ca.elvano.fccmobilecustomer.R;

/**
 * Layout for individual loan entry.
 * Holds title and department, and individual information.
 */
public class ViewPartiesToLoanEntry extends LinearLayout {


    private String title;
    private String name;

    //Constructors

    public ViewPartiesToLoanEntry(final Context context, String userName, String title) {
        super(context);
        this.title = title;
        this.name = userName;

        init(context);
    }

    /**
     * The inflation constructors leave name and title null, and TextView shows null as empty text,
     * so rows built from XML show empty fields.
     */
    public ViewPartiesToLoanEntry(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public ViewPartiesToLoanEntry(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(final Context context){
        View.inflate(getContext(), R.layout.view_parties_to_loan_entry, this);
        initializeView();
    }

    private void initializeView() {
        ((TextView) findViewById(R.id.parties_to_loan_name)).setText(name);
        ((TextView) findViewById(R.id.parties_to_loan_title)).setText(title);
    }
}
