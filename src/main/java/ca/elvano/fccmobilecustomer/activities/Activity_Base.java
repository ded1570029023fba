package ca.elvano.fccmobilecustomer.activities;

import android.app.Activity;
import android.content.Context;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Base of every screen: a log TAG, getActivity()/getContext() for listeners and callbacks, and
 * the action bar's Up arrow, which closes the screen like the back key.
 */
public class Activity_Base extends AppCompatActivity {

    protected final String TAG = getClass().getSimpleName();

    public Activity getActivity() {
        return this;
    }

    public Context getContext() {
        return this;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
