package live.brainbattle;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.PixelFormat;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cf.AppUtil;

import com.velbetro.sayhi.moxi_app.R;

import java.io.File;
import java.util.HashSet;

import live.aha.n.SwipeActionBarActivity;
import mc.AppFlags;
import sc.BitmapCache;
import sg.BadgeImages;
import sg.LevelStats;
import sg.PendingDownloads;

public class LevelActivity extends SwipeActionBarActivity {

    final static int[] badgeDrawables = {
            R.drawable.badge_level_1,  R.drawable.badge_level_2,  R.drawable.badge_level_3,  R.drawable.badge_level_4,
            R.drawable.badge_level_5,  R.drawable.badge_level_6,  R.drawable.badge_level_7,  R.drawable.badge_level_8,
            R.drawable.badge_level_9,  R.drawable.badge_level_10, R.drawable.badge_level_11, R.drawable.badge_level_12,
            R.drawable.badge_level_13, R.drawable.badge_level_14, R.drawable.badge_level_15, R.drawable.badge_level_16,
            R.drawable.badge_level_17, R.drawable.badge_level_18, R.drawable.badge_level_19, R.drawable.badge_level_20
    };
    private RecyclerView recyclerView;

    private static final class SpacerDrawable extends Drawable {

        private final int height;

        public SpacerDrawable(final int height) {
            this.height = height;
        }

        @Override
        public final void draw(@NonNull final Canvas canvas) {}

        @Override
        public final void setAlpha(final int alpha) {}

        @Override
        public final void setColorFilter(final ColorFilter colorFilter) {}

        @Override
        public final int getOpacity() {
            return PixelFormat.TRANSPARENT;
        }

        @Override
        public final int getIntrinsicHeight() {
            return height;
        }

    }

    static final class LevelViewHolder extends RecyclerView.ViewHolder {

        TextView title;
        ImageView icon;
        ImageView stars;

