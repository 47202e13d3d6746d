package com.dalvivo.actibook.util.xmlparser;

import com.dalvivo.actibook.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Base of the parsers of a book's XML files. Each parser reads a cached file, fetching it again
 * from its URL when the cached copy is not well formed.
 */
public abstract class XMLParserTemplate {

	private static final Pattern NCR = Pattern.compile("&#(?:([0-9]+)|[xX]([0-9a-fA-F]+));");

	/**
	 * Name of the parsed file.
	 */
	protected String xmlName;

	/**
	 * Parses the cached file into a list of entities.
	 *
	 * @return the entities, or null if the file cannot be read.
	 */
	public abstract <E> ArrayList<?> parse(String cacheFilePath, String key, boolean isDrm);

	/**
	 * Reads the whole stream as UTF-8 and closes it.
	 */
	protected String inputStreamToString(InputStream in) throws IOException {
		return XmlUtil.inputStreamToString(in);
	}

	/**
	 * Replaces numeric character references, e.g. "&#65;" or "&#x41;" gives "A".
	 */
	protected String ncr(String s) {
		Matcher m = NCR.matcher(s);
		StringBuffer sb = new StringBuffer();
		while (m.find()) {
			int c = m.group(1) != null ? Integer.parseInt(m.group(1)) : Integer.parseInt(m.group(2), 16);
			m.appendReplacement(sb, Matcher.quoteReplacement(new String(Character.toChars(c))));
		}
		m.appendTail(sb);
		return sb.toString();
	}
}
