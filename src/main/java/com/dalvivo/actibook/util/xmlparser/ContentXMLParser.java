/*
 * Reads a cached contents XML file and returns one Content entry for each Content element, in
 * document order. A malformed cached file is deleted and downloaded again from uri before reading,
 * as in the book parser. Each entry is built only from the Title, DestPage and Level attributes;
 * text, other elements and other attributes are ignored. Unlike the book parser, an XML or read
 * error does not make the result null: the entries found so far are returned.
 */
package com.dalvivo.actibook.util.xmlparser;

import com.dalvivo.actibook.entity.Content;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.ValidationUtil;
import com.dalvivo.actibook.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *==================================================================================================
 * Class which parses a contents XML file and gets some contents of the file.
 *==================================================================================================
 */
public class ContentXMLParser extends XMLParserTemplate {
    // --------------------------------------------
    // --- Fields ---------------------------------
    // --------------------------------------------

    private String uri;


    // --------------------------------------------
    // --- Constructors ---------------------------
    // --------------------------------------------

    public ContentXMLParser(String uri) {
        this.uri = uri;
    }


    // --------------------------------------------
    // --- Public getters and setters -------------
    // --------------------------------------------

    public String getUri() { return uri; }

    /**
     * The new uri is used only when a later parse has to download the file again.
     */
    public void setUri(String uri) { this.uri = uri; }


    // --------------------------------------------
    // --- Public methods -------------------------
    // --------------------------------------------

    /**
     *
     * Method which parses XML files and sets the gotten contents into entity objects.
     *
     * @param pathFile the path to the cache file which is targeted.
     * @param key the key used to read and store the cache file.
     * @param isDrm whether the file is DRM protected or not.
     * @return an ArrayList containing content entities
     */
    @Override
    public <E> ArrayList<Content> parse(String pathFile, String key, boolean isDrm) {
        if (!XmlUtil.isXmlFormatCorrect(pathFile, key, isDrm)) {
            FileCache.deleteFile(pathFile);
            FileCache.saveXMLFile(pathFile, uri, key, isDrm);
        }
        InputStream inputStream = FileCache.getInputStream(pathFile, key, isDrm);
        // Null means the file could not be opened even after any download; an empty list means it
        // opened but held no Content elements.
        if(inputStream == null){
            return null;
        }

        ArrayList<Content> lists = new ArrayList<Content>();

        XmlPullParser xpp;
        int eventType;

        try {
            xpp = XmlPullParserFactory.newInstance().newPullParser();
            xpp.setInput(inputStream, "UTF-8");

            eventType = xpp.getEventType();

            //XMLの各イベントを取得
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_TAG: //開始タグ
                        String tag = xpp.getName();

                        // Entries are created when a start tag is seen and need no end tag, so
                        // nested Content elements each give their own entry.
                        if("Content".equals(tag)) {
                            Content content = new Content();
                            for (int i = 0; i < xpp.getAttributeCount(); i++) {
                                String attributeKey = xpp.getAttributeName(i);
                                String attributeValue = xpp.getAttributeValue(i);

                                if ("Title".equals(attributeKey)) {
                                    content.setTitle(attributeValue);
                                    // The continue skips the later checks once an attribute has
                                    // been handled; an unknown attribute matches nothing and is
                                    // ignored.
                                    continue;
                                }

                                if ("DestPage".equals(attributeKey)) {
                                    // The value -99999 is kept exactly as written; any other
                                    // negative value or non-integer becomes page 1. For example,
                                    // "-5" gives 1, "12" gives 12 and "abc" gives 1.
                                    if(ValidationUtil.isNegativeInteger(attributeValue)
                                            && Integer.parseInt(attributeValue) == -99999) {
                                        content.setDestPage(Integer.parseInt(attributeValue));
                                    } else {
                                        content.setDestPage(ValidationUtil.isPositiveInteger(attributeValue) ? Integer.parseInt(attributeValue) : 1);
                                    }
                                    continue;
                                }

                                if ("Level".equals(attributeKey)) {
                                    // Any Level value that fails the ValidationUtil check becomes
                                    // 0, so "x" gives level 0.
                                    content.setLevel(ValidationUtil.isNatureNumber(attributeValue) ? Integer.parseInt(attributeValue) : 0);
                                }
                            }

                            lists.add(content);
                        }
                        break;
                }

                eventType = xpp.next();
            }

        } catch (XmlPullParserException e) {
                // After an error the list keeps whatever entries were already added, and it is
                // still returned below.
                e.printStackTrace();
        } catch (IOException e) {
                e.printStackTrace();
        } finally {
            // The stream is closed on every path, whether parsing succeeded or failed.
            if(inputStream != null){
                try {
                    inputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return lists;
    }
}
