/*
 * A queued download task: HttpDownloadManager hands itself over through setDownloadManager, later
 * calls executeAction on the main thread, and expects downloadCompleted from the task when it
 * ends.
 */
package com.dalvivo.actibook.service.interfaces;

import com.dalvivo.actibook.service.asynctask.mgr.HttpDownloadManager;

public interface HttpDownloader {
	/**
	 * Called by the manager when the task is queued; the task reports its start and end to it.
	 */
	public void setDownloadManager(HttpDownloadManager downloadManager);

	public HttpDownloadManager getDownloadManager();

	/**
	 * Starts the task. Called by the manager on the main thread.
	 */
	public void executeAction();
}
