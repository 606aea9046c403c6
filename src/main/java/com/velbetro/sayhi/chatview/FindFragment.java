/*
 * Shows buddies found through IMWrap and BuddyFinder in one RecyclerView. The view switches
 * between a linear list with dividers and a staggered picture grid, chosen in showMode from the
 * "chrl.dt" argument. onViewStateRestored takes the list adapter and status listener from the
 * activity's UiWrapper pager adapter, so it must run before a refresh or a scroll uses them. A
 * swipe refresh either starts a new IMWrap search or replays BuddyFinder's cached buddies on
 * ServiceStub's executor, and results return through refreshCallback on the UI thread. Scrolling
 * to the end requests another page through loadMoreCallback, guarded by loadingMore, and list
 * scrolling also hides or shows the arc menu.
 */
package com.velbetro.sayhi.chatview;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapter.BuddyListAdapter;
import app.adapter.ChatPagerAdapter;
import app.adapter.WaterfallAdapter;
import app.ui.widget.BuddyListListener;
import app.ui.widget.DividerDecoration;
import app.ui.widget.StaggeredScrollListener;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.UiWrapper;

import app.util.Logger;

import common.utils.BuddyFinder;

import ext.adapter.AdapterWrapper;

import java.util.List;

/**
 * Fragment showing the find list.
 */
