/*
 * Base for screens with a custom toolbar. After the base onCreate it hides the keyboard and
 * installs R.id.toolbar as the support action bar. setTitle also copies the title into the
 * toolbar's own text view.
 */
package ca.elvano.fccmobilecustomer.activities;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import ca.elvano.fccmobilecustomer.R;
import ca.elvano.fccmobilecustomer.toolbox.Toolbox;

public class Activity_BaseWithToolbar extends Activity_Base {

    /**
     * Holds the runtime subclass's simple name, so each subclass logs under its own name.
     */
    protected final String TAG = getClass().getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        //hide keyboard
        Toolbox.ignoreKeyboard(getActivity());

        //toolbar
        setSupportActionBar((Toolbar) findViewById(R.id.toolbar));
    }

    //also show the title in the toolbar text view
    @Override
    public void setTitle(CharSequence title) {
        // The content view must contain R.id.toolbar_textview; otherwise findViewById returns null
        // and setText throws.
        super.setTitle(title);

        ((TextView) findViewById(R.id.toolbar_textview)).setText(title);
    }
}
