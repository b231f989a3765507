/*
 * Sends one blocking HTTP request with the Apache client and returns the response body as a
 * string, or null when an exception is caught. Each call creates its own DefaultHttpClient and
 * shuts down its connection manager in finally, so calls share no connections. The shared
 * lastResponse field is cleared at the start of every call.
 */
package com.beldara.removebackgroundauto.http;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.util.List;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

public class HttpHelper {
	/**
	 * Shared by all instances. Each request clears it first, so a failed request returns null,
	 * never the previous call's response.
	 */
	static String lastResponse = null;

	/**
	 * Same as the three-argument form with no parameters.
	 */
	public String request(String url, int method) {
		return request(url, method, null);
	}

	// method 2 sends a POST, method 1 a GET with the params in the query string
	public String request(String url, int method, List<NameValuePair> params) {
		lastResponse = null;
		DefaultHttpClient httpclient = new DefaultHttpClient();
		try {

			HttpResponse httpresponse = null;

			if (method == 2) {
				HttpPost httppost = new HttpPost(url);
				if (params != null)
					httppost.setEntity(new UrlEncodedFormEntity(params));
				httpresponse = httpclient.execute(httppost);
			} else if (method == 1) {
				if (params != null)
					url = url + "?" + URLEncodedUtils.format(params, "utf-8");
				HttpGet request = new HttpGet(url);
				httpresponse = httpclient.execute(request);
			}

			// The whole entity is read into memory as a string, using the charset the response
			// declares.
			HttpEntity resEntity = httpresponse.getEntity();
			lastResponse = EntityUtils.toString(resEntity);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (ClientProtocolException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			httpclient.getConnectionManager().shutdown();
		}

		return lastResponse;
	}
}
