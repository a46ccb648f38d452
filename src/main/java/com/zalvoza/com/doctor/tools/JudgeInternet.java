/*
 * Asks ConnectivityManager for the active network; it gives null when there is none, which counts
 * as offline, as does a network that is not yet connected.
 */
package com.zalvoza.com.doctor.tools;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Tells whether the device has a connected network.
 */
public class JudgeInternet {

    public static boolean checkNetWorkStatus(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
