/*
 * Collects stat rows into one buffer and uploads them together after a 10-second delay, with a
 * separate path that sends a single row at once. statsCount appends a row on the UI thread, and
 * startStatsCount arms at most one pending flush. The flush prefixes pid and install OS, clears
 * the buffer and POSTs it from a worker thread. statsCountBackground builds one row with the same
 * field order and sends it URL-encoded in a GET query. Both paths take the host from
 * gold.getServerAddress and fall back to a fixed address when it is null or empty.
 */
package com.prilefen.board_game.engine;

import android.os.Handler;
import android.util.Log;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.cocos2dx.lib.Cocos2dxHelper;
import org.json.JSONException;

public class StatsHandler {

    private static final String STAT_SERVER_URL_SUFFIX = "/stats/s?p=";
    private static final String STAT_SERVER_URL_FINAL_APPENDER = "&nv=2";


	/**
	 * Pipe-prefixed rows appended by statsCount. It is read, written and cleared only inside
	 * runnables on the UI thread.
	 */
	private static String statsCounter = "";
	static final String STATS_FIELD_SEPARATOR = ",";
	/**
	 * Set on the caller's thread in startStatsCount and cleared on the UI thread when the flush
	 * runs, so rows added meanwhile reuse the pending flush.
	 */
	private static Boolean statsTimerInProgress = false;
    private static final String FALLBACK_STAT_SERVER = "http://dev-stats.cardgame-two.example";

	public static void startStatsCount() {
		if(!statsTimerInProgress) {
			statsTimerInProgress = true;
			gold._staticInstance.runOnUiThread( new Runnable() {
				public void run() {
					// Created inside runOnUiThread, so this Handler posts to the UI thread. The
					// flush fires 10000 ms later and takes every row appended in between.
					new Handler().postDelayed( new Runnable() {
						@Override
						public void run() {
							final String counter;
							String pid;
							// With nothing buffered, it only clears the flag so a later statsCount
							// can arm a new flush.
							if( statsCounter.equals("") ) {
								statsTimerInProgress = false;
								return;
							}
							else{
								pid = "";
								String installOS;
								try {
									if (gold.APP_CONFIG != null)
										installOS = gold.APP_CONFIG.getString("installOS");
									else
										installOS = "gplay";
									pid = Cocos2dxHelper.getStringForKey("mf:t:user_configuration_pid",  "");

								} catch (Exception e) {
									// If reading the config or the pid throws, installOS is
									// blanked and pid keeps whatever it already held.
									installOS = "";
								}
								// For example, pid 42, installOS gplay and buffer
								// "|x,1,k,p,c,f,g,100" give "42,gplay|x,1,k,p,c,f,g,100".
								counter = pid  + STATS_FIELD_SEPARATOR +  installOS + statsCounter;
							}
							// Cleared before the upload starts. Rows added during the request go
							// to the next batch, and this batch is not retried if the upload
							// fails.
							statsCounter = "";
							statsTimerInProgress = false;
							Thread t = new Thread(new Runnable( ) {
								public void run() {
									String host = gold.getServerAddress("stats_server_address");
									final String ssa = (host == null || host.equals("")) ? FALLBACK_STAT_SERVER : host;
									final HttpPost verifyRequest = new HttpPost(ssa + "/stats/s");
									final DefaultHttpClient client = new DefaultHttpClient();
									try {
										List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>(2);
										nameValuePairs.add(new BasicNameValuePair("p",counter));
										verifyRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs));
										final HttpResponse response = client.execute(verifyRequest);
										if(response.getStatusLine().getStatusCode() == 200) {
											Log.d("Stats", "success");
										} else {
											Log.d("Stats", "fail");
										}
									} catch (IOException e) {
										e.printStackTrace();
										verifyRequest.abort();   
									}	
									client.getConnectionManager().shutdown();
								}
							});
							t.start();
				}
			}, 10000 );               
		    }
		});
		}
	}
	
	public static void statsCount(final String counter, final int count, final String kingdom, final String phylum, final String clas, final String family, final String genus) {
		gold._staticInstance.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// Fields are counter, count, the five labels and a timestamp in whole seconds.
				statsCounter = statsCounter + "|" + counter + STATS_FIELD_SEPARATOR + count + 
						STATS_FIELD_SEPARATOR + kingdom + STATS_FIELD_SEPARATOR + phylum + 
						STATS_FIELD_SEPARATOR + clas + STATS_FIELD_SEPARATOR + family + 
						STATS_FIELD_SEPARATOR + genus + STATS_FIELD_SEPARATOR + System.currentTimeMillis()/1000;
			}
		});
		// Called right after the append is handed to the UI thread. The flush fires 10 s later, so
		// this append is included in it.
		startStatsCount();
    }

	public static void statsCountBackground(final  String counter, final int count, final String kingdom, final String phylum, final String clas, final String family, final String genus) {
		Thread t = new Thread(new Runnable( ){
			public void run() {
				final String ts = String.valueOf(System.currentTimeMillis()/1000);
			
				String pid;
				try {
					pid = Cocos2dxHelper.getStringForKey("mf:t:user_configuration_pid",  "");
					// The pid falls back to genus when no pid is stored or reading it throws.
					if (pid.equals(""))
						pid = genus;
				} catch (Exception e) {
						pid = genus;
				}
				String installOS = "gplay";
				try {
					if (gold.APP_CONFIG != null)
						installOS = gold.APP_CONFIG.getString("installOS");
					else
						installOS = "gplay";
				} catch (JSONException e) {
				}

				// Same field order as a batched row, but a single row with its own timestamp.
				String stats_row = pid + STATS_FIELD_SEPARATOR + installOS +
						"|"+ counter + STATS_FIELD_SEPARATOR + count + STATS_FIELD_SEPARATOR + kingdom +
						STATS_FIELD_SEPARATOR + phylum + STATS_FIELD_SEPARATOR + clas + 
						STATS_FIELD_SEPARATOR + family +
						STATS_FIELD_SEPARATOR + genus + STATS_FIELD_SEPARATOR + ts;

				DefaultHttpClient client = new DefaultHttpClient();
				try {
					// Encoding the whole row lets its commas and pipe travel inside the p query
					// parameter, followed by &nv=2.
					stats_row = URLEncoder.encode(stats_row, "UTF-8");
					String host = gold.getServerAddress("stats_server_address");
					if(host == null || host.equals("")) {
						host = FALLBACK_STAT_SERVER;
					}

					HttpGet request = new HttpGet(host + STAT_SERVER_URL_SUFFIX +  stats_row + STAT_SERVER_URL_FINAL_APPENDER);
					// The response is not inspected, and failures are only printed.
					client.execute(request);
				} catch (UnsupportedEncodingException e) {
					e.printStackTrace();
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				client.getConnectionManager().shutdown();
			}
		});
	    t.start();
	}
}
