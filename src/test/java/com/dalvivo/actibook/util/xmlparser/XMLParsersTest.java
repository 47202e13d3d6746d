/*
 * Runs each of the book's XML parsers on sample001's files, copied into the internal cache by
 * cached, and checks the entities they return. Every parser takes the file's URL on the server,
 * the local path, the device-id key and a DRM flag; with the flag false the cached files are read
 * plain. The refused-file cases show null or an empty HD book coming back. The last test starts
 * the server so a truncated DRM file on external storage can be fetched again and written back
 * encrypted.
 */
package com.dalvivo.actibook.util.xmlparser;

import static org.junit.Assert.*;

import android.content.Context;

import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.Content;
import com.dalvivo.actibook.entity.FileList;
import com.dalvivo.actibook.entity.Link;
import com.dalvivo.actibook.entity.Page;
import com.dalvivo.actibook.entity.PageLink;
import com.dalvivo.actibook.entity.Text;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.XmlUtil;
import com.dalvivo.stubs.BookServer;
import com.dalvivo.stubs.CryptoProvider;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The parsers of the book's XML files, on the files of the sample book (stubs/book/sample001).
 */
@RunWith(RobolectricTestRunner.class)
public class XMLParsersTest {

	/**
	 * The sample's files on disk, and the same book's folder on the server at its fixed port.
	 */
	private static final String BOOK = "stubs/book/sample001/";
	private static final String URL = "http://localhost:" + BookServer.PORT + "/books/sample001/";

	private final Context mContext = RuntimeEnvironment.getApplication();
	private String mKey;

	@Before
	public void setUp() {
		CryptoProvider.register();
		mKey = DeviceUtil.getDeviceId(mContext);
	}

	/**
	 * Copies a file of the sample book into the internal cache, where the book's files are kept plain.
	 */
	private String cached(String name) throws Exception {
		// Slashes become underscores so ipad/ibook.xml and text/1.xml land flat in the cache dir.
		// REPLACE_EXISTING lets a test copy the same file again.
		File f = new File(mContext.getCacheDir(), name.replace('/', '_'));
		Files.copy(new File(BOOK + name).toPath(), f.toPath(), StandardCopyOption.REPLACE_EXISTING);
		return f.getPath();
	}

	@Test
	public void bookXMLGivesTheBookAndItsHDEdition() throws Exception {
		// The first path is the SD book XML and the second the HD one from ipad. The list holds
		// the SD book at index 0 and the HD book at index 1.
		ArrayList<Book> books = new BookXMLParser(URL + "ibook.xml").parse(cached("ibook.xml"),
				cached("ipad/ibook.xml"), mKey, false);
		assertEquals(2, books.size());
		Book sd = books.get(0);
		assertEquals("sample001", sd.getName());
		assertEquals("Sample Book 1", sd.getTitle());
		// Total and DivW come back as strings, width and height as floats, and the zoom levels as
		// a list of floats.
		assertEquals("4", sd.getTotal());
		assertEquals(768f, sd.getW(), 0);
		assertEquals(1024f, sd.getH(), 0);
		assertEquals("512", sd.getDivW());
		assertEquals(Arrays.asList(1f, 2f, 4f), sd.getZoomLevels());
		assertTrue(sd.getIsHavingCover() && sd.getIsHavingDownloadMode() && sd.isSearchTool() && sd.isPenTool());
		assertFalse(sd.getIsHavingNoCache() || sd.getToRight());
		assertEquals("3", sd.getZoomsdFolder());
		assertEquals("20240101-1", sd.getXmlkey());
		assertEquals("bgm.mp3", sd.getBookMusicFileName());
		// The HD edition's division width is 1024 against the SD book's 512.
		assertEquals("1024", books.get(1).getDivW());
	}

