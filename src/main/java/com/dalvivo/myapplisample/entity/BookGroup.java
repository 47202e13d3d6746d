/*
 * A data holder for one shelf: id (0..2 in BookGroupModel), display name, sort position, and
 * whether it is the shelf now shown. The setters accept any value.
 */
package com.dalvivo.myapplisample.entity;

/**
 * One shelf of the bookshelf, as BookGroupModel keeps it and the group list shows it.
 */
public class BookGroup {

	private int ID;
	private String bookGroupName = "";
	private int sortNo;
	/**
	 * Not stored by BookGroupModel, so each read from the database starts as false.
	 */
	private boolean isSelectedGroup = false; // the shelf now shown

	public int getID() {
		return ID;
	}

	public void setID(int iD) {
		ID = iD;
	}

	public String getBookGroupName() {
		return bookGroupName;
	}

	public void setBookGroupName(String bookGroupName) {
		this.bookGroupName = bookGroupName;
	}

	public int getSortNo() {
		return sortNo;
	}

	public void setSortNo(int sortNo) {
		this.sortNo = sortNo;
	}

	public boolean isSelectedGroup() {
		return isSelectedGroup;
	}

	public void setSelectedGroup(boolean isSelectedGroup) {
		this.isSelectedGroup = isSelectedGroup;
	}
}
