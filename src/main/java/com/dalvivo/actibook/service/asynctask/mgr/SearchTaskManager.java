package com.dalvivo.actibook.service.asynctask.mgr;

import com.dalvivo.actibook.service.asynctask.SearchTask;
import com.dalvivo.actibook.viewer.search.TextSearchActivity;

import java.util.LinkedList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.RejectedExecutionException;

/**
 * Queues search tasks and runs them one at a time on a single-thread executor. mLastTask holds the
 * task that emptied the queue. The UI thread adds and the worker takes, so the queue and the running
 * flag are only used while holding this manager.
 */
public class SearchTaskManager {
	
	private LinkedList<SearchTask> tasks = new LinkedList<SearchTask>();
	private boolean isRunning = false;
	
	ExecutorService mService = Executors.newFixedThreadPool(1);
	TextSearchActivity mTextSearch;
	
	private SearchTask mLastTask = null;

	public SearchTaskManager(TextSearchActivity textSearch) {
		super();
		this.mTextSearch = textSearch;
	}

	/**
	 * Drops only queued tasks; a task already executing finishes.
	 */
	public synchronized void deleteTasks() {
		tasks.clear();
	}

	public void destroy() {
		if (!mService.isShutdown()) {
			mService.shutdown();
		}
	}

	public synchronized void addTask(SearchTask task) {
		try {
			tasks.offer(task);
		} catch (RejectedExecutionException e) {
			e.printStackTrace();
		}

		// A worker is submitted only if none is running. After destroy, added tasks stay queued
		// and never run.
		if (!isRunning && !mService.isShutdown()) {
			mService.submit(new DoTask());
		}
	}

	class DoTask implements Runnable {
		public void run() {
			isRunning = true;
			while (!isDrained()) {
				// While SearchTask is unavailable, the loop keeps spinning without taking a task.
				if (SearchTask.isAvailable()) {
					SearchTask task;
					synchronized (SearchTaskManager.this) {
						task = tasks.poll();
						if (tasks.peek() == null) {
							mLastTask = task;
						}
					}
					if (task != null) {
						task.execute();
					}
				}
			}
		}
	}

	/**
	 * The worker stops in the same step that finds the queue empty, so a task that addTask queues
	 * after it submits a new worker.
	 */
	private synchronized boolean isDrained() {
		isRunning = !tasks.isEmpty();
		return !isRunning;
	}

	public synchronized int size() {
		return this.tasks.size();
	}

	public SearchTask getmLastTask() {
		return mLastTask;
	}
	
	
}
