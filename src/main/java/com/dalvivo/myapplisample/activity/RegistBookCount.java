/*
 * Builds the region's registration URL for a book from string resources and sends one GET on a new
 * thread. Only the status code or the exception is logged.
 */
package com.dalvivo.myapplisample.activity;

import android.content.Context;
import android.net.Uri;

import com.dalvivo.actibook.util.DebugUtil;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.URL;

import jp.co.gallavo.R;

/**
 * 本の登録数カウント
 * Tells the region's book server that a contents book was registered. The request runs on its
 * own thread and its answer is not used.
 */
public class RegistBookCount {
	private static final String TAG = "RegistBookCount";
	// 端末種別
	private static final String ANDROID_DEVICE = "1";

	/**
	 * Used only to read the URL strings.
	 */
	private Context mContext;

	public RegistBookCount(Context context) {
		mContext = context;
	}

	/**
	 * Counts one registration of bookId on the server of csid (1 JP, 2 TW, 3 SG, 4 CN; any other
	 * value counts in Japan, as the login does).
	 */
	public void registBookCount(String bookId, int csid, String password) {
		int urlId = R.string.regist_book_url_japan;
		if (csid == 2) {
			urlId = R.string.regist_book_url_taiwan;
		} else if (csid == 3) {
			urlId = R.string.regist_book_url_singapore;
		} else if (csid == 4) {
			urlId = R.string.regist_book_url_china;
		}
		// The book id is percent-encoded. For example, "a b" is sent as bid=a%20b, giving
		// base?bid=a%20b&device=1.
		final String url = mContext.getString(urlId) + "?bid=" + Uri.encode(bookId) + "&device=" + ANDROID_DEVICE;
		new Thread() {
			@Override
			public void run() {
				try {
					// openConnection does not connect; the request is actually sent by
					// getResponseCode below.
					HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
					// With 10 s each for connect and read, the thread ends within about 20 s even
					// if the server never answers.
					connection.setConnectTimeout(10000);
					connection.setReadTimeout(10000);
					DebugUtil.i(TAG, url + " " + connection.getResponseCode());
					connection.disconnect();
				} catch (IOException e) {
					DebugUtil.i(TAG, url + " " + e);
				}
			}
		}.start();
	}
}
