/*
 * Style-guide screen that only inflates the typography layout; it has no listeners or state.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;

import ca.elvano.fccmobilecustomer.R;

/**
 * Style guide for typography
 */
public class ActivityTypography extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_typography);
    }
}
