/*
 * Exercises the HistoryBookModel, BookmarkModel and PageModel singletons on Robolectric's
 * application context. Books built by the book helper are inserted, and their shelf listing, sort
 * repair, update, search and removal are checked through the compact string made by ids. Bookmarks
 * are checked for order and one entry per page, and pages for their stored video download state.
 */
package com.dalvivo.actibook.model;

import static org.junit.Assert.*;

import android.content.Context;

import com.dalvivo.actibook.entity.Bookmark;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.entity.Page;

import java.util.ArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The stores of the books, bookmarks and pages.
 */
@RunWith(RobolectricTestRunner.class)
public class ModelsTest {

	private final Context mContext = RuntimeEnvironment.getApplication();

	/**
	 * Builds a shelf book at csid 1 in the given group. Only inHistory decides whether taking it
	 * off the shelf keeps the row.
	 */
	private static HistoryBook book(String id, int group, int sortNo, String name, boolean inHistory) {
		HistoryBook b = new HistoryBook();
		b.setId(id);
		b.setCsid(1);
		b.setBookGroupId(group);
		b.setSortNo(sortNo);
		b.setName(name);
		b.setTitle("title " + name);
		b.setIsInBookShelf(true);
		b.setIsInHistoryList(inHistory);
		b.setHistory_date("20240101000000");
		return b;
	}

	/**
	 * Joins each book's id and sort number, so "C0A2B5" reads as C at 0, A at 2, B at 5. One
	 * assertion then checks both order and numbers.
	 */
	private static String ids(ArrayList<HistoryBook> books) {
		StringBuilder sb = new StringBuilder();
		for (HistoryBook b : books) {
			sb.append(b.getId()).append(b.getSortNo());
		}
		return sb.toString();
	}

	@Test
	public void shelfListsItsBooksBySortNo() {
		HistoryBookModel m = HistoryBookModel.getInstance(mContext);
		m.insertOrUpdateHistoryBook(book("A", 0, 2, "alpha", false));
		m.insertOrUpdateHistoryBook(book("B", 0, 5, "beta", true));
		m.insertOrUpdateHistoryBook(book("C", 0, 0, "gamma", false));
		m.insertOrUpdateHistoryBook(book("D", 1, 1, "alphabet", false));
		// D is in group 1, so group 0 counts three books and lists them by ascending sort number.
		assertEquals(3, m.getHistoryBooksCountInBookShelf(0));
		assertEquals("C0A2B5", ids(m.getHistoryBooksInBookShelf(0)));
		// repairSortNo renumbers group 0 from 1 in the current order: C 0 to 1, A stays 2, B 5 to
		// 3.
		m.repairSortNo(0);
		assertEquals("C1A2B3", ids(m.getHistoryBooksInBookShelf(0)));
	}

	@Test
	public void updateKeepsOneRowPerBook() {
		HistoryBookModel m = HistoryBookModel.getInstance(mContext);
		HistoryBook b = book("A", 0, 1, "alpha", false);
		m.insertOrUpdateHistoryBook(b);
		b.setSpread(true);
		b.setBookGroupId(2);
		// A second insert with the same id and csid updates the row rather than adding one, moving
		// the book to group 2.
		m.insertOrUpdateHistoryBook(b);
		b.setName("renamed");
		m.updateHistoryBook(b);
		assertEquals(1, m.getHistoryBooks().size());
		HistoryBook stored = m.getHistoryBookByBookId("A", 1);
		assertEquals("renamed", stored.getName());
		assertTrue(stored.isSpread());
		assertEquals(1, m.getHistoryBooksCountInBookShelf(2));
		// Books are keyed by id and csid together, so A at csid 2 does not exist.
		assertNull(m.getHistoryBookByBookId("A", 2));
	}

	@Test
	public void searchFindsAWordOfNameOrTitleOnTheShelf() {
		HistoryBookModel m = HistoryBookModel.getInstance(mContext);
		m.insertOrUpdateHistoryBook(book("A", 0, 1, "alpha", false));
		m.insertOrUpdateHistoryBook(book("B", 0, 2, "beta", false));
		m.insertOrUpdateHistoryBook(book("D", 1, 1, "alphabet", false));
		// "lph" matches alpha in group 0 but not alphabet, which is in group 1. "title" matches
		// both titles in group 0.
		assertEquals(1, m.getSearchResultCountInBookShelf(0, "lph"));
		assertEquals("A1", ids(m.getSearchResultInBookShelf(0, "lph")));
		assertEquals("A1B2", ids(m.getSearchResultInBookShelf(0, "title")));
		// A lone quote in the search word finds nothing rather than breaking the query.
		assertEquals(0, m.getSearchResultCountInBookShelf(0, "'"));
	}

	/**
	 * Books taken off the shelf stay in the history list; the others are deleted.
	 */
	@Test
	public void removingFromShelfKeepsHistoryBooks() {
		HistoryBookModel m = HistoryBookModel.getInstance(mContext);
		m.insertOrUpdateHistoryBook(book("A", 0, 1, "alpha", false));
		m.insertOrUpdateHistoryBook(book("B", 0, 2, "beta", true));
		// The ids are passed already wrapped in single quotes, as these bulk calls take them.
		String[] ids = { "'A'", "'B'" };
		String[] csids = { "1", "1" };
		// After the delete and then the update, A (not in history) is gone, while B stays as a
		// history row off the shelf.
		m.deleteHistoryBookFromBookShelf(ids, csids);
		m.updateHistoryBook(ids, csids);
		assertNull(m.getDeleteHistoryBookByBookId("A", 1));
		assertFalse(m.getHistoryBookByBookId("B", 1).isInBookShelf());
		assertEquals(0, m.getHistoryBooksCountInBookShelf(0));
	}

	@Test
	public void bookmarksAreListedByPageOncePerPage() {
		BookmarkModel m = BookmarkModel.getInstance(mContext);
		// Page 5 is bookmarked twice. The list holds one bookmark per page, ordered by page
		// number, so page 2 comes first.
		for (int p : new int[] { 5, 2, 5 }) {
			Bookmark b = new Bookmark();
			b.setBookId("A");
			b.setBookCsid(1);
			b.setPageNum(p);
			b.setPageName("p" + p);
			m.addBookmark(b);
		}
		ArrayList<Bookmark> l = m.getBookmarks("A", 1);
		assertEquals(2, l.size());
		assertEquals(2, l.get(0).getPageNum());
		assertEquals(0, m.getBookmarks("A", 2).size());
		// Deleting the page 2 bookmark leaves page 5 at the front. The bulk delete by quoted ids
		// and csids then clears the book.
		m.deleteBookmark(l.get(0));
		assertEquals(5, m.getBookmarks("A", 1).get(0).getPageNum());
		m.deleBookmarksBybookidAndCsid(new String[] { "'A'" }, new String[] { "1" });
		assertTrue(m.getBookmarks("A", 1).isEmpty());
	}

	@Test
	public void pageKeepsItsVideoDownloadState() {
		PageModel m = PageModel.getInstance(mContext);
		// A page never stored still comes back as a Page with video download off. After
		// insertOrUpdatePage, the flag and movie size read back, and page 4 stays unaffected.
		Page p = m.getPage("A", 3);
		assertFalse(p.isDownloadVideo());
		p.setDownloadVideo(true);
		p.setMovieSize("123");
		m.insertOrUpdatePage(p);
		p = m.getPage("A", 3);
		assertTrue(p.isDownloadVideo());
		assertEquals("123", p.getMovieSize());
		assertFalse(m.getPage("A", 4).isDownloadVideo());
	}
}
