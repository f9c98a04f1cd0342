/*
 * Covers the web-shell side of the app. IntroActivity copies the bundled web app and hosts a
 * MainView whose WebView client turns prefixed URLs into native commands. The JavaScript bridge
 * starts the AR screen, and AppDataManager keeps pages, activities and stored values. Pages open
 * as new IntroActivity instances for result, and the singleton tracks the current activity and
 * view, so closing a page must restore the parent's.
 */
package com.dorrorel.talkpic;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.webkit.WebView;

import com.dorrorel.talkpic.Activity.IntroActivity;
import com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback.VideoPlayback;
import com.dorrorel.talkpic.manager.AppDataManager;
import com.dorrorel.talkpic.ui.MainView;

import java.io.File;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** The launcher, the page commands, the bridge and the app's data. */
@RunWith(RobolectricTestRunner.class)
public class WebShellTest {

    private static final String PAGE = "https://www.app-host.example/application/sub/page.html";

    @Before
    public void setUp() {
        // the device's own id, which every Android device has
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
    }

    /**
     * A null intent gives the root launch; a page launch carries loadUrl in its extras.
     */
    private static IntroActivity open(Intent intent) {
        return Robolectric.buildActivity(IntroActivity.class, intent).setup().get();
    }

    private static MainView currentView() {
        return AppDataManager.getInstance().getCurrentView();
    }

    @Test
    public void launchCopiesTheWebAppAndLoadsItsStartPageUnderTheLoadingDialog() {
        IntroActivity intro = open(null);
        File start = new File(intro.getFilesDir(), "webApp/index.html");
        assertTrue(start.isFile());
        assertEquals(IntroActivity.PREFIX, AppDataManager.getInstance().getPrefix());
        // saveData writes through to the SaveData2 shared preferences.
        AppDataManager.getInstance().saveData("isFirst", "false");
        assertEquals("false", intro.getSharedPreferences("SaveData2", 0).getString("isFirst", null));

        MainView view = currentView();
        assertSame(intro, view._parent);
        assertFalse(view._webView.getSettings().getAllowUniversalAccessFromFileURLs());
        String url = shadowOf(view._webView).getLastLoadedUrl();
        assertEquals("file://" + start.getPath(), url);

        // Calls the client's callbacks directly: a page start shows the loading dialog and a
        // finish dismisses it.
        view._stampWebClient.onPageStarted(view._webView, url, null);
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        view._stampWebClient.onPageFinished(view._webView, url);
        assertFalse(loading.isShowing());
    }

    @Test
    public void pageCommandsOpenAndCloseAndRefreshPages() {
        IntroActivity root = open(null);
        MainView view = currentView();
        WebView web = view._webView;
        String prefix = IntroActivity.PREFIX;
        AppDataManager data = AppDataManager.getInstance();

        // URLs starting with the prefix are commands the client consumes and returns true for;
        // initjscontext answers with a JavaScript callback.
        assertTrue(view._stampWebClient.shouldOverrideUrlLoading(web, prefix + "initjscontext"));
        assertEquals("javascript:callbackInitJavaScriptContext();", shadowOf(web).getLastLoadedUrl());
        // Ordinary web URLs are left for the WebView to load, so the client returns false.
        assertFalse(view._stampWebClient.shouldOverrideUrlLoading(web, "https://www.app-host.example/other.html"));

        int pages = data.getPageLength();
        // Both ways of closing a page must leave the page-info count, current view and current
        // activity back at the root's.
        for (String close : new String[]{"dismisspage", "back"}) {
            // showpage takes a path under the host's application folder, so sub/page.html resolves
            // to PAGE.
            assertTrue(view._stampWebClient.shouldOverrideUrlLoading(web, prefix + "showpage?sub/page.html"));
            ShadowActivity.IntentForResult next = shadowOf(root).getNextStartedActivityForResult();
            assertEquals(2000, next.requestCode);
            assertEquals(IntroActivity.class.getName(), next.intent.getComponent().getClassName());
            assertEquals(PAGE, next.intent.getStringExtra("loadUrl"));
            assertEquals("none", next.intent.getStringExtra("params"));
            assertEquals("none", next.intent.getStringExtra("animationType"));
            // The URL and the second value are joined by an underscore; both extras are none here,
            // giving PAGE_none.
            assertEquals(PAGE + "_none", data.lastPageInfo());

            IntroActivity page = open(next.intent);
            MainView pageView = currentView();
            assertEquals(PAGE, shadowOf(pageView._webView).getLastLoadedUrl());
            if (close.equals("back"))
                page.onBackPressed();
            else
                assertTrue(pageView._stampWebClient.shouldOverrideUrlLoading(pageView._webView, prefix + close));
            assertTrue(page.isFinishing());
            assertEquals(pages, data.getPageLength());
            assertSame(view, currentView());
            assertSame(root, data.getCurrentActivity());

            // The root answers any page result, even a cancel, by telling its page to reset.
            shadowOf(root).receiveResult(next.intent, Activity.RESULT_CANCELED, null);
            assertEquals("javascript:onResetPage();", shadowOf(web).getLastLoadedUrl());
        }

        assertTrue(view._stampWebClient.shouldOverrideUrlLoading(web, "intent://scan/#Intent;scheme=zxing;end"));
        Intent started = shadowOf(root).getNextStartedActivity();
        assertEquals("zxing://scan/", started.getDataString());
        assertTrue(started.hasCategory(Intent.CATEGORY_BROWSABLE));
    }

