/*
 * Saves the viewer's spread setting for a book into its history record. The record is fetched by
 * book id and csid, its spread flag is set and written back, and the model is closed whether or
 * not a record was found.
 */
package com.dalvivo.actibook.service;

import android.content.Context;

import com.dalvivo.actibook.activity.viewer.BaseViewerActivity;
import com.dalvivo.actibook.entity.HistoryBook;
import com.dalvivo.actibook.model.HistoryBookModel;

public class ViewConfigHelper implements BaseViewerActivity.ViewConfigListener {

    private Context          mContext;
    private HistoryBookModel mHistoryBookModel;
    private HistoryBook      mHistoryBook;
    
    public ViewConfigHelper(Context context) {
        mContext = context;
    }

    @Override
    public void setViewSpreadConfig(String bookId, int bookCsid, boolean isSpread) {
        mHistoryBookModel = HistoryBookModel.getInstance(mContext);
        mHistoryBook = mHistoryBookModel.getHistoryBookByBookId(bookId, bookCsid);
        if (mHistoryBook != null) {
	        mHistoryBook.setSpread(isSpread);
	        mHistoryBookModel.updateHistoryBook(mHistoryBook);
        }
        mHistoryBookModel.close();
    }
}
