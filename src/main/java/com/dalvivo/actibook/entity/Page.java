/*
 * Holds one page entry: the owning book, the page number, optional movie and music file names, and
 * whether its movie is downloaded and how large it is.
 */
package com.dalvivo.actibook.entity;

/**
 * One Page element of pages.xml, plus the download state of its movie that PageModel keeps.
 * Movie and music stay null when the page has none.
 */
public class Page {

	private String bookID;
	private int pageNo;
	private String movie;
	private String music;
	/**
	 * Independent of movie; callers set it, and nothing here checks that the page has a movie.
	 */
	private boolean isDownloadVideo = false;
	/**
	 * Kept as text, like the header value it comes from; parse it before comparing sizes.
	 */
	private String movieSize; // Content-Length of the movie as text

	public String getBookID() {
		return bookID;
	}

	public void setBookID(String bookID) {
		this.bookID = bookID;
	}

	public int getPageNo() {
		return pageNo;
	}

	public void setPageNo(int pageNo) {
		this.pageNo = pageNo;
	}

	public String getMovie() {
		return movie;
	}

	public void setMovie(String movie) {
		this.movie = movie;
	}

	public String getMusic() {
		return music;
	}

	public void setMusic(String music) {
		this.music = music;
	}

	public boolean isDownloadVideo() {
		return isDownloadVideo;
	}

	public void setDownloadVideo(boolean isDownloadVideo) {
		this.isDownloadVideo = isDownloadVideo;
	}

	public String getMovieSize() {
		return movieSize;
	}

	public void setMovieSize(String movieSize) {
		this.movieSize = movieSize;
	}
}
