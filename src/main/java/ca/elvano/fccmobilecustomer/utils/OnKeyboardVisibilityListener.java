package ca.elvano.fccmobilecustomer.utils;

/**
 * Told when the soft keyboard opens or closes.
 */
public interface OnKeyboardVisibilityListener {
    void onVisibilityChanged(boolean visible);
}
