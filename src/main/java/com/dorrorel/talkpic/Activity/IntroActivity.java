/*
 * Prepares shared app data and copies the bundled web app into app storage, then lets the
 * inherited MainActivity start-up load the start page; later pages opened with a loadUrl extra
 * skip the preparation.
 */
package com.dorrorel.talkpic.Activity;

import android.os.Bundle;

import com.dorrorel.talkpic.manager.AppDataManager;

/**
 * 앱의 시작 화면. 시작 시 앱 데이터를 준비하고 번들 웹앱(assets/webApp)을 files/webApp 으로 복사한 뒤
 * 시작 페이지를 띄운다. 이후 새로 여는 페이지들도 이 Activity 로 열린다.
 */
public class IntroActivity extends MainActivity {

    /** 웹 페이지가 앱 명령을 보낼 때 쓰는 URL scheme (assets/webApp/index.html 과 같은 값) */
    public static final String PREFIX = "talkpic://";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Only a launch without a loadUrl extra, the first screen, sets up AppDataManager and
        // copies the assets. This runs before super.onCreate because MainActivity then loads
        // files/webApp/index.html, which must already be in place.
        if (getIntent().getStringExtra("loadUrl") == null) {
            AppDataManager appData = AppDataManager.getInstance();
            appData.setContext(getApplicationContext());
            appData.setPrefix(PREFIX);
            appData.copyAllAssetFiles(this);
        }
        super.onCreate(savedInstanceState);
    }
}
