/*
 * Snapshot of the one media item the app is playing now. It holds whether it plays, which book and
 * page, playback position and length, the type code, file path and URL, the link rectangle of an
 * embedded movie, and whether the movie was tapped. It is Parcelable, so the private Parcel
 * constructor must read the thirteen fields in the same order writeToParcel writes them. reset
 * returns every field to the value a new instance has, so one object can be reused rather than
 * replaced.
 */
package com.dalvivo.actibook.media.entity;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * What the app is playing now: one per application. mediaType is 0 for nothing, 3 link music,
 * 4 page-link music, 5 a movie embedded in the page (x, y, w, h give its link rectangle).
 */
public class MediaState implements Parcelable {

	private boolean isPlaying;
	private String bookId;
	private int pageNo;
	private int currentPosition;
	private int duration;
	private int mediaType;
	private String path;
	private String url;
	private float x;
	private float y;
	private float w;
	private float h;
	private boolean isMovieClicked;

	public MediaState() {
	}

	private MediaState(Parcel in) {
		// Booleans travel as ints, 1 or 0, and any non-zero value reads back as true.
		isPlaying = in.readInt() != 0;
		bookId = in.readString();
		pageNo = in.readInt();
		currentPosition = in.readInt();
		duration = in.readInt();
		mediaType = in.readInt();
		path = in.readString();
		url = in.readString();
		x = in.readFloat();
		y = in.readFloat();
		w = in.readFloat();
		h = in.readFloat();
		isMovieClicked = in.readInt() != 0;
	}

	public static final Parcelable.Creator<MediaState> CREATOR = new Parcelable.Creator<MediaState>() {
		public MediaState createFromParcel(Parcel in) {
			return new MediaState(in);
		}

		public MediaState[] newArray(int size) {
			return new MediaState[size];
		}
	};

	public int describeContents() {
		return 0;
	}

	/**
	 * A new field must be written here and read in the Parcel constructor at the same position, or
	 * every later field lands in the wrong slot.
	 */
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(isPlaying ? 1 : 0);
		dest.writeString(bookId);
		dest.writeInt(pageNo);
		dest.writeInt(currentPosition);
		dest.writeInt(duration);
		dest.writeInt(mediaType);
		dest.writeString(path);
		dest.writeString(url);
		dest.writeFloat(x);
		dest.writeFloat(y);
		dest.writeFloat(w);
		dest.writeFloat(h);
		dest.writeInt(isMovieClicked ? 1 : 0);
	}

	/**
	 * Back to "nothing playing".
	 */
	public void reset() {
		// Matches the no-argument constructor's defaults exactly, e.g. mediaType 0 for nothing
		// playing, so a reset state and a new one are indistinguishable.
		isPlaying = false;
		bookId = null;
		pageNo = 0;
		currentPosition = 0;
		duration = 0;
		mediaType = 0;
		path = null;
		url = null;
		x = 0;
		y = 0;
		w = 0;
		h = 0;
		isMovieClicked = false;
	}

	public boolean isPlaying() {
		return isPlaying;
	}

	public void setPlaying(boolean isPlaying) {
		this.isPlaying = isPlaying;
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

	public int getCurrentPosition() {
		return currentPosition;
	}

	public void setCurrentPosition(int currentPosition) {
		this.currentPosition = currentPosition;
	}

	public int getDuration() {
		return duration;
	}

	public void setDuration(int duration) {
		this.duration = duration;
	}

	public int getMediaType() {
		return mediaType;
	}

	public void setMediaType(int mediaType) {
		this.mediaType = mediaType;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public void setUrl(String url) {
		this.url = url;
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

	public boolean isMovieClicked() {
		return isMovieClicked;
	}

	public void setMovieClicked(boolean isMovieClicked) {
		this.isMovieClicked = isMovieClicked;
	}
}
