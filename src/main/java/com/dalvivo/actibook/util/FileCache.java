package com.dalvivo.actibook.util;

import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.service.asynctask.SystemFileDownloadTask;
import com.dalvivo.actibook.util.crypto.AESEncrypter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpResponse;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.util.EntityUtils;

/**
 * Reads and writes the cached files of a book.
 * <p>XML files are AES-encrypted when the book is DRM and the path is under external storage,
 * the same rule as {@link JPEGFileCache}. Media files are stored plain under the name given by
 * {@link #replaceSystemFileName(String)}.
 */
public class FileCache {

	private static final int BUFFER_SIZE = 8192;

	/**
	 * Returns true if the file exists under the given name or under its stored media name.
	 */
	public static boolean isExists(String path) {
		return new File(path).exists() || new File(replaceSystemFileName(path)).exists();
	}

	/**
	 * Returns true if the file exists under the given name (kind 7 files keep their name).
	 */
	public static boolean multiIsExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Returns true if the HTML5 file or folder exists under the given name.
	 */
	public static boolean isFileListExists(String path) {
		return new File(path).exists();
	}

	/**
	 * Returns true if the URL answers 200.
	 */
	public static boolean isUrlUseful(String url) {
		DefaultHttpClient hc = new DefaultHttpClient();
		try {
			HttpResponse res = hc.execute(new HttpGet(url));
			EntityUtils.consume(res.getEntity());
			return res.getStatusLine().getStatusCode() == 200;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			hc.getConnectionManager().shutdown();
		}
	}

	/**
	 * Returns the name a media file is stored under: its extension becomes ".dat", e.g.
	 * "system/a.mp3" gives "system/a.dat". PDF files keep their name, as a PDF viewer opens them.
	 */
	public static String replaceSystemFileName(String path) {
		int dot = path.lastIndexOf('.');
		if (dot <= path.lastIndexOf('/')) {
			return path + ".dat";
		}
		String ext = path.substring(dot);
		if (ext.equals(".dat") || ext.equalsIgnoreCase(".pdf")) {
			return path;
		}
		return path.substring(0, dot) + ".dat";
	}

	public static void deleteFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			file.delete();
		}
	}

	/**
	 * Opens a cached file, decrypted if it was stored encrypted. Returns null if it is missing or
	 * cannot be read.
	 */
	public static InputStream getInputStream(String path, String key, boolean isDrm) {
		File file = new File(path);
		if (!file.exists()) {
			return null;
		}
		try {
			if (isEncrypted(path, isDrm)) {
				InputStream is = new FileInputStream(file);
				ByteArrayOutputStream os = new ByteArrayOutputStream();
				AESEncrypter.getInstance(key).decrypt(is, os);
				is.close();
				return new ByteArrayInputStream(os.toByteArray());
			}
			return new FileInputStream(file);
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	/**
	 * Sends a GET request and returns the body stream on 200, or null.
	 */
	public static InputStream getInputStreamFromServer(String url) {
		try {
			HttpResponse res = new DefaultHttpClient().execute(new HttpGet(url));
			if (res.getStatusLine().getStatusCode() == 200) {
				return res.getEntity().getContent();
			}
			EntityUtils.consume(res.getEntity());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return null;
	}

	/**
	 * Downloads an XML file and saves it, encrypted by the DRM rule. On a failed request the file
	 * is left as it was.
	 *
	 * @return true if the file was saved.
	 */
	public static boolean saveXMLFile(String path, String url, String key, boolean isDrm) {
		DefaultHttpClient hc = new DefaultHttpClient();
		byte[] data;
		try {
			HttpResponse res = hc.execute(new HttpGet(url));
			data = EntityUtils.toByteArray(res.getEntity());
			if (res.getStatusLine().getStatusCode() != 200 || data == null) {
				return false;
			}
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			hc.getConnectionManager().shutdown();
		}
		return write(path, new ByteArrayInputStream(data), key, isEncrypted(path, isDrm), null);
	}

	/**
	 * Copies a cached file to another location, re-encrypting it by the DRM rule of the target.
	 */
	public static void copyFile(String srcPath, String destPath, String key, boolean isDrm) {
		InputStream is = getInputStream(srcPath, key, isDrm);
		if (is != null) {
			write(destPath, is, key, isEncrypted(destPath, isDrm), null);
		}
	}

	/**
	 * Saves a media stream plain under {@link #replaceSystemFileName(String)}. False when the write
	 * failed and the file was deleted.
	 */
	public static boolean saveInputStream(String path, InputStream in, String key, boolean isDrm) {
		return write(replaceSystemFileName(path), in, key, false, null);
	}

	/**
	 * Saves a linked file: kind 7 files (opened by other apps) under their own name, the others
	 * as {@link #saveInputStream}.
	 */
	public static void saveInputStreamForLinkFile(String path, InputStream in, String key, boolean isDrm, int kind) {
		write(kind == AppConstants.LINK_MULTI ? path : replaceSystemFileName(path), in, key, false, null);
	}

	/**
	 * Saves a file of an HTML5 app plain under its own name.
	 */
	public static void saveInputStreamForLocalHtml5(String path, InputStream in, String key, boolean isDrm) {
		write(path, in, key, false, null);
	}

	/**
	 * Saves a video like {@link #saveInputStream}; when the task is stopped the partial file is
	 * deleted.
	 */
	public static boolean saveVideoInputStream(SystemFileDownloadTask task, String path, InputStream in, String key, boolean isDrm) {
		return write(replaceSystemFileName(path), in, key, false, task);
	}

	private static boolean isEncrypted(String path, boolean isDrm) {
		return isDrm && path.startsWith(Storage.SD_CARD_DIR);
	}

	/**
	 * Writes the stream to the file and closes it. A failed or stopped write deletes the file.
	 */
	private static boolean write(String path, InputStream in, String key, boolean encrypt, SystemFileDownloadTask task) {
		File file = new File(path);
		OutputStream os = null;
		boolean isSuccess = false;
		try {
			os = new FileOutputStream(file);
			if (encrypt) {
				AESEncrypter.getInstance(key).encrypt(in, os);
				isSuccess = true;
			} else {
				byte[] buf = new byte[BUFFER_SIZE];
				int n;
				while ((n = in.read(buf)) != -1 && !(task != null && task.ismIsStop())) {
					os.write(buf, 0, n);
				}
				isSuccess = n == -1;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			try {
				in.close();
				if (os != null) {
					os.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				isSuccess = false;
			}
		}
		if (!isSuccess) {
			file.delete();
		}
		return isSuccess;
	}
}
