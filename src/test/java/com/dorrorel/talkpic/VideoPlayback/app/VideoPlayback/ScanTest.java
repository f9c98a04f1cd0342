/*
 * Checks what the AR screen does with scanned codes: which codes it sends as mBrString, how it
 * downloads and binds the returned data set, and how it reports refusals and lost networks. Each
 * test starts past the licence check with mBrString cleared. Scans are spaced 20 skipped frames
 * apart so each lands on the next scan frame.
 */
package com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback;

import static com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback.ArTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;

import com.dorrorel.talkpic.R;
import com.google.zxing.BarcodeFormat;
import com.vuforia.DataSet;
import com.vuforia.ObjectTracker;
import com.vuforia.TrackerManager;

import java.io.File;
import java.lang.reflect.Method;
import java.time.Duration;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Scanning a code, loading its data set, telling a refusal. */
@RunWith(RobolectricTestRunner.class)
public class ScanTest {

    private VideoPlayback activity;

    @Before
    public void setUp() throws Exception {
        startContentServer();
        activity = launchBehindLicenceCheck("eng").get();
        // mBrString is static, so it would otherwise carry the previous test's code into this one.
        VideoPlayback.mBrString = null;
    }

    private static ObjectTracker tracker() {
        return (ObjectTracker) TrackerManager.getInstance().getTracker(ObjectTracker.getClassType());
    }

    @Test
    public void qrCodeIsSentWholeAndItsDataSetLoadedAndBound() throws Exception {
        loadSampleDataSet(activity);

        assertEquals(CODE, VideoPlayback.mBrString);
        File folder = new File(activity.getFilesDir(), "echossAR");
        assertTrue(new File(folder, "talkpic.xml").isFile() && new File(folder, "talkpic.dat").isFile());
        // deactivateDataSet succeeding shows the set was active; it leaves the set deactivated
        // afterwards.
        assertTrue("active", tracker().deactivateDataSet(activity.currentDataSet));
        assertEquals(2, activity.currentDataSet.getNumTrackables());
        assertEquals("pic_a", VideoPlayback.mVideoId[0]);
        assertEquals("pic_b", VideoPlayback.mVideoId[1]);
    }

    @Test
    public void ean13IsSentWithoutItsCheckDigitAndReplacesTheDataSet() throws Exception {
        loadSampleDataSet(activity);
        DataSet old = activity.currentDataSet;
        VideoPlayback.mBrString = null;

        skipFrames(activity, 20);
        // The appended 3 makes the thirteen-digit EAN-13; the twelve digits before it are what
        // must be sent.
        scan(activity, frame(BarcodeFormat.EAN_13, CODE + "3"));
        VideoPlaybackRenderer renderer = field(activity, "mRenderer");
        // Waits for both a different data set and the renderer's prepare flag, so the binding of
        // the new set is finished.
        waitFor(() -> activity.currentDataSet != old && ArTestSupport.<Boolean>field(renderer, "mPrepareRequested"));

        assertEquals(CODE, VideoPlayback.mBrString);
        // Destroying an already destroyed set returns false, which shows the screen released the
        // old one.
        assertFalse("old data set destroyed", tracker().destroyDataSet(old));
        assertTrue(tracker().deactivateDataSet(activity.currentDataSet));
    }

    @Test
    public void otherSymbologiesTheSameCodeAgainAndPlayingVideosSendNothing() throws Exception {
        scan(activity, frame(BarcodeFormat.CODE_128, CODE));
        // CODE_128 is not a symbology the screen sends, even when it carries the known code.
        assertNull(VideoPlayback.mBrString);

        skipFrames(activity, 20);
        loadSampleDataSet(activity);
        VideoPlayback.mBrString = null;
        skipFrames(activity, 20);
        // The code of the set already loaded triggers no request.
        scan(activity, frame(BarcodeFormat.QR_CODE, CODE));
        assertNull(VideoPlayback.mBrString);

        VideoPlaybackRenderer renderer = field(activity, "mRenderer");
        // Forced on so the scan below meets a playing video; a new code is then ignored as well.
        renderer.isPlaying = true;
        skipFrames(activity, 20);
        scan(activity, frame(BarcodeFormat.QR_CODE, "4242"));
        assertNull(VideoPlayback.mBrString);
    }

    @Test
    public void refusedCodeShowsTheAlertAndCanBeScannedAgain() throws Exception {
        TextView alert = activity.findViewById(R.id.alertMsg);
        scan(activity, frame(BarcodeFormat.QR_CODE, "4242"));
        waitFor(() -> alert.getText().length() > 0);
        assertEquals("No content for code 4242", alert.getText().toString());
        assertEquals(1f, alert.getAlpha(), 0f);

        // Four seconds covers the alert's fade, after which its alpha is back to zero.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(4));
        assertEquals(0f, alert.getAlpha(), 0f);
        VideoPlayback.mBrString = null;
        skipFrames(activity, 20);
        // After a refusal the same code can be sent again instead of being treated as already
        // loaded.
        scan(activity, frame(BarcodeFormat.QR_CODE, "4242"));
        assertEquals("4242", VideoPlayback.mBrString);
    }

    @Test
    public void noNetworkShowsTheAlert() throws Exception {
        disconnect(activity);
        TextView alert = activity.findViewById(R.id.alertMsg);
        scan(activity, frame(BarcodeFormat.QR_CODE, CODE));
        waitFor(() -> alert.getText().length() > 0);
        // The message the network layer pairs with C00001.
        assertEquals("네트워크를 확인할 수 없습니다.", alert.getText().toString());
    }

    @Test
    public void entryNameLeavingEchossArLoadsNothing() throws Exception {
        JSONObject data = new JSONObject("{contentsList: [{name: 'talkpic.dat', url: '" + FILES + "talkpic.dat'},"
                + " {name: '../talkpic.xml', url: '" + FILES + "talkpic.xml'}], targetArray: [{id: 'pic_a', video: 'v'}]}");
        Method download = VideoPlayback.class.getDeclaredMethod("downloadContentList", JSONObject.class, String.class);
        download.setAccessible(true);
        // Called directly, with one entry whose name climbs out of echossAR through "..".
        download.invoke(activity, data, "../talkpic.xml");

        File dat = new File(activity.getFilesDir(), "echossAR/talkpic.dat");
        waitFor(() -> dat.length() > 0);
        // Extra time for the second entry to be handled before checking that nothing landed
        // outside echossAR and no data set was built.
        Thread.sleep(500);
        assertFalse(new File(activity.getFilesDir(), "talkpic.xml").exists());
        assertNull(activity.currentDataSet);
    }
}
