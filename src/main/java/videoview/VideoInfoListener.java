package videoview;

import android.media.MediaPlayer;

/** Watches the looping player's info events; none is handled here, so the player's default stays. */
public class VideoInfoListener implements MediaPlayer.OnInfoListener {

    @Override
    public boolean onInfo(MediaPlayer mp, int what, int extra) {
        // false: the event is not consumed
        return false;
    }
}
