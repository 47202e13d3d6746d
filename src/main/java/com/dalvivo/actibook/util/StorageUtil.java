/*
 * Builds and creates per-book cache directory paths, either on external storage or in device
 * storage, choosing between them from the "is_sd_card" preference and whether a card is present.
 * getCacheDir is the entry point: it may clear that preference, then hands off to
 * getSDCardCacheDir or getBodyCacheDir, which both lay paths out as base/region folder/bookId. A
 * device-name list from AppInfo switches both builders and the mount check to an alternate layout
 * that uses an external_sd subfolder. Each directory is made through createDirIfNotExists, which
 * also places a .nomedia file in it.
 */
package com.dalvivo.actibook.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.widget.Toast;

import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.global.AppInfo;

import java.io.File;
import java.io.IOException;

public class StorageUtil {
	/**
	 * Read once when the class loads, so a later change of the external storage root is not
	 * reflected.
	 */
	public static final String SD_CARD_DIR = Environment.getExternalStorageDirectory().getPath();

	/**
	 * 端末内、SDカード内のキャッシュファイル保存場所を生成します<br>
	 * 端末内、SDカードの設定はSharedPreferencesから読み込みます
	 * @param bookId
	 * @return
	 */
	public static String getCacheDir(String bookId, int bookCsId) {
		Context context = AppApplication.getInstance().getApplicationContext();
		SharedPreferences sharedPreferences =
				PreferenceManager.getDefaultSharedPreferences(context);

		// A missing key reads as false, so device storage is used until the preference is set.
		boolean isSetSDCard = sharedPreferences.getBoolean("is_sd_card", false);

		//SDカードをマウントしていない場合は引数問わず端末内に保存
		if(isSetSDCard && !isSDCardMounted()) {
			// commit() writes the reset synchronously, so later calls go straight to device
			// storage and this notice appears only once per missing card. Only the application
			// context is at hand, which can show a toast but no dialog.
			isSetSDCard = false;
			sharedPreferences.edit().putBoolean("is_sd_card", false).commit();
			Toast.makeText(context, AppInfo.getString("util_outer_alert_no_sd_save_in_phone"), Toast.LENGTH_LONG).show();
		}

		String cacheDir;
		// isSetSDCard already reflects the reset above, so a missing card never leads to an SD
		// path here.
		if(isSetSDCard) {
			cacheDir = getSDCardCacheDir(bookId, bookCsId);
		} else {
			cacheDir = getBodyCacheDir(bookId, bookCsId);
		}

		createDirIfNotExists(cacheDir);
		return cacheDir;
	}

	/**
	 * 外部ストレージがマウントされているかどうかを返します
	 * @return
	 */
	public static boolean isSDCardMounted() {
		// On listed devices the card counts as mounted only if a LOST.DIR folder exists under
		// Storage.SD_CARD_DIR/external_sd; elsewhere the external storage state must equal
		// MEDIA_MOUNTED.
		if(isExistInternalStorage()) {
			// 内部ストレージに外部ストレージがある端末の場合
			return FileCache.isExists(new StringBuilder(Storage.SD_CARD_DIR).append("/external_sd/LOST.DIR/").toString());
		}
		else {
			// 普通のAndroid端末
			return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
		}
	}
	
