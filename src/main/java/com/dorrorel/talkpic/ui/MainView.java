package com.dorrorel.talkpic.ui;

import android.animation.ObjectAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.os.Build;
import android.os.Handler;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.View;
import android.view.WindowManager;
import android.webkit.JsResult;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import com.dorrorel.talkpic.Activity.IntroActivity;
import com.dorrorel.talkpic.Activity.MainActivity;
import com.dorrorel.talkpic.ESLog;
import com.dorrorel.talkpic.EchossJSInterface;
import com.dorrorel.talkpic.manager.AppDataManager;
import com.dorrorel.talkpic.util.CommonUtil;

public class MainView extends FrameLayout {

    public WebView _webView;
    public StampWebClient _stampWebClient;

    /**
     * Pending JavaScript dialog result; onFinish cancels it if one is set.
     */
    private JsResult _result = null;

    /**
     * Host activity, set by setActivity. Page events, intent links, showPage and the slide-out in
     * dismissPage all need it to be set.
     */
    public MainActivity _parent = null;
    protected Context _context;

    private String _params = "";
    private String _animationType = "";
    /**
     * Makes dismissPage run only once per view, so the shared stacks are popped a single time even
     * if close is requested repeatedly.
     */
    private Boolean _isDismiss = false;

    /**
     * When set, showPage opens this class instead of IntroActivity.
     */
    Class<? extends Activity> _activityClass = null;


    /**
     * All constructors pass null to initView, so each one always creates a fresh WebView.
     */
    public MainView(Context context) {

        super(context);

        _context = context;
        initView(null);
    }

    public MainView(Context context, AttributeSet attrs) {

        super(context, attrs);

        _context = context;
        initView(null);
    }

    public MainView(Context context, AttributeSet attrs, int defStyle) {

        super(context, attrs, defStyle);

        _context = context;
        initView(null);
    }

    public void loadUrl(String url) {

        CommonUtil.loadUrlToWebView( this._context, this._webView, url );
    }

    @SuppressLint({ "NewApi", "SetJavaScriptEnabled", "ClickableViewAccessibility" })
    public void initView(WebView _webView ) {

        if( _webView != null ) {
            this._webView = _webView;
        } else {
            this._webView = new WebView(getContext());
            this.addView(this._webView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        }

        // Getting display width and height
        DisplayMetrics metrics = new DisplayMetrics();
        WindowManager windowManager = (WindowManager) this._context.getSystemService(Context.WINDOW_SERVICE);
        windowManager.getDefaultDisplay().getMetrics(metrics);

        this._webView.setBackgroundColor(Color.WHITE);

        Display display = windowManager.getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        int width = size.x;

        // Places the WebView's left edge at the screen width, e.g. 1080 on a 1080-pixel-wide
        // display.
        this._webView.setLeft(width);

        this._webView.setScrollbarFadingEnabled(false);
        this._webView.setHorizontalScrollBarEnabled(false);
        this._webView.setVerticalScrollBarEnabled(false);
        this._webView.setAlwaysDrawnWithCacheEnabled(true);
        this._webView.setFocusable(true);
        this._webView.setFocusableInTouchMode(true);
        this._webView.setVerticalScrollbarOverlay(false);
        this._webView.getSettings().setAppCacheMaxSize( 1 );

        WebSettings settings = this._webView.getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setMediaPlaybackRequiresUserGesture(false);
        settings.setSupportZoom(false);
        settings.setBuiltInZoomControls(false);
        settings.setLoadsImagesAutomatically(true);
        settings.setUseWideViewPort(true);

        // Disables the HTTP cache; onPageFinished also clears the cache after each load.
        settings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.KITKAT) {

            // NOTE: software rendering 강제
            this._webView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {

            // 디버그 빌드에서만 디버깅 활성화
            WebView.setWebContentsDebuggingEnabled((_context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
        }

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {

            settings.setAllowUniversalAccessFromFileURLs( false );
        }

        if( _stampWebClient == null ) {
            _stampWebClient = new StampWebClient(_context, AppDataManager.getInstance().getPrefix());

        }

        this._webView.setWebViewClient(_stampWebClient);

        this._webView.setDrawingCacheEnabled(true);
        this._webView.setAlwaysDrawnWithCacheEnabled(true);
        this._webView.setAnimationCacheEnabled(true);
        this._webView.setDrawingCacheQuality(View.DRAWING_CACHE_QUALITY_AUTO);
        // Exposes EchossJSInterface to page scripts as the global object named Android.
        this._webView.addJavascriptInterface(new EchossJSInterface(_context, this._webView), "Android");
        this._webView.requestFocus(View.FOCUS_DOWN);
        AppDataManager.getInstance().pushView(this);
    }

    /**
     * Also pushes the activity onto AppDataManager's activity stack, keeping it level with the
     * view pushed in initView.
     */
    public void setActivity(MainActivity callingActivity) {

        this._parent = callingActivity;

        AppDataManager.getInstance().pushActivity(this._parent);
    }

    public void setParams( String param ) {

        ESLog.d("setParams() : " + param);
        this._params = param;
    }

    public void setAnimation( String aniType ) {

        _animationType = aniType;
    }

    /**
     * Calls the page's onResetPage function only after something has loaded; a null URL means
     * nothing has loaded yet.
     */
    public void refresh() {

        ESLog.d("webView URL " + this._webView.getUrl());
        if (this._webView.getUrl() != null) {
            ESLog.d("doReset");
            this._webView.loadUrl("javascript:onResetPage();");
        }
    }

    public void onFinish() {

        if( this._result != null )
            this._result.cancel();
        this._result = null;
    }

    /**
     * 외부에서 기존 stamp앱에 있는 클래스를 로딩하기위해 WebView를 감싸고 있는 Activity 클래스를 입력해주는 메소드 추가
     *
     * @param cls
     */
    public void setActivityClass( Class<? extends Activity> cls ) {

        _activityClass = cls;
    }

    /**
     * Returns everything after the first '?'. When there is none, indexOf gives -1 and the whole
     * string comes back; e.g. prefix + "showpage?main.html" gives "main.html".
     */
    private String getSplitUrlsFrom(String code) {
        return code.substring(code.indexOf("?")+1);
    }

    /**
     * Show & Dismiss MainActivity
     */
    public void showPage(String url, String params, String aniType) {

        AppDataManager.getInstance().pushPageInfo(url, params);

        // Push
        AppDataManager.getInstance().pushAnimation(aniType);
        ESLog.d("showPage - URL : " + url + "\n\t\tAnimation Type : " + aniType + "\n\t\tParams : " + params);

        Intent intent = new Intent();
        if( _activityClass != null ) {  // 기존 stamp앱에 있는 클래스를 지정한 경우
            intent.setClass( _parent, _activityClass );
        } else {
            intent.setClass( _parent, IntroActivity.class );
        }
        intent.putExtra("loadUrl", url);
        intent.putExtra("params", params);
        intent.putExtra("animationType", aniType);
        _parent.startActivityForResult( intent, MainActivity.REQUEST_PAGE);
    }

    /**
     * Destroys the WebView and nulls the field, so this view must not be used afterwards. Sets
     * RESULT_OK only when aniType is non-null, then finishes the host. The host is the context
     * this view was created with and must be an Activity.
     */
    public void removePage( String aniType ) {

        // 웹페이지 완전 중단
        _webView.clearHistory();
        _webView.clearFormData();
        _webView.clearCache(true);
        _webView.loadUrl("about:blank");
        _webView.destroy();
        _webView = null;

        Activity oldMain = (Activity) this._context;
        if (aniType != null)
            oldMain.setResult(Activity.RESULT_OK, oldMain.getIntent());

        oldMain.finish();
    }

    /**
     * Pops one entry from each of the four stacks, assuming this view is on top. If the popped
     * animation was fromRight, the WebView slides out over 600 ms and the page is removed after
     * 650 ms, so the slide finishes first. Otherwise the page is removed at once.
     */
    public void dismissPage(final String aniType) {
        if (this._isDismiss)
            return;
        _isDismiss = true;

        AppDataManager.getInstance().popPageInfo();

        AppDataManager.getInstance().popView();

        AppDataManager.getInstance().popActivity();

        String animationType = AppDataManager.getInstance().popAnimation();
        if (animationType != null && animationType.equals("fromRight")) {

            Display display = _parent.getWindowManager().getDefaultDisplay();
            Point size = new Point();
            display.getSize(size);
            int width = size.x;

            ObjectAnimator anim = ObjectAnimator.ofFloat(_webView, "translationX", 0f, width);
            anim.setDuration(600);
            anim.start();

            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    removePage(aniType);
                }

            }, 650);

        } else {

            removePage(aniType);
        }
    }

