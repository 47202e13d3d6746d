/*
 * Drives BrowserActivity through Robolectric's ShadowWebView, reaching it the way a user does:
 * from the viewer's link list. Page navigation is simulated by pushing history entries and calling
 * the web view client's callbacks by hand. The test then checks back, forward, reload, the
 * system-browser intent, a tel link with no handling app, and a reload while offline.
 */
package com.dalvivo.actibook.activity;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.view.View;
import android.webkit.WebView;

import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerHost;
import com.dalvivo.actibook.viewer.linklist.LinkListActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class BrowserActivityTest {

	@Test
	public void loadsTheLinkedPageAndGoesBackForwardReloadsAndOpensTheSystemBrowser() throws Exception {
		SlideViewerActivity viewer = ViewerHost.open("sample001");
		viewer.findViewById(R.id.LinkButton).performClick();
		LinkListActivity links = ViewerHost.child(viewer, LinkListActivity.class);
		// The list's first row is built straight from the adapter and clicked. The click starts
		// the browser, and its recorded intent is used to build it.
		links.getListView().getAdapter().getView(0, null, links.getListView()).performClick();
		BrowserActivity browser = Robolectric.buildActivity(BrowserActivity.class,
				shadowOf(links).getNextStartedActivity()).setup().get();
		WebView web = browser.findViewById(R.id.webview);
		ShadowWebView page = shadowOf(web);
		assertEquals("http://localhost:18765/shop/index.html?a=1&b=2", page.getLastLoadedUrl());

		// a link of the page, which the web view keeps in its history
		String first = page.getLastLoadedUrl();
		String next = "http://localhost:18765/shop/next.html";
		// ShadowWebView does not navigate by itself, so both URLs are pushed into its history and
		// the client callbacks are called in page order. After this the back button is expected to
		// be visible.
		page.pushEntryToHistory(first);
		page.getWebViewClient().shouldOverrideUrlLoading(web, next);
		page.pushEntryToHistory(next);
		page.getWebViewClient().onPageStarted(web, next, null);
		page.getWebViewClient().onPageFinished(web, next);
		tap(browser, R.id.webview_backBtn);
		assertEquals(1, page.getGoBackInvocations());
		// Finishing the first page after going back is what the forward tap that follows relies
		// on; that tap asserts the button is visible.
		page.getWebViewClient().onPageFinished(web, first);
		tap(browser, R.id.webview_forwardBtn);
		assertEquals(1, page.getGoForwardInvocations());
		browser.findViewById(R.id.webview_refresh).performClick();
		assertEquals(1, page.getReloadInvocations());
		tap(browser, R.id.go_system_browserBtn);
		Intent system = shadowOf(browser).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, system.getAction());
		// The system browser is given the page started last, not the one first loaded.
		assertEquals("http://localhost:18765/shop/next.html", system.getDataString());

		// a telephone link on a device with no app for it
		shadowOf(browser.getApplication()).checkActivities(true);
		page.getWebViewClient().shouldOverrideUrlLoading(web, "tel:0123456789");
		assertEquals(browser.getString(R.string.util_viewer_toast_corresponding_apps_not_found_message),
				ShadowToast.getTextOfLatestToast());

		// With no active network the reload count stays at 1, and an alert with the offline
		// message is shown instead.
		shadowOf((ConnectivityManager) browser.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
		browser.findViewById(R.id.webview_refresh).performClick();
		assertEquals(1, page.getReloadInvocations());
		assertEquals(browser.getString(R.string.util_outer_alert_addbook_at_offline),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	/** Taps a button of the bar, which shows only while it can act. */
	private static void tap(BrowserActivity browser, int id) {
		assertEquals(View.VISIBLE, browser.findViewById(id).getVisibility());
		browser.findViewById(id).performClick();
	}
}
