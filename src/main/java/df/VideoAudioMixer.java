package df;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMuxer;
import android.os.Handler;
import android.os.Looper;

import java.io.File;
import java.nio.ByteBuffer;

import callback.ResultCallback;

/**
 * Puts a piece of music under a show's clip: the clip's frames as they are, and the music from a
 * start point on, cut to the clip's length, in place of the clip's own sound. Nothing is re-encoded
 * (MediaExtractor samples into a MediaMuxer MP4).
 */
public final class VideoAudioMixer {

    private static final int BUFFER = 1 << 20;

    private VideoAudioMixer() {
    }

    /**
     * Writes the mix to output and returns true; the listener hears 0 with the progress (a Float,
     * 0..1) on the way. When the two files cannot be mixed, output is dropped, false comes back and the
     * listener hears 0 with null on the main thread: the clip goes on as it is. The music starts at
     * startUs, in microseconds, as the caller passes it.
     */
    public static boolean mix(String video, String music, long startUs, String output, ResultCallback listener) {
        final MediaExtractor clip = new MediaExtractor();
        final MediaExtractor sound = new MediaExtractor();
        MediaMuxer muxer = null;
        boolean done = false;
        try {
            clip.setDataSource(video);
            sound.setDataSource(music);
            final int videoTrack = track(clip, "video/");
            final int audioTrack = track(sound, "audio/");
            if (videoTrack >= 0 && audioTrack >= 0) {
                final MediaFormat videoFormat = clip.getTrackFormat(videoTrack);
                long length = videoFormat.containsKey(MediaFormat.KEY_DURATION)
                        ? videoFormat.getLong(MediaFormat.KEY_DURATION) : 0;
                muxer = new MediaMuxer(output, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                if (videoFormat.containsKey(MediaFormat.KEY_ROTATION)) {
                    // the clip stays upright
                    muxer.setOrientationHint(videoFormat.getInteger(MediaFormat.KEY_ROTATION));
                }
                final int videoOut = muxer.addTrack(videoFormat);
                final int audioOut = muxer.addTrack(sound.getTrackFormat(audioTrack));
                muxer.start();
                final ByteBuffer buffer = ByteBuffer.allocate(BUFFER);
                final MediaCodec.BufferInfo info = new MediaCodec.BufferInfo();

                clip.selectTrack(videoTrack);
                long last = 0;
                while ((info.size = read(clip, buffer)) >= 0) {
                    info.offset = 0;
                    info.presentationTimeUs = clip.getSampleTime();
                    info.flags = clip.getSampleFlags();
                    muxer.writeSampleData(videoOut, buffer, info);
                    last = Math.max(last, info.presentationTimeUs);
                    clip.advance();
                }
                if (length <= 0) {
                    length = last;
                }
                listener.onUpdate(0, 0.5f);

                sound.selectTrack(audioTrack);
                sound.seekTo(startUs, MediaExtractor.SEEK_TO_CLOSEST_SYNC);
                long first = -1;
                while ((info.size = read(sound, buffer)) >= 0) {
                    final long at = sound.getSampleTime();
                    if (first < 0) {
                        first = at;
                    }
                    if (at - first > length) {
                        break;
                    }
                    info.offset = 0;
                    info.presentationTimeUs = at - first;
                    info.flags = sound.getSampleFlags();
                    muxer.writeSampleData(audioOut, buffer, info);
                    sound.advance();
                }
                muxer.stop();
                listener.onUpdate(0, 1f);
                done = true;
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            clip.release();
            sound.release();
            if (muxer != null) {
                try {
                    muxer.release();
                } catch (RuntimeException ignored) {
                    // a muxer that never started has nothing to release
                }
            }
        }
        if (!done) {
            new File(output).delete();
            new Handler(Looper.getMainLooper()).post(() -> listener.onUpdate(0, null));
        }
        return done;
    }

    /** The extractor's next sample, from the start of the buffer; its size, or -1 at the end. */
    private static int read(MediaExtractor extractor, ByteBuffer buffer) {
        buffer.clear();
        return extractor.readSampleData(buffer, 0);
    }

    /** The first track whose type starts with the prefix, or -1. */
    private static int track(MediaExtractor extractor, String prefix) {
        for (int i = 0; i < extractor.getTrackCount(); i++) {
            final String mime = extractor.getTrackFormat(i).getString(MediaFormat.KEY_MIME);
            if (mime != null && mime.startsWith(prefix)) {
                return i;
            }
        }
        return -1;
    }
}