        LevelViewHolder(final View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.text);
            icon = itemView.findViewById(R.id.iv);
            stars = itemView.findViewById(R.id.iv_stars);
        }
    }

    public static void scrollToLast(final LevelActivity activity, final LevelAdapter adapter) {
        activity.recyclerView.smoothScrollToPosition(adapter.getItemCount()-1);
    }

    public static Drawable buildStars(Activity activity, int rate, int max) {
        final Drawable drawables[] ;
        if(max==1) {
            if(rate==0) {
                return activity.getResources().getDrawable(R.drawable.star_empty);
            }
            return activity.getResources().getDrawable(R.drawable.star_full);
        } else if(max==0) {
            return null;
        }
        drawables = new Drawable[max];

        for(int i=0;i<rate;i++) {
            drawables[i] = activity.getResources().getDrawable(R.drawable.star_full);
        }
        for(int i=rate;i<max;i++) {
            drawables[i] = activity.getResources().getDrawable(R.drawable.star_empty);
        }

        final LayerDrawable layerDrawable  = new LayerDrawable(drawables);
        int width = drawables[0].getIntrinsicWidth();
        int total = width*max;
        for(int i=0;i<max;i++) {
	        if(i<max-1) {
	            layerDrawable.setLayerInset(i, i*width, 0, total-(i+1)*width, 0);
	        } else {
	            layerDrawable.setLayerInset(i, Math.max(i, 1)*width,0,0,0);
	        }
        }
        return layerDrawable;
    }

    public static int getBadgeResource(final int n) {
        return n < 0 ? badgeDrawables[0] : n > 19 ? badgeDrawables[19] : badgeDrawables[n];
    }

    final class LevelAdapter extends androidx.recyclerview.widget.RecyclerView.Adapter{

        final LevelActivity activity;
        private final LevelImageListener imageListener = new LevelImageListener(this, 0);
        private final Activity hostActivity = LevelActivity.this;
        private final LayoutInflater inflater = LevelActivity.this.getLayoutInflater();

        LevelAdapter() {
            activity = LevelActivity.this;
        }

        @Override
        public final int getItemCount() {
            return Math.min(LevelStats.getLevel()+2, 20);
        }

        @Override
        public final int getItemViewType(final int position) {
            return position==getItemCount()-1?LevelStats.getLevel()==19?2:1:0;
        }

        @NonNull
        @Override
        public final androidx.recyclerview.widget.RecyclerView.ViewHolder onCreateViewHolder(@NonNull final ViewGroup parent,
                                                                    final int viewType) {
            final View v;
            switch(viewType) {
                case 1:
                    v = inflater.inflate(R.layout.level_sub_item_hidden, parent, false /*attach*/);
                    break;
                case 2:
                    v = inflater.inflate(R.layout.level_sub_item_max, parent, false /*attach*/);
                    break;
                default:
                    v = inflater.inflate(R.layout.level_sub_item, parent, false /*attach*/);
                    break;
            }

            return new LevelViewHolder(v);
        }

        @Override
        public final void onBindViewHolder(@NonNull final androidx.recyclerview.widget.RecyclerView.ViewHolder holder,
                                   final int position) {
            final LevelViewHolder uhold = ((LevelViewHolder) holder);
            final int type = getItemViewType(position);
            if(type!=1) {
                if(position==19) {
                    uhold.title.setText(R.string.level_max);
                } else {
                    uhold.title.setText(activity.getString(R.string.level_n,
                            String.valueOf(position+1)));
                }
                final String url = BadgeImages.baseUrl +
                        "10seconds/" +
                        (position+1);
                final String name = AppUtil.hashName(url);
                final Bitmap bitmap = BitmapCache.get(name);

                if (bitmap != null) {
                    uhold.icon.setImageBitmap(bitmap);
                } else {
                    uhold.icon.setImageResource(getBadgeResource(position));
                    final File localFile = new File(AppFlags.cacheDir, name);

                    if (localFile.exists() && localFile.isFile()) {
                        final Bitmap b =
                                BitmapFactory.decodeFile(localFile.getAbsolutePath());

                        BitmapCache.put(name, b);
                        uhold.icon.setImageBitmap(b);

                    } else if (url != null && url.length() != 0 && AppUtil.isNetworkAvailable(hostActivity)) {
                        // fetch the badge in the background unless it is already pending
                        final HashSet<String> pending = PendingDownloads.urls;
                        if (!pending.contains(url)) {
                            pending.add(url);
                            LevelStats.executor.execute(new LevelImageTask(3, url, imageListener));
                        }
                    }

                }
            }
            if(type==0) {
                // stars available per level
                int max = position>18?LevelStats.getStars():(new int[]{1,2,3,3,3,5,5,5,5,
                        7,7,7,7,9,9,9,10,10,10})[position];
                int rate = position==LevelStats.getLevel() ? LevelStats.getStars() : LevelStats.getLevel()>position ? max : 0;
                uhold.stars.setImageDrawable(buildStars(activity, rate, max));
            } else if(type==2) {
                ((TextView)uhold.itemView.findViewById(android.R.id.text1)).setText("x"+LevelStats.getStars());
            }

        }
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        u9.AppLocaleHelper.applyLocale(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setupActivity(this);
        setContentView(R.layout.level_activity);
        TextView title = findViewById(android.R.id.text1);
        title.setText(getString(R.string.level_n, LevelStats.getDisplayLevel()));
        recyclerView = findViewById(R.id.list);
        recyclerView.setLayoutManager(new androidx.recyclerview.widget.LinearLayoutManager(this, androidx.recyclerview.widget.RecyclerView.VERTICAL, false));
        final androidx.recyclerview.widget.DividerItemDecoration gap = new androidx.recyclerview.widget.DividerItemDecoration(this, RecyclerView.VERTICAL);
        gap.setDrawable(new SpacerDrawable(Math.round(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 5f, getResources().getDisplayMetrics()))));
        recyclerView.addItemDecoration(gap);
        final LevelAdapter adapter = new LevelAdapter();
        recyclerView.setAdapter(adapter);
        recyclerView.postDelayed(new LevelScrollTask(0, this, adapter),200);
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override public final boolean onOptionsItemSelected(@NonNull final MenuItem item) {

        int id = item.getItemId();

        if (id == android.R.id.home) {
            cf.ActivityNavigator.goBack(this);
            return true;
        }

        return super.onOptionsItemSelected(item);

    }
}
