/*
 * Shows the hotlist page as a pull-to-refresh list backed by a list adapter that the main
 * controller owns. onCreateView only inflates the layout and keeps the refresh layout and the
 * list. onViewStateRestored then fetches the controller and adapter, reports page 3 with the
 * argument type to the controller, wires the list and sets the adapter's list type. A pull refresh
 * asks the messaging wrapper for a remote buddy list when Prefs allows it, and otherwise stops the
 * spinner at once.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.os.Bundle;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import app.ui.widget.DividerDecoration;
import com.melrabex.chatroulette.structs.Buddy;
import app.adapter.ContactListAdapter;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.PagerState;
import com.velbetro.sayhi.Prefs;
import com.velbetro.sayhi.R;

public class HotlistFragment extends Fragment implements SwipeRefreshLayout.OnRefreshListener {

    /**
     * Stores the data type under the "chrl.dt" key; onViewStateRestored reads it back and uses 0
     * when no arguments are set.
     */
    public static HotlistFragment newInstance(final int dataType) {
        final HotlistFragment fragment = new HotlistFragment();
        final Bundle args = new Bundle();
        args.putInt("chrl.dt", dataType);
        fragment.setArguments(args);
        return fragment;
    }

    private PagerState chatCore;
    /**
     * Taken from the controller, not created here, so the list and loadHotlist both work on that
     * one instance.
     */
    ContactListAdapter adapter;
    private RecyclerView recyclerView;
    SwipeRefreshLayout refreshLayout;

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is itself the SwipeRefreshLayout, so this cast holds only while
        // fragment_hotlist keeps that root.
        SwipeRefreshLayout refreshLayout = (SwipeRefreshLayout) inflater.inflate(R.layout.fragment_hotlist, container, false);
        this.refreshLayout = refreshLayout;
        refreshLayout.setOnRefreshListener(this);
        final RecyclerView recyclerView = (RecyclerView) refreshLayout.findViewById(R.id.list_hotlist);
        this.recyclerView = recyclerView;
        return refreshLayout;
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        ChatrouletteNew ac = (ChatrouletteNew)getActivity();
        // The controller and adapter are looked up once per fragment instance, and a view rebuilt
        // from the back stack reuses them.
        if (chatCore == null) {
            chatCore = ac.getMainController();
            adapter = chatCore.getListAdapters().getListAdapter();
        }
        int type = this.getArguments() != null ? this.getArguments().getInt("chrl.dt") : 0;
        // page 3 is the hotlist
        chatCore.updateState(3, type, true);
       
        final RecyclerView recyclerView = this.recyclerView;
        // This runs on every restore, and each view from onCreateView is a new RecyclerView that
        // needs its own decoration, animator and layout manager.
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), RecyclerView.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
        ThemeUtils.applySpinnerTint(recyclerView);
        loadHotlist(type);
    }
  
    /**
     * Switches the adapter to the given type and redraws every row; the adapter is set only in
     * onViewStateRestored, so calls must come after that.
     */
    public final void loadHotlist(final int type) {
       adapter.setListType(type);
       adapter.notifyDataSetChanged();
    }

    public final RecyclerView getRecyclerView() {
        return recyclerView;
    }

    @Override
    public void onRefresh() {
        final FragmentActivity activity = getActivity();
        // The check is made with a null buddy; when it passes, this method does not stop the
        // spinner and hands a new HotlistRefreshListener this fragment and the activity.
        if (Prefs.checkAvailable((Activity) activity,
                (Buddy) null)) {
            IMWrap.getInstance().fetchBuddyListRemote(activity, true, new HotlistRefreshListener(this, activity));
        } else {
            refreshLayout.setRefreshing(false);
        }
    }
}
