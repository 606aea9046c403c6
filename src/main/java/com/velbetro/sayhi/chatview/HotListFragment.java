/*
 * Shows the contact list adapter from UiWrapper's pager adapter in a RecyclerView inside a
 * SwipeRefreshLayout. The "chrl.dt" argument picks the adapter's list type. For type 0 the adapter
 * is also driven by loader 0 through LoaderManager, which setSortOrder restarts. reload and
 * setSortOrder depend on onViewStateRestored having set the adapter first.
 */
package com.velbetro.sayhi.chatview;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.ContactListAdapter;
import app.ui.widget.DividerDecoration;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.UiWrapper;

/**
 * Fragment showing the hot list.
 */
public class HotListFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener
{
    private RecyclerView recyclerView;
    private ContactListAdapter adapter;
    private UiWrapper uiWrapper;
    private SwipeRefreshLayout swipeRefresh;

    public RecyclerView getRecyclerView() {
        return recyclerView;
    }

    public void reload(int type) {
        adapter.setListType(type);
        adapter.notifyDataSetChanged();
    }


    /**
     * Sorting only applies to list type 0. Choosing the current order does nothing; a new order
     * restarts loader 0 so the adapter reloads with the new sortMode.
     */
    public void setSortOrder(int order) {
        if (adapter.listType != 0) {
            return;
        }
        if (order == adapter.sortMode) {
            return;
        }
        adapter.sortMode = order;
        getLoaderManager().restartLoader(0, null, adapter);
    }

    @Override
    public void onRefresh() {
        // A pull only cancels the spinner; nothing is fetched.
        this.swipeRefresh.setRefreshing(false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_hotlist, container, false);
        // The root of the inflated layout is the SwipeRefreshLayout itself.
        this.swipeRefresh = (SwipeRefreshLayout) view;
        this.swipeRefresh.setOnRefreshListener(this);
        this.recyclerView = (RecyclerView) view.findViewById(R.id.list_hotlist);

        return view;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);

        ChatrouletteNew activity = (ChatrouletteNew) getActivity();

        // The controller and adapter are looked up only once.
        if (uiWrapper == null) {
            uiWrapper = activity.getMainController();
            this.adapter = uiWrapper.getPagerAdapter().getListAdapter();
        }

        int listType = 0;
        if (getArguments() != null) {
            listType = getArguments().getInt("chrl.dt");
        }
        uiWrapper.onTabSelected(3, listType, true, null);

        final RecyclerView recyclerView = this.recyclerView;
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), RecyclerView.VERTICAL));
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(this.adapter);

        ThemeUtils.applySpinnerTint(recyclerView);
        adapter.setListType(listType);
        adapter.notifyDataSetChanged();
        // The loader only starts for list type 0, the type setSortOrder works with.
        if (listType == 0) {
            getLoaderManager().initLoader(0, null, adapter);
        }
    }
}