	@Test
	public void bookWithoutSDZoomFolderHasAnEmptyHDBook() throws Exception {
		String path = new File(mContext.getCacheDir(), "ibook.xml").getPath();
		Files.write(new File(path).toPath(), "<book><name>b</name><nocache/></book>".getBytes(StandardCharsets.UTF_8));
		// The valid ipad file is passed, yet the HD book comes back with an empty name. The
		// minimal SD book with only nocache also reports no download mode.
		ArrayList<Book> books = new BookXMLParser(URL + "ibook.xml").parse(path, cached("ipad/ibook.xml"), mKey, false);
		assertTrue(books.get(0).getIsHavingNoCache());
		assertFalse(books.get(0).getIsHavingDownloadMode());
		assertEquals("", books.get(1).getName());
	}

	/**
	 * A book file that passes the format check but not the parser (a bare "&" in its title) gives
	 * no book, and as the HD file it gives an empty HD book.
	 */
	@Test
	public void bookXMLTheParserRefusesGivesNoBook() throws Exception {
		String path = new File(mContext.getCacheDir(), "bad.xml").getPath();
		Files.write(new File(path).toPath(), "<book><title>Tom & Jerry</title></book>".getBytes(StandardCharsets.UTF_8));
		// As the SD file, the refused XML makes the whole result null. As the HD file, the SD book
		// still parses and only the HD entry is empty.
		assertNull(new BookXMLParser(URL + "ibook.xml").parse(path, cached("ipad/ibook.xml"), mKey, false));
		ArrayList<Book> books = new BookXMLParser(URL + "ibook.xml").parse(cached("ibook.xml"), path, mKey, false);
		assertEquals("sample001", books.get(0).getName());
		assertEquals("", books.get(1).getName());
	}

	@Test
	public void pagesXMLGivesEachPageItsMusicAndMovie() throws Exception {
		// Page numbers start at 1, and a page without a movie gives null.
		ArrayList<Page> pages = new PagesXMLParser(URL + "pages.xml").parse(cached("pages.xml"), mKey, false);
		assertEquals(4, pages.size());
		assertEquals(1, pages.get(0).getPageNo());
		assertEquals("page1.mp3", pages.get(0).getMusic());
		assertNull(pages.get(1).getMovie());
		assertEquals(3, pages.get(2).getPageNo());
		assertEquals("page3.mp4", pages.get(2).getMovie());
	}

	@Test
	public void linkXMLGivesTheLinkListWithEntitiesDecoded() throws Exception {
		// The "Example & Co" title and the URL with "&b=2" show the parser giving back a plain
		// ampersand.
		ArrayList<Link> links = new LinkXMLParser(URL + "link.xml").parse(cached("link.xml"), mKey, false);
		assertEquals(2, links.size());
		assertEquals("Example & Co", links.get(0).getTitle());
		assertEquals("http://localhost:18765/shop/index.html?a=1&b=2", links.get(0).getUrl());
		assertEquals(1, links.get(0).getKind());
		assertEquals(1, links.get(1).getPage());
		assertEquals(0, links.get(1).getKind());
		assertEquals("3", links.get(1).getUrl());
	}

	@Test
	public void pageLinkXMLGivesTheAreasOfEachPage() throws Exception {
		ArrayList<PageLink> links = new PageLinkXMLParser(URL + "pagelink.xml").parse(cached("pagelink.xml"), mKey, false);
		// Entry 1 is a kind 2 area on page 1, with float coordinates and size. Entry 3 is kind 9,
		// with a movie file name in its URL and the auto flag set.
		assertEquals(5, links.size());
		PageLink l = links.get(1);
		assertEquals(1, l.getPageNo());
		assertEquals(2, l.getKind());
		assertEquals(64f, l.getX(), 0);
		assertEquals(832f, l.getY(), 0);
		assertEquals(640f, l.getW(), 0);
		assertEquals(128f, l.getH(), 0);
		assertEquals("Example & Co", l.getTitle());
		assertEquals("http://localhost:18765/shop/index.html?a=1&b=2", l.getUrl());
		assertFalse(l.isAuto());
		assertEquals(9, links.get(3).getKind());
		assertEquals("movie1.mp4", links.get(3).getUrl());
		assertTrue(links.get(3).isAuto());
	}

