/*
 * Pairs a file name with the folder it is listed under; both stay null until set.
 */
package com.dalvivo.actibook.entity;

/**
 * One file of filelist.xml with the folder it belongs to.
 */
public class FileList {

	private String foldername;
	private String file;

	public String getFoldername() {
		return foldername;
	}

	public void setFoldername(String foldername) {
		this.foldername = foldername;
	}

	public String getFile() {
		return file;
	}

	public void setFile(String file) {
		this.file = file;
	}
}
