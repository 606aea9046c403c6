/*
 * A VideoView that, once its media is prepared, loops playback and attaches a VideoInfoListener to
 * the prepared player.
 */
package com.ixvara.frameviedoview;

import android.content.Context;
import android.media.MediaPlayer;
import android.util.AttributeSet;
import android.widget.VideoView;

import videoview.VideoInfoListener;

public class VideoViewImpl extends VideoView implements MediaPlayer.OnPreparedListener {

    /**
     * Both constructors register the prepared listener, so views built with either
     * constructor run onPrepared here.
     */
    public VideoViewImpl(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.setOnPreparedListener(this);
    }

    public VideoViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.setOnPreparedListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mediaPlayer) {
        mediaPlayer.setLooping(true);
        // Every onPrepared call builds its own VideoInfoListener, so each prepare attaches a new
        // listener.
        mediaPlayer.setOnInfoListener(new VideoInfoListener());
    }
}
