/*
 * Reports whether the device has an active network that is connected or still connecting; with no
 * active network, getActiveNetworkInfo returns null and the answer is false.
 */
package com.net.netlunchmobile.Utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

public class Connections {

    /**
     * Whether the active network is connected or connecting.
     */
    public static boolean isConnectedOrConnecting(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnectedOrConnecting();
    }
}
