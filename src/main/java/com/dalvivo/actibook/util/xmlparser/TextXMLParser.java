/*
 * Reads a cached XML file of text boxes into a list of Text objects. Before reading, it checks the
 * cache with XmlUtil.isXmlFormatCorrect, and if the check fails it deletes the file and saves it
 * again from uri with the same key and DRM flag. It then walks pull-parser events. Each TS start
 * tag creates a Text and sets X/Y/W/H on it, the TS content sets its text, and the TS end tag
 * appends it to the list.
 */
package com.dalvivo.actibook.util.xmlparser;

import com.dalvivo.actibook.entity.Text;
import com.dalvivo.actibook.util.DebugUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.ValidationUtil;
import com.dalvivo.actibook.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class TextXMLParser extends XMLParserTemplate {
	private static final String TAG = "TextXMLParser";

	/**
	 * Passed to FileCache.saveXMLFile to rebuild the cache when the format check fails; the setter
	 * lets a later parse use another source.
	 */
	private String uri;

	public TextXMLParser(String uri) {
		super();
		this.uri = uri;
	}

	public String getUri() {
		return uri;
	}

	public void setUri(String uri) {
		this.uri = uri;
	}

	@Override
	public <E> ArrayList<Text> parse(String cacheFilePath, String key, boolean isDrm) {
		ArrayList<Text> texts = null;
		Text text = null;
		String cdata = "";

		// The cache is replaced before the stream is opened, so reading always starts from the
		// checked or rebuilt file; key and isDrm must match those used to write it.
		if (!XmlUtil.isXmlFormatCorrect(cacheFilePath, key, isDrm)) {
			FileCache.deleteFile(cacheFilePath);
			FileCache.saveXMLFile(cacheFilePath, uri, key, isDrm);
		}

		InputStream inputStream = FileCache.getInputStream(cacheFilePath, key,
				isDrm);
		DebugUtil.i(TAG, "cacheFilePath : " + cacheFilePath);
		if (inputStream != null) {
			DebugUtil.i(TAG, "inputStream : " + inputStream.toString());
		} else {
			DebugUtil.i(TAG, "inputStream == null");
			// Null, not an empty list, reports that the cached file could not be opened.
			return null;
		}

		try {
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, "UTF-8");

			// Holds the name of the most recent start tag and is not cleared at end tags; TEXT
			// events check it to decide whether content belongs to the current Text.
			String tag = null;
			int eventType = xpp.getEventType();
			while (eventType != XmlPullParser.END_DOCUMENT) {
				switch (eventType) {
				case XmlPullParser.START_TAG:
					tag = xpp.getName();
					if ("TS".equals(tag)) {
						text = new Text();
						int att_num = xpp.getAttributeCount();
						for (int i = 0; i < att_num; i++) {
							String att_name = xpp.getAttributeName(i);
							String att_value = xpp.getAttributeValue(i);
							if ("X".equals(att_name)) {
								int x;
								// A value that ValidationUtil.isNatureNumber rejects becomes 0
								// instead of reaching parseInt; attributes other than X, Y, W and
								// H are ignored.
								if (ValidationUtil.isNatureNumber(att_value)) {
									x = Integer.parseInt(att_value);
								} else {
									x = 0;
								}
								text.setX(x);
							} else if ("Y".equals(att_name)) {
								int y;
								if (ValidationUtil.isNatureNumber(att_value)) {
									y = Integer.parseInt(att_value);
								} else {
									y = 0;
								}
								text.setY(y);
							} else if ("W".equals(att_name)) {

								int w;
								if (ValidationUtil.isNatureNumber(att_value)) {
									w = Integer.parseInt(att_value);
								} else {
									w = 0;
								}
								text.setW(w);
							} else if ("H".equals(att_name)) {

								int h;
								if (ValidationUtil.isNatureNumber(att_value)) {
									h = Integer.parseInt(att_value);
								} else {
									h = 0;
								}
								text.setH(h);
							}

						}
					}
					break;
				case XmlPullParser.TEXT:
					cdata = xpp.getText();
					if (cdata != null) {
						// Whitespace-only runs, such as indentation between elements, are skipped
						// so they never overwrite a text; the stored string is the replaced and
						// trimmed content.
						if (XmlUtil.replaceXmlIllegalCharacters(cdata).trim().equals(""))
							break;
						if ("TS".equals(tag)) {
							text.setText(XmlUtil.replaceXmlIllegalCharacters(cdata).trim());
						}
					}
					break;
				case XmlPullParser.END_TAG:
					String end_tag = xpp.getName();

					if ("TS".equals(end_tag)) {
						// The list is created at the first closing TS, so a document with no TS
						// elements returns null rather than an empty list.
						if (texts == null)
							texts = new ArrayList<Text>();
						texts.add(text);
					}
					break;
				}
				eventType = xpp.next();
			}

		} catch (XmlPullParserException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (inputStream != null) {
				try {
					inputStream.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}

		return texts;
	}

}