    /**
     * WebViewClient(동작부) 구현
     *  WebView Hook을 통한 event 처리
     */
    public class StampWebClient extends WebViewClient {

        public StampWebClient(Context ctx, String prefix) {

        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {

            // Lets the host start its page-load animation before default handling.
            _parent.pageLoadWithAnimation();

            super.onPageStarted(view, url, favicon);
        }

        @Override
        public void onPageFinished( WebView view, String url ) {

            super.onPageFinished(view, url);

            // Hides the host's intro view each time a page finishes loading.
            _parent.dismissIntroView();

            view.clearCache(true);
        }

        @SuppressLint("DefaultLocale")
        @Override
        public boolean shouldOverrideUrlLoading( WebView view, String url ) {

            ESLog.d("EchossView [" + view.getUrl() + "] REQUEST : " + url);
            if ( !url.startsWith(AppDataManager.getInstance().getPrefix() ) &&
                !url.startsWith("intent://" ) ) {

                return super.shouldOverrideUrlLoading(view, url);
            }

            if ( url.startsWith("intent://") ) {

                try {
                    // The component and selector are cleared and BROWSABLE is added, so the parsed
                    // link resolves only to activities that accept browsable intents rather than a
                    // component it names. A parse or launch failure is printed, and the link is
                    // still consumed.
                    Intent intent = Intent.parseUri(url, Intent.URI_INTENT_SCHEME);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.setComponent(null);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH_MR1) {
                        intent.setSelector(null);
                    }
                    _parent.startActivity(intent);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                return true;
            }

            // prefix를 제거하고 command만 빼오기 위함
            String command = url.replaceFirst(AppDataManager.getInstance().getPrefix(), "").toLowerCase();

        // JavaScript 콜백 메소드 설정
            if ( command.startsWith("initjscontext") ) {

                // main -> javascript 호출
                ESLog.d("callbackInitJavaScriptContext();");
                view.loadUrl("javascript:callbackInitJavaScriptContext();");
                return true;

            } else if ( command.startsWith("showpage") ) {

                String urlPage = getSplitUrlsFrom(url);

                // 새로운 웹화면 Open
                if (urlPage.startsWith("http")) {

                    showPage(urlPage, "none", "none" );
                } else {

                    String root_url = "https://www.app-host.example/application/" + urlPage;
                    showPage(root_url, "none", "none");
                }

                return true;

            } else if ( command.startsWith("dismisspage") ) {

                // 열려있는 웹 화면 Close
                dismissPage(null);
                return true;
            }

            return super.shouldOverrideUrlLoading(view, url);
        }
    }

}
