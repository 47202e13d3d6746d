/*
 * Fetches a book's XML metadata files into local storage, parses four of them and stores the
 * results in application-wide maps keyed by book id, all on a worker thread. The book's id, URL,
 * author string, DRM flag and csid come from the history record. The book list is used only to
 * decide whether the ipad/ibook.xml file is fetched. When both steps finish, onPostExecute sends
 * an empty message with what 0 to the stand-by handler. doInBackground returns true whenever it
 * finishes.
 */
package com.dalvivo.actibook.service.asynctask;

import android.os.AsyncTask;
import android.os.Handler;

import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.Content;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.entity.Link;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.PathUtil;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.actibook.util.xmlparser.ContentXMLParser;
import com.dalvivo.actibook.util.xmlparser.LinkXMLParser;
import com.dalvivo.actibook.util.xmlparser.PageLinkXMLParser;
import com.dalvivo.actibook.util.xmlparser.PagesXMLParser;

import java.util.ArrayList;
import java.util.Map;

public class DownloadXMLFileTask extends AsyncTask<String, Integer, Boolean> {
    private ArrayList<Book> mBookList;
    private HistoryBook     mHistoryBook;
    private String          mKey;
    private Handler         mStandByHandler;
    
    public DownloadXMLFileTask(ArrayList<Book> bookList, HistoryBook historyBook, String key,
            Handler standbyhandler) {
        mKey = key;
        mBookList = bookList;
        mHistoryBook = historyBook;
        mStandByHandler = standbyhandler;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
    }

    /**
     * Runs on the main thread after doInBackground, so the handler receives its message only after
     * every map entry has been put.
     */
    @Override
    protected void onPostExecute(Boolean result) {
        super.onPostExecute(result);
        mStandByHandler.sendEmptyMessage(0);
    }
    
    @Override
    protected Boolean doInBackground(String... params) {
        downloadXML();
        parseXml();
        return true;
    }
    
    /**
     * Each remote URL is the book URL, then the file name, then the author string, so ".../b/"
     * yields ".../b/link.xml" plus the author string. Each file is saved to its PathUtil path
     * using the same key and DRM flag. Up to six files are fetched; filelist.xml is saved but not
     * parsed in this class.
     */
    private void downloadXML() {
        String bookId = mHistoryBook.getId();
        String bookUrl = mHistoryBook.getBookUrl();
        String authorString = mHistoryBook.getAuthorString();
        boolean isDrm = mHistoryBook.isDrm();
        int bookCsId = mHistoryBook.getCsid();
        
        // Reads the first element of the list, so the list must hold at least one book and that
        // book's zoomsd folder must be non-null. An empty folder string skips the ipad/ibook.xml
        // download.
        if (!mBookList.get(0).getZoomsdFolder().equals("")) {
            FileCache.saveXMLFile(PathUtil.getHDBookFilePath(bookId,
                    bookCsId), bookUrl + "ipad/" + "ibook.xml"
                    + authorString, mKey, isDrm);
        }
        
        FileCache.saveXMLFile(PathUtil.getLinkFilePath(bookId, bookCsId),
                bookUrl + "link.xml" + authorString, mKey, isDrm);
        FileCache.saveXMLFile(PathUtil.getPageLinkFilePath(bookId, bookCsId),
                bookUrl + "pagelink.xml" + authorString, mKey, isDrm);
        FileCache.saveXMLFile(PathUtil.getContentFilePath(bookId, bookCsId),
                bookUrl + "icontent.xml" + authorString, mKey, isDrm);
        FileCache.saveXMLFile(PathUtil.getPagesFilePath(bookId,
                bookCsId), bookUrl + "pages.xml" + authorString, mKey, isDrm);
        FileCache.saveXMLFile(PathUtil.getFileListLinkFilePath(
                bookId, bookCsId), bookUrl + "filelist.xml"
                + authorString, mKey, isDrm);
    }
    
