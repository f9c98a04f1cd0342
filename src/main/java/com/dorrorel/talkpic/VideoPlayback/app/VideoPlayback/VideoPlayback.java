/*
 * Runs an augmented-reality camera screen that recognises printed codes and plays videos on
 * tracked images. Once the Vuforia session is ready, onVuforiaUpdate passes one camera frame in
 * every 21 idle updates to an ImageThread, which decodes QR or EAN-13 symbols with ZBar. A newly
 * seen code is sent with the device id and language to a content server. The server's reply drives
 * a download of the tracking data set files, a swap of the active data set, and a reload of the
 * per-target videos through the renderer. The static workingThread flag keeps a second scan from
 * starting while one decode or request is in flight, and the lifecycle methods save and restore
 * each slot's seek position around pauses and full-screen playback.
 */
package com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dorrorel.talkpic.Network.NetworkManager;
import com.dorrorel.talkpic.R;
import com.dorrorel.talkpic.SampleApplication.SampleApplicationControl;
import com.dorrorel.talkpic.SampleApplication.SampleApplicationException;
import com.dorrorel.talkpic.SampleApplication.SampleApplicationSession;
import com.dorrorel.talkpic.SampleApplication.utils.LoadingDialogHandler;
import com.dorrorel.talkpic.SampleApplication.utils.SampleApplicationGLView;
import com.dorrorel.talkpic.VideoPlayback.ui.SampleAppMenu.SampleAppMenuInterface;
import com.dorrorel.talkpic.manager.AppDataManager;
import com.dorrorel.talkpic.util.CommonUtil;
import com.vuforia.CameraDevice;
import com.vuforia.DataSet;
import com.vuforia.Frame;
import com.vuforia.Image;
import com.vuforia.ObjectTracker;
import com.vuforia.PIXEL_FORMAT;
import com.vuforia.STORAGE_TYPE;
import com.vuforia.Tracker;
import com.vuforia.TrackerManager;
import com.vuforia.Vuforia;

import java.io.File;
import java.io.IOException;
import java.util.Timer;
import java.util.TimerTask;

