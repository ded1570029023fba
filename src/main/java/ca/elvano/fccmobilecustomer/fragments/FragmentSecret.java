/*
 * Shows a screen of three buttons; each one starts ActivityTypography, ActivityColours or
 * ActivityFormElements through an explicit Intent built from the fragment's context.
 */
package ca.elvano.fccmobilecustomer.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.activities.ActivityColours;
import ca.elvano.fccmobilecustomer.activities.ActivityFormElements;
import ca.elvano.fccmobilecustomer.activities.ActivityTypography;

public class FragmentSecret extends Fragment_Base {
    /**
     * Takes no arguments, so nothing needs restoring when the fragment is re-created.
     */
    public static FragmentSecret newInstance() {
        return new FragmentSecret();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_secret, container, false);

        // The local variable button is reused for each view looked up; each listener captures only
        // its target activity class, not the variable.
        View button = view.findViewById(R.id.fragment_secret_button_typography);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityTypography.class);
                startActivity(intent);
            }
        });

        button = view.findViewById(R.id.fragment_secret_button_colours);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityColours.class);
                startActivity(intent);
            }
        });

        button = view.findViewById(R.id.fragment_secret_button_formelements);
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ActivityFormElements.class);
                startActivity(intent);
            }
        });

        return view;
    }
}
