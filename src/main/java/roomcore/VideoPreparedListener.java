package roomcore;

import android.media.MediaPlayer;
import android.widget.VideoView;

/** A background video loops without sound. */
public class VideoPreparedListener implements MediaPlayer.OnPreparedListener {
    public VideoPreparedListener(VideoView view, int which) {
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        mp.setLooping(true);
        mp.setVolume(0f, 0f);
    }
}
