/*
 * Feeds a staggered grid with the buddies held by the BuddyFinder singleton. It keeps no list of
 * its own, so the item count, binding and click lookup all read finder.getBuddies() by position at
 * the moment they run. updateItemWidth derives the square cell size and the span count from screen
 * width and orientation. Each bound cell stores its position as its view tag, and the one shared
 * onClick reads that tag back to open the matching buddy's full profile. Binding picks the avatar
 * or the name layout, a diamond icon by level, the distance text and an indicator.
 */
package app.adapter;

import android.app.Activity;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;
import common.utils.BuddyFinder;
import common.utils.Navigator;

import app.util.Logger;

public class WaterfallAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements View.OnClickListener {

    private final Activity activity;
    private final StaggeredGridLayoutManager layoutManager;
    private final LayoutInflater inflater;

    public WaterfallAdapter(@NonNull Activity activity, @NonNull StaggeredGridLayoutManager layoutManager) {
        this.activity           = activity;
        this.inflater           = activity.getLayoutInflater();
        this.layoutManager      = layoutManager;
        setHasStableIds(true);
        lastUpdateTime          = System.currentTimeMillis();
        // Must run after layoutManager is assigned, because it also sets the span count.
        updateItemWidth();
    }

    public static class WaterfallHolder extends RecyclerView.ViewHolder {
        public WaterfallHolder(@NonNull View itemView) {
            super(itemView);
        }
        public ImageView imageView;
        public TextView statusView;
        public TextView distanceView;
    }
    @Override
    public int getItemCount() {
        // Read live from the singleton, so the count follows whatever list the finder holds at
        // each call.
        return BuddyFinder.getInstance(activity).getBuddies().size();
    }
    private long lastUpdateTime;
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        return 1;
    }

    /**
     * Set by updateItemWidth; cells use it for both width and height.
     */
    private int itemWidth;
    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // onClick reads this tag back to find the buddy, so it must be set on every bind,
        // including for recycled views.
        holder.itemView.setTag(position);

        WaterfallHolder wf = (WaterfallHolder) holder;
        final BuddyFinder finder = BuddyFinder.getInstance(activity);
        final Buddy buddy = finder.getBuddies().get(position);
        final Activity activity = WaterfallAdapter.this.activity;
        ViewGroup.LayoutParams layoutParams = wf.imageView.getLayoutParams();
        // When the cached avatar loads, the image becomes an itemWidth square. Otherwise it is
        // collapsed and the status text carries the name too.
        if (buddy.loadCachedAvatar(activity, wf.imageView)) {
            layoutParams.width = itemWidth;
            layoutParams.height = itemWidth;
            wf.imageView.setLayoutParams(layoutParams);
            wf.statusView.setText(ProtocolParser.getStatusText(activity, buddy.getStatus()));
        } else {
            // Collapse the image and show the name above the status instead.
            layoutParams.width = 0;
            layoutParams.height = 0;
            wf.imageView.setLayoutParams(layoutParams);
            wf.statusView.setText(buddy.getDisplayName(activity) + "\n"
                    + ProtocolParser.getStatusText(activity, buddy.getStatus()));
        }
        // Level 1 and level 2 get their own drawables. Any other level passes null, which clears
        // an icon left over from a recycled holder.
        int diamondLevel = buddy.getDiamondLevel();
        Drawable diamond;
        if (diamondLevel == 1) {
            diamond = ThemeUtils.getDrawable(activity, R.drawable.z_diamond_normal);
        } else if (diamondLevel == 2) {
            diamond = ThemeUtils.getDrawable(activity, R.drawable.z_diamond_1);
        } else {
            diamond = null;
        }
        wf.statusView.setCompoundDrawablesWithIntrinsicBounds(diamond, null, null, null);
        if (buddy.getLocation() != null) {
            String distance = IMWrap.getInstance().getDistanceText(activity, buddy.getLocation());
            wf.distanceView.setText(distance);
        } else {
            // Clears stale distance text from a recycled view when the buddy has no location.
            wf.distanceView.setText("");
        }
        // Visibility depends only on the indicator, so the distance text stays hidden when there
        // is no indicator, even if a location exists.
        Drawable indicator = buddy.getIndicator(activity, IMWrap.getInstance().getMyState());
        if (indicator != null) {
            wf.distanceView.setVisibility(View.VISIBLE);
            wf.distanceView.setCompoundDrawablesWithIntrinsicBounds(null, null, indicator, null);
        } else {
            wf.distanceView.setVisibility(View.GONE);
        }
    }


    @Override
    public void onClick(View v) {
        try {
            // A missing tag or a position no longer in the finder's list throws here, and the
            // catch logs it instead of crashing the click.
            int position = (Integer) v.getTag();
            Activity activity = this.activity;
            final BuddyFinder finder = BuddyFinder.getInstance(activity);
            final Buddy b = finder.getBuddies().get(position);
            Navigator.openBuddyProfileFull(activity, b, true, 1);
        } catch (Exception e) {
            Logger.logException("WaterfallAptr", e);
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View cellView           = inflater.inflate(R.layout.sub_select_item_waterfall, parent, false);
        WaterfallHolder holder  = new WaterfallHolder(cellView);
        holder.imageView        = cellView.findViewById(R.id.iv);
        holder.statusView       = cellView.findViewById(R.id.status);
        final TextView tvDistance = cellView.findViewById(R.id.distance);
        tvDistance.setTypeface(AppUtils.loadFontTypeface(activity));
        holder.distanceView     = tvDistance;
        ThemeUtils.applyForegroundTint(cellView);
        // One adapter instance handles clicks for every cell; the tag tells the cells apart.
        cellView.setOnClickListener(this);
        return holder;
    }

    public void updateItemWidth() {

        Display display = activity.getWindowManager().getDefaultDisplay();
        DisplayMetrics outMetrics = new DisplayMetrics();
        display.getMetrics(outMetrics);
        // Landscape uses 4 spans and portrait uses 3. On a 1080 px wide portrait screen, each cell
        // is 360 px minus the pixel value of 2 dp.
        if (activity.getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE) {
            itemWidth = outMetrics.widthPixels/4 - AppUtils.dpToPx(activity, 2);
            layoutManager.setSpanCount(4);
        } else {
            itemWidth = outMetrics.widthPixels/3 - AppUtils.dpToPx(activity, 2);
            layoutManager.setSpanCount(3);
        }
   }


}
