/*
 * Shows a web page inside an embedded web view with a toolbar for back, forward, reload, closing,
 * and opening the page in the system browser. The URL comes from the launching intent. onCreate
 * normalizes that URL, binds the views through initView, configures the web view and its client,
 * and then loads the page. The client keeps historyUrl on the page being shown and updates the
 * toolbar buttons each time a page finishes. Scroll callbacks call showWebViewBar and
 * hintWebViewBar, so the bar hides while scrolling down and returns at the top or when scrolling
 * up.
 */
package com.dalvivo.actibook.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewConfiguration;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.Toast;

import com.dalvivo.actibook.global.AppInfo;
import com.dalvivo.actibook.util.BookUtil;
import com.dalvivo.actibook.util.NetworkUtil;
import com.dalvivo.actibook.util.ValidationUtil;
import com.dalvivo.actibook.view.RegisterWebView;

/**
 * WebView
 *
 */
@SuppressLint({ "JavascriptInterface", "FloatMath" })
public class BrowserActivity extends ActiBookBaseActivity implements
		OnClickListener {

	/**
	 * インスタンス
	 */
	private static Activity instance = null;

	/**
	 * インスタンス取得
	 * 
	 * @return
	 * 			インスタンス
	 */
	public static Activity getInstance() {
		// Returns the activity most recently stored by onCreate or setInstance; nothing in this
		// class clears it, including onDestroy.
		return instance;
	}

	/**
	 * インスタンス設定
	 * 
	 * @param instance
	 * 			設定インスタンス
	 */
	public static void setInstance(Activity instance) {
		// Lets other code replace the static reference, including setting it to null.
		BrowserActivity.instance = instance;
	}

	/**
	 * URL
	 */
	private String url = "";

	/**
	 * WebView内で最後に読み込んだURL
	 */
	private String historyUrl = "";

	/**
	 * URLかどうか
	 */
	private boolean isURL;

	/**
	 * progressBar
	 */
	private ProgressBar progressBar;

	/**
	 * WebView
	 */
	private RegisterWebView mWebView;

	/**
	 * WebViewバー操作範囲
	 */
	private LinearLayout WebViewBar;

	/**
	 * 戻る
	 */
	private ImageView goBookViewer;

	 /**
     * WebViewバックボタン
     */
	private ImageButton webview_backBtn;

	 /**
     * WebViewフォワードボタン
     */
	private ImageButton webview_forwardBtn;

	 /**
     * 通常のブラウザで開く
     */
	private ImageButton go_system_browserBtn;

	 /**
     * リロードボタン
     */
	private ImageView Refresh;

	 /**
     * 前に
     */
	private ImageView goForward;

	 /**
     * 後へ
     */
	private ImageView goBack;

	 /**
     * 通常のブラウザで開く
     */
	private ImageView goSystemBrowser;

    /**
     * タッチあたり
     */
	private int touchSlop;

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onCreate(android.os.Bundle)
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		//タイトルバーを非表示にする
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		// The requestWindowFeature call above must come before this, because Android rejects
		// window features requested after the content view is set.
		setContentView(AppInfo.getLayoutIdentifier("browser"));
        instance = this;
		// The "url" extra is required: getStringExtra returns null when it is missing, and the
		// replaceAll below would then throw; for example "a.html?x=1&amp;y=2" becomes
		// "a.html?x=1&y=2".
		Intent intent = getIntent();
		// 開きたいURL
		url = intent.getStringExtra("url");
		//URLの中の"&amp;"を"&"に置き換える
		url = url.replaceAll("&amp;", "&");
		//URL形式かどうかをチェック
		isURL = ValidationUtil.isHomepage(url);
		// initView must run before any use of mWebView below, since it is the step that assigns
		// the field.
		initView();
		// touchSlop later serves as the smallest scroll step per callback that may toggle the
		// toolbar.
		ViewConfiguration configuration = ViewConfiguration.get(BrowserActivity.this);
		//スクロールと判定される移動距離
		touchSlop = configuration.getScaledTouchSlop();
		//スケーリング対応
		mWebView.getSettings().setLoadWithOverviewMode(true);
		//表示範囲を拡大
		mWebView.getSettings().setUseWideViewPort(true);
		//ファイルアクセス
		mWebView.getSettings().setAllowFileAccess(true);
		// The two file-URL restrictions exist only from Jelly Bean on, hence the version check;
		// local files may load, but pages loaded from file URLs get no access to other files or
		// origins.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
			mWebView.getSettings().setAllowFileAccessFromFileURLs(false);
			mWebView.getSettings().setAllowUniversalAccessFromFileURLs(false);
		}
		// Every navigation stays inside this view except mailto:, tel: and actibook: links, which
		// are handed to other apps.
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {

				// mailto, tel, actibookは外部に渡す
				if ((!url.startsWith("mailto:")) && (!url.startsWith("tel:")) && !url.startsWith("actibook:")) {
					// Loading explicitly and recording historyUrl is needed because returning true
					// below tells the web view not to load the URL itself.
					view.loadUrl(url);
					historyUrl = url;
				} else {
					// Any app registered for ACTION_VIEW on this URI may take it; if none exists,
					// startActivity throws and a toast is shown instead.
					Intent intent = new Intent(Intent.ACTION_VIEW,
												Uri.parse(url));
					try {
						BrowserActivity.this.startActivity(intent);
					} catch (ActivityNotFoundException e) {
						Toast.makeText(BrowserActivity.this, AppInfo.getString("util_viewer_toast_corresponding_apps_not_found_message"),
								Toast.LENGTH_LONG).show();
					}
				}
				return true;
			}

			@Override
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The outside browser opens the page shown, also after back or forward.
				historyUrl = url;
				// The system-browser button replaces its placeholder image only when the intent
				// URL passed ValidationUtil.isHomepage.
				progressBar.setVisibility(View.VISIBLE);
				if(isURL){
					go_system_browserBtn.setVisibility(View.VISIBLE);
					goSystemBrowser.setVisibility(View.INVISIBLE);
				}
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				// Each navigation button is shown as an active ImageButton or a placeholder
				// ImageView, recomputed after every page so history changes from link taps are
				// reflected.
				if (mWebView.canGoForward()) {
					goForward.setVisibility(View.INVISIBLE);
					webview_forwardBtn.setVisibility(View.VISIBLE);
				} else {
					goForward.setVisibility(View.VISIBLE);
					webview_forwardBtn.setVisibility(View.INVISIBLE);
				}
				if (mWebView.canGoBack()) {
					goBack.setVisibility(View.INVISIBLE);
					webview_backBtn.setVisibility(View.VISIBLE);
				} else {
					goBack.setVisibility(View.VISIBLE);
					webview_backBtn.setVisibility(View.INVISIBLE);
				}
				// The script after this passes a form field to a JavaScript object named bridge;
				// it can only succeed on pages that have a form frmContents with a page field.
				progressBar.setVisibility(View.INVISIBLE);

				//ページ番号をJavaScript経由で保存する
				mWebView.loadUrl("javascript:bridge.savePageNo(document.frmContents.page.value);");
			}
		});
		// Focus in touch mode lets the page take keyboard input; showWebViewBar and hintWebViewBar
		// later move focusability between the page and the bar.
		mWebView.setFocusable(true);
		mWebView.setFocusableInTouchMode(true);
		//JavaScriptを実行可能に設定
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginsEnabled(true);
		// The UTF-8 default applies only to content that declares no encoding of its own.
		if(intent.getBooleanExtra("is_txt_file", false)){
			mWebView.getSettings().setDefaultTextEncodingName("UTF-8");
		}
		// Loading after the client and settings are in place means the first page also goes
		// through the client callbacks.
		mWebView.loadUrl(url);
		mWebView.setScrollBarStyle(View.SCROLLBARS_INSIDE_OVERLAY);
		webViewScroolChangeListener();
    }

	/**
	 * (non-Javadoc)
	 * @see android.app.Activity#onResume()
	 */
    @Override
    protected void onResume() {
    	//WebViewのタイマーを再開する
    	super.onResume();
    	// resumeTimers and the pauseTimers call in onPause act on the JavaScript timers of every
    	// web view in the process, not just this one.
    	mWebView.resumeTimers();
    }

    /**
     * Viewの初期化
     */
    private void initView(){
    	// Ids are looked up by name through AppInfo, and each must name a view of the cast type or
    	// the cast throws.
    	mWebView = (RegisterWebView) findViewById(AppInfo.getIdIdentifier("webview"));
    	WebViewBar = (LinearLayout) findViewById(AppInfo.getIdIdentifier("webview_bar"));
    	goBookViewer = (ImageView) findViewById(AppInfo.getIdIdentifier("go_bookviewer"));
    	progressBar = (ProgressBar) findViewById(AppInfo.getIdIdentifier("webview_progressBar"));
    	webview_backBtn = (ImageButton) findViewById(AppInfo.getIdIdentifier("webview_backBtn"));
    	webview_forwardBtn = (ImageButton) findViewById(AppInfo.getIdIdentifier("webview_forwardBtn"));
    	go_system_browserBtn = (ImageButton) findViewById(AppInfo.getIdIdentifier("go_system_browserBtn"));
    	goBack = (ImageView) findViewById(AppInfo.getIdIdentifier("webview_back"));
		goForward = (ImageView) findViewById(AppInfo.getIdIdentifier("webview_forward"));
		Refresh = (ImageView) findViewById(AppInfo.getIdIdentifier("webview_refresh"));
		goSystemBrowser = (ImageView) findViewById(AppInfo.getIdIdentifier("go_system_browser"));

		// Only the active buttons and the placeholder Refresh image get listeners; the goBack and
		// goForward placeholders have none, so taps on disabled navigation do nothing.
		goBookViewer.setOnClickListener(this);
    	webview_backBtn.setOnClickListener(this);
    	webview_forwardBtn.setOnClickListener(this);
    	go_system_browserBtn.setOnClickListener(this);
    	Refresh.setOnClickListener(this);
		goSystemBrowser.setOnClickListener(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    /**
     * WebViewのスクロールを聞く
     */
    private void webViewScroolChangeListener(){
    	mWebView.setOnCustomScroolChangeListener(new RegisterWebView.ScrollInterface() {
    		@Override
			public void onScrollChanged(int t,
					int oldt) {
				// At or above the top of the page, the bar is always brought back.
				if (t <= 0) {
					if (WebViewBar.getVisibility() != View.VISIBLE) {
						showWebViewBar();
					}
				} else {

					// Rendered height is content height times scale, and the visible bottom edge
					// is view height plus scrollY; e.g. content 2000 at scale 1.5 gives 3000, and
					// height 800 with scrollY 2200 also gives 3000, so diff is 0 and the bar
					// hides.
					float webViewPageHeight =  mWebView.getContentHeight() * mWebView.getScale();
					float webViewCurrentPos = mWebView.getHeight() + mWebView.getScrollY() ;
					float diff = webViewPageHeight - webViewCurrentPos ;
					if(diff <= 0.0f){
						// ページの一番下ではWebバーを消す
						if(WebViewBar.getVisibility() == View.VISIBLE){
							// 下に行げけたらバーを消す
							hintWebViewBar();
						}
						return;
					}
					// With touchSlop 16, moving from 100 to 130 hides the bar, 130 to 110 shows
					// it, and any step between -16 and 16 changes nothing, so small jitters do not
					// flicker the bar.
					if ((t - oldt) > touchSlop) {
						if (WebViewBar.getVisibility() == View.VISIBLE) {
							// 下に行げけたらバーを消す
							hintWebViewBar();
						}
					} else if ((t - oldt) < -touchSlop) {
						if (WebViewBar.getVisibility() != View.VISIBLE) {
							// 上に行げけたらバーを表示する
							showWebViewBar();
						}
					}
				}
			}
		});
    }

	/**
	 * WebViewバーを表示
	 */
	private void showWebViewBar(){
		WebViewBar.setVisibility(View.VISIBLE);
		mWebView.setFocusable(false);
		WebViewBar.setFocusable(true);
		// The bar slides from one full bar height below its place up to its place in 100 ms.
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 1, Animation.RELATIVE_TO_SELF, 0);
		translate.setDuration(100);
		WebViewBar.setAnimation(translate);

		}
	/**
	 * WebViewバーを消す
	 */
	private void hintWebViewBar(){
		// The slide runs from the bar's place down by its full height; INVISIBLE keeps its layout
		// space, so the web view is not resized.
		TranslateAnimation translate = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 0,
				Animation.RELATIVE_TO_SELF, 0, Animation.RELATIVE_TO_SELF, 1);
		translate.setDuration(100);
		WebViewBar.setAnimation(translate);
		// 下に行げけたらバーを消す
		WebViewBar.setFocusable(false);
		mWebView.setFocusable(true);
		WebViewBar.setVisibility(View.INVISIBLE);
	}

    /**
     * (non-Javadoc)
     * @see android.app.Activity#onPause()
     */
    @Override
    protected void onPause() {
    	//WebViewのタイマーを停止する
    	super.onPause();
    	mWebView.pauseTimers();
    }

	@Override
	protected void onDestroy() {
		super.onDestroy();
        // The page is blanked and the view is detached from the hierarchy before destroy is called
        // on it.
        mWebView.loadUrl("about:blank");
		setContentView(new FrameLayout(this));
		mWebView.destroy();
	}

		@Override
		public void onClick(View v) {
			// Ids are resolved by name again on each click and compared with the clicked view's
			// id.
			if(v.getId() == AppInfo.getIdIdentifier("go_bookviewer")){
				finish();
			}else if(v.getId() == AppInfo.getIdIdentifier("webview_forwardBtn")){
				// Forward, back and reload first require a connection and show the offline alert
				// otherwise.
				if (!NetworkUtil.isConnected(this)) {
					BookUtil.showOfflineAlert(this);
				} else {
					mWebView.goForward();
				}
			}else if(v.getId() == AppInfo.getIdIdentifier("webview_backBtn")){
				if (!NetworkUtil.isConnected(this)) {
					BookUtil.showOfflineAlert(this);
				} else {
					mWebView.goBack();
				}
			}else if(v.getId() == AppInfo.getIdIdentifier("webview_refresh")){
				if (!NetworkUtil.isConnected(this)) {
					BookUtil.showOfflineAlert(this);
				} else {
					mWebView.reload();
				}
			}else if(v.getId() == AppInfo.getIdIdentifier("go_system_browserBtn")){
				//インテントのアクションを設定する
				String action = "android.intent.action.VIEW";
				//外部ブラウザで開くURL
				if(historyUrl.trim().equals("")){
					historyUrl = url;
				}
				// A blank historyUrl means no page has started yet, so the intent URL is opened
				// instead.
				Uri data = Uri.parse(historyUrl);
				//インテントに情報設定
				Intent intent = new Intent();
				intent.setAction(action);
				intent.setData(data);
				startActivity(intent);
			}
		}
}
