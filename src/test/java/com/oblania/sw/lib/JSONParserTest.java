/*
 * Checks that getJSONFromUrl returns the server's object when the reply is one. It returns an
 * empty object both when the reply is no JSON object and when nothing listens at the URL.
 */
package com.oblania.sw.lib;

import static org.junit.Assert.assertEquals;

import java.util.Arrays;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.junit.Test;

import imageLoader.ChatServerCase;

public class JSONParserTest extends ChatServerCase {

	@Test
	public void aReplyThatIsNoJsonObjectOrNoReplyGivesAnEmptyObject() throws Exception {
		String url = app.getString(R.string.server_controler);
		List<NameValuePair> info = Arrays.<NameValuePair>asList(new BasicNameValuePair("req", "get_prog_info_as_json"),
				new BasicNameValuePair("package_name", "com.oblania.hgtconverteren"));
		assertEquals(1, new JSONParser().getJSONFromUrl(url, info).getJSONArray("prog_info").length());

		List<NameValuePair> rooted = Arrays.<NameValuePair>asList(new BasicNameValuePair("req", "is_device_rooted"));
		// The reply to this request is not a JSON object, so the parser falls back to an empty
		// one, of length 0.
		assertEquals(0, new JSONParser().getJSONFromUrl(url, rooted).length());
		server.stop();
		// server is set to null so that ChatServerCase's @After doesn't stop it a second time.
		server = null;
		assertEquals(0, new JSONParser().getJSONFromUrl(url, info).length());
	}
}
