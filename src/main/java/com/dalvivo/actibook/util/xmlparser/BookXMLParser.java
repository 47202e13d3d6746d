/*
 * Reads a cached book XML file and fills a single Book from it. If the cached copy fails the XML
 * format check, it is deleted and downloaded again from uri. A pull-parser loop remembers the name
 * of the last start tag so the following text event knows which Book field it belongs to. Flags
 * set on the Book itself (inside a div, after a step) decide where w, h, x and y values go. The
 * two-path parse runs the SD file first and then, when it applies, the HD file, and always returns
 * the SD book at index 0 and an HD or empty Book at index 1. Static helpers turn XML character
 * entities back into plain characters.
 */
package com.dalvivo.actibook.util.xmlparser;

import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.XmlUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.StringTokenizer;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;
import org.xmlpull.v1.XmlPullParserFactory;

/**
 *==================================================================================================
 * Class which parses a book XML file and gets some contents of the file.
 *==================================================================================================
 */
public class BookXMLParser extends XMLParserTemplate {
    // --------------------------------------------
    // --- Fields ---------------------------------
    // --------------------------------------------

    private String uri;


    // --------------------------------------------
    // --- Constructors ---------------------------
    // --------------------------------------------
    public BookXMLParser(String uri) {
        this.uri = uri;
    }


    // --------------------------------------------
    // --- Public getters and setters -------------
    // --------------------------------------------

    public String getUri() { return uri; }

    /**
     * The new uri is used only when a later parse finds the cached file malformed and downloads it
     * again.
     */
    public void setUri(String uri) { this.uri = uri; }


    // --------------------------------------------
    // --- Public methods -------------------------
    // --------------------------------------------

    /**
     *
     * Method which parses XML files and sets the gotten contents into entity objects.
     * The SD file is parsed first, then the HD file if the SD book has a zoom folder.
     *
     * @param filePath the path to the SD cache file which is targeted.
     * @param hdFilepath the path to the HD cache file which is targeted.
     * @param key the key used to read and store the cache files.
     * @param isDrm whether the file is DRM protected or not.
     * @return an ArrayList containing a SD book entity and a HD book entity.
     */
    public <E> ArrayList<Book> parse(String filePath, String hdFilepath, String key, boolean isDrm) {
        // If the SD file cannot be read or parsed, the null result is returned as it is and the HD
        // file is never tried.
        ArrayList<Book> lists = parse(filePath, key, isDrm);
        Book currentBook = null;

        if(lists == null) {
            lists = null;
        } else if(lists != null) {
            // A non-null list from the single-file parse always holds exactly one book, because
            // that method adds one book and nothing else.
            currentBook =lists.get(0);

            // The HD file is parsed only when the SD book has a zoom_folder_sd value that is not
            // empty and an HD path was given; otherwise an empty Book fills index 1.
            if(!currentBook.getZoomsdFolder().equals("") && hdFilepath != null && !hdFilepath.equals("")){
                ArrayList<Book> hdlists = parse(hdFilepath, key, isDrm);

                if(hdlists!=null){
                    // Whatever happens with the HD file, a non-null result always has two entries:
                    // SD read but HD fails gives [sdBook, new Book()].
                    lists.add(hdlists.remove(0));
                } else lists.add(new Book());
            } else lists.add(new Book());
        }

        return lists;

    }

