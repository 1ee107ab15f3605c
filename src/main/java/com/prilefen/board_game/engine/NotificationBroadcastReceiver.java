/*
 * Handles a broadcast with the ignore action. When the intent carries both player ids, it reads
 * the state server address from the bundled baseConfig.json asset and posts a removal request on a
 * background thread. It then cancels notifications 1 and 2, whatever the extras held. The address
 * is kept in a public static field, so the worker thread uses whatever value was last loaded, and
 * a failed asset read or parse leaves the previous value in place.
 */
package com.prilefen.board_game.engine;

import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.res.AssetManager;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONException;
import org.json.JSONObject;

public class NotificationBroadcastReceiver extends BroadcastReceiver { 
	public static String BINGO_STATE_SERVER_ADDRESS;

	@Override
	public void onReceive(Context context, Intent intent) { 
		// The action is compared ignoring case, and any other action is ignored entirely.
		if(intent.getAction().equalsIgnoreCase("com.teen.patti.gold.ACTION_IGNORE")){
			// Both extras must be present. With only one, no server call is made, but the
			// notifications below are still cancelled.
			if (intent.hasExtra("param4") && intent.hasExtra("param5")) {
				final String pid = intent.getExtras().getString("param4");
				final String senderPID = intent.getExtras().getString("param5");			
				removeGamePartner(pid,senderPID,context);
			}

			// Cancels notification ids 1 and 2 (untagged) whether or not a removal was sent.
			NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
			notificationManager.cancel(1);
			notificationManager.cancel(2);
		}
	} 

	/**
	 * Loads the config synchronously on the calling thread, then does the network call on a new
	 * thread so this method returns without waiting.
	 */
	public void removeGamePartner(final String pid,final String senderPID,final Context context) {
		AssetManager assetManager = context.getResources().getAssets();  

		InputStream is = null;	
		try {
			is = assetManager.open("baseConfig.json");
			// The buffer is sized from available() and filled by a single read() call.
			int size = is.available();
			byte[] buffer = new byte[size];
			is.read(buffer);
			is.close();

			String json = new String(buffer, "UTF-8");
			JSONObject baseConfig = new JSONObject(json);
			// IO and JSON failures are only logged, so the request below still goes out with the
			// field unchanged.
			BINGO_STATE_SERVER_ADDRESS = baseConfig.getString("state_server_address");
		} catch (IOException e1) {
			e1.printStackTrace();
		}catch(JSONException e1){
			e1.printStackTrace();
		}
		Thread t = new Thread(new Runnable(){
			public void run() {

				// Read when the thread runs, not when it was created.
				final String ssa = BINGO_STATE_SERVER_ADDRESS;
				final HttpPost removeRequest = new HttpPost(ssa + "/user/social");
				final DefaultHttpClient client = new DefaultHttpClient();
				try {
					List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
					nameValuePairs.add(new BasicNameValuePair("pid",pid));
					nameValuePairs.add(new BasicNameValuePair("friend_pid",senderPID));
					// The action code "5" is sent as a string form field. The list's initial
					// capacity of 2 just grows to hold this third pair.
					nameValuePairs.add(new BasicNameValuePair("action","5"));
					removeRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
					final HttpResponse response = client.execute(removeRequest);
					if(response.getStatusLine().getStatusCode() == 200) {
						response.getEntity();
					}
				} catch (IOException e) {
					e.printStackTrace();
					// Aborting releases the request's connection before the shutdown below.
					removeRequest.abort();   
				}
				// Runs after both success and failure and closes the client's connections.
				client.getConnectionManager().shutdown();
			}
		});
		t.start();
	}
}
