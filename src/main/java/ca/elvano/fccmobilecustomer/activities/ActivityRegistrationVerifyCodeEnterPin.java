/*
 * Registration step that shows the PIN-entry layout and, on its button, opens the
 * password-creation screen; no input is read or forwarded.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ca.elvano.fccmobilecustomer.R;

public class ActivityRegistrationVerifyCodeEnterPin extends Activity_Base {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_registration_verify_code_enter_pin);

        findViewById(R.id.activity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A plain start without flags, so this screen stays on the back stack beneath the
                // next one.
                Intent intent = new Intent(getContext(), ActivityRegistrationCreatePassword.class);
                startActivity(intent);
            }
        });
    }
}