    /**
     *
     * Method which parses an XML file and sets the gotten contents into a book entity.
     *
     * @param pathFile the path to the cache file which is targeted.
     * @param key the key used to read and store the cache file.
     * @param isDrm whether the file is DRM protected or not.
     * @return an ArrayList containing the book entity, or null if the file cannot be read or
     * parsed.
     */
    @Override
    public <E> ArrayList<Book> parse(String pathFile, String key, boolean isDrm) {
        // The same key and DRM flag are used to check, save and read the file, so the downloaded
        // copy is stored in the same way it will be read back.
        if (!XmlUtil.isXmlFormatCorrect(pathFile, key, isDrm)) {
            FileCache.deleteFile(pathFile);
            FileCache.saveXMLFile(pathFile, uri, key, isDrm);
        }
        InputStream inputStream = FileCache.getInputStream(pathFile, key, isDrm);

        // Null here means the file could not be opened, including after a download that did not
        // produce a readable file.
        if(inputStream == null){
            return null;
        }

        ArrayList<Book> lists = new ArrayList<Book>();

        Book book = null;
        XmlPullParser xpp = null;
        int eventType;
        // Holds the name of the most recent start tag until a text event uses it, because in a
        // pull parser the tag name and its text arrive as separate events.
        String tag = "";
        String attribute = "";

        try {
            xpp = XmlPullParserFactory.newInstance().newPullParser();

            // The encoding is given as UTF-8 rather than taken from the XML declaration.
            xpp.setInput(inputStream, "UTF-8");

            // The first event is START_DOCUMENT, so book is created before any tag or text event
            // reads it.
            eventType = xpp.getEventType();

            //XMLの各イベントを取得
            while (eventType != XmlPullParser.END_DOCUMENT) {
                switch (eventType) {
                    case XmlPullParser.START_DOCUMENT: //ドキュメントの先頭
                        book = new Book();
                        break;

                    // Elements in this branch are flags: having the element is enough, and any
                    // text inside it is ignored.
                    case XmlPullParser.START_TAG: //開始タグ
                        tag = xpp.getName();

                        if("toright".equals(tag)) {
                            book.setToRight(true);
                        } else if("cover".equals(tag)) {
                            book.setIsHavingCover(true);
                        } else if("div".equals(tag)) {
                            // The div flag stays on until the matching end tag, so w and h in
                            // between go to the div fields.
                            book.setIsParsingDiv(true);
                        } else if("step".equals(tag)) {
                            // The step flag is never turned off, so every x and y after the first
                            // step element is collected.
                            book.setIsParsingStep(true);
                        } else if("download".equals(tag)) {
                            // download and streaming both turn download mode on and no-cache off,
                            // and nocache does the reverse, so whichever of them comes last wins:
                            // download then nocache leaves download mode off and no-cache on.
                            book.setHavingNoCache(false);
                            book.setIsHavingDownloadMode(true);
                        } else if ("streaming".equals(tag)) {
                            book.setHavingNoCache(false);
                            book.setIsHavingDownloadMode(true);
                        } else if ("nocache".equals(tag)) {
                            book.setIsHavingDownloadMode(false);
                            book.setHavingNoCache(true);
                        } else if ("downloadonly".equals(tag)) {
                            book.setDownloadOnly(true);
                        } else if ("search".equals(tag)) {
                            book.setSearchTool(true);
                        } else if ("pen".equals(tag)) {
                            book.setPenTool(true);
                        } else if ("share".equals(tag)) {
                            book.setShareTool(true);
                        } else if ("share_pagecode".equals(tag)) {
                            book.setSharePagecode(true);
                        } else if ("actianalytics".equals(tag)) {
                            book.setShouldActianalytics(true);
                        }
                        break;

                    case XmlPullParser.TEXT: //テキスト
                        // Text events include the whitespace between elements; clearing tag below
                        // stops that whitespace from overwriting the value just read.
                        attribute = xpp.getText();

                        if ("AuthVersion".equals(tag)) {
                            book.setAuthVersion(attribute);
                        } else if ("name".equals(tag)) {
                            book.setName(attribute);
                        } else if ("title".equals(tag)) {
                            book.setTitle(attribute);
                        } else if ("total".equals(tag)) {
                            book.setTotal(attribute);
                        } else if ("w".equals(tag)) {
                            if(!book.getIsParsingDiv()) {
                                book.setW(attribute);
                            } else {
                                book.setDivW(attribute);
                            }
                        } else if ("h".equals(tag)) {
                            if(!book.getIsParsingDiv()) {
                                book.setH(attribute);
                            } else {
                                book.setDivH(attribute);
                            }
                        } else if ("zoom_s".equals(tag)) {
                            // Values are added to the list the Book already holds, so a second
                            // zoom_s element adds to the first instead of replacing it.
                            ArrayList<Float> zoomLevels = book.getZoomLevels();
                            // Empty pieces are skipped and each remaining piece must parse as a
                            // float: "1,,1.5,2" gives [1.0, 1.5, 2.0].
                            StringTokenizer st = new StringTokenizer(attribute, ",");

                            book.setZooms(attribute);

                            while (st.hasMoreTokens()) {
                                zoomLevels.add(Float.parseFloat(st.nextToken()));
                            }

                            book.setZoomLevels(zoomLevels);
                        } else if ("over_zoom".equals(tag)) {
                            book.setMaxPinchZoomLevel(attribute);
                        } else if ("zoom_folder_sd".equals(tag)) {
                            book.setZoomsdFolder(attribute);
                        } else if ("zoom_folder_hd".equals(tag)) {
                            book.setZoomhdFolder(attribute);
                        } else if ("x".equals(tag)) {
                            // x and y values are kept only once a step element has been seen, and
                            // they are appended in document order, so stepx and stepy pair up by
                            // index.
                            if(book.getIsParsingStep()) {
                                ArrayList<String> stepx = book.getStepx();

                                stepx.add(attribute);
                            }
                        } else if ("y".equals(tag)) {
                            if(book.getIsParsingStep()) {
                                ArrayList<String> stepy = book.getStepy();

                                stepy.add(attribute);
                            }
                        } else if ("update".equals(tag)) {
                            book.setXmlkey(attribute);
                        } else if ("music".equals(tag)) {
                            book.setBookMusicFileName(attribute);
                        } else if ("pagelink_color".equals(tag)) {
                            book.setPageLinkColor(attribute);
                        } else if ("pagelink_highlight".equals(tag)) {
                            book.setPageLinkHighLight(attribute);
                        } else if ("pagesearch_color".equals(tag)) {
                            book.setPageSearchColor(attribute);
                        } else if ("share_url".equals(tag)) {
                            // Entities are decoded first and whitespace is trimmed after, so a URL
                            // written over indented lines is stored without its surrounding
                            // spaces.
                            String linkURL = XmlUtil.replaceXmlIllegalCharacters(attribute);
                            linkURL = linkURL.trim();
                            book.setShareUrl(linkURL);
                        } else if ("pagesearch_color_selected".equals(tag)) {
                            book.setPageSearchSelectedColor(attribute);
                        } else if ("GA".equals(tag) || "ga".equals(tag)) {
                            book.setGAID(attribute);
                        } else if ("HL".equals(tag) || "hl".equals(tag)) {
                            book.setHL(attribute);
                        }

                        // Only the first text after a start tag belongs to it
                        tag = "";

                        break;

                    case XmlPullParser.END_TAG: //終了タグ
                        String endTag = xpp.getName();

                        // Only the closing div resets a flag; every other end tag is ignored.
                        if("div".equals(endTag)) {
                            book.setIsParsingDiv(false);
                        }

                        break;
                }

                eventType = xpp.next();
            }

            // Added only after the whole document has been read, so a parse error never returns a
            // half-filled book.
            lists.add(book);

        } catch (XmlPullParserException e) {
            e.printStackTrace();
            // Any XML or read error makes the whole result null, which the two-path parse treats
            // the same as a missing file.
            lists = null;
        } catch (IOException e) {
            e.printStackTrace();
            lists = null;
        } finally {
            // The stream is closed on every path, including after a parse error.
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


    // --------------------------------------------
    // --- Public static methods ------------------
    // --------------------------------------------

    public static String replaceLinkTitleCharacters(String title){
        // replaceAll takes regular expressions, but none of these patterns contains a regex
        // metacharacter, so each one matches literally: "a &lt; b &amp; c" becomes "a < b & c".
        title = title.replaceAll("&lt;", "<");
        title = title.replaceAll("&#60;", "<");
        title = title.replaceAll("&gt;", ">");
        title = title.replaceAll("&#62;", ">");
        title = title.replaceAll("&quot;", "\"");
        title = title.replaceAll("&#34;", "\"");
        // Both the named form acute and the numeric form 39 are turned into an apostrophe.
        title = title.replaceAll("&acute;", "\'");
        title = title.replaceAll("&#39;", "\'");
        // The ampersand comes last, so an escaped entity such as "&amp;lt;" gives "&lt;".
        title = title.replaceAll("&#38;", "&");
        title = title.replaceAll("&amp;", "&");

        return title;
    }

    /**
     * Only the ampersand entities are decoded, so "p=1&amp;q=2" becomes "p=1&q=2" and any other
     * entity is left as it is.
     */
    public static String replaceLinkURLXMLCharacters(String url) {
        url = url.replaceAll("&#38;", "&");
        url = url.replaceAll("&amp;", "&");

        return url;
    }
}
