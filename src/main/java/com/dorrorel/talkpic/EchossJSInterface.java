/*
 * Exposes startAR to page JavaScript. It builds an intent for the VideoPlayback AR screen carrying
 * the licence key from string resources, the device id from AppDataManager and the language code
 * from the page, and starts it from the stored context.
 */
package com.dorrorel.talkpic;

import android.content.Context;
import android.content.Intent;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback.VideoPlayback;
import com.dorrorel.talkpic.manager.AppDataManager;

/**
 * 웹 페이지에서 window.Android 로 호출하는 JavaScript 브릿지
 */
public class EchossJSInterface {

    private final Context _context;

    public EchossJSInterface(Context context, WebView webView) {
        _context = context;
    }

    /**
     * AR 카메라 화면을 연다. langCode: kor, jap, eng, chn
     */
    @JavascriptInterface
    public void startAR(String langCode) {
        ESLog.d("startAR : " + langCode);
        Intent intent = new Intent(_context, VideoPlayback.class);
        intent.putExtra("licenseKey", _context.getString(R.string.vuforia_license_key));
        intent.putExtra("deviceId", AppDataManager.getInstance().getDeviceId(_context));
        intent.putExtra("langCode", langCode);
        _context.startActivity(intent);
    }
}
