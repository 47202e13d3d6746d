package com.dalvivo.actibook.activity;

import android.app.Activity;
import android.content.SharedPreferences;

/**
 * Base of the library's screens and of the shelf screens. It keeps the lifecycle of Activity as it
 * is; onResume and onPause stay protected so that subclasses may keep them protected.
 */
public class ActiBookBaseActivity extends Activity {
	/**
	 * The private "bookstate" preferences in which the viewer keeps the last page.
	 */
	protected SharedPreferences bookStatePreferences;
}
