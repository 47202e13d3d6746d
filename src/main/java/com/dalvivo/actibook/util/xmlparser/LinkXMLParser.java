/*
 * Loads a cached link XML file and turns each Link element into a Link object from its Page,
 * Title, URL and Kind attributes. Like the other parsers here, it checks the cache file and saves
 * it again from uri if needed. It then reads the whole stream into a string so that ampersands can
 * be escaped before a pull parser sees them. Title and URL pass through helpers on BookXMLParser
 * and then the inherited ncr conversion.
 */
package com.dalvivo.actibook.util.xmlparser;

import com.dalvivo.actibook.entity.Link;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class LinkXMLParser extends XMLParserTemplate
{
	private String uri;

	public LinkXMLParser(String uri_)
	{
		this.uri = uri_;
		// xmlName is inherited from XMLParserTemplate and is set to link.xml for this parser.
		this.xmlName = "link.xml";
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
	public <E> ArrayList<Link> parse(String cacheFilePath, String key, boolean isDrm)
	{
		// Delegates to the four-argument form with retry set to false.
		return parse(cacheFilePath, key, isDrm, false);
	}

	public <E> ArrayList<Link> parse(String cacheFilePath, String key, boolean isDrm, boolean retry)
	{

		if (!XmlUtil.isXmlFormatCorrect(cacheFilePath, key, isDrm))
		{
			FileCache.deleteFile(cacheFilePath);
			FileCache.saveXMLFile(cacheFilePath, uri, key, isDrm);
		}

		InputStream inputStream = FileCache.getInputStream(cacheFilePath, key, isDrm);

		if (inputStream == null)
		{
			return null;
		}
		
		// The whole stream is read into memory first. A read failure or a null string returns null
		// instead of an empty list.
		String inputStreamString = null;
		try
		{
			inputStreamString = inputStreamToString(inputStream);
		}
		catch (IOException e)
		{
			e.printStackTrace();
		}
		if(inputStreamString == null)
		{
			return null;
		}
		// Every "&" becomes "&#38;" so that bare ampersands still parse. For example, Title="A&B"
		// is read back as "A&B", while "&amp;" comes through unexpanded as "&amp;".
		inputStreamString = inputStreamString.replaceAll("&", "&#38;");
		InputStream escapedInputStream = new ByteArrayInputStream(inputStreamString.getBytes());

		ArrayList<Link> links = new ArrayList<Link>();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(escapedInputStream, "UTF-8");
			int eventType = xpp.getEventType();

			// Only START_TAG events are acted on: text and end tags are skipped, and elements
			// other than Link are ignored.
			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String tag = null;

				switch (eventType)
				{
				case (XmlPullParser.START_TAG):
					tag = xpp.getName();

					if ("Link".equals(tag))
					{
						Link link = new Link();
						int attrCount = xpp.getAttributeCount();

						for (int i = 0; i < attrCount; i++)
						{
							String name = xpp.getAttributeName(i);

							if ("Page".equals(name))
							{
								// Page and Kind go through Integer.parseInt with no check, so a
								// non-numeric value throws NumberFormatException out of this
								// method, since only parser and I/O exceptions are caught below.
								link.setPage(Integer.parseInt(xpp.getAttributeValue(i)));
							}
							else if ("Title".equals(name))
							{
								link.setTitle(ncr(BookXMLParser.replaceLinkTitleCharacters(xpp.getAttributeValue(i))));
							}
							else if ("URL".equals(name))
							{
								link.setUrl(ncr(BookXMLParser.replaceLinkURLXMLCharacters(xpp.getAttributeValue(i))));
							}
							else if ("Kind".equals(name))
							{
								link.setKind(Integer.parseInt(xpp.getAttributeValue(i)));
							}
						}

						// Attributes absent from the element leave those fields as the new Link
						// set them.
						links.add(link);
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
			if (escapedInputStream != null)
			{
				try
				{
					escapedInputStream.close();
				}
				catch (IOException e)
				{
					e.printStackTrace();
				}
			}
		}

		// A parser or I/O error partway through returns the links collected before it.
		return links;
	}

}
