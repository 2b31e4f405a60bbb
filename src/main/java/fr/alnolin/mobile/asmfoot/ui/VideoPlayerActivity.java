/*
 * Builds its only view in code, a VideoView with a MediaController, and starts the video at once.
 */
package fr.alnolin.mobile.asmfoot.ui;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import com.actionbarsherlock.app.SherlockActivity;

/**
 * Plays the video at the "URL" extra, with the standard playback controls.
 */
public class VideoPlayerActivity extends SherlockActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        VideoView videoView = new VideoView(this);
        videoView.setMediaController(new MediaController(this));
        setContentView(videoView);
        // VideoView accepts start() before the stream is prepared and begins playback once
        // preparation finishes.
        videoView.setVideoURI(Uri.parse(getIntent().getStringExtra("URL")));
        videoView.start();
    }
}
