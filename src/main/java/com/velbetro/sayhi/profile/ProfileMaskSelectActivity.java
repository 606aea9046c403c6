package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.util.Pair;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieCompositionFactory;
import com.airbnb.lottie.LottieDrawable;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomViewTarget;
import com.bumptech.glide.request.transition.Transition;
import com.melrabex.chatroulette.structs.AgeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.google.android.material.tabs.TabLayout;
import com.google.android.material.tabs.TabLayoutMediator;
import com.tencent.qgame.animplayer.AnimConfig;
import com.tencent.qgame.animplayer.AnimView;
import com.tencent.qgame.animplayer.inter.IAnimListener;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.profile.MaskCatalog.MaskItem;

import common.utils.AppUtils;
import common.utils.DensityUtils;
import common.utils.ForwardUtils;
import common.utils.NavigationUtils;

import helper.ConnectCallback;
import helper.ConnectHelper;
import helper.MaskAnimationListener;
import helper.StatusListener;
import helper.TabConfigurator;

import task.SaveMaskTask;

import ui.DrawableHelper;
import ui.ViewHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

/**
 * Activity that lets the user pick profile masks and previews them over the profile photo.
 *
 * <p>Masks are split into two slots: masks whose name ends with "r" go to one page,
 * all others to the other page. The chosen pair is saved from the OK menu item.</p>
 */
public class ProfileMaskSelectActivity extends AppCompatActivity {

    public static final int NONE = 0;

    /**
     * URL of the profile photo shown behind the preview.
     */
    private String mediaUrl;

    /**
     * Controller managing media preview display in the header.
     * Handles switching between mp4 masks played in the AnimView and Lottie masks.
     */
    private MaskPreviewController previewController;

    /**
     * Adapter managing both mask pages.
     */
    private MaskPageAdapter pageAdapter;

    /**
     * LiveData holding the complete list of available mask items.
     * Observed by the page adapter to populate the mask grids.
     */
    private final MutableLiveData<ArrayList<MaskItem>> maskList = new MutableLiveData<>();

    /**
     * Publishes the cached mask catalog once it has been loaded.
     *
     * @param self   the activity
     * @param status result code of the load, 0 on success
     */
    public static void postMaskList(ProfileMaskSelectActivity self, int status) {
        switch (status) {
        case 0:
            // The cached catalog is copied, so the adapter gets a list that later changes to
            // cachedMasks do not reach. Any status other than 0 publishes nothing and the grids
            // stay as they are.
            self.maskList.postValue(new ArrayList<>(MaskCatalog.cachedMasks));
            break;
        }
    }

    /**
     * Opens the mask editor after the profile has been fetched.
     *
     * @param verificationCode result code of the profile request (0 = success)
     * @param activity activity context for launching intent
     */
    public static void openEditorOrError(int verificationCode, Activity activity) {
        // A failed request or a missing user both end in the same toast, and the screen is not
        // opened.
        if (verificationCode != 0) {
            AppUtils.showToast(R.string.error_try_later, activity);
            return;
        }
        final AgeUtils user = ConnectionState.user;
        if (user != null) {
            launchActivity(activity, user.getKey());
        } else {
            AppUtils.showToast(R.string.error_try_later, activity);
        }
    }

    /**
     * Handles a change of the selected mask names.
     * <p>Updates the preview and signals the tab observer.</p>
     *
     * @param s      the activity
     * @param signal signal to notify observers of the change
     * @param keys   selected mask names (1 or 2 entries), or null to reset the preview
     */
    public static void onPreviewSelected(
            final ProfileMaskSelectActivity s, final MutableLiveData<Object> signal, final String[] keys) {
        // A null array clears the preview. One name previews a single mask, passing whether it is
        // a second-slot ("r") mask. Two names are handed over as a pair, and the pair path only
        // acts for an mp4 followed by a json.
        if (keys == null) {
            s.previewController.reset();
        }
        else if (keys.length == 1) {
            s.previewController.onMaskSelected(MaskCatalog.getFileName(keys[0]),
                    keys[0].endsWith("r"));
        } else {
            s.previewController.onMaskPairSelected(MaskCatalog.getFileName(keys[0]),
                    MaskCatalog.getFileName(keys[1]));
        }
        // A new Object is posted on every change, so observers fire even when the same names are
        // chosen again.
        signal.setValue(new Object());
    }

