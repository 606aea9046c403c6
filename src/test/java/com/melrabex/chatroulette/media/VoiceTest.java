package com.melrabex.chatroulette.media;

import com.velbetro.sayhi.ServerTestCase;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;

import java.io.File;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A voice clip: recorded and encoded into 38-byte frames in recDir, then played back. */
public class VoiceTest extends ServerTestCase {

    @Test
    public void recordedClipIsEncodedAndPlaysBack() throws Exception {
        ActivityController<AppCompatActivity> c = Robolectric.buildActivity(AppCompatActivity.class);
        c.get().setTheme(R.style.AppTheme);
        AppCompatActivity a = c.setup().get();
        new File(AppConfig.recDir).mkdirs();
        final byte[][] clip = new byte[1][];
        final CountDownLatch recorded = new CountDownLatch(1);
        VoiceManager voice = new VoiceManager(new VoiceManager.RecordCallback() {
            @Override
            public void onVolume(int volume) {
            }

            @Override
            public void onRecordComplete(int duration, byte[] data) {
                clip[0] = data;
                recorded.countDown();
            }
        });
        voice.startRecording(a, "clip1");
        Thread.sleep(300);
        voice.stopRecording();
        assertTrue(recorded.await(10, TimeUnit.SECONDS));
        assertTrue(clip[0].length > 0);
        assertEquals(0, clip[0].length % 38);
        assertEquals(clip[0].length, new File(AppConfig.recDir + "clip1").length());

        voice.play(AppConfig.recDir + "clip1", complete -> { }, 7);
        for (int i = 0; i < 50 && !voice.isPlaying(); i++) {
            Thread.sleep(100);
        }
        assertTrue(voice.isPlaying());
        assertEquals(7, voice.getPlayTag());
        voice.stop();
    }
}
