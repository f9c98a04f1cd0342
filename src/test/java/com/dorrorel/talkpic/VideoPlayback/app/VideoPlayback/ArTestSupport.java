/*
 * Test helpers that play the licence grant, the camera and the network around the VideoPlayback
 * screen. Tests launch the screen, optionally push it past the licence check, then feed it frames
 * built from ZXing-encoded codes. scan and loadSampleDataSet block until the screen's background
 * work ends, using waitFor to keep the main looper running while polling.
 */
package com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.common.BitMatrix;
import com.vuforia.Frame;
import com.vuforia.Image;
import com.vuforia.PIXEL_FORMAT;
import com.vuforia.State;

import dataservice.ContentServer;

import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowNetworkInfo;

/** Plays the host's and the camera's part for the AR screen's tests. */
public class ArTestSupport {

    /**
     * Twelve digits, so it becomes a valid EAN-13 once a check digit is appended; it is the code
     * whose data set the tests load.
     */
    public static final String CODE = "880123456789";
    static final String FILES = "https://data-service.example/files/" + CODE + "/";

    /** The content server stand-in on port 443, serving the sample data folder. */
    public static void startContentServer() throws Exception {
        // Probes the loopback port with a 500 ms timeout; only a failed connection starts the
        // server, so repeated calls in one run reuse the running one.
        try (Socket socket = new Socket()) {
            socket.connect(new InetSocketAddress(InetAddress.getLoopbackAddress(), 443), 500);
        } catch (Exception notRunning) {
            ContentServer.start(new File("stubs/content-data"), 443);
        }
    }

    static ActivityController<VideoPlayback> launch(String langCode) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), VideoPlayback.class)
                .putExtra("licenseKey", "").putExtra("deviceId", "test-device").putExtra("langCode", langCode);
        // setup() carries the activity through create, start and resume, so the licence check is
        // already under way on return.
        return Robolectric.buildActivity(VideoPlayback.class, intent).setup();
    }

    /** Launches the AR screen and goes on behind the licence check, as a granted licence would. */
    static ActivityController<VideoPlayback> launchBehindLicenceCheck(String langCode) {
        ActivityController<VideoPlayback> controller = launch(langCode);
        // Called in the order the init flow would use: trackers first, then onInitARDone with a
        // null exception for success.
        controller.get().doInitTrackers();
        controller.get().onInitARDone(null);
        return controller;
    }

    /** A camera frame whose RGB565 image shows the code. */
    static State frame(BarcodeFormat format, String code) throws Exception {
        // QR codes get a 240 by 240 square; linear formats such as EAN-13 and CODE_128 get 240 by
        // 120.
        BitMatrix matrix = new MultiFormatWriter().encode(code, format, 240, format == BarcodeFormat.QR_CODE ? 240 : 120);
        // Two bytes per RGB565 pixel: a 240 by 240 QR image needs 115,200 bytes.
        ByteBuffer pixels = ByteBuffer.allocate(matrix.getWidth() * matrix.getHeight() * 2);
        for (int y = 0; y < matrix.getHeight(); y++)
            for (int x = 0; x < matrix.getWidth(); x++)
                pixels.putShort(matrix.get(x, y) ? (short) 0 : (short) 0xFFFF);
        // putShort left the position at the end; rewinding lets the image be read from the first
        // pixel.
        pixels.rewind();
        return new State(new Frame(new Image(PIXEL_FORMAT.RGB565, matrix.getWidth(), matrix.getHeight(), pixels)));
    }

    /** Hands the frame to the session's update callback and waits for its decoding to end. */
    static void scan(VideoPlayback activity, State state) {
        activity.vuforiaAppSession.Vuforia_onUpdate(state);
        // Decoding runs on an ImageThread; the scan is over once none is alive, which also covers
        // a frame that started none.
        waitFor(() -> Thread.getAllStackTraces().keySet().stream().noneMatch(t -> t instanceof VideoPlayback.ImageThread));
    }

    /** Frames the screen counts but does not scan: after a scan, the next one is 21 frames on. */
    static void skipFrames(VideoPlayback activity, int count) {
        for (int i = 0; i < count; i++)
            activity.vuforiaAppSession.Vuforia_onUpdate(new State(new Frame()));
    }

    /** Scans the sample code and waits until its data set is loaded and bound. */
    static void loadSampleDataSet(VideoPlayback activity) throws Exception {
        scan(activity, frame(BarcodeFormat.QR_CODE, CODE));
        VideoPlaybackRenderer renderer = field(activity, "mRenderer");
        waitFor(() -> field(renderer, "mPrepareRequested"));
    }

    public static void waitFor(BooleanSupplier condition) {
        // Twenty-second deadline; on expiry the test fails rather than hanging.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end)
                fail("timed out");
            // Each pass runs posted main-looper work, so callbacks posted from background threads
            // get delivered between polls.
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
        // A last idle flushes work queued by the change that satisfied the condition.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The device loses both Wi-Fi and the mobile network. */
    public static void disconnect(Context context) {
        ConnectivityManager connectivity = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Both transports are marked disconnected, so neither Wi-Fi nor mobile reports a
        // connection.
        for (int type : new int[]{ConnectivityManager.TYPE_WIFI, ConnectivityManager.TYPE_MOBILE})
            shadowOf(connectivity).setNetworkInfo(type, ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.DISCONNECTED,
                    type, 0, false, NetworkInfo.State.DISCONNECTED));
    }

    @SuppressWarnings("unchecked")
    static <T> T field(Object owner, String name) {
        try {
            // getDeclaredField looks only at the runtime class, not its superclasses. The cast is
            // unchecked, so a wrong type surfaces as a ClassCastException at the caller.
            Field field = owner.getClass().getDeclaredField(name);
            field.setAccessible(true);
            return (T) field.get(owner);
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException(e);
        }
    }
}
