/*
 * Checked exception whose message names the missing value, the book id or the book URL.
 */
package com.dalvivo.actibook.api.exception;

/**
 * Thrown by Viewer.start when the viewer cannot be started.
 */
public class Viewer_Exception extends Exception {

	private static final long serialVersionUID = 1L;

	public Viewer_Exception(String message) {
		super(message);
	}
}
