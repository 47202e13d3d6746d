/*
 * Describes one background-music track as a Parcelable so it can ride in an Intent extra to the
 * music service. The private Parcel constructor reads the fields in exactly the order
 * writeToParcel writes them: bookId, pageNo, path, type, currentPosition. Adding or reordering a
 * field must change both. isEquals decides whether a request names the same track, ignoring the
 * playback position.
 */
package com.dalvivo.actibook.bgm.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A track for BgmService: type 1 book music, 2 page music, 3 link music, 4 page-link music,
 * with the position to resume from.
 */
public class BgmInfo implements Parcelable {

	private String bookId;
	private int pageNo;
	private String path;
	private int type;
	private int currentPosition;

	public BgmInfo() {
	}

	private BgmInfo(Parcel in) {
		bookId = in.readString();
		pageNo = in.readInt();
		path = in.readString();
		type = in.readInt();
		currentPosition = in.readInt();
	}

	public static final Parcelable.Creator<BgmInfo> CREATOR = new Parcelable.Creator<BgmInfo>() {
		public BgmInfo createFromParcel(Parcel in) {
			return new BgmInfo(in);
		}

		public BgmInfo[] newArray(int size) {
			return new BgmInfo[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * The order here must match the Parcel constructor field for field, or values land in the
	 * wrong fields on the receiving side.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(bookId);
		dest.writeInt(pageNo);
		dest.writeString(path);
		dest.writeInt(type);
		dest.writeInt(currentPosition);
	}

	/**
	 * Same track: same book, page, file and type. The position does not count.
	 */
	public boolean isEquals(BgmInfo another) {
		// Null book ids or paths match only each other, e.g. two infos with a null path and the
		// same book, page and type are equal.
		return another != null && pageNo == another.pageNo && type == another.type
				&& (bookId == null ? another.bookId == null : bookId.equals(another.bookId))
				&& (path == null ? another.path == null : path.equals(another.path));
	}

	public String getBookId() {
		return bookId;
	}

	public void setBookId(String bookId) {
		this.bookId = bookId;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}
}
