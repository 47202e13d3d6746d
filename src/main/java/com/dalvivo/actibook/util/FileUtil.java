package com.dalvivo.actibook.util;

import java.io.File;
import java.util.Arrays;

/**
 * Deletes cache files and folders.
 */
public class FileUtil {

	/**
	 * Deletes a file, or a folder with all it holds.
	 */
	public static void deleteFile(File file) {
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				deleteFile(f);
			}
		}
		file.delete();
	}

	/**
	 * Deletes everything in the folder except the files directly in it whose names are given.
	 */
	public static void deleteFileDistinctSpecifiedFiles(File dir, String[] keepNames) {
		File[] files = dir.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (!Arrays.asList(keepNames).contains(f.getName())) {
				deleteFile(f);
			}
		}
	}

	/**
	 * Same as {@link #deleteFileDistinctSpecifiedFiles(File, String[])}, for a book without cache.
	 */
	public static void deleteFileDistinctSpecifiedFilesForNoCache(File dir, String[] keepNames) {
		deleteFileDistinctSpecifiedFiles(dir, keepNames);
	}
}
