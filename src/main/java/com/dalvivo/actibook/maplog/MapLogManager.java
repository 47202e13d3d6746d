/*
 * Turns viewer actions into tracking records and sends them to AWSIntentService, which stores each
 * one and periodically submits them. The constructor sets up three things: a TrackEventFactory
 * with a device number and an event number kept in the default SharedPreferences, a template
 * intent for the service, and a timer whose task first runs after one second. Each track method
 * asks the factory for an event and copies its category, action and label into a MapLogBean
 * together with the book URL and hl. It then passes the bean to saveLog and to showDialog.
 */
package com.dalvivo.actibook.maplog;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import com.dalvivo.actibook.activity.viewer.ViewerState;
import com.dalvivo.actibook.component.TrackEvent;
import com.dalvivo.actibook.component.TrackEventFactory;
import com.dalvivo.actibook.entity.Link;
import com.dalvivo.actibook.util.LogUtil;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Builds tracking events and hands each one to AWSIntentService as a type 101 intent. A timer
 * sends a type 102 submit every 5 s until {@link #cancel()}, which the screen that made this
 * manager calls when it is destroyed.
 */
public class MapLogManager {

	private static final boolean isDebug = false;

	/**
	 * Template intent aimed at AWSIntentService; each send copies it and adds extras, so the
	 * template itself never carries a type or data.
	 */
	private Intent intent;
	/**
	 * Creating the Timer starts its own thread, which runs until cancel().
	 */
	private Timer timer = new Timer();
	/**
	 * Runs on the Timer thread and starts the service with a copy of the intent, so a record being
	 * started on the UI thread keeps its type 101.
	 */
	private TimerTask timerTask = new TimerTask() {
		@Override
		public void run() {
			// 发送通知
			Bundle bundle = new Bundle();
			// Type 102 asks the service to submit everything stored so far; no data extra is
			// needed.
			bundle.putInt("type", 102);
			context.startService(new Intent(intent).putExtras(bundle)); // 把数据存放在Bundle
		}
	};
	private Context context;
	private TrackEventFactory factory;

	public MapLogManager(Context context, boolean isGeneratorEventNum, String bookURL, boolean isForceRefresh) {
		this.context = context;

		initTrackEventFactory(context, isGeneratorEventNum, bookURL, isForceRefresh);
		intent = new Intent(context, AWSIntentService.class);
		// The first run comes after 1000 ms, then one every 5000 ms with fixed delay, so a late
		// run pushes the later ones back.
		timer.schedule(timerTask, 1000, 5000); // 每隔五秒执行一下
	}

	public MapLogManager(Context context) {
		// No event number is generated, no book URL is set, and the factory is always rebuilt.
		this(context, false, null, true);
	}

	/**
	 * Builds the factory when isForceRefresh is set or there is none yet; otherwise the existing
	 * factory is kept.
	 */
	public void initTrackEventFactory(Context context, boolean isGeneratorEventNum, String bookURL, boolean isForceRefresh) {
		if (isForceRefresh || factory == null) {
			SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(context);
			// The device number is created once and then reused for every later factory on this
			// device.
			String deviceUniqeNumber = pref.getString("DeviceUniqueNumber_maplog", null);
			if (deviceUniqeNumber == null) {
				deviceUniqeNumber = LogUtil.CreateUniqueNumber();
				pref.edit().putString("DeviceUniqueNumber_maplog", deviceUniqeNumber).commit();
			}
			factory = new TrackEventFactory();
			String eventUniqueNumber = null;
			// When requested, a fresh event number replaces the saved one. Otherwise the saved one
			// is reused, and one is created only if none was saved yet.
			if (isGeneratorEventNum) {
				eventUniqueNumber = LogUtil.CreateUniqueNumber();
				pref.edit().putString("EventUniqueNumber_maplog", eventUniqueNumber).commit();
			} else {
				eventUniqueNumber = pref.getString("EventUniqueNumber_maplog", eventUniqueNumber);
				if (eventUniqueNumber == null) {
					eventUniqueNumber = LogUtil.CreateUniqueNumber();
					pref.edit().putString("EventUniqueNumber_maplog", eventUniqueNumber).commit();
				}
			}
			factory.init(deviceUniqeNumber, eventUniqueNumber, bookURL);
		}
	}

	/**
	 * Stops the submit timer and its thread.
	 */
	public void cancel() {
		timer.cancel();
	}

	/**
	 * 记录打开书籍事件
	 * @param mState
     */
	public void trackOpenBookEvent(ViewerState mState, String userID, String groupID) {
		TrackEvent event = factory.createOpenBookEvent(mState.mBook.getTitle(),
				userID, groupID, mState.mBook.getIsHavingCover(), mState.mBook.getToRight());
		MapLogBean.Params params = new MapLogBean.Params(event.getCategory(), event.getAction(), event.getLabel());
		MapLogBean mapLogBean = new MapLogBean(mState.mBookUrl, mState.mBook.getHL(), params);

		saveLog(mapLogBean);

		showDialog(mapLogBean.params.category, mapLogBean.params.action, mapLogBean.params.label, mapLogBean.params.value);
	}

	protected void showDialog(String category, String action, String label, String value) {
		// Joins the four parts with newlines; a null part appears as "null".
		showDialog(category + "\n" + action + "\n" + label + "\n" + value);
	}

	/**
	 * Empty here, so the joined text goes nowhere unless a subclass overrides this.
	 */
	protected void showDialog(String content) {
	}

	/**
	 * 保存log到amazon
	 *
	 * @param mapLogBean
	 */
	private void saveLog(MapLogBean mapLogBean) {
		// 开启一个Service耗时服务.
		// 保存log
		Bundle bundle = new Bundle();
		// Type 101 makes the service store this bean as one record; putting it in the Bundle needs
		// MapLogBean to be Serializable.
		bundle.putInt("type", 101);
		bundle.putSerializable("data", mapLogBean); // 把数据存放在Bundle
		// Copying the template keeps these extras off the shared intent that the timer also
		// copies.
		context.startService(new Intent(intent).putExtras(bundle));
	}

	public void trackLinkEvent(String bookUrl, String hl, Link link) {
		// The factory's book URL is switched to the given one before the event is made; the
		// open-book and page-turn methods do not do this.
		factory.setBookUrl(bookUrl);
		TrackEvent event = factory.createLinkEvent(link.getPage(),
				link.getUrl(), link.getKind());
		MapLogBean.Params params = new MapLogBean.Params(event.getCategory(), event.getAction(), event.getLabel());
		MapLogBean mapLogBean = new MapLogBean(bookUrl, hl, params);

		saveLog(mapLogBean);

		showDialog(mapLogBean.params.category, mapLogBean.params.action, mapLogBean.params.label, mapLogBean.params.value);
	}

	public void trackTurnPageEvent(ViewerState mState, int targetPageNo) {
		// The spread flag passed is true only in landscape with spread view on.
		TrackEvent event = factory.createTurnPageEvent(targetPageNo, (mState.isLandscape() && mState.mIsSpread));
		MapLogBean.Params params = new MapLogBean.Params(event.getCategory(), event.getAction(), event.getLabel());
		MapLogBean mapLogBean = new MapLogBean(mState.mBookUrl, mState.mBook.getHL(), params);

		saveLog(mapLogBean);

		showDialog(mapLogBean.params.category, mapLogBean.params.action, mapLogBean.params.label, mapLogBean.params.value);
	}

	public void trackSearchEvent(String bookUrl, String hl, String searchWord) {
		factory.setBookUrl(bookUrl);
		TrackEvent event = factory.createSearchEvent(searchWord);
		MapLogBean.Params params = new MapLogBean.Params(event.getCategory(), event.getAction(), event.getLabel());
		MapLogBean mapLogBean = new MapLogBean(bookUrl, hl, params);

		saveLog(mapLogBean);

		showDialog(mapLogBean.params.category, mapLogBean.params.action, mapLogBean.params.label, mapLogBean.params.value);
	}

	public void trackTurnPageAfterSearchEvent(String bookUrl, String hl, String searchWord, int pageNo) {
		factory.setBookUrl(bookUrl);
		TrackEvent event = factory.createTurnPageAfterSearchEvent(searchWord, pageNo);
		MapLogBean.Params params = new MapLogBean.Params(event.getCategory(), event.getAction(), event.getLabel());
		MapLogBean mapLogBean = new MapLogBean(bookUrl, hl, params);

		saveLog(mapLogBean);

		showDialog(mapLogBean.params.category, mapLogBean.params.action, mapLogBean.params.label, mapLogBean.params.value);
	}

	public void trackZoomInMovingEvent(ViewerState mState, int pageNo, boolean isLandscape, float scale, float axis_x, float axis_y) {
		// No event is recorded when the factory formats scale as "1".
		if (!"1".equals(factory.formartFloat(scale))) {
			TrackEvent event = factory.createZoomInMovingEvent(pageNo,
					isLandscape, scale, axis_x, axis_y);
			MapLogBean.Params params = new MapLogBean.Params(event.getCategory(), event.getAction(), event.getLabel());
			MapLogBean mapLogBean = new MapLogBean(mState.mBookUrl, mState.mBook.getHL(), params);

			saveLog(mapLogBean);

			showDialog(mapLogBean.params.category, mapLogBean.params.action, mapLogBean.params.label, mapLogBean.params.value);
		}
	}

	public void trackZoomInEvent(ViewerState mState, int pageNo, boolean isLandscape, float scale, float rate_x, float rate_y) {
		// Same scale check as the moving event; this one passes rate_x and rate_y instead of axis
		// coordinates.
		if (!"1".equals(factory.formartFloat(scale))) {
			TrackEvent event = factory.createZoomInEvent(pageNo,
					isLandscape, scale, rate_x, rate_y);
			MapLogBean.Params params = new MapLogBean.Params(event.getCategory(), event.getAction(), event.getLabel());
			MapLogBean mapLogBean = new MapLogBean(mState.mBookUrl, mState.mBook.getHL(), params);

			saveLog(mapLogBean);

			showDialog(mapLogBean.params.category, mapLogBean.params.action, mapLogBean.params.label, mapLogBean.params.value);
		}
	}
}
