/*
 * Builds a query URL from the book id, password and device type, sends it with a fresh HTTP client
 * and reduces the answer to a single string. A 200 reply gives its trimmed body, and any other
 * status gives "0". Network failures are not caught and reach the caller as IOException.
 */
package com.dalvivo.actibook.client;

import java.io.IOException;
import java.net.URLEncoder;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Asks the login server for the content of an ID/password book.
 */
public class BookClient {

	/**
	 * Sends GET loginUrl?bid=..&pwd=..&device=.. to the login server.
	 *
	 * @param deviceType "1" for Android.
	 * @return the base URL of the book, or "0" when the book is refused.
	 * @throws IOException when the server cannot be reached.
	 */
	public static String checkContentsResult(String bookId, String password, String deviceType, String loginUrl) throws IOException {
		String url = loginUrl + "?bid=" + encode(bookId) + "&pwd=" + encode(password) + "&device=" + encode(deviceType);
		DefaultHttpClient hc = new DefaultHttpClient();
		try {
			HttpResponse res = hc.execute(new HttpGet(url));
			String body = EntityUtils.toString(res.getEntity(), "UTF-8");
			return res.getStatusLine().getStatusCode() == 200 ? body.trim() : "0";
		} finally {
			hc.getConnectionManager().shutdown();
		}
	}

	private static String encode(String s) throws IOException {
		// Null arguments are sent as empty values rather than the text "null"; UTF-8 is always
		// supported, so the encoding exception does not arise here.
		return URLEncoder.encode(s == null ? "" : s, "UTF-8");
	}
}
