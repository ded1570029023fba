/*
 * Read-only holder of app-wide settings: whether the app is blocked, the current store version and
 * whether updating to it is mandatory, store and login links, and a flag for hiding crop input
 * interest on arrears.
 */
package ca.elvano.fccmobilecustomer.models;

import java.io.Serializable;

public class ApplicationProperties implements Serializable {

    private boolean applicationBlocked;
    private String currentStoreVersion;
    /**
     * This integer form of the store version for Android is separate from the string
     * currentStoreVersion.
     */
    private int currentStoreVersionForAndroid;
    private boolean mandatoryUpdateToStoreVersionFlag;
    private String iosAppStoreURL;
    private String appStoreURL;
    private String loginMfaURL;
    private boolean hideCropInputInterestOnArrears;

    public boolean getApplicationBlocked() {
        return applicationBlocked;
    }

    public String getCurrentStoreVersion() {
        return currentStoreVersion;
    }

    public int getCurrentStoreVersionForAndroid() {
        return currentStoreVersionForAndroid;
    }

    public boolean getMandatoryUpdateToStoreVersionFlag() {
        return mandatoryUpdateToStoreVersionFlag;
    }

    public String getIosAppStoreURL() {
        return iosAppStoreURL;
    }

    /**
     * Returns the field appStoreURL; there is no field named for Android.
     */
    public String getAndroidAppStoreURL() {
        return appStoreURL;
    }

    public String getLoginMfaURL() {
        return loginMfaURL;
    }
    public boolean getHideCropInputInterestOnArrears() {return hideCropInputInterestOnArrears; }

}
