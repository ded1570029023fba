/*
 * Shows a spinner with three fixed strings and a button that moves on to the PIN-entry step of
 * registration. The spinner is filled once in onCreate, and the button starts the next screen
 * without passing any extras.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;

import ca.elvano.fccmobilecustomer.R;

import java.util.ArrayList;
import java.util.List;

public class ActivityRegistrationVerifyCode extends Activity_Base {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_registration_verify_code);

        // populate spinner
        List<String> list = new ArrayList<>();
        // The three entries are hard-coded here rather than loaded from anywhere, so the spinner
        // always shows the same choices in this order.
        list.add("***-***-*234");
        list.add("***-***-*456");
        list.add("***-***-*678");

        Spinner sp = (Spinner)findViewById(R.id.activity_spinner);
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                getContext(),
                android.R.layout.simple_spinner_dropdown_item,
                list);
        // The same platform dropdown layout serves both the closed spinner and its open list, so
        // both look alike.
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp.setAdapter(dataAdapter);

        findViewById(R.id.activity_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The next screen is stacked on top of this one, so back returns here.
                Intent intent = new Intent(getContext(), ActivityRegistrationVerifyCodeEnterPin.class);
                startActivity(intent);
            }
        });
    }

}
