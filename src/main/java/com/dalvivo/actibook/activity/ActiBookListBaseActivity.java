package com.dalvivo.actibook.activity;

import android.app.ListActivity;

/**
 * Base of the library's list screens (ListActivity with the list as @android:id/list).
 */
public class ActiBookListBaseActivity extends ListActivity {
}
