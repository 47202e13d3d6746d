/*
 * Decides whether a stored history book needs fresh content, and shows the app's book-related
 * alert dialogs. reloadBook compares the stored book with the incoming URL, author query string
 * and cached ibook.xml. It clears the book's caches through deleteCacheFileOfBook, and the flags
 * it sets on the returned BookReloadResult tell the caller what was refreshed. initAuthorString
 * builds the query string that reloadBook then compares and appends to the XML URL.
 */
package com.dalvivo.actibook.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.net.Uri;

import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.entity.Book;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.model.HistoryBookModel;
import com.dalvivo.actibook.util.xmlparser.BookXMLParser;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class BookUtil {
	
	/**
	 * Returns a result whose flags all stay at their defaults when the book is not in history or
	 * no reload case applies.
	 */
	public static BookReloadResult reloadBook(final Activity activity, final Storage storage, final String bookUrl, final String bookId, final int bookCsid, final String authorString, final String xmlPath, final String fileKey){
		BookReloadResult result = new BookReloadResult();
		HistoryBookModel bookModel = HistoryBookModel.getInstance(activity);
		ArrayList<HistoryBook> books = bookModel.getHistoryBooks();
		HistoryBook ibook = null;
		// The loop has no break, so if two history entries share bookId the last one is used.
		for(int i=0; i<books.size(); i++){
			if(books.get(i).getId().equals(bookId)){
				ibook = books.get(i);
			}
		}
		// The branch is skipped only when both strings are non-empty, the stored one lacks
		// "sample=" and the new one has it, i.e. a full book opened again through a sample link.
		if(ibook!=null && ((ibook.getAuthorString()==null || ibook.getAuthorString().equals("")) || (authorString==null || authorString.equals("")) || ibook.getAuthorString().contains("sample=") || !authorString.contains("sample="))){
			/* Sampleファイルを全購入したIBookの対応 */
			if((ibook.getAuthorString()!=null&&!ibook.getAuthorString().equals(""))&&(authorString!=null&&!authorString.equals("")) && ibook.getAuthorString().contains("sample=") && !authorString.contains("sample=")){
				deleteCacheFileOfBook(activity, storage, bookId, bookCsid);
				result.setSampleBookReloaded(true);
			}else{
				Boolean exists = FileCache.isExists(xmlPath);
				if(!exists){
					Boolean sdexists = FileCache.isExists(storage.getCachePathRetry(bookId, bookCsid, "ibook.xml"));
					// A missing xmlPath copy is tolerated only if the SD cache still has ibook.xml
					// and the book has a download mode; otherwise the cache is wiped.
					if(sdexists && ibook.isHavingDownloadMode()){
						result.setContentsReloaded(false);
					}else{
						deleteCacheFileOfBook(activity, storage, bookId, bookCsid);
						result.setContentsReloaded(true);
					}
				}else{
					String source = bookUrl + "ibook.xml" + authorString;
					// Parses the XML already cached at xmlPath, before any refetch.
					ArrayList<Book> books_main = new BookXMLParser(source).parse(xmlPath, fileKey, ibook.isDrm());
					if(books_main != null){
						Book main_book = books_main.get(0);
						
						AppApplication appApp = AppApplication.getInstance();
						// Publishes the parsed book list app-wide under bookId, even when the
						// download-only case below skips the refetch.
						appApp.getBookListMap().put(bookId, books_main);
						
						// A download-only book that has finished downloading keeps its cached XML;
						// every other book has its XML fetched again.
						if(!(main_book.isDownloadOnly() && ibook.getIsDownloadCompleted())){
							result.setIBookXMLReloaded(true);
							FileUtil.deleteFile(new File(xmlPath));
							try {
								FileCache.saveXMLFile(xmlPath, bookUrl + "ibook.xml" + authorString, fileKey, ibook.isDrm());
							} catch (Exception e) {
								e.printStackTrace();
								// If the refetch fails, the result already says the XML was
								// reloaded, but the contents checks below are skipped.
								return result;
							}
							// A changed book URL means the cached pages belong to other content,
							// so they are all deleted.
							if(!ibook.getBookUrl().equals(bookUrl)){
								deleteCacheFileOfBook(activity, storage, bookId, bookCsid);
								result.setContentsReloaded(true);
							}else{
								// Parses the freshly saved XML, unlike the parse above, so its
								// xmlkey can be compared with the stored one.
								ArrayList<Book> loginBook = new BookXMLParser(source).parse(xmlPath, fileKey, ibook.isDrm());
								if(loginBook != null){
									Book logined_book = loginBook.get(0);
									// A differing xmlkey between history and the new XML marks the
									// cached pages as out of date.
									Boolean key_changed = !ibook.getXmlkey().equals(logined_book.getXmlkey());
									if(key_changed){
										deleteCacheFileOfBook(activity, storage, bookId, bookCsid);
										result.setContentsReloaded(true);
									}
								}
							}
						}
					}
				}
			}
		}
		return result;
	}
	
	/**
	 * Only the positive button calls the confirmable; cancelling the dialog does nothing further.
	 */
	public static void showReloadConfirmDialog(final Context context, final BookReloadConfirmable confirmable){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(AppInfo.getString("util_outer_alert_confirm_reload"));
		alertDialogBuilder.setPositiveButton(AppInfo.getString("util_ok"),new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int id) {	
				confirmable.BookReloadConfirmed();
			}
		});
		alertDialogBuilder.setCancelable(true);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	/**
	 * Passes the caller's yes, no and cancel listeners straight to the dialog.
	 */
	public static void showDeletedFileDialog(final Context context, DialogInterface.OnClickListener yesListener, DialogInterface.OnClickListener noListener, DialogInterface.OnCancelListener cancelListener){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(AppInfo.getString("outer_alert_book_deleted_dialog_message"));
		alertDialogBuilder.setPositiveButton(AppInfo.getString("util_yes"), yesListener);
		alertDialogBuilder.setNegativeButton(AppInfo.getString("util_no"), noListener);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setOnCancelListener(cancelListener);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	public static void showDownloadFileNotFoundDialog(final Context context, DialogInterface.OnClickListener listener){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(AppInfo.getString("outer_alert_bookdata_not_found"));
		alertDialogBuilder.setPositiveButton(AppInfo.getString("util_ok"), listener);
		AlertDialog alertDialog = alertDialogBuilder.create();
		// Touches outside the dialog do not dismiss it, so the OK listener is the usual way out.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	/**
	 * Clears both the SD-card cache and the internal body cache of one book, using the same
	 * rename-then-delete steps for each.
	 */
	public static void deleteCacheFileOfBook(final Activity activity, final Storage storage, final String bookId, final int bookCsid){
		String sdCardCacheDir_src = storage.getSDCardCacheDir(bookId, bookCsid);
		String bodyCacheDir_src = storage.getBodyCacheDir(bookId, bookCsid);
		File sdCardCacheDir_see = new File(sdCardCacheDir_src);
		File sdCardCacheDir_del = new File( sdCardCacheDir_src + "_dele");
		File bodyCacheDir_see = new File(bodyCacheDir_src);
		File bodyCacheDir_del = new File( bodyCacheDir_src + "_dele");
		// sdcard上ファイルをリネームして削除
		try{
			// A "_dele" directory left from an earlier run is removed first so the rename target
			// is free.
			if (sdCardCacheDir_del.exists()) {
				FileUtil.deleteFile(sdCardCacheDir_del);
			}
			// Renaming, e.g. ".../abc" to ".../abc_dele", frees the original path before the
			// slower recursive delete runs.
			boolean success_rename1 = sdCardCacheDir_see.renameTo(sdCardCacheDir_del);
			if(success_rename1){
				FileUtil.deleteFile(sdCardCacheDir_del);
			}else{
				// If the rename fails, the directory is deleted in place.
				FileUtil.deleteFile(sdCardCacheDir_see);
			}
		}catch(Exception e){
			// Any exception during rename or delete falls back to deleting the original directory.
			FileUtil.deleteFile(sdCardCacheDir_see);
		}
		
		// 内部ストレージをリネームして削除
		try{
			if (bodyCacheDir_del.exists()) {
				FileUtil.deleteFile(bodyCacheDir_del);
			}
			boolean success_rename2 = bodyCacheDir_see.renameTo(bodyCacheDir_del);
			if(success_rename2){
				FileUtil.deleteFile(bodyCacheDir_del);
			}else{
				FileUtil.deleteFile(bodyCacheDir_see);
			}
		}catch(Exception e){
			FileUtil.deleteFile(bodyCacheDir_see);
		}
	}
	
	/**
	 * Uses the static StorageUtil paths instead of a Storage instance, and passes the same eight
	 * metadata file names for both cache directories.
	 */
	public static void deleteCasheFileOfBookFromBookShelf(String bookId, int bookCsid){
		String sdCardCacheDir = StorageUtil.getSDCardCacheDir(bookId, bookCsid);
		String bodyCacheDir = StorageUtil.getBodyCacheDir(bookId, bookCsid);
		File sdCardCacheFile = new File(sdCardCacheDir);
		File bodyCacheFile = new File(bodyCacheDir);
		String extendFiles[] = new String[]{"cover.png", "ibook.xml", "ibook_hd.xml", "link.xml", "pagelink.xml", "icontent.xml", "pages.xml", "filelist.xml"};
		FileUtil.deleteFileDistinctSpecifiedFiles(sdCardCacheFile, extendFiles);
		// Builds a second array with the same names for the body cache directory.
		extendFiles = new String[]{"cover.png", "ibook.xml", "ibook_hd.xml", "link.xml", "pagelink.xml", "icontent.xml", "pages.xml", "filelist.xml"};
		FileUtil.deleteFileDistinctSpecifiedFiles(bodyCacheFile, extendFiles);
	}
	
	public static void showAddBookDialog(final Context context, DialogInterface.OnClickListener listener, DialogInterface.OnCancelListener cancelListener){
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
		alertDialogBuilder.setMessage(AppInfo.getString("outer_alert_book_add_dialog_message"));
		alertDialogBuilder.setPositiveButton(AppInfo.getString("util_ok"), listener);
		alertDialogBuilder.setCancelable(true);
		alertDialogBuilder.setOnCancelListener(cancelListener);
		AlertDialog alertDialog = alertDialogBuilder.create();
		alertDialog.show();
	}
	
	public static void showOfflineAlert(final Activity activity) {
		AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(activity);

		// Uses resource identifiers, not resolved strings as the other dialogs do.
		alertDialogBuilder.setMessage(AppInfo.getStringIdentifier("util_outer_alert_addbook_at_offline"));
		alertDialogBuilder.setPositiveButton(AppInfo.getStringIdentifier("util_ok"),new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int id) {
							// if this button is clicked, close
							// current activity
							dialog.dismiss();
							// Closing the dialog also ends the calling activity.
							activity.finish();
						}
					});

		AlertDialog alertDialog = alertDialogBuilder.create();
		// Touches outside the dialog do not dismiss it, so OK, which finishes the activity, is the
		// usual way out.
		alertDialog.setCanceledOnTouchOutside(false);
		alertDialog.show();
	}
	
	/**
	 * Keeps only the bookprm, authprm and sample parameters, always in that order, regardless of
	 * their order in the URI.
	 */
	public static String initAuthorString(Uri uri){
		ArrayList<String> querys = new ArrayList<String>();
		if(uri.getQueryParameter("bookprm")!=null){
			querys.add("bookprm"+"="+uri.getQueryParameter("bookprm"));
		}
		if(uri.getQueryParameter("authprm")!=null){
			querys.add("authprm"+"="+uri.getQueryParameter("authprm"));
		}
		if(uri.getQueryParameter("sample")!=null){
			querys.add("sample"+"="+uri.getQueryParameter("sample"));
		}
		String authorString = "";
		// With none of the three present the result is "", not "?"; e.g. sample=1 and bookprm=x
		// give "?bookprm=x&sample=1".
		if(querys.size() > 0){
			Iterator<String> keyIte = querys.iterator();
			authorString += "?";
			while(keyIte.hasNext()){
				authorString += keyIte.next();
				if(keyIte.hasNext()){
					authorString += "&";
				}
			}
		}
		return authorString;
	}
}
