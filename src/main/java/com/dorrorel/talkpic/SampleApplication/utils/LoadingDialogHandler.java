/*
 * The handler is bound to the main looper, so SHOW_LOADING_DIALOG and HIDE_LOADING_DIALOG messages
 * sent from any thread change the loading view on the UI thread.
 */
package com.dorrorel.talkpic.SampleApplication.utils;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * Shows and hides the loading indicator of the AR screen on the UI thread.
 */
public final class LoadingDialogHandler extends Handler {

    public static final int HIDE_LOADING_DIALOG = 0;
    public static final int SHOW_LOADING_DIALOG = 1;

    private final Activity mActivity;

    /**
     * Set by the activity once its layout exists; messages that arrive while it is null, or while
     * the activity is finishing, are dropped.
     */
    public View mLoadingDialogContainer;

    public LoadingDialogHandler(Activity activity) {
        super(Looper.getMainLooper());
        mActivity = activity;
    }

    @Override
    public void handleMessage(Message msg) {
        if (mActivity.isFinishing() || mLoadingDialogContainer == null)
            return;

        // Any other what value is ignored.
        if (msg.what == SHOW_LOADING_DIALOG)
            mLoadingDialogContainer.setVisibility(View.VISIBLE);
        else if (msg.what == HIDE_LOADING_DIALOG)
            mLoadingDialogContainer.setVisibility(View.GONE);
    }
}
