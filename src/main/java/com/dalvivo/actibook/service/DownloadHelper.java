/*
 * Persists download progress for a book into its history record, acting as the viewer's
 * download-process listener. Each callback gets the HistoryBookModel singleton from the stored
 * context and looks up the record by book id and csid. It then changes one field, writes the
 * record back and closes the model. The context must be supplied through the constructor or
 * setContext before any callback runs, because every lookup passes it to getInstance. The model
 * field is set back to null at the end of each call.
 */
package com.dalvivo.actibook.service;

import android.content.Context;

import com.dalvivo.actibook.activity.viewer.BaseViewerActivity;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.model.HistoryBookModel;

public class DownloadHelper implements BaseViewerActivity.DownloadProcessListener {
    
    /**
     * Only holds a model during a callback; each method fetches it fresh and clears it again
     * before returning.
     */
    private HistoryBookModel mHistoryBookModel;
    private Context          mContext;
    private HistoryBook      mHistoryBook;
    

    public DownloadHelper() {
    }
    
    public DownloadHelper(Context context) {
        this.mContext = context;
    }

    /**
     * Stores the count as text, so 12 is saved as "12". If no record matches the id and csid,
     * nothing is written, but the finally block still closes the model.
     */
    @Override
    public void saveDownloadFileCount(String bookId, int bookCsid, int count) {
        mHistoryBookModel = HistoryBookModel.getInstance(mContext);
        mHistoryBook = mHistoryBookModel.getHistoryBookByBookId(bookId, bookCsid);
        try {
        	if (mHistoryBook != null) {
	        	mHistoryBook.setDownloadedFileCount(String.valueOf(count));
	            mHistoryBookModel.updateHistoryBook(mHistoryBook);
        	}
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (mHistoryBookModel != null) {
                mHistoryBookModel.close();
                mHistoryBookModel = null;
            }
        }
    }

    /**
     * The return in the catch does not skip the finally block, so the model is closed on both the
     * success and the failure path.
     */
    @Override
    public void onDownloadCompleted(String bookId, int bookCsid) {
        mHistoryBookModel = HistoryBookModel.getInstance(mContext);
        mHistoryBook = mHistoryBookModel.getHistoryBookByBookId(bookId, bookCsid);
        try {
	        if (mHistoryBook != null) {
		        mHistoryBook.setDownloadCompleted(true);
	            mHistoryBookModel.updateHistoryBook(mHistoryBook);
	        }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (mHistoryBookModel != null) {
                mHistoryBookModel.close();
                mHistoryBookModel = null;
            }
        }
    }
    
    @Override
    public void setContext(Context context) {
        this.mContext = context;
    }

	@Override
	public void saveDownloadFileTotalCount(String bookId, int bookCsid, int count) {
		mHistoryBookModel = HistoryBookModel.getInstance(mContext);
        mHistoryBook = mHistoryBookModel.getHistoryBookByBookId(bookId, bookCsid);
        try {
        	if (mHistoryBook != null) {
        		mHistoryBook.setDownloadedTotalFileCount(count);
	            mHistoryBookModel.updateHistoryBook(mHistoryBook);
        	}
        } catch (Exception e) {
            e.printStackTrace();
            return;
        } finally {
            if (mHistoryBookModel != null) {
                mHistoryBookModel.close();
                mHistoryBookModel = null;
            }
        }
	}

	/**
	 * The model is closed right after the lookup, and the count is then read from the record
	 * already fetched. A stored "7" yields 7. Text that is not a number makes parseInt throw
	 * NumberFormatException, which is not caught here.
	 */
	@Override
	public int getDownloadFileCount(String bookId, int bookCsid) {
		mHistoryBookModel = HistoryBookModel.getInstance(mContext);
		mHistoryBook = mHistoryBookModel.getHistoryBookByBookId(bookId, bookCsid);
		mHistoryBookModel.close();
		mHistoryBookModel = null;
		String downloadFileCount = mHistoryBook == null ? null : mHistoryBook.getDownloadedFileCount();
		// A missing record or an empty stored count is read as "0", so this returns 0 before any
		// file has been counted.
		if (downloadFileCount == null || downloadFileCount.equals(""))
		    downloadFileCount = "0";
		
		return Integer.parseInt(downloadFileCount);
	}

}
