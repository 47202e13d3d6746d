/*
 * Tests the store screens, which load pages from the local book server and pass book links in the
 * app's scheme to their web view client. A link with a correct id and password registers the book
 * on the shelf and counts a registration at the server. It then leads to the viewer after two
 * confirmations. A wrong password and an unreachable server each give their own alert, and the
 * offline test restarts the server afterwards.
 */
package com.dalvivo.myapplisample.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.activity.viewer.RichViewerActivity;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;
import com.dalvivo.stubs.BookServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowActivity;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BookRegisterTopActivityTest {

	@Before
	public void setUp() throws Exception {
		TestHost.startServer();
	}

	@Test
	public void registersABookFromAStoreLinkAndOpensIt() throws Exception {
		// The registration count is read first, so the test can wait for exactly one more.
		int counted = BookServer.registCount();
		BookRegisterTopActivity store = openFromShelf(R.id.latestbook, "http://localhost:" + BookServer.PORT + "/shop/index.html");
		tap(store, "actibook:///bid=sample001&pwd=pass001&csid=1");
		HistoryBook book = HistoryBookModel.getInstance(store).getHistoryBookByBookId("sample001", 1);
		// The book is stored in history as on the shelf, and the shelf query for 0 returns just
		// this one book.
		assertTrue(book.isInBookShelf());
		assertEquals(1, HistoryBookModel.getInstance(store).getHistoryBooksInBookShelf(0).size());
		// The registration reaches the server asynchronously, hence the wait.
		assertTrue(TestHost.waitFor(() -> BookServer.registCount() == counted + 1));

		// Yes: the app's scheme link goes to SchemeResultActivity, whose result asks "read now?" again
		answerYes(R.string.util_outer_alert_view_book_check_dialog_message);
		ShadowActivity.IntentForResult link = shadowOf(store).getNextStartedActivityForResult();
		assertEquals(SchemeResultActivity.class.getName(),
				store.getPackageManager().resolveActivity(link.intent, 0).activityInfo.name);
		// The handler is run with the link intent, and its result code and data are delivered back
		// to the store by hand, since nothing carries results between activities here.
		SchemeResultActivity handler = Robolectric.buildActivity(SchemeResultActivity.class, new Intent(link.intent)).setup().get();
		shadowOf(store).receiveResult(link.intent, shadowOf(handler).getResultCode(), shadowOf(handler).getResultIntent());
		answerYes(R.string.util_outer_alert_view_book_check_dialog_message);
		Intent viewer = shadowOf(store).getNextStartedActivity();
		assertEquals(RichViewerActivity.class.getName(), viewer.getComponent().getClassName());
		// The viewer is given the url stored with the registered book.
		assertEquals(book.getBookUrl(), viewer.getStringExtra("book_url"));

		tap(store, "actibook:///bid=sample001&pwd=pass001&csid=1");
		// A second tap of the same link shows the book-added message.
		assertMessage(R.string.util_outer_alert_book_added_dialog_message);
	}

	@Test
	public void showsTheUnpublishedBookAlertForAWrongPassword() throws Exception {
		// the ID/password page of the region the shelf set from the locale (en: other)
		BookRegisterTopActivity store = openFromShelf(R.id.idpass, "http://localhost:" + BookServer.PORT + "/idpass/en.html");
		tap(store, "actibook:///bid=sample001&pwd=wrong&csid=1");
		assertMessage(R.string.outer_alert_book_alert_dialog_message);
		// The wrong password leaves no history entry for the book.
		assertNull(HistoryBookModel.getInstance(store).getHistoryBookByBookId("sample001", 1));
	}

	@Test
	public void showsOnlyTheOfflineAlertWhenTheLoginServerCannotBeReached() throws Exception {
		BookRegisterTopActivity store = openFromShelf(R.id.latestbook, "http://localhost:" + BookServer.PORT + "/shop/index.html");
		BookRegisterTopActivity idpass = openFromShelf(R.id.idpass, "http://localhost:" + BookServer.PORT + "/idpass/en.html");
		// Both store screens are built while the server is up, and each must then show the same
		// offline message once it is stopped.
		BookServer.stop();
		try {
			tap(store, "actibook:///bid=sample001&pwd=pass001&csid=1");
			assertMessage(R.string.util_outer_alert_addbook_at_offline);
			tap(idpass, "actibook:///bid=sample001&pwd=pass001&csid=1");
			assertMessage(R.string.util_outer_alert_addbook_at_offline);
		} finally {
			// Restarting the server in finally leaves it up even when an assertion fails.
			TestHost.startServer();
		}
	}

	/** Taps the shelf's button and starts the store screen it asks for, which loads the page url. */
	private static BookRegisterTopActivity openFromShelf(int buttonId, String url) {
		BookShelfActivity shelf = TestHost.start(BookShelfActivity.class, new Intent(Intent.ACTION_MAIN));
		((View) shelf.findViewById(buttonId)).performClick();
		BookRegisterTopActivity store = Robolectric.buildActivity(BookRegisterTopActivity.class,
				shadowOf(shelf).getNextStartedActivityForResult().intent).setup().get();
		// The page each button leads to is checked through the web view's last loaded url.
		assertEquals(url, shadowOf((WebView) store.findViewById(R.id.webview)).getLastLoadedUrl());
		return store;
	}

	/** A tap on a book link of the page, handed to the web view client as the page hands it. */
	private static void tap(BookRegisterTopActivity store, String link) {
		WebView web = store.findViewById(R.id.webview);
		// The method must return true, meaning the client takes the link instead of letting the
		// web view load it.
		assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, link));
	}

	private static void assertMessage(int messageId) {
		// This always reads the most recent dialog, so each check must come right after the action
		// that opened it.
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(dialog.getContext().getString(messageId), shadowOf(dialog).getMessage().toString());
	}

	private static void answerYes(int messageId) {
		assertMessage(messageId);
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the button's posted work, such as a started activity or the
		// next dialog, run before the next check.
		shadowOf(Looper.getMainLooper()).idle();
	}
}
