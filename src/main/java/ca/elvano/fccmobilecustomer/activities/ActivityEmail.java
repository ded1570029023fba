/*
 * Displays the email layout; the activity has no behaviour beyond inflating it.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;

import ca.elvano.fccmobilecustomer.R;

public class ActivityEmail extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email);
    }
}
