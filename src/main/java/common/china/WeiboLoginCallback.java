/*
 * Binder callback that IMWrap invokes with the result of a Weibo lookup. A nonzero code shows an
 * error toast on the UI thread, and code 0 opens the Weibo page for the returned token with an
 * ACTION_VIEW intent.
 */
package common.china;

import android.content.Intent;
import android.net.Uri;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

class WeiboLoginCallback extends ITaskCallback.Stub {
    final AppCompatActivity activity;

    WeiboLoginCallback(AppCompatActivity activity) {
        this.activity = activity;
    }

    @Override
    public void notifyTask(int code, final String token) {
        if (code != 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    AppUtils.showToast(activity, R.string.error_invalid);
                }

            });
        } else {
            try {
                activity.startActivity(new Intent(
                        Intent.ACTION_VIEW,
                        Uri.parse("http://weibo.com/u/" + token)
                ));
            } catch (Exception ignore) {
            }
        }
    }
}