    /**
     * Called after downloadXML in doInBackground. Each parser receives the remote URI plus a
     * StorageUtil cache path built from the same book id, csid and file name, together with the
     * key and DRM flag needed to read it.
     */
    private void parseXml() {
        String bookId = mHistoryBook.getId();
        String bookUrl = mHistoryBook.getBookUrl();
        String authorString = mHistoryBook.getAuthorString();
        boolean isDrm = mHistoryBook.isDrm();
        int bookCsId = mHistoryBook.getCsid();
        
        parseLinkXml(bookUrl, authorString, bookId, bookCsId, isDrm);
        parsePageLinkXml(bookUrl, authorString, bookId, bookCsId, isDrm);
        parseContentXml(bookUrl, authorString, bookId, bookCsId, isDrm);
        parsePagesXml(bookUrl, authorString, bookId, bookCsId, isDrm);
    }

    /**
     * The put replaces any earlier link list stored under this book id, so running the task again
     * for the same book overwrites the list rather than merging into it.
     */
    private void parseLinkXml(String bookUrl, String authorString, String bookId, int bookCsId, boolean isDrm) {
        String linkUri = bookUrl + "link.xml" + authorString;
        LinkXMLParser linkParser = new LinkXMLParser(linkUri);
        String linkFilePath = StorageUtil.getCachePath(bookId, bookCsId,
                "link.xml");
        ArrayList<Link> links = linkParser.parse(linkFilePath, mKey, isDrm);
        Map<String, ArrayList<Link>> linkListMap = AppApplication.getInstance().getLinkListMap();
        linkListMap.put(bookId, links);
    }

    /**
     * Same pattern as the link parser, applied to pagelink.xml and the shared page-link map.
     */
    private void parsePageLinkXml(String bookUrl, String authorString, String bookId, int bookCsId, boolean isDrm) {
        String pageLinkUri = bookUrl + "pagelink.xml" + authorString;
        PageLinkXMLParser pagelinkParser = new PageLinkXMLParser(pageLinkUri);
        String pagelinkFilePath = StorageUtil.getCachePath(bookId, bookCsId,
                "pagelink.xml");
        ArrayList<PageLink> pageLinks = pagelinkParser.parse(pagelinkFilePath, mKey, isDrm);
        Map<String, ArrayList<PageLink>> pageLinkListMap = AppApplication.getInstance()
                .getPageLinkListMap();
        pageLinkListMap.put(bookId, pageLinks);
    }

    /**
     * Parses icontent.xml and stores the resulting content list under the book id, replacing any
     * previous entry.
     */
    private void parseContentXml(String bookUrl, String authorString, String bookId, int bookCsId, boolean isDrm) {
        String contentXmlUri = bookUrl + "icontent.xml" + authorString;
        ContentXMLParser contentParser = new ContentXMLParser(contentXmlUri);
        String contentFilePath = StorageUtil.getCachePath(bookId, bookCsId,
                "icontent.xml");
        ArrayList<Content> contents = contentParser.parse(contentFilePath, mKey, isDrm);
        Map<String, ArrayList<Content>> contentListMap = AppApplication.getInstance()
                .getContentListMap();
        contentListMap.put(bookId, contents);
    }

    /**
     * Parses pages.xml into the shared pages map. Because the map is keyed by book id only, two
     * csids of the same book would share a single entry.
     */
    private void parsePagesXml(String bookUrl, String authorString, String bookId, int bookCsId, boolean isDrm) {
        String pagesXmlUri = bookUrl + "pages.xml" + authorString;
        PagesXMLParser pagesParser = new PagesXMLParser(pagesXmlUri);
        String pagesFilePath = StorageUtil.getCachePath(bookId, bookCsId,
                "pages.xml");
        ArrayList<Page> pages = pagesParser.parse(pagesFilePath, mKey, isDrm);
        Map<String, ArrayList<Page>> pagesListMap = AppApplication.getInstance()
                .getPagesListMap();
        pagesListMap.put(bookId, pages);
    }
}
