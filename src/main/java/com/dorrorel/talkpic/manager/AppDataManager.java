/*
 * Holds app-wide state in one shared instance: an in-memory key-value map, values persisted to
 * SharedPreferences, cached device and carrier identifiers, and four parallel stacks that track
 * open pages, activities, views and transition types. MainView pushes a view when it builds its
 * WebView and an activity when one is attached. Opening a page pushes a page entry plus an
 * animation type, and dismissing pops all four stacks, so their tops are meant to stay aligned.
 * saveData and loadData need setContext, or getInstance(Context), to have run first; otherwise
 * they log and skip. copyAllAssetFiles mirrors the bundled asset tree under the app's files
 * directory.
 */
package com.dorrorel.talkpic.manager;

import android.Manifest;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.webkit.WebView;

import com.dorrorel.talkpic.Activity.MainActivity;
import com.dorrorel.talkpic.ESLog;
import com.dorrorel.talkpic.ui.MainView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.UUID;

public class AppDataManager {

    /**
     * Shared instance, created on the first getInstance call by either overload and reused
     * afterwards.
     */
    private static AppDataManager _instance = null;
    /**
     * Set by setContext. Only the SharedPreferences methods read it, and they log and return early
     * when it is null.
     */
    private Context _context = null;

    /**
     * Read by MainView when it builds its client and again on every URL it routes, so commands are
     * recognised and stripped by this value.
     */
    private String _prefix = "";

    /**
     * In memory only, so entries are lost when the process ends, unlike values written by
     * saveData.
     */
    HashMap<String, String> mapData;
    /**
     * Carrier codes cached after the first successful read; an empty string means not read yet, so
     * the lookup is retried.
     */
    private String mnc = "";
    private String mcc = "";

    //history stack
    private ArrayList<String> pageInfoStacks = new ArrayList<String>();
    /**
     * Stacks pushed from MainView. Index 0 is the root screen and the last index is the screen on
     * top; cleanView relies on the four lists holding matching entries at the same index.
     */
    private ArrayList<MainActivity> activityStacks = new ArrayList<MainActivity>();
    private ArrayList<MainView> viewStacks = new ArrayList<MainView>();
    private ArrayList<String> aniStacks = new ArrayList<String>();
    AssetManager assetManager = null;


    /**
     * Only allocates the map; context and prefix are set later through their setters.
     */
    public AppDataManager() {
        mapData = new HashMap<String, String>();
    }


    /**
     * static 변수 _instance를 반환함
     *
     * @return
     */
    public static AppDataManager getInstance() {
        if( _instance == null ) {
            synchronized (AppDataManager.class) {
                _instance = new AppDataManager();
            }
        }
        return _instance;
    }

    /**
     * static 변수 _instance를 반환함
     *
     * @param con
     * @return
     */
    public static AppDataManager getInstance( Context con ) {
        if( _instance == null ) {
            synchronized (AppDataManager.class) {
                _instance = new AppDataManager();
            }
        }
        _instance.setContext( con );
        return _instance;
    }

    /**
     * 외부에서 context를 입력해줌
     *
     * @param context
     */
    public void setContext(Context context) {
        _context = context;
    }



    /**
     * Prefix 변수 set/get
     *
     * @param str
     */
    public void setPrefix( String str ) {

        _prefix = str;
    }

    public String getPrefix() {

        return _prefix;
    }


    /**
     * key-value 값 저장/읽기
     *
     * @param key
     * @param value
     */
    public void putData( String key, String value ) {

        mapData.put(key, value);
    }

    public String getData( String key ) {

        return mapData.get(key);
    }

    /**
     * Treats both a missing key and an empty value as absent, e.g. after putData("k", "") a call
     * to getData("k", "x") returns "x".
     */
    public String getData( String key, String defaultValue ) {

        String data = mapData.get(key);
        if( data == null || data.equals("") ) {
            return defaultValue;
        } else {
            return data;
        }
    }


