package ca.elvano.fccmobilecustomer.fragments;

import androidx.fragment.app.Fragment;

/**
 * Base of every fragment: a log TAG named after the subclass.
 */
public class Fragment_Base extends Fragment {

    protected final String TAG = getClass().getSimpleName();
}
