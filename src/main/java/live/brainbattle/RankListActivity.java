/*
 * Shows a ranking whose first three entries fill a header and whose remaining entries fill a
 * RecyclerView, both read from the shared RankData.users list. onCreate builds the list, wires the
 * two buttons and binds a plugin service through RankServiceConnection. Once the service connects,
 * a RankLoadTask is started. refreshHeader rebinds the three header slots and notifies the
 * adapter. onDestroy releases the binding.
 */
package live.brainbattle;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cf.ActivityNavigator;
import cf.AppUtil;
import kg.RankLoadTask;
import com.melrabex.chatroulette.plugin.IPlugInServicePlus;
import pc.DownloadCallback;
import rc.NetworkChecker;
import sg.AppExecutors;
import sg.RankClickListener;
import sg.TopRankAvatarCallback;
import u9.AppLocaleHelper;
import ug.RankData;
import vg.MatchInfo;

import com.velbetro.sayhi.moxi_app.R;

import live.aha.n.SwipeActionBarActivity;
import live.brainbattle.customview.BadgeImageView;

public class RankListActivity extends SwipeActionBarActivity {
    /**
     * Created once in onCreate and released in onDestroy.
     */
    private RankServiceConnection serviceConnection;
    /**
     * Given to the service connection, which reports a failed bind through onUpdate(1, null).
     */
    private final RankCallback updateListener = new RankCallback(this, 2);
    private RankAdapter rankAdapter;

