package common.utils;

import android.view.View;
import android.widget.TextView;

import androidx.lifecycle.Observer;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import java.util.ArrayList;

/**
 * Shows a loaded redemption history: fills the list, shows the empty text when there is none and
 * stops the refresh indicator.
 */
final class RedeemHistoryObserver implements Observer<ArrayList<String[]>> {
    private final RedeemHistoryActivity.RedeemHistoryAdapter adapter;
    private final TextView emptyView;
    private final SwipeRefreshLayout refresh;

    RedeemHistoryObserver(RedeemHistoryActivity.RedeemHistoryAdapter adapter, TextView emptyView,
            SwipeRefreshLayout refresh) {
        this.adapter = adapter;
        this.emptyView = emptyView;
        this.refresh = refresh;
    }

    @Override
    public void onChanged(ArrayList<String[]> list) {
        adapter.setItems(list);
        emptyView.setVisibility(list == null || list.isEmpty() ? View.VISIBLE : View.GONE);
        refresh.setRefreshing(false);
    }
}
