/*
 * Menu of three buttons, each opening one style-guide screen (typography, colours, form elements)
 * with a plain intent and no extras. Each screen it opens stacks on top of this one, so back
 * returns here.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import ca.elvano.fccmobilecustomer.R;

/**
 * Hidden screen linking to the style guide screens
 */
public class ActivitySecret extends Activity_Base {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_secret);

        // The three listeners differ only in their target class. Adding another style-guide screen
        // means another button id and another listener like these.
        findViewById(R.id.activity_secret_button_typography).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityTypography.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.activity_secret_button_colours).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityColours.class);
                startActivity(intent);
            }
        });

        findViewById(R.id.activity_secret_button_formelements).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityFormElements.class);
                startActivity(intent);
            }
        });
    }
}
