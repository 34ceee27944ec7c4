package com.oblania.sw.lib;

import android.util.Log;

import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;
import org.json.JSONObject;

/**
 * Posts a form and reads the reply as a JSON object.
 */
public class JSONParser {

	// An empty object where the server can't be reached or gives no JSON object, so that the
	// caller's JSONException takes the failure
	public JSONObject getJSONFromUrl(String url, List<NameValuePair> params) {
		try {
			HttpPost httppost = new HttpPost(url);
			httppost.setEntity(new UrlEncodedFormEntity(params, "UTF-8"));
			HttpResponse response = new DefaultHttpClient().execute(httppost);
			return new JSONObject(EntityUtils.toString(response.getEntity(), "UTF-8"));
		} catch (Exception e) {
			Log.e("JSON Parser", "Error getting JSON from " + url + ": " + e.toString());
			return new JSONObject();
		}
	}
}
