/*
 * Confirms that the reset email was sent; its single button closes the screen, which returns past
 * the reset form because that form finished itself.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.view.View;

import ca.elvano.fccmobilecustomer.R;

public class ActivityForgotPasswordEmailSent extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forgotpassword_emailsent);

        //Setup button click listeners
        findViewById(R.id.activity_button).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });
    }
}