    public static final int DEFAULT_RANK = 0;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        AppLocaleHelper.applyLocale(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setupWindow(this);
        setContentView(R.layout.activity_ranklist);
        setSupportActionBar(findViewById(R.id.toolbar));
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        RecyclerView rv = findViewById(android.R.id.list);
        rv.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));

        // The adapter is kept in a field so refreshHeader can notify it after new rank data
        // arrives.
        rv.setAdapter( rankAdapter = new RankAdapter(this));
        rv.addItemDecoration(new androidx.recyclerview.widget.DividerItemDecoration(this, RecyclerView.VERTICAL));


        // level and stats button
        final View btnLevel = findViewById(android.R.id.button1);
        View btnStats = findViewById(android.R.id.button2);

        // The same listener serves both buttons and is given both views, so it can tell which one
        // was pressed.
        final RankClickListener bl = new RankClickListener(this, btnStats, btnLevel,1 );

        btnLevel.setOnClickListener(bl);
        btnStats.setOnClickListener(bl);

        if (serviceConnection == null) {
            serviceConnection = new RankServiceConnection(this, updateListener);
            serviceConnection.connect();
        }
    }

    @Override
    protected final void onDestroy() {
        // unbind does nothing unless a binding is held, and it clears the binding so a second call
        // does nothing.
        if (serviceConnection != null) {
            serviceConnection.unbind();
        }
        super.onDestroy();
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityNavigator.goBack(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }


    /**
     * bound records whether bindService succeeded, so unbind only unbinds a live binding. service
     * is set on connection and cleared by unbind.
     */
    static final class RankServiceConnection implements ServiceConnection {

        private final Context context;
        private final Handler handler;
        final DownloadCallback callback;
        private IPlugInServicePlus service;
        private boolean bound;

        public RankServiceConnection(Context context, RankCallback updateListener) {
            this.context = context;
            this.callback = updateListener;
            handler = new Handler();
        }

        public final void unbind() {
            if (bound) {
                context.unbindService(this);
                bound = false;
                service = null;
            }
        }

        /**
         * When no service is held, it binds to com.velbetro.sayhi only if that package is
         * installed. If the package is missing, the bind is refused, or a SecurityException
         * occurs, onUpdate(1, null) is reported. When a service is already held, it loads the
         * ranking directly.
         */
        public final void connect() {
            if (service == null) {
                boolean success = false;
                try {
                    boolean isInstalled = false;
                    try {
                        context.getPackageManager().getApplicationInfo("com.velbetro.sayhi", 0);
                        isInstalled = true;
                    }
                    catch (PackageManager.NameNotFoundException ignored) {}
                    if (isInstalled) {
                        Intent select = new Intent("com.renlevik.roulette.plug.plus");
                        select.setPackage("com.velbetro.sayhi");
                        if (context.bindService(select, this, Context.BIND_AUTO_CREATE)) {
                            success = true;
                            bound = true;
                        }
                    }
                }
                catch (SecurityException e) {
                    e.toString();
                }
                if (!success) {
                    callback.onUpdate(1, null);
                }
            }
            else {
                final ProfileCallbackHolder callbackHolder = new ProfileCallbackHolder(this);
                // The load, with type 2, runs only when NetworkChecker.checkNetwork returns true,
                // which is the same guard used in onServiceConnected.
                if (NetworkChecker.checkNetwork(context, callbackHolder)) {

                    AppExecutors.executor.execute(new RankLoadTask(2, context, callbackHolder));
                }

            }
        }

        @Override
        public final void onServiceConnected(ComponentName name, IBinder iservice) {
            // The binder is wrapped first, so a later connect() call finds a service and loads
            // directly instead of binding again.
            service = IPlugInServicePlus.Stub.asInterface(iservice);
            // load ranking list
            final ProfileCallbackHolder callbackHolder = new ProfileCallbackHolder(this);
            if (NetworkChecker.checkNetwork(context, callbackHolder)) {

                AppExecutors.executor.execute(new RankLoadTask(2, context, callbackHolder));
            }

        }

        @Override
        public final void onServiceDisconnected(ComponentName name) {
        }
    }

    /**
     * Header children are bound out of order: child 1 gets rank index 0, child 0 gets index 1, and
     * child 2 gets index 2, which puts first place in the middle slot. Exceptions from missing
     * views or casts are only printed.
     */
    public static void refreshHeader(RankListActivity mainActivity) {
        try {
            LinearLayout rankHeader = mainActivity.findViewById(R.id.rank_header);
            // refresh rank header
            final ViewGroup v1 = (ViewGroup) rankHeader.getChildAt(1);
            mainActivity.bindTopRankItem(v1,0);

            final ViewGroup v2 = (ViewGroup) rankHeader.getChildAt(0);
            mainActivity.bindTopRankItem(v2,1);

            final ViewGroup v3 = (ViewGroup) rankHeader.getChildAt(2);
            mainActivity.bindTopRankItem(v3,2);

            mainActivity.rankAdapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A static entry that lets outside callbacks bind a header slot through the private method.
     */
    public static void bindRankItem(RankListActivity ranks, ViewGroup vg, int index) {
        ranks.bindTopRankItem(vg,index);
    }

    /**
     * Skips slots with no data; for example, with 2 users, index 2 returns and that slot keeps its
     * previous visibility. Children 0, 1 and 2 must be the avatar, name and level views. The shown
     * level is stored level + 1, and the badge shows index + 1 with a colour picked by index.
     */
    private void bindTopRankItem(ViewGroup vg, int index) {
        int len = RankData.users.size();
        if ( len < index+1) {
            return;
        }
        final MatchInfo ru = RankData.users.get(index);
        final BadgeImageView avatarView = (BadgeImageView) vg.getChildAt(0);
        final TextView nameView = (TextView) vg.getChildAt(1);
        nameView.setText(ru.getDisplayName(this));
        MatchInfo.displayAvatar(this,
                avatarView, ru.avatar, ru.avatarType,new TopRankAvatarCallback(this, vg, index), true);

        final TextView levelText = (TextView) vg.getChildAt(2);
        levelText.setText("Lv "+String.valueOf(ru.level+1));

        if ( index == 0) {
            avatarView.setBadgeColor(0xFFF8D436);
        } else if ( index == 1 ){
            avatarView.setBadgeColor(0xFF676ED6);
        } else {
            avatarView.setBadgeColor(0xFFE03071);
        }
        avatarView.showBadge();
        avatarView.setBadgeText(String.valueOf(index + 1));
        vg.setVisibility(View.VISIBLE);
    }

    /**
     * Caches the row views. The name is aligned right in right-to-left layouts and left otherwise.
     */
    private static final class RankViewHolder extends RecyclerView.ViewHolder {
        private final TextView titleView, nameView, levelView, starCountView;
        private final ImageView avatarView;

        public RankViewHolder(View view, boolean isRtl) {
            super(view);

            avatarView = view.findViewById(android.R.id.icon);
            nameView = view.findViewById(android.R.id.text1);
            levelView = view.findViewById(android.R.id.text2);
            titleView = view.findViewById(android.R.id.title);
            starCountView = view.findViewById(R.id.tv_star_count);

            final int gravity = isRtl ? Gravity.RIGHT : Gravity.LEFT;
            nameView.setGravity(gravity);
        }


    }

    /**
     * Adapter rows skip the first topRankCount users, because those are shown in the header.
     */
    static final class RankAdapter extends RecyclerView.Adapter<RankViewHolder> {
        private final LayoutInflater inflater;

        private final Activity activity;
        private final int topRankCount;
        private RankCallback avatarCallback;

        public RankAdapter(Activity context) {
            this.activity = context;
            inflater = LayoutInflater.from(context);
            topRankCount = 3;
            avatarCallback = new RankCallback(this, 0);
        }


        /**
         * Only updateType 0 has an effect: it posts notifyDataSetChanged to the UI thread. Other
         * types are ignored.
         */
        public static void refreshOnUi(RankAdapter rankAdapter, int updateType) {
            if (updateType == 0) {
                rankAdapter.activity.runOnUiThread(rankAdapter::notifyDataSetChanged);
            }
        }

        @Override
        public final void onBindViewHolder(RankViewHolder holder, int position) {
            // Position 0 shows rank "4" and reads RankData.users index 3.
            holder.titleView.setText(String.valueOf(position + 1 + topRankCount));
            final MatchInfo rp = RankData.users.get(position + topRankCount);
            holder.nameView.setText(rp.getDisplayName(activity));
            holder.levelView.setText("Lv "+ (rp.level+1));
            int starCount = rp.stars;
            // More than three stars show a count, e.g. 5 gives "x5" with one star icon, and clear
            // the name's drawables. Counts from 1 to 3 draw that many stars after the name, and 0
            // draws none.
            if ( starCount > 3 ) {
                holder.starCountView.setText("x"+rp.stars);
                holder.starCountView.setCompoundDrawablesWithIntrinsicBounds(
                        R.drawable.star_full, 0, 0, 0);
                holder.nameView.setCompoundDrawables(null,null,null,null);
                holder.starCountView.setVisibility(View.VISIBLE);
            } else {
                final Drawable starDrawable =  (starCount == 0) ? null : LevelActivity.buildStars(activity, starCount,starCount);
                holder.nameView.setCompoundDrawablesRelativeWithIntrinsicBounds(
                null,null, starDrawable, null );
                holder.starCountView.setVisibility(View.GONE);
            }
            MatchInfo.displayAvatar(activity,
                    holder.avatarView, rp.avatar,
                    rp.avatarType, avatarCallback, true);
        }

        @Override
        public final RankViewHolder onCreateViewHolder(ViewGroup parent, int position) {
            final View view = inflater.inflate(R.layout.sub_rank_item, parent, false);
            return new RankViewHolder(view, ViewCompat.getLayoutDirection(parent) == View.LAYOUT_DIRECTION_RTL);
        }

        @Override
        public final int getItemCount() {
            // For example, 10 users give 7 rows, and 2 users give 0 rather than a negative count.
            return Math.max(0,RankData.users.size()- topRankCount);
        }
    }

}
