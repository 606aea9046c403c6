package common.customview;

import android.app.Activity;
import android.widget.AbsListView;
import android.widget.ListView;

/**
 * Hands a list's scrolling to the screen that pages it.
 */
public class ListScrollHelper {

    private final ListView listView;

    public ListScrollHelper(Activity activity, ListView listView) {
        this.listView = listView;
    }

    public void setScrollListener(AbsListView.OnScrollListener listener) {
        listView.setOnScrollListener(listener);
    }
}
