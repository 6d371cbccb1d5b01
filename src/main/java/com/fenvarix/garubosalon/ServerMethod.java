/*
 * Sends major and minor as a URL-encoded form in a POST to url and returns the reply's body as
 * text; for "3" and "7" the body sent is major=3&minor=7. Each call builds its own client and
 * shuts its connection manager down in finally, whether the request succeeds or throws.
 */
package com.fenvarix.garubosalon;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class ServerMethod {

	/** The reply's body, or "" when the request fails, which the caller's JSON parsing rejects. */
	public static String getBeaconInfo(String url, String major, String minor) {
		DefaultHttpClient httpclient = new DefaultHttpClient();
		HttpPost httppost = new HttpPost(url);
		try {
			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("major", major));
			nameValuePairs.add(new BasicNameValuePair("minor", minor));
			httppost.setEntity(new UrlEncodedFormEntity(nameValuePairs));
			// The body is read here, before finally shuts the client down.
			return EntityUtils.toString(httpclient.execute(httppost).getEntity());
		} catch (Exception e) {
			e.printStackTrace();
			return "";
		} finally {
			httpclient.getConnectionManager().shutdown();
		}
	}
}
