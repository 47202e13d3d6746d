/*
 * Reads and writes page images as files, choosing by path prefix whether the bytes pass through an
 * AES encrypter keyed by the given policy id. Paths under the external storage root are stored
 * encrypted, and any other path is stored as plain image bytes. A saved image reads back only if
 * getImage gets the same path and policy id that saveImage used. Both methods print and swallow
 * IOException, so getImage returns null for a missing file, a failed read or bytes that do not
 * decode.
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
import java.io.OutputStream;

public class PNGFileCache {

	@SuppressWarnings("unused")
	static String TAG = "PNGFileCache";

	public static Bitmap getImage(String url, BitmapFactory.Options mOpt, String fileSafePolicyId) {
		Bitmap bitmap = null;
		// 从本地文件读取
		File f = new File(url);
		// A missing file returns null before any stream is opened, so the finally block has
		// nothing to close.
		if (!f.exists()) {
			return bitmap;
		}

		// 从本地读出来,构造一个input
		InputStream is = null;
		ByteArrayOutputStream os = null;
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			opts.inPreferredConfig = Bitmap.Config.ARGB_4444;
			opts.inPurgeable = true;
			
			// SD卡上的文件是加密存储的
			if(url.startsWith(Storage.SD_CARD_DIR)) {
				AESEncrypter encrypter = AESEncrypter.getInstance(fileSafePolicyId);
				is = new FileInputStream(f);
				os = new ByteArrayOutputStream();
				// The whole decrypted image is held in memory before decoding, so peak memory is
				// about the decrypted size plus the bitmap.
				encrypter.decrypt(is, os);
				bitmap = BitmapFactory.decodeByteArray(os.toByteArray(), 0, os.size());
				if(bitmap != null) {
					// The copy is mutable and in ARGB_4444, so both branches hand back the same
					// kind of bitmap.
					bitmap = bitmap.copy(Bitmap.Config.ARGB_4444, true);
				}
			} else {
				Bitmap decoded = BitmapFactory.decodeFile(f.getPath(), opts);
				if(decoded != null) {
					bitmap = decoded.copy(Bitmap.Config.ARGB_4444,true);
				}
			}
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
		return bitmap;
	}

	// 写图片到文件, SD卡上的文件加密存储
	public static void saveImage(String file, Bitmap bitmap, String fileSafePolicyId) {
		File f = new File(file);
		InputStream is = null;
		OutputStream os = null;

		try {
			byte[] b = BitmapUtil.bmp2data(bitmap, Bitmap.CompressFormat.PNG);
			// The file is created or emptied before any bytes go in; a failure during encryption
			// or writing deletes it, so no empty or partial image stays.
			os = new FileOutputStream(f);
			// Uses the same path-prefix test as getImage, so a file written here is decrypted when
			// read back.
			if(file.startsWith(Storage.SD_CARD_DIR)) {
				is = new ByteArrayInputStream(b);
				AESEncrypter encrypter = AESEncrypter.getInstance(fileSafePolicyId);
				encrypter.encrypt(is, os);
			} else {
				os.write(b);
			}
		} catch (IOException e) {
			e.printStackTrace();
			f.delete();
		} finally {
			if(is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if(os != null) {
				try {
					os.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
		}
	}
}
