/*
 * Fetches a page image from the local book server through PageBitmapDownloadTask, queued on a new
 * HttpDownloadManager. It checks the bitmap, page number and view type that reach the
 * PageBitmapDownloadable callback, and whether the image landed in the given cache file. The
 * callback stores its arguments in mResult, which load polls while running the main looper.
 */
package com.dalvivo.actibook.service.asynctask;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;

import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;
import com.dalvivo.actibook.service.interfaces.PageBitmapDownloadable;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.stubs.BookServer;
import com.dalvivo.stubs.CryptoProvider;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * A page image fetched as the viewer does: through a download manager, into the page cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PageBitmapDownloadTaskTest {

	private static final String BOOK_URL = "http://localhost:" + BookServer.PORT + "/books/sample001/";

	private final Context mContext = RuntimeEnvironment.getApplication();
	/**
	 * Stays null until the callback runs, then holds the bitmap, page number and view type in that
	 * order.
	 */
	private Object[] mResult;

	private final PageBitmapDownloadable mViewer = new PageBitmapDownloadable() {
		public void bitmapDownloaded(Bitmap bitmap, int pageNo, int viewType) {
			mResult = new Object[] { bitmap, pageNo, viewType };
		}
	};

	@Before
	public void setUp() throws Exception {
		// The crypto provider is registered and the server started on its fixed port before any
		// task runs.
		CryptoProvider.register();
		BookServer.start(BookServer.PORT);
	}

	/**
	 * Queues the task and runs the main looper until the viewer is called back (10 s at most).
	 */
	private void load(String url, File cache) throws Exception {
		// The 2 and 1 come back through the callback as page number and view type.
		PageBitmapDownloadTask task = new PageBitmapDownloadTask(mViewer, null, cache.getPath(), 2, 1,
				DeviceUtil.getDeviceId(mContext), true);
		task.setUri(url);
		new HttpDownloadManager().addTask(task);
		// Idling the main looper delivers what the task posts back. The 10 ms sleep lets the HTTP
		// fetch progress between idles.
		for (long end = System.currentTimeMillis() + 10000; mResult == null && System.currentTimeMillis() < end;) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(10);
		}
		assertNotNull("no callback", mResult);
	}

	@Test
	public void pageIsFetchedIntoTheCacheAndHandedToTheViewer() throws Exception {
		File cache = new File(mContext.getCacheDir(), "p/g_2.jpg");
		cache.getParentFile().mkdirs();
		load(BOOK_URL + "1/2.jpg", cache);
		Bitmap bitmap = (Bitmap) mResult[0];
		// A green within 8 of 180 allows for JPEG loss in the served page.
		assertEquals(180, Color.green(bitmap.getPixel(10, 10)), 8);
		assertEquals(2, mResult[1]);
		assertEquals(1, mResult[2]);
		assertTrue(cache.length() > 0);
	}

	@Test
	public void missingPageGivesNullAndCachesNothing() throws Exception {
		File cache = new File(mContext.getCacheDir(), "g_9.jpg");
		// The cache file sits directly in the cache dir. Page 9 is not on the server, yet the
		// callback still runs, with a null bitmap.
		load(BOOK_URL + "1/9.jpg", cache);
		assertNull(mResult[0]);
		assertFalse(cache.exists());
	}
}
