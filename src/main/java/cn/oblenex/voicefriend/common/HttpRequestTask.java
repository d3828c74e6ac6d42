/*
 * Runs one API request per task. doInBackground builds the form body, posts it and parses the JSON
 * into plain Java collections; onPostExecute turns the outcome into a status and, for a map reply,
 * a result for the listener. Every failure, from encoding to a bad status code to unparsable JSON,
 * ends as null in the background step, so the listener only ever sees 100 or 101.
 */
package cn.oblenex.voicefriend.common;

import android.content.Context;
import android.os.AsyncTask;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.NameValuePair;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

import cn.ben.util.LogUtil;

/**
 * Posts the parameters form-encoded to the URL of the request type and reads the JSON reply.
 * The listener hears the status on the main thread (100 when the reply was read), then the reply.
 */
public class HttpRequestTask extends AsyncTask<Void, Void, Object> {

	public static final int STATUS_OK = 100;
	static final int STATUS_FAILED = 101;

	/**
	 * Serves both as the index into ApiRequests.serverUrls and as the tag the listener receives.
	 */
	private final int type;
	private final ActionListener listener;
	private final List<NameValuePair> params;

	public HttpRequestTask(Context context, int type, ActionListener listener, List<NameValuePair> params) {
		this.type = type;
		this.listener = listener;
		this.params = params;
	}

	@Override
	protected Object doInBackground(Void... unused) {
		try {
			StringBuilder form = new StringBuilder();
			for (NameValuePair pair : params) {
				if (form.length() > 0) {
					form.append('&');
				}
				// A null value is sent as an empty field, giving name= rather than the text null;
				// URLEncoder also turns spaces into plus signs.
				String value = pair.getValue() == null ? "" : pair.getValue();
				form.append(URLEncoder.encode(pair.getName(), "UTF-8")).append('=')
						.append(URLEncoder.encode(value, "UTF-8"));
			}
			// A type outside the bounds of serverUrls throws here and is caught below, which gives
			// status 101.
			HttpURLConnection connection = (HttpURLConnection) new URL(ApiRequests.serverUrls[type]).openConnection();
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(10000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			// Any code other than 200, such as a 404, yields null without reading the body.
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				LogUtil.log("request " + type + " answered " + connection.getResponseCode());
				return null;
			}
			InputStream in = connection.getInputStream();
			ByteArrayOutputStream body = new ByteArrayOutputStream();
			byte[] buffer = new byte[4096];
			for (int n; (n = in.read(buffer)) != -1;) {
				body.write(buffer, 0, n);
			}
			in.close();
			// nextValue accepts any JSON value, so a bare array or string parses too but then
			// fails the map check in onPostExecute.
			return toJava(new JSONTokener(body.toString("UTF-8")).nextValue());
		} catch (Exception e) {
			LogUtil.log("request " + type + " failed: " + e);
			return null;
		}
	}

	/** JSON objects become HashMap, arrays ArrayList; numbers and strings stay as read. */
	private static Object toJava(Object json) throws Exception {
		if (json instanceof JSONObject) {
			JSONObject object = (JSONObject) json;
			HashMap<String, Object> map = new HashMap<String, Object>();
			for (Iterator<String> keys = object.keys(); keys.hasNext();) {
				String key = keys.next();
				map.put(key, toJava(object.get(key)));
			}
			return map;
		}
		if (json instanceof JSONArray) {
			JSONArray array = (JSONArray) json;
			ArrayList<Object> list = new ArrayList<Object>();
			for (int i = 0; i < array.length(); i++) {
				list.add(toJava(array.get(i)));
			}
			return list;
		}
		// JSONObject.NULL becomes Java null, so a JSON null and a missing key look the same to map
		// lookups.
		return json == JSONObject.NULL ? null : json;
	}

	@Override
	protected void onPostExecute(Object result) {
		// Only an object reply counts: a reply of [1,2] becomes an ArrayList, reports 101 and
		// skips onActionResult.
		boolean read = result instanceof HashMap;
		listener.onProgress(type, read ? STATUS_OK : STATUS_FAILED);
		if (read) {
			listener.onActionResult(type, result);
		}
	}
}
