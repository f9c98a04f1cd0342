/*
 * Sends debug, info and error messages to the Android log under the single tag TalkPic.
 */
package com.dorrorel.talkpic;

import android.util.Log;

/**
 * 앱 공통 로그 출력
 */
public class ESLog {

    private static final String TAG = "TalkPic";

    public static void d(String msg) {
        Log.d(TAG, msg);
    }

    public static void i(String msg) {
        Log.i(TAG, msg);
    }

    public static void e(String msg, Exception e) {
        Log.e(TAG, msg, e);
    }
}
