/*
 * Sends app log records to a Kinesis stream through a KinesisRecorder, using temporary session
 * credentials fetched from a token server. Each intent first loads the cached credentials from
 * SharedPreferences. It requests new ones when the saved expiration is missing or less than ten
 * minutes away, and saves any new set back. A recorder is then built over a folder on external
 * storage, and the intent's "type" extra either stores a serialized MapLogBean locally (101) or
 * submits all stored records (102).
 */
package com.dalvivo.actibook.maplog;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Environment;

import com.amazonaws.auth.AWSCredentialsProvider;
import com.amazonaws.auth.BasicSessionCredentials;
import com.amazonaws.mobileconnectors.kinesis.kinesisrecorder.KinesisRecorder;
import com.amazonaws.org.apache.http.impl.client.BasicCredentialsProvider;
import com.amazonaws.regions.Regions;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.reflect.TypeToken;
import com.dalvivo.actibook.util.DebugUtil;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.lang.reflect.Type;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;

import org.apache.http.HttpResponse;
import org.apache.http.HttpStatus;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class AWSIntentService extends IntentService {

	/**
	 * Rebuilt on every intent by initKinesisRecorder; null when external storage is unavailable,
	 * which makes onHandleIntent skip the intent.
	 */
	private KinesisRecorder mKinesisRecorder;
	private static final String TAG = "AWSIntentService";

	/**
	 * Session credential parts, filled by read() from preferences and overwritten by requestToken
	 * after a successful token request.
	 */
	private String accessKey;
	private String secretKey;
	private String sessionToKen;

	/**
	 * Expiration time as text from the token response; an empty value is always treated as
	 * expired.
	 */
	private String expiration = "";

	public AWSIntentService() {
		super("AWSIntentService");
	}

	/**
	 * 检测token是否过期
	 *
	 * @return
	 */
	private boolean isOverdue() {
		// 获取当前时间,
		// 看存过的时间是否存在，如果不存在说明之前存过的key失效
		boolean isOverdue = true;
		if (expiration.equals("")) {
			isOverdue = true;
			DebugUtil.i(TAG, "token过期1");
		} else {
			// 经获得的值是带有GMT时区的
			String currentTime = getCurrentTime();

			// token 带Z UTC
			expiration = formatTime(expiration);

			DebugUtil.i(TAG, "currentTime : " + currentTime);
			DebugUtil.i(TAG, "expiration : " + expiration);

			long interval = getInterval(currentTime, expiration);
			DebugUtil.i(TAG, "interval : " + interval);
			// 延长一些时间（比如10分钟）判断是否过期
			if (interval < 10 * 60 * 1000) {
				// Under 600000 ms left counts as expired, so a token is renewed ten minutes early.
				// For example, 9 minutes left gives 540000 < 600000 and a renewal, and a past
				// expiration gives a negative interval. A parse failure makes getInterval return
				// 0, which also counts as expired.
				isOverdue = true;
				DebugUtil.i(TAG, "token过期2");
			} else {
				isOverdue = false;
				DebugUtil.i(TAG, "token未过期");
			}

		}
		return isOverdue;
	}

	/**
	 * Returns the present time in the pattern getInterval parses, formatted in GMT so the zone
	 * field is "+0000".
	 */
	private String getCurrentTime() {
		SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss Z",
				Locale.getDefault());
		Date curDate = new Date();
		String str = df.format(curDate);

		df.setTimeZone(TimeZone.getTimeZone("GMT"));
		str = df.format(curDate);

		return str;
	}

	/**
	 * 有两个时间，求时间差(格式相同)
	 *
	 * @param curDateStr
	 * @param preDateStr
	 * @return
	 */
	private long getInterval(String curDateStr, String preDateStr) {
		// 注意：SimpleDateFormat构造函数的样式与str的样式必须相符
		SimpleDateFormat matter = new SimpleDateFormat(
				"yyyy-MM-dd'T'HH:mm:ss Z");
		long oldTime;
		long currenTime;
		long interval = 0L;
		// Returns preDateStr minus curDateStr in milliseconds; if either string does not match the
		// pattern, the result stays 0.
		try {
			Date date1 = matter.parse(curDateStr);
			Date date2 = matter.parse(preDateStr);
			oldTime = date1.getTime();
			currenTime = date2.getTime();

			interval = currenTime - oldTime;// interval为毫秒

		} catch (ParseException e) {
			e.printStackTrace();
		}
		return interval;
	}

	private String formatTime(String expiration2) {
		// Replaces every "Z", so an expiration ending in "Z" gets the space-separated zone field
		// of getInterval's pattern; applying it again changes nothing, since " UTC" has no Z.
		return expiration2.replace("Z", " UTC");
	}

	/**
	 * token过期时向服务器重新请求token，最多尝试3次。
	 */
	private void initIntentService() {

		// While the saved token is still valid no request is made, and the credentials loaded by
		// read() are used as they are.
		if (isOverdue()) {// token过期
			// 创建HttpPost 对象。
			String url = "https://token.tracker.example/api/token.php";

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			nameValuePairs.add(new BasicNameValuePair("id", "YOUR_TOKEN_ID"));
			nameValuePairs.add(new BasicNameValuePair("pass", "YOUR_TOKEN_PASSWORD"));

			// 创建代表请求的对象,参数是访问的服务器地址
			HttpClient httpClient = new DefaultHttpClient();
			HttpPost httpRequest = new HttpPost(url);
			try {
				// 设置请求参数
				httpRequest.setEntity(new UrlEncodedFormEntity(nameValuePairs,
						"UTF-8"));

			} catch (UnsupportedEncodingException e1) {
				e1.printStackTrace();
			}

			// Up to three attempts reuse the same client and request, and an I/O exception counts
			// as a failed attempt. After three failures the fields keep what read() loaded.
			for (int i = 0; i < 3; i++) {

				boolean check = false;
				try {
					check = requestToken(httpClient, httpRequest);
				} catch (ClientProtocolException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}
				if (check)
					return;

			}

		}

	}

	/**
	 * Only a 200 response changes state: the body is parsed as JSON into a JsonBean whose result
	 * supplies all four credential fields, which are then persisted. Any other status returns
	 * false and leaves the fields unchanged.
	 */
	private boolean requestToken(HttpClient httpClient, HttpPost httpRequest)
			throws IOException, ClientProtocolException {
		boolean check = false;
		// 执行请求得到响应。
		HttpResponse httpResponse = httpClient.execute(httpRequest);
		// 判断是否请求成功。
		if (httpResponse.getStatusLine().getStatusCode() == HttpStatus.SC_OK) {

			check = true;
			// 获取服务器端返回的字符串。
			String strResult = EntityUtils.toString(httpResponse.getEntity());

			Gson gson = new Gson();
			Type type = new TypeToken<JsonBean>() {
			}.getType();

			JsonBean jsonBean = gson.fromJson(strResult, type);

			accessKey = jsonBean.result.AccessKeyId;
			secretKey = jsonBean.result.SecretAccessKey;
			sessionToKen = jsonBean.result.SessionToken;
			expiration = jsonBean.result.Expiration;

			// 保存到SP
			save(jsonBean);

		} else {
			String s = "Error Response: "
					+ httpResponse.getStatusLine().toString();
		}

		return check;
	}

	/**
	 * 利用SP保存token.
	 *
	 * @param jsonBean
	 */
	private void save(JsonBean jsonBean) {
		// Mode 0 keeps the file private to the app, and commit writes synchronously. The keys must
		// stay the same as those read() uses.
		SharedPreferences sp = this.getSharedPreferences("heatmap_sp", 0);
		SharedPreferences.Editor edit = sp.edit();
		edit.putString("accessKey", jsonBean.result.AccessKeyId);
		edit.putString("secretKey", jsonBean.result.SecretAccessKey);
		edit.putString("sessionToKen", jsonBean.result.SessionToken);
		edit.putString("expiration", jsonBean.result.Expiration);
		edit.commit();
	}

	/**
	 * 利用SP读取token.
	 */
	private void read() {
		// Missing keys read as "", and an empty expiration makes isOverdue request a new token.
		SharedPreferences sp = this.getSharedPreferences("heatmap_sp", 0);
		String accessKey = sp.getString("accessKey", "");
		String secretKey = sp.getString("secretKey", "");
		String sessionToKen = sp.getString("sessionToKen", "");
		String expiration = sp.getString("expiration", "");

		this.accessKey = accessKey;
		this.secretKey = secretKey;
		this.sessionToKen = sessionToKen;
		this.expiration = expiration;

	}

	/**
	 * Runs after initIntentService so the recorder gets the renewed credentials. The region is
	 * fixed to AP_NORTHEAST_1. Without external storage the records have no folder, and no recorder
	 * is made.
	 */
	private void initKinesisRecorder() {
		File directory = createFile();
		mKinesisRecorder = null;
		if (directory == null) {
			return;
		}

		BasicSessionCredentials credentials = new BasicSessionCredentials(
				accessKey, secretKey, sessionToKen);

		MyBasicCredentialsProvider awsCredentialsProvider = new MyBasicCredentialsProvider(credentials);

		mKinesisRecorder = new KinesisRecorder(directory,
				Regions.AP_NORTHEAST_1,
				awsCredentialsProvider);

	}

	private File createFile() {
		File directory = null;
		if (Environment.MEDIA_MOUNTED.equals(Environment
				.getExternalStorageState())) {
			directory = Environment.getExternalStorageDirectory();
			directory = new File(directory.getPath() + File.separator
					+ "KinesisTemp");
			if (!directory.exists()) {
				directory.mkdirs();
			}

		}

		return directory;
	}

	/**
	 * Wraps one fixed set of session credentials so it can be passed where the recorder expects an
	 * AWSCredentialsProvider.
	 */
	private class MyBasicCredentialsProvider extends BasicCredentialsProvider implements
			AWSCredentialsProvider {
		private String accessKey;
		private String secretKey;
		private String sessionToKen;

		public MyBasicCredentialsProvider(com.amazonaws.auth.BasicSessionCredentials basicSessionCredentials) {
			this.accessKey = basicSessionCredentials.getAWSAccessKeyId();
			this.secretKey = basicSessionCredentials.getAWSSecretKey();
			this.sessionToKen = basicSessionCredentials.getSessionToken();
		}

		@Override
		public com.amazonaws.auth.BasicSessionCredentials getCredentials() {

			return new BasicSessionCredentials(accessKey,
					secretKey, sessionToKen);
		}

		/**
		 * Refreshing does nothing, so a recorder keeps the credentials it was built with. Newer
		 * ones reach it only through the next intent, which builds a new recorder.
		 */
		@Override
		public void refresh() {

		}

	}

	@Override
	protected void onHandleIntent(Intent intent) {

		// The order matters: cached credentials must be loaded before the expiry check, and the
		// recorder must be built after any renewal.
		read();

		initIntentService();

		initKinesisRecorder();
		if (mKinesisRecorder == null) {
			return;
		}

		try {

			Bundle bundle = new Bundle();
			bundle = intent.getExtras();
			int type = bundle.getInt("type");
			MapLogBean data = (MapLogBean) bundle.getSerializable("data");

			switch (type) {
			case 101:

				String streamName = "prod-log-kinesis";

				// Keeps null fields in the JSON as explicit nulls and leaves characters such as <
				// and & unescaped.
				Gson gson = new GsonBuilder().disableHtmlEscaping().serializeNulls().create();
				String log = gson.toJson(data);

				// Only stores the record in the local folder under the stream name; it is sent
				// when a later type 102 intent arrives.
				mKinesisRecorder.saveRecord(log.getBytes(), streamName);
				DebugUtil.i(TAG, "保存Log");
				break;
			case 102:

				// 发送保存的数据
				try {
					// Submit failures are caught and logged, so the intent still finishes
					// normally.
					mKinesisRecorder.submitAllRecords();
					DebugUtil.i(TAG, "发送Log");

				} catch (Exception e) {
					e.printStackTrace();
					DebugUtil.e(TAG, "发送Log时出现异常");
				}
				break;

			default:
				break;
			}

			// IntentService handles intents one at a time on its worker thread, so this pause
			// delays the next queued intent by a second.
			Thread.sleep(1000);

		} catch (InterruptedException e) {
			e.printStackTrace();
		}

	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
