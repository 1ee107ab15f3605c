/*
 * Reports the active network as the text WIFI, MOBILE or NOT_CONNECTED, and defines matching
 * numeric codes.
 */
package com.prilefen.board_game.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 * Kinds of network connection, as numbers for the connectivity receiver and as text for native
 * queries.
 */
public class NetworkUtil {
    public static final int TYPE_NOT_CONNECTED = 0;
    public static final int TYPE_WIFI = 1;
    public static final int TYPE_MOBILE = 2;

    public static String getConnectivityState(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, falls through to NOT_CONNECTED.
        if (activeNetwork != null && activeNetwork.isConnected()) {
            if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                return "WIFI";
            // A connected network of any other type, such as ethernet, also ends in NOT_CONNECTED.
            if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                return "MOBILE";
        }
        return "NOT_CONNECTED";
    }
}
