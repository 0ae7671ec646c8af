/*
 * Plays the video of the JZVideoBean passed as KEY_VIDEO_BEAN in a dialog-styled screen, under
 * its title.
 */
package com.mibetia.mathfunm.activity;

import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.mibetia.mathfunm.R;
import com.mibetia.mathfunm.model.JZVideoBean;

public class VideoActivityDialog extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_video);
        // The caller must put a JZVideoBean under this exact key; its title and URL are used below
        // without a check.
        JZVideoBean bean = (JZVideoBean) getIntent().getSerializableExtra("KEY_VIDEO_BEAN");
        ((TextView) findViewById(R.id.video_title)).setText(bean.getTitle());
        VideoView videoView = findViewById(R.id.video_view);
        // Gives the player on-screen play, pause and seek controls.
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.parse(bean.getVideoUrl()));
        // Playback begins once the stream is ready; no other playback state is kept here.
        videoView.start();
    }
}
