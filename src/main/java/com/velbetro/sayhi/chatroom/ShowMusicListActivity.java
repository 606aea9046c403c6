/*
 * Lets the user pick an audio item from a list, preview it, and return the chosen item's path and
 * a start offset to the caller. onCreate sets up the RecyclerView and either starts a background
 * ActivityTask at once, when storage read permission is held, or requests that permission through
 * PermissionCallback. onStorageChecked starts the same task on a true result and otherwise shows
 * an error and finishes. The loaded list arrives through setupAdapter. MusicAdapter owns one
 * MediaPlayer, tracks the selected and playing rows, and runs a 50 ms progress loop on its
 * Handler, while MusicViewHolder holds each row's views. The activity stops playback on pause,
 * releases the player on destroy, and reads the adapter's selection when OK is tapped.
 */
package com.velbetro.sayhi.chatroom;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ListLayoutFactory;
import com.velbetro.sayhi.R;

import java.io.IOException;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import common.utils.AppUtils;
import common.utils.NavigationUtils;
import model.MusicItem;
import tasks.ActivityTask;
import ui.DeviceInfo;
import ui.ViewHelper;

public class ShowMusicListActivity extends AppCompatActivity {
    public static final int defaultValue=0;

    private RecyclerView listView;
    /**
     * Null until setupAdapter succeeds, so every use below checks it first.
     */
    private MusicAdapter musicAdapter;

    @Override
    protected final void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ViewHelper.setContentLayout(this,R.layout.show_music_list);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        listView=findViewById(R.id.list);
        listView.setLayoutManager(ListLayoutFactory.createLayoutManager(false));

