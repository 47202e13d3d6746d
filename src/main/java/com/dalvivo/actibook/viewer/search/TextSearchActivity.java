/*
 * Searches the cached per-page text of a book for a word, lists every hit, and returns the chosen
 * hit's page and rectangle to the calling screen as an activity result. onCreate reads the book
 * details from the intent, wires the search and clear buttons, and rebuilds the list from the
 * static fields so a reopened screen shows the last query and hits. A search queues one SearchTask
 * per page in the SearchTaskManager. showResult takes one list of hits per page and counts the
 * calls until every page has reported, then shows the total. mIsSearching links the buttons and
 * showResult: it is set when a search starts and cleared on completion or by the clear button.
 */
package com.dalvivo.actibook.viewer.search;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvivo.actibook.activity.ActiBookBaseActivity;
import com.dalvivo.actibook.activity.viewer.ViewerState;
import com.dalvivo.actibook.application.AppApplication;
import com.dalvivo.actibook.bgm.entity.BgmInfo;
import com.dalvivo.actibook.bgm.util.BgmUtil;
import com.dalvivo.actibook.component.DisplayInfo;
import com.dalvivo.actibook.component.GoogleAnalyticsTrackerWrapper;
import com.dalvivo.actibook.entity.Text;
import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.maplog.MapLogManager;
import com.dalvivo.actibook.media.entity.MediaState;
import com.dalvivo.actibook.service.asynctask.SearchTask;
import com.dalvivo.actibook.service.asynctask.mgr.SearchTaskManager;
import com.dalvivo.actibook.util.DeviceUtil;
import com.dalvivo.actibook.util.Storage;
import com.dalvivo.actibook.viewer.constants.ViewerConstants;

import java.util.ArrayList;

public class TextSearchActivity extends ActiBookBaseActivity
{
    protected static final String TAG = "TextSearchActivity";
    /**
     * Static, so it outlives this instance. onKeyDown sets it true only for the back key, and
     * onCreate resets it.
     */
    public static boolean isBackPressed = false;

    /**
     * Static, so hits survive between openings of this screen and showPreviousResult can list them
     * again.
     */
    public static ArrayList<Text> matchTexts = new ArrayList<Text>();
    private CustomAdapter adapter;
    private SearchTaskManager searchTaskManager = new SearchTaskManager(this);
    /**
     * True from a non-empty search click until the last page has reported or clear is pressed.
     * While true, further search clicks are ignored.
     */
    private boolean mIsSearching = false;
    Handler mHandler = new Handler();
    /**
     * List position of the last chosen hit. It restores the scroll position and is returned as
     * "choice_highlight".
     */
    public static int choiceText;
    /**
     * Last trimmed query. It is static, so it prefills the field when the screen opens again.
     */
    public static String searchWordText;
    private int mPageCount;
    private DisplayInfo mDisplayInfo;
    private boolean mIsDrm;
    private LayoutInflater mInflater;
    private String mKey;
    private String mBookId;
    private String mAuthorString;
    private String mBookUrl;
    private String hl;
    private BgmInfo bookMusicInfo;
    private BgmInfo pageMusicInfo;

    /**
     * onPause pauses background music only while this is true. It is set false for the back key
     * and for a chosen hit, so music keeps playing into the next screen.
     */
    public boolean isPauseBgmOnPause;

    /**
     * Parallel to mIndexPages: mIndexLabels[i] is the label for page mIndexPages[i].
     */
    private String[] mIndexLabels;
    private int[] mIndexPages;

    private TextView mSearchInfoBar;
    private Storage mStorage;

    /**
     * Picks map logging or Google logging for search events. The default of -1 matches neither
     * case, so nothing is logged.
     */
    private int logDestination;
    public MapLogManager mapLogManager;
    public GoogleAnalyticsTrackerWrapper mTracker = new GoogleAnalyticsTrackerWrapper();
	private String mGAId;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(AppInfo.getLayoutIdentifier("textsearch"));

        mDisplayInfo = new DisplayInfo(this, 0.0F);
        mKey = DeviceUtil.getDeviceId(this);
        isBackPressed = false;
        mapLogManager = new MapLogManager(this);

        Intent intent = this.getIntent();

        hl = intent.getStringExtra("hl");
        logDestination = intent.getIntExtra("logdestination", -1);
        mBookUrl = intent.getStringExtra("book_url");
        mBookId = intent.getStringExtra("book_id");
        mAuthorString = intent.getStringExtra("author_string");
        mIsDrm = intent.getBooleanExtra("is_drm", false);
        // Number of pages to search. It defaults to 0, in which case searchStart queues no tasks.
        mPageCount = intent.getIntExtra("total", 0);
        bookMusicInfo = (BgmInfo) intent.getParcelableExtra("book_music");
        pageMusicInfo = (BgmInfo) intent.getParcelableExtra("page_music");

