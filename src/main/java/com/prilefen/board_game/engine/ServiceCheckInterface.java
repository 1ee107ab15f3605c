/*
 * Reports whether Google Play services are available and records each check as a success or fail
 * stat, along with the status code and session id. isPlayServicesAvailable returns "gplay" or an
 * empty string through the shared instance, so getInstance must have run first.
 */
package com.prilefen.board_game.engine;

import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;

public class ServiceCheckInterface {
    private static ServiceCheckInterface _staticInstance = null;

    public boolean checkPlayServices() {
	    // Uses gold._staticInstance as the context for the check.
	    int status = GooglePlayServicesUtil.isGooglePlayServicesAvailable(gold._staticInstance);
	    if (status != ConnectionResult.SUCCESS) {
	        // Only unrecoverable statuses are logged. Recoverable ones also return false, and no
	        // dialog is shown.
	        if (!GooglePlayServicesUtil.isUserRecoverableError(status)) {
	            Log.e("PlayServices", "This device is not supported.");
	        }
	        StatsHandler.statsCount("purchase", 1, "checkPlayServices", "fail", "", Integer.toString(status), gold.getSessionId());
	        return false;
	    }

    	StatsHandler.statsCount("purchase", 1, "checkPlayServices", "success", "", Integer.toString(status), gold.getSessionId());
	    return true;
	}

	public static String isPlayServicesAvailable() {
		if(_staticInstance.checkPlayServices()) {
			return "gplay";
		} else {
			return "";
		}
	}

	// Singleton stuff
	public ServiceCheckInterface() {
	}
	
	public static ServiceCheckInterface getInstance() {
		if (_staticInstance == null)
			_staticInstance = new ServiceCheckInterface();
		
		return _staticInstance;
	}

}
