/*
 * Finishes inside onCreate without showing anything. It returns result_status_code as the result
 * code, or RESULT_CANCELED when the link carries none, and passes its own intent as the data.
 */
package com.dalvivo.myapplisample.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * Receives the app's own scheme link that BookRegisterTopActivity starts for a result, and hands
 * its result_status_code back as the result, with the link's extras as the result data.
 */
public class SchemeResultActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setResult(getIntent().getIntExtra("result_status_code", RESULT_CANCELED), getIntent());
		finish();
	}
}
