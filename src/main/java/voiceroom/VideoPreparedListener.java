package voiceroom;

import android.widget.VideoView;

/** The effect preview's video loops without sound (see roomcore.VideoPreparedListener). */
public class VideoPreparedListener extends roomcore.VideoPreparedListener {
    public VideoPreparedListener(VideoView view, int which) {
        super(view, which);
    }
}
