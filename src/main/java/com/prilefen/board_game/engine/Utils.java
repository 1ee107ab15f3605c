/*
 * Sends a bodyless POST to the given URL and returns the status code and response text in a
 * CustomHttpResponse. Failures are also returned as responses. A FileNotFoundException, which
 * HttpURLConnection raises from getInputStream for some error statuses such as 404, yields the
 * status code and message. Any other IOException yields Constants.IO_EXCEPTION_STATUSCODE with the
 * exception message. Once a connection has been opened, it is disconnected in every case.
 */
package com.prilefen.board_game.engine;

import android.util.Log;

import java.io.BufferedReader;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.URL;

public class Utils {
	private static final String TAG = "Utils";
	public static CustomHttpResponse postHTTP(String URL){
		CustomHttpResponse hr = null;
		HttpURLConnection urlconn = null;
		Log.d(TAG, "In postHTTP");
		try{
			try{
				URL url = new URL(URL);
				urlconn = (HttpURLConnection) url.openConnection();
				urlconn.setDoOutput(true);
				urlconn.setDoInput(true);
				urlconn.setRequestProperty("User-Agent", "Mozilla/5.0 ( compatible ) ");
				urlconn.setRequestProperty("Accept","*/*");
				urlconn.setRequestMethod("POST");
				StringBuilder result = new StringBuilder();
				// Nothing is written to the output stream, so getResponseCode sends the POST with
				// an empty body and waits for the status.
				int responseCode = urlconn.getResponseCode();
				Log.d(TAG, "In postHTTP responseCode : "+String.valueOf(responseCode));
				Log.d(TAG, "In postHTTP responseMessage : "+ urlconn.getResponseMessage());
				BufferedReader reader = new BufferedReader(new InputStreamReader(urlconn.getInputStream(), "UTF-8"));
				String line;
				while ((line = reader.readLine()) != null)
				{
				   // Each line gets a trailing newline, so a non-empty body always ends with \n
				   // and original line endings are normalised.
				   result.append(line).append("\n");
				}
				reader.close();
				hr = new CustomHttpResponse(responseCode, result.toString());
			}catch(FileNotFoundException e){
				Log.d(TAG, "In postHTTP filenotfoundException : "+e.getMessage());
				e.printStackTrace();
				// The connection is open here. If these calls themselves throw an IOException, the
				// outer catch handles it.
				hr = new CustomHttpResponse(urlconn.getResponseCode(), urlconn.getResponseMessage());
			}
		}catch (IOException ioe) {
			Log.d(TAG, "In postHTTP io_exception : "+ioe.getMessage());
			ioe.printStackTrace();
			// A failure before the connection opens also lands here, and finally then has no
			// connection to close.
			hr = new CustomHttpResponse(Constants.IO_EXCEPTION_STATUSCODE, ioe.getMessage());
		}finally {
			if(urlconn != null){
				Log.d(TAG, "In postHTTP closing connection");
				urlconn.disconnect();
			}
		}
		return hr;
	}
}
