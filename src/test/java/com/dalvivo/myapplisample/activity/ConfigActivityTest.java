/*
 * Tests the settings screen reached from the shelf's other-option button. Each control is saved at
 * once to the default shared preferences. The back key finishes the screen and starts the shelf
 * again. The second test follows a spread change through the shelf into the intent that opens a
 * book.
 */
package com.dalvivo.myapplisample.activity;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.KeyEvent;

import com.dalvivo.TestHost;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

import jp.co.gallavo.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ConfigActivityTest {

	@Test
	public void settingsAreSavedToThePreferencesAndBackReturnsToTheShelf() throws Exception {
		TestHost.startServer();
		// External storage is reported as mounted before the SD card radio button is tapped below.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		BookShelfActivity shelf = TestHost.start(BookShelfActivity.class,
				new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
		shelf.findViewById(R.id.otheroption).performClick();
		assertTrue(shelf.isFinishing());
		Intent started = shadowOf(shelf).getNextStartedActivityForResult().intent;
		ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, started).setup().get();

		// After one click each, is_rich reads false while is_spread, is_sd_card and
		// is_taiwan_select read true.
		config.findViewById(R.id.chkRichText).performClick();
		config.findViewById(R.id.chkSpread).performClick();
		config.findViewById(R.id.radiobutton_sd_card).performClick();
		config.findViewById(R.id.taiwan_language).performClick();
		SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(config);
		assertFalse(prefs.getBoolean("is_rich", true));
		assertTrue(prefs.getBoolean("is_spread", false));
		assertTrue(prefs.getBoolean("is_sd_card", false));
		assertTrue(prefs.getBoolean("is_taiwan_select", false));
		// Picking Taiwan leaves the other region flags false, so only one region is selected at a
		// time.
		assertFalse(prefs.getBoolean("is_japan_select", false) || prefs.getBoolean("is_china_select", false)
				|| prefs.getBoolean("is_other_select", false));

		// A back key down alone finishes the screen and starts the shelf.
		config.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(config.isFinishing());
		assertEquals(BookShelfActivity.class.getName(), shadowOf(config).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void theSpreadBoxSetsTheSpreadOfTheBooksThatTheShelfOpens() throws Exception {
		TestHost.startServer();
		TestHost.registerBook("sample001", 0, 1);
		Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		// Preferences persist across passes within the test, so the same box is flipped twice. The
		// first pass turns spread on and the second turns it off again, and each pass checks the
		// flag that a cover tap sends.
		for (boolean spread : new boolean[] { true, false }) {
			BookShelfActivity shelf = TestHost.start(BookShelfActivity.class, launcher);
			shelf.findViewById(R.id.otheroption).performClick();
			Intent started = shadowOf(shelf).getNextStartedActivity();
			ConfigActivity config = Robolectric.buildActivity(ConfigActivity.class, started).setup().get();
			config.findViewById(R.id.chkSpread).performClick();
			config.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
			// The shelf is restarted from the intent the settings screen started, so it reads the
			// new setting.
			BookShelfActivity back = TestHost.start(BookShelfActivity.class, shadowOf(config).getNextStartedActivity());
			// The default is the opposite of the expected value, so a missing is_spread extra
			// fails the check.
			assertEquals(spread, TestHost.tapCover(back).getBooleanExtra("is_spread", !spread));
		}
	}
}
