/*
 * String helpers for URLs: percent-encoding, rebuilding text from an "s"-separated list of
 * numbers, and turning language flags in preferences into a code that selects a language-specific
 * resource string. getCurrentLanguageForUrl yields exactly the codes getCurrentLanguageUrl matches
 * on.
 */
package com.dalvivo.actibook.util;

import android.content.SharedPreferences;

import com.dalvivo.actibook.global.AppInfo;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

public class UrlUtil {
	public static String encodeUrl(String url) {
		if(url == null) {
			return null;
		}

		String encodeUrl = "";
		try {
			// Encodes the whole string, '/' and ':' included; a literal '+' becomes %2B first, so
			// the replace below only touches encoded spaces.
			encodeUrl = URLEncoder.encode(url, "UTF-8");
			encodeUrl = encodeUrl.replace("+", "%20"); // 空白の "+" を "%20" に置換
		} catch(UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		return encodeUrl;
	}
	
	/**
	 * "s"区切りの数値列を文字列にデコード
	 */
	public static String decodeUrl(String url){
		if (url != null){
			StringBuffer sbUrl = new StringBuffer();
			// Each token is parsed as an int and 2105 is subtracted to give a char code; an empty
			// or non-numeric token, as an empty input yields, makes parseInt throw
			// NumberFormatException.
			String[] arrUrl = url.split("s");
				for(int i=0; i<arrUrl.length; i++) {
				sbUrl.append((char)(Integer.parseInt(arrUrl[i])-2105) );
			}
			return sbUrl.toString();
		}
		return null;
	}
	
	/**
	 * アプリで選択されている言語を返す
	 * @param sharedPreferences
	 * @return
	 */
	public static String getCurrentLanguageForUrl(SharedPreferences sharedPreferences) {
		// Flags are tested in this order and the first true one wins; with none set the result is
		// null.
		return sharedPreferences.getBoolean("is_japan_select", false) ? "JP"
				: sharedPreferences.getBoolean("is_china_select", false) ? "CN"
						: sharedPreferences.getBoolean("is_taiwan_select", false) ? "TW"
								: sharedPreferences.getBoolean("is_other_select", false) ? "EN"
										: null;

	}
	
	/**
	 * アプリで選択されている言語によって、URLを変えて返却する
	 * @param baseTagName 共通のタグ名
	 * @param currentSelectedLanguage
	 * @return
	 */
	public static String getCurrentLanguageUrl(String baseTagName, String currentSelectedLanguage) {
		String tagName = baseTagName;
		// For null or any value not matched below, the base tag name itself is returned without
		// lookup.
		if(currentSelectedLanguage == "JP") {
			tagName = AppInfo.getString(new StringBuilder(tagName).append("_jp").toString());
		} else if(currentSelectedLanguage == "CN") {
			tagName = AppInfo.getString(new StringBuilder(tagName).append("_cn").toString());
		} else if(currentSelectedLanguage == "TW") {
			tagName = AppInfo.getString(new StringBuilder(tagName).append("_tw").toString());
		} else if(currentSelectedLanguage == "EN") {
			tagName = AppInfo.getString(new StringBuilder(tagName).append("_en").toString());
		}

		return tagName;
	}
}
