package b;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;

import ai.enigma.EnigmaViewModel;

/** The riddle game's title bar: the first title, and the subtitle under it when there is one. */
public final class RiddleTitleObserver implements Observer<String[]> {
    private final Activity activity;
    private final View titleLayout;
    private final TextView title;
    private final EnigmaViewModel vm;
    private final TextView message;

    public RiddleTitleObserver(Activity activity, View titleLayout, TextView title, EnigmaViewModel vm, TextView message) {
        this.activity = activity;
        this.titleLayout = titleLayout;
        this.title = title;
        this.vm = vm;
        this.message = message;
    }

    @Override
    public void onChanged(String[] titles) {
        final String t = titles == null || titles.length == 0 ? "" : titles[0];
        title.setText(t);
        activity.setTitle(t);
        final String sub = vm.getSubtitle();
        message.setText(sub);
        message.setVisibility(TextUtils.isEmpty(sub) ? View.GONE : View.VISIBLE);
        titleLayout.setContentDescription(TextUtils.isEmpty(sub) ? t : t + ", " + sub);
    }
}
