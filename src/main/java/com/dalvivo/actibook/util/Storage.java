package com.dalvivo.actibook.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Environment;
import android.preference.PreferenceManager;

import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.constants.AppConstants;
import com.dalvivo.actibook.global.AppInfo;

import java.io.File;
import java.io.IOException;

/**
 * 存储的工具类.
 * 存储区分内置存储和SD卡.
 * 如果是SD加的场合需要加密再存储.
 */
public class Storage {
  /** 页面图片的位置  */
  public static final String PAGE_DIR = "p";
  /** 缩放图片的位置  */  
  public static final String ZOOM_PAGE_DIR = "z";
  /** HD缩放图片的位置  */  
  public static final String HD_IMAGE_DIR = "h";
  /** 缩略图的位置  */  
  public static final String THUMBNAIL_DIR = "t";
  /** 系统系程序的位置  */  
  public static final String SYSTEM_DIR = "system";
  /** The images directory of pen. */
  public static final String PEN_IMAGE_DIR = "penimage";
  /** pagetext文件的位置  */  
  public static final String PAGE_TEXT_DIR = "text";

  /** 存储SD卡的根目录  */
  public static final String SD_CARD_DIR = Environment.getExternalStorageDirectory().getPath();

  /** 是否使用SD卡  */
  private boolean mIsSDCard = false;
  /** 缓存目录  */
  private String mCacheDir;

  /**
   * Instantiates a new storage.
   *
   * @param context the context
   * @param bookId the book id
   * @param bookCsid the book csid
   */
  public Storage(Context context, String bookId, int bookCsid) {
    // If the saved preference asks for SD but no card is found, the preference is reset to false
    // for later runs and the user is told by a dialog, so the context must be able to show one.
    SharedPreferences shareds = PreferenceManager.getDefaultSharedPreferences(context);
    mIsSDCard = shareds.getBoolean("is_sd_card", false);
    
    if (mIsSDCard && !isSDCardMounted()) {
    	mIsSDCard = false;
	    shareds.edit().putBoolean("is_sd_card", mIsSDCard).commit();
    	new AlertDialog.Builder(context)
        .setMessage(AppInfo.getString("util_outer_alert_no_sd_save_in_phone"))
        .setPositiveButton(AppInfo.getString("util_ok"), null)
        .show();
    }
    
    if (mIsSDCard) {
      mCacheDir = getSDCardCacheDir(bookId, bookCsid);
    } else {
      mCacheDir = getBodyCacheDir(bookId, bookCsid);
    }

    createDirIfNotExists(mCacheDir);
  }

  /**
   * Instantiates a new storage.
   *
   * @param cacheDir the cache dir
   */
  public Storage(String cacheDir) {
    mCacheDir = cacheDir;

    createDirIfNotExists(mCacheDir);
  }

  
  /**
   * 判断是否存在外置存储
   * @return
   */
  public boolean isSDCardMounted() {
	  // 确认扩展单元存在或不存在
	  boolean isExistExternalSd = isExistInternalStorage();
	  
	  // On devices listed in get_internal_sd_device_name, the card counts as present only when
	  // external_sd/LOST.DIR exists; elsewhere the media state must be MEDIA_MOUNTED.
	  if(isExistExternalSd) {
		  return FileCache.isExists(SD_CARD_DIR + "/external_sd/LOST.DIR/");
	  } else {
		  return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	  }
  }

  
  /**
   * 判断是否存在内部存储
   * @return
   */
  public boolean isExistInternalStorage(){
		// True only when Build.DEVICE equals one of the names in get_internal_sd_device_name; an
		// empty array gives false.
		boolean ret = false;
		
		String[] names = AppInfo.getStringArray("get_internal_sd_device_name");
		for (int i = 0; i < names.length; i++) {
			if(Build.DEVICE.equals(names[i])) {
				ret = true;
				break;
			}
		}
		
		return ret;
	  }
  /**
   * 创建指定文件夹, 不存在再创建.
   *
   * @param dirPath the dir path
   */
  private final void createDirIfNotExists(String dirPath) {
    // The result of mkdirs is not checked; if the directory cannot be made, createNewFile below
    // throws and the error is only logged.
    File file = new File(dirPath);

    if (!file.exists()) {
      file.mkdirs();
    }

    // .nomedia keeps the media scanner from indexing cached images. createNewFile just returns
    // false when the file already exists.
    file = new File(dirPath + "/.nomedia");
    
    try {
      file.createNewFile();
    } catch (IOException e) {
      e.printStackTrace();
    }
  }

