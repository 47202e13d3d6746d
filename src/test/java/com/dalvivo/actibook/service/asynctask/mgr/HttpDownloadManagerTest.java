/*
 * Checks HttpDownloadManager's limit on running tasks with a Task that only records its start and
 * reports completion when told. queue builds a manager, adds tasks and idles the main looper.
 * Afterwards mStarted shows which tasks have started, in order.
 */
package com.dalvivo.actibook.service.asynctask.mgr;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dalvivo.actibook.service.interfaces.HttpDownloader;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/**
 * The queue of the download manager: at most N tasks run, the next starts when one completes.
 */
@RunWith(RobolectricTestRunner.class)
public class HttpDownloadManagerTest {

	/**
	 * Shared by all tasks of one test, in the order they started.
	 */
	private final List<Task> mStarted = new ArrayList<Task>();

	/**
	 * Records its start; completes when the test says so, as a download task does in onPostExecute.
	 */
	private class Task implements HttpDownloader {
		private HttpDownloadManager mManager;

		public void setDownloadManager(HttpDownloadManager downloadManager) {
			mManager = downloadManager;
		}

		public HttpDownloadManager getDownloadManager() {
			return mManager;
		}

		/**
		 * The manager must start tasks on the main looper. downloadStarted is called so the
		 * manager counts this task as running.
		 */
		public void executeAction() {
			assertSame(Looper.getMainLooper(), Looper.myLooper());
			mManager.downloadStarted();
			mStarted.add(this);
		}

		/**
		 * Completion frees a slot, but the next queued task starts only once the looper is idled.
		 */
		void complete() {
			mManager.downloadCompleted();
		}
	}

	private HttpDownloadManager queue(int max, int count) {
		HttpDownloadManager mgr = new HttpDownloadManager();
		mgr.setMaxTaskNumber(max);
		for (int i = 0; i < count; i++) {
			mgr.addTask(new Task());
		}
		shadowOf(Looper.getMainLooper()).idle();
		return mgr;
	}

	@Test
	public void runsAtMostMaxTasksAndStartsTheNextOnCompletion() {
		// With a limit of 2 and 4 tasks, two start; one completion starts the third, and two more
		// start the fourth, the last one left.
		queue(2, 4);
		assertEquals(2, mStarted.size());
		mStarted.get(0).complete();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(3, mStarted.size());
		mStarted.get(1).complete();
		mStarted.get(2).complete();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(4, mStarted.size());
	}

	@Test
	public void deleteTasksDropsTheQueuedTasks() {
		HttpDownloadManager mgr = queue(1, 3);
		// deleteTasks drops the two waiting tasks but not the running one. Its completion starts
		// nothing, yet a task added afterwards still runs.
		mgr.deleteTasks();
		mStarted.get(0).complete();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, mStarted.size());
		mgr.addTask(new Task());
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(2, mStarted.size());
	}
}
