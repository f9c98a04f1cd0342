/*
 * Hosts one MainView web view. onCreate reads the loadUrl, params and animationType extras, hands
 * the optional ones to the view and loads the URL, falling back to the copied start page. The view
 * calls back into pageLoadWithAnimation and dismissIntroView, which share one lazily made progress
 * dialog. Back presses and returns from REQUEST_PAGE launches are passed on to the view.
 */
package com.dorrorel.talkpic.Activity;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;

import com.dorrorel.talkpic.ui.MainView;
import com.dorrorel.talkpic.ui.ProgressDlg;

/**
 * WebView(MainView) 하나를 감싸는 Activity
 */
public class MainActivity extends Activity {

    /**
     * Request code for pages opened for result; any return with this code refreshes the page,
     * whatever its resultCode.
     */
    public static final int REQUEST_PAGE = 2000;

    protected MainView _mainView;
    private Dialog _progressDlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        _mainView = new MainView(this);
        _mainView.setActivity(this);
        setContentView(_mainView);

        Intent intent = getIntent();
        String loadUrl = intent.getStringExtra("loadUrl");
        String params = intent.getStringExtra("params");
        String animationType = intent.getStringExtra("animationType");
        if (params != null)
            _mainView.setParams(params);
        if (animationType != null)
            _mainView.setAnimation(animationType);

        if (loadUrl == null)
            loadUrl = "file://" + getFilesDir() + "/webApp/index.html";
        _mainView.loadUrl(loadUrl);
    }

    public void pageLoadWithAnimation() {
        // The dialog is created on first use and then reused, and show is skipped while it is
        // visible, so repeated calls open a single dialog.
        if (_progressDlg == null)
            _progressDlg = ProgressDlg.progressDlgImage(this);
        if (!_progressDlg.isShowing())
            _progressDlg.show();
    }

    public void dismissIntroView() {
        if (_progressDlg != null && _progressDlg.isShowing())
            _progressDlg.dismiss();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so back does not finish the activity by itself; the
        // page decides through dismissPage.
        _mainView.dismissPage(null);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_PAGE)
            _mainView.refresh();
    }
}
