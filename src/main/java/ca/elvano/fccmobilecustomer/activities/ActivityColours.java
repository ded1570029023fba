/*
 * Shows the colour style guide layout and has no other behaviour.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;

import ca.elvano.fccmobilecustomer.R;

/**
 * Style guide for colours
 */
public class ActivityColours extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_colours);
    }
}
