package navigation;

import android.app.Activity;
import android.view.View;
import android.widget.AdapterView;

import com.renlevik.messageboard.MainActivity;
import com.renlevik.messageboard.QueryListActivity;

/** A side-menu entry picked on the board's home or on one of its short lists. */
public final class MenuItemClickListener implements AdapterView.OnItemClickListener {

    private final Activity activity;

    public MenuItemClickListener(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        if (activity instanceof MainActivity) {
            MainActivity.openMenuItem((MainActivity) activity, position);
        } else {
            QueryListActivity.navigate((QueryListActivity) activity, position);
        }
    }
}