  /**
   * 获取对应的SD卡目录.
   *
   * @param bookId the book id
   * @param bookCsid the book csid
   * @return the SD card cache dir
   */
  public final String getSDCardCacheDir(String bookId, int bookCsid) {
    // The result is <root>/<language dir>/<bookId>. For example, bookCsid 3 with bookId "b1" on an
    // unlisted device gives SD_CARD_DIR/<package>/en.books.example/b1. Any bookCsid other than 2,
    // 3 or 4 adds no language dir.
    StringBuffer sb = new StringBuffer();
    String packageName = AppApplication.getInstance().getPackageName();
    
    // 确认扩展单元存在或不存在
    boolean isExistExternalSd = isExistInternalStorage();
    
    // 在外置存储的目录中输入应用的专用目录
    if(isExistExternalSd) {
        sb.append(SD_CARD_DIR + "/external_sd/" + packageName);
    } else {
        sb.append(SD_CARD_DIR + "/" + packageName);
    }

    if (bookCsid == AppConstants.Singapore) {
      sb.append("/");
      sb.append("en.books.example");
    } else if (bookCsid == AppConstants.China) {
      sb.append("/");
      sb.append("cn.books.example");
    } else if (bookCsid == AppConstants.Taiwan) {
        sb.append("/");
        sb.append("tw.books.example");
      }

    createDirIfNotExists(sb.toString());

    // A null or empty bookId leaves the per-language directory as the result, shared by all books.
    if (bookId != null && !"".equals(bookId)) {
      sb.append("/");
      sb.append(bookId);
    }

    // 创建文件夹.
    createDirIfNotExists(sb.toString());

    return sb.toString();
  }
  
  
  public final String getSDCardCacheMovieDir(String bookId, int bookCsid) {
	    StringBuffer sb = new StringBuffer();
	    String packageName = AppApplication.getInstance().getPackageName();
	    
	    // 确认扩展单元存在或不存在
	    boolean isExistExternalSd = isExistInternalStorage();
	    
	    // 在外置存储的目录中输入应用的专用目录
	    if(isExistExternalSd) {
	    	// Unlike getSDCardCacheDir, the external_sd root is chosen only when the user picked
	    	// SD. Instances built from a plain path always have mIsSDCard false.
	    	if (mIsSDCard) { //是否外置存储
	    		 sb.append(SD_CARD_DIR + "/external_sd/" + packageName);
	    	} else {
	    		sb.append(SD_CARD_DIR + "/" + packageName);
	    	}
	    } else {
	        sb.append(SD_CARD_DIR + "/" + packageName);
	    }

	    if (bookCsid == AppConstants.Singapore) {
	      sb.append("/");
	      sb.append("en.books.example");
	    } else if (bookCsid == AppConstants.China) {
	      sb.append("/");
	      sb.append("cn.books.example");
	    } else if (bookCsid == AppConstants.Taiwan) {
	        sb.append("/");
	        sb.append("tw.books.example");
	      }

	    createDirIfNotExists(sb.toString());

	    if (bookId != null && !"".equals(bookId)) {
	      sb.append("/");
	      sb.append(bookId);
	    }

	    // 创建文件夹.
	    createDirIfNotExists(sb.toString());

	    return sb.toString();
	  }

  /**
   * 获取应用内部的存储目录.
   *
   * @param bookId the book id
   * @param bookCsid the book csid
   * @return the body cache dir
   */
  public final String getBodyCacheDir(String bookId, int bookCsid) {
    StringBuffer sb = new StringBuffer();
    String packageName = AppApplication.getInstance().getPackageName();
	
	boolean isExistExternalSd = isExistInternalStorage();
    
    // On listed devices this internal root is on external storage, so PNGFileCache encrypts files
    // here too.
    if(isExistExternalSd) {
        sb.append(SD_CARD_DIR + "/" + packageName);
    } else {
        String cacheDir = AppApplication.getInstance().getCacheDir().toString();
        sb.append(cacheDir);
    }


    if (bookCsid == AppConstants.Singapore) {
      sb.append("/");
      sb.append("en.books.example");
    } else if (bookCsid == AppConstants.China) {
      sb.append("/");
      sb.append("cn.books.example");
    } else if (bookCsid == AppConstants.Taiwan) {
        sb.append("/");
        sb.append("tw.books.example");
      }

    createDirIfNotExists(sb.toString());

    if (bookId != null && !"".equals(bookId)) {
      sb.append("/");
      sb.append(bookId);
    }

    createDirIfNotExists(sb.toString());

    return sb.toString();
  }
  
