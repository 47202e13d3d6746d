/*
 * Holds one log event: a book URL, an hl value, and a category, action and label triple. It is
 * built through the constructors and written out with params as a nested object.
 */
package com.dalvivo.actibook.maplog;

import java.io.Serializable;

/**
 * One map-log record. AWSIntentService writes it with Gson, so the field names are the names in
 * the record.
 */
public class MapLogBean implements Serializable {

	private static final long serialVersionUID = 1L;

	public String bookUrl;
	public String hl;
	/**
	 * The fields are public and mutable, so they can still be changed after construction and
	 * before the record is written.
	 */
	public Params params;

	public MapLogBean(String bookUrl, String hl, Params params) {
		this.bookUrl = bookUrl;
		this.hl = hl;
		this.params = params;
	}

	/**
	 * The event of the record. value is not set.
	 */
	public static class Params implements Serializable {

		private static final long serialVersionUID = 1L;

		public String category;
		public String action;
		public String label;
		public String value;

		public Params(String category, String action, String label) {
			this.category = category;
			this.action = action;
			this.label = label;
		}
	}
}