        // Both branches lead to the same ActivityTask. When permission is missing, the grant
        // result is delivered to PermissionCallback instead of being handled inline.
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
            AppConfig.executor.execute(new ActivityTask(this, 7));
        } else {
            final androidx.activity.result.contract.ActivityResultContracts.RequestPermission contract=new androidx.activity.result.contract.ActivityResultContracts.RequestPermission();
            registerForActivityResult(
                    contract,
                    new PermissionCallback(this,0)
            ).launch(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
    }

    @Override
    public final boolean onCreateOptionsMenu(final Menu menu) {
        getMenuInflater().inflate(R.menu.show_upload_configure, menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        // Releasing the player here means the adapter's MediaPlayer cannot be used again after
        // this point.
        if(musicAdapter!=null){
            musicAdapter.release();
        }

    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            NavigationUtils.finishActivity(this);
            return true;
        } else if (id == R.id.action_ok) {
            final Intent data=new Intent();
            // With no selection the result is still RESULT_OK but carries no extras, so the caller
            // must check that they are present.
            if(musicAdapter!=null&&musicAdapter.getSelectedItem()!=null) {
                data.putExtra("chrl.dt", musicAdapter.getSelectedItem().path);
                data.putExtra("chrl.dt2", musicAdapter.getSelectedProgress());
            }
            setResult(RESULT_OK,data);
            NavigationUtils.finishActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onPause() {
        super.onPause();
        // Stops audio when the screen leaves the foreground, and clears the playing row so it
        // redraws as idle.
        if(musicAdapter!=null) {
            musicAdapter.stopPlayback();
        }
    }

    public static void onStorageChecked(final ShowMusicListActivity activity, Boolean isGranted) {
        // A null Boolean is treated as a denial, the same as false.
        if (isGranted != null && isGranted) {
            // Permission is granted: load the music list.
            AppConfig.executor.execute(new ActivityTask(activity, 7));
        } else {
            // Permission denied: show an error and close.
            AppUtils.showToast(R.string.error_no_data,activity);
            activity.finish();
        }
    }

    public static void setupAdapter(final ShowMusicListActivity activity, final List<MusicItem> list) {
        // Any exception while building the adapter is caught, which leaves musicAdapter null; the
        // menu and lifecycle methods then skip it.
        try {
            final MusicAdapter adapter = new MusicAdapter(activity, activity.listView, list);
            activity.musicAdapter = adapter;
            activity.listView.setAdapter(adapter);
        }catch (final Exception ignored){}
    }

    /**
     * Binds MusicItem rows and previews them with a single shared MediaPlayer. Taps go through
     * playItem, seek-bar moves go through seekFromBar, and MediaPlayer callbacks start and stop
     * the progressUpdater loop.
     */
    static final class MusicAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        private final LayoutInflater inflater;
        private final List<MusicItem> items;
        private final RecyclerView recyclerView;
        private final MediaPlayer player;
        /**
         * Holds one saved start offset in milliseconds per item, indexed by adapter position. Only
         * seekFromBar writes it; it is read as the seek target when an item starts and as the
         * offset returned to the caller.
         */
        private final int[] progresses;

        /**
         * A value of -1 means none. playingPosition is the row whose audio is loaded or loading,
         * while selectedPosition is the last tapped row and stays set after playback stops.
         */
        private int playingPosition = -1;
        private int selectedPosition = -1;
        /**
         * Track length in ms once prepared, and -1 otherwise. It guards the seek arithmetic and
         * the time display.
         */
        private int duration=-1;
        private final Handler handler = new Handler();

        public MusicAdapter(final Activity activity, final RecyclerView listView, final List<MusicItem> list) {
            this.activity = activity;
            inflater = activity.getLayoutInflater();
            // getItemId returns the position itself as the id.
            setHasStableIds(true);
            items = list;
            recyclerView=listView;
            if(items==null){
                progresses=null;
            }else{
                final long []p=new long[items.size()];
                progresses=new int[items.size()];
                Arrays.fill(progresses,0);
            }
            player=new MediaPlayer();
            player.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(final MediaPlayer mp) {
                    // Playback may have been toggled off or stopped before the asynchronous
                    // prepare finished; in that case nothing starts.
                    if(playingPosition<0){
                        return;
                    }
                    // Resumes from the item's saved offset, which is 0 unless the seek bar moved
                    // it.
                    mp.seekTo(progresses[playingPosition]);
                    mp.start();
                    duration=mp.getDuration();
                    // Clears pending callbacks first so that only one progress loop is ever
                    // scheduled.
                    handler.removeCallbacksAndMessages(null);
                    handler.post(progressUpdater);
                    notifyDataSetChanged();
                }
            });
            player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public final void onCompletion(final MediaPlayer mp) {
                    // Returns the player to its idle state so a later playItem can set a new data
                    // source. Clearing the position and the Handler ends the progress loop.
                    mp.reset();
                    playingPosition=-1;
                    duration=-1;
                    handler.removeCallbacksAndMessages(null);
                    notifyDataSetChanged();
                }
            });
        }

        /**
         * Every 50 ms, refreshes the playing row's elapsed text and seek bar. It returns without
         * reposting once playingPosition is negative, which ends the loop. A row scrolled off
         * screen yields a null holder and is skipped while the loop continues.
         */
        private final Runnable progressUpdater=new Runnable() {
            @Override
            public void run() {
                if(playingPosition<0){
                    return;
                }else{
                    if(duration>0){
                        try {
                            final MusicViewHolder viewHolder=(MusicViewHolder) recyclerView.findViewHolderForAdapterPosition(playingPosition);
                            if(viewHolder!=null){
                                final int cur=player.getCurrentPosition();
                                final String timeStr=formatMillis(cur);
                                viewHolder.playingText.setText(timeStr);
                                // Scales elapsed time to the bar's range. For example, 30000 ms
                                // elapsed of 120000 on a bar with max 100 gives progress 25.
                                final int progress = cur * viewHolder.seekBar.getMax() / duration;
                                viewHolder.seekBar.setProgress(progress);
                            }
                        }catch (final Exception e){
                            e.printStackTrace();
                        }
                    }
                }

                handler.removeCallbacksAndMessages(null);
                handler.postDelayed(this,50);
            }
        };

        /**
         * Tapping the row that is playing toggles it off; tapping any other row starts
         * asynchronous preparation, and onPrepared begins playback. The tapped row becomes the
         * selection either way.
         */
        public static void playItem(final MusicAdapter adapter, final MusicViewHolder viewHolder) {
            adapter.selectedPosition = viewHolder.getAdapterPosition();
            adapter.handler.removeCallbacksAndMessages(null);
            final MediaPlayer player = adapter.player;
            // MediaPlayer accepts setDataSource only in the idle state, so reset must come before
            // it.
            player.reset();

            if (adapter.selectedPosition == adapter.playingPosition) {
                adapter.playingPosition = -1;
            } else {
                adapter.playingPosition = adapter.selectedPosition;
                try {
                    player.setDataSource(adapter.items.get(adapter.playingPosition).path);
                    player.prepareAsync();
                } catch (final IOException e) {
                    e.printStackTrace();
                    // On a load failure the row stays selected but does not play.
                    adapter.playingPosition = -1;
                }
            }
            // Clears duration so rows bind with empty time text until onPrepared sets it.
            adapter.duration=-1;
            adapter.notifyDataSetChanged();
        }

        public final MusicItem getSelectedItem() {
            if(selectedPosition<0){
                return null;
            }else{
                return items.get(selectedPosition);
            }
        }

        public final int getSelectedProgress() {
            if(selectedPosition<0){
                return 0;
            }else{
                return progresses[selectedPosition];
            }
        }

        /**
         * Pauses and resets only while audio is actually playing, but clears the position in every
         * case. A prepare still in flight therefore finds playingPosition at -1 in onPrepared and
         * does not start.
         */
        public final void stopPlayback() {
            if(player.isPlaying()){
                player.pause();
                player.reset();
            }
            playingPosition=-1;
            duration=-1;
            notifyDataSetChanged();
        }

        public final void release() {
            player.release();
        }

        @Override
        public final int getItemCount() {
            return items==null?0:items.size();
        }

        @Override
        public final long getItemId(int i) {
            return i;
        }

        @Override
        public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {
            final MusicViewHolder viewHolder = (MusicViewHolder) holder;
            final MusicItem info = items.get(position);

            // Only the playing row shows the pause icon and the progress area; its total time
            // appears once duration is known.
            if (position == playingPosition) {
                viewHolder.playIcon.setImageResource(R.drawable.show_music_pause_small);
                viewHolder.playingLayout.setVisibility(View.VISIBLE);
                if (duration>=0) {
                    viewHolder.timeView.setText(formatMillis(duration));
                } else {
                    viewHolder.timeView.setText("");
                }
            } else {
                viewHolder.playIcon.setImageResource(R.drawable.show_music_play_small);
                viewHolder.playingLayout.setVisibility(View.GONE);
                viewHolder.timeView.setText("");
            }
            viewHolder.titleView.setText(info.title);

            if (position == selectedPosition) {
                // A theme color of 0 means none is set, and selection_start is used instead.
                // Otherwise the theme color's RGB is kept and alpha is forced to 0x8f, so
                // 0xff2196f3 becomes 0x8f2196f3.
                int c = DeviceInfo.getThemeColor();
                if (c == 0) {
                    c = ContextCompat.getColor(activity, R.color.selection_start);
                    viewHolder.itemView.setBackgroundColor(c);
                } else {
                    c = (c & 0x00ffffff) | 0x8f000000;
                    viewHolder.itemView.setBackgroundColor(c);
                }

            } else {
                viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
            }


        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
            final View v=inflater.inflate(R.layout.show_sub_music_item, parent, false);
            final MusicViewHolder holder=new MusicViewHolder(v);
            // Listeners are attached once per holder at creation, not on each bind, and read the
            // holder's current position when they fire.
            v.setOnClickListener(new MusicItemClickListener(this,holder));
            holder.seekBar.setOnSeekBarChangeListener(new MusicSeekBarListener(this));
            return holder;
        }

        static String formatTime(final int millis){
            return formatMillis(millis);
        }

        /**
         * Truncates to whole seconds and does not wrap hours: 125000 ms gives "02:05" and 3700000
         * ms gives "61:40". Locale.ENGLISH keeps the digits ASCII.
         */
        private static String formatMillis(final int millis){
            final Locale l= Locale.ENGLISH;
            final int sec=millis/1000;
            return String.format(l, "%02d:%02d", sec/60, sec%60);
        }

        /**
         * These static accessors expose adapter and holder state to the listener classes created
         * in onCreateViewHolder.
         */
        static Handler getHandler(final MusicAdapter adapter) {
            return adapter.handler;
        }

        static MediaPlayer getPlayer(final MusicAdapter adapter) {
            return adapter.player;
        }

        static int getDuration(final MusicAdapter adapter) {
            return adapter.duration;
        }

        static int getPlayingPosition(final MusicAdapter adapter) {
            return adapter.playingPosition;
        }

        static RecyclerView getRecyclerView(final MusicAdapter adapter) {
            return adapter.recyclerView;
        }

        static int[] getProgresses(final MusicAdapter adapter) {
            return adapter.progresses;
        }

        static void setDuration(final MusicAdapter adapter, final int duration) {
            adapter.duration = duration;
        }

        static void resetPlayingPosition(final MusicAdapter adapter) {
            adapter.playingPosition = -1;
        }

        static Runnable getProgressUpdater(final MusicAdapter adapter) {
            return adapter.progressUpdater;
        }

        static void seekFromBar(final MusicAdapter adapter, final SeekBar seekBar, final int progress) {
            // Ignored unless a track is playing and prepared. For example, progress 50 of max 100
            // on a 200000 ms track gives 100000, which is stored as the item's offset and sought
            // to.
            if(adapter.playingPosition>=0&&adapter.duration>=0){
                final int pp=progress*adapter.duration/seekBar.getMax();
                adapter.progresses[adapter.playingPosition]=pp;
                adapter.player.seekTo(pp);
            }
        }
    }

    /**
     * Caches the row views once per inflated item; the static getters give the listener classes
     * access to them.
     */
    static final class MusicViewHolder extends RecyclerView.ViewHolder {
        public static final int itemType=0;
        private final View playingLayout;
        private final ImageView playIcon;
        private final TextView titleView, timeView, playingText;
        private final SeekBar seekBar;
        public MusicViewHolder(final View itemView) {
            super(itemView);
            playingLayout=itemView.findViewById(R.id.layout_playing);
            playIcon=(ImageView) itemView.findViewById(R.id.iv);
            titleView=(TextView) itemView.findViewById(R.id.tv_title);
            timeView=(TextView) itemView.findViewById(R.id.tv_time);
            seekBar=(SeekBar) itemView.findViewById(R.id.sb_playing);
            playingText=(TextView) itemView.findViewById(R.id.tv_playing);
        }

        static TextView getTimeView(final MusicViewHolder holder) {
            return holder.timeView;
        }

        static ImageView getPlayIcon(final MusicViewHolder holder) {
            return holder.playIcon;
        }

        static View getPlayingLayout(final MusicViewHolder holder) {
            return holder.playingLayout;
        }

        static TextView getPlayingText(final MusicViewHolder holder) {
            return holder.playingText;
        }

        static TextView getTitleView(final MusicViewHolder holder) {
            return holder.titleView;
        }

        static SeekBar getSeekBar(final MusicViewHolder holder) {
            return holder.seekBar;
        }
    }

}
