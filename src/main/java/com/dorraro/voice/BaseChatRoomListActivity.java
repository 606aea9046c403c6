/*
 * Shows a two-tab chat room list screen and the user's own-room header, and sends the user into
 * rooms from it. onCreate loads native code and checks the session id, leaving early if either
 * fails. It then fills the static RoomState from intent extras and connects the tabs to a
 * ViewPager2 whose RoomPagerAdapter builds two RoomListFragment pages that differ only by the
 * "follow" argument. The static helpers take the activity or adapter as an argument, so callbacks
 * can reach roomLiveData, pendingActions and the adapter's items. Non-follow pages read from the
 * RoomListRepository singleton, which gathers pages, removes blocked room keys and publishes
 * filtered copies through LiveData.
 */
package com.dorraro.voice;

import ae.RoomListItem;
import ae.RoomSessionInfo;
import ae.RoomUpdateInfo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Paint;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.ContextThemeWrapper;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MediatorLiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import app.request.BaseRequest;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ListLayoutFactory;
import com.velbetro.sayhi.SessionService;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.AppUtils;
import common.utils.DensityUtils;
import common.utils.NavigationUtils;

import callback.ResultCallback;

import io.agora.chatroom.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;

import sf.AlertDialogBuilder;
import sf.DialogBuilder;

import xd.AvatarLoader;
import xd.ClickListenerAction;
import xd.ConnectionEventWrapper;
import xd.ErrorObserver;
import xd.LottieLoadCallback;
import xd.RoomEnterTask;
import xd.RoomObserverBinder;
import xd.RoomRefreshCallback;
import xd.RoomState;
import xd.SearchClickListener;
import xd.StringUtils;
import xd.TabConfigurator;

import zd.CreateRoomTask;
import zd.RoomActionRequest;
import zd.RoomBlockRequest;
import zd.RoomInfoFetcher;
import zd.RoomListResponse;
import zd.RoomFollowHolder.RoomFollowManager;

public abstract class BaseChatRoomListActivity extends SwipeActionBarActivity {

    /**
     * Filled once per process, by the first instance that finds it still 0, and then shared by
     * every later instance.
     */
    private static int sharedStatusBarColor;
    public static final int DEFAULT_PAGE = 0;
    /**
     * Holds the session info behind the own-room header. onSessionInfoLoaded posts new values, and
     * onRoomUpdate changes ownRoom in place and sets the same object again so observers see the
     * change.
     */
    private final MediatorLiveData<RoomSessionInfo> roomLiveData = new MediatorLiveData<>();
    /**
     * Room entries requested while RoomState was not connected. onSessionInfoLoaded runs them with
     * code 0 after a successful load, and drops them without running them on any failure.
     */
    private final ArrayList<ResultCallback> pendingActions = new ArrayList<>();

    @Override
    protected final void onDestroy() {
        // Any exception from the superclass teardown is thrown away here, and the method is final
        // so subclasses cannot change that.
        try {
            super.onDestroy();
        } catch (Exception ignore) {
        }
    }

