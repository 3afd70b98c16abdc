/*
 * Sends blocking HTTP POSTs through URLWrapper and returns the body of a 200 reply as one string.
 * The two public methods build only the body and content type, either a JSON object or a stored
 * log file as UTF-8 bytes, and hand them to post. post opens the connection, reads the reply and
 * disconnects. Any IOException along the way is logged with the URL and becomes null.
 */
package com.wellebex.logcollector.upload;

import android.content.Context;
import android.util.Log;

import com.wellebex.URLWrapper.URLWrapper;
import com.wellebex.logcollector.capture.LogFileStorage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.Proxy;
import java.util.Map;

import org.json.JSONObject;

/**
 * Blocking POSTs to the log server. Each call returns the reply text, or null when the request
 * fails or the server does not answer 200.
 */
public class HttpManager {
	private static final String TAG = HttpManager.class.getName();
	private static final int TIMEOUT = 15000;
	private static final String CHARSET = "UTF-8";

	public static String sendJsonRequestToService(Context context, String url, Map<String, String> headers,
			String cookie, JSONObject json, Proxy proxy) {
		try {
			return post(url, headers, cookie, "application/json; charset=utf-8",
					json.toString().getBytes(CHARSET), proxy);
		} catch (IOException e) {
			Log.d(TAG, url + ": " + e);
			return null;
		}
	}

	/**
	 * Sends the named file from files/logs/ as the raw request body.
	 */
	public static String uploadFile(Context context, String name, String url) {
		try {
			return post(url, null, null, "text/plain; charset=utf-8",
					LogFileStorage.getInstance(context).fileRead(name).getBytes(CHARSET), null);
		} catch (IOException e) {
			Log.d(TAG, url + ": " + e);
			return null;
		}
	}

	private static String post(String url, Map<String, String> headers, String cookie, String contentType,
			byte[] body, Proxy proxy) throws IOException {
		// IOExceptions raised here or by getResponseCode propagate to the caller, which logs them
		// and returns null.
		HttpURLConnection conn = new URLWrapper(url).openConnection("POST", TIMEOUT, headers, contentType,
				body, false, proxy, null, cookie);
		try {
			// Any code other than 200 returns null without reading the body, and the finally block
			// still disconnects.
			if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(conn.getInputStream(), CHARSET));
			StringBuilder reply = new StringBuilder();
			String line;
			// readLine drops the line breaks, so a reply of "ok\ndone" comes back as "okdone".
			while ((line = reader.readLine()) != null) {
				reply.append(line);
			}
			reader.close();
			return reply.toString();
		} finally {
			conn.disconnect();
		}
	}
}
