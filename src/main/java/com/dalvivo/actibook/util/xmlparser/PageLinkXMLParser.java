/*
 * Builds PageLink objects from a cached link XML file, one per Link element, including position
 * and size (X, Y, W, H), kind and an auto flag. After the same cache check and reload from uri as
 * the sibling parsers, the text is read in full, ampersands are escaped, and the result is parsed
 * from memory. Unlike LinkXMLParser, numeric attributes are validated with ValidationUtil before
 * conversion, and Title and URL go through ncr first and XmlUtil second.
 */
package com.dalvivo.actibook.util.xmlparser;

import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.ValidationUtil;
import com.dalvivo.actibook.util.XmlUtil;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class PageLinkXMLParser extends XMLParserTemplate
{
	private String uri;

	public PageLinkXMLParser(String uri_)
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
	public <E> ArrayList<PageLink> parse(String cacheFilePath, String key, boolean isDrm)
	{
		// A cache file that fails the XML format check is deleted and saved again from uri, with
		// the same key and DRM flag used for writing and reading.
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
		
		// Here the string comes from XmlUtil.inputStreamToString rather than the inherited helper
		// that LinkXMLParser uses.
		String inputStreamString = XmlUtil.inputStreamToString(inputStream);
		// Every "&" becomes "&#38;" so that bare ampersands still parse. For example,
		// URL="a?x=1&y=2" is read back unchanged, while "&amp;" comes through as the literal
		// "&amp;".
		inputStreamString = inputStreamString.replaceAll("&", "&#38;");
		InputStream escapedInputStream = new ByteArrayInputStream(inputStreamString.getBytes());

		ArrayList<PageLink> pagelinks = new ArrayList<PageLink>();
		try
		{
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(escapedInputStream, "UTF-8");
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				String tag = null;

				switch (eventType)
				{
				case (XmlPullParser.START_TAG):
					tag = xpp.getName();

					if ("Link".equals(tag))
					{
						PageLink pagelink = new PageLink();
						int attrCount = xpp.getAttributeCount();

						// an invalid numeric value stops reading the remaining attributes
						for (int i = 0; i < attrCount; i++)
						{
							String name = xpp.getAttributeName(i);
							String value = xpp.getAttributeValue(i);

							if ("Page".equals(name))
							{
								// Page and Kind are checked with isNatureNumber and parsed as int,
								// while X, Y, W and H are checked with isRealNumber and parsed as
								// float.
								if (ValidationUtil.isNatureNumber(value))
								{
									pagelink.setPageNo(Integer.parseInt(value));
								}
								else
								{
									// This break leaves the for loop, not the if chain. For
									// example, with X="abc" listed before Y, both X and Y keep
									// their defaults, yet the PageLink is still added below.
									break;
								}
							}
							else if ("Title".equals(name))
							{
								// Character references are resolved by ncr before XmlUtil replaces
								// illegal characters. URL follows the same order with its own
								// XmlUtil helper.
								pagelink.setTitle(XmlUtil.replaceXmlIllegalCharacters(ncr(value)));
							}
							else if ("URL".equals(name))
							{
								pagelink.setUrl(XmlUtil.replaceLinkURLXMLCharacters(ncr(value)));
							}
							else if ("Kind".equals(name))
							{
								if (ValidationUtil.isNatureNumber(value))
								{
									pagelink.setKind(Integer.parseInt(value));
								}
								else
								{
									break;
								}
							}
							else if ("X".equals(name))
							{
								if (ValidationUtil.isRealNumber(value))
								{
									pagelink.setX(Float.parseFloat(value));
								}
								else
								{
									break;
								}
							}
							else if ("Y".equals(name))
							{
								if (ValidationUtil.isRealNumber(value))
								{
									pagelink.setY(Float.parseFloat(value));
								}
								else
								{
									break;
								}
							}
							else if ("W".equals(name))
							{
								if (ValidationUtil.isRealNumber(value))
								{
									pagelink.setW(Float.parseFloat(value));
								}
								else
								{
									break;
								}
							}
							else if ("H".equals(name))
							{
								if (ValidationUtil.isRealNumber(value))
								{
									pagelink.setH(Float.parseFloat(value));
								}
								else
								{
									break;
								}
							}
							else if ("Auto".equals(name))
							{
								// Any "&#38;" left in the value is turned back into "&" first. The
								// flag is true only for "YES" in any letter case, e.g. "yes" or
								// "Yes", and false for every other value.
								pagelink.setAuto(ncr(value.replaceAll("&#38;", "&")).equalsIgnoreCase("YES"));
							}
						}

						pagelinks.add(pagelink);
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

		// A parser or I/O error ends the loop and returns the page links gathered so far.
		return pagelinks;
	}

}
