package le;

import androidx.lifecycle.Observer;

import com.renlevik.plugin.voicemate.VoiceMateActivity;

import data.ListEntry;

/** The voice mate's loaded state: warns when the stored history is another account's, and sets the title. */
public final class StateObserver implements Observer<ListEntry> {

    private final VoiceMateActivity activity;

    public StateObserver(VoiceMateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onChanged(ListEntry entry) {
        if (entry != null) {
            VoiceMateActivity.clearHistoryIfChanged(activity, entry);
        }
    }
}
