/*
 * Reads a cached pages XML file into Page objects, one per Page element, taking its Movie, Music
 * and Pageno attributes. The cache is checked and, if malformed, replaced from uri before the
 * stream is opened. The stream is then parsed directly, without the ampersand escaping the link
 * parsers apply. Other elements and events are skipped.
 */
package com.dalvivo.actibook.util.xmlparser;

import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.ValidationUtil;
import com.dalvivo.actibook.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PagesXMLParser extends XMLParserTemplate
{
	private String uri;

	public PagesXMLParser(String uri_)
	{
		this.uri = uri_;
	}

	public String getUri()
	{
		return uri;
	}

	public void setUri(String uri_)
	{
		this.uri = uri_;
	}

	// xmlをparseする
	public <E> ArrayList<Page> parse(String cacheFilePath, String key, boolean isDrm)
	{
		if (!XmlUtil.isXmlFormatCorrect(cacheFilePath, key, isDrm))
		{
			FileCache.deleteFile(cacheFilePath);
			FileCache.saveXMLFile(cacheFilePath, uri, key, isDrm);
		}

		InputStream inputStream = FileCache.getInputStream(cacheFilePath, key, isDrm);

		// A cache that cannot be opened yields null, while a parse or I/O error later returns the
		// pages read so far.
		if (inputStream == null)
		{
			return null;
		}

		ArrayList<Page> pageList = new ArrayList<Page>();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, "UTF-8");
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String tag = null;

				switch (eventType)
				{
				case (XmlPullParser.START_TAG):
					tag = xpp.getName();

					if ("Page".equals(tag))
					{
						Page page = new Page();
						int attrCount = xpp.getAttributeCount();

						for (int i = 0; i < attrCount; i++)
						{
							String name = xpp.getAttributeName(i);
							String value = xpp.getAttributeValue(i);

							if ("Movie".equals(name))
							{
								// Movie and Music are stored as read, with no character
								// replacement.
								page.setMovie(xpp.getAttributeValue(i));
							}
							else if ("Music".equals(name))
							{
								page.setMusic(value);
							}
							else if ("Pageno".equals(name))
							{
								// A Pageno that is not a positive integer falls back to 1. For
								// example, "5" gives 5, while "0" or "abc" gives 1.
								page.setPageNo(ValidationUtil.isPositiveInteger(value) ? Integer.parseInt(value) : 1);
							}
						}

						pageList.add(page);
					}

					break;
				default:

					break;
				}

				eventType = xpp.next();
			}
		}
		catch (XmlPullParserException e)
		{
			e.printStackTrace();
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		finally
		{
			if (inputStream != null)
			{
				try
				{
					inputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		return pageList;
	}

}
