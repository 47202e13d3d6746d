/*
 * Value object for a text block: page number, integer rectangle and the text itself. equals and
 * hashCode both use all six fields, so Texts behave correctly as keys in hash sets and maps.
 */
package com.dalvivo.actibook.entity;

/**
 * One text block of a page's text XML with its rectangle, used for search hits and highlights.
 * Two Texts are equal when all their fields are equal.
 */
public class Text {

	private int pageNum;
	private int x;
	private int y;
	private int w;
	private int h;
	private String text = "";

	@Override
	public boolean equals(Object o) {
		if (this == o) {
			return true;
		}
		if (!(o instanceof Text)) {
			return false;
		}
		Text t = (Text) o;
		return pageNum == t.pageNum && x == t.x && y == t.y && w == t.w && h == t.h
				&& (text == null ? t.text == null : text.equals(t.text));
	}

	@Override
	public int hashCode() {
		// Folds each field in with multiplier 31, and int overflow simply wraps. Equal Texts
		// always give the same value because the same fields feed both this method and equals.
		return ((((pageNum * 31 + x) * 31 + y) * 31 + w) * 31 + h) * 31 + (text == null ? 0 : text.hashCode());
	}

	public int getPageNum() {
		return pageNum;
	}

	public void setPageNum(int pageNum) {
		this.pageNum = pageNum;
	}

	public int getX() {
		return x;
	}

	public void setX(int x) {
		this.x = x;
	}

	public int getY() {
		return y;
	}

	public void setY(int y) {
		this.y = y;
	}

	public int getW() {
		return w;
	}

	public void setW(int w) {
		this.w = w;
	}

	public int getH() {
		return h;
	}

	public void setH(int h) {
		this.h = h;
	}

	public String getText() {
		return text;
	}

	public void setText(String text) {
		this.text = text;
	}
}
