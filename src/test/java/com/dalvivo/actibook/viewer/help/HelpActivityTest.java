/*
 * Covers two exits from the viewer's menus for sample001. The other button opens the help screen,
 * whose return button finishes it. The share item of the personal dialog starts a chooser around a
 * send intent. The package manager is first given a plain-text send target, so the share path
 * finds an app to name.
 */
package com.dalvivo.actibook.viewer.help;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;

import com.dalvivo.actibook.activity.viewer.SlideViewerActivity;
import com.dalvivo.actibook.activity.viewer.ViewerHost;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

import java.util.Arrays;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class HelpActivityTest {

	@Test
	public void opensHelpFromTheNavigationBarAndSharesTheBooksUrl() throws Exception {
		SlideViewerActivity viewer = ViewerHost.open("sample001");
		viewer.findViewById(R.id.OtherButton).performClick();
		HelpActivity help = ViewerHost.child(viewer, HelpActivity.class);
		// The go_bookviewer button must finish help so that control can go back to the viewer.
		help.findViewById(R.id.go_bookviewer).performClick();
		assertTrue(help.isFinishing());
		ViewerHost.back(viewer, help);

		// a mail app that can share text, as the device has one
		ResolveInfo mail = new ResolveInfo();
		mail.activityInfo = new ActivityInfo();
		mail.activityInfo.packageName = "com.example.mail";
		mail.activityInfo.name = "Compose";
		// Registering this resolve info makes a plain-text ACTION_SEND resolve to it. The share
		// intent is then expected to carry its package.
		shadowOf(viewer.getPackageManager()).addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("text/plain"),
				mail);
		viewer.findViewById(R.id.PersonalButton).performClick();
		ShadowAlertDialog menu = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
		// The share item is found by its label rather than a fixed index, so the test holds if the
		// dialog's item order changes.
		menu.clickOnItem(Arrays.asList(menu.getItems()).indexOf(viewer.getString(R.string.viewer_alert_share_other)));
		Intent chooser = shadowOf(viewer).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		// The chooser wraps the real send intent in EXTRA_INTENT, and the book's data is read from
		// that inner intent.
		Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		// the book's folder on the server, as the book names no share_url
		assertEquals("http://localhost:18765/books/", share.getStringExtra(Intent.EXTRA_TEXT));
		assertEquals("Sample Book 1", share.getStringExtra(Intent.EXTRA_SUBJECT));
		assertEquals("com.example.mail", share.getPackage());
	}
}
