package com.velbetro.sayhi;

import android.app.ProgressDialog;
import android.net.Uri;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import java.io.File;

/**
 * Plays a chat video: "chrl.dt3" names the file in AppConfig.recDir ("chrl.dt" the buddy,
 * "chrl.dt2" its md5, "chrl.dt4" the length in seconds). A file not yet here is downloaded first
 * behind a waiting dialog; cancelling it closes the screen. The screen closes when playing ends.
 */
public class VideoViewActivity extends AppCompatActivity {
    private VideoView videoView;
    private ProgressDialog waiting;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        videoView = new VideoView(this);
        setContentView(videoView);
        final String name = getIntent().getStringExtra("chrl.dt3");
        if (name == null) {
            finish();
            return;
        }
        final File file = new File(AppConfig.recDir, name);
        if (file.exists()) {
            play(file);
            return;
        }
        waiting = ProgressDialog.show(this, null, getString(R.string.please_wait), true, true,
                new DialogCancelListener(this));
        IMWrap.getInstance().fetchRecorder(name, new ITaskCallback.Stub() {
            @Override
            public void notifyTask(final int code, String msg) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (isFinishing() || isDestroyed()) {
                            return;
                        }
                        waiting.dismiss();
                        if (code == 0 && file.exists()) {
                            play(file);
                        } else {
                            finish();
                        }
                    }
                });
            }
        });
    }

    private void play(File file) {
        videoView.setMediaController(new MediaController(this));
        videoView.setVideoURI(Uri.fromFile(file));
        videoView.setOnCompletionListener(mp -> finish());
        videoView.start();
    }
}
