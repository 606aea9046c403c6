/*
 * Records 8 kHz mono 16-bit microphone audio on the calling thread. Each chunk's loudness is
 * reported, and the chunk is piped through the shared Codec into memory. The encoded bytes are
 * then written to a file under AppConfig.recDir. record blocks in its read loop until another
 * thread calls stop, which clears the volatile recording flag. The AudioRecord that record opens
 * is kept between calls and freed only by release. When the preferred configuration cannot be
 * created or started, createAudioRecord probes other sample rates, formats and channel layouts.
 */
package com.melrabex.chatroulette.media;

import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.util.Log;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import app.util.Logger;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;

/**
 * 音频录制类
 */
public class AudioRecorder {

    /**
     * Probe order for createAudioRecord; 44100 Hz is tried first.
     */
    private static final int[] SAMPLE_RATES = {44100, 8000, 11025, 22050,
            16000};

    private AudioRecord audioRecord = null;

    /**
     * Written by stop on another thread and read by the record loop, so it is volatile to make the
     * loop see the change.
     */
    private volatile boolean recording = false;

    private final Codec codec;

    /**
     * Starts at 3840 bytes and is raised to the platform minimum for 8 kHz mono 16-bit in the
     * constructor; used only for the preferred AudioRecord built in record.
     */
    private int bufferSize = 16 * 20 * 12;
    /**
     * Bytes asked of each read: the same 8 kHz minimum, rounded up to a multiple of 320.
     */
    int frameSize;
    private long startTime;

    /**
     * 构造函数
     */
    public AudioRecorder() {
        final int minBufferSize = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);

        if (bufferSize < minBufferSize) {
            bufferSize = minBufferSize;
        }
        codec = Codec.getInstance();

