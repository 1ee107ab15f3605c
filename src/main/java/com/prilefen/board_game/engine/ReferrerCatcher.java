/*
 * Parses the install referrer extra, an &-separated list of key=value pairs. It saves the
 * referrer_id and lc_token values into the Cocos2dx preference file, under the same keys that
 * NotificationController's WhatsApp handlers use. Values that are empty or "0" (any case) are not
 * stored.
 */
package com.prilefen.board_game.engine;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;

public class ReferrerCatcher extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		if (context == null || intent == null)
			return;
		
		String referrer = "";
		String code = "";
		String luckyRefCode = "";

		Bundle extras = intent.getExtras();
		if (extras != null)
			referrer = extras.getString("referrer");

		// referrer stays "" when there are no extras and becomes null when the extras lack the
		// key. Only null skips parsing; "" splits into one empty part that matches nothing.
		if (referrer != null) {
		    String[] parts = referrer.split("&");
		    for(int i = 0; i < parts.length; i++){
		        // Limit -1 keeps trailing empties, so "referrer_id=" gives an empty value, which
		        // the checks below reject. A repeated key keeps its last value. For example,
		        // "referrer_id=abc&lc_token=xyz" yields code abc and luckyRefCode xyz.
		        String[] id = parts[i].split("=", -1);
		        if(id[0].equalsIgnoreCase("referrer_id") && id.length >= 2){
		        	code = id[1];
		        } else if(id[0].equalsIgnoreCase("lc_token") && id.length >= 2){
		        	luckyRefCode = id[1];
		        }
		    }
		    
			if(!luckyRefCode.equals("") && !luckyRefCode.equalsIgnoreCase("0")) {
				final SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("mf:t:luckycard_referral_code", luckyRefCode);
				// commit() writes synchronously on the receiver's thread.
				editor.commit();
			}
			
			if (!code.equals("") && !code.equalsIgnoreCase("0")) {

				final SharedPreferences settings = context.getSharedPreferences("Cocos2dxPrefsFile", 0);
				SharedPreferences.Editor editor = settings.edit();
				editor.putString("mf:t:referral_code", code);

				editor.commit();
			}
			// Log the referrer string
			String p = context.getPackageName();
			Log.d("REFERRER", "Tester -- Referrer is: " + referrer + " context package:"+p);
		}

	}

}
