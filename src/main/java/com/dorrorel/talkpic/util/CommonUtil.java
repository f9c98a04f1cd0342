/*
 * Small helpers: logging and loading a URL into a WebView, converting dp to pixels, running a task
 * once after a delay, and downloading a URL to a file.
 */
package com.dorrorel.talkpic.util;

import android.content.Context;
import android.webkit.WebView;

import com.dorrorel.talkpic.ESLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Timer;
import java.util.TimerTask;

public class CommonUtil {

    public static void loadUrlToWebView(Context context, WebView webView, String url) {
        ESLog.d("loadUrlToWebView : " + url);
        webView.loadUrl(url);
    }

    public static int PixelFromDP(Context context, int dp) {
        float density = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel: 10 dp at density 1.5 gives
        // 15.5, stored as 15, and 15 dp gives 23.
        return (int) (dp * density + 0.5f);
    }

    /**
     * Runs the task once on a timer thread, off the UI thread, after delay milliseconds.
     */
    public static void timer_once(final Runnable task, long delay) {
        // Each call makes its own Timer; cancelling it in finally ends that timer's thread even
        // when the task throws.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                try {
                    task.run();
                } finally {
                    timer.cancel();
                }
            }
        }, delay);
    }

    /**
     * Saves the body of url at path, making its folder. True only when the whole body was saved.
     */
    public static boolean downloadFromUrl(Context context, String url, String path) {
        File file = new File(path);
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            // The connect timeout is in milliseconds, here 10 seconds.
            connection.setConnectTimeout(10000);
            // A non-200 reply returns false before the file or its folder is touched.
            if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return false;
            }
            file.getParentFile().mkdirs();
            // Both streams are closed before true is returned.
            try (InputStream in = connection.getInputStream(); OutputStream out = new FileOutputStream(file)) {
                byte[] buffer = new byte[4096];
                int read;
                while ((read = in.read(buffer)) != -1) {
                    out.write(buffer, 0, read);
                }
            }
            return true;
        } catch (Exception e) {
            ESLog.e("downloadFromUrl : " + url, e);
            // Any failure, including a broken transfer, deletes the file so a partial download is
            // removed.
            file.delete();
            return false;
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
    }
}
