/*
 * Fetches a URL with a blocking HTTP GET and parses the whole response body as a single JSON
 * object.
 */
package com.obviro.adclient;

import android.util.Log;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

public class JsonFetcher {
	/**
	 * Returns null if the request, reading the body or parsing fails; the error is logged and not
	 * thrown again.
	 */
	public static JSONObject fetchJson(String url) {
		JSONObject json = null;
		try {
		 HttpClient client = new DefaultHttpClient();
		 HttpGet get = new HttpGet(url);
		 HttpResponse responseGet = client.execute(get);
		 HttpEntity resEntityGet = responseGet.getEntity();
		 // A body that is a JSON array, or is not JSON at all, throws here, so the method returns
		 // null.
		 json = new JSONObject(EntityUtils.toString(resEntityGet));
		} catch (Exception e) {
			Log.v("KM","Error while creating connection: ", e);
		}
		
		return json;
	}
	}
