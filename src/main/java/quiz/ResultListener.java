package quiz;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import com.renlevik.mbti.QuestionFragment;
import com.renlevik.mbti.ResultFragment;

/**
 * The quiz host's page switch: "start" and "retry" open the questions, "result" the result the
 * questions gave ("r"), "show" the result the launching intent named.
 */
public final class ResultListener implements FragmentResultListener {

    private final FragmentActivity activity;
    private final Intent intent;
    private final String arg;

    public ResultListener(FragmentActivity activity, Intent intent, String arg) {
        this.activity = activity;
        this.intent = intent;
        this.arg = arg;
    }

    @Override
    public void onFragmentResult(String key, Bundle bundle) {
        final Fragment page;
        switch (key) {
            case "start":
            case "retry":
                page = new QuestionFragment();
                break;
            case "result":
            case "show":
                page = new ResultFragment();
                final Bundle b = new Bundle();
                b.putString("r", "show".equals(key) ? arg : bundle.getString("r"));
                page.setArguments(b);
                break;
            default:
                return;
        }
        activity.getSupportFragmentManager().beginTransaction()
                .replace(android.R.id.content, page, key).commit();
    }
}
