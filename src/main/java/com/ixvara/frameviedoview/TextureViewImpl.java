/*
 * A TextureView that registers itself for its own surface callbacks and implements the MediaPlayer
 * prepared and buffering listener interfaces; onPrepared turns on looping, and when the surface is
 * destroyed any held player is stopped and released.
 */
package com.ixvara.frameviedoview;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Surface;
import android.view.TextureView;

@TargetApi(Build.VERSION_CODES.ICE_CREAM_SANDWICH)
public class TextureViewImpl extends TextureView implements MediaPlayer.OnPreparedListener, TextureView.SurfaceTextureListener,
        MediaPlayer.OnBufferingUpdateListener {

    private MediaPlayer mediaPlayer;

    public TextureViewImpl(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Without this registration none of the surface callbacks below would reach this view.
        this.setSurfaceTextureListener(this);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
    }

    @Override
    public void onBufferingUpdate(MediaPlayer mp, int percent)
    {

    }

    @Override
    public void onSurfaceTextureAvailable(SurfaceTexture surface, int width, int height) {
        Surface s = new Surface(surface);
        s.release();
    }

    @Override
    public void onSurfaceTextureSizeChanged(SurfaceTexture surface, int width, int height) {

    }

    @Override
    public boolean onSurfaceTextureDestroyed(SurfaceTexture surface) {
        // The null check lets teardown run when no player is held, and nulling the field
        // afterwards means a released player is never stopped or released a second time.
        if(mediaPlayer!=null) {
            mediaPlayer.stop();
            mediaPlayer.release();
        }
        mediaPlayer = null;
        // Under the TextureView contract, returning false leaves releasing the SurfaceTexture to
        // the app rather than to the view.
        return false;
    }

    @Override
    public void onSurfaceTextureUpdated(SurfaceTexture surface) {

    }
}
