/*
 * Shows recent chats as a pull-to-refresh list whose rows come from a cursor loader over the
 * RecentPadContract content URI. onCreateView builds the list without an adapter.
 * onViewStateRestored takes the contact adapter from the main controller, sets it, reports page 1
 * to the controller and starts loader 0, whose cursors are swapped into that adapter. A pull
 * refresh does not reload data but opens a dialog asking whether to remove all unread messages.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.renlevik.provider.RecentPadContract;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.PagerState;
import com.velbetro.sayhi.R;

import app.adapter.ChatListAdapter;
import app.ui.widget.DividerDecoration;
import common.customview.CustomAlertBuilder;
import app.util.Logger;
import me.push.client.core.GcmHelper;

public class RecentFragment extends Fragment implements LoaderManager.LoaderCallbacks<Cursor>, SwipeRefreshLayout.OnRefreshListener{

    /**
     * Projection that onCreateLoader asks the provider for: the row id, "myself" and "created".
     */
    public static final String proj[]={"_id", "myself", "created"};

    /**
     * The argument is stored under "chrl.dt" and sent to the controller as the page type.
     */
    public static RecentFragment newInstance(final int arg) {
        final RecentFragment fragment = new RecentFragment();
        final Bundle args = new Bundle();
        args.putInt("chrl.dt", arg);
        fragment.setArguments(args);
        return fragment;
    }

    PagerState chatCore;
    
    SwipeRefreshLayout refreshLayout;

    private RecyclerView recyclerView;

    ChatListAdapter adapter;

    public RecentFragment() {
    }

    @Override
    public View onCreateView(
            LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        SwipeRefreshLayout srl =(SwipeRefreshLayout) inflater.inflate(R.layout.fragment_chats, container, false);
        ThemeUtils.applyRefreshColors(srl);
        refreshLayout =srl;
        srl.setOnRefreshListener(this);
        // The list uses the platform id android.R.id.list inside fragment_chats.
        final RecyclerView recyclerView = (RecyclerView) srl.findViewById(android.R.id.list);
        ThemeUtils.applySpinnerTint(recyclerView);
        recyclerView.addItemDecoration(new DividerDecoration(getActivity(), RecyclerView.VERTICAL));
        recyclerView.setItemAnimator(new DefaultItemAnimator());
        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        this.recyclerView = recyclerView;
        return srl;
    }
    
    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }
    
    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        try {
            // This block runs only while chatCore is null, so the adapter is fetched and the push
            // registration is updated once per fragment instance.
            if (chatCore == null) {
                ChatrouletteNew ac = ((ChatrouletteNew) getActivity());
                chatCore = ac.getMainController();
                  adapter = chatCore.getListAdapters().getContactAdapter();
                   try {
                       String regIdPointer = GcmHelper.getRegistrationId(ac);
                       // A null registration id skips the update, and an exception here is logged
                       // without stopping the setup that follows.
                       if (regIdPointer != null) {
                           GcmHelper.updateRegistration(ac,regIdPointer,0);
                       }
                   } catch (Exception e) {
                       Logger.error( "RecntFrg",  e);
                   }
            }
            // Every new view of this page gets the adapter, also one made again from the back stack.
            recyclerView.setAdapter(adapter);
            int type = this.getArguments() != null ? this.getArguments().getInt("chrl.dt") : 0;
            // page 1 is the recent chats list
            chatCore.updateState(1,type, true);
            refreshList();
            // initLoader reuses loader 0 if it already exists and hands its latest cursor to
            // onLoadFinished again, so a repeated restore does not start a second query.
            getLoaderManager().initLoader(0, null, this);
            } catch (Exception e) {
               // Any failure above is logged, and the steps after the failing one are skipped for
               // this restore.
               Logger.error( "RecntFrg", e );
            }
    }

    @Override
    public Loader<Cursor> onCreateLoader(int loaderId, Bundle arg1) {
        // Queries the whole content URI with no selection, arguments or sort order;
        // buildUpon().build() yields an equal URI.
        return new CursorLoader(getActivity(), RecentPadContract.CONTENT_URI.buildUpon().build(), proj, null, null ,null);
    }

    @Override
    public void onLoaderReset(Loader<Cursor> cursorLoader) {
        // Clears the adapter's cursor when the loader resets, since the loader owns that cursor
        // and will close it.
        adapter.swapCursor((Cursor) null);
    }

    @Override
    public void onLoadFinished(Loader<Cursor> cursorLoader, Cursor cursor ) {
        adapter.swapCursor(cursor);
    }
    
    /**
     * Redraws every row; an exception, including a null adapter before setup has run, is logged
     * instead of thrown.
     */
    public final void refreshList() {
        try {
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            Logger.error( "RecntFrg",  e);
        }
    }

    @Override
    public void onRefresh() {
        // This method does not stop the spinner itself; it only shows the dialog, whose three
        // listeners are each given this fragment.
        final Activity activity = getActivity();
        showClearUnreadDialog(activity);
    }

    public final void showClearUnreadDialog(final Activity activity) {

        // The yes, no and cancel paths each get their own listener, and only the yes listener also
        // gets the activity.
        new CustomAlertBuilder(activity,1, false).setTitle(
                R.string.title_select_action).setMessage(
                        R.string.remove_all_unread_messages).setPositiveButton(
                R.string.yes, new ClearUnreadPositiveListener(this, activity))
                .setNegativeButton(R.string.no, new ClearUnreadNegativeListener(this))
                .setCancelable(true).setOnCancelListener(new ClearUnreadCancelListener(this))
                .show();
    }
}
