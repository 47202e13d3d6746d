package com.dalvivo.actibook.viewer.help;

import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.global.AppInfo;

/**
 * Help of the viewer: how to turn pages and zoom, and what the buttons of the bars do. The button
 * in the title bar, like the back key, returns to the book.
 */
public class HelpActivity extends ActiBookBaseActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(AppInfo.getLayoutIdentifier("help"));
		findViewById(AppInfo.getIdIdentifier("go_bookviewer")).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
