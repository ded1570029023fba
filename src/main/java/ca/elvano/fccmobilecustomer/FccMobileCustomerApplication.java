package ca.elvano.fccmobilecustomer;

import android.app.Application;
import android.content.IntentFilter;
import android.net.ConnectivityManager;

import ca.elvano.fccmobilecustomer.receivers.ConnectivityReceiver;

import com.adobe.mobile.Config;

/**
 * Holds the application instance for screens that need it, gives the Adobe SDK its context and
 * listens for connectivity changes while the app runs.
 */
public class FccMobileCustomerApplication extends Application {

    private static FccMobileCustomerApplication mInstance;

    @Override
    public void onCreate() {
        super.onCreate();
        mInstance = this;

        // Adobe reads its configuration and stores its hits through this context; without it
        // every tracking call of FccAnalyticEvents is dropped.
        Config.setContext(this);

        // A manifest receiver for CONNECTIVITY_ACTION is not delivered to apps targeting API 24 or
        // later, so the receiver is registered here for the life of the process.
        registerReceiver(new ConnectivityReceiver(), new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
    }

    public static FccMobileCustomerApplication getInstance() {
        return mInstance;
    }

    /**
     * The listener replaces the previous one, so only the last screen that set it hears changes.
     */
    public void setConnectivityListener(ConnectivityReceiver.ConnectivityReceiverListener listener) {
        ConnectivityReceiver.connectivityReceiverListener = listener;
    }
}
