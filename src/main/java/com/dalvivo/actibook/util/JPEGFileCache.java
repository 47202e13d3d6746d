/*
 * Reads and writes JPEG page images in the cache. With DRM on, a path under Storage.SD_CARD_DIR is
 * AES-decrypted on read and AES-encrypted on write using the given key. Every other path is stored
 * as plain JPEG. getFile and makeRootDir build cache file paths under a root directory.
 */
package com.dalvivo.actibook.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.dalvivo.actibook.util.crypto.AESEncrypter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class JPEGFileCache {

	/**
	 * Returns null when the file is missing or decoding fails; OutOfMemoryError is caught and
	 * logged as well.
	 */
	public static Bitmap getImage(String path, String key, boolean drm) {
		Bitmap bmp = null;
		File f = new File(path);
		if (!f.exists()) {
			return null;
		}
		InputStream is = null;
		ByteArrayOutputStream os = null;
		BitmapFactory.Options opt = new BitmapFactory.Options();
		opt.inPreferredConfig = Bitmap.Config.RGB_565;
		opt.inPurgeable = true;
		try {
			// The decrypt branch decodes the whole decrypted buffer without the RGB_565 options
			// set above.
			if (path.startsWith(Storage.SD_CARD_DIR) && drm) {
				is = new FileInputStream(f);
				os = new ByteArrayOutputStream();
				// 復号化
				AESEncrypter encrypter = AESEncrypter.getInstance(key);
				encrypter.decrypt(is, os);
				byte[] buffer = os.toByteArray();
				bmp = BitmapFactory.decodeByteArray(buffer, 0, buffer.length);
			} else {
				Bitmap oldbmp = BitmapFactory.decodeFile(f.getPath(), opt);
				if (oldbmp != null) {
					// Copies into a mutable RGB_565 bitmap, then recycles the decoded original.
					bmp = oldbmp.copy(Bitmap.Config.RGB_565, true);
				}
				if (oldbmp != null) {
					oldbmp.recycle();
				}
			}
		} catch (OutOfMemoryError e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bmp;
	}

	/**
	 * Creates only the last path element, and a failed mkdir is ignored.
	 */
	public static void makeRootDir(String cacheBook) {
		try {
			File dir = new File(cacheBook);
			if (!dir.exists()) {
				dir.mkdir();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static File getFile(String cacheBook, String url) {
		makeRootDir(cacheBook);
		try {
			// Joins the strings without a separator, so cacheBook must end with one, e.g.
			// "/c/book/" plus "1.jpg".
			return new File(cacheBook+url);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	public static boolean saveImage(String path, Bitmap bmp,
			String key, boolean drm) {
		boolean isSuccess = true;
		File f = new File(path);
		// A failed createNewFile is only logged; opening the stream below then decides success.
		if (!f.exists()) {
			try {
				f.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		FileOutputStream os = null;
		ByteArrayInputStream is = null;
		try {
			// Compresses the bitmap to JPEG bytes before they are encrypted or written.
			byte[] buffer = BitmapUtil.bmp2data(bmp, Bitmap.CompressFormat.JPEG);
			os = new FileOutputStream(f);
			if (path.startsWith(Storage.SD_CARD_DIR) && drm) {
				is = new ByteArrayInputStream(buffer);
				// 暗号化
				AESEncrypter encrypter = AESEncrypter.getInstance(key);
				encrypter.encrypt(is, os);
			} else {
				// A null buffer leaves an empty file, since the stream was opened, and the method
				// still returns true.
				if (buffer != null) {
					os.write(buffer);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			isSuccess = false;
		} finally {
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
					// A close failure also reports false, even if the bytes were written.
					isSuccess = false;
				}
			}
			if (os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
					isSuccess = false;
				}
			}
		}
		return isSuccess;
	}
}