import net.sourceforge.zbar.ImageScanner;
import net.sourceforge.zbar.Symbol;
import net.sourceforge.zbar.SymbolSet;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class VideoPlayback extends Activity implements SampleApplicationControl, SampleAppMenuInterface {
    /**
     * Number of targets in the current list, set by prepareWithData from the server's target
     * array; the lifecycle loops stop at this count rather than at the 100 allocated slots.
     */
    public static int NUM_TARGETS;
    private static final String LOGTAG = "VideoPlayback";

    SampleApplicationSession vuforiaAppSession;
    Activity mActivity;

    private SampleApplicationGLView mGlView;

    private VideoPlaybackRenderer mRenderer;

    private RelativeLayout mUILayout;

    /**
     * The four arrays below, together with mVideoId, are parallel: index i always refers to the
     * same target slot, and onCreate allocates 100 entries in each.
     */
    private VideoPlayerHelper[] mVideoPlayerHelper = null;
    private int[] mSeekPosition = null;
    private boolean[] mWasPlaying = null;
    private String[] mMovieName = null;

    /**
     * Set by onActivityResult when full-screen playback returns; onResume reads it to decide
     * whether the reloaded videos resume playing, then clears it.
     */
    private boolean mReturningFromFullScreen = false;

    private AlertDialog mErrorDialog;

    /**
     * Used both as the result code from the full-screen player and as the "except" index for
     * pauseAll, where -1 matches no slot so every slot is paused.
     */
    private static final int CMD_BACK = -1;
    static final int CMD_FULLSCREEN_VIDEO = 1;

    /**
     * The single data set held by the object tracker; doUnloadTrackersData destroys it and nulls
     * it, and loadAndActivateImageTrackerDataSet replaces it.
     */
    DataSet currentDataSet = null;

    public boolean mPlayFullscreenVideo = false;

    private LoadingDialogHandler loadingDialogHandler = new LoadingDialogHandler(this);

    boolean mIsInitialized = false;

    /**
     * Static because ImageThread is a static nested class and reaches the scanner without an
     * activity reference.
     */
    private static ImageScanner mImageScanner;
    public static String mVideoId[];
    /**
     * Last accepted code, with the EAN-13 check digit already removed; it is sent to the server as
     * pinCode.
     */
    public static String mBrString;

    public static String _langCd = "";
    /**
     * Stays null until the first successful download, and every lifecycle loop over the targets is
     * skipped while it is null.
     */
    private JSONArray targetList = null;
    public static String _deviceId;
    private boolean autoFocusEnable = false;
    private Timer autoFocusTimer = null;
    /**
     * True from the moment an ImageThread starts decoding until the result is rejected or the
     * server call finishes; onVuforiaUpdate does not scan while it is set.
     */
    private static boolean workingThread;
    private Context _context = null;
    private TextView infoText = null;
    private TextView alertMsg = null;
    private ImageView alertDialog = null;
    /**
     * Arms the double-press exit in onBackPressed; a delayed runnable clears it again after 2000
     * ms.
     */
    boolean doubleBackToExitPressedOnce = false;
    /**
     * Frame counter that cycles through 0 to 20; a scan is attempted only on updates where it is
     * 0.
     */
    private int canUseFrame = 0;
    private static String _licenseKey;
    /**
     * currentId is the last code accepted for a request, so seeing the same code again is ignored;
     * prevId holds the last code the server answered successfully and is restored into currentId
     * after an error.
     */
    private String prevId = "";
    private String currentId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Starts AR initialisation only when a license key is passed in; without it no session is
        // started and no loading overlay is shown.
        Log.d("VideoPlayback", "onCreate");
        super.onCreate(savedInstanceState);

        _context = this;

        // Persists the "isFirst" entry as "false" in the app's shared data store.
        AppDataManager.getInstance().saveData("isFirst", "false");


        vuforiaAppSession = new SampleApplicationSession(this);
        mActivity = this;


        Intent intent = getIntent();
        _licenseKey = intent.getStringExtra("licenseKey");
        if(_licenseKey != null)
        {
            startLoadingAnimation();
            vuforiaAppSession.initAR(this, ActivityInfo.SCREEN_ORIENTATION_PORTRAIT, _licenseKey);
        }

        _deviceId = intent.getStringExtra("deviceId");
        _langCd = intent.getStringExtra("langCode");


        // Create the video player helper that handles the playback of the
        // movie for the targets
        mVideoPlayerHelper = new VideoPlayerHelper[100];
        mSeekPosition = new int[100];
        mWasPlaying = new boolean[100];
        mMovieName = new String[100];
        mVideoId = new String[100];


        // Each of the 100 slots gets its own helper, initialised and bound to this activity;
        // initApplicationAR later hands every helper to the renderer by the same index.
        for (int i = 0; i < 100; i++) {
            mVideoPlayerHelper[i] = new VideoPlayerHelper();
            mVideoPlayerHelper[i].init();
            mVideoPlayerHelper[i].setActivity(this);
        }

        // Resets the static flag, which otherwise keeps its value from an earlier instance in the
        // same process.
        workingThread = false;

        mImageScanner = new ImageScanner();


        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        am.getRunningAppProcesses();


    }

    /**
     * Pauses every video before the task is sent back, all activities of the affinity are finished
     * and the process is killed, so nothing keeps playing during shutdown.
     */
    public void closeBtn_click(View v)
    {
        pauseAll(CMD_BACK);
        moveTaskToBack(true);
        finishAffinity();
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    public void guideBtn_click(View v)
    {
        finish();
    }

    /**
     * Shows the loading indicator, which onVuforiaStarted hides again once the camera is running,
     * and resumes the AR session.
     */
    @Override
    protected void onResume() {
        Log.d("VideoPlayback", "onResume");
        super.onResume();

        showProgressIndicator(true);

        vuforiaAppSession.onResume();
        // Reloads each target's movie at its saved seek position; playback resumes automatically
        // only after full-screen playback, using the mWasPlaying flag saved for that slot.
        if (mRenderer != null && targetList != null) {
            for (int i = 0; i < NUM_TARGETS; i++) {
                if (!mReturningFromFullScreen) {
                    mRenderer.requestLoad(_context, i, mMovieName[i],
                            mSeekPosition[i], false);
                } else {
                    mRenderer.requestLoad(_context, i, mMovieName[i],
                            mSeekPosition[i], mWasPlaying[i]);
                }
            }

        }

        mReturningFromFullScreen = false;

    }


    /**
     * Android delivers this result before onResume, so the seek position stored here is the one
     * onResume reloads.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The orientation is forced back to portrait whatever the result code, because the
        // full-screen player may have changed it.
        if (requestCode == CMD_FULLSCREEN_VIDEO) {
            mActivity.setRequestedOrientation(
                    ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);


            if (resultCode == CMD_BACK) {
                if (targetList != null) {
                    String movieBeingPlayed = data.getStringExtra("movieName");
                    mReturningFromFullScreen = true;

                    // Find the movie that was being played full screen
                    for (int i = 0; i < NUM_TARGETS; i++) {
                        // Exact name match: every slot showing the returned movie takes its seek
                        // position, defaulting to 0, and is marked not playing.
                        if (movieBeingPlayed.compareTo(mMovieName[i]) == 0) {

                            mSeekPosition[i] = data.getIntExtra(
                                    "currentSeekPosition", 0);
                            mWasPlaying[i] = false;

                        }

                    }


                }
            }
        }
    }


    @Override
    public void onConfigurationChanged(Configuration config) {
        Log.d("VideoPlayback", "onConfigurationChanged");
        super.onConfigurationChanged(config);

        vuforiaAppSession.onConfigurationChanged();

    }


    /**
     * Saves each playable slot's position and whether it was playing, then unloads every slot so
     * onResume can reload it from those saved values.
     */
    @Override
    protected void onPause() {
        Log.d("VideoPlayback", "onPause");
        super.onPause();

        if (mGlView != null) {
            mGlView.onPause();
        }

        // Store the playback state of the movies and unload them
        if (targetList != null) {
            for (int i = 0; i < NUM_TARGETS; i++) {
                // If the activity is paused we need to store the position in
                // which the video was
                if (mVideoPlayerHelper[i].isPlayableOnTexture()) {
                    mSeekPosition[i] = mVideoPlayerHelper[i].getCurrentPosition();
                    mWasPlaying[i] = mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING;
                }

                // We also need to release the resources used by the helper,
                // though we don't need to destroy it
                if (mVideoPlayerHelper[i] != null)
                    mVideoPlayerHelper[i].unload();
            }
        }

        // Clears the flag so a pause that follows a full-screen return does not auto-play on the
        // next resume.
        mReturningFromFullScreen = false;

        // Pause the AR session
        try {
            vuforiaAppSession.pauseAR();
        } catch (SampleApplicationException e) {
            Log.e(LOGTAG, e.getString());
        }

    }


    /**
     * Deinitialises and drops the helpers of the current targets, stops the AR session and cancels
     * the autofocus timer.
     */
    @Override
    protected void onDestroy() {
        Log.d("VideoPlayback", "onDestroy");
        super.onDestroy();

        // Release the video players
        if (targetList != null) {
            for (int i = 0; i < NUM_TARGETS; i++) {
                if (mVideoPlayerHelper[i] != null)
                    mVideoPlayerHelper[i].deinit();
                mVideoPlayerHelper[i] = null;

            }
        }
        try {
            vuforiaAppSession.stopAR();
            // Set only after stopAR returns without an exception; autoFocus checks this flag only
            // when a new timer is being created.
            autoFocusEnable = false;
        } catch (SampleApplicationException e) {
            Log.e(LOGTAG, e.getString());
        }
        if (autoFocusTimer != null)
            autoFocusTimer.cancel();

        System.gc();
    }


    /**
     * Returning false means the activity never consumes touch events itself.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;


    }

    /**
     * Pauses every slot below NUM_TARGETS except the given index; for example, pauseAll(2) leaves
     * slot 2 playing, and CMD_BACK (-1) pauses them all.
     */
    private void pauseAll(int except) {
        if (targetList != null) {
            for (int i = 0; i < NUM_TARGETS; i++) {
                if (i != except)
                    if (mVideoPlayerHelper[i].isPlayableOnTexture()) {
                        mVideoPlayerHelper[i].pause();
                    }
            }
        }
    }

    /**
     * A first press pauses the videos and shows a hint in the current language; a second press
     * within 2000 ms closes the app the same way the close button does.
     */
    @Override
    public void onBackPressed() {

        pauseAll(CMD_BACK);
        if (doubleBackToExitPressedOnce) {
            moveTaskToBack(true);
            finishAffinity();
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            this.doubleBackToExitPressedOnce = true;

            // These checks match only the two-letter codes that onInitARDone converts to; any
            // other value of _langCd shows no hint, but the exit still arms.
            if (_langCd.equals("KO"))
                Toast.makeText(this, "한번 더 누르면 Talk-PIC 앱이 종료됩니다", Toast.LENGTH_SHORT).show();
            else if (_langCd.equals("JA"))
                Toast.makeText(this, "もう一度クリックしたらTALK-PICアプリが終了されます。", Toast.LENGTH_SHORT).show();
            else if (_langCd.equals("EN"))
                Toast.makeText(this, "Press again to close TALK-PIC", Toast.LENGTH_SHORT).show();
            else if (_langCd.equals("TW_CN"))
                Toast.makeText(this, "再次点击将退出TALK-PIC", Toast.LENGTH_SHORT).show();


            // Clears the flag after 2 s, so two presses spaced further apart never exit.
            new Handler().postDelayed(new Runnable() {

                @Override
                public void run() {
                    doubleBackToExitPressedOnce = false;
                }
            }, 2000);


        }
    }


    /**
     * Builds a black overlay holding the loading indicator and shows it above the content until
     * onInitARDone posts HIDE_LOADING_DIALOG.
     */
    private void startLoadingAnimation() {
        // Inflates the Overlay Layout to be displayed above the Camera View
        mUILayout = (RelativeLayout) View.inflate(this, R.layout.camera_overlay,
                null);

        mUILayout.setVisibility(View.VISIBLE);
        mUILayout.setBackgroundColor(Color.BLACK);


        // Gets a reference to the loading dialog
        loadingDialogHandler.mLoadingDialogContainer = mUILayout
                .findViewById(R.id.loading_indicator);

        // Shows the loading indicator at start
        loadingDialogHandler.sendEmptyMessage(LoadingDialogHandler.SHOW_LOADING_DIALOG);

        // Adds the inflated layout to the view
        addContentView(mUILayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                ViewGroup.LayoutParams.FILL_PARENT));
    }

    /**
     * Creates the GL surface and renderer and binds all 100 slots at once. No target list exists
     * yet at this point, so every slot is reset to zero dimensions and a texture ID of -1.
     */
    private void initApplicationAR() {
        // Do application initialization
        boolean requiresAlpha = Vuforia.requiresAlpha();

        mGlView = new SampleApplicationGLView(this);
        mGlView.init(requiresAlpha, 16, 0);

        mRenderer = new VideoPlaybackRenderer(this, vuforiaAppSession);

        mGlView.setRenderer(mRenderer);

        for (int i = 0; i < 100; i++) {

            mRenderer.setVideoPlayerHelper(i, mVideoPlayerHelper[i]);
            // mMovieName entries are still null here unless prepareWithData has already filled
            // them.
            mRenderer.requestLoad(_context, i, mMovieName[i], 0, false);
            mRenderer.targetPositiveDimensions[i].setData(new float[]{0.0f,
                    0.0f, 0.0f});
            mRenderer.videoPlaybackTextureID[i] = -1;
        }


    }


    /**
     * Succeeds only when the tracker manager returns a non-null object tracker.
     */
    @Override
    public boolean doInitTrackers() {
        // Indicate if the trackers were initialized correctly
        boolean result = true;

        if (TrackerManager.getInstance().initTracker(ObjectTracker.getClassType()) == null) {
            Log.d("VideoPlayback", "Failed to initialize ObjectTracker.");
            result = false;
        }

        return result;
    }


    /**
     * Nothing is loaded at session start; data sets arrive through successDownloadDataSet after a
     * scan.
     */
    @Override
    public boolean doLoadTrackersData() {
        // Data sets are loaded dynamically after a code has been scanned
        return true;
    }


    /**
     * Returns true when no data set is loaded, and is called by successDownloadDataSet before
     * every swap as well as by the session.
     */
    @Override
    public boolean doUnloadTrackersData() {
        // Indicate if the trackers were unloaded correctly
        boolean result = true;

        final ObjectTracker objectTracker = (ObjectTracker) TrackerManager
                .getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker == null) {
            Log.d("VideoPlayback", "Failed to destroy the tracking data set because the ObjectTracker has not been initialized.");
            return false;
        }

        // The data set is destroyed only if deactivation succeeded, but currentDataSet is cleared
        // in every case, so a failed unload forgets the old set.
        if (currentDataSet != null) {
            if (!objectTracker.deactivateDataSet(currentDataSet)) {
                Log.d("VideoPlayback", "Failed to destroy the tracking data set because the data set could not be deactivated.");
                result = false;
            } else if (!objectTracker.destroyDataSet(currentDataSet)) {

                Log.d("VideoPlayback", "Failed to destroy the tracking data set.");
                result = false;
            }

            currentDataSet = null;
        }

        return result;
    }

    /**
     * Returns false only when the object tracker was never initialised.
     */
    @Override
    public boolean doStartTrackers() {
        // Indicate if the trackers were started correctly
        boolean result = true;

        Tracker objectTracker = TrackerManager.getInstance().getTracker(
                ObjectTracker.getClassType());
        if (objectTracker != null)
            objectTracker.start();
        else
            result = false;

        return result;
    }

    @Override
    public boolean doStopTrackers() {
        // Indicate if the trackers were stopped correctly
        boolean result = true;

        Tracker objectTracker = TrackerManager.getInstance().getTracker(
                ObjectTracker.getClassType());
        if (objectTracker != null)
            objectTracker.stop();
        else
            result = false;

        return result;
    }

    /**
     * Reports success whatever deinitTracker does.
     */
    @Override
    public boolean doDeinitTrackers() {
        // Indicate if the trackers were deinitialized correctly
        boolean result = true;

        TrackerManager tManager = TrackerManager.getInstance();
        tManager.deinitTracker(ObjectTracker.getClassType());

        return result;
    }

    /**
     * On success, the order matters: the GL view is added before startAR, and the close-button
     * overlay is added after the GL view so it is drawn on top of the camera image.
     */
    @Override
    public void onInitARDone(SampleApplicationException e) {
        if (e == null) {
            initApplicationAR();
            mRenderer.setActive(true);

            // Now add the GL surface view. It is important
            // that the OpenGL ES surface view gets added
            // BEFORE the camera is started and video
            // background is configured.
            addContentView(mGlView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            // Inflates the Overlay Layout to be displayed above the Camera View
            mUILayout = (RelativeLayout) View.inflate(this, R.layout.close_btn,
                    null);

            mUILayout.setVisibility(View.VISIBLE);

            // The alert image and message start fully transparent; only the server error path
            // fades them in.
            alertDialog = (ImageView) mUILayout.findViewById(R.id.imageView);
            alertDialog.setImageAlpha(0);

            alertMsg = (TextView) mUILayout.findViewById(R.id.alertMsg);
            alertMsg.setAlpha(0);

            infoText = (TextView) mUILayout.findViewById(R.id.infoText);

            // Converts the three-letter language code from the intent into the two-letter form
            // used in requests and by onBackPressed; an unknown code is kept unchanged and the
            // info text keeps its layout default.
            if (_langCd.equals("kor")) {
                _langCd = "KO";
                infoText.setText(R.string.langCode_KO);
            } else if (_langCd.equals("jap")) {
                _langCd = "JA";
                infoText.setText(R.string.langCode_JP);
            } else if (_langCd.equals("eng")) {
                _langCd = "EN";
                infoText.setText(R.string.langCode_EN);
            } else if (_langCd.equals("chn")) {
                _langCd = "TW_CN";
                infoText.setText(R.string.langCode_CN);
            }

            addContentView(mUILayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.FILL_PARENT));

            // The switch always takes the guideButton case because this listener is attached only
            // to that button.
            ImageButton guideButton = (ImageButton) findViewById(R.id.guideButton);

            guideButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    /*view를 클릭했을 경우 이 곳을 실행, 그곳에서 id별로 나눔*/
                    int id = v.getId();
                    switch (id) {
                        case R.id.guideButton: {
                            finish();
                            break;
                        }
                    }//end of switch
                }
            });

            // Performs the same shutdown as closeBtn_click.
            ImageButton imageButton = (ImageButton) findViewById(R.id.imageButton);

            imageButton.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    /*view를 클릭했을 경우 이 곳을 실행, 그곳에서 id별로 나눔*/
                    int id = v.getId();
                    switch (id) {
                        case R.id.imageButton: {
                            pauseAll(CMD_BACK);
                            moveTaskToBack(true);
                            finishAffinity();
                            android.os.Process.killProcess(android.os.Process.myPid());
                            break;
                        }
                    }//end of switch
                }
            });


            // Hides the loading overlay from onCreate before the camera starts.
            loadingDialogHandler
                    .sendEmptyMessage(LoadingDialogHandler.HIDE_LOADING_DIALOG);

            vuforiaAppSession.startAR(CameraDevice.CAMERA_DIRECTION.CAMERA_DIRECTION_DEFAULT);

            mIsInitialized = true;

            // Enables the flag before calling autoFocus, because autoFocus creates its timer only
            // when the flag is set.
            autoFocusEnable = true;
            autoFocus();

        } else {
            Log.e(LOGTAG, e.getString());
            showInitializationErrorMessage(e.getString());
        }
    }


    private void setSampleAppMenuSettings() {
        int currentsdk = Build.VERSION.SDK_INT;

    }

    /**
     * Returns true for every command; CMD_BACK finishes the activity, and CMD_FULLSCREEN_VIDEO
     * toggles the full-screen setting.
     */
    @Override
    public boolean menuProcess(int command) {

        switch (command) {
            case CMD_BACK:
                finish();
                break;


            case CMD_FULLSCREEN_VIDEO:
                mPlayFullscreenVideo = !mPlayFullscreenVideo;

                // Restart the playing movies with the new setting
                for (int i = 0; i < mVideoPlayerHelper.length; i++) {
                    if (mVideoPlayerHelper[i].getStatus() == VideoPlayerHelper.MEDIA_STATE.PLAYING) {
                        mVideoPlayerHelper[i].pause();
                        mVideoPlayerHelper[i].play(true, mSeekPosition[i]);
                    }
                }

                break;

        }

        return true;
    }



    /**
     * Posts a show or hide message to the loading handler; it does nothing if the handler is null.
     */
    public void showProgressIndicator(boolean show) {


        if (loadingDialogHandler != null) {
            if (show)
                loadingDialogHandler
                        .sendEmptyMessage(LoadingDialogHandler.SHOW_LOADING_DIALOG);
            else

                loadingDialogHandler
                        .sendEmptyMessage(LoadingDialogHandler.HIDE_LOADING_DIALOG);
        }

    }

    /**
     * Runs on the UI thread so it can be called from a session callback; any earlier dialog is
     * dismissed so only one is shown, and it cannot be cancelled, so OK, which finishes the
     * activity, is the only way out.
     */
    public void showInitializationErrorMessage(final String message) {
        runOnUiThread(new Runnable() {
            public void run() {
                if (mErrorDialog != null) {
                    mErrorDialog.dismiss();
                }

                // Generates an Alert Dialog to show the error message
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        VideoPlayback.this);
                builder
                        .setMessage(message)
                        .setTitle(getString(R.string.INIT_ERROR))
                        .setCancelable(false)
                        .setIcon(0)
                        .setPositiveButton("OK",
                                new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog,
                                                        int id) {
                                        finish();
                                    }
                                });

                mErrorDialog = builder.create();
                mErrorDialog.show();
            }
        });
    }

    public static enum BARCODE_TYPE {QR_CODE, BARCODE}

    /**
     * The GL view exists only after onInitARDone, so an early resume skips it.
     */
    @Override
    public void onVuforiaResumed() {
        if (mGlView != null) {
            mGlView.onResume();
        }
    }


    /**
     * Requests RGB565 frames so onVuforiaUpdate can find an image in that format, then tries
     * continuous autofocus, then triggered autofocus, then normal focus.
     */
    @Override
    public void onVuforiaStarted() {
        mRenderer.updateRenderingPrimitives();

        // Set camera focus mode
        Vuforia.setFrameFormat(PIXEL_FORMAT.RGB565, true);
        if (!CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO)) {
            if (!CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_TRIGGERAUTO)) {
                CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_NORMAL);
            }
        }

        showProgressIndicator(false);

    }

    /**
     * The scan is skipped entirely while the renderer reports a video playing or a decode is in
     * progress, and the frame counter does not advance during that time.
     */
    @Override
    public void onVuforiaUpdate(com.vuforia.State state) throws JSONException {
        if (!mRenderer.isPlaying && !workingThread) {
            // Only every few frames is scanned for a code
            if (canUseFrame < 1) {
                Frame mFrame = state.getFrame();
                Image mImg = null;

                // Takes the first RGB565 image in the frame; if there is none, nothing is scanned
                // this time.
                for (int i = 0; i < mFrame.getNumImages(); i++) {
                    Image img = mFrame.getImage(i);
                    if (img.getFormat() == PIXEL_FORMAT.RGB565) {
                        mImg = img;
                        break;
                    }
                }

                if (mImg != null) {
                    // The listener is called from the ImageThread's own thread, so UI work and the
                    // network request are moved onto the UI thread below.
                    new ImageThread(mImg, new ImageThread.OnDataListener() {
                        // 바코드 인식 성공
                        @Override
                        public void onSuccess(String result, int type) {
                            if (result == null) {
                                workingThread = false;
                                return;
                            }

                            // Only QR and EAN-13 symbols are accepted, and a code equal to
                            // currentId is ignored, so a code held in front of the camera does not
                            // trigger repeated requests.
                            if ((type != Symbol.QRCODE && type != Symbol.EAN13) || currentId.equals(result)) {
                                workingThread = false;
                            } else {
                                // currentId keeps the full scanned text, while the request uses
                                // the shortened one; for example, the EAN-13 "1234567890128" is
                                // sent as "123456789012".
                                if (type == Symbol.QRCODE) {
                                    currentId = result;
                                } else {
                                    currentId = result;
                                    // Drop the check digit of the barcode
                                    result = result.substring(0, result.length() - 1);
                                }
                                System.out.println("ABCDEF Barcode : " + result);
                                mBrString = result;

                                runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {

                                            // The request carries the code, the device id and the
                                            // language code from the intent extras.
                                            JSONObject data = new JSONObject();

                                            data.put("pinCode", mBrString);
                                            data.put("devNo", _deviceId);
                                            data.put("langCd", _langCd);


                                            NetworkManager.getInstance().requestData(_context, "https://data-service.example/api/dataSetInfoList", data, new NetworkManager.OnDataListener() {
                                                @Override
                                                public void onSuccess(JSONObject data) throws Exception {
                                                    System.out.println("ABCDEF content server onSuccess : " + data.toString());
                                                    workingThread = false;

                                                    // Records this code as the last one the server
                                                    // answered, which the error path falls back to.
                                                    prevId = currentId;

                                                    JSONObject jo = new JSONObject();
                                                    JSONArray cl = new JSONArray();
                                                    cl.put(data.getJSONObject("xmlFilePath"));
                                                    cl.put(data.getJSONObject("datFilePath"));

                                                    jo.put("contentsList", cl);
                                                    jo.put("targetArray", data.getJSONArray("imgFilePath"));

                                                    downloadContentList(jo, data.getJSONObject("xmlFilePath").getString("name"));

                                                }

                                                @Override
                                                public void onError(String code, String message) {
                                                    workingThread = false;


                                                    Animation fadeInShort = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
                                                    Animation fadeOutShort = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);

                                                    alertDialog.startAnimation(fadeInShort);

                                                    Animation fadeInMap = AnimationUtils.loadAnimation(mActivity, R.anim.fade_in);
                                                    Animation fadeOutMap = AnimationUtils.loadAnimation(mActivity, R.anim.fade_out);

                                                    alertMsg.setText(message);
                                                    alertMsg.startAnimation(fadeInMap);

                                                    fadeInShort.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {
                                                            alertDialog.setImageAlpha(255);
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            Handler h = new Handler();
                                                            h.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    alertDialog.startAnimation(fadeOutShort);
                                                                }
                                                            }, 1500);
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {
                                                        }
                                                    });

                                                    fadeOutShort.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            alertDialog.setImageAlpha(0);

                                                            // Restoring currentId after the alert lets the same
                                                            // failed code be accepted again on a later scan; for
                                                            // example, with prevId "A", a failed "B" reverts to
                                                            // "A", so "B" is retried.
                                                            currentId = prevId;
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }
                                                    });

                                                    fadeInMap.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {
                                                            alertMsg.setAlpha(1);
                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            Handler h = new Handler();
                                                            h.postDelayed(new Runnable() {
                                                                @Override
                                                                public void run() {
                                                                    alertMsg.startAnimation(fadeOutMap);
                                                                }
                                                            }, 1500);
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {
                                                        }
                                                    });


                                                    fadeOutMap.setAnimationListener(new Animation.AnimationListener() {
                                                        @Override
                                                        public void onAnimationStart(Animation animation) {

                                                        }

                                                        @Override
                                                        public void onAnimationEnd(Animation animation) {
                                                            alertMsg.setAlpha(0);
                                                        }

                                                        @Override
                                                        public void onAnimationRepeat(Animation animation) {

                                                        }
                                                    });
                                                }
                                            });

                                        } catch (JSONException e) {
                                            // A failure while building the request reopens
                                            // scanning.
                                            workingThread = false;
                                        }
                                    }
                                });

                            }

                        }
                    }).start();
                }
            }

            canUseFrame++;

            if (canUseFrame > 20)
                canUseFrame = 0;

            return;
        }

    }


    /**
     * Hands the work to CommonUtil.timer_once with a 0 delay. Every item is still attempted after
     * a failure, but the data set is swapped only if all downloads succeeded; any exception is
     * printed and nothing is swapped.
     */
    private void downloadContentList(final JSONObject data, String dataSetName) {
        CommonUtil.timer_once(new Runnable() {
            @Override
            public void run() {

                try {
                    boolean completedDownload = true;
                    JSONArray contentsList = data.getJSONArray("contentsList");

                    for (int i = 0; i < contentsList.length(); i++) {
                        JSONObject item = contentsList.getJSONObject(i);
                        boolean isDownloaded = true;
                        String saveFileName = getFilesDir() + "/echossAR/" + item.getString("name");
                        // A name that resolves outside the download folder, such as one containing
                        // "..", is not downloaded and marks the whole set incomplete.
                        if (!isInsideFolder(new File(getFilesDir(), "echossAR"), new File(saveFileName))) {
                            completedDownload = false;
                            continue;
                        }
                        String url = item.getString("url");

                        Log.d(LOGTAG, "aaaaaaaaaa download files: " + getFilesDir() + "/echossAR/" + item.getString("name"));
                        isDownloaded = CommonUtil.downloadFromUrl(VideoPlayback.this, url, saveFileName);

                        if (!isDownloaded)
                            completedDownload = false;


                        Log.d("", "Downlad File : " + url + " => " + saveFileName + " : " + (isDownloaded ? "SUCCESS" : "FAILED"));
                    }

                    if (completedDownload) {
                        successDownloadDataSet(dataSetName, data.getJSONArray("targetArray"));
                    }

                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }, 0);
    }

    /**
     * Canonical paths resolve ".." and symbolic links. The added separator stops a sibling with
     * the same prefix matching: base "/f/media" gives "/f/media/", so "/f/media2/a" is rejected.
     * The folder itself is also rejected.
     */
    private static boolean isInsideFolder(File base, File target) throws IOException {
        String basePath = base.getCanonicalPath() + File.separator;
        return target.getCanonicalPath().startsWith(basePath);
    }

    /**
     * The old data set is deactivated and destroyed before the new one is created. The targets are
     * then bound to videos. One swap runs at a time, so two answers never change the tracker and
     * the target slots together.
     */
    private synchronized void successDownloadDataSet(String fileName, JSONArray videoArray) {
        // The result of loading is not checked, so the target list and renderer are prepared even
        // if the new data set did not activate.
        doUnloadTrackersData();
        loadAndActivateImageTrackerDataSet(fileName);

        prepareWithData(videoArray);
    }

    /**
     * Loads files/echossAR/<dataSetFileName> by absolute path and activates it. Each failure is
     * logged and returns false.
     */
    private boolean loadAndActivateImageTrackerDataSet(String dataSetFileName) {
        ObjectTracker objectTracker = (ObjectTracker) TrackerManager
                .getInstance().getTracker(ObjectTracker.getClassType());
        if (objectTracker == null) {
            Log.d("VideoPlayback", "Failed to load tracking data set because the ObjectTracker has not been initialized.");
            return false;
        }

        // Kept in currentDataSet even when a later step fails, so the next doUnloadTrackersData
        // still deactivates and destroys it.
        currentDataSet = objectTracker.createDataSet();
        if (currentDataSet == null) {
            Log.d("VideoPlayback", "Failed to create a new tracking data.");
            return false;
        }

        // File.length reports 0 for a missing file, which shows up in this log line.
        Log.d("VideoPlayback", "File length [" + new File(getFilesDir() + "/echossAR/" + dataSetFileName).length() + "]");

        if (!currentDataSet.load(getFilesDir() + "/echossAR/" + dataSetFileName,
                STORAGE_TYPE.STORAGE_ABSOLUTE)) {
            Log.d(LOGTAG, "aaaaaaaaaa " + getFilesDir() + "/echossAR/" + dataSetFileName);
            Log.d("VideoPlayback", "Failed to load data set.");
            return false;
        }

        if (!objectTracker.activateDataSet(currentDataSet)) {
            Log.d("VideoPlayback", "Failed to activate data set.");
            return false;
        }

        Log.d("VideoPlayback",
                "Successfully loaded and activated data set.");
        System.out.println("ABCDEF loadAndActivateImageTrackerDataSet");

        return true;
    }


    /**
     * Replaces the target list and NUM_TARGETS, then fills the video id and movie name of each
     * slot and requests its load from the start.
     */
    private void prepareWithData(JSONArray json) {
        targetList = json;
        NUM_TARGETS = targetList.length();

        try {
            for (int i = 0; i < NUM_TARGETS; i++) {
                JSONObject target = targetList.getJSONObject(i);

                mVideoId[i] = target.getString("id");
                mMovieName[i] = target.getString("video");

                mRenderer.requestLoad(_context, i, mMovieName[i], 0, false);


            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        System.out.printf("ABCDEF prepareWithData");

        mRenderer.prepare();
    }

    /**
     * Static nested class, so it holds no activity reference; it shares the activity's static
     * scanner and workingThread flag.
     */
    public static class ImageThread extends Thread {

        private Image _image = null;
        private ImageThread.OnDataListener _listener = null;

        public interface OnDataListener {
            void onSuccess(String result, int type);
        }

        public ImageThread(Image image, ImageThread.OnDataListener listener) {
            super();

            _image = image;
            _listener = listener;
        }

        public void run() {
            try {
                // Set on the worker thread itself, and cleared either here on failure or by the
                // listener's path once a result has been handled.
                workingThread = true;
                net.sourceforge.zbar.Image barcode;

                // copyPixelsFromBuffer needs the buffer to hold width × height × 2 bytes for
                // RGB_565, for example 614400 bytes at 640×480, and throws if it is smaller, which
                // the catch below turns into a cleared flag.
                Bitmap bmFrame = Bitmap.createBitmap(_image.getWidth(), _image.getHeight(), Bitmap.Config.RGB_565);
                bmFrame.copyPixelsFromBuffer(_image.getPixels());

                int width = bmFrame.getWidth();
                int height = bmFrame.getHeight();

                // One ARGB int per pixel, for example 307200 ints at 640×480, passed to ZBar as
                // "RGB4" and converted to "Y800" greyscale before scanning.
                int[] pixels = new int[width * height];
                bmFrame.getPixels(pixels, 0, width, 0, 0, width, height);
                barcode = new net.sourceforge.zbar.Image(width, height, "RGB4");
                barcode.setData(pixels);
                barcode = barcode.convert("Y800");

                String result = null;

                // When several symbols are found, the loop overwrites result and type, so only the
                // last one is reported.
                int type = 0;
                if (mImageScanner.scanImage(barcode) != 0) {
                    // The last recognised symbol is reported
                    SymbolSet syms = mImageScanner.getResults();
                    for (Symbol sym : syms) {
                        result = sym.getData();
                        type = sym.getType();
                    }

                    if (result != null) {
                        _listener.onSuccess(result, type);
                    } else {
                        workingThread = false;
                    }
                } else {
                    // On no match, the references are dropped and the gate is cleared so the next
                    // sampled frame can be scanned.
                    _image = null;
                    _listener = null;

                    workingThread = false;
                }

                System.gc();

            } catch (Exception e) {
                workingThread = false;
            }


        }

    }


    /**
     * Every call starts a new Timer. After 250 ms, and then every 2 s, it sets continuous
     * autofocus, and sets it once more one second later on the main looper. autoFocusEnable is
     * only checked when the timer is created; onDestroy cancels the timer.
     */
    public void autoFocus() {
        if (autoFocusEnable) {
            // TimerTask runs on the Timer's own thread, so the second focus call is posted to the
            // main looper; each period therefore sets continuous autofocus once on each thread.
            final Handler autofocusHandler = new Handler(Looper.getMainLooper());
            TimerTask timerTask = new TimerTask() {
                @Override
                public void run() {
                    try {
                        CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
                        autofocusHandler.postDelayed(new Runnable() {
                            public void run() {
                                CameraDevice.getInstance().setFocusMode(CameraDevice.FOCUS_MODE.FOCUS_MODE_CONTINUOUSAUTO);
                            }
                        }, 1000L);
                    } catch (Exception e) {
                        Log.d("autoFocus error : ", e.getMessage());
                    }
                }
            };

            autoFocusTimer = new Timer();
            autoFocusTimer.schedule(timerTask, 250, 2000);
        }
    }
}
