package ca.elvano.fccmobilecustomer.activities;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.widget.CompoundButton;
import android.widget.Switch;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.dialogs.DialogText;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;
import ca.elvano.fccmobilecustomer.utils.FccSharedPrefs;

/**
 * Lets the user turn fingerprint sign-in on or off. The choice is kept in FccSharedPrefs and
 * forced off when the device has no enrolled fingerprints.
 */
public class ActivityFingerprintSettings extends Activity_Base {
    /**
     * Tags the permission request so its result can be told apart.
     */
    int REQUEST_CODE_USE_FINGERPRINT_PERMISSION = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fingerprint_settings);

        // Show the Up/Back button
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        // Set the appropriate status of the switch based on FccSharedPrefs
        boolean useFingerprint = FccSharedPrefs.getUseFingerprint(getContext());
        Switch fingerprintSwitch = ((Switch) findViewById(R.id.fingerprint_settings_switch));
        fingerprintSwitch.setChecked(useFingerprint);
        // The listener is attached after setChecked, so restoring the saved state does not store
        // the preference or request permission.
        fingerprintSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                Toolbox.log(TAG, "onCheckedChanged - isChecked: " + isChecked);

                // Check if the permission has already been granted
                if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.USE_FINGERPRINT) != PackageManager.PERMISSION_GRANTED) {
                    // Permission is not granted, request permission
                    // The request completes asynchronously
                    ActivityCompat.requestPermissions(getActivity(), new String[]{Manifest.permission.USE_FINGERPRINT}, REQUEST_CODE_USE_FINGERPRINT_PERMISSION);
                }

                // Update SharedPrefs
                FccSharedPrefs.storeUseFingerprint(getContext(), isChecked);

                // Check if there are fingerprints enabled on the device
                showErrorMessageAndTurnOffSwitchIfNoFingerprintsAreEnabled();
            }
        });
    }

    @Override
    public void onResume() {
        super.onResume();

        // Check if there are fingerprints enabled on the device
        // Fingerprints may have been removed in the device settings while the app was in the background
        showErrorMessageAndTurnOffSwitchIfNoFingerprintsAreEnabled();
    }

    private void showErrorMessageAndTurnOffSwitchIfNoFingerprintsAreEnabled() {
        Switch fingerprintSwitch = ((Switch) findViewById(R.id.fingerprint_settings_switch));

        // Acts only while the switch is on. setChecked(false) fires the listener, which stores
        // false and calls this method again. That inner call sees the switch off and does nothing,
        // so the dialog is shown once.
        if (!Toolbox.hasEnrolledFingerprints(getContext()) && fingerprintSwitch.isChecked()) {
            // Flip the switch
            fingerprintSwitch.setChecked(false);

            // Update FccSharedPrefs
            FccSharedPrefs.storeUseFingerprint(getContext(), false);

            // Show an error dialog
            DialogText dialogText = DialogText.newInstance(getString(R.string.fingerprint_settings_error), getString(R.string.ok));
            dialogText.show(getSupportFragmentManager(),"DialogText");
        }
    }
}
