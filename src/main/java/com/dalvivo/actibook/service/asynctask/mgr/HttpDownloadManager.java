/*
 * Throttles download tasks. addTask queues a task, and startTasks takes tasks off the queue while
 * fewer than the limit are running, counting each as running at once and posting its executeAction
 * to the main thread. A task must call downloadCompleted once when it ends, which frees its slot
 * and starts the next task. A missing call keeps the slot taken, and an extra call lets one more
 * task run than the limit.
 */
package com.dalvivo.actibook.service.asynctask.mgr;

import android.os.Handler;
import android.os.Looper;

import com.dalvivo.actibook.service.interfaces.HttpDownloader;

import java.util.LinkedList;

/**
 * Queues download tasks and starts at most a set number of them at a time. A task is started on
 * the main thread and holds its slot until it calls {@link #downloadCompleted()}.
 */
public class HttpDownloadManager {

	/**
	 * Dispatcher shared by every manager; it starts the tasks on the main thread.
	 */
	private static final Handler mDispatcher = new Handler(Looper.getMainLooper());

	private final LinkedList<HttpDownloader> mTasks = new LinkedList<HttpDownloader>();
	/**
	 * Lowering this stops no running task; it only holds back new ones until the running count
	 * falls below it.
	 */
	private int mMaxTaskNumber = 3;
	private int mRunningTaskNumber = 0;
	private boolean mIsDestroyed = false;

	/**
	 * Returns the identity hash of the shared dispatcher.
	 */
	public static int getDownloadServiceHashCode() {
		// The dispatcher is static, so every manager returns the same value.
		return System.identityHashCode(mDispatcher);
	}

	/**
	 * Queues a task and gives it this manager. Does nothing once the manager is destroyed.
	 */
	public synchronized void addTask(HttpDownloader task) {
		if (mIsDestroyed) {
			return;
		}
		task.setDownloadManager(this);
		mTasks.offer(task);
		startTasks();
	}

	public synchronized void setMaxTaskNumber(int maxTaskNumber) {
		mMaxTaskNumber = maxTaskNumber;
		startTasks();
	}

	/**
	 * Called by a task when its work begins. Its slot was already taken when it was started.
	 */
	public void downloadStarted() {
	}

	/**
	 * Called by a task when its work ends: frees its slot and starts the next queued task.
	 */
	public synchronized void downloadCompleted() {
		mRunningTaskNumber--;
		startTasks();
	}

	/**
	 * Drops the queued tasks; the started ones run on.
	 */
	public synchronized void deleteTasks() {
		mTasks.clear();
	}

	/**
	 * Drops the queued tasks and starts no more.
	 */
	public synchronized void destroy() {
		mIsDestroyed = true;
		// A task already posted to the dispatcher still runs after this.
		mTasks.clear();
	}

	private void startTasks() {
		while (!mIsDestroyed && mRunningTaskNumber < mMaxTaskNumber && !mTasks.isEmpty()) {
			final HttpDownloader task = mTasks.poll();
			// Counted before the runnable runs, so a posted task holds a slot even while it waits
			// on the main thread. Example: limit 3 and five tasks added gives three posted and two
			// queued, and each downloadCompleted posts one more.
			mRunningTaskNumber++;
			mDispatcher.post(new Runnable() {
				public void run() {
					task.executeAction();
				}
			});
		}
	}
}