public class FindFragment extends Fragment
        implements SwipeRefreshLayout.OnRefreshListener {
    /**
     * Shared by every instance: the System.currentTimeMillis() value of the last full search
     * started by onRefresh. Starting at zero makes the first refresh always count as more than a
     * minute old.
     */
    public static long lastRefreshTime = 0;

    /** A find page showing the given sub-tab, stored under "chrl.dt" as the pagers do. */
    public static FindFragment newInstance(final int mode) {
        final FindFragment fragment = new FindFragment();
        final android.os.Bundle args = new android.os.Bundle();
        args.putInt("chrl.dt", mode);
        fragment.setArguments(args);
        return fragment;
    }
    /**
     * The shared list adapter, taken from the pager adapter in onViewStateRestored rather than
     * created here, so it is null until then.
     */
    private BuddyListAdapter adapter;
    /**
     * Created the first time showMode(1) runs and registered as the pager adapter's callback; null
     * while only list mode has been shown.
     */
    private WaterfallAdapter gridAdapter;
    private UiWrapper uiWrapper;
    private LinearLayoutManager linearLayoutManager;
    /**
     * Built once, so its column count is fixed by the orientation at the moment it is first
     * needed.
     */
    private StaggeredGridLayoutManager gridLayoutManager;
    /**
     * The divider is removed when the grid is attached and added back when the list returns.
     */
    private DividerDecoration itemDecoration;
    /**
     * The pager adapter's status listener; both refresh results and list-mode page results end up
     * here.
     */
    private BuddyListListener loadCallback;
    private SwipeRefreshLayout swipeRefresh;
    private RecyclerView recyclerView;
    private RelativeLayout rootLayout;
    /**
     * Results may arrive on a worker thread, so they are posted to the UI thread before views are
     * touched; exceptions inside the posted task are logged.
     */
    private BuddyListListener refreshCallback = new BuddyListListener() {

        @Override
        public void onBuddyList(final int status, final List<Buddy> buddyList) {
            // getActivity() is null once the fragment is detached; the resulting exception is
            // caught below, so a late result is dropped instead of crashing the worker.
            try {

                getActivity().runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The spinner is stopped before the result is handed on, so it stops
                            // even if the listener throws.
                            swipeRefresh.setRefreshing(false);
                            loadCallback.onBuddyList(status, buddyList);
                        } catch (Exception e) {
                            ((Logger) null).logException("FindFrag", e);
                        }
                    }
                });

            } catch (Exception e) {
                ((Logger) null).logException("FindFrag", e);
            }
        }

    };
    /**
     * Receives paged results requested by the scroll listeners. In grid mode the result is not
     * forwarded; only the grid adapter is redrawn. In list mode it goes to loadCallback.
     */
    private BuddyListListener loadMoreCallback = new BuddyListListener() {

        @Override
        public void onBuddyList(final int status, final List<Buddy> buddy) {

            // Cleared first so the next scroll to the end can request another page.
            loadingMore = false;
            if (uiWrapper.getSubTabIndex(0) == 1) {
                if ( gridAdapter != null) {
                    gridAdapter.notifyDataSetChanged();
                }
            } else {
                loadCallback.onBuddyList(status, buddy);
            }
        }
    };
    /**
     * Set to true by either scroll listener just before a findMore page request, and cleared only
     * in loadMoreCallback, so a second request cannot start while one is pending.
     */
    public boolean loadingMore = false;

    @Override
    public void onRefresh() {

        final int tab = uiWrapper.getCurrentPage();
        // On page 3 a pull does nothing except cancel the spinner.
        if (tab == 3) {
            swipeRefresh.setRefreshing(false);
            return;
        }
        final long now = System.currentTimeMillis();
        final Activity activity = getActivity();
        // Sub-tab 1 is the grid mode set up in showMode.
        final boolean isPic = uiWrapper.getSubTabIndex(0) == 1;

        final SwipeRefreshLayout layout = swipeRefresh;
        // reset cached results at most once a minute
        if (now - lastRefreshTime > 60_000L && !IMWrap.getInstance().isSearching) {
            // Clearing the buddies and the fetch timer makes the findMore below start over; both
            // adapters are then redrawn so they stop showing the cleared results.
            BuddyFinder.getInstance(activity).reset();
            BuddyFinder.getInstance(activity).resetFetchTimer();
            if (adapter != null) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        adapter.notifyDataSetChanged();
                    }
                });
            }

            if (isPic && gridAdapter != null) {
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        gridAdapter.notifyDataSetChanged();
                    }
                });
            }
        }

        // Stays on until refreshCallback turns it off.
        layout.setRefreshing(true);

        // The search or the cache replay runs on ServiceStub's executor, not on the UI thread.
        ServiceStub.executor.execute(new Runnable() {

            @Override
            public void run() {
                // The same test as above on the captured time, but without the isSearching check,
                // so a refresh during a search skips the reset yet still starts a full search.
                if (now - lastRefreshTime > 60_000L) {
                    // 超过1分钟, re-materialize all buddies;
                    IMWrap.getInstance().findMore(activity, true, refreshCallback, uiWrapper.getHandler());
                    // Updated only here, after findMore is called, so refreshes within the next
                    // minute take the cached branch.
                    lastRefreshTime = now;
                } else {
                    // reuse the locally cached buddies
                    try {
                        // A non-empty cache is resent through sendResult to refreshCallback. An
                        // empty one reports status 0 with a null list, so the spinner still stops.
                        if (BuddyFinder.getInstance(activity).getBuddies().size() > 0) {
                            BuddyFinder.getInstance(activity).sendResult(activity, true, BuddyFinder.getInstance(activity).getBuddies(), refreshCallback);
                        } else {
                            refreshCallback.onBuddyList(0, null);
                        }
                    } catch (Exception e) {
                        ((Logger) null).logError("IMWrap", "ERROR in findMoreTimeLocally!!", e);
                    }
                }
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        // The refresh layout has the id progressbar and holds the RecyclerView with id list. The
        // view starts in list mode, with the divider and the linear manager; showMode swaps them
        // later.
        rootLayout = (RelativeLayout) inflater.inflate(
                R.layout.fragment_find, container, false);
        this.swipeRefresh = (SwipeRefreshLayout) rootLayout.findViewById(
                R.id.progressbar
        );
        this.swipeRefresh.setOnRefreshListener(this);
        ThemeUtils.applyRefreshColors(this.swipeRefresh);

        final DividerDecoration decor = new DividerDecoration(getActivity(), RecyclerView.VERTICAL);
        this.itemDecoration = decor;

        final RecyclerView recyclerView = (RecyclerView) swipeRefresh.findViewById(
                android.R.id.list
        );
        recyclerView.addItemDecoration(decor);
        recyclerView.setItemAnimator(null);
        recyclerView.setLayoutManager(this.linearLayoutManager = new LinearLayoutManager(getActivity()));
        this.recyclerView = recyclerView;

        ThemeUtils.applySpinnerTint(recyclerView);

        // Handles list-mode paging and hides or shows the arc menu.
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {

            // barVisible tracks whether the arc menu is shown. scrollOffset sums dy in pixels in
            // the direction that would flip it.
            public boolean barVisible = true;
            private int scrollOffset = 0;

            @Override
            public void onScrollStateChanged(RecyclerView recyclerView, int scrollState) {
                final int onTab = uiWrapper.getSubTabIndex(0);
                if (onTab == 2 || onTab == 3) {
                    return;
                }


                // Only sub-tab 0 requests pages from this listener; grid paging goes through the
                // StaggeredScrollListener added below.
                if (uiWrapper.getSubTabIndex(0) != 0) {
                    return;
                }

                final RecyclerView pv = FindFragment.this.recyclerView;
                // Ignored while the grid manager is attached.
                if (pv.getLayoutManager() != linearLayoutManager) {
                    return;
                }
                // Runs on scroll-state changes, not on each pixel. Example: with 20 items, a last
                // visible position of 19 requests the next page, unless one is already pending.
                if (linearLayoutManager.findLastVisibleItemPosition() >= adapter.getItemCount() - 1) {
                    if (!loadingMore) {
                        loadingMore = true;
                        // load more now
                        IMWrap.getInstance().findMore(getActivity(),
                                false, loadMoreCallback, uiWrapper.getHandler());
                    }
                }
            }

            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // The arc menu is only managed on page 0.
                if (uiWrapper.getCurrentPage() != 0) {
                    return;
                }
                final RecyclerView pv = FindFragment.this.recyclerView;
                if (pv.getLayoutManager() != linearLayoutManager) {
                    return;
                }

                int firstVisibleRow = linearLayoutManager.findFirstVisibleItemPosition();
                int lastVisibleRow = linearLayoutManager.findLastVisibleItemPosition();

                // The whole list fits on screen, so the menu is shown again.
                if (firstVisibleRow == 0
                        && lastVisibleRow == recyclerView.getAdapter().getItemCount() - 1
                        && !barVisible) {
                    uiWrapper.arcMenu.setVisibility(View.VISIBLE);
                    barVisible = true;
                    scrollOffset = 0;
                } else if (!barVisible && firstVisibleRow == 0
                        && (dy < -20 || scrollOffset < -20)) {
                    // At the top of the list, an upward move of more than 20 px, in one step or
                    // summed, brings the menu back.
                    uiWrapper.arcMenu.setVisibility(View.VISIBLE);
                    barVisible = true;
                    scrollOffset = 0;

                } else if (scrollOffset > 200 && barVisible) {
                    // More than 200 px of downward scrolling while the menu is shown hides it.
                    uiWrapper.arcMenu.setVisibility(View.GONE);
                    barVisible = false;
                    scrollOffset = 0;

                } else if (scrollOffset < -200 && !barVisible) {
                    uiWrapper.arcMenu.setVisibility(View.VISIBLE);
                    barVisible = true;
                    scrollOffset = 0;
                }
                // While the menu is shown, downward dy adds up and any other dy resets the sum.
                // While it is hidden, only upward dy adds up, as a negative sum. Example: dy of
                // 80, 80 and 60 gives 220, and the next call hides the menu and resets the sum to
                // 0.
                if (barVisible) {
                    if (dy > 0) {
                        scrollOffset += dy;
                    } else {
                        scrollOffset = 0;
                    }
                } else {
                    if (dy < 0) {
                        scrollOffset += dy;
                    }
                }
            }

        });

        // Only acts in grid mode (sub-tab 1) with the grid manager attached, and shares
        // loadingMore with list paging.
        recyclerView.addOnScrollListener(new StaggeredScrollListener() {

            @Override
            public void loadMore() {
                if (uiWrapper.getSubTabIndex(0) == 1) {
                    final RecyclerView pv = FindFragment.this.recyclerView;
                    if (pv.getLayoutManager() != gridLayoutManager) {
                        return;
                    }

                    if (!loadingMore) {
                        loadingMore = true;

                        // load more now
                        IMWrap.getInstance().findMore(getActivity(),
                                false, loadMoreCallback, uiWrapper.getHandler());
                    }
                }
            }
        });

        return rootLayout;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The controller and adapters are looked up once. If the host activity or its controller
        // is missing, the method returns before touching any view. The host must be a
        // ChatrouletteNew, because of the cast.
        if (uiWrapper == null) {
            ChatrouletteNew activity = (ChatrouletteNew) getActivity();
            if ( activity == null) {
                return;
            }
            uiWrapper = activity.getMainController();

            if ( uiWrapper == null) {
                return;
            }
            ChatPagerAdapter pagerAdapters = uiWrapper.getPagerAdapter();
            this.adapter = pagerAdapters.getFindList();
            this.loadCallback = pagerAdapters.getStatusListener();
        }

        // The list adapter is attached each time; showMode may then replace it with the wrapped
        // grid adapter.
        recyclerView.setAdapter(this.adapter);

        // Without arguments the view defaults to sub-tab 0, a list.
        int showStyle = 0;
        if (getArguments() != null) {
            showStyle = getArguments().getInt("chrl.dt");
        }
        // The controller is told that page 0 with this sub-tab is selected before the view is laid
        // out for it.
        uiWrapper.onTabSelected(0, showStyle, true, null);
        showMode(showStyle);
    }

    /**
     * Show pic item or a tile list item.
     *
     * @param style
     */
    public void showMode(int style) {

        // Styles 3 and 0 show the shared list adapter and style 1 shows the grid; any other value
        // changes nothing.
        switch (style) {
            case 3:
                RecyclerView recyclerView = FindFragment.this.recyclerView;
                BuddyListAdapter adapter = FindFragment.this.adapter;

                // Switching back from the grid restores the linear manager and the divider, and
                // fades the list in. This only happens when the list adapter is not already
                // attached.
                if (recyclerView.getAdapter() != adapter) {
                    recyclerView.setLayoutManager(linearLayoutManager);
                    swipeRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_in));
                    recyclerView.addItemDecoration(this.itemDecoration);
                    recyclerView.setAdapter(adapter);
                }
                swipeRefresh.setVisibility(View.VISIBLE);
                adapter.notifyDataSetChanged();

                // An empty list asks IMWrap for buddies through the adapter's groupCallback;
                // a non-empty one jumps to the top.
                int count = adapter.getItemCount();
                if (count == 0) {
                    IMWrap.getInstance().groupSearchNearby(count, -1, adapter.groupCallback);
                } else {
                    recyclerView.scrollToPosition(0);
                }

                break;

            case 1:

                this.swipeRefresh.setVisibility(View.VISIBLE);
                // Three columns in portrait, four in landscape. Example: first shown in landscape,
                // the grid keeps 4 columns for this fragment's life.
                if ( this.gridLayoutManager == null) {
                    Activity activity = getActivity();
                    int cols = 3;
                    if (activity.getResources().getConfiguration()
                            .orientation == Configuration.ORIENTATION_LANDSCAPE) {
                        cols = 4;
                    }
                    this.gridLayoutManager = new StaggeredGridLayoutManager(cols,
                            StaggeredGridLayoutManager.VERTICAL);
                    // Lets the manager move items between spans to close gaps left by changing
                    // item sizes.
                    this.gridLayoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_MOVE_ITEMS_BETWEEN_SPANS);
                }
                if ( this.gridAdapter == null && this.gridAdapter == null) {
                    // Created once with the grid manager and registered as the pager adapter's
                    // callback.
                    this.gridAdapter = new WaterfallAdapter(
                            getActivity(), this.gridLayoutManager);
                    this.uiWrapper.getPagerAdapter().setCallback(this.gridAdapter);
                }

                // Only when the grid is not yet attached: the divider is removed and the grid
                // adapter is attached inside an AdapterWrapper.
                if (this.recyclerView.getLayoutManager() != this.gridLayoutManager) {

                    this.recyclerView.setLayoutManager(this.gridLayoutManager);
                    this.recyclerView.setItemAnimator(null);

                    this.recyclerView.removeItemDecoration(itemDecoration);
                    this.recyclerView.setAdapter(new AdapterWrapper(this.gridAdapter));
                }

                this.gridAdapter.notifyDataSetChanged();
                break;
            case 0:
                swipeRefresh.setVisibility(View.VISIBLE);
                recyclerView = FindFragment.this.recyclerView;
                adapter = FindFragment.this.adapter;
                // The same switch as style 3, but an empty list triggers no search; the list only
                // scrolls to the top when it has items.
                if (recyclerView.getAdapter() != adapter) {
                    recyclerView.setLayoutManager(linearLayoutManager);
                    swipeRefresh.startAnimation(AnimationUtils.loadAnimation(getActivity(),
                            android.R.anim.fade_in));
                    recyclerView.addItemDecoration(this.itemDecoration);
                    recyclerView.setAdapter(adapter);
                }
                adapter.notifyDataSetChanged();

                if (adapter.getItemCount() > 0) {
                    recyclerView.scrollToPosition(0);
                }
            // Case 0 runs on into default, which only breaks.
            default:
                break;
        }
    }
}