    /**
     *
     * 앱에 데이터를 저장 혹은 저장된 데이터 값들을 반환하는 메소드
     *
     * @param key
     * @param value
     */
    public void saveData( String key, String value ) {

        if (_context == null) {
            ESLog.d("saveData() -- context is null");
            return;
        }
        // All values share one private preferences file. commit writes synchronously and its
        // boolean result is ignored.
        SharedPreferences pref = _context.getSharedPreferences("SaveData2", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = pref.edit(); // Storing data
        editor.putString(key, value);
        editor.commit(); // commit changes
    }

    /**
     * Gives the same result for a missing key and for a missing context, so callers cannot tell
     * these apart.
     */
    public String loadData( String key ) {

        if (_context == null) {
            ESLog.d("loadData() -- context is null -- return empty string");
            return "";
        }
        SharedPreferences pref = _context.getSharedPreferences("SaveData2", Context.MODE_PRIVATE);
        return pref.getString(key, "");
    }

    public String loadData( String key, String defaultValue ) {

        if (_context == null) {
            ESLog.d("loadData() -- context is null -- return " + defaultValue);
            return defaultValue;
        }
        SharedPreferences pref = _context.getSharedPreferences("SaveData2", Context.MODE_PRIVATE);
        return pref.getString(key, defaultValue);
    }

    /**
     * Returns a UUID string that stays stable across calls because it is stored in its own
     * preferences file. On the first call it derives a name-based UUID from the Android ID unless
     * that equals a fixed value. It then tries the telephony device ID when READ_PHONE_STATE is
     * granted and the ID is non-null, and otherwise makes a random UUID. Whatever is derived is
     * stored, so even a random fallback is returned unchanged on later calls.
     */
    public String getDeviceId( Context ctx ) {
        
        final String id = "device_id";
        final String file = id + ".xml";

        SharedPreferences sharedPrefs = ctx.getSharedPreferences(file, Context.MODE_PRIVATE);
        final String data = sharedPrefs.getString(id, null);
        final UUID uuid;

        if (data != null) {
            uuid = UUID.fromString(data);
        } else {
            final String androidId = Settings.Secure.getString(ctx.getContentResolver(), Settings.Secure.ANDROID_ID);
            try {
                if( !"9774d56d682e549c".equals(androidId) ) {
                    uuid = UUID.nameUUIDFromBytes(androidId.getBytes("utf8"));
                } else {
                    if (ActivityCompat.checkSelfPermission(ctx, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
                        uuid = UUID.randomUUID();
                    } else {
                        final TelephonyManager telephonyManager = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
                        final String meid = telephonyManager.getDeviceId();
                        if (meid != null) {
                            uuid = UUID.nameUUIDFromBytes(meid.getBytes("utf8"));

                        } else {
                            uuid = UUID.randomUUID();
                        }
                    }
                }
            } catch (UnsupportedEncodingException e) {
                // Wraps the checked exception from getBytes as unchecked; Android always supports
                // UTF-8.
                throw new RuntimeException(e);
            }

            sharedPrefs.edit().putString(id, uuid.toString()).commit();

        }

        return uuid.toString();
    }

    /**
     * The network operator string is the MCC followed by the MNC, so everything after the first
     * three characters is the MNC, e.g. "45005" gives "05". Only a non-empty result is cached.
     */
    public String getMnc( Context ctx ) {

        if (this.mnc.equals("")) {

            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String operator = tm.getNetworkOperator();
            if (operator == null || operator.equals("")) {
                return "";
            }
            this.mnc = operator.substring(3);
        }
        return this.mnc;
    }

    /**
     * Takes the first three characters of the operator string, e.g. "45005" gives "450". As with
     * getMnc, a failed read returns an empty string and is retried on the next call.
     */
    public String getMcc( Context ctx ) {

        if (this.mcc.equals("")) {
            TelephonyManager tm = (TelephonyManager) ctx.getSystemService(Context.TELEPHONY_SERVICE);
            if (tm == null) {
                return "";
            }
            String operator = tm.getNetworkOperator();
            if (operator == null || operator.equals("")) {
                return "";
            }
            this.mcc = operator.substring(0, 3);
        }
        return this.mcc;
    }

    /**
     * Caches versionName in the in-memory map under appVersion, so the package manager is queried
     * once per process. Any failure is printed and an empty string is returned without being
     * cached.
     */
    public String getAppVersion( Context ctx ) {

        String result = "";
        try {
            result = getData("appVersion", "");
            if( !result.equals("") ) {

                return result;
            }

            PackageInfo info = ctx.getPackageManager().getPackageInfo(ctx.getPackageName(), 0);
            result = info.versionName.toString();
            putData("appVersion", result);
        } catch(Exception e) {
            e.printStackTrace();

        }
        return result;
    }



    /**
     * Page Info Stack 관련 Method
     */
    public int getPageLength() {

        return pageInfoStacks.size();
    }

    /**
     * Stored as url + "_" + params, so isEqualsWithLastPageInfo compares the same joined form,
     * e.g. ("a", "b") becomes "a_b".
     */
    public void pushPageInfo( String url, String params ) {

        pageInfoStacks.add(url + "_" + params);
    }

    /**
     * Does nothing on an empty stack, so an unbalanced pop cannot throw.
     */
    public void popPageInfo() {

        int lastIdx = pageInfoStacks.size() - 1;
        if( lastIdx < 0 )
            return;

        pageInfoStacks.remove(lastIdx);
    }

    /**
     * Returns false when empty; otherwise compares only against the top entry.
     */
    public boolean isEqualsWithLastPageInfo( String url, String params ) {

        int lastIdx = pageInfoStacks.size() - 1;
        if( lastIdx < 0 )
            return false;

        String data = url + "_" + params;
        return pageInfoStacks.get(lastIdx).equals(data);
    }

    public String lastPageInfo() {

        int lastIdx = pageInfoStacks.size() - 1;
        if( lastIdx < 0 )
            return "";

        return pageInfoStacks.get(lastIdx);
    }



    /**
     * Activity Stack 관련 Method
     */
    public void pushActivity( MainActivity act ) {

        activityStacks.add(act);
    }

    /**
     * Returns null on an empty stack; otherwise removes and returns the top entry without
     * finishing that activity.
     */
    public MainActivity popActivity() {

        int lastIdx = activityStacks.size() - 1;
        if( lastIdx < 0 )
            return null;

        MainActivity data = activityStacks.get(lastIdx);
        activityStacks.remove(lastIdx);

        return data;
    }



    /**
     * View Stack 관련 Method
     */
    public void pushView( MainView view ) {

        viewStacks.add(view);
    }

    public MainView popView() {

        int lastIdx = viewStacks.size() - 1;
        if( lastIdx < 0 )
            return null;

        MainView data = viewStacks.get(lastIdx);
        viewStacks.remove(lastIdx);

        return data;
    }

    /**
     * Collapses the history to the root and the top entry. With n activities, where n is at least
     * 3, it runs n - 2 times. Each pass finishes the activity at index 1, schedules its WebView
     * for teardown, and removes index 1 from all four stacks, so the next entry slides into index
     * 1. For example, n = 5 removes the entries first at indices 1, 2 and 3 and leaves 0 and 4.
     */
    public void cleanView() {

        int actiIndex = activityStacks.size();
        Log.d("actiIndex", "" + actiIndex);

        if (actiIndex >= 3) {

            for (int i = 1; i < (actiIndex - 1); i++) {

                activityStacks.get(1).finish();
                // Captured before the stacks shift, because the teardown runs later through post
                // on that view's queue.
                final WebView removedView = viewStacks.get(1)._webView;
                removedView.post(new Runnable() {
                    @Override
                    public void run() {
                        removedView.clearFormData();
                        removedView.clearCache(true);
                        removedView.loadUrl("about:blank");
                        removedView.destroy();
                    }
                });

                pageInfoStacks.remove(1);
                aniStacks.remove(1);
                activityStacks.remove(1);
                viewStacks.remove(1);
            }
        }
    }

    public MainActivity getCurrentActivity() {

        int lastIdx = activityStacks.size() - 1;
        if( lastIdx < 0 )
            return null;

        return activityStacks.get(lastIdx);
    }

    public MainView getCurrentView() {

        int lastIdx = viewStacks.size() - 1;
        if( lastIdx < 0 )
            return null;

        return viewStacks.get(lastIdx);
    }

    /**
     * Returns the entry just below the top, or null when fewer than two views are stacked.
     */
    public MainView getPrevView() {

        int lastIdx = viewStacks.size() - 2;
        if( lastIdx < 0 )
            return null;

        return viewStacks.get(lastIdx);
    }


    /**
     * 화면 Transition 변수 Stack
     */
    public void pushAnimation( String aniType ) {

        aniStacks.add(aniType);
    }

    /**
     * Returns null on an empty stack, which dismissPage treats as no slide-out animation.
     */
    public String popAnimation() {

        int lastIdx = aniStacks.size() - 1;
        if( lastIdx < 0 )
            return null;

        String data = aniStacks.get(lastIdx);
        aniStacks.remove(lastIdx);

        return data;
    }



    /**
     * 동작시 Asset 복사
     */
    public boolean copyAllAssetFiles( Context context ) {

        ESLog.d("Copy All Asset Resources");
        return copyFileOrDir( context, "webApp" );
    }

    /**
     * An empty list from AssetManager is taken to mean a file, which is copied; otherwise the
     * matching directory is created and each child is handled recursively, stopping at the first
     * failure. For example, webApp/js/a.js is written to files/webApp/js/a.js. This stores the
     * AssetManager in a field that copyFile reads, so copyFile must only run from here.
     */
    private boolean copyFileOrDir(Context context, String path) {
        ESLog.i("copyFileOrDir : " + path);

        assetManager = context.getAssets();
        String assets[] = null;
        try {
            assets = assetManager.list(path);
            if (assets.length == 0) {
                copyFile( context, path );
            } else {
                String fullPath = context.getFilesDir() + "/" + path;
                File dir = new File(fullPath);

                if (!dir.exists()){
                    ESLog.i("make Directory : " + dir);
                    dir.mkdirs();
                }

                for (int i = 0; i < assets.length; ++i) {
                    if (!copyFileOrDir(context, path + "/" + assets[i]))
                        return false;
                }
            }
        } catch (IOException ex) {
            ESLog.e("I/O Exception", ex);
            return false;
        } catch ( Exception ex ) {
            ESLog.e("Unknown Exception", ex);
            return false;
        }

        return true;
    }

    /**
     * Overwrites any existing file, streaming 1 KB at a time. try-with-resources closes both
     * streams even on failure, and exceptions propagate to copyFileOrDir, which logs them and
     * returns false.
     */
    private void copyFile(Context context, String filename) throws Exception {
        InputStream in = assetManager.open(filename);
        String newFileName = context.getFilesDir() + "/" + filename;

        ESLog.i("copyFile : " + filename + " -> " + newFileName);

        try (in; OutputStream out = new FileOutputStream(newFileName)) {
            byte[] buffer = new byte[1024];
            int read;
            while ((read = in.read(buffer)) != -1) {
                out.write(buffer, 0, read);
            }
            out.flush();
        }
    }

}
