/*
 * Reports whether the device has a connected active network, using one lazily created shared
 * instance. isConnected returns false when the connectivity service or the active network info is
 * absent.
 */
package com.lorrilix.bollywoodfilms.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class NetworkConnection {

    private static NetworkConnection instance;

    public static NetworkConnection getInstance() {
        if (instance == null)
            instance = new NetworkConnection();
        return instance;
    }

    public boolean isConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