        mIndexLabels = intent.getStringArrayExtra("indexLabels");
        mIndexPages = intent.getIntArrayExtra("indexPages");
        mGAId = intent.getStringExtra("ga_id");
        // Rooted at the book path, it gives the cached text file for each page number.
        mStorage = new Storage(intent.getStringExtra("book_path"));

        final EditText searchWord = (EditText) findViewById(AppInfo.getIdIdentifier("SearchWord"));
        searchWord.setText(searchWordText);
        mTracker.start(mGAId, TextSearchActivity.this);
        final ImageView search = (ImageView) findViewById(AppInfo.getIdIdentifier("search"));
        mSearchInfoBar = (TextView) findViewById(AppInfo.getIdIdentifier("text_search_info"));
        search.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                // Ignores the click while tasks are still queued, the last task is running, or a
                // search is in progress, so two searches never overlap.
                if(searchTaskManager.size()>0) return;
                if(searchTaskManager.getmLastTask()!=null && searchTaskManager.getmLastTask().isTask()) return;
                if(mIsSearching) return;

                ListView list = (ListView) findViewById(AppInfo.getIdIdentifier("ListView"));
                // A search with no hits hides the list, so a new search shows it again.
                if (list.getVisibility() == View.GONE) {
                    list.setVisibility(View.VISIBLE);
                }
                mIsSearching = true;
                // Page reports are counted from zero for every new search.
                mResultCount = 0;
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchWord.getWindowToken(), 0);
                // Trimming turns an all-space query into "", which takes the empty-query branch
                // below.
                TextSearchActivity.searchWordText = searchWord.getText().toString().trim();
                adapter.clear();
                if (matchTexts != null) {
                    matchTexts.clear();
                }
                matchTexts = new ArrayList<Text>();
                
                // An empty query only shows a message. No tasks are queued and the search flag is
                // cleared at once.
                if (searchWordText.equals("")) {
                    mSearchInfoBar.setText(AppInfo.getStringIdentifier("viewer_textview_search_not_word_message"));
                    mSearchInfoBar.setVisibility(View.VISIBLE);
                    mIsSearching = false;
                } else {
                    searchStart(searchWordText);
                }
            }
        });
        final ImageView clear = (ImageView) findViewById(AppInfo.getIdIdentifier("clear"));
        clear.setOnClickListener(new View.OnClickListener()
        {
            public void onClick(View view)
            {
                if (!mSearchInfoBar.getText().toString().equals("")) {
                    mSearchInfoBar.setText("");
                    mSearchInfoBar.setVisibility(View.GONE);
                }
                // Resets the counter, the query and the flag together, so a later search starts
                // from a clean state.
                mResultCount = 0;
                TextSearchActivity.searchWordText = "";
                mIsSearching = false;
                searchWord.setText("");
                adapter.clear();
                if (matchTexts != null) {
                    matchTexts.clear();
                }
                matchTexts = new ArrayList<Text>();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchWord.getWindowToken(), 0);
            }
        });

        // Must run before the forced click below, because the click handler clears the adapter
        // that this call creates.
        showPreviousResult();
        
        // Starts a search at once with the query restored from searchWordText, as if the user had
        // pressed search.
        if (intent.getBooleanExtra("force_search", false)) {
        	search.performClick();
        }
    }

    public void searchStart(String searchWord) {
        // The event is logged before the guards below, so it is logged even when no tasks get
        // queued.
        switch (logDestination) {
        case ViewerState.MAP_LOG:
            mapLogManager.trackSearchEvent(mBookUrl, hl,
                    searchWord);
            break;
        case ViewerState.GOOGLE_LOG:
            mTracker.trackSearchEvent(searchWordText);
            break;
        }
        // Repeats the click handler's task guards, because this method is public and can be called
        // directly.
        if(searchTaskManager.size()>0) return;
        if(searchTaskManager.getmLastTask()!=null && searchTaskManager.getmLastTask().isTask()) return;
        mSearchInfoBar.setText(AppInfo.getStringIdentifier("util_viewer_textview_in_search"));
        mSearchInfoBar.setVisibility(View.VISIBLE);
        // Pages are numbered from 1. For example, 120 pages queue 120 tasks, one per cached text
        // file.
        for (int pageno = 1; pageno <= mPageCount; pageno++) {
            String textFilePath = mStorage.getCacheTextPath(pageno);
            SearchTask searchTask = new SearchTask(this, textFilePath, mBookId, mBookUrl, mAuthorString, mKey, searchWord, pageno, mIsDrm);
            searchTaskManager.addTask(searchTask);
        }
    }

    /**
     * Shows the count line only when earlier hits exist, then binds a new adapter to the static
     * list and scrolls to the last chosen hit.
     */
    public void showPreviousResult() {
        if (matchTexts.size() > 0) {
            String sResultFormat = AppInfo.getString("util_viewer_textview_search_result");
            // The resource string is a format with one number. With 3 stored hits, 3 is filled in.
            String sResultCount = String.format(sResultFormat, matchTexts.size());
            mSearchInfoBar.setText("");
            mSearchInfoBar.setText(sResultCount);
            mSearchInfoBar.setVisibility(View.VISIBLE);
        }

        ListView list = (ListView)this.findViewById(AppInfo.getIdIdentifier("ListView"));
        list.setScrollingCacheEnabled(false);
        adapter = new CustomAdapter(this, AppInfo.getLayoutIdentifier("textsearch_cell"),
                matchTexts);
        list.setAdapter(adapter);

        list.setSelection(choiceText);
    }

    /**
     * Number of showResult calls since the search started. Completion is reached when it equals
     * mPageCount.
     */
    private int mResultCount = 0;
    public void showResult(ArrayList<Text> texts)
    {
        // Results that arrive after clear, for pages still queued then, are dropped.
        if (!mIsSearching) {
            return;
        }
        // Counted even for an empty list, so pages without hits still move the search toward
        // completion.
        mResultCount++;
        ListView list = (ListView)this.findViewById(AppInfo.getIdIdentifier("ListView"));
        int count = texts.size();
        // Each hit goes both to the adapter, which feeds the list, and to matchTexts, which is
        // kept for reopening.
        for (int i = 0; i < count && count > 0; i++) {
            adapter.add(texts.get(i));
            list.invalidateViews();
            matchTexts.add(texts.get(i));
            adapter.notifyDataSetChanged();
        }

        // Caps the counter. For example, with 5 pages a sixth call makes 6, which is set back to
        // 5, so the completion branch runs again.
        if (mResultCount > mPageCount) {
            mResultCount = mPageCount;
        }
        if (mResultCount == mPageCount) {
            // No hits at all hides the list and shows the not-found message. The next search click
            // makes the list visible again.
            if (adapter.getCount() == 0) {
                mSearchInfoBar.setText(AppInfo.getStringIdentifier("viewer_textview_search_not_found_message"));
                mSearchInfoBar.setVisibility(View.VISIBLE);
                list.setVisibility(View.GONE);
            } else {
                String sResultFormat = AppInfo.getString("util_viewer_textview_search_result");
                String sResultCount = String.format(sResultFormat, adapter.getCount());
                mSearchInfoBar.setText("");
                mSearchInfoBar.setText(sResultCount);
            }
            // Clearing the flag lets the next search click through and makes showResult drop any
            // later reports.
            mIsSearching = false;
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        // Assumes the music will be paused on leaving. onKeyDown and a chosen hit set it false
        // again.
        isPauseBgmOnPause = true;
        MediaState mediaState = ((AppApplication)getApplication()).getMediaState();
        int mediaType = mediaState.getMediaType();
        boolean isLinkMusicPlaying = mediaState.isPlaying();
        // A page-link track, or a link track that is still playing, is resumed. Otherwise the book
        // or page music passed in the intent is started.
        if ((mediaType == ViewerConstants.PAGE_LINK_MUSIC_TYPE)
                || ((mediaType == ViewerConstants.LINK_MUSIC_TYPE) && isLinkMusicPlaying)) {
            BgmUtil.resume(this);
        } else {
            BgmUtil.playBookOrPageMusic(this, bookMusicInfo, pageMusicInfo);
        }
    }

    @Override
    public void onPause(){
        super.onPause();

        if (isPauseBgmOnPause){
            BgmUtil.pause(this);
        }
    }

    @Override
    protected void onDestroy() {
        // Stops tracking, cancels map logging and removes all queued search tasks, so no task
        // reports to a destroyed screen.
        mTracker.stop();
        mapLogManager.cancel();
        searchTaskManager.deleteTasks();
        searchTaskManager.destroy();
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key keeps the music playing. Any other key lets onPause pause it.
        if(keyCode == KeyEvent.KEYCODE_BACK){
            isPauseBgmOnPause = false;
            isBackPressed = true;
        }else{
            isPauseBgmOnPause = true;
            isBackPressed = false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public void onBackPressed(){
        mTracker.stop();
        // Removes the queued searches before returning. The result intent has no
        // "SearchListClicked" extra, which sets it apart from a chosen hit.
        searchTaskManager.deleteTasks();
        searchTaskManager.destroy();
        Intent intent = new Intent();
        this.setResult(ViewerConstants.RESULT_RETURN_FROM_TEXTSEARCH, intent);
        super.onBackPressed();
    }

    // List adapter showing one search hit per row
    public class CustomAdapter extends ArrayAdapter<Text>
    {

        /**
         * Stores the inflater in the activity's mInflater field, where getView reads it.
         */
        public CustomAdapter(Context context, int textViewResourceId, ArrayList<Text> texts)
        {
            super(context, textViewResourceId, texts);
            mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        }

        /**
         * Inflates a fresh row for every position without reusing convertView, then fills it from
         * the hit at that position.
         */
        public View getView(int position, View convertView, ViewGroup parent)
        {

            final int index = position;
            final Text text = this.getItem(index);
            final String pagename = AppInfo.getString("util_viewer_label_page_number");

            View view = mInflater.inflate(AppInfo.getLayoutIdentifier("textsearch_cell"), null);
            TextView textName = (TextView)view.findViewById(AppInfo.getIdIdentifier("text_txt"));
            textName.setEllipsize(TextUtils.TruncateAt.END);
            textName.setSingleLine(true);
            textName.setText(text.getText());
            textName.setTextColor(Color.rgb(50, 50, 50));

            // Starts with the formatted page label and replaces it with an index label when the
            // page matches. For example, with mIndexPages {1, 10} and labels {"Intro", "Ch1"}, a
            // hit on page 10 shows "Ch1".
            String page_name = String.format(pagename, text.getPageNum());
            if (text.getPageNum() > 0) {
                for (int i = 0; i < mIndexPages.length; i++) {
                    if (text.getPageNum() == mIndexPages[i]) {
                        page_name = mIndexLabels[i];
                        break;
                    }
                }
                TextView pageName = (TextView)view.findViewById(AppInfo.getIdIdentifier("page_name_txt"));
                // The page label gets 80% of the display width. For example, 1080 px gives 864 px,
                // and longer labels are cut with an ellipsis.
                pageName.setLayoutParams(new RelativeLayout.LayoutParams((int)(mDisplayInfo.getWidthPixels()*0.8),RelativeLayout.LayoutParams.WRAP_CONTENT));
                pageName.setEllipsize(TextUtils.TruncateAt.END);
                pageName.setSingleLine(true);
                pageName.setText(page_name);

                TextView pageNum = (TextView)view.findViewById(AppInfo.getIdIdentifier("page_num_txt"));
                // Shows the position in the book, such as "10 / 120".
                pageNum.setText(String.valueOf(text.getPageNum()) + " / " + String.valueOf(mPageCount));
            } else {
                TextView pageName = (TextView)view.findViewById(AppInfo.getIdIdentifier("page_name_txt"));
                TextView pageNum = (TextView)view.findViewById(AppInfo.getIdIdentifier("page_num_txt"));
                pageName.setVisibility(View.GONE);
                pageNum.setVisibility(View.GONE);
            }

            view.setOnClickListener(new View.OnClickListener()
            {

                public void onClick(View v)
                {
                    // A hit with page 0 does nothing when tapped. It neither returns nor logs.
                    if (text.getPageNum() == 0)
                    {
                    }
                    else
                    {
                        choiceText = index;

                        switch (logDestination){
                            case ViewerState.MAP_LOG:
                                mapLogManager.trackTurnPageAfterSearchEvent(mBookUrl, hl, searchWordText, text.getPageNum());
                                break;
                            case ViewerState.GOOGLE_LOG:
                                mTracker.trackTurnPageAfterSearchEvent(searchWordText, text.getPageNum());
                                break;
                        }
                        Intent intent = new Intent();
                        // Converts to a zero-based index: page 10 is sent as 9.
                        intent.putExtra("index", text.getPageNum()-1);
                        intent.putExtra("choice_highlight", choiceText);
                        // The hit's rectangle is returned so the caller can highlight it.
                        intent.putExtra("x", text.getX());
                        intent.putExtra("y", text.getY());
                        intent.putExtra("w", text.getW());
                        intent.putExtra("h", text.getH());
                        intent.putExtra("SearchListClicked", true);
                        // Keeps the music playing while this screen finishes and the viewer takes
                        // over.
                        isPauseBgmOnPause = false;
                        setResult(ViewerConstants.RESULT_RETURN_FROM_TEXTSEARCH, intent);
                        finish();
                    }
                }
            });
            return view;
        }
    }
}
