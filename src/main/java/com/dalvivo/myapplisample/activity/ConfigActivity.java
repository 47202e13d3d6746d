/*
 * Binds the settings screen to the default SharedPreferences and commits each change as soon as it
 * happens. The two check boxes share setCheckBox. Storage is a radio group that falls back to the
 * main body when no SD card is mounted. Region is four radio buttons, each of which rewrites all
 * four keys. Back looks at BookShelfActivity.shelfName to reopen whichever shelf screen resumed
 * last, then finishes with RESULT_FINISH_PARENT_ACTIVITY.
 */
package com.dalvivo.myapplisample.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.actibook.service.ViewConfigHelper;
import com.dalvivo.actibook.util.StorageUtil;
import com.dalvivo.myapplisample.activity.bookshelf.BookShelfActivity;
import com.dalvivo.myapplisample.shelf.constants.ShelfConstants;

import jp.co.gallavo.R;

/**
 * 設定画面
 * Page-turn style, spread, storage and region, saved at once in the default preferences; the spread
 * also into every registered book, whose own setting the viewer opens it with. Back
 * opens the last shelf screen again, since the caller finished itself.
 */
public class ConfigActivity extends ActiBookBaseActivity {

	// 地域の選択肢とその設定キー（どれか一つだけがtrue）
	private static final int[] REGION_IDS = { R.id.japanese_language, R.id.taiwan_language, R.id.chinese_language,
			R.id.english_language };
	/**
	 * Parallel to REGION_IDS by index: the i-th button writes true to the i-th key. For example,
	 * chinese_language writes is_china_select and english_language writes is_other_select.
	 */
	private static final String[] REGION_KEYS = { "is_japan_select", "is_taiwan_select", "is_china_select",
			"is_other_select" };

	private SharedPreferences mSharedPreferences;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.config);
		mSharedPreferences = PreferenceManager.getDefaultSharedPreferences(this);

		// The default of true for is_rich matches the default that openBook reads, so both agree
		// before the preference is ever saved.
		setCheckBox(R.id.chkRich, R.id.chkRichText, "is_rich", true);
		setCheckBox(R.id.chkSpread, R.id.chkSpreadText, "is_spread", false);

		final RadioGroup radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		// The saved choice is checked before the listener is attached, so this initial check
		// writes nothing.
		radioGroup.check(mSharedPreferences.getBoolean("is_sd_card", false) ? R.id.radiobutton_sd_card
				: R.id.radiobutton_main_body);
		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				boolean isSDCard = checkedId == R.id.radiobutton_sd_card;
				// SDカードが使えない場合は端末内に戻す
				if (isSDCard && !StorageUtil.isSDCardMounted()) {
					new AlertDialog.Builder(ConfigActivity.this).setMessage(R.string.util_outer_alert_no_sd_save_in_phone)
							.setPositiveButton(R.string.util_ok, null).show();
					// This check fires the listener again with the main-body id, and that second
					// call is what saves is_sd_card as false.
					radioGroup.check(R.id.radiobutton_main_body);
					return;
				}
				// commit writes synchronously, so the value is on disk before the next screen
				// reads it.
				mSharedPreferences.edit().putBoolean("is_sd_card", isSDCard).commit();
			}
		});
		// Tapping the label checks its button, which runs the group's listener just like tapping
		// the button itself.
		findViewById(R.id.radiobutton_main_body_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioGroup.check(R.id.radiobutton_main_body);
			}
		});
		findViewById(R.id.radiobutton_sd_card_text).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				radioGroup.check(R.id.radiobutton_sd_card);
			}
		});

		for (int i = 0; i < REGION_IDS.length; i++) {
			final String key = REGION_KEYS[i];
			RadioButton region = (RadioButton) findViewById(REGION_IDS[i]);
			// Initial state is set before the click listener exists, and setChecked does not fire
			// click listeners, so loading writes nothing. If no key is true, no region shows as
			// checked.
			region.setChecked(mSharedPreferences.getBoolean(key, false));
			region.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					SharedPreferences.Editor editor = mSharedPreferences.edit();
					for (String regionKey : REGION_KEYS) {
						// Exactly one key ends up true. For example, tapping taiwan_language
						// writes is_japan_select false, is_taiwan_select true, is_china_select
						// false and is_other_select false in a single commit.
						editor.putBoolean(regionKey, regionKey.equals(key));
					}
					editor.commit();
				}
			});
		}
	}

	/**
	 * The check box saves its preference on change; its label toggles it.
	 */
	private void setCheckBox(int checkBoxId, int textId, final String key, boolean defValue) {
		final CheckBox checkBox = (CheckBox) findViewById(checkBoxId);
		// Set before the listener is attached, so loading the screen neither writes the preference
		// nor rewrites the spread of every book.
		checkBox.setChecked(mSharedPreferences.getBoolean(key, defValue));
		checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				mSharedPreferences.edit().putBoolean(key, isChecked).commit();
				// 見開きはビューアが本ごとに読むので、登録済みの本すべてに書く
				if ("is_spread".equals(key)) {
					ViewConfigHelper helper = new ViewConfigHelper(ConfigActivity.this);
					// Each registered book gets the new value, whatever spread it had before.
					for (HistoryBook book : HistoryBookModel.getInstance(ConfigActivity.this).getHistoryBooks()) {
						helper.setViewSpreadConfig(book.getId(), book.getCsid(), isChecked);
					}
				}
			}
		});
		findViewById(textId).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// toggle fires the change listener, so a tap on the label saves exactly as a tap
				// on the box does.
				checkBox.toggle();
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 戻る: 最後に開いていた本棚画面を開き直す（呼び出し元は終了済み）
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			Intent intent = new Intent(getApplicationContext(), BookShelfActivity.class);
			// When shelfName is neither list screen, the plain BookShelfActivity opens. Only
			// searchWord is passed on, so a reopened BookListActivity gets its defaults: group 0
			// and is_show_all true.
			if ("BookListActivity".equals(BookShelfActivity.shelfName)) {
				intent.setClass(getApplicationContext(), BookListActivity.class);
			} else if ("HistoryBookListActivity".equals(BookShelfActivity.shelfName)) {
				intent.setClass(getApplicationContext(), HistoryBookListActivity.class);
			}
			intent.putExtra("searchWord", getIntent().getStringExtra("searchWord"));
			startActivity(intent);
			// The caller finished itself when it started this screen; this result code is meant to
			// tell it to finish as well.
			setResult(ShelfConstants.RESULT_FINISH_PARENT_ACTIVITY);
			finish();
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
}
