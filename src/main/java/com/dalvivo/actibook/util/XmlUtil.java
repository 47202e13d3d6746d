package com.dalvivo.actibook.util;

import com.dalvivo.actibook.util.xmlparser.BookXMLParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringReader;
import java.nio.charset.Charset;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 * Helpers for the book's XML files.
 */
public class XmlUtil {

	/**
	 * Checks that a cached XML file exists and is well formed. Bare "&" is allowed, since the link
	 * files carry it and their parsers escape it before parsing.
	 */
	public static boolean isXmlFormatCorrect(String path, String key, boolean isDrm) {
		InputStream is = FileCache.getInputStream(path, key, isDrm);
		if (is == null) {
			return false;
		}
		try {
			XmlPullParser xpp = XmlPullParserFactory.newInstance().newPullParser();
			xpp.setInput(new StringReader(inputStreamToString(is).replaceAll("&", "&#38;")));
			boolean hasElement = false;
			for (int type = xpp.next(); type != XmlPullParser.END_DOCUMENT; type = xpp.next()) {
				hasElement |= type == XmlPullParser.START_TAG;
			}
			return hasElement;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Replaces the entities of link titles with their characters; null stays null.
	 */
	public static String replaceXmlIllegalCharacters(String s) {
		return s == null ? null : BookXMLParser.replaceLinkTitleCharacters(s);
	}

	/**
	 * Replaces "&#38;" and "&amp;" with "&".
	 */
	public static String replaceLinkURLXMLCharacters(String s) {
		return s == null ? null : BookXMLParser.replaceLinkURLXMLCharacters(s);
	}

	/**
	 * Reads the whole stream as UTF-8 and closes it. A read failure gives what was read so far.
	 */
	public static String inputStreamToString(InputStream in) {
		StringBuilder sb = new StringBuilder();
		Reader reader = new InputStreamReader(in, Charset.forName("UTF-8"));
		char[] buf = new char[4096];
		try {
			for (int n = reader.read(buf); n != -1; n = reader.read(buf)) {
				sb.append(buf, 0, n);
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				reader.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		return sb.toString();
	}
}
