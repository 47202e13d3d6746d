/*
 * Runs SystemFileDownloadTask.downloadSystemFiles directly on the test thread against the local
 * book server, for sample001 at csid 1. It checks that page music, page movies and the files of an
 * HTML5 folder were written under the book's Storage. The list file paths passed in come from
 * PathUtil, and the files are then located through Storage and FileCache.
 */
package com.dalvivo.actibook.service.asynctask;

import com.dalvivo.TestHost;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.FileCache;
import com.dalvivo.actibook.util.PathUtil;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.stubs.BookServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.File;

import static org.junit.Assert.assertTrue;

/**
 * The last stage of the whole-book download, built as CollectiveFileDownloader builds it, on a book
 * whose pages.xml and filelist.xml are not cached yet.
 */
@RunWith(RobolectricTestRunner.class)
public class SystemFileDownloadTaskTest {

	@Test
	public void pageMusicMoviesAndHtml5FilesAreFetchedFromTheirOwnLists() throws Exception {
		TestHost.startServer();
		String id = "sample001";
		Storage storage = new Storage(StorageUtil.getCacheDir(id, 1));
		// The result callback does nothing, since downloadSystemFiles is called directly and its
		// boolean is checked.
		SystemFileDownloadTask task = new SystemFileDownloadTask(result -> { }, PathUtil.getLinkFilePath(id, 1),
				PathUtil.getPageLinkFilePath(id, 1), PathUtil.getPagesFilePath(id, 1), PathUtil.getFileListLinkFilePath(id, 1),
				"http://localhost:" + BookServer.PORT + "/books/" + id + "/", id, 1, storage, "",
				DeviceUtil.getDeviceId(TestHost.context()), true, true);
		assertTrue(task.downloadSystemFiles());
		// Music and movie names go through FileCache.replaceSystemFileName to find the name they
		// are stored under. The HTML5 file's path joins the folder and file given by filelist.xml.
		assertTrue(new File(FileCache.replaceSystemFileName(storage.getCacheSystemPath("page1.mp3"))).length() > 0);
		assertTrue(new File(FileCache.replaceSystemFileName(storage.getCacheMoviePath(id, 1, "page3.mp4"))).length() > 0);
		assertTrue(new File(storage.getCacheLocalHtml5Path(id, 1, "html5app") + "/js/app.js").length() > 0);
	}
}