	/**
	 * Example: package "p", bookCsid equal to AppConstants.China and bookId "b" give
	 * SD_CARD_DIR/p/cn.books.example/b, or SD_CARD_DIR/external_sd/p/cn.books.example/b on listed
	 * devices; any other bookCsid adds no region folder.
	 */
	public static String getSDCardCacheDir(String bookId, int bookCsid) {
	  StringBuffer sdDir = new StringBuffer();
      String packageName = AppApplication.getInstance().getPackageName();
      if(isExistInternalStorage()) {//内部ストレージがある場合
    	  //外部ストレージのID(external_sd)が書き込み先パスに含まれる
    	  sdDir.append(SD_CARD_DIR + "/external_sd/" + packageName);
      } else {
		  sdDir.append(SD_CARD_DIR + "/" + packageName);
      }
      
      if(bookCsid == AppConstants.Singapore){
    	  sdDir.append("/");
    	  sdDir.append("en.books.example");
      }else if(bookCsid == AppConstants.China){
    	  sdDir.append("/");
    	  sdDir.append("cn.books.example");
      }else if(bookCsid == AppConstants.Taiwan){
    	  sdDir.append("/");
    	  sdDir.append("tw.books.example");
      }
      createDirIfNotExists(sdDir.toString());
      // A null or empty bookId leaves the path at the region level, and that directory is
      // returned.
      if(bookId != null && !"".equals(bookId)){
	      sdDir.append("/");
	      sdDir.append(bookId);
      }
      createDirIfNotExists(sdDir.toString());
      return sdDir.toString();
    }
	
	/**
	 * Same layout as getSDCardCacheDir, but based on the app's own cache directory, except on
	 * listed devices, where it starts at SD_CARD_DIR/package without external_sd.
	 */
	public static String getBodyCacheDir(String bookId, int bookCsid) {
		  StringBuffer bodyCacheDir = new StringBuffer();
		  String packageName = AppApplication.getInstance().getPackageName();
		  if(isExistInternalStorage()) {//内部ストレージがある場合
			bodyCacheDir.append(SD_CARD_DIR + "/" + packageName);
		  } else {
			String cacheDir = AppApplication.getInstance().getCacheDir().toString();
			bodyCacheDir.append(cacheDir);
		  }
		  
		  if(bookCsid == AppConstants.Singapore){
			  bodyCacheDir.append("/");
			  bodyCacheDir.append("en.books.example");
		  }else if(bookCsid == AppConstants.China){
			  bodyCacheDir.append("/");
			  bodyCacheDir.append("cn.books.example");
		  }else if(bookCsid == AppConstants.Taiwan){
			  bodyCacheDir.append("/");
			  bodyCacheDir.append("tw.books.example");
		  }
		  createDirIfNotExists(bodyCacheDir.toString());
	      if(bookId != null && !"".equals(bookId)){
	    	  bodyCacheDir.append("/");
	    	  bodyCacheDir.append(bookId);
		  }
	      createDirIfNotExists(bodyCacheDir.toString());
	      return bodyCacheDir.toString();
	  }	

	// SDカードか端末内部にある、絶対パスでファイルを保存するディレクトリを取得
	public static String getCachePath(String bookId, int bookCsId, String fileName) {
		// Goes through getCacheDir, so it can clear the SD preference, show the toast and create
		// directories.
		return new StringBuilder(getCacheDir(bookId, bookCsId)).append("/").append(fileName).toString();
	}

	private static boolean isExistInternalStorage() {
		// Build.DEVICE must equal an entry exactly, case included; an empty array puts no device
		// on the alternate layout.
		String[] internalDeviceName = AppInfo.getStringArray("get_internal_sd_device_name");

		for(int i = 0; i < internalDeviceName.length; i++) {
			if(Build.DEVICE.equals(internalDeviceName[i])) {
				return true;
			}
		}
		return false;
	}

	/**
	 * The result of mkdirs is not checked; if the directory could not be made, createNewFile
	 * throws and the IOException is only printed.
	 */
	private static void createDirIfNotExists(String dirPath) {
		File dir = new File(dirPath);

		if(!dir.exists()) {
			dir.mkdirs();
		}

		//メディアスキャンさせないよう.nomedia ファイルを作成
		File noCacheFile = new File(new StringBuilder(dirPath).append("/.nomedia").toString());
		try {
			// Returns false without error when .nomedia already exists, so repeated calls are
			// harmless.
			noCacheFile.createNewFile();
		} catch(IOException e) {
			e.printStackTrace();
		}
	}
}
