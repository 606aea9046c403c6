/*
 * Shows a six-column grid with one banner row at position 0, four top buttons at positions 1 to 4,
 * and wall items after them. All rows are sized from IMWrap's sample item list. MoreAdapter is
 * owned by the main controller's pager adapter, and the fragment only attaches it to its
 * RecyclerView. Banner images travel through loadBannerImages, ConfigLoader, ConfigLoadedRunnable,
 * loadAvatar and, for non-profile loads, AvatarCallback, which keeps its URLs in the static
 * avatarUrls. Wall icons come from the memory cache, then a disk file named by the link's md5,
 * then a network fetch whose callback refreshes the whole list.
 */
package com.velbetro.sayhi.chatview;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.widget.ObjectCallback;
import app.ui.widget.SpacingDecoration;
import app.util.Logger;
import com.melrabex.chatroulette.plugin.MoreDataLoader;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.PluginItem;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.UiWrapper;
import common.customview.BadgeDrawable;
import common.customview.PressStateDrawable;
import common.customview.TaggedViewHolder;
import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.List;

public class MoreFragment extends Fragment {

    private static final String TAG = "MoreFrag";
    /**
     * Main controller of the hosting ChatrouletteNew activity, looked up once on the first
     * view-state restore along with the adapter.
     */
    private UiWrapper rouletteHelper;
    private MoreAdapter adapter;
    /**
     * Static and shared with ConfigLoader. Null means no fetch has started, so the next
     * loadBannerImages call submits one. A three-element array means a fetch has run or is
     * running, and a null entry means that banner slot has no image.
     */
    public static String[] avatarUrls;
    private RecyclerView recyclerView;

