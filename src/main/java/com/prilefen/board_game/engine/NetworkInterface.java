/*
 * Reports connectivity changes to native code. connReceiver maps the active network to a
 * NetworkUtil type and posts it to nativeSetConnectionType on the GL thread only when the type
 * differs from the last one it saw. getNetworkState gives a one-off reading through NetworkUtil
 * instead.
 */
package com.prilefen.board_game.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;

public class NetworkInterface
{
	public static String getNetworkState()
	{
		return NetworkUtil.getConnectivityState(gold._staticInstance.getApplicationContext());
	}

	private static NetworkInterface _staticInstance = null;

	/**
	 * Lazily creates the singleton; connReceiver's runnable calls the native method through this
	 * same static instance.
	 */
	public static NetworkInterface getInstance()
	{
		if (_staticInstance == null)
		{
			_staticInstance = new NetworkInterface();
		}
		
		return _staticInstance;
	}
	
	public BroadcastReceiver connReceiver = new BroadcastReceiver()
    {
		// Last reported type; it starts at 0, so the first broadcast is reported only if its type
		// is not 0.
		private int _networkState;
		
        @Override
        public void onReceive(Context context, Intent intent)
        {
        	if (_networkState != getConnectivityStatus(context))
        	{
        		_networkState = getConnectivityStatus(context);
        		
        		// Copied to a final local so the GL-thread runnable sends the type read now, not a
        		// later value.
        		final int networkState = _networkState;
        		gold._staticInstance.runOnGLThread(new Runnable()
                {
                    @Override
                    public void run()
                    {
                    	_staticInstance.nativeSetConnectionType(networkState);
                    }
                });
        	}
        	else
        	{
        		// Same type as before: store it again without notifying native code.
        		_networkState = getConnectivityStatus(context);
        	}
        	
        	Log.d("NetworkState", "Broadcast receiver intercepted something");
        }

        // Only Wi-Fi and mobile are told apart; any other active type, or no active network,
        // returns TYPE_NOT_CONNECTED.
        public int getConnectivityStatus(Context context)
        {
            ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);

            NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
            
            if (null != activeNetwork)
            {
                if (activeNetwork.getType() == ConnectivityManager.TYPE_WIFI)
                    return NetworkUtil.TYPE_WIFI;

                if (activeNetwork.getType() == ConnectivityManager.TYPE_MOBILE)
                    return NetworkUtil.TYPE_MOBILE;
            } 
            
        	return NetworkUtil.TYPE_NOT_CONNECTED;
        }
    };
    
    private native void nativeSetConnectionType(int networkState);
}
