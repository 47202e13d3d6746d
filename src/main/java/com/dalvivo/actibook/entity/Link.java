/*
 * Holds one link-list row: its page, title, URL, kind, comment and target page. Values enter
 * through the four setters. id, comment and goToLinkPageNo have no setter, so each object keeps
 * -1, its initial comment and 0 for them.
 */
package com.dalvivo.actibook.entity;

/**
 * One Link element of link.xml, listed by the link list. A link read from the XML keeps id -1,
 * which hides its comment and target page in the list.
 */
public class Link {

	private int id = -1;
	private int page;
	private String title = "";
	private String url = "";
	private int kind;
	private String comment = "";
	private int goToLinkPageNo;

	public int getId() {
		return id;
	}

	public int getPage() {
		return page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public String getComment() {
		return comment;
	}

	public int getGoToLinkPageNo() {
		return goToLinkPageNo;
	}
}
