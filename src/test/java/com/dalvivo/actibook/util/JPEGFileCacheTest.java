/*
 * Saves and reads page bitmaps through JPEGFileCache with the device id as key and DRM on, then
 * inspects the bytes on disk to tell an encrypted file from a plain JPEG. The folder decides
 * which: under Storage.SD_CARD_DIR the file is encrypted, under the app's cache dir it stays
 * plain. saveAndRead carries the shared save, read-back and byte check.
 */
package com.dalvivo.actibook.util;

import static org.junit.Assert.*;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;

import com.dalvivo.stubs.CryptoProvider;

import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/**
 * Page images of a DRM book are encrypted on external storage and plain in the internal cache.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class JPEGFileCacheTest {

	private final Context mContext = RuntimeEnvironment.getApplication();
	private String mKey;

	@Before
	public void setUp() {
		// The provider is registered before the key is read and any file is saved.
		CryptoProvider.register();
		mKey = DeviceUtil.getDeviceId(mContext);
	}

	/**
	 * Saves a green page under dir for a DRM book, checks it reads back, and tells whether its bytes
	 * on disk are a JPEG.
	 */
	private boolean saveAndRead(File dir) throws Exception {
		dir.mkdirs();
		String path = new File(dir, "g_1.jpg").getPath();
		Bitmap page = Bitmap.createBitmap(16, 24, Bitmap.Config.ARGB_8888);
		// A flat colour survives JPEG compression closely, so the read-back pixel is compared
		// within 8 per channel.
		page.eraseColor(Color.rgb(60, 180, 75));
		assertTrue(JPEGFileCache.saveImage(path, page, mKey, true));
		Bitmap read = JPEGFileCache.getImage(path, mKey, true);
		assertEquals(16, read.getWidth());
		assertEquals(24, read.getHeight());
		int c = read.getPixel(8, 12);
		assertEquals(180, Color.green(c), 8);
		assertEquals(60, Color.red(c), 8);
		byte[] bytes = Files.readAllBytes(new File(path).toPath());
		// 0xFF 0xD8 is the start-of-image marker that begins every JPEG file.
		return (bytes[0] & 0xff) == 0xff && (bytes[1] & 0xff) == 0xd8;
	}

	@Test
	public void drmPageOnExternalStorageIsEncrypted() throws Exception {
		assertFalse(saveAndRead(new File(Storage.SD_CARD_DIR, "jp.co.gallavo/b1/p")));
	}

	@Test
	public void drmPageInInternalCacheIsPlain() throws Exception {
		assertTrue(saveAndRead(new File(mContext.getCacheDir(), "b1/p")));
	}

	/**
	 * An encrypted page cut short by a block, as a write broken off leaves it, reads as no page
	 * rather than as a part of one.
	 */
	@Test
	public void drmPageCutShortReadsAsNoPage() throws Exception {
		File dir = new File(Storage.SD_CARD_DIR, "jp.co.gallavo/b2/p");
		dir.mkdirs();
		File file = new File(dir, "g_1.jpg");
		// Each pixel differs (red x, green y, blue x^y), so the image does not compress to a tiny
		// file. Dropping the last 16 bytes then removes one cipher block from the end.
		Bitmap page = Bitmap.createBitmap(256, 256, Bitmap.Config.ARGB_8888);
		for (int x = 0; x < 256; x++) {
			for (int y = 0; y < 256; y++) {
				page.setPixel(x, y, Color.rgb(x, y, x ^ y));
			}
		}
		assertTrue(JPEGFileCache.saveImage(file.getPath(), page, mKey, true));
		byte[] bytes = Files.readAllBytes(file.toPath());
		Files.write(file.toPath(), Arrays.copyOf(bytes, bytes.length - 16));
		assertNull(JPEGFileCache.getImage(file.getPath(), mKey, true));
	}
}
