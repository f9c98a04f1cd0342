/*
 * Drives the AR screen through its start-up and exit paths under Robolectric. The refused case
 * launches with the empty licence key and waits for the init error dialog. The other cases use
 * launchBehindLicenceCheck to carry on as a granted licence would, then check the overlay, the
 * camera, and how back, close and guide end the screen.
 */
package com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback;

import static com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback.ArTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.os.Process;
import android.view.View;
import android.widget.TextView;

import com.dorrorel.talkpic.R;
import com.dorrorel.talkpic.SampleApplication.utils.SampleApplicationGLView;
import com.vuforia.CameraDevice;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

/** The AR session's start and leaving the AR screen. */
@RunWith(RobolectricTestRunner.class)
public class ArScreenTest {

    @Test
    public void refusedLicenceShowsLoadingThenInitErrorWhoseOkFinishes() {
        VideoPlayback activity = launch("kor").get();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.loading_indicator).getVisibility());

        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(activity.getString(R.string.INIT_ERROR), shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("licence key is invalid"));
        assertFalse(activity.isFinishing());

        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs whatever the button click left queued on the main looper before finishing is
        // checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(activity.isFinishing());
    }

    @Test
    public void behindTheLicenceCheckTheCameraStartsUnderTheOverlayInTheChosenLanguage() {
        String[] codes = {"kor", "jap", "eng", "chn"};
        // Paired by index with codes: each language code must put its own guide text into
        // infoText.
        int[] guides = {R.string.langCode_KO, R.string.langCode_JP, R.string.langCode_EN, R.string.langCode_CN};
        for (int i = 0; i < codes.length; i++) {
            VideoPlayback activity = launchBehindLicenceCheck(codes[i]).get();
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(activity.getString(guides[i]), ((TextView) activity.findViewById(R.id.infoText)).getText().toString());
            assertEquals(View.GONE, activity.findViewById(R.id.loading_indicator).getVisibility());
            assertNotNull(((SampleApplicationGLView) field(activity, "mGlView")).getParent());
            assertNotNull(activity.findViewById(R.id.guideButton));
            // The assertion relies on stop() reporting true for a started camera; it also leaves
            // the camera stopped before the next language launches.
            assertTrue("camera running", CameraDevice.getInstance().stop());
        }
    }

    @Test
    public void secondBackWithinTwoSecondsEndsTheTask() {
        VideoPlayback activity = launchBehindLicenceCheck("eng").get();
        activity.onBackPressed();
        assertEquals("Press again to close TALK-PIC", ShadowToast.getTextOfLatestToast());
        // 2100 ms is past the two-second window, so the next press counts as a first press again
        // instead of closing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(2100));
        activity.onBackPressed();
        assertFalse(activity.isFinishing());

        // This press follows the previous one inside the window, so the screen finishes and the
        // process is killed.
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));
    }

    @Test
    public void closeButtonEndsTheTaskAndGuideButtonReturnsToThePage() {
        VideoPlayback closed = launchBehindLicenceCheck("eng").get();
        closed.findViewById(R.id.imageButton).performClick();
        assertTrue(closed.isFinishing());
        assertTrue(ShadowProcess.wasKilled(Process.myPid()));

        // Clears the kill recorded by the close button, so the guide case below can show it
        // finishes without killing the process.
        ShadowProcess.clearKilledProcesses();
        VideoPlayback guided = launchBehindLicenceCheck("eng").get();
        guided.findViewById(R.id.guideButton).performClick();
        assertTrue(guided.isFinishing());
        assertFalse(ShadowProcess.wasKilled(Process.myPid()));
    }
}
