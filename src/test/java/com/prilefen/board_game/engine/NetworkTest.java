/*
 * Checks two things. Connectivity broadcasts update the reported network state, and they reach the
 * native engine only when the connection type changes. The Wi-Fi queries follow the shadowed Wi-Fi
 * and connectivity managers.
 */
package com.prilefen.board_game.engine;

import static android.net.ConnectivityManager.TYPE_MOBILE;
import static android.net.ConnectivityManager.TYPE_WIFI;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.NetworkInfo.DetailedState;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;

import com.prilefen.bead16.damru.AppRunner;
import com.prilefen.bead16.damru.Callbreak;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWifiInfo;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class NetworkTest {

    /**
     * Builds a network of the given type: connected and marked connected when up, disconnected
     * otherwise. Subtype 0 and available true are fixed.
     */
    private static NetworkInfo network(int type, boolean up) {
        return ShadowNetworkInfo.newInstance(up ? DetailedState.CONNECTED : DetailedState.DISCONNECTED, type, 0, true, up);
    }

    /**
     * Sets the active network, sends the connectivity broadcast, and idles so the receiver runs;
     * then returns the state string.
     */
    private static String switchTo(Callbreak app, NetworkInfo active) {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(active);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        AppRunner.idle();
        return NetworkInterface.getNetworkState();
    }

    @Test
    public void connectivityChangesReachNativeOnlyWhenTypeChanges() {
        Callbreak app = AppRunner.launch().get();
        assertEquals("WIFI", switchTo(app, network(TYPE_WIFI, true)));
        // The expected engine list below starts after this first Wi-Fi switch. Repeating the same
        // type then adds no entry to it.
        ShadowLog.clear();
        assertEquals("WIFI", switchTo(app, network(TYPE_WIFI, true)));
        assertEquals("MOBILE", switchTo(app, network(TYPE_MOBILE, true)));
        assertEquals("NOT_CONNECTED", switchTo(app, null));
        // Only the change to mobile, reported as 2, and the loss of connection, reported as 0,
        // reach native.
        assertEquals(Arrays.asList("nativeSetConnectionType(2)", "nativeSetConnectionType(0)"), AppRunner.engine());
    }

    @Test
    public void wifiQueries() {
        Callbreak app = AppRunner.launch().get();
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        WifiManager wifi = (WifiManager) app.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setSSID("HomeNet");
        shadowOf(wifi).setConnectionInfo(info);
        wifi.setWifiEnabled(true);
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, network(TYPE_WIFI, true));
        assertTrue(LocalNetworkManager.isWifiConnected() && LocalNetworkManager.isWifiEnabled());
        // The SSID comes back wrapped in double quotes.
        assertEquals("\"HomeNet\"", LocalNetworkManager.getWifiSSIDName());

        wifi.setWifiEnabled(false);
        shadowOf(cm).setNetworkInfo(TYPE_WIFI, network(TYPE_WIFI, false));
        assertFalse(LocalNetworkManager.isWifiConnected() || LocalNetworkManager.isWifiEnabled());
        // With Wi-Fi off and disconnected, the name is the fixed text NOT CONNECTED with a space,
        // unlike the network state NOT_CONNECTED.
        assertEquals("NOT CONNECTED", LocalNetworkManager.getWifiSSIDName());

        // The int is read low byte first: 0xC0, 0xA8, 0x00, 0x01 give 192.168.0.1.
        assertEquals("192.168.0.1", LocalNetworkManager.convertBytesToAddress(0x0100A8C0));
    }
}
