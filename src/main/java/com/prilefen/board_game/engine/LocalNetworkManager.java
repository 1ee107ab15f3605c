/*
 * Answers Wi-Fi questions for the game: whether Wi-Fi is connected or enabled, whether the hotspot
 * is on, the current network name, and the text form of an integer IPv4 address. Each query
 * catches its own exceptions and returns a fallback value (false, a fixed string or an empty
 * string) instead of throwing. The hotspot checks call WifiManager methods by reflection, so they
 * fall back whenever those methods cannot be found or invoked.
 */
package com.prilefen.board_game.engine;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiConfiguration;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.util.Log;

import java.lang.reflect.Method;
import java.math.BigInteger;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.nio.ByteOrder;

public class LocalNetworkManager
{
	public static boolean isWifiConnected()
	{
		boolean isConnected = false;

		try
		{
			ConnectivityManager connManager = (ConnectivityManager) gold._staticInstance.getApplicationContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mWifi = connManager.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
			// If getNetworkInfo returns null, this call throws inside the try, and the method
			// returns false.
			isConnected = mWifi.isConnected();
		}
		catch (Exception e)
		{
			Log.e("LocalNetworkManager", "Is wifi connected is failed");
		}

		return isConnected;
	}

	public static boolean isWifiEnabled()
	{
		boolean isWifiEnabled = false;

		try
		{
			WifiManager wifiManager = (WifiManager) gold._staticInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			isWifiEnabled = wifiManager.isWifiEnabled();
		}
		catch (Exception e)
		{
			Log.e("LocalNetworkManager", "Not able to find out the wifi enabled");
		}

		return isWifiEnabled;
	}

	public static boolean isHotSpotOn()
	{
		boolean isHotSpotOn = false;

		try
		{
			WifiManager wifimanager = (WifiManager) gold._staticInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
			// isWifiApEnabled is reached by reflection and made accessible; any failure is logged
			// and the method returns false.
			Method method = wifimanager.getClass().getDeclaredMethod("isWifiApEnabled");
			method.setAccessible(true);
			isHotSpotOn = (Boolean) method.invoke(wifimanager);
		}
		catch (Exception e)
		{
			Log.e("LocalNetworkManager", "Unable to check the hotspot on or not");
		}

		return isHotSpotOn;
	}

	/**
	 * Returns the loopback address text without querying any interface.
	 */
	public static String getWifiIPDetails()
	{
		String localAddress = "127.0.0.1";
		return localAddress;
	}

	/**
	 * Uses the connected network's SSID first, then the hotspot's configured SSID, and otherwise
	 * returns "NOT CONNECTED"; any exception returns "NOT FOUND". A connected SSID from getSSID
	 * can include surrounding quotes.
	 */
	public static String getWifiSSIDName()
	{
		String ssidName = "";
		try
		{
			WifiManager wifiManager = (WifiManager) gold._staticInstance.getApplicationContext().getSystemService(Context.WIFI_SERVICE);

			// Connection is checked before the hotspot, so a device that is both connected and
			// hosting reports the connected network.
			if (LocalNetworkManager.isWifiConnected())
			{
				WifiInfo wifiInfo = wifiManager.getConnectionInfo();
				ssidName = wifiInfo.getSSID();
			}
			else if (LocalNetworkManager.isHotSpotOn())
			{
				Method method = wifiManager.getClass().getDeclaredMethod("getWifiApConfiguration");
				method.setAccessible(true);
				WifiConfiguration config = (WifiConfiguration) method.invoke(wifiManager);
				ssidName = config.SSID;
			}
			else
			{
				ssidName = "NOT CONNECTED";
			}

		}
		catch (Exception e)
		{
			Log.e("LocalNetworkManager", "Exception in finding hotspot Name");
			ssidName = "NOT FOUND";
		}

		return ssidName;

	}

	public static String convertBytesToAddress(int ipAddress)
	{
		String ip = "";
		try
		{
			int nativeIpAddress = ipAddress;
			if (ByteOrder.nativeOrder().equals(ByteOrder.LITTLE_ENDIAN))
			{
				nativeIpAddress = Integer.reverseBytes(nativeIpAddress);
			}
			byte[] byteAddress = BigInteger.valueOf(nativeIpAddress).toByteArray();
			InetAddress myAddr = InetAddress.getByAddress(byteAddress);
			ip = myAddr.getHostAddress();
		}
		catch (UnknownHostException e)
		{
			Log.e("LocalNetworkManager", "Unable to get host address as Unknown host exception.");
		}
		catch (Exception ex)
		{
			Log.e("LocalNetworkManager", "Unable to get host address.");
		}

		return ip;
	}
}
