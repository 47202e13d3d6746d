/*
 * Describes one clickable rectangle on a page: page number, kind code, the x, y, w, h rectangle,
 * title, URL, an auto flag, the owning book and a local media path. It is Parcelable so it can be
 * put in Intent extras. The private Parcel constructor reads the eleven fields in exactly the
 * order writeToParcel writes them. compareTo orders a sorted list by page, then y, then x.
 * isEquals identifies the same rectangle on the same page of the same book, regardless of title,
 * URL or kind.
 */
package com.dalvivo.actibook.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * One Link element of pagelink.xml: a rectangle on a page that opens a URL, a page, music or a
 * movie. It travels between activities as a Parcelable and sorts by page, then y, then x.
 */
public class PageLink implements Parcelable, Comparable<PageLink> {

	private int pageNo;
	private int kind;
	private float x;
	private float y;
	private float w;
	private float h;
	private String title = "";
	private String url = "";
	private boolean isAuto = false;
	private String bookId;
	private String path; // local file of the link's media

	public PageLink() {
	}

	private PageLink(Parcel in) {
		pageNo = in.readInt();
		kind = in.readInt();
		x = in.readFloat();
		y = in.readFloat();
		w = in.readFloat();
		h = in.readFloat();
		title = in.readString();
		url = in.readString();
		// isAuto travels as an int: it is written as 1 or 0, and any non-zero value reads back as
		// true.
		isAuto = in.readInt() != 0;
		bookId = in.readString();
		path = in.readString();
	}

	public static final Parcelable.Creator<PageLink> CREATOR = new Parcelable.Creator<PageLink>() {
		public PageLink createFromParcel(Parcel in) {
			return new PageLink(in);
		}

		public PageLink[] newArray(int size) {
			return new PageLink[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * Any new field must be written here and read in the Parcel constructor at the same position,
	 * or every later field is read into the wrong slot.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(pageNo);
		dest.writeInt(kind);
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeFloat(w);
		dest.writeFloat(h);
		dest.writeString(title);
		dest.writeString(url);
		dest.writeInt(isAuto ? 1 : 0);
		dest.writeString(bookId);
		dest.writeString(path);
	}

	public int compareTo(PageLink another) {
		// Page decides first, e.g. any link on page 2 sorts before one on page 3, whatever their
		// positions.
		if (pageNo != another.pageNo) {
			return pageNo < another.pageNo ? -1 : 1;
		}
		// Only exactly equal y values fall through to x, e.g. two links both at y 10.0 are then
		// ordered by ascending x.
		if (y != another.y) {
			return Float.compare(y, another.y);
		}
		return Float.compare(x, another.x);
	}

	/**
	 * Same book, page and rectangle.
	 */
	public boolean isEquals(PageLink another) {
		// Floats are compared with ==, so the rectangle must match exactly; title, URL, kind, auto
		// and path are ignored.
		return another != null
				&& (bookId == null ? another.bookId == null : bookId.equals(another.bookId))
				&& pageNo == another.pageNo && x == another.x && y == another.y
				&& w == another.w && h == another.h;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public int getKind() {
		return kind;
	}

	public void setKind(int kind) {
		this.kind = kind;
	}

	public float getX() {
		return x;
	}

	public void setX(float x) {
		this.x = x;
	}

	public float getY() {
		return y;
	}

	public void setY(float y) {
		this.y = y;
	}

	public float getW() {
		return w;
	}

	public void setW(float w) {
		this.w = w;
	}

	public float getH() {
		return h;
	}

	public void setH(float h) {
		this.h = h;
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

	public boolean isAuto() {
		return isAuto;
	}

	public void setAuto(boolean isAuto) {
		this.isAuto = isAuto;
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}
}
