/*
 * Displays the static form-elements layout with no listeners, data or logic of its own.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;

import ca.elvano.fccmobilecustomer.R;

public class ActivityFormElements extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_formelements);
    }
}
