/*
 * Full-screen VideoView for one target's movie. onCreate plays movieName from currentSeekPosition,
 * or from 0 if that extra is absent. Back returns the position it reached as the activity result,
 * so the caller can continue from there.
 */
package com.dorrorel.talkpic.VideoPlayback.app.VideoPlayback;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.VideoView;

/**
 * Plays a target's movie full screen from the given position. Back returns RESULT_OK with the
 * movie's name and position (movieName, currentSeekPosition) to VideoPlayback.
 */
public class FullscreenPlayback extends Activity {

    private VideoView mVideoView;
    private String mMovieName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mMovieName = getIntent().getStringExtra("movieName");

        mVideoView = new VideoView(this);
        setContentView(mVideoView);
        mVideoView.setVideoPath(mMovieName);
        mVideoView.seekTo(getIntent().getIntExtra("currentSeekPosition", 0));
        mVideoView.start();
    }

    @Override
    public void onBackPressed() {
        // The result is set before finish so that the caller receives the movie name and the
        // position it reached.
        Intent result = new Intent();
        result.putExtra("movieName", mMovieName);
        result.putExtra("currentSeekPosition", mVideoView.getCurrentPosition());
        setResult(RESULT_OK, result);
        finish();
    }
}
