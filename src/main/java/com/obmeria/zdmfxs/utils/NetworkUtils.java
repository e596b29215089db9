/*
 * Reports connectivity through the application's ConnectivityManager, so callers need no Context
 * of their own.
 */
package com.obmeria.zdmfxs.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.obmeria.zdmfxs.MyApplication;

public class NetworkUtils {
    /** Whether the device has a connected network. */
    public static boolean isNetworkAvailable() {
        ConnectivityManager manager = (ConnectivityManager) MyApplication.getInstance()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network gives null, which counts as unavailable; so does a network that is not
        // yet connected.
        return info != null && info.isConnected();
    }
}
