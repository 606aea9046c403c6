package gamedata;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.widget.Toast;

import com.melrabex.chatroulette.media.Codec;
import com.velbetro.sayhi.R;

/** Plays a received voice clip (amr frames, decoded to 8 kHz PCM) and shows the player's ranks. */
public final class GameHelper {

    private GameHelper() {
    }

    /** Runs on the caller's (worker) thread until the clip has played. */
    public static void playVoice(Activity activity, byte[] clip) {
        Codec codec = Codec.getInstance();
        // one amr frame (38 bytes) is 20 ms, 160 samples of 16 bits (see the length sum in the caller)
        byte[] data = new byte[clip.length / 38 * 320];
        int n = codec.decode(clip, 0, clip.length, data, 0);
        if (n < data.length) {
            data = java.util.Arrays.copyOf(data, Math.max(0, n));
        }
        if (data.length == 0) {
            return;
        }
        AudioTrack track = null;
        try {
            track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000, AudioFormat.CHANNEL_OUT_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, data.length, AudioTrack.MODE_STATIC);
            track.write(data, 0, data.length);
            track.play();
            // wait on this worker thread until every 16-bit sample has been played
            int frames = data.length / 2;
            while (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING
                    && track.getPlaybackHeadPosition() < frames) {
                Thread.sleep(20);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (track != null) {
                track.release();
            }
        }
    }

    public static void showRanking(Activity activity) {
        String text = activity.getString(R.string.rank, DominoPrefs.earningsRank) + " / "
                + activity.getString(R.string.rank, DominoPrefs.chargeRank);
        Toast.makeText(activity, text, Toast.LENGTH_LONG).show();
    }
}