  /**
   * 取得缓存目录.
   *
   * @param bookId the book id
   * @param bookCsid the book csid
   * @return the cache dir
   */
  public final String getCacheDir(String bookId, int bookCsid) {
    // sd卡用SD目录,其他用应用内部目录.
    if (mIsSDCard) {
      // Computed from the arguments rather than mCacheDir, and the directories are created on
      // every call.
      return getSDCardCacheDir(bookId, bookCsid);
    } else {
      return getBodyCacheDir(bookId, bookCsid);
    }
  }
  
  /**
   * 取得缓存的目录.
   * @return the cache dir
   */
  public final String getCacheDir() {
    // 判定该文件夹有没有建立.
    createDirIfNotExists(mCacheDir);
    
    // The directory is recreated on each call, so one removed while the app runs exists again
    // before paths below it are used.
    return mCacheDir;
  }

  /**
   * 取得存储文件位置.
   *
   * @param fileName the file name
   * @return the cache path
   */
  public final String getCachePath(String fileName) {
    return getCacheDir() + "/" + fileName;
  }

  /**
   * 取得图片的位置.
   *
   * @param fileName the file name
   * @return the cache path
   */
  public final String getCachePagePath(String fileName) {
    return getCacheDir() + "/" + PAGE_DIR + "/" + fileName;
  }

  /**
   * 返回指定页面的图片的地址.
   *
   * @param pageNo the page no
   * @return the cache path
   */
  public final String getCachePagePath(int pageNo) {
    // Example: page 5 gives <cacheDir>/p/g_5.jpg. Thumbnails use t/ with the same name pattern.
    String filesDir = getCacheDir() + "/" + PAGE_DIR;
    createDirIfNotExists(filesDir);

    return filesDir + "/g_" + pageNo + ".jpg";
  }

  /**
   * 取得指定文件名的缩放图片的位置.
   *
   * @param pageNo the page no
   * @param fileName the file name
   * @return the cache zoom page path
   */
  public final String getCacheZoomPagePath(int pageNo, String fileName) {
    String filesDir = getCacheDir() + "/" + ZOOM_PAGE_DIR;
    createDirIfNotExists(filesDir);
    
    // Each page gets its own folder; for example, page 5 and "a.jpg" give <cacheDir>/z/g_5/a.jpg.
    String pageDir = filesDir + "/g_" + pageNo;
    createDirIfNotExists(pageDir);

    return pageDir + "/" + fileName;
  }
  
  /**
   * 取得指定文件名的高清的缩放图片的位置.
   *
   * @param pageNo the page no
   * @param fileName the file name
   * @return the cache HD zoom page path
   */
  public final String getCacheHDZoomPagePath(int pageNo, String fileName) {
    String filesDir = getCacheDir() + "/" + HD_IMAGE_DIR;
    createDirIfNotExists(filesDir);
    
    String pageDir = filesDir + "/g_" + pageNo;
    createDirIfNotExists(pageDir);

    return pageDir + "/" + fileName;
  }
  
  /**
   * 获取缩略图的位置.
   *
   * @param pageNo the page no
   * @return the cache thumbnail path
   */
  public String getCacheThumbnailPath(int pageNo) {
    String filesDir = getCacheDir() + "/" + THUMBNAIL_DIR;
    createDirIfNotExists(filesDir);

    return filesDir + "/g_" + pageNo + ".jpg";
  }

  /**
   * 系统文件路径.
   * 取得系统文件的地址.
   * 
   * @param fileName the file name
   * @return the cache system path
   */
  public String getCacheSystemPath(String fileName) {
    String filesDir = getCacheDir() + "/" +SYSTEM_DIR;
    createDirIfNotExists(filesDir);

    return filesDir + "/" + fileName;
  }

  public String getCacheLocalHtml5Path(String bookId, int bookCsid,String fileName) {
	    String sdcradPath=getSDCardCacheMovieDir(bookId,bookCsid);
	    String filesDir = sdcradPath + "/" +SYSTEM_DIR+"/"+fileName;
	    // The directory is created at the full path including fileName, so the returned path is a
	    // folder, not a file.
	    createDirIfNotExists(filesDir);
	    return filesDir;
	  }
  public String getCacheLocalHtml5OtherFilePath(String path) {
	    // Creates the given path as a directory and returns it unchanged.
	    createDirIfNotExists(path);
	    return path;
	  }
  

  public String getCacheMoviePath(String bookId, int bookCsid,String fileName) {
	    // Movie files follow getSDCardCacheMovieDir, not mCacheDir, so they always sit under
	    // SD_CARD_DIR even when the cache is internal.
	    String filesDir = getSDCardCacheMovieDir(bookId, bookCsid) + "/" +SYSTEM_DIR;
	    createDirIfNotExists(filesDir);
	    return filesDir + "/" + fileName;
	  }

