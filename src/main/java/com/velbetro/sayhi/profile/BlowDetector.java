package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;

import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;

import audio.AudioRecorder;

/**
 * Listens to the microphone for a blow: a loud level held for a few reads puts "result" into the
 * candle state ("mic" while it listens). Values of the shake fallback reach the state too.
 */
final class BlowDetector extends AudioRecorder {

    private static final int RATE = 8000;
    /** The mean amplitude of a blow into the microphone, and how many reads in a row it needs. */
    private static final int BLOW_LEVEL = 12000;
    private static final int BLOW_READS = 3;

    private final MediatorLiveData<String> state;
    private AudioRecord record;
    private volatile boolean recording;
    private final Object lock = new Object();

    BlowDetector(Activity activity, MediatorLiveData<String> state, MutableLiveData<String> shakeState) {
        this.state = state;
        state.addSource(shakeState, new ForwardingObserver(state, 1));
    }

    @Override
    public void init(Activity activity) {
        try {
            final int size = Math.max(AudioRecord.getMinBufferSize(RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT), 1024);
            record = new AudioRecord(MediaRecorder.AudioSource.MIC, RATE, AudioFormat.CHANNEL_IN_MONO,
                    AudioFormat.ENCODING_PCM_16BIT, size);
        } catch (Exception e) {
            record = null;
        }
        if (!isInitialized() && listener != null) {
            listener.onError(1);
        }
    }

    @Override
    public boolean isInitialized() {
        return record != null && record.getState() == AudioRecord.STATE_INITIALIZED;
    }

    @Override
    public boolean isRecording() {
        return recording;
    }

    @Override
    public void startRecording() {
        try {
            record.startRecording();
        } catch (Exception e) {
            if (listener != null) {
                listener.onError(2);
            }
            return;
        }
        recording = true;
        state.postValue("mic");
        final AudioRecord rec = record;
        new Thread(new Runnable() {
            @Override
            public void run() {
                final short[] buf = new short[1024];
                int loud = 0;
                while (recording) {
                    final int n;
                    synchronized (lock) {
                        if (!recording || rec != record) {
                            break;
                        }
                        n = rec.read(buf, 0, buf.length);
                    }
                    if (n <= 0) {
                        continue;
                    }
                    long sum = 0;
                    for (int i = 0; i < n; i++) {
                        sum += Math.abs(buf[i]);
                    }
                    loud = (sum / n >= BLOW_LEVEL) ? loud + 1 : 0;
                    if (loud >= BLOW_READS) {
                        state.postValue("result");
                        loud = 0;
                    }
                }
            }
        }).start();
    }

    @Override
    public void stopRecording(boolean paused) {
        recording = false;
        try {
            record.stop();
            if (!paused) {
                synchronized (lock) {
                    record.release();
                    record = null;
                }
            }
        } catch (Exception ignored) {
        }
    }
}