    @Test
    public void languageButtonOpensTheArScreen() {
        IntroActivity root = open(null);
        // The bridge is registered on the WebView under the name Android.
        EchossJSInterface bridge = (EchossJSInterface) shadowOf(currentView()._webView).getJavascriptInterface("Android");
        bridge.startAR("jap");

        Intent started = shadowOf(root).getNextStartedActivity();
        assertEquals(VideoPlayback.class.getName(), started.getComponent().getClassName());
        assertEquals("jap", started.getStringExtra("langCode"));
        assertEquals(AppDataManager.getInstance().getDeviceId(root), started.getStringExtra("deviceId"));
        assertEquals("", started.getStringExtra("licenseKey"));
    }

    @Test
    public void appDataKeepsValuesStacksAndDeviceFacts() {
        Context context = RuntimeEnvironment.getApplication();
        AppDataManager data = new AppDataManager();
        // Pushing A, B, A then popping leaves two entries with B_p last, name and params joined by
        // an underscore.
        data.pushPageInfo("A", "p");
        data.pushPageInfo("B", "p");
        data.pushPageInfo("A", "p");
        data.popPageInfo();
        assertEquals(2, data.getPageLength());
        assertEquals("B_p", data.lastPageInfo());
        assertTrue(data.isEqualsWithLastPageInfo("B", "p"));

        // An empty string counts as absent, so the fallback is returned.
        data.putData("empty", "");
        assertEquals("fallback", data.getData("empty", "fallback"));
        // Before setContext, loadData still answers with the fallback.
        assertEquals("fallback", data.loadData("saved", "fallback"));
        data.setContext(context);
        data.saveData("saved", "value");
        assertEquals("value", data.loadData("saved"));

        String id = data.getDeviceId(context);
        assertEquals(id, new AppDataManager().getDeviceId(context));
        // The operator 45005 splits into MCC 450, its first three digits, and MNC 05, the rest.
        shadowOf((TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE)).setNetworkOperator("45005");
        assertEquals("450", new AppDataManager().getMcc(context));
        assertEquals("05", new AppDataManager().getMnc(context));
        assertEquals("1.0", data.getAppVersion(context));
        // mkdirs leaves a directory at the start page's path; with it in place, copying reports
        // false.
        assertTrue(new File(context.getFilesDir(), "webApp/index.html").mkdirs());
        assertFalse(data.copyAllAssetFiles(context));

        IntroActivity[] activities = new IntroActivity[3];
        for (int i = 0; i < 3; i++) {
            activities[i] = open(new Intent().putExtra("loadUrl", PAGE + i));
            data.pushActivity(activities[i]);
            data.pushView(currentView());
            data.pushAnimation("none");
        }
        // cleanView finishes the middle activity and removes it; popping then returns the newest
        // first, and null once empty.
        data.cleanView();
        assertTrue(activities[1].isFinishing());
        assertSame(activities[2], data.popActivity());
        assertSame(activities[0], data.popActivity());
        assertNull(data.popActivity());
    }
}