  /**
   * 取得body系统文件的路径.
   *
   * @param bookId the book id
   * @param bookCsid the book csid
   * @param fileName the file name
   * @return the body system path
   */
  public final String getBodySystemPath(String bookId, int bookCsid,
      String fileName) {
    String filesDir = getBodyCacheDir(bookId, bookCsid) + "/" +SYSTEM_DIR;
    createDirIfNotExists(filesDir);

    return filesDir + "/" + fileName;
  }

  /**
   * 取得SD卡系统文件的路径.
   *
   * @param bookId the book id
   * @param bookCsid the book csid
   * @param fileName the file name
   * @return the SD card system path
   */
  public final String getSDCardSystemPath(String bookId, int bookCsid,
      String fileName) {
    String filesDir = getSDCardCacheDir(bookId, bookCsid) + "/" +SYSTEM_DIR;
    createDirIfNotExists(filesDir);

    return filesDir + "/" + fileName;
  }
  
  /**
   * 取得SD卡系统文件的路径.
   *
   * @param bookId the book id
   * @param bookCsid the book csid
   * @param fileName the file name
   * @return the SD card system path
   */
  public final String getSDCardMoviePath(String bookId, int bookCsid,
      String fileName) {
    String filesDir = getSDCardCacheMovieDir(bookId, bookCsid) + "/" +SYSTEM_DIR;
    createDirIfNotExists(filesDir);

    return filesDir + "/" + fileName;
  }
  
  /**
   * 获取缓存path to text.
   *
   * @param pageNo the page no
   * @return the cache text path
   */
  public final String getCacheTextPath(int pageNo) {
    String filesDir = getCacheDir() + "/" + PAGE_TEXT_DIR;
    createDirIfNotExists(filesDir);

    // Example: page 3 gives <cacheDir>/text/3.xml.
    return filesDir + "/" + pageNo + ".xml";
  }
  
  /**
   * 取得pen需要缓存的地址
   *
   * @param pageNo the page no
   * @return the cache pen path
   */
  public String getCachePenPath(int pageNo) {
	    String filesDir = getCacheDir() + "/" + PEN_IMAGE_DIR;
	    createDirIfNotExists(filesDir);

	    return filesDir + "/" + pageNo + ".png";
	  }
  
  /**
   * 获取缓存目录。
   *
   * @param bookId the book id
   * @param bookCsid the book csid
   * @return the cache dir
   */
  public final String getCacheDirRetry(String bookId, int bookCsid) {
    // Returns the opposite location to getCacheDir(bookId, bookCsid): the internal layout when
    // mIsSDCard is true and the SD layout otherwise, giving the other place to look.
    StringBuffer sb = new StringBuffer();
    String packageName = AppApplication.getInstance().getPackageName();
	
    //确认存在/不存在扩展单元
    boolean isExistExternalSd = isExistInternalStorage();
	
    // 判定用SD目录还是本地内置存储
    if (mIsSDCard) {
    	
    	//用本地内置存储的目录的场合
      if(isExistExternalSd) {
          sb.append(SD_CARD_DIR + "/" + packageName);
      } else {
          String cacheDir = AppApplication.getInstance().getCacheDir().toString();
          sb.append(cacheDir);
      }
      
    } else {
    	// 用外置存储的目录的场合
	    if(isExistExternalSd) {
            sb.append(SD_CARD_DIR + "/external_sd/" + packageName);
        } else {
            sb.append(SD_CARD_DIR + "/" + packageName);
        }
    }
    
    // 在路径中添加语言的区分
    if (bookCsid == AppConstants.Singapore) {
      sb.append("/");
      sb.append("en.books.example");
    } else if (bookCsid == AppConstants.China) {
      sb.append("/");
      sb.append("cn.books.example");
    } else if (bookCsid == AppConstants.Taiwan) {
        sb.append("/");
        sb.append("tw.books.example");
      }

    createDirIfNotExists(sb.toString());

    if (bookId != null && !"".equals(bookId)) {
      sb.append("/");
      sb.append(bookId);
    }

    createDirIfNotExists(sb.toString());

    return sb.toString();
  }

  /**
   * 获取缓存路径。
   *
   * @param bookId the book id
   * @param bookCsid the book csid
   * @param fileName the file name
   * @return the cache path
   */
  public final String getCachePathRetry(String bookId, int bookCsid,
      String fileName) {
    // Puts the same file name under the alternate directory chosen by getCacheDirRetry.
    return getCacheDirRetry(bookId, bookCsid) + "/" + fileName;
  }
}
