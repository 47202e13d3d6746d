/*
 * Fetches a PDF from the given URI into filePath plus fileName on a worker thread and reports the
 * outcome to the caller on the main thread. The download is skipped when that file already exists.
 * Unlike the other download tasks in this package, it does not implement HttpDownloader and has no
 * download manager.
 */
package com.dalvivo.actibook.service.asynctask;

import android.os.AsyncTask;

import com.dalvivo.actibook.service.interfaces.PDFDownloadable;
import com.dalvivo.actibook.util.FileCache;

import java.io.File;
import java.io.InputStream;

public class PDFDownloadTask extends AsyncTask<String, Integer, Boolean> {

    private PDFDownloadable mCaller;
    private String          mPDFFileUri;
    private String          mFilePath;
    private String          mFileName;
    private String          mKey;
    private boolean         mIsDrm;

    public PDFDownloadTask(PDFDownloadable caller, String linkFileUri, String filePath,
                String fileName, String key, boolean isDrm) {
        mCaller = caller;
        mFilePath = filePath;
        mPDFFileUri = linkFileUri;
        mFileName = fileName;
        mKey = key;
        mIsDrm = isDrm;
    }

    /**
     * Returns true only when the server returned a stream and it was passed to saveInputStream. An
     * existing file or a null stream gives false. The path is plain concatenation, so filePath
     * must end with a separator: "/d/pdf/" + "a.pdf" gives "/d/pdf/a.pdf".
     */
    public Boolean downloadPDF() {
        String outFilePath = mFilePath + mFileName;
        File file = new File(outFilePath);
        if (file.exists()) {
            return false;
        } else {
            InputStream is = FileCache.getInputStreamFromServer(mPDFFileUri);
            if (is != null) {
                FileCache.saveInputStream(outFilePath, is, mKey, mIsDrm);
                return true;
            } else {
                return false;
            }
        }
    }

    @Override
    protected Boolean doInBackground(String... params) {
        return downloadPDF();
    }

    @Override
    protected void onPostExecute(Boolean result) {
        mCaller.pdfDownloaded(result);
    }

}