	/**
	 * Servers send link files with a bare "&": such a cached file is read as it is, not deleted and
	 * fetched again (here the URL has no file, so a fetch would leave nothing).
	 */
	@Test
	public void cachedLinkFileWithBareAmpersandIsKept() throws Exception {
		String path = new File(mContext.getCacheDir(), "pagelink.xml").getPath();
		Files.write(new File(path).toPath(), "<links><Link Page=\"1\" Kind=\"2\" URL=\"http://a/?x=1&y=2\"/></links>"
				.getBytes(StandardCharsets.UTF_8));
		// none.xml is not on the server, so a delete and refetch would lose this URL; getting it
		// back shows the cached file was used.
		ArrayList<PageLink> links = new PageLinkXMLParser(URL + "none.xml").parse(path, mKey, false);
		assertEquals("http://a/?x=1&y=2", links.get(0).getUrl());
	}

	@Test
	public void contentXMLGivesTheIndexWithItsHeadings() throws Exception {
		ArrayList<Content> contents = new ContentXMLParser(URL + "icontent.xml").parse(cached("icontent.xml"), mKey, false);
		assertEquals(4, contents.size());
		assertEquals("Part 1", contents.get(0).getTitle());
		// A heading with no destination reads as -99999, while an entry pointing at a page carries
		// its number, here 3.
		assertEquals(-99999, contents.get(0).getDestPage());
		assertEquals(3, contents.get(2).getDestPage());
	}

	@Test
	public void fileListXMLGivesEachFileItsFolder() throws Exception {
		// The first entry names only its folder, with a null file. The file entries give a path
		// relative to that folder.
		ArrayList<FileList> files = new FileListXMLParser(URL + "filelist.xml").parse(cached("filelist.xml"), mKey, false);
		assertEquals(3, files.size());
		assertEquals("html5app", files.get(0).getFoldername());
		assertNull(files.get(0).getFile());
		assertEquals("html5app", files.get(2).getFoldername());
		assertEquals("js/app.js", files.get(2).getFile());
	}

	@Test
	public void textXMLGivesTheTextRunsOfAPage() throws Exception {
		// Text runs give integer position and size, unlike the float areas of the page links.
		ArrayList<Text> texts = new TextXMLParser(URL + "text/1.xml").parse(cached("text/1.xml"), mKey, false);
		assertEquals(2, texts.size());
		Text t = texts.get(1);
		assertEquals("apple tree", t.getText());
		assertEquals(64, t.getX());
		assertEquals(160, t.getY());
		assertEquals(320, t.getW());
		assertEquals(48, t.getH());
	}

	/**
	 * A broken cached file of a DRM book on external storage is fetched again from the server,
	 * stored encrypted and parsed.
	 */
	@Test
	public void corruptCachedFileIsDownloadedAgain() throws Exception {
		BookServer.start(BookServer.PORT);
		File dir = new File(Storage.SD_CARD_DIR, "t1");
		dir.mkdirs();
		File f = new File(dir, "pages.xml");
		// The unclosed tag makes the cached file fail to parse.
		Files.write(f.toPath(), "<pages><Page Pageno=\"1\"".getBytes(StandardCharsets.UTF_8));
		// With DRM true and an external storage path, the broken file is fetched from the URL,
		// saved and parsed, giving the served 4 pages.
		ArrayList<Page> pages = new PagesXMLParser(URL + "pages.xml").parse(f.getPath(), mKey, true);
		assertEquals(4, pages.size());
		byte[] served = Files.readAllBytes(new File(BOOK + "pages.xml").toPath());
		// Read as ISO-8859-1 so every byte maps to a char. The missing "<pages>" shows the stored
		// copy is not plain, and decrypting through FileCache.getInputStream gives back exactly
		// the served text.
		assertFalse(new String(Files.readAllBytes(f.toPath()), StandardCharsets.ISO_8859_1).contains("<pages>"));
		assertEquals(new String(served, StandardCharsets.UTF_8),
				XmlUtil.inputStreamToString(FileCache.getInputStream(f.getPath(), mKey, true)));
	}
}
