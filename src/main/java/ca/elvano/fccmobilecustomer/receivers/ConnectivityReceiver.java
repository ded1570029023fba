package ca.elvano.fccmobilecustomer.receivers;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import ca.elvano.fccmobilecustomer.toolbox.Toolbox;

/**
 * Tells the current listener whether the device is connected each time connectivity changes.
 * The listener is set through FccMobileCustomerApplication.setConnectivityListener.
 */
public class ConnectivityReceiver extends BroadcastReceiver {

    public static ConnectivityReceiverListener connectivityReceiverListener;

    @Override
    public void onReceive(Context context, Intent intent) {
        boolean isConnected = !Toolbox.hasInvalidInternetConnection(context);

        // Changes before any screen registered, or after it was replaced, go unreported.
        if (connectivityReceiverListener != null) {
            connectivityReceiverListener.onNetworkConnectionChanged(isConnected);
        }
    }

    public interface ConnectivityReceiverListener {
        void onNetworkConnectionChanged(boolean isConnected);
    }
}
