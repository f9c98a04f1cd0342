/*
 * Exercises video playback on tracked targets with the sample data set loaded. The renderer is fed
 * hand-built tracking states, and each target's VideoPlayerHelper is inspected for state and
 * position. Playback time follows Robolectric's clock, so idling the main looper advances the
 * videos. Fullscreen hand-off and the pause, resume and destroy lifecycle are driven through the
 * activity controller.
 */
package com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback;

import static com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback.ArTestSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.VideoView;

import com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback.VideoPlayerHelper.MEDIA_STATE;
import com.vuforia.Frame;
import com.vuforia.ImageTarget;
import com.vuforia.Matrix34F;
import com.vuforia.ObjectTracker;
import com.vuforia.State;
import com.vuforia.TrackableResult;
import com.vuforia.TrackerManager;
import com.vuforia.Vec3F;

import java.time.Duration;
import java.util.Timer;
import java.util.TimerTask;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

/** A target's video on the target, full screen, across pause and resume. */
@RunWith(RobolectricTestRunner.class)
public class VideoTest {

    private ActivityController<VideoPlayback> controller;
    private VideoPlayback activity;
    private VideoPlaybackRenderer renderer;
    private VideoPlayerHelper[] helpers;

    @Before
    public void setUp() throws Exception {
        startContentServer();
        // The shadow media player needs info registered for each URL it is given; here each video
        // lasts 60 s and prepares with no delay.
        for (String target : new String[]{"pic_a", "pic_b"})
            ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(FILES + target + ".mp4"),
                    new ShadowMediaPlayer.MediaInfo(60000, 0));
        controller = launchBehindLicenceCheck("eng");
        activity = controller.get();
        loadSampleDataSet(activity);
        renderer = field(activity, "mRenderer");
        helpers = field(activity, "mVideoPlayerHelper");
        // This first draw loads the helpers, leaving both videos READY before any test runs.
        drawFrame();
    }

    private void drawFrame() {
        renderer.onDrawFrame(null);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void play(String target, int millis) {
        // One tracked result for the named target, 247 by 173 in size, with identity rotation and
        // a depth of 500 along z in the row-major 3x4 pose.
        renderer.renderFrame(new State(new Frame(), new TrackableResult(new ImageTarget(target, new Vec3F(247, 173, 0)),
                new Matrix34F(new float[]{1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 500}))), new float[16]);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    @Test
    public void trackedTargetPlaysItsVideoAndLostTargetPausesIt() {
        assertEquals(MEDIA_STATE.READY, helpers[1].getStatus());
        play("pic_b", 1000);
        assertEquals(MEDIA_STATE.PLAYING, helpers[1].getStatus());
        assertEquals(MEDIA_STATE.READY, helpers[0].getStatus());
        assertTrue(helpers[1].getCurrentPosition() >= 1000);
        assertTrue(renderer.isPlaying);

        // A state with no trackable results means the target has left view.
        renderer.renderFrame(new State(new Frame()), new float[16]);
        assertEquals(MEDIA_STATE.PAUSED, helpers[1].getStatus());
        assertFalse(renderer.isPlaying);
    }

    @Test
    public void fullScreenPlaysInItsOwnActivityAndItsPositionIsKept() {
        play("pic_a", 1000);
        // Menu entry 1 requests fullscreen playback of the video now playing.
        activity.menuProcess(1);
        assertTrue(activity.mPlayFullscreenVideo);
        ShadowActivity.IntentForResult started = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(1, started.requestCode);
        assertEquals(FullscreenPlayback.class.getName(), started.intent.getComponent().getClassName());
        assertEquals(FILES + "pic_a.mp4", started.intent.getStringExtra("movieName"));

        // The AR screen pauses while the fullscreen activity takes over.
        controller.pause();
        FullscreenPlayback player = Robolectric.buildActivity(FullscreenPlayback.class, started.intent).setup().get();
        ((VideoView) field(player, "mVideoView")).seekTo(4200);
        player.onBackPressed();
        assertEquals(Activity.RESULT_OK, shadowOf(player).getResultCode());
        Intent result = shadowOf(player).getResultIntent();
        assertEquals(4200, result.getIntExtra("currentSeekPosition", 0));

        // Delivers the fullscreen result; the next resume and draw restore the helper to the
        // returned position.
        shadowOf(activity).receiveResult(started.intent, Activity.RESULT_OK, result);
        controller.resume();
        drawFrame();
        assertEquals(4200, helpers[0].getCurrentPosition());
    }

    @Test
    public void pauseStoresAndUnloadsResumeReloadsAtThePositionDestroyReleases() {
        play("pic_a", 1500);
        int position = helpers[0].getCurrentPosition();
        controller.pause();
        // Pausing unloads the video, so it can no longer play on the texture.
        assertFalse(helpers[0].isPlayableOnTexture());

        controller.resume();
        drawFrame();
        assertEquals(MEDIA_STATE.READY, helpers[0].getStatus());
        assertEquals(position, helpers[0].getCurrentPosition());

        controller.pause().stop().destroy();
        // Destroy empties the helper slots and removes the object tracker.
        assertNull(((VideoPlayerHelper[]) field(activity, "mVideoPlayerHelper"))[0]);
        assertNull(TrackerManager.getInstance().getTracker(ObjectTracker.getClassType()));
        Timer autoFocus = field(activity, "autoFocusTimer");
        // A cancelled java.util.Timer throws IllegalStateException on schedule, which shows
        // destroy cancelled the autofocus timer.
        assertThrows("autofocus timer cancelled", IllegalStateException.class, () -> autoFocus.schedule(new TimerTask() {
            public void run() {
            }
        }, 0));
    }
}
