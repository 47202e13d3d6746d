/*
 * Holds one table-of-contents row: its title, the page it jumps to and its nesting level.
 */
package com.dalvivo.actibook.entity;

/**
 * One entry of the table of contents (icontent.xml). destPage -99999 means the entry has no
 * destination.
 */
public class Content {

	/**
	 * Initialised so that getTitle does not return null unless setTitle was given null.
	 */
	private String title = "";
	private int destPage;
	private int level;

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public int getDestPage() {
		return destPage;
	}

	public void setDestPage(int destPage) {
		this.destPage = destPage;
	}

	public void setLevel(int level) {
		this.level = level;
	}
}
