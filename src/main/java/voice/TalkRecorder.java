package voice;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.media.AudioFormat;
import android.media.AudioRecord;
import android.media.MediaRecorder;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.Workers;

import java.io.ByteArrayOutputStream;

/**
 * Hold-to-talk on a button: records 8 kHz mono PCM while the button is held, hands each read chunk to encode(),
 * and the encoded clip to onRecorded() on release. A popup shows while recording. Where the microphone cannot
 * be opened (no device, no permission) nothing is recorded.
 */
public abstract class TalkRecorder implements View.OnTouchListener {
    private final Activity activity;
    private volatile boolean recording;
    private Dialog popup;

    @SuppressLint("ClickableViewAccessibility")
    public TalkRecorder(Activity activity, View button) {
        this.activity = activity;
        button.setOnTouchListener(this);
    }

    protected abstract void setupWindow(Window window);

    protected abstract void onPressStart();

    protected abstract void onPressEnd();

    protected abstract void onRecorded(byte[] data);

    protected abstract boolean encode(ByteArrayOutputStream out, byte[] buffer, int offset, int length);

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                onPressStart();
                showPopup();
                recording = true;
                Workers.executor.execute(this::record);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                recording = false;
                onPressEnd();
                if (popup != null) {
                    popup.dismiss();
                    popup = null;
                }
                return true;
            default:
                return false;
        }
    }

    private void showPopup() {
        popup = new Dialog(activity);
        TextView text = new TextView(activity);
        text.setText(R.string.hold_to_talk);
        popup.setContentView(text);
        setupWindow(popup.getWindow());
        popup.show();
    }

    @SuppressLint("MissingPermission")
    private void record() {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        AudioRecord rec = null;
        try {
            int size = Math.max(320, AudioRecord.getMinBufferSize(8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT));
            rec = new AudioRecord(MediaRecorder.AudioSource.MIC, 8000, AudioFormat.CHANNEL_IN_MONO, AudioFormat.ENCODING_PCM_16BIT, size);
            if (rec.getState() != AudioRecord.STATE_INITIALIZED) {
                return;
            }
            rec.startRecording();
            byte[] buffer = new byte[320];
            while (recording) {
                int n = rec.read(buffer, 0, buffer.length);
                if (n <= 0 || !encode(out, buffer, 0, n)) {
                    break;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rec != null) {
                rec.release();
            }
        }
        if (out.size() > 0) {
            onRecorded(out.toByteArray());
        }
    }
}
