/*
 * Owns one MediaPlayer per target and tracks its state in mCurrentState. The renderer gives it a
 * SurfaceTexture on the GL thread, then load prepares a new player asynchronously. onPrepared
 * marks it READY, seeks and may start it, and play then either starts it on the texture or opens
 * FullscreenPlayback. pause, onCompletion and onError move the state on, and updateVideoData
 * copies frames into the texture only while PLAYING. The activity must be set before a full-screen
 * play, and the surface texture before load.
 */
package com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback;

import android.app.Activity;
import android.content.Intent;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.util.Log;
import android.view.Surface;

/**
 * Plays one target's video with a MediaPlayer onto a SurfaceTexture made from the renderer's
 * texture, or full screen in FullscreenPlayback. The MediaPlayer is used from the GL thread and
 * from the UI thread, so every use of it holds mLock.
 */
public class VideoPlayerHelper implements MediaPlayer.OnPreparedListener,
        MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener {

    private static final String LOGTAG = "VideoPlayerHelper";

    /** Passed as seekPosition, play continues from where the player is. */
    public static final int CURRENT_POSITION = -1;

    public enum MEDIA_STATE {
        REACHED_END, PAUSED, PLAYING, READY, NOT_READY, ERROR
    }

    /**
     * Guards the player and its state across the GL thread, the UI thread and player callbacks.
     * Java locks are reentrant, so locking methods can call each other.
     */
    private final Object mLock = new Object();
    private MediaPlayer mMediaPlayer = null;
    private SurfaceTexture mSurfaceTexture = null;
    /**
     * NOT_READY until a player is prepared and again after unload; ERROR after a failed load or a
     * player error.
     */
    private MEDIA_STATE mCurrentState = MEDIA_STATE.NOT_READY;
    private Activity mParentActivity = null;

    private String mMovieName = null;
    private boolean mShouldPlayImmediately = false;
    private int mSeekPosition = 0;

    public boolean init() {
        mCurrentState = MEDIA_STATE.NOT_READY;
        return true;
    }

    public void deinit() {
        // The player is released before the surface texture it draws into.
        unload();
        if (mSurfaceTexture != null) {
            mSurfaceTexture.release();
            mSurfaceTexture = null;
        }
    }

    public void setActivity(Activity activity) {
        mParentActivity = activity;
    }

    /** Called on the GL thread with the texture the video frames go to. */
    public void setupSurfaceTexture(int textureId) {
        // load attaches only a surface texture that already exists, so this must come before load
        // for the video to reach the texture.
        mSurfaceTexture = new SurfaceTexture(textureId);
    }

    /** Starts preparing the movie; it plays at once when prepared if playImmediately is set. */
    public boolean load(String movieName, boolean playImmediately, int seekPosition) {
        synchronized (mLock) {
            // The old player is released first, so a helper holds at most one player.
            unload();
            mMovieName = movieName;
            mShouldPlayImmediately = playImmediately;
            mSeekPosition = seekPosition;
            try {
                mMediaPlayer = new MediaPlayer();
                mMediaPlayer.setDataSource(movieName);
                if (mSurfaceTexture != null)
                    mMediaPlayer.setSurface(new Surface(mSurfaceTexture));
                mMediaPlayer.setOnPreparedListener(this);
                mMediaPlayer.setOnCompletionListener(this);
                mMediaPlayer.setOnErrorListener(this);
                // Preparation finishes later in onPrepared; until then the state stays NOT_READY
                // from unload.
                mMediaPlayer.prepareAsync();
            } catch (Exception e) {
                // Any failure leaves no player and the state ERROR, and returns false.
                Log.e(LOGTAG, "Unable to load " + movieName, e);
                unload();
                mCurrentState = MEDIA_STATE.ERROR;
                return false;
            }
            return true;
        }
    }

    public void unload() {
        synchronized (mLock) {
            if (mMediaPlayer != null) {
                mMediaPlayer.release();
                mMediaPlayer = null;
            }
            mCurrentState = MEDIA_STATE.NOT_READY;
        }
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        synchronized (mLock) {
            // A callback from a player that a later load has already replaced is ignored.
            if (mp != mMediaPlayer)
                return;
            mCurrentState = MEDIA_STATE.READY;
            // Only positive positions seek; 0 and CURRENT_POSITION start at the beginning.
            if (mSeekPosition > 0)
                mMediaPlayer.seekTo(mSeekPosition);
        }
        // play is called after the block is left, and it takes the lock itself.
        if (mShouldPlayImmediately)
            play(false, CURRENT_POSITION);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        mCurrentState = MEDIA_STATE.REACHED_END;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        Log.e(LOGTAG, "MediaPlayer error " + what + " (" + extra + ") on " + mMovieName);
        unload();
        mCurrentState = MEDIA_STATE.ERROR;
        // Returning true marks the error as handled, so the player does not then call
        // onCompletion.
        return true;
    }

    /** True while a prepared player can show the movie on the texture. */
    public boolean isPlayableOnTexture() {
        synchronized (mLock) {
            // READY, PLAYING, PAUSED and REACHED_END all count as playable.
            return mMediaPlayer != null && mCurrentState != MEDIA_STATE.NOT_READY
                    && mCurrentState != MEDIA_STATE.ERROR;
        }
    }

    public MEDIA_STATE getStatus() {
        return mCurrentState;
    }

    public int getCurrentPosition() {
        synchronized (mLock) {
            // Returns -1 when there is no playable player to ask.
            return isPlayableOnTexture() ? mMediaPlayer.getCurrentPosition() : -1;
        }
    }

    /**
     * Plays on the texture, or full screen in its own activity (request code
     * VideoPlayback.CMD_FULLSCREEN_VIDEO), from seekPosition or, with CURRENT_POSITION, from where
     * it is.
     */
    public boolean play(boolean fullScreen, int seekPosition) {
        synchronized (mLock) {
            if (fullScreen) {
                if (seekPosition == CURRENT_POSITION)
                    seekPosition = Math.max(getCurrentPosition(), 0);
                Intent intent = new Intent(mParentActivity, FullscreenPlayback.class);
                intent.putExtra("movieName", mMovieName);
                intent.putExtra("currentSeekPosition", seekPosition);
                mParentActivity.startActivityForResult(intent, VideoPlayback.CMD_FULLSCREEN_VIDEO);
                // The state is marked PLAYING even though the texture player was not started, so
                // renderFrame does not launch the full-screen activity again on the next frame.
                mCurrentState = MEDIA_STATE.PLAYING;
                return true;
            }

            // Returns false before preparation ends. CURRENT_POSITION skips the seek and resumes
            // where the player is.
            if (!isPlayableOnTexture())
                return false;
            if (seekPosition != CURRENT_POSITION)
                mMediaPlayer.seekTo(seekPosition);
            mMediaPlayer.start();
            mCurrentState = MEDIA_STATE.PLAYING;
            return true;
        }
    }

    public boolean pause() {
        synchronized (mLock) {
            if (mCurrentState != MEDIA_STATE.PLAYING)
                return false;
            // The player is paused only if it is actually running, which covers the full-screen
            // case, but the state becomes PAUSED either way.
            if (mMediaPlayer != null && mMediaPlayer.isPlaying())
                mMediaPlayer.pause();
            mCurrentState = MEDIA_STATE.PAUSED;
            return true;
        }
    }

    /** Called on the GL thread each frame: takes the newest video frame into the texture. */
    public void updateVideoData() {
        // updateTexImage must run on the thread that owns the GL context, which is why the
        // renderer calls this on every frame.
        if (mSurfaceTexture != null && mCurrentState == MEDIA_STATE.PLAYING)
            mSurfaceTexture.updateTexImage();
    }
}
