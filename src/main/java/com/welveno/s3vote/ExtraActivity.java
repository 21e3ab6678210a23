/*
 * Reports whether the device is online by asking the connectivity service for its active network
 * and whether that network is connected.
 */
package com.welveno.s3vote;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class ExtraActivity {

    public static class DetectConnection {

        /**
         * @return true when the active network is connected
         */
        public static boolean checkInternetConnection(Context context) {
            ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = manager.getActiveNetworkInfo();
            // Null, meaning no active network, counts as offline.
            return network != null && network.isConnected();
        }
    }
}