        android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_URGENT_AUDIO);
        int minBufferSize16 = AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT);
        frameSize = minBufferSize16;
        // Example: a minimum of 1000 gives 1000 - 40 + 320 = 1280; a minimum of 640 is already a
        // multiple and stays 640.
        if (minBufferSize16 % 320 != 0) {
            frameSize = minBufferSize16 - minBufferSize16 % 320 + 320;
        }
    }

    public AudioRecord createAudioRecord() {
        // Tries 5 rates x 2 sample formats x 2 channel layouts, at most 20 combinations, and
        // returns the first recorder that reaches STATE_INITIALIZED.
        for (int rate : SAMPLE_RATES) {
            for (short audioFormat : new short[]{AudioFormat.ENCODING_PCM_16BIT, AudioFormat.ENCODING_PCM_8BIT}) {
                for (short channelConfig : new short[]{AudioFormat.CHANNEL_IN_MONO, AudioFormat.CHANNEL_IN_STEREO}) {
                    try {
                        int bufferSize = AudioRecord.getMinBufferSize(rate, channelConfig, audioFormat);
                        // Combinations the device rejects outright are skipped without building a
                        // recorder.
                        if (bufferSize != AudioRecord.ERROR_BAD_VALUE) {
                            AudioRecord recorder = new AudioRecord(0, rate, channelConfig, audioFormat, bufferSize);
                            if (recorder.getState() == AudioRecord.STATE_INITIALIZED)
                                return recorder;
                            // An uninitialized recorder still holds native resources, so it is
                            // released before the next try.
                            recorder.release();
                        }
                    } catch (Exception e) {
                        Logger.logError("MyRecorder", rate + "Exception, keep trying.", e);
                    }
                }
            }
        }
        // Null when every combination failed; record then shows the error message to the user.
        return null;
    }

    /**
     * Stop is attempted only when the recorder is not already stopped, and its failure is ignored
     * so the native recorder is still freed; nulling the field makes the next record build a fresh
     * one.
     */
    public void release() {
        if (audioRecord != null) {
            if (audioRecord.getRecordingState() != AudioRecord.RECORDSTATE_STOPPED) {
                try {
                    audioRecord.stop();
                } catch (Exception ignored) {
                }
            }
            audioRecord.release();
            audioRecord = null;
        }
    }

    /**
     * 录制音频
     */
    public void record(final android.app.Activity a, final String filePath, final VoiceManager.RecordCallback rc) {
        // The duration passed to onRecordComplete is measured from here, so it includes the time
        // spent opening the recorder.
        startTime = System.currentTimeMillis();
        // 进行错误处理
        try {
            if (audioRecord == null) {
                audioRecord = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000,
                        AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, bufferSize);
            }
        } catch (IllegalArgumentException ex) {
            // The constructor rejected the 8 kHz settings, so probing takes over; this may leave
            // the field null, which the next block handles.
            audioRecord = createAudioRecord();
        }

        try {
            // Set before starting, so a stop call that arrives during start-up clears it, and the
            // check after this block then ends the recording early.
            recording = true;
            if (audioRecord == null)
                throw new IllegalStateException("AudioRecord is null");
            audioRecord.startRecording();
        } catch (IllegalStateException ex) {
            try {
                // When the field was null, the resulting NullPointerException is swallowed by the
                // inner catch before probing.
                audioRecord.release();
            } catch (Exception e) {
            }
            audioRecord = createAudioRecord();
            if (audioRecord != null)
                audioRecord.startRecording();
            else {
                Log.e("MyRecorder", "ERROR mAudioRecord is null");
                // Recording never started: the flag is cleared and the user sees the error
                // message, but no callback fires.
                recording = false;
                a.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AppUtils.showLongMessage(a, a.getString(R.string.error_recorder));
                    }
                });
                return;
            }
        }

        // stop was called before the loop began; the caller gets zero seconds and no data, and
        // nothing is written.
        if (!recording) {
            rc.onRecordComplete(0, null);
            return;
        }
        final ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // pcmBuffer takes the raw samples and buffer receives the encoded output of the same read;
        // codec.encode's return value is the byte count copied into baos.
        final byte[] pcmBuffer = new byte[frameSize];
        final byte[] buffer = new byte[frameSize];
        int bytesRead;
        // 保存音频数据
        while (recording) {
            // Negative error codes are logged and that round is skipped by the bytesRead > 0
            // checks; the loop keeps reading while recording is set.
            bytesRead = audioRecord.read(pcmBuffer, 0, frameSize);
            if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                Log.e("MyRecorder", "read() returned AudioRecord.ERROR_INVALID_OPERATION");
            } else if (bytesRead == AudioRecord.ERROR_BAD_VALUE) {
                Log.e("MyRecorder", "read() returned AudioRecord.ERROR_BAD_VALUE");
            } else if (bytesRead == AudioRecord.ERROR_INVALID_OPERATION) {
                Log.e("MyRecorder", "read() returned AudioRecord.ERROR_INVALID_OPERATION");
            }
            if (bytesRead > 0) {
                // RMS of the 16-bit little-endian samples, reported as volume; a trailing odd byte is ignored
                double raw = 0.0;
                final int evenBytes = (bytesRead & 1) == 0 ? bytesRead : bytesRead - 1;
                final int halfBytes = evenBytes >> 1;
                int sample;
                for (int i = 0, ii = 0; i < halfBytes; i++, ii += 2) {
                    // The high byte is sign-extended and the low byte masked, giving a signed
                    // value in -32768..32767; its square is at most 2^30, so the int product
                    // cannot overflow.
                    sample = (pcmBuffer[ii + 1] << 8) | (pcmBuffer[ii] & 0xFF);
                    raw += (double) (sample * sample);
                }

                // Example: 641 bytes read gives evenBytes 640 and 320 samples, so the volume is
                // sqrt(sum of squares / 320).
                rc.onVolume(evenBytes == 0 ? 0 : (int) Math.sqrt(raw / (evenBytes / 2)));
            }
            if (bytesRead > 0)
                baos.write(buffer, 0, codec.encode(pcmBuffer, 0, bytesRead, buffer, 0));
        }
        // The whole encoded clip is held in memory until the loop ends, then written in one call.
        final byte[] ab = baos.toByteArray();
        try {
            final FileOutputStream fos = new FileOutputStream(new File(AppConfig.recDir + filePath));
            try {
                fos.write(ab);
            } finally {
                fos.close();// 关闭写入流
            }
            // The cast binds before the division, so elapsed milliseconds become whole seconds,
            // truncated: 2999 ms gives 2. The callback runs only after the file was written and
            // closed.
            rc.onRecordComplete((int) (System.currentTimeMillis() - startTime) / 1000, ab);
        } catch (final FileNotFoundException e1) {
            // An unwritable path shows a toast on the UI thread; onRecordComplete is not called in
            // this case or for other exceptions.
            a.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(a, R.string.error_sdcard_not_available);
                }
            });
        } catch (Exception e1) {
            Logger.logError("MyRecorder", "ERROR !!", e1);
        }
    }

    /**
     * 停止录制
     */
    public void stop() {
        try {
            // Cleared first, so the record loop exits after its current read even if stopping the
            // AudioRecord throws.
            recording = false;
            if (audioRecord != null) {
                audioRecord.stop();
            }
        } catch (Exception e) {
            Logger.logError("MyRecorder", "audio stop error!!", e);
        }
    }
}
