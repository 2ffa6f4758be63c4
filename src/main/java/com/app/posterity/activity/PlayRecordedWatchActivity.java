/*
 * Plays a single video full screen with standard media controls. onCreate sets the window to full
 * screen, reads "path", wires the prepared and error listeners and hands the path to the
 * VideoView; playback starts once it is prepared. onPause pauses it and onDestroy releases it.
 */
package com.app.posterity.activity;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.Toast;
import android.widget.VideoView;

import com.app.posterity.R;

/**
 * Plays a story's video narration full screen before it is posted. "path" is the video: a local
 * file here, or the url of the already uploaded file in PlayRecordedWatchWeglinkActivity.
 * "PostVideo" ("true" from every caller) needs no handling. Returns no result.
 */
public class PlayRecordedWatchActivity extends BaseActivity implements View.OnClickListener {

    VideoView videoView;
    ProgressBar progressBar;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The full-screen flag is set before the layout is inflated so the content is laid out
        // without the status bar.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_play_recorded_watch);
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);

        String path = null;
        // Missing extras leave path null, so nothing is loaded and the spinner keeps showing.
        try {
            path = getIntent().getExtras().getString("path");
        } catch (Exception e) {
            e.printStackTrace();
        }

        videoView = findViewById(R.id.videoViewRecorded);
        progressBar = findViewById(R.id.progressBarRecorded);
        findViewById(R.id.imageViewClose).setOnClickListener(this);

        MediaController mediaController = new MediaController(this);
        // Anchored to the video so the seek and pause controls appear over it when it is tapped.
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                progressBar.setVisibility(View.GONE);
                videoView.start();
            }
        });
        videoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                progressBar.setVisibility(View.GONE);
                Toast.makeText(activity, "Unable to play this video.", Toast.LENGTH_SHORT).show();
                // Returning true marks the error handled, so the VideoView shows no dialog of its
                // own.
                return true;
            }
        });
        // VideoView takes a file path and a url alike.
        if (path != null) {
            videoView.setVideoPath(path);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        if (videoView.isPlaying()) {
            videoView.pause();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Releases the VideoView's player when the screen is destroyed.
        videoView.stopPlayback();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imageViewClose:
                finish();
                break;
        }
    }
}
