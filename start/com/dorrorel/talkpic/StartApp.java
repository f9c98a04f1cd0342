package com.dorrorel.talkpic;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;

import com.dorrorel.talkpic.manager.AppDataManager;
import com.dorrorel.talkpic.ui.MainView;

import dataservice.ContentServer;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * The app's start. Android is the app's host; here Robolectric plays it. This starts the content
 * server stand-in on its data folder (-DcontentData, stubs/content-data by default), launches the
 * activity that the manifest names as the launcher, as Android would, reports the start page's load
 * to the app as the device's WebView would, and prints what the screen then holds. Not a test: it
 * checks nothing.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        File data = new File(System.getProperty("contentData", "stubs/content-data"));
        // ContentServer.start reads the javax.net.ssl.keyStore and javax.net.ssl.keyStorePassword
        // system properties, so this line throws unless both are set. 443 is the default HTTPS
        // port, which is why the printed URL names no port.
        ContentServer.start(data, 443);
        System.out.println("Content server stand-in: https://data-service.example/ serving " + data);

        Context context = RuntimeEnvironment.getApplication();
        // getLaunchIntentForPackage resolves the manifest's MAIN/LAUNCHER activity. It returns
        // null when none is declared, and the next line then throws NullPointerException.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        // setup() takes the activity through create, start, postCreate, resume and visible, so the
        // view is fully built before it is read below.
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        System.out.println("Launched: " + activity.getClass().getName());

        MainView view = AppDataManager.getInstance().getCurrentView();
        String page = shadowOf(view._webView).getLastLoadedUrl();
        System.out.println("MainView loaded: " + page);

        view._stampWebClient.onPageStarted(view._webView, page, null);
        // getLatestDialog gives the dialog most recently shown. If onPageStarted showed none, this
        // is null and the isShowing call below throws.
        Dialog loading = ShadowDialog.getLatestDialog();
        System.out.println("While the page loads: loading dialog " + (loading.isShowing() ? "shown" : "not shown"));
        view._stampWebClient.onPageFinished(view._webView, page);
        System.out.println("Page loaded: loading dialog " + (loading.isShowing() ? "still shown" : "gone")
                + "; the page is on screen, with the JavaScript bridge 'Android' ("
                + shadowOf(view._webView).getJavascriptInterface("Android").getClass().getSimpleName() + ")");
    }
}