    /**
     * Draws an avatar URL into a banner or profile image view. The first call on a view switches
     * it to a matrix scale type at alpha 220 and scales by density. With density 2, a banner gets
     * 0.54 and a profile 0.68, then a 5dp shift right and down. The scale-type check skips this
     * setup on later calls, so recycled views are not scaled twice.
     */
    public static void loadAvatar(
            final AppCompatActivity a,
            final ImageView v,
            final String url,
            boolean profile) {
        // A null or empty URL does nothing, and so does a null activity; that is how empty banner
        // slots are skipped.
        if ((url == null) || (url.length() == 0)) return;
        if (a == null) return;
        if (v.getScaleType() != ImageView.ScaleType.MATRIX) {
            v.setScaleType(ImageView.ScaleType.MATRIX);
            v.setAlpha(220);
            final Matrix matrix = new Matrix();
            float scale = 0.27f * a.getResources().getDisplayMetrics().density;
            if (profile) {
                scale = 0.34f * a.getResources().getDisplayMetrics().density;
            }
            matrix.postScale(scale, scale);
            final float px = AppUtils.dpToPx(a, 5);
            matrix.postTranslate(px, px);
            v.setImageMatrix(matrix);
        }
        // Only non-profile loads get an AvatarCallback. When the load reports type 0, that
        // callback loads the same URL again on the UI thread without a callback. Profile loads get
        // no follow-up.
        ITaskCallback.Stub avatarCallback = null;
        if (!profile) {
            avatarCallback = new AvatarCallback(a, v, url);
        }
        Buddy.loadAvatar(a, IMWrap.getInstance(), v, url, -1, avatarCallback);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_more, container, false);
        // The layout's root view is the RecyclerView itself, so this cast depends on fragment_more
        // having no wrapper.
        this.recyclerView = (RecyclerView) v;
        return v;
    }

    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        // The adapter comes from the pager adapter rather than being created here, so it and its
        // state outlive the fragment's views. getActivity must be a ChatrouletteNew.
        if (rouletteHelper == null) {
            rouletteHelper = ((ChatrouletteNew) getActivity()).getMainController();
            adapter = rouletteHelper.getPagerAdapter().getExploreAdapter();
        }

        // With 6 columns, position 0 takes all 6, positions 1 to 4 take 3 each (two per row), and
        // later positions take 2 each (three per row).
        final GridLayoutManager glm = new GridLayoutManager(getActivity(), 6);
        // banner spans the whole row, the top buttons half a row, wall items a third
        glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

            @Override
            public int getSpanSize(int position) {
                if (position == 0) {
                    return 6;
                }
                if (position < 5) {
                    return 3;
                }
                return 2;
            }

        });
        this.recyclerView.setLayoutManager(glm);
        this.recyclerView.addItemDecoration(new SpacingDecoration(AppUtils.dpToPx(getActivity(), 4)));
        // No change animations run when the loaders trigger notifyDataSetChanged.
        this.recyclerView.setItemAnimator(null);
        this.recyclerView.setAdapter(this.adapter);

        // dt stays 0 when there are no arguments or the key is absent, since getInt defaults to 0.
        // It is passed on with tab index 2.
        int dt = 0;
        Bundle args = getArguments();
        if (args != null) {
            dt = args.getInt("chrl.dt");
        }
        this.rouletteHelper.onTabSelected(2, dt, true, null);
    }


    /**
     * View references for one wall item. They are filled in onCreateViewHolder for type 5, kept in
     * TaggedViewHolder.tag, and read back in onBindViewHolder.
     */
    static class ItemHolder {

        private TextView title;
        private ImageView iconView;
        private View ratingsView;
    }

    /**
     * Positions index straight into the IMWrap sample item list: a wall item at position 7 shows
     * sampleItems.get(7), and positions 0 to 4 are still counted in its size. Clicks come back
     * through onClick, which tells banner slots by view id and other rows by tag.
     */
    public static class MoreAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {
        private final AppCompatActivity activity;
        private final LayoutInflater inflater;
        private MoreDataLoader pluginHelper;
        /**
         * Progress listener for the sample, emoji and theme loaders. Type 0 triggers a full
         * refresh on the UI thread, and other types are ignored.
         */
        private final ObjectCallback progressListener = new ObjectCallback() {
            @Override
            public void onItem(int type, Object o) {
                switch (type) {
                    case 0 -> {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Logger.logError(TAG, e);
                                    }
                                }
                            });
                        } catch (Exception ignore) {
                        }

                    }
                }
            }

        };

        /**
         * The three banner slot views, set when the banner row is created and given ids 1111 to
         * 1113.
         */
        private View[] topButtons = new View[3];

        public MoreAdapter(AppCompatActivity a, UiWrapper uiWrapper) {
            activity = a;
            inflater = a.getLayoutInflater();
            // Stable ids here are simply the positions returned by getItemId.
            setHasStableIds(true);
            // Starts loading the sample items, emojis and themes. Each loader reports back through
            // progressListener, whose type-0 callback redraws the grid.
            IMWrap.getInstance().getSampleItems(a, progressListener);

            MoreDataLoader.loadEmojis(a, uiWrapper, progressListener, false, false);
            MoreDataLoader.loadThemes(a, uiWrapper, progressListener, false);
        }


        /**
         * forceLoad drops the cached URLs only when a fetch can actually start (network available
         * and logged in), so going offline keeps the old images. Otherwise an existing array is
         * drawn as it is, and any failure while drawing is logged.
         */
        final void loadBannerImages(final ImageView v, final ImageView v2, final ImageView v3,
                                    final boolean forceLoad) {
            final var a = activity;
            if (a == null) return;
            if (forceLoad && AppUtils.isNetworkAvailable(a) && ServiceStub.isLoggedIn()) {
                    avatarUrls = null;
            }
            if (AppUtils.isNetworkAvailable(a) && ServiceStub.isLoggedIn() && (avatarUrls == null)) {
                // The array is allocated before the task is submitted, which marks the fetch as
                // started. Calls made while it runs draw the still-empty slots, which loadAvatar
                // skips, instead of submitting again. ConfigLoadedRunnable later calls back with
                // forceLoad false and lands in the drawing branch.
                avatarUrls = new String[3];
                ServiceStub.executor.execute(new ConfigLoader(this, a, v, v2, v3));
            } else {
                try {
                    loadAvatar(a, v, avatarUrls[0], false);
                    loadAvatar(a, v2, avatarUrls[1], false);
                    loadAvatar(a, v3, avatarUrls[2], false);

                } catch (Exception ex) {
                    Logger.logError(TAG, ex);
                }
            }
        }

        @Override
        public int getItemCount() {
            // A null list gives 0 rows, banner and buttons included, so the grid stays empty until
            // the sample items exist.
            final var items = IMWrap.getInstance().getSampleItems(activity, null);
            if (items == null) return 0;
            return items.size();
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder ph, int position) {
            // The position tag is how onClick later decides what a tapped row opens.
            ph.itemView.setTag(position);
            switch (getItemViewType(position)) {
                // Wall item icon lookup order: memory cache by link, then a cacheDir file named by
                // the link's md5, then a network fetch. While a fetch runs the icon is cleared,
                // and taskCallback refreshes the list so the next bind repeats the lookup.
                case 5 -> {
                    final var sWall = IMWrap.getInstance().getSampleItems(this.activity, null);
                    final var item = sWall.get(position);
                    final ItemHolder ih = (ItemHolder) ((TaggedViewHolder) ph).tag;
                    ih.title.setText(item.getSummary());
                    final Drawable starsdrawable = item.getStarsDrawable(this.activity);

                    ih.ratingsView.setBackgroundDrawable(starsdrawable);

                    // The item's title field holds the image link; an empty or null link clears
                    // the icon.
                    final var imgLink = item.title;
                    if ((imgLink == null) || (imgLink.length() == 0)) {
                        ih.iconView.setImageBitmap(null);
                    } else {
                        Bitmap b = ServiceStub.getCachedBitmap(imgLink);
                        if (b == null) {
                            final File imgFile = new File(AppConfig.cacheDir, AppUtils.md5(imgLink));
                            if (imgFile.exists()) {
                                try (var baos = new ByteArrayOutputStream()) {
                                    try {
                                        var bis = new BufferedInputStream(new FileInputStream(imgFile));
                                        b = BitmapFactory.decodeStream(bis);
                                        try {
                                            bis.close();
                                        } catch (Exception ee) {
                                        }
                                        // The decoded bitmap goes into the memory cache, so the
                                        // next bind skips the disk read.
                                        ServiceStub.cacheBitmap(imgLink, b);
                                    } catch (Exception e) {
                                    }
                                } catch (Exception e) {
                                }
                            }
                            // Reached when neither cache produced a bitmap, including a disk file
                            // that failed to decode.
                            if (b == null) {
                                IMWrap.getInstance().fetchImageByLink(this.activity, imgLink, taskCallback);
                                ih.iconView.setImageBitmap(null);
                            }
                        }
                        if (b != null) {
                            ih.iconView.setImageBitmap(b);
                        }
                    }
                }
                case 4 -> {
                    // countActive(false) gives the theme badge count and countActive(true) the
                    // emoji count. A count of 0 shows the plain icon with no badge.
                    final int i = MoreDataLoader.countActive(false);
                    if (i > 0) {
                        ((Button) ph.itemView).setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getDrawableOrNull(activity, R.drawable.icon_themes), null, BadgeDrawable.create(activity, i), null);
                    } else {
                        ((Button) ph.itemView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_themes, 0, 0, 0);
                    }
                }

                case 2 -> {
                    final int i = MoreDataLoader.countActive(true);
                    if (i > 0) {
                        ((Button) ph.itemView).setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getDrawableOrNull(activity, R.drawable.icon_emoji), null, BadgeDrawable.create(activity, i), null);
                    } else {
                        ((Button) ph.itemView).setCompoundDrawablesWithIntrinsicBounds(R.drawable.icon_emoji, 0, 0, 0);
                    }
                }
            }

        }

        /**
         * Created lazily on first use, then reused by banner clicks and layoutBannerItems.
         */
        private MoreDataLoader getPluginHelper(Activity a) {
            if (pluginHelper == null) {
                pluginHelper = new MoreDataLoader(a);
            }
            return pluginHelper;
        }

        @Override
        public void onClick(View v) {
            try {
                final AppCompatActivity a = this.activity;
                // Banner slot ids 1111 to 1113 map to plugin list indices 0 to 2. If the list is
                // shorter, the lookup throws and the outer catch logs it.
                switch (v.getId()) {
                    case 1111:
                        getPluginHelper(a).getBuddies().get(0).openPlugin(a);
                        return;
                    case 1112:
                        getPluginHelper(a).getBuddies().get(1).openPlugin(a);
                        return;
                    case 1113:
                        getPluginHelper(a).getBuddies().get(2).openPlugin(a);
                        return;
                    default:
                        // Other views are dispatched by their position tag. Positions 1, 2 and 4
                        // open explore with 0, 2 and 3, and position 3 opens buying points. Any
                        // other tagged position opens the sample item at that index.
                        Object t = v.getTag();
                        if ((t != null) && (t instanceof Integer)) {
                            int pos = (int) v.getTag();
                            switch (pos) {

                                case 4 -> {
                                    ActivityHelper.openExplore(a, 3, false);
                                    return;
                                }
                                case 3 -> {
                                    ActivityHelper.openBuyPoints(a, false);
                                    return;
                                }
                                case 2 -> {
                                    ActivityHelper.openExplore(a, 2, false);
                                    return;
                                }
                                case 1 -> {
                                    ActivityHelper.openExplore(a, 0, false);
                                    return;
                                }

                            }
                            // Wall items open only with network available; otherwise a toast says
                            // the network is missing.
                            if (AppUtils.isNetworkAvailable(a)) {
                                    IMWrap.getInstance().getSampleItems(this.activity, null).get(pos).open(a);
                            } else {
                                AppUtils.showToast(a, R.string.error_network_not_available);
                            }
                        }
                }
            } catch (Exception e) {
                Logger.logError(TAG,e);
            }
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup vg, int i) {
            // Builds one row view per view type from getItemViewType: 0 for the banner, 1 to 4 for
            // the top buttons and 5 for wall items. Any other type returns null.
            switch (i) {
                case 5 -> {
                    View v = this.inflater.inflate(R.layout.fragment_sub_wall_item_view, vg, false);
                    v.setBackgroundDrawable(new PressStateDrawable(this.activity.getResources().getDrawable(R.drawable.plugin_bkg)));
                    final TaggedViewHolder ph = new TaggedViewHolder(v);
                    final ItemHolder ih = new ItemHolder();

                    // A tint of 0 leaves the download icon with its own colours.
                    final int leadingColor = ThemeUtils.getTintColor();
                    if (leadingColor != 0) {
                        ((ImageView) v.findViewById(R.id.iv_download)).setColorFilter(leadingColor, PorterDuff.Mode.SRC_IN);
                    }

                    ih.title = v.findViewById(R.id.tv_name);
                    ih.ratingsView = v.findViewById(R.id.iv_ratings);
                    ih.iconView = v.findViewById(R.id.iv_icon);
                    ph.tag = ih;
                    v.setOnClickListener(this);
                    return ph;
                }
                case 1, 2, 3, 4 -> {
                    View v = (this.inflater.inflate(R.layout.fragment_sub_wall_item_top_button, vg, false));
                    Button b3 = (Button) v;
                    b3.setTextColor(ThemeUtils.getMainTabTextColor());
                    ThemeUtils.applyTintToView(b3);
                    // Type i picks entry i-1 from both arrays, so type 3 gets icon_lucky with the
                    // store label.
                    b3.setCompoundDrawablesWithIntrinsicBounds(new int[]{R.drawable.icon_common, R.drawable.icon_emoji, R.drawable.icon_lucky, R.drawable.icon_themes}[i - 1], 0, 0, 0);
                    b3.setText(new int[]{R.string.plugin_tab_common, R.string.plugin_tab_emoji, R.string.store, R.string.plugin_tab_themes}[i - 1]);
                    final TaggedViewHolder ph = new TaggedViewHolder(v);
                    v.setOnClickListener(this);
                    return ph;
                }
                case 0 -> {
                    // Child 0 of the banner holds the three image slots and child 1 their three
                    // text labels. Each slot gets a fixed id so onClick can recognise it without a
                    // position tag.
                    ViewGroup vg2 = (ViewGroup) this.inflater.inflate(R.layout.fragment_sub_top_banner, vg, false);
                    ViewGroup v2 = (ViewGroup) (vg2.getChildAt(0));
                    ViewGroup v3 = (ViewGroup) (vg2.getChildAt(1));
                    View v = v2.getChildAt(0);
                    this.topButtons[0] = v;
                    v.setId(1111);
                    v.setOnClickListener(this);
                    ThemeUtils.applyEditTextColor((TextView) v3.getChildAt(0));
                    v = v2.getChildAt(1);
                    this.topButtons[1] = v;
                    v.setId(1112);
                    v.setOnClickListener(this);
                    ThemeUtils.applyEditTextColor((TextView) v3.getChildAt(1));
                    v = v2.getChildAt(2);
                    this.topButtons[2] = v;
                    v.setId(1113);
                    v.setOnClickListener(this);
                    ThemeUtils.applyEditTextColor((TextView) v3.getChildAt(2));
                    final TaggedViewHolder ph = new TaggedViewHolder(vg2);
                    // Lays out the new banner right away, passing its container directly so no
                    // activity lookup is needed.
                    layoutBannerItems(vg2);
                    return ph;
                }
                default -> {
                    return null;
                }
            }

        }

        // 0: banner, 1-4: top buttons, 5: wall items
        @Override
        public int getItemViewType(int position) {
            // Positions 0 to 4 each have their own type, and everything after them shares type 5.
            if (position < 5) return position;
            return 5;
        }

        /**
         * A null container falls back to looking up layout_common_3 in the activity, and the
         * method returns if that is also missing. It sizes and labels up to three plugin slots,
         * then starts the banner image load.
         */
        public void layoutBannerItems(ViewGroup container) {
            final var a = this.activity;
            if (container == null) {
                container = a.findViewById(R.id.layout_common_3);
            }
            if (container == null) return;

            List<PluginItem> items = getPluginHelper(a).getBuddies();

            ViewGroup vgIcons = (ViewGroup) container.getChildAt(1);
            ViewGroup vgBtns = (ViewGroup) container.getChildAt(0);
            Display display = a.getWindowManager().getDefaultDisplay();
            int width;
            // On SDK above 12 the width comes from getSize; older versions use getWidth.
            if (Logger.getSdkVersion() > 12) {
                Point size = new Point();
                display.getSize(size);
                width = size.x;
            } else {
                width = display.getWidth();
            }
            // At most three plugins are shown. Each slot's height is two ninths of the screen
            // width, so a 1080px wide screen gives 240px.
            final int count = Math.min(3, items.size());
            for (int i = 0; i < count; ++i) {
                final PluginItem item = items.get(i);
                final ImageView iv = (ImageView) vgBtns.getChildAt(i);
                ViewGroup.LayoutParams lp = iv.getLayoutParams();
                lp.height = width * 2 / 9;
                iv.setLayoutParams(lp);
                item.setIcon(a, iv);

                final TextView tv = (TextView) vgIcons.getChildAt(i);
                tv.setText(item.getTitle());
            }
            // The banner images are requested after the plugin icons are set, whatever the plugin
            // count, so loaded URLs draw over those icons.
            loadBannerImages((ImageView) vgBtns.getChildAt(0),
                    (ImageView) vgBtns.getChildAt(1),
                    (ImageView) vgBtns.getChildAt(2),
                    false);
        }

        /**
         * Completion callback for wall icon fetches. Type 0 refreshes the whole list on the UI
         * thread so the new icon is picked up on rebind.
         */
        private final ITaskCallback.Stub taskCallback = new ITaskCallback.Stub() {
            @Override
            public void notifyTask(int type, String result) {
                switch (type) {
                    case 0 -> {
                        try {
                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    try {
                                        notifyDataSetChanged();
                                    } catch (Exception e) {
                                        Logger.logError(TAG, e);
                                    }
                                }
                            });
                        } catch (Exception ignore) {
                        }
                    }
                }
            }
        };


    }
}
