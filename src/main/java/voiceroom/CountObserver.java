package voiceroom;

import android.widget.TextView;

import androidx.lifecycle.Observer;

/** Shows the joined room's member count ({room id, count}) and title on the preview. */
public final class CountObserver implements Observer<String[]> {
    private final TextView numView, titleView;

    public CountObserver(TextView numView, TextView titleView) {
        this.numView = numView;
        this.titleView = titleView;
    }

    @Override
    public void onChanged(String[] info) {
        if (info != null) {
            numView.setText(info[1]);
            titleView.setText(RoomState.title == null ? "" : RoomState.title);
        }
    }
}
