/*
 * Reads a cached XML file list into FileList entries, one per foldername or file element, in
 * document order. The cache at cacheFilePath is first checked with XmlUtil; if the check fails,
 * the file is deleted and saved again from uri, then opened with the same key and DRM flag. A
 * pull-parser loop tracks the last start tag and the current folder name across events, so each
 * file entry takes the folder name read most recently.
 */
package com.dalvivo.actibook.util.xmlparser;

import com.dalvivo.actibook.entity.FileList;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

public class FileListXMLParser extends XMLParserTemplate
{
	private String uri;

	public FileListXMLParser(String uri_)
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

	/**
	 * Returns null when the cache cannot be opened, while a parser or I/O error returns the
	 * entries gathered up to that point.
	 */
	public <E> ArrayList<FileList> parse(String cacheFilePath, String key, boolean isDrm)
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

		ArrayList<FileList> fileLists = new ArrayList<FileList>();

		try
		{
			String start_tag = "";
			String foldername = "";
			FileList fileList = null;
			XmlPullParserFactory factory = XmlPullParserFactory.newInstance();
			XmlPullParser xpp = factory.newPullParser();
			xpp.setInput(inputStream, "UTF-8");
			int eventType = xpp.getEventType();

			while (eventType != XmlPullParser.END_DOCUMENT)
			{
				switch (eventType)
				{
				case (XmlPullParser.START_TAG):

					// start_tag is not cleared on END_TAG, so each text event is matched against
					// the most recent opening tag.
					start_tag = xpp.getName();

					if ("foldername".equals(start_tag) || "file".equals(start_tag))
					{
						fileList = new FileList();
					}

					break;
				case (XmlPullParser.END_TAG):

					String end_tag = xpp.getName();

					if ("foldername".equals(end_tag) || "file".equals(end_tag))
					{
						// An element with no text, such as an empty file element, is still added
						// and carries only the folder name in force.
						fileLists.add(fileList);
					}

					break;
				case (XmlPullParser.TEXT):

					String text = xpp.getText();

					if (text == null || XmlUtil.replaceXmlIllegalCharacters(text).trim().equals(""))
					{
						break;
					}

					if ("foldername".equals(start_tag))
					{
						// The folder name persists. With a foldername A followed by files x and y,
						// the list holds the folder entry plus two file entries, both with
						// foldername A.
						foldername = XmlUtil.replaceXmlIllegalCharacters(text).trim();
						fileList.setFoldername(foldername);
						break;
					}

					if ("file".equals(start_tag))
					{
						fileList.setFile(XmlUtil.replaceXmlIllegalCharacters(text).trim());
						fileList.setFoldername(foldername);
						break;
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

		return fileLists;
	}

}
