/*
 * Confirmation screen shown after a successful address update. It enables up navigation, and its
 * back-to-settings button simply finishes this activity and returns to the screen below it.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.view.View;

import ca.elvano.fccmobilecustomer.R;

public class ActivityMailingAddressUpdated extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_mailingaddress_updated);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        View button = this.findViewById(R.id.mailingaddress_updated_backToSettings);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }
}