    private ViewPager2 viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        try {
            // The subclass hook signals failure with UnsatisfiedLinkError, which sends the user
            // back before any content view is set. The return keeps the rest of setup from
            // running.
            loadNativeLibrary(this);
        } catch (UnsatisfiedLinkError error) {
            NavigationUtils.goBack(this);
            AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, this);
            return;
        }

        // A null or empty session id ends setup the same way. This check runs only after the
        // native code has loaded.
        if (TextUtils.isEmpty(BaseRequest.sessionId)) {
            NavigationUtils.goBack(this);
            AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, this);
            return;
        }

        AppUtils.setLightStatusBar(this, true);

        final View view = getLayoutInflater().inflate(R.layout.chatroom_list, null, false);
        setContentView(view);
        // A listener to know when the layout is ready
        view.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // run only once
                view.getViewTreeObserver().removeOnGlobalLayoutListener(this);

                AppUtils.adjustLayoutForStatusBar(BaseChatRoomListActivity.this);
            }
        });
        // 动态创建 Drawable 并设置
        LottieDrawable drawable = new LottieDrawable();
        // The drawable is set as the background while still empty, and the same instance is handed
        // to the load listener for the raw Lottie resource.
        view.setBackground(drawable);
        LottieCompositionFactory
                .fromRawRes(this, R.raw.ch_gradient_bkg)
                .addListener(new LottieLoadCallback(drawable));

        final Intent intent = getIntent();

        TrackingInstant.locationReady = false;
        // room data
        final String roomId = intent.getStringExtra("chrl.dt");
        // Order matters because RoomState is static and shared: reset first, then roomNumber,
        // because loadState runs after it, and then the key and name. A "1" goes in front of the
        // id, so an extra of "42" gives roomNumber 142 and roomKey "s_42", and "007" gives 1007
        // and not 7.
        RoomState.resetState();
        RoomState.roomNumber = Long.parseLong("1" + roomId);
        RoomState.loadState();
        RoomState.roomKey = "s_" + roomId;
        RoomState.roomName = intent.getStringExtra("chrl.dt2");
        String iconFilename = intent.getStringExtra("chrl.dt3");
        // A missing or empty extra becomes "". The 8 and 10 passed to substring are the lengths of
        // the two prefixes, so only the part after a matched prefix is kept.
        if (TextUtils.isEmpty(iconFilename)) {
            iconFilename = "";
        } else {
            if (iconFilename.startsWith("hi-icon_")) {
                iconFilename = iconFilename.substring(8);
            } else if (iconFilename.startsWith("moca-icon_")) {
                iconFilename = iconFilename.substring(10);
            }
        }
        RoomState.roomIcon = iconFilename;
        // Room level is 0 when the extra is absent.
        RoomState.roomLevel = intent.getIntExtra("chrl.dt4", 0);
        // This first call passes true, and every later call in this file passes false.
        RoomDataManager.getManager(this, true);

        // 点击进入
        if (intent.hasExtra("chrl.dt5")) {
            String id = intent.getStringExtra("chrl.dt5");
            // roomKey
            try {
                // An id without "_" is turned into a room key. A leading capital A–Z becomes its
                // lowercase letter plus "_" plus the normalized rest, so "X123" starts with "x_".
                // Any other id gets "s_" in front of its normalized whole. An id that is empty or
                // null throws here; the exception is printed and the id goes on unchanged.
                if (id.indexOf("_") == -1) {
                    char c = id.charAt(0);
                    if ((c >= 'A') && (c <= 'Z')) {
                        final String newRoomKey = id.substring(0, 1).toLowerCase()
                                + "_" + StringUtils.normalizeId(id.substring(1));
                        id = newRoomKey;
                    } else {
                        id = "s_" + StringUtils.normalizeId(id);
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            // When not connected, entering is put off into pendingActions until session info loads
            // successfully; otherwise the room opens at once.
            if (!RoomState.isConnected()) {
                pendingActions.add(new RoomEnterTask(this, id));
            } else {
                BaseChatRoomActivity.enterRoom(this, id, "", false, false);
            }
        }// end handle pending room request
        // Expects at least three entries: the owner id, then two strings that Long.parseLong must
        // accept.
        final String[] ownerMeta = intent.getStringArrayExtra("chrl.dt6");
        RoomState.ownerId = ownerMeta[0];
        RoomState.ownerTime = Long.parseLong(ownerMeta[1]);
        RoomState.startTime = Long.parseLong(ownerMeta[2]);

        if (sharedStatusBarColor == 0) {
            sharedStatusBarColor = AppUtils.getStatusBarColor(this);
        }

        final TabLayout tabLayout = findViewById(R.id.tab_layout);
        viewPager = findViewById(R.id.view_pager);
        tabLayout.setTabTextColors(-1610612737, -1);

        viewPager.setCurrentItem(0);
        viewPager.setAdapter(new RoomPagerAdapter(this));

        // TabLayoutMediator throws IllegalStateException if the ViewPager2 has no adapter yet, so
        // this must follow setAdapter.
        TabLayoutMediator tabLayoutMediator = new TabLayoutMediator(tabLayout, viewPager, true,
                new TabConfigurator());
        tabLayoutMediator.attach();
        // 20dp is turned to pixels and set as both the left and right margin of each tab, so two
        // tabs next to each other sit 40dp apart. This only happens when the first child is a
        // ViewGroup and the tab's params take margins.
        final int spacing = DensityUtils.dpToPx(20, this);
        // Get the TabLayout's inner ViewGroup
        View childAtIndex0 = tabLayout.getChildAt(0);
        if (childAtIndex0 instanceof ViewGroup) {
            ViewGroup tabStrip = (ViewGroup) childAtIndex0;
            for (int i = 0; i < tabStrip.getChildCount(); i++) {
                View tabView = tabStrip.getChildAt(i);
                if (tabView.getLayoutParams() instanceof ViewGroup.MarginLayoutParams) {
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).leftMargin = spacing;
                    ((ViewGroup.MarginLayoutParams) tabView.getLayoutParams()).rightMargin = spacing;
                }
            }
            // Apply the layout params change
            tabLayout.requestLayout();
        }

        // The listener blends the indicator color while the user swipes. The line after it sets
        // the starting color from the current page, using the same two constants.
        viewPager.registerOnPageChangeCallback(new TabColorChangeListener(tabLayout));
        tabLayout.setSelectedTabIndicatorColor(viewPager.getCurrentItem() == 0 ? -16745729 : -15269956);

        final RoomDataManager roomDataManager = RoomDataManager.getManager(this, false);
        // MediatorLiveData observes its sources only while it has an active observer, so room
        // updates reach onRoomUpdate only after the observe call below and while this activity is
        // at least started.
        roomLiveData.addSource(roomDataManager.getRoomUpdates(),
                update -> onRoomUpdate(this, update));

        final ImageView myAvatar = findViewById(R.id.my_avatar);
        final TextView nameTv = findViewById(R.id.tv_my_name);
        final TextView tvLevel = findViewById(R.id.tv_my_level);
        tvLevel.setBackground(null);
        final ImageView myCountry = findViewById(R.id.iv_my_country);

        final TextView statusTextView = findViewById(R.id.tv_status);
        final TextView countTv = findViewById(R.id.tv_my_number);

        final ViewGroup roomMe = findViewById(R.id.room_me);
        roomMe.setOnClickListener(new ClickListenerAction(this, 2));
        final ImageView myWave = findViewById(R.id.iv_my_wave);

        // The binder gets the header views and fills them each time roomLiveData changes.
        roomLiveData.observe(this, new RoomObserverBinder(
                this, nameTv, tvLevel, this, myCountry, statusTextView, myAvatar, countTv, myWave));

        // Fetches the user's own room info for RoomState.roomKey, which must already have been set
        // above.
        RoomInfoFetcher.fetch(
                this, RoomState.roomKey, new RoomRefreshCallback(this, 1));

        findViewById(R.id.iv_search).setOnClickListener(new SearchClickListener(this, 0));

        final RoomDataManager dataManager = RoomDataManager.getManager(this, false);
        // On a fresh start with session data already present, the ban dialog is shown, and the tag
        // lookup stops a second copy. On recreation, or when no value exists yet, the session
        // LiveData is observed.
        if (savedInstanceState == null && dataManager.getSessionLiveData().getValue() != null) {
            FragmentManager fm = getSupportFragmentManager();
            if (fm.findFragmentByTag("banDialog") == null) {
                AlertDialogBuilder.BanDialogFragment dialogFragment = new AlertDialogBuilder.BanDialogFragment();
                dialogFragment.show(fm, "banDialog");
            }
        } else {
            RoomDataManager.getManager(this, false).getSessionLiveData()
                    .observe(this, new RoomUpdateObserver(this, 2));
        }
    }

    /**
     * Subclasses load their native code here, and must let UnsatisfiedLinkError escape for
     * onCreate to handle the failure.
     */
    protected abstract void loadNativeLibrary(Context activity);

    // Creates the user's own room when there is none yet, otherwise enters it.
    public static void onMyRoomClick(BaseChatRoomListActivity activity) {
        final RoomSessionInfo info = activity.roomLiveData.getValue();
        // A null value means session info has not loaded yet, so the user only gets a toast.
        if (info == null) {
            AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
        } else if (info.ownRoom == null) {
            final Locale locale = Locale.getDefault();
            final String myId = RoomState.getUserId();
            final String language = locale.getLanguage();
            final int level = RoomState.roomLevel;
            final String defaultName = activity.getString(R.string.ch_room_name_default, RoomState.roomName);
            final PermissionCallback callback = new PermissionCallback(activity, 2);
            // Without a network, the callback gets 19235 at once on the calling thread; otherwise
            // room creation runs on the shared executor with the user id, device language, level
            // and a default name built from the room name.
            if (!AppUtils.isNetworkAvailable(activity)) {
                callback.onUpdate(19235, null);
            } else {
                AppConfig.executor.execute(new CreateRoomTask(myId, language, level, defaultName, callback));
            }
        } else {
            final RoomSessionInfo current = activity.roomLiveData.getValue();
            // A lockState of 1 means the room is private, the same rule that shows the lock icon
            // in list rows.
            final boolean isPrivate = current != null && current.ownRoom != null
                    && current.ownRoom.lockState == 1;
            BaseChatRoomActivity.enterRoom(activity, RoomState.roomKey, RoomState.myRoomTitle, isPrivate, false);
        }
    }

    public static void onRoomCreated(BaseChatRoomListActivity activity, int resultCode) {
        // Result 0 refetches the room info and then enters, and 420 enters without refetching.
        // enterMyRoom passes resultCode == 0, so 420 enters with that flag false, and any other
        // code only shows a toast. Entering is posted to the UI thread because this callback may
        // arrive on another thread.
        if (resultCode == 0) {
            RoomInfoFetcher.fetch(activity, RoomState.roomKey, new RoomRefreshCallback(activity, 1));
        }
        if (resultCode != 0 && resultCode != 420) {
            AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
        } else {
            activity.runOnUiThread(() -> enterMyRoom(activity, resultCode));
        }
    }

    // Runs the actions queued while the session info was not loaded yet.
    public static void onSessionInfoLoaded(BaseChatRoomListActivity activity, int resultCode, Object data) {
        // postValue is used because this may run off the main thread. It applies later, so queued
        // actions run before getValue returns the new info. The loop runs only the actions present
        // when it starts, and then empties the list.
        final MediatorLiveData<RoomSessionInfo> liveData = activity.roomLiveData;
        final ArrayList<ResultCallback> actions = activity.pendingActions;
        try {
            if (resultCode == 0 && data instanceof RoomSessionInfo) {
                final RoomSessionInfo info = (RoomSessionInfo) data;
                liveData.postValue(info);
                final RoomSessionInfo.OwnRoom ownRoom = info.ownRoom;
                if (ownRoom != null) {
                    RoomState.myRoomTitle = ownRoom.title;
                }
                final int size = actions.size();
                if (size > 0) {
                    for (int i = 0; i < size; i++) {
                        actions.get(i).onUpdate(0, null);
                    }
                    actions.clear();
                }
            } else {
                // On failure the queue is dropped. With code 413 the returned info is still
                // published, so the header can show it.
                actions.clear();
                if (resultCode == 413 && data instanceof RoomSessionInfo) {
                    liveData.postValue((RoomSessionInfo) data);
                }
            }
        } catch (Exception e) {
            // An exception from any action also empties the queue, so no action is left behind for
            // the next load.
            actions.clear();
            e.printStackTrace();
        }
    }

    public static void onRoomUpdate(BaseChatRoomListActivity activity, RoomUpdateInfo update) {
        final MediatorLiveData<RoomSessionInfo> liveData = activity.roomLiveData;
        final RoomSessionInfo info = liveData.getValue();
        // Only updates for the room now held are applied. With no own room yet, a fresh fetch is
        // started instead of copying fields.
        if (info != null && TextUtils.equals(update.roomKey, info.roomKey)) {
            final RoomSessionInfo.OwnRoom ownRoom = info.ownRoom;
            if (ownRoom == null) {
                RoomInfoFetcher.fetch(activity, RoomState.roomKey, new RoomRefreshCallback(activity, 1));
            } else {
                // Six fields are copied into the existing object, and setValue on the same
                // instance wakes observers. This runs as a mediator source callback, which is on
                // the main thread as setValue needs.
                ownRoom.title = update.title;
                ownRoom.level = update.level;
                ownRoom.description = update.description;
                ownRoom.lockState = update.lockState;
                ownRoom.time = update.time;
                ownRoom.count = update.count;
                liveData.setValue(info);
            }
        }
    }

    public static void enterMyRoom(BaseChatRoomListActivity activity, int resultCode) {
        final RoomSessionInfo info = activity.roomLiveData.getValue();
        // The last argument is true only for result 0, the case onRoomCreated handles by
        // refetching first.
        final boolean isPrivate = info != null && info.ownRoom != null && info.ownRoom.lockState == 1;
        BaseChatRoomActivity.enterRoom(activity, RoomState.roomKey, RoomState.myRoomTitle, isPrivate,
                resultCode == 0);
    }


    /**
     * Two pages, both RoomListFragment: position 0 passes follow=false for the general list and
     * position 1 passes follow=true for followed rooms. getItemCount is 2, so only those positions
     * are asked for.
     */
    public static final class RoomPagerAdapter extends androidx.viewpager2.adapter.FragmentStateAdapter {

        public RoomPagerAdapter(FragmentActivity fragmentActivity) {
            super(fragmentActivity);
        }

        @Override
        public final Fragment createFragment(int position) {
            if (position == 0) {
                Bundle args = new Bundle();
                args.putBoolean("follow", false);
                Fragment fragment = new RoomListFragment();
                fragment.setArguments(args);
                return fragment;
            }
            if (position == 1) {
                Bundle args = new Bundle();
                args.putBoolean("follow", true);
                Fragment fragment = new RoomListFragment();
                fragment.setArguments(args);
                return fragment;
            }
            return null;
        }

        @Override
        public final int getItemCount() {
            return 2;
        }

    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        // The action bar home item leaves through NavigationUtils instead of the default handling.
        if (itemId == android.R.id.home) {
            NavigationUtils.goBack(this);
            return true;
        }

        return super.onOptionsItemSelected(item);
    }


    public static class RoomListFragment
            extends Fragment {
        public static final int DEFAULT_POSITION = 0;

        @Override
        public final View onCreateView(LayoutInflater inflater,
                       ViewGroup container, Bundle savedInstanceState) {
            // If inflating fails, the host activity is finished and no view is returned.
            try {
                return inflater.inflate(R.layout.fragment_room_list, container, false);
            } catch (Exception e) {
                try {
                    getActivity().finish();
                } catch (Exception ignore) {
                }
            }
            return null;
        }

        @Override
        public final void onViewCreated(View view, Bundle savedInstanceState) {
            final FragmentActivity context = getActivity();

            final RecyclerView recyclerView =
                    view.findViewById(android.R.id.list);
            recyclerView.setLayoutManager(ListLayoutFactory.createLayoutManager(false));
            final Paint paint = new Paint();
            paint.setStyle(Paint.Style.FILL);
            // The paint is only given FILL style here; DividerDecoration sets its color each time
            // it draws.
            recyclerView.addItemDecoration(new DividerDecoration(paint));

            final SwipeRefreshLayout refreshView = view.findViewById(
                    R.id.refresh_view);
            final boolean display_followed;
            // Follow mode holds only when arguments exist and "follow" is true; missing arguments
            // fall back to the general list.
            if (getArguments() != null && getArguments().getBoolean("follow", false)) {
                display_followed = true;
            } else {
                display_followed = false;
            }

            final RoomListAdapter adapter = new RoomListAdapter(
                    context, view.findViewById(android.R.id.text1), display_followed);
            recyclerView.setAdapter(adapter);
            // The followed list comes from RoomFollowManager and has no pull-to-refresh. The
            // general list is paged by the repository.
            if (display_followed) {
                RoomFollowManager.getInstance(getActivity()).getFollowedRooms()
                        .observe(getViewLifecycleOwner(), new FollowedRoomsObserver(adapter));
                refreshView.setEnabled(false);
            } else {
                final RoomListRepository repository =
                        RoomListRepository.getInstance(context);
                // The repository is a process-wide singleton, so its error LiveData may still hold
                // an earlier message. Setting it to "" first means the new observer's first value
                // is empty.
                repository.clearError();
                repository.getErrorLiveData().observe(getViewLifecycleOwner(),
                        new ErrorObserver(this));
                repository.getRoomLiveData().observe(getViewLifecycleOwner(),
                        new RoomLoadObserver(this, refreshView, adapter));
                // refresh callback
                refreshView.setEnabled(true);
                refreshView.setOnRefreshListener(new RefreshListener(this, repository, refreshView));
            }

            /*
             * observe any room update
             * */
            RoomDataManager.getManager(context, false)
                    .getRoomUpdates()
                    .observe(getViewLifecycleOwner(), new RoomUpdateObserver(adapter, 0));
        }
    }


    /**
     * Its view fields start null and are filled by onCreateViewHolder right after it is built.
     */
    static final class RoomViewHolder extends RecyclerView.ViewHolder {
        ImageView avatarView;
        TextView nameView;
        TextView numberView;
        TextView statusView;
        ImageView roomIconView;
        TextView levelView;

        public RoomViewHolder(View view) {
            super(view);
        }
    }

    static final class RoomListAdapter
            extends RecyclerView.Adapter<RoomViewHolder> {

        /**
         * Copied whole by setItems, and changed in place by updateRoom.
         */
        private final ArrayList<RoomListItem> items = new ArrayList<>();
        private final Activity activity;
        private final TextView emptyView;
        private final LayoutInflater inflater;
        private boolean followMode;
        /**
         * Null in follow mode, so paging from onBindViewHolder happens only in the general list.
         * handleLongClick offers the block choice, which goes through the repository, only when
         * followMode is false.
         */
        private final RoomListRepository repository;

        RoomListAdapter(FragmentActivity activity,
                        TextView textView,
                        boolean followMode) {
            this.activity = activity;
            this.emptyView = textView;
            this.inflater = activity.getLayoutInflater();

            this.followMode = followMode;
            if (this.followMode) {
                repository = null;
            } else {
                repository = RoomListRepository.getInstance(activity);
            }
            // Ids come from the roomKey hash in getItemId, so a row keeps its id across setItems
            // calls as long as its key stays the same.
            setHasStableIds(true);
        }

        public final void setItems(ArrayList<RoomListItem> list) {
            items.clear();
            items.addAll(list);
            final int size = items.size();
            if (size > 0) {
                // The empty view fades out only when it changes from shown to gone. An empty list
                // only sets the no-data text and leaves its visibility as it is.
                if (emptyView.getVisibility() != View.GONE) {
                    emptyView.setVisibility(View.GONE);
                    emptyView.startAnimation(AnimationUtils.loadAnimation(
                            activity, android.R.anim.fade_out));
                }
            } else {
                emptyView.setText(R.string.error_no_data_cry);
            }
            notifyDataSetChanged();
        }

        public final void updateRoom(RoomUpdateInfo update) {
            for (RoomListItem item : items) {
                // Stops at the first item with the same roomKey. A followed-room update saying the
                // room is no longer followed makes RoomFollowManager refresh, so the follow list
                // can drop it.
                if (!item.roomKey.equals(update.roomKey)) {
                    continue;
                }
                item.title = update.title;
                item.level = update.level;
                item.description = update.description;
                item.count = update.count;
                item.lockState = update.lockState;
                item.time = update.time;
                notifyDataSetChanged();
                if (followMode && !update.followed) {
                    RoomFollowManager.getInstance(activity).refresh();
                }
                break;
            }
        }

        @Override
        public final int getItemCount() {
            return items.size();
        }

        @Override
        public final long getItemId(int position) {
            return items.get(position).roomKey.hashCode();
        }

        @Override
        public final void onBindViewHolder(RoomViewHolder holder, int position) {
            final RoomListItem item = items.get(position);
            holder.nameView.setText(item.title);
            // 显示锁
            int lockResId = 0;
            // Resource id 0 tells setCompoundDrawablesRelativeWithIntrinsicBounds to show no
            // drawable, which clears a lock left on a reused row.
            if (item.lockState == 1) {
                lockResId = R.drawable.ic_room_lock;
            }
            holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(lockResId, 0, 0, 0);
            // An empty or null description shows the welcome string, and falls back to a literal
            // if that resource cannot be found.
            if (TextUtils.isEmpty(item.description)) {
                // default
                try {
                    holder.statusView.setText(R.string.welcome_everyone);
                } catch (Resources.NotFoundException nfe) {
                    holder.statusView.setText("Welcome everyone!");
                }
            } else {
                holder.statusView.setText(item.description);
            }
            holder.numberView.setText(String.valueOf(item.count));
            AvatarLoader.loadAvatar(activity, holder.avatarView,item.avatarUrl);
            holder.levelView.setText(
                    RoomListItem.formatStatus(activity, item.time, RoomState.isSelf(item.roomKey)));
            AvatarLoader.loadRoomIcon(activity, item.roomKey, item.level,
                    holder.roomIconView);

            // Binding the last row asks for the next page. With 20 rows, binding position 19 calls
            // loadNextPage, whose loading and noMore flags keep repeat binds from starting extra
            // requests.
            if ((position == items.size() - 1) && (repository != null)) {
                // load next page
                repository.loadNextPage();
            }// end load next page
        }

        @Override
        public final RoomViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            final Activity activity = this.activity;
            RoomViewHolder item = null;
            View inflate = null;
            try {
                // Views are looked up once here and kept on the holder, so binding does not search
                // the tree again.
                inflate = inflater.inflate(
                        R.layout.item_chatroom, parent, false);
            } catch (Resources.NotFoundException nfe) {
                inflate = null;
                try {
                    try {
                        AppUtils.showLongToast(com.velbetro.sayhi.R.string.error_try_later, activity);
                    } catch (NoSuchFieldError ignore) {
                    }
                    activity.finish();
                    return item;
                } catch (Exception ignore) {
                }
            }

            item = new RoomViewHolder(inflate);
            item.avatarView = inflate.findViewById(R.id.iv);
            item.nameView = inflate.findViewById(R.id.tv_name);
            item.roomIconView = inflate.findViewById(R.id.iv_room);
            item.levelView = inflate.findViewById(R.id.iv_level);
            item.numberView = inflate.findViewById(R.id.tv_number);
            // The playing animation on each new row is started once. If the view or its drawable
            // is not an AnimationDrawable, the error is only printed.
            try {
                final ImageView v = inflate.findViewById(R.id.iv_voice_playing);
                final AnimationDrawable anim = (AnimationDrawable) v.getDrawable();
                anim.start();
            } catch (Exception e) {
                e.printStackTrace();
            }
            item.statusView = inflate.findViewById(R.id.tv_status);

            // Listeners get the holder rather than a fixed position, so the handlers read the row
            // position when the click happens.
            inflate.setOnClickListener(new ItemClickListener(this, item));
            inflate.setOnLongClickListener(new ItemLongClickListener(this, item));

            return item;
        }

        public static void blockUser(RoomListAdapter adapter, RoomListItem roomListItem, androidx.appcompat.app.AlertDialog d) {
            // The block request is sent with a false flag, and the dialog is closed at once
            // without waiting for the result.
            final String id = roomListItem.roomKey;
            final ResultCallback roomCallback =
                    new PermissionCallback(adapter, 0);

            RoomBlockRequest.send(adapter.activity, id, false, roomCallback);
            d.dismiss();
        }

        public static void handleClick(RoomListAdapter adapter, RoomViewHolder item) {
            // getAdapterPosition returns -1 (NO_POSITION) for a row being removed or not laid out
            // yet, and such clicks are ignored.
            final int position = item.getAdapterPosition();
            if (position >= 0) {
                final RoomListItem roomListItem = adapter.items.get(position);
                final String key = roomListItem.roomKey;
                final String roomName = roomListItem.title;
                boolean isPrivate = (roomListItem.lockState == 1);
                BaseChatRoomActivity.enterRoom(adapter.activity, key, roomName, isPrivate, false);
            }
        }

        public static void handleLongClick(
                RoomListAdapter adapter, RoomViewHolder item) {
            final int position = item.getAdapterPosition();
            if (position >= 0) {
                final RoomListItem roomListItem = adapter.items.get(position);
                // In the general list, a long press on the user's own room does nothing.
                if (!adapter.followMode && RoomState.isSelf(roomListItem.roomKey)) {
                    return;
                }

                final Context context = adapter.activity;
                final String title = context.getString(
                        com.velbetro.sayhi.R.string.title_select_action);
                final String action_three;
                // Follow mode offers only Unfollow in a two-choice dialog. The general list offers
                // block and report abuse in a three-choice dialog. Each dialog is wrapped in an
                // AppCompat theme because AppCompat dialogs need one.
                if (adapter.followMode) {
                    action_three = context.getString(R.string.unfollow);
                } else {
                    action_three = context.getString(com.velbetro.sayhi.R.string.report_abuse);
                }
                if (!adapter.followMode) {
                    AlertDialogBuilder.showThreeChoiceDialog(
                            new ContextThemeWrapper(context, com.velbetro.sayhi.R.style.Theme_AppCompat),
                            title, context.getString(com.velbetro.sayhi.R.string.ctx_block), action_three,
                            new BlockListener(adapter, roomListItem),
                            new ReportListener(adapter, roomListItem));
                } else {
                    AlertDialogBuilder.showTwoChoiceDialog(
                            new ContextThemeWrapper(context, com.velbetro.sayhi.R.style.Theme_AppCompat),
                            title,
                            action_three,
                            new UnfollowListener(adapter, roomListItem));
                }
            }
        }

        public static void onBlockItem(RoomListAdapter adapter, RoomListItem roomListItem) {
            // Adds the key to the repository's blocked set, which saves the set and republishes
            // the list without that room.
            adapter.repository.addBlockedId(roomListItem.roomKey);
        }

        public static void onBlockResult(RoomListAdapter adapter, int resultCode) {
            // Only success continues, and it posts its follow-up to the UI thread because the
            // result may come from another thread.
            if (resultCode == 0) {
                adapter.activity.runOnUiThread(new UiRunnable(adapter, 0));
            }
        }

        public static void onBlockSuccess(RoomListAdapter adapter) {
            AppUtils.showToast(com.velbetro.sayhi.R.string.action_succeed, adapter.activity);
        }

        public static void onFollowRefresh(RoomListAdapter adapter, int resultCode) {
            // A successful result makes the followed-rooms source reload.
            if (resultCode == 0) {
                final RoomFollowManager d = RoomFollowManager.getInstance(adapter.activity);
                d.refresh();
            }
        }

        public static void onFollowResult(RoomListAdapter adapter, int resultCode) {
            if (resultCode == 0) {
                adapter.activity.runOnUiThread(new ToastRunnable(adapter, 0));
            }
        }

        public static void onReportSuccess(RoomListAdapter adapter) {
            AppUtils.showToast(com.velbetro.sayhi.R.string.action_succeed, adapter.activity);
        }

        public static void reportUser(RoomListAdapter adapter, RoomListItem roomListItem) {
            final String id = roomListItem.roomKey;
            final ResultCallback callback = new MainThreadEvent(adapter, 0);
            // Same request and arguments as the general-list branch of toggleFollow; only the
            // callback differs.
            RoomActionRequest.send(adapter.activity, id, id, 7, null, null, callback);
        }

        public static void toggleFollow(RoomListAdapter adapter, RoomListItem roomListItem) {
            if (adapter.followMode) {
                final Activity activity = adapter.activity;
                final DialogBuilder builder = new DialogBuilder(activity);
                builder.setupBase();
                builder.setupDefaults();
                builder.message(R.string.unfollow_confirm);
                // The dialog is created before its buttons are set, so both button listeners can
                // be given this instance.
                final androidx.appcompat.app.AlertDialog d = builder.create();
                builder.setPositiveButton(activity.getString(R.string.unfollow), R.drawable.ch_bt_red,
                        new UnfollowConfirmListener(adapter, roomListItem, d));
                builder.setNegativeButton(new ClickListenerAction(d, 0));

            } else {
                final String id = roomListItem.roomKey;
                final ResultCallback callback = new FollowResultCallback(adapter, 0);
                RoomActionRequest.send(adapter.activity, id, id, 7, null, null, callback);
            }
        }
    }

    /**
     * Keeps every page loaded so far in roomList and publishes filtered copies without blocked
     * room keys. lastSeenIds is the paging cursor, loading blocks overlapping requests, and noMore
     * ends paging.
     */
    static final class RoomListRepository {

        /**
         * One per process, created by the first getInstance caller. It keeps only the application
         * context in appContext.
         */
        private static RoomListRepository instance;
        private final Context appContext;
        private final MutableLiveData<ArrayList<RoomListItem>> roomLiveData;
        private final ArrayList<RoomListItem> roomList = new ArrayList<>();
        private final ResultCallback loadCallback;
        private final MutableLiveData<String> errorLiveData;
        private boolean loading;
        private boolean noMore;
        /**
         * Null requests the first page. Each successful response replaces it, and reset clears it
         * again.
         */
        private long[] lastSeenIds = null;
        /**
         * -1 until a page arrives while roomList is empty, which marks the start of the current
         * list.
         */
        private long lastLoadTime = -1;

        /**
         * Loaded from RoomState on first use and then kept in memory.
         */
        private Set<String> blockedIds = null;

        private RoomListRepository(FragmentActivity context) {
            this.roomLiveData = new MutableLiveData<>();
            this.errorLiveData = new MutableLiveData<>();
            this.loading = false;
            this.noMore = false;
            this.appContext = context.getApplicationContext();
            this.loadCallback = new LoadResultCallback(0, this, context);
            // Creating the repository starts the first page load, so the first getInstance call
            // also begins loading.
            loadNextPage();
        }

        public static void handleLoadResult(
                RoomListRepository repository,
                Context context,
                int resultCode,
                Object data) {
            final Context appCtx = repository.appContext;
            final ArrayList<RoomListItem> darList = repository.roomList;
            // 19235 shows the network-unavailable message, 103 the not-connected message, and any
            // other error code a generic one. roomList is left as it is.
            if (resultCode != 0) {
                if (resultCode == 19235) {
                    repository.errorLiveData.postValue(appCtx.getString(
                            com.velbetro.sayhi.R.string.error_network_not_available));
                } else if (resultCode == 103) {
                    repository.errorLiveData.postValue(appCtx.getString(
                            com.velbetro.sayhi.R.string.error_not_connected));
                } else {
                    repository.errorLiveData.postValue(appCtx.getString(
                            com.velbetro.sayhi.R.string.error_try_later));
                }
            } else {
                final ArrayList<RoomListItem> list = new ArrayList<>();
                if (data instanceof RoomListResponse) {
                    final RoomListResponse response = (RoomListResponse) data;
                    try {
                        // Marked only when the list is empty, so after creation or reset this time
                        // is the first page's arrival.
                        if (darList.size() == 0) {
                            repository.lastLoadTime = SystemClock.uptimeMillis();
                        }

                        repository.lastSeenIds = response.getLastSeenIds();
                        final int r = response.response.getInt("r");
                        // create roomlistitem
                        final ArrayList<RoomListItem> newList;
                        // Items are built from "d" only when "r" is 0. A new item is kept only if
                        // neither the stored list nor this batch already contains it, so 10 stored
                        // rows plus 5 received with 2 repeats gives 13.
                        if (r == 0) {
                            final JSONArray array = response.response.getJSONArray("d");
                            newList = new ArrayList<>(array.length() + 1);
                            for (int i = 0; i < array.length(); ++i) {
                                newList.add(new RoomListItem(context, array.getJSONObject(i)));
                            }
                        } else {
                            newList = null;
                        }
                        if (newList != null) {
                            for (RoomListItem roomListItem : newList) {
                                if ((!darList.contains(roomListItem)) &&
                                        (!list.contains(roomListItem))) {
                                    list.add(roomListItem);
                                }
                            }// end for each
                        }
                        // A "gt" of -1 ends paging. A JSONException is printed, and whatever was
                        // added to list before it is still appended.
                        repository.noMore = response.response.getInt("gt") == -1;
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }// end if RoomListResponse
                darList.addAll(list);
            }// end else

            if (repository.blockedIds == null) {
                repository.blockedIds = RoomState.loadBlockedIds(appCtx);
            }
            // Every path, errors included, ends here: blocked keys are removed, loading is cleared
            // and a filtered copy is posted, so a failed page can be asked for again later.
            final ArrayList<RoomListItem> newList = new ArrayList<>(darList.size());
            for (RoomListItem roomListItem : darList) {
                if (!repository.blockedIds.contains(roomListItem.roomKey)) {
                    newList.add(roomListItem);
                }
            }
            repository.loading = false;
            repository.roomLiveData.postValue(newList);
        }

        /**
         * Synchronized so that two callers cannot create two instances. The first caller's
         * activity is used for the load callback.
         */
        public static synchronized RoomListRepository getInstance(FragmentActivity context) {
            if (instance == null) {
                instance = new RoomListRepository(context);
            }

            return instance;
        }

        /**
         * The set is saved in preferences whose name includes the current RoomState.roomKey, so
         * blocks are stored per room key. This uses setValue, so it must run on the main thread.
         */
        public final void addBlockedId(String id) {
            if (blockedIds == null) {
                blockedIds = RoomState.loadBlockedIds(appContext);
            }
            blockedIds.add(id);
            appContext.getSharedPreferences("crblock" + RoomState.roomKey, Context.MODE_PRIVATE)
                    .edit().putStringSet("blockRM", blockedIds).apply();

            final ArrayList<RoomListItem> newList = new ArrayList<>(roomList.size());
            for (RoomListItem roomListItem : roomList) {
                if (!blockedIds.contains(roomListItem.roomKey)) {
                    newList.add(roomListItem);
                }
            }
            this.roomLiveData.setValue(newList);
        }

        public final void clearError() {
            // "" is the value reset also uses for no error.
            errorLiveData.setValue("");
        }

        public final MutableLiveData<String> getErrorLiveData() {
            return errorLiveData;
        }

        public final MutableLiveData<ArrayList<RoomListItem>> getRoomLiveData() {
            return roomLiveData;
        }

        public final long getLoadElapsed() {
            // Milliseconds since the current list's first page arrived, or 0 before any has
            // arrived.
            if (lastLoadTime >= 0) {
                return SystemClock.uptimeMillis() - lastLoadTime;
            } else {
                return 0;
            }
        }

        public final void loadNextPage() {
            // When not logged in, this asks SessionService to reconnect instead of loading. When
            // logged in, nothing happens while a page is loading or after the last page.
            if (RoomState.isLoggedIn()) {
                if ((!loading) && (!noMore)) {
                    loading = true;
                    String my_id = RoomState.getUserId();
                    final String lang_code = Locale.getDefault().getLanguage();
                    final long[] last_seen_rows = lastSeenIds;
                    final boolean isNetworkAvail = AppUtils.isNetworkAvailable(appContext);
                    final ResultCallback loadCallback = this.loadCallback;

                    // Without a network, the callback gets 19235 at once on this thread, the code
                    // handleLoadResult turns into the network message.
                    if (!isNetworkAvail) {
                        if (loadCallback != null) {
                            loadCallback.onUpdate(19235, null);
                        }
                    } else if (!RoomState.isLoggedIn()) {
                        if (loadCallback != null) {
                            loadCallback.onUpdate(103, null);
                        }
                    } else {

                        // The cursor and language are read on this thread, and the fetch runs on
                        // the shared executor.
                        AppConfig.executor.execute(
                                () -> RoomListResponse.fetch(my_id, lang_code, last_seen_rows, loadCallback));
                    }
                }
            } else {
                final MainThreadEvent callback = new MainThreadEvent(this, 1);
                SessionService.reconnect(new ConnectionEventWrapper(callback));
            }
        }

        public final boolean reset() {
            // Refuses while a page is loading, so a response in flight cannot be merged into the
            // new empty list. The caller gets false.
            if (loading) {
                return false;
            }

            // Clears the list, error and cursor, publishes an empty list, and then loads the first
            // page again. lastLoadTime is set again when that page arrives into the empty list.
            roomList.clear();
            roomLiveData.setValue(new ArrayList<>());
            errorLiveData.setValue("");

            lastSeenIds = null;
            noMore = false;
            loadNextPage();

            return true;
        }
    }
}
