/*
 * Static helpers that set up the Robolectric world the app's tests run in. They start a local
 * BookServer and register the crypto provider, launch activities as the root of a one-entry task,
 * and poll conditions while driving the main looper. They also write books straight into the
 * history database. Tests call startServer before registering books or opening screens, because
 * the book URLs point at BookServer.PORT on localhost.
 */
package com.dalvivo;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;

import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.stubs.BookServer;
import com.dalvivo.stubs.CryptoProvider;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import jp.co.gallavo.R;

import static org.robolectric.Shadows.shadowOf;

/**
 * What the host gives the app in the tests: the book server stand-in, the "Crypto" provider, the task
 * list, and a main looper that runs while background tasks finish.
 */
public final class TestHost {

	private TestHost() {
	}

	public static Context context() {
		return RuntimeEnvironment.getApplication();
	}

	/**
	 * This can run more than once in a test: SlideViewerActivityTest's setup calls it, and so does
	 * ViewerHost.start.
	 */
	public static void startServer() throws Exception {
		BookServer.start(BookServer.PORT);
		CryptoProvider.register();
	}

	/**
	 * Starts the activity as the launcher or another screen starts it, at the root of its own task.
	 */
	public static <T extends Activity> T start(Class<T> type, Intent intent) {
		return launch(type, intent).get();
	}

	/**
	 * Starts the activity as start does, and hands back its controller, which can close it.
	 */
	public static <T extends Activity> ActivityController<T> launch(Class<T> type, Intent intent) {
		// The shadow ActivityManager is given a task list with one entry, so the activity's task
		// reports this activity as its only activity and its base.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.baseActivity = new ComponentName(context(), type);
		task.numActivities = 1;
		shadowOf((ActivityManager) context().getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
		// The intent's component is overwritten with the given type, so a caller's intent that
		// names another class still starts this one. setup() drives the activity through create,
		// start and resume before it is returned.
		return Robolectric.buildActivity(type, intent.setComponent(task.baseActivity)).setup();
	}

	/**
	 * Runs the main looper until the condition holds (background tasks post their results to it),
	 * for ten seconds at most.
	 */
	public static boolean waitFor(BooleanSupplier condition) throws InterruptedException {
		return waitFor(condition, 10000);
	}

	/**
	 * The same, for the given milliseconds at most.
	 */
	public static boolean waitFor(BooleanSupplier condition, int millis) throws InterruptedException {
		// Each round idles the main looper for 50 ms of virtual time and then sleeps 50 ms of real
		// time, so background threads get real time to finish while their posted results run. For
		// example, 10000 ms gives at most 200 rounds. The condition is checked once more after the
		// loop, so the returned value reflects the final state even when time runs out.
		for (int i = 0; i < millis / 50 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
			Thread.sleep(50);
		}
		return condition.getAsBoolean();
	}

	/**
	 * Taps the last cover of the shelf screen's grid, and returns the intent of the viewer it starts.
	 */
	public static Intent tapCover(Activity shelf) throws InterruptedException {
		ViewGroup grid = shelf.findViewById(R.id.book_shelf_grid);
		// the book's cell comes after the shelf background
		((ViewGroup) grid.getChildAt(grid.getChildCount() - 1)).getChildAt(0).performClick();
		// The click may start the viewer only after work posted to the main looper, so the test
		// polls before taking the intent.
		waitFor(() -> shadowOf(shelf).peekNextStartedActivity() != null);
		return shadowOf(shelf).getNextStartedActivity();
	}

	/**
	 * A book of the book server stand-in, registered on the given shelf as the store registers it.
	 */
	public static HistoryBook registerBook(String id, int groupId, int sortNo) {
		HistoryBook book = new HistoryBook();
		book.setId(id);
		book.setCsid(1);
		// The password is derived from the id: sample001 gives pass001.
		book.setPassword(id.replace("sample", "pass"));
		book.setBookUrl("http://localhost:" + BookServer.PORT + "/books/" + id + "/");
		book.setAuthorString("");
		book.setName(id);
		book.setTitle(id);
		book.setIsDrm(true);
		book.setHavingDownloadMode(true);
		book.setBookGroupId(groupId);
		book.setSortNo(sortNo);
		book.setIsInBookShelf(true);
		// The book is written through HistoryBookModel, so screens that read the shelf or the
		// history find it as a registered book.
		HistoryBookModel.getInstance(context()).insertOrUpdateHistoryBook(book);
		return book;
	}
}
