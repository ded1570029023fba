/*
 * Confirmation screen opened after a password update succeeds. Its submit button only finishes it,
 * and because the update screen finished itself first, this returns to the screen that was below
 * both.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.view.View;

import ca.elvano.fccmobilecustomer.R;

public class ActivityUpdatePasswordSuccess extends Activity_Base {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //layout
        setContentView(R.layout.activity_update_password_success);

        //toolbar
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        //submit
        findViewById(R.id.activity_button_submit).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //done
                finish();
            }
        });
    }
}
