/*
 * Receives a registration token and, on Continue, starts password creation with that token as the
 * root of a fresh task.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ca.elvano.fccmobilecustomer.R;

public class ActivityEmailVerification extends Activity_Base {
    public static String KEY_TOKEN = "KEY_TOKEN";
    private String token;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_email_verification);

        // The token is not used on this screen; it is only passed through to password creation.
        token = getIntent().getExtras().getString(KEY_TOKEN);

        setContinueButton();
    }

    private void setContinueButton() {
        View button = findViewById(R.id.activity_button);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Navigate to ActivityRegistrationCreatePassword
                Intent intent = new Intent(getContext(), ActivityRegistrationCreatePassword.class);
                // Clearing the task removes the earlier registration screens, so Back from
                // password creation cannot return to them.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK | Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra(ActivityRegistrationCreatePassword.KEY_TOKEN, token);
                startActivity(intent);
            }
        });
    }


}
