/*
 * Holds three independent flags, each false until its setter is called; the sample-book and
 * contents flags can be read back through their is methods.
 */
package com.dalvivo.actibook.util;

/**
 * What BookUtil.reloadBook found and purged. Every flag starts false.
 */
public class BookReloadResult {

	private boolean isSampleBookReloaded = false;
	private boolean isContentsReloaded = false;
	/**
	 * Set through setIBookXMLReloaded like the other two flags.
	 */
	private boolean isIBookXMLReloaded = false;

	public boolean isSampleBookReloaded() {
		return isSampleBookReloaded;
	}

	public void setSampleBookReloaded(boolean isSampleBookReloaded) {
		this.isSampleBookReloaded = isSampleBookReloaded;
	}

	public boolean isContentsReloaded() {
		return isContentsReloaded;
	}

	public void setContentsReloaded(boolean isContentsReloaded) {
		this.isContentsReloaded = isContentsReloaded;
	}

	public void setIBookXMLReloaded(boolean isIBookXMLReloaded) {
		this.isIBookXMLReloaded = isIBookXMLReloaded;
	}
}
