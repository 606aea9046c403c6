package listeners;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentResultListener;

import com.renlevik.plugin.horoscope.MainActivity;
import com.velbetro.sayhi.horoscope.R;

/**
 * The horoscope's page results: "search" (a sign picked in the grid, EXTRA_INDEX) shows the
 * loading dialog that works today's horoscope out; "detail" (it is ready) opens the detail page.
 */
public class ResultListener implements FragmentResultListener {
    private final MainActivity activity;
    private final MainActivity.ChartViewModel model;

    public ResultListener(MainActivity activity, MainActivity.ChartViewModel model) {
        this.activity = activity;
        this.model = model;
    }

    @Override
    public void onFragmentResult(String requestKey, Bundle result) {
        if (activity.isFinishing() || activity.getSupportFragmentManager().isStateSaved()) return;
        if ("search".equals(requestKey)) {
            MainActivity.LoadingDialogFragment dialog = new MainActivity.LoadingDialogFragment();
            Bundle args = new Bundle();
            args.putInt(Intent.EXTRA_INDEX, result.getInt(Intent.EXTRA_INDEX));
            dialog.setArguments(args);
            dialog.show(activity.getSupportFragmentManager(), "loading");
        } else if ("detail".equals(requestKey)) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(R.id.container, new MainActivity.HoroscopeDetailFragment(), "detail")
                    .addToBackStack("detail")
                    .commit();
        }
    }
}
