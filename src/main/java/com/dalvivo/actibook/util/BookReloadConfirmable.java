package com.dalvivo.actibook.util;

/**
 * A screen that asks whether to reload a book whose contents changed.
 */
public interface BookReloadConfirmable {
	/**
	 * The user agreed to the reload in BookUtil.showReloadConfirmDialog.
	 */
	public void BookReloadConfirmed();
}