    /**
     * Launches the mask selection activity.
     * <p>Passes the profile photo URL and the currently applied masks.</p>
     *
     * @param activity activity context for launching
     * @param key      currently applied mask names
     */
    private static void launchActivity(final Activity activity, String key) {
        // Nothing is started from an activity that is going away.
        if (activity.isFinishing() || activity.isDestroyed()) return;
        final Intent intent = new Intent(activity, ProfileMaskSelectActivity.class);
        final String ak = IMWrap.getAccountKey(activity);
        // Only the part of the account key after the first underscore is kept. For example,
        // "a_123" gives "123". A key without an underscore gives an index of -1, so the whole key
        // is kept.
        final String ak2 = ak.substring(ak.indexOf("_") + 1);

        intent.putExtra("chrl.dt", AppConfig.siteUrl + ak2);
        intent.putExtra("chrl.dt2", key);
        activity.startActivity(intent);
        AppUtils.applyOpenTransition(activity);
    }

    /**
     * Entry point for starting the mask selector from elsewhere in the app.
     * Checks the connection and fetches the profile first if it is not loaded yet.
     *
     * @param activity the activity context
     */
    public static void startMaskSelect(FragmentActivity activity) {
        // Both the connection and the network are checked before anything else. The profile is
        // fetched first only when no user is loaded yet.
        if (!ConnectionState.isConnected()) {
            AppUtils.showToast(R.string.error_not_connected, activity);
            return;
        }
        if (!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.showToast(R.string.error_network_not_available, activity);
            return;
        }
        AgeUtils user = ConnectionState.user;
        if (user == null) {
            ConnectHelper.connect(activity, new ConnectCallback(activity), false);
        } else {
            launchActivity(activity, user.getKey());
        }

    }

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, true);

        setContentView(R.layout.profile_mask_select);

        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setTitle("");

        final View preview = findViewById(R.id.profile_header);
        this.mediaUrl = getIntent().getStringExtra("chrl.dt");

        final String mediaUrl2 = getIntent().getStringExtra("chrl.dt2");
        // The header is made square, with both sides equal to the screen width.
        final int top = AppUtils.getScreenWidth(this);
        ViewGroup.LayoutParams layoutParams = preview.getLayoutParams();
        layoutParams.height = top;
        layoutParams.width = top;
        preview.setLayoutParams(layoutParams);

        final ImageView iv = findViewById(R.id.iv);
        Glide.with(this).load(mediaUrl).into(new BackgroundTarget(iv));

        // Preview controller for the header views
        this.previewController = new MaskPreviewController(this,
                findViewById(R.id.anim_view),
                iv);

        final ViewPager2 viewPager = findViewById(R.id.viewpager);
        viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
        final MutableLiveData<Object> counterSignal = new MutableLiveData<>();

        this.pageAdapter = new MaskPageAdapter(this, mediaUrl2,
                new PreviewSelectionListener(this,  counterSignal));
        final MaskPageAdapter a = this.pageAdapter;
        viewPager.setAdapter(a);


        // Place the content below the square header
        final View content = this.findViewById(R.id.content);
        ViewHelper.setupEdgeToEdge(content);
        final ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) content.getLayoutParams();
        // The content starts below the square header, with the status bar height taken off. For
        // example, a width of 1080 and a status bar of 63 give a margin of 1017.
        params.topMargin = top - AppUtils.getStatusBarHeight(this);
        content.setLayoutParams(params);
        content.requestLayout();

        this.findViewById(R.id.layout_total)
                .setBackgroundColor(ViewHelper.getBackgroundColor(this));

        final StatusListener r = new StatusListener(
                this,  3);

        if (MaskCatalog.cachedMasks != null) {
            // The catalog is already in memory, so success is reported at once and no network load
            // is made.
            r.onUpdate(0, null);
        } else {
            if (!AppUtils.isNetworkAvailable(this)) {
                r.onUpdate(19235, null);
            } else {
                // The catalog is a file on the site that needs no session, so it still loads
                // while disconnected.
                if (!ConnectionState.isConnected()) {
                    r.onUpdate(103, null);
                }

                // The load stores the catalog only once it is whole, so an onCreate before then
                // starts its own load. Offline, no load is started and nothing is stored, so the
                // next open tries again.
                AppConfig.executor.execute(
                        new MaskLoadTask(0, this, r));
            }
        }
        this.maskList.observe(this, new MaskListObserver(a, counterSignal));


        // Tabs
        final TabLayout tb = findViewById(R.id.tab_layout);
        tb.setBackgroundColor(ViewHelper.getBackgroundColor(this));


        tb.setTabGravity(TabLayout.GRAVITY_FILL);
        tb.setTabIndicatorFullWidth(true);
        final TabLayoutMediator mediator = new TabLayoutMediator(
                tb, viewPager,
                true,
                new TabConfigurator(this));
        mediator.attach();

        counterSignal.observe(this, new TabObserver(0, tb, a));
    }




    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.ok, menu);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            // Going home also finishes this screen, so it does not stay on the back stack.
            NavigationUtils.goHome(this);
            finish();
            return true;
        }
        if (id == R.id.action_ok) {
            if (!ConnectionState.isConnected()) {
                AppUtils.showToast(R.string.error_not_connected, this);
                return true;
            }

            // A slot's item goes into the saved list only if the user changed that slot and picked
            // a real mask. An untouched slot contributes nothing here, although its initial name
            // still reaches the task through getSelectedNames.
            final ArrayList<MaskItem> selected = new ArrayList<>();
            final MaskPageAdapter a = this.pageAdapter;
            final Pair<MaskItem, MaskItem> ms = a.getSelectedPair();
            final boolean[] flags = a.getLoadedFlags();

            // Each flag is true only after the user touched that slot.
            if (flags[0]) {
                final MaskItem l = ms.first;
                if (l != null) {
                    selected.add(l);
                }
            }
            if (flags[1]) {
                final MaskItem r = ms.second;
                if (r != null) {
                    selected.add(r);
                }
            }

            final Pair<String, String> na = a.getSelectedNames();
            final String go = na.first;
            final String game = na.second;

            final MaskItem[] ma = selected.toArray(new MaskItem[0]);
            final SaveMaskTask task = new SaveMaskTask(4, this, go, game);

            // Connectivity is checked again because it may have dropped while the dialog was
            // built. The task runs only when both checks pass.
            if (!AppUtils.isNetworkAvailable(this)) {
                AppUtils.showToast(R.string.error_network_not_available, this);
            } else if (!ConnectionState.isConnected()) {
                AppUtils.showToast(R.string.error_not_connected, this);
            } else {
                task.onUpdate(0, ma);
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    // ==================== Inner Classes ====================

    /**
     * Preview controller managing media display in the header.
     *
     * <p>mp4 masks are downloaded and played in the AnimView, json masks are shown
     * as Lottie animations in the ImageView.</p>
     */
    public static final class MaskPreviewController {

        private final Activity activity;
        private final AnimView animView;
        private final ImageView imageView;
        private final Handler handler;

        // State tracking
        private String maskName = null;
        private boolean videoReady = false;
        private boolean autoPlay = false;
        private boolean pendingPlay = false;
        private String pendingUrl = null;

        public MaskPreviewController(@NonNull Activity activity,
                                     @NonNull AnimView animView,
                                     @NonNull ImageView imageView) {
            this.activity = activity;
            this.animView = animView;
            this.imageView = imageView;
            // The handler is bound to the thread that creates the controller; in onCreate that is
            // the UI thread.
            this.handler = new Handler();


            animView.setAnimListener(new IAnimListener() {
                @Override
                public void onVideoDestroy() {
                }

                @Override
                public boolean onVideoConfigReady(AnimConfig config) {
                    return true;
                }

                @Override
                public void onVideoRender(int frameIndex, AnimConfig config) {
                }

                @Override
                public void onFailed(int errorType, String errorMsg) {
                }

                @Override
                public void onVideoComplete() {
                    // Start and completion are posted through the handler, so their handling runs
                    // on the thread that built this controller, not on the thread AnimView calls
                    // back on.
                    handler.post(new AnimCompleteRunnable(MaskPreviewController.this, 0));
                }

                @Override
                public void onVideoStart() {
                    handler.post(new AnimStartRunnable(MaskPreviewController.this, 0));
                }
            });
        }

        // Accessors used by the playback callbacks

        static boolean isVideoReady(MaskPreviewController controller) {
            return controller.videoReady;
        }

        static boolean isAutoPlay(MaskPreviewController controller) {
            return controller.autoPlay;
        }

        static Activity getActivity(MaskPreviewController controller) {
            return controller.activity;
        }

        static String getMaskName(MaskPreviewController controller) {
            return controller.maskName;
        }

        static Handler getHandler(MaskPreviewController controller) {
            return controller.handler;
        }

        static ImageView getImageView(MaskPreviewController controller) {
            return controller.imageView;
        }

        static String getPendingUrl(MaskPreviewController controller) {
            return controller.pendingUrl;
        }

        static boolean isPendingPlay(MaskPreviewController controller) {
            return controller.pendingPlay;
        }

        static void setVideoReady(MaskPreviewController controller, boolean videoReady) {
            controller.videoReady = videoReady;
        }

        static void setAutoPlay(MaskPreviewController controller, boolean autoPlay) {
            controller.autoPlay = autoPlay;
        }

        static void setMaskName(MaskPreviewController controller, String maskName) {
            controller.maskName = maskName;
        }

        static void clearPendingUrl(MaskPreviewController controller) {
            controller.pendingUrl = null;
        }

        static void setPendingPlay(MaskPreviewController controller, boolean pendingPlay) {
            controller.pendingPlay = pendingPlay;
        }

        /**
         * Downloads the given mask file and hands it to the AnimView.
         */
        static void showMaskImage(MaskPreviewController controller, @NonNull final String name) {
            String url = String.format(AppConfig.siteUrl + "0mask/%s", name);
            Activity activity = controller.activity;
            // Glide refuses to start a load for a destroyed activity, so the load is skipped once
            // the activity is finishing or destroyed.
            if (!activity.isFinishing() && !activity.isDestroyed()) {
                Glide.with(activity)
                        .asFile()
                        .load(url)
                        .into(new AnimTarget(controller.animView));
            }
        }

        /**
         * Called when a single mask is selected.
         * <p>Plays mp4 masks in the AnimView, json masks are loaded as Lottie animation.</p>
         *
         * @param url      mask file name
         * @param hasVideo flag stored with the mask, also passed to the Lottie listener
         */
        public void onMaskSelected(@NonNull final String url, final boolean hasVideo) {
            // An mp4 plays in the AnimView, so any Lottie drawable in the ImageView is cleared
            // first. A json mask resets all video state and drops any pending mask. Names with
            // other extensions change nothing.
            if (url.endsWith("mp4")) {
                this.imageView.setImageDrawable(null);
                loadMaskVideo(url, hasVideo);
                return;
            }
            if (url.endsWith("json")) {
                this.videoReady = false;
                this.maskName = null;
                this.animView.stopPlay();
                this.pendingUrl = null;

                LottieDrawable lottieDrawable = new LottieDrawable();
                // The Lottie drawable is scaled to half size.
                lottieDrawable.setScale(0.5f);
                String mediaUrl = AppConfig.siteUrl + "0mask/" + url;
                LottieCompositionFactory.fromUrl(this.activity, mediaUrl, "url_" + mediaUrl)
                        .addListener(new MaskAnimationListener(lottieDrawable, hasVideo));
                this.imageView.setImageDrawable(lottieDrawable);
            }
        }

        /**
         * Called when a pair of masks is selected.
         * <p>Plays the first mask (mp4) and keeps the second (json) as pending.</p>
         *
         * @param first  first mask file name
         * @param second second mask file name
         */
        public void onMaskPairSelected(@NonNull final String first, @NonNull final String second) {
            if (first.endsWith("mp4") && second.endsWith("json")) {
                this.imageView.setImageDrawable(null);
                // Only the mp4 is loaded here. The json is merely kept in pendingUrl and is not
                // loaded by this method.
                loadMaskVideo(first, false);
                this.pendingUrl = second;
            }
        }

        /**
         * Resets preview to default state.
         */
        public void reset() {
            // All preview state is cleared, so no pending mask or earlier video state survives
            // into the next selection.
            this.pendingUrl = null;
            this.imageView.setImageDrawable(null);
            this.videoReady = false;
            this.maskName = null;
            this.animView.stopPlay();
        }

        // ==================== Private Methods ====================


        private void loadMaskVideo(@NonNull final String maskName, boolean hasVideo) {
            String str = "%s";
            StringBuilder sb = new StringBuilder();
            sb.append(AppConfig.siteUrl);
            sb.append("0mask/");
            sb.append(str);
            // The resulting address is baseUrl followed by "0mask/" and the file name, the same
            // form used for json masks and thumbnails.
            String url = String.format(sb.toString(), maskName);


            Glide.with(this.activity)
                    .asFile()
                    .load(url)

                    .into(new CustomViewTarget<AnimView, File>(this.animView) {
                        @Override
                        protected void onResourceCleared(@Nullable Drawable placeholder) {

                        }

                        @Override
                        protected void onResourceLoading(@Nullable Drawable placeholder) {
                            imageView.setImageDrawable(DrawableHelper.getPlaceholder(activity));
                        }

                        @Override
                        public void onResourceReady(@NonNull File srcFile, @Nullable Transition<? super File> transition) {
                            imageView.setImageDrawable(null);
                            MaskPreviewController.this.maskName = maskName;
                            // A mask counts as ready only when the caller's flag says so. The pair
                            // path always passes false.
                            videoReady = hasVideo;
                            // With autoPlay set, the view's m() is called before the new file
                            // starts and pendingPlay is raised.
                            if (autoPlay) {
                                this.getView().stopPlay();
                                pendingPlay = true;
                            }

                            this.getView().startPlay(srcFile);


                        }

                        @Override
                        public void onLoadFailed(@Nullable Drawable errorDrawable) {

                        }
                    });
        }
    }

    /**
     * Adapter of the view pager: one mask grid per slot.
     * <p>Masks whose name ends with "r" fill the second slot, all others the first one.</p>
     */
    static final class MaskPageAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private final ArrayList<MaskListAdapter> pages = new ArrayList<>();
        // Whether the user changed the first / second slot
        private final boolean[] changedFlags = new boolean[2];
        private Pair<MaskItem, MaskItem> selectedPair = new Pair<>(null, null);
        private final Activity activity;
        private final LayoutInflater inflater;
        private final SelectionCallback callback;
        // Mask names applied when the screen was opened
        private Pair<String, String> initialNames;
        private final int accentColor;

        public MaskPageAdapter(Activity activity, String current, PreviewSelectionListener callback) {
            this.activity = activity;
            this.inflater = LayoutInflater.from(activity);
            this.callback = callback;
            if (!TextUtils.isEmpty(current)) {
                // Only the first two comma-separated names are used. The pair is reordered so that
                // first is always the name not ending in "r". For example, "x1r,y2" becomes ("y2",
                // "x1r"), and that order is reported to the callback.
                if (current.contains(",")) {
                    String first = current.split(",")[0];
                    String second = current.split(",")[1];
                    if (first.endsWith("r")) {
                        this.initialNames = new Pair<>(second, first);
                    } else {
                        this.initialNames = new Pair<>(first, second);
                    }
                    String[] names = new String[2];
                    Pair<String, String> initial = this.initialNames;
                    names[0] = initial.first;
                    names[1] = initial.second;
                    // The constructor reports the initially applied masks straight away, so the
                    // preview shows them before the user taps anything. This is why onCreate
                    // creates previewController before this adapter.
                    callback.onSelectionChanged(names);
                } else {
                    if (current.endsWith("r")) {
                        this.initialNames = new Pair<>(null, current);
                    } else {
                        this.initialNames = new Pair<>(current, null);
                    }
                    callback.onSelectionChanged(new String[]{current});
                }
            } else {
                this.initialNames = new Pair<>(null, null);
            }
            Arrays.fill(changedFlags, false);
            this.accentColor = ViewHelper.getBackgroundColor(activity);
            setHasStableIds(true);
        }

        /**
         * Stores a selection made in the first slot and reports the resulting names.
         */
        public static void selectFirst(MaskPageAdapter adapter, MaskItem item) {
            boolean[] flags = adapter.changedFlags;
            flags[0] = true;
            MaskItem second;
            // The second slot is read before selectedPair is replaced, so the report below
            // reflects the pair as it now stands.
            adapter.selectedPair = new Pair<>(item, second = adapter.selectedPair.second);
            SelectionCallback callback = adapter.callback;
            if (callback != null) {
                if (item == null) {
                    ((PreviewSelectionListener) callback).onSelectionChanged(null);
                } else {
                    String name = item.name;
                    if (flags[1]) {
                        if (second != null) {
                            ((PreviewSelectionListener) callback).onSelectionChanged(new String[]{name, second.name});
                        } else {
                            ((PreviewSelectionListener) callback).onSelectionChanged(new String[]{name});
                        }
                    } else {
                        // While the second slot is untouched, the mask that was applied when the
                        // screen opened stays in the preview alongside the new first-slot choice.
                        String initialSecond = adapter.initialNames.second;
                        if (initialSecond != null) {
                            ((PreviewSelectionListener) callback).onSelectionChanged(new String[]{name, initialSecond});
                        } else {
                            ((PreviewSelectionListener) callback).onSelectionChanged(new String[]{name});
                        }
                    }
                }
            }
        }

        public Pair<MaskItem, MaskItem> getSelectedPair() {
            return selectedPair;
        }

        public boolean[] getLoadedFlags() {
            return changedFlags;
        }

        /**
         * @return names of the masks to save: the changed selection or the initial one per slot
         */
        public Pair<String, String> getSelectedNames() {
            boolean[] flags = this.changedFlags;
            Pair<String, String> initial = this.initialNames;
            String second = null;
            String first;
            // A changed slot whose default item was picked yields null. An untouched slot falls
            // back to the name applied when the screen opened.
            if (flags[0]) {
                MaskItem item = selectedPair.first;
                first = item == null ? null : item.name;
            } else {
                first = initial.first;
            }
            if (flags[1]) {
                MaskItem item = selectedPair.second;
                if (item != null) {
                    second = item.name;
                }
            } else {
                second = initial.second;
            }
            return new Pair<>(first, second);
        }

        public void setMasks(ArrayList<MaskItem> list) {
            ArrayList<MaskListAdapter> pages = this.pages;
            if (list != null && list.size() != 0) {
                ArrayList<MaskItem> secondMasks = new ArrayList<>();
                ArrayList<MaskItem> firstMasks = new ArrayList<>();
                for (MaskItem item : list) {
                    if (item.name.endsWith("r")) {
                        secondMasks.add(item);
                        continue;
                    }
                    firstMasks.add(item);
                }
                pages.clear();
                // A second-slot tap reports its own name after the first slot's current mask, so
                // the preview shows the pair as it now stands.
                ItemClickListener secondListener = item -> {
                    changedFlags[1] = true;
                    selectedPair = new Pair<>(selectedPair.first, item);
                    SelectionCallback callback = this.callback;
                    if (callback != null) {
                        String first = changedFlags[0]
                                ? (selectedPair.first == null ? null : selectedPair.first.name)
                                : initialNames.first;
                        String[] names = item == null ? null
                                : (first == null ? new String[]{item.name} : new String[]{first, item.name});
                        ((PreviewSelectionListener) callback).onSelectionChanged(names);
                    }
                };
                Activity activity = this.activity;
                int color = this.accentColor;
                pages.add(new MaskListAdapter(activity, color, secondListener));
                pages.add(new MaskListAdapter(activity, color, new PrimaryMaskSelectListener(this)));
                boolean[] flags = this.changedFlags;
                Pair<String, String> initial = this.initialNames;
                // The ViewPager's first page holds the second-slot masks (names ending in "r") and
                // the second page holds the first-slot masks. A slot the user already changed gets
                // no saved name, so its restored border is not drawn.
                pages.get(0).setItems(secondMasks, flags[1] ? null : initial.second);
                pages.get(1).setItems(firstMasks, !flags[0] ? initial.first : null);
            } else {
                pages.clear();
            }
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return pages.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public int getItemViewType(int position) {
            if (position == 2) {
                return 1;
            }
            return 0;
        }

        @Override
        public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
            ((RecyclerView) holder.itemView).setAdapter(pages.get(position));
        }

        @NonNull
        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            View v = inflater.inflate(R.layout.fragment_more, parent, false);
            ((RecyclerView) v).setLayoutManager(new GridLayoutManager(activity, viewType == 0 ? 5 : 4));
            return new PageViewHolder(v);
        }
    }

    /**
     * Marker for the receiver of selection changes of the mask pages.
     */
    interface SelectionCallback {
    }

    /**
     * Interface for item click callbacks in the mask grids.
     */
    interface ItemClickListener {
        /**
         * Called when a mask item is selected.
         *
         * @param item selected mask item (null for the default item)
         */
        void onSelect(@Nullable MaskItem item);
    }


    static final class MaskViewHolder extends RecyclerView.ViewHolder {

        final ImageView image;
        final TextView label;
        final FrameLayout frame;


        public MaskViewHolder(View view) {
            super(view);
            ViewGroup vg = (ViewGroup) view;
            // The item layout's root must be a ViewGroup whose first child is a FrameLayout. The
            // selection border is drawn on that frame.
            this.frame = (FrameLayout) vg.getChildAt(0);
            this.image = view.findViewById(android.R.id.icon);
            this.label = view.findViewById(android.R.id.text1);
        }
    }



    static final class  MaskListAdapter
            extends RecyclerView.Adapter<MaskViewHolder> {

        // Data
        private Map<String,Buddy> buddyMap = null;
        private ArrayList<MaskItem> masks = null;
        private String defaultUrl; // Default avatar URL shown as first item
        private int selectedPosition = -1; // Currently selected position
        private final boolean unique;
        private final GradientDrawable selectedBorder; // Border for selected item preview
        private final ItemClickListener listener; // Click callback
        private final Activity activity;

        /**
         * Constructor for mask RecyclerView adapter.
         *
         * @param activity    hosting activity
         * @param strokeColor color of the selection border
         * @param listener    selection callback
         */
        public MaskListAdapter(
                @NonNull Activity activity,
                int strokeColor, @Nullable ItemClickListener listener) {
            super();
            this.activity = activity;
            this.listener = listener;
            this.defaultUrl = AppPrefs.getAvatarUrl(activity);

            // Initialize selection border drawable
            GradientDrawable sf = new GradientDrawable();
            sf.setStroke(DensityUtils.dp(3, activity), strokeColor);
            this.selectedBorder = sf;
            unique = false;
            setHasStableIds(true);
        }

        /**
         * Sets the list of available masks.
         * <p>Restores the selection by name and clears cached buddy information.</p>
         *
         * @param masks new list of mask items
         * @param savedName name of previous selection (used to restore selection)
         */
        public void setItems(@NonNull ArrayList<MaskItem> masks, String savedName) {
            this.masks = masks;
            if (!TextUtils.isEmpty(savedName)) {
                // Adapter position 0 is the default item, so a match at index i becomes position i
                // + 1. If no name matches, the previous selectedPosition is left as it was.
                for (int i = 0; i < this.masks.size(); i++) {
                    if (TextUtils.equals(this.masks.get(i).name, savedName)) {
                        // Position 0 is default item; masks start at position 1
                        this.selectedPosition = i + 1;
                        break;
                    }
                }
            }
            // Cached buddy details belong to the previous list, so they are dropped.
            this.buddyMap = null;
            notifyDataSetChanged();
        }

        /**
         * @return total item count including default item
         */
        @Override
        public int getItemCount() {
            // A null list shows nothing at all, not even the default item. Otherwise there is one
            // extra position for the default item.
            return this.masks == null ? 0 : this.masks.size() + 1;
        }


        @Override
        public long getItemId(final int position) { return position; }

        /**
         * Binds data to view holder at given position.
         * <p>Handles both unique buddy masks and standard masks, updating images,
         * labels, and selection visual feedback. Unique masks include buddy info.</p>
         *
         * @param holder     view holder to bind
         * @param position   item position (0 = default, >0 = mask)
         */
        @Override
        public void onBindViewHolder(@NonNull MaskViewHolder holder, int position) {
            // Update selection border
            if (this.selectedPosition == position) {
                holder.frame.setForeground(this.selectedBorder);
            } else {
                holder.frame.setForeground(null);
            }

            final Activity activity = this.activity;

            if (position == 0) {
                // First item is default/blank option
                holder.label.setText(R.string.effect_default);
                Glide.with(activity)
                        .load(defaultUrl)
                        .into(holder.image);
                return;
            }

            final MaskItem mask = this.masks.get(position - 1);

            if (this.unique) {
                // Load buddy information for unique masks
                String buddyId = mask.buddyId;
                if (!TextUtils.isEmpty(buddyId)) {
                    // Buddy details are shown only once buddyMap holds this id. setItems clears
                    // the map, so they vanish until it is filled again.
                    if (buddyMap != null && buddyMap.containsKey(buddyId)) {
                        Buddy b = this.buddyMap.get(buddyId);
                        // Update buddy info display without re-inflating view
                        ImageView iv = holder.frame.findViewById(android.R.id.icon1);
                        Glide.with(activity).load(b.getAvatarUrl()).into(iv);
                        TextView name = holder.frame.findViewById(android.R.id.text2);
                        name.setText(b.getDisplayName(activity));
                    }
                }
            }

            // Update mask price label
            holder.label.setText(mask.price == 0 ? activity.getString(R.string.free) : (mask.price < 1000 ? mask.price + "P" :
                    ((mask.price % 1000) / 100) == 0 ? (mask.price / 1000) + "K" : (mask.price / 1000) + "." + ((mask.price % 1000) / 100) + "K"));

            // Load mask thumbnail
            final String cdn = AppConfig.siteUrl;
            final String fname = mask.name + ".png";
            final String url = cdn + "0mask/" + fname;
            Glide.with(activity)
                    .load(url)
                    .into(holder.image);
        }

        @NonNull
        @Override
        public MaskViewHolder onCreateViewHolder(
                @NonNull final ViewGroup parent, final int viewType) {
            Activity a = this.activity;
            View v = LayoutInflater.from(a)
                    .inflate(this.unique ? R.layout.item_profile_mask_unique :
                            R.layout.item_profile_mask, parent, false);

            MaskViewHolder vh = new MaskViewHolder(v);
            if (this.unique) {
                View info = vh.frame.findViewById(android.R.id.icon1);
                info.setOnClickListener(new InfoClickListener(0, this, vh));
                // Unique items are a quarter of the screen wide, less 8dp. For example, a width of
                // 1080 at density 3 gives 270 - 24 = 246 px.
                int w = AppUtils.getScreenWidth(a)/4 - DensityUtils.dp(8, a);
                ViewGroup.LayoutParams lp = vh.frame.getLayoutParams();
                lp.width = w;
                lp = vh.image.getLayoutParams();
                lp.width = w;
                lp.height = w;
            }
            v.setOnClickListener(new ItemClick(1, this, vh));
            return vh;
        }

        /**
         * Handles item selection clicks.
         * <p>Updates selected position and triggers callback.</p>
         */
        public static void onItemSelected(
                MaskListAdapter adapter, MaskViewHolder holder) {
            final int pos = holder.getAdapterPosition();
            // A negative position is ignored. Position 0 reports null, meaning the default item.
            if (pos >= 0) {
                if (adapter.listener != null) {
                    if (pos == 0) {
                        adapter.listener.onSelect(null);
                    } else {
                        adapter.listener.onSelect(adapter.masks.get(pos - 1));
                    }
                }
                adapter.selectedPosition = pos;
                // The whole grid is refreshed so that the border moves from the old item to the
                // new one.
                adapter.notifyDataSetChanged();
            }
        }

        /**
         * Handles clicks on the info icon of unique buddy masks.
         */
        public static void onInfoClick(
                MaskListAdapter adapter, MaskViewHolder holder) {
            final int pos = holder.getAdapterPosition();

            // Position 0 is the default item, which has no buddy, so it is skipped.
            if (pos > 0) {
                String bid = adapter.masks.get(pos - 1).buddyId;
                if (!TextUtils.isEmpty(bid)) {
                    ForwardUtils.openUrl(adapter.activity, bid);
                }
            }
        }
    }
}
