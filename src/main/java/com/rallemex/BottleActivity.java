/*
 * Hosts the bottle feature: the activity sets up an edge-to-edge window, places a home fragment in
 * one container and switches its floating buttons and toolbar to match whichever fragment is
 * resumed there. Static helpers keep two per-account position slots in SharedPreferences and an
 * in-memory profile cache backed by BottleStore. BottleViewModel pages bottles from a fetch
 * request into per-group lists on a background executor, stores each page locally and publishes
 * copies through LiveData. VoicePlayer downloads or reads a voice file, decodes it to 8000 Hz
 * 16-bit PCM off the main thread and plays it through a static AudioTrack, one URL at a time.
 * readyTrigger is posted from onCreate when both slots already hold a value; otherwise
 * SlotInitTask is started on the executor.
 */
package com.rallemex;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.ColorStateList;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.collection.SparseArrayCompat;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;

import com.melrabex.chatroulette.media.Codec;
import com.google.android.material.floatingactionbutton.FloatingActionButton;
import com.velbetro.sayhi.AppConfig;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.bottle.R;

import common.customview.RelaxAnimView;
import common.utils.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

import bottleui.BadgeMapper;
import bottleui.BadgeObserver;
import bottleui.BottleClickListener;
import bottleui.ExitClickListener;
import bottleui.FragmentResultHandler;
import bottleui.GenderClickListener;
import bottleui.GenderObserver;
import bottleui.InsetsListener;
import bottleui.ReportItemClickListener;
import bottleui.SlotInitTask;
import bottleui.VoicePlayerLifecycleObserver;
import callback.ResultCallback;
import common.customview.CustomAlertBuilder;
import locale.LanguageHelper;
import storage.BottleStore;

public class BottleActivity extends AppCompatActivity {

    public static final int[] COLORS = {
            -1223864, -12845158, -12849153, -5317, -11428973};

    /**
     * Reads slot 1 from the preferences file named after the current account number, so each
     * account has its own slots. Returns {position, retrieveTime}, with -1 for any value never
     * written; the int position is widened into the long array.
     */
    public static long[] readSlot1(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "bottle" + AppPrefs.getHiNo(context), MODE_PRIVATE);
        return new long[]{prefs.getInt("p1", -1), prefs.getLong("p1r", -1)};
    }

    /**
     * Writes both slot 1 values in one edit; apply() saves asynchronously, so a read right after
     * sees the in-memory value.
     */
    public static void writeSlot1(Context context, int position, long retrieveTime) {
        SharedPreferences prefs = context.getSharedPreferences(
                "bottle" + AppPrefs.getHiNo(context), MODE_PRIVATE);
        prefs.edit().putInt("p1", position).putLong("p1r", retrieveTime).apply();
    }

    /**
     * Same layout as readSlot1 but under the p2 keys; onCreate treats -1 in either slot's position
     * as uninitialised.
     */
    public static long[] readSlot2(Context context) {
        SharedPreferences prefs = context.getSharedPreferences(
                "bottle" + AppPrefs.getHiNo(context), MODE_PRIVATE);
        return new long[]{prefs.getInt("p2", -1), prefs.getLong("p2r", -1)};
    }

    public static void writeSlot2(Activity context, int position, long retrieveTime) {
        SharedPreferences prefs = context.getSharedPreferences(
                "bottle" + AppPrefs.getHiNo(context), MODE_PRIVATE);
        prefs.edit().putInt("p2", position).putLong("p2r", retrieveTime).apply();
    }

    /**
     * Synchronized on the class so the shared HashMap is never touched by two threads at once.
     * Returns null for an empty id or when BottleStore has no JSON for it. If the JSON fails to
     * parse, nothing is cached, so cache.get returns null and the next call tries the store again.
     */
    public static synchronized BottleData.Profile loadBean(Context context, String bossId) {
        if (TextUtils.isEmpty(bossId)) return null;
        final HashMap<String, BottleData.Profile> cache = beanCache;
        if (!cache.containsKey(bossId)) {
            final String s = BottleStore.getInstance(context).getProfileJson(bossId);
            if (TextUtils.isEmpty(s)) return null;
            try {
                cache.put(bossId, BottleData.parseProfile(new JSONObject(s)));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return cache.get(bossId);
    }

    /**
     * The bean must be non-null, since its id is read first; an empty id is not cached.
     */
    public static synchronized void cacheBean(BottleData.Profile bean) {
        if (!TextUtils.isEmpty(bean.id)) beanCache.put(bean.id, bean);
    }

    /**
     * Shared by loadBean and cacheBean and only accessed under the class lock those synchronized
     * static methods hold.
     */
    private static final HashMap<String, BottleData.Profile> beanCache = new HashMap<>();

    public final IntLiveData countData = new IntLiveData();

    /**
     * Draws a red circle with a white count in the top corner of the anchor view's bounds; counts
     * of 100 and above show as "99+".
     */
    public static final class BadgeDrawable extends Drawable {
        private final View anchor;
        private final Paint textPaint;
        private final String text;
        private final int radius;
        private final Rect textBounds = new Rect();
        private final Paint circlePaint;

        public BadgeDrawable(Context context, ImageView anchor, int count) {
            this.anchor = anchor;
            textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            float textSize = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP,
                    12f, context.getResources().getDisplayMetrics());
            textPaint.setTypeface(Typeface.DEFAULT_BOLD);
            textPaint.setColor(0xFFFFFFFF);
            textPaint.setTextSize(textSize);
            textPaint.setTextAlign(Paint.Align.LEFT);
            String text = "99+";
            if (count < 100) text = String.valueOf(count);

            this.text = text;
            textPaint.getTextBounds(text, 0, text.length(), textBounds);

            // The radius ends up equal to the larger of the text's width and height, so the
            // circle's diameter is twice the text's larger side.
            radius = Math.max(textBounds.width(), textBounds.height()) * 2 / 2;
            circlePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            circlePaint.setColor(Color.RED);
            circlePaint.setStyle(Paint.Style.FILL);
        }

        @Override
        public final void draw(Canvas canvas) {
            // the badge sits at the start edge in RTL layouts, at the end edge otherwise
            int width = anchor.getLayoutDirection() == View.LAYOUT_DIRECTION_RTL
                    ? 0 : anchor.getWidth() - radius * 2;
            canvas.drawCircle(width + radius, radius, radius, circlePaint);
            // Subtracting the bounds' left and bottom offsets centres the glyphs' actual ink box
            // in the circle rather than the text origin; for example a bounds box 10 wide with
            // left 1 in a radius of 14 gives textX = 14 - 5 - 1 = 8.
            float textX = radius - textBounds.width() / 2f - textBounds.left;
            float textY = radius + textBounds.height() / 2f - textBounds.bottom;
            canvas.drawText(text, width + textX, textY, textPaint);
        }

        /**
         * Alpha and colour filters are ignored, so the badge always draws at full opacity.
         */
        @Override
        public final void setAlpha(int i) {
        }

        @Override
        public final void setColorFilter(ColorFilter colorFilter) {
        }

        @Override
        public final int getOpacity() {
            return PixelFormat.TRANSLUCENT;
        }
    }

    @Override
    protected final void attachBaseContext(Context c) {
        super.attachBaseContext(c);
        // Runs right after the base context is attached, so the app's language setting is in place
        // before any resources are loaded in onCreate.
        LanguageHelper.apply(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        final Window window = getWindow();
        // Night mode decides the status bar icons: only a light theme on API 23+ asks for dark
        // icons, because SYSTEM_UI_FLAG_LIGHT_STATUS_BAR needs API 23.
        boolean dark = (getResources().getConfiguration().uiMode
                & Configuration.UI_MODE_NIGHT_MASK) == Configuration.UI_MODE_NIGHT_YES;
        window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS
                | WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        if (!dark && Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                            | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        } else {
            window.getDecorView().setSystemUiVisibility(
                    View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN | View.SYSTEM_UI_FLAG_LAYOUT_STABLE);
        }
        window.setStatusBarColor(Color.TRANSPARENT);
        // The content draws behind the system bars, so insets are handled by the listeners
        // registered on rootLayout below.
        WindowCompat.setDecorFitsSystemWindows(getWindow(), false);
        setContentView(R.layout.activity_bottle_main);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        {
            // Fetches the background bitmap into Glide's cache early so the fragment that shows it
            // later can load it without waiting.
            Glide.with(this)
                    .asBitmap().load(BottleData.backgroundImage).preload();
        }

        final FloatingActionButton listButton = findViewById(R.id.float_action_list);
        listButton.setOnClickListener(new ListClickListener(this, 1));

        final FloatingActionButton exitButton = findViewById(R.id.float_action_exit);
        exitButton.setOnClickListener(new ExitClickListener(this));

        //for change gender
        final MutableLiveData<Integer> genderLive = new MutableLiveData<>();
        // The click listener posts the new gender into genderLive and the observer updates the
        // button's look, so the button always follows the LiveData value.
        final FloatingActionButton genderButton = findViewById(R.id.float_action_gender);
        genderButton.setOnClickListener(new GenderClickListener(this, genderLive));
        genderLive.observe(this, new GenderObserver(genderButton));

        final View rootLayout = findViewById(R.id.layout_total);
        boolean supportEffect = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        // ViewModelProvider(this) returns the same instance for this activity, so the animation
        // callback, the insets listener and the observer below all share one InsetsViewModel.
        InsetsSupport.InsetsViewModel viewModel = new ViewModelProvider(this).get(InsetsSupport.InsetsViewModel.class);
        // Insets animation callbacks are attached only on API 30+; the flag is also passed to
        // InsetsListener so it can tell which path is active.
        if (supportEffect) {
            ViewCompat.setWindowInsetsAnimationCallback(rootLayout, new PickAvatarListener(viewModel, rootLayout));
        }
        ViewCompat.setOnApplyWindowInsetsListener(rootLayout, new InsetsListener(supportEffect, viewModel));
        BottleClickListener listener = new BottleClickListener(this, listButton, exitButton,
                genderButton, toolbar, rootLayout);

        // BottleClickListener is also an observer of the shared insets, so it gets each inset
        // update for the views passed to it.
        new ViewModelProvider(BottleActivity.this).get(InsetsSupport.InsetsViewModel.class).getInsets().observe(
                BottleActivity.this, listener);

        final RelaxAnimView iv = findViewById(R.id.iv);
        iv.setTransitionName("icon");
        iv.setSquare(true);
        Glide.with(this).load(AppConfig.siteUrl + "bottle")
                .transition(com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions.withCrossFade()).into(iv);
        // Called before getGender is read on the next statement, so the posted gender comes from
        // initialised data.
        BottleData.init(BottleActivity.this); // make sure load

        //set gender
        genderLive.postValue(BottleData.getGender());


        // skip if restarted
        if (getSupportFragmentManager().findFragmentById(R.id.main_content) == null) {
            String sharedText = null;
            if (getIntent() != null) {
                sharedText = getIntent().getStringExtra(Intent.EXTRA_TEXT);
            }
            // Adds the home fragment only on a fresh start; after recreation the FragmentManager
            // restores whatever was in main_content.
            getSupportFragmentManager().beginTransaction()
                    .add(R.id.main_content, new BottleHomeFragment()).commit();

            // Text shared into the activity opens the edit fragment on top of home, and the "main"
            // back stack entry lets back return to home.
            if (!TextUtils.isEmpty(sharedText)) {
                Bundle args = new Bundle();
                args.putString(Intent.EXTRA_TEXT, sharedText);
                args.putBoolean(Intent.EXTRA_KEY_EVENT, false);
                Fragment editFragment = new BottleEditFragment();
                editFragment.setArguments(args);
                getSupportFragmentManager().beginTransaction().addToBackStack("main").setCustomAnimations(0, R.anim.rns_default_exit_out, 0, R.anim.rns_default_exit_out)
                        .replace(R.id.main_content, editFragment, null).commit();
            }
            // A -1 position in either slot means it was never written, so SlotInitTask fills them
            // in the background; otherwise readyTrigger is posted at once and its observers can go
            // ahead.
            long[] array = readSlot2(BottleActivity.this);
            long[] array2 = readSlot1(BottleActivity.this);
            if (array[0] == -1 || array2[0] == -1) {
                AppConfig.executor.execute(new SlotInitTask(this, 0));
            } else {
                readyTrigger.postValue(new Object());
            }
        }

        // Not recursive, so only fragments added directly to this activity's FragmentManager are
        // seen; each branch also checks that the fragment sits in main_content.
        getSupportFragmentManager().registerFragmentLifecycleCallbacks(new FragmentManager.FragmentLifecycleCallbacks() {

            @Override
            public final void onFragmentResumed(FragmentManager fm, Fragment f) {
                // Each resumed fragment resets all three buttons, so the visible set never depends
                // on the fragment shown before it.
                if (f.getId() == R.id.main_content) {
                    if (f instanceof BottleChatsFragment) {
                        try {
                            // If a resource lookup throws, the icon or tint stays as it was, but
                            // the button is still shown below.
                            listButton.setImageResource(R.drawable.bottle_icon_sail);
                            listButton.setBackgroundTintList(ColorStateList.valueOf(
                                    getResources().getColor(com.velbetro.sayhi.R.color.clein_blue)));
                        } catch (Resources.NotFoundException e) {
                        }
                        listButton.show();
                        exitButton.hide();
                        genderButton.hide();
                    } else if (f instanceof BottleHomeFragment) {
                        try {
                            listButton.setImageResource(R.drawable.bottle_icon_chats);
                            listButton.setBackgroundTintList(ColorStateList.valueOf(0xFF00A996));
                        } catch (Resources.NotFoundException e) {
                        }
                        listButton.show();
                        exitButton.show();
                        genderButton.show();
                    } else {
                        listButton.hide();
                        exitButton.hide();
                        genderButton.hide();
                    }

                    // The action bar is shown only for the edit fragment; the toolbar is adjusted
                    // in a post so it runs after the current layout pass.
                    if (f instanceof BottleEditFragment) {
                        getSupportActionBar().show();
                        toolbar.post(new ToolbarPostTask(BottleActivity.this, 0));
                    } else {
                        getSupportActionBar().hide();
                    }
                }
            }

            @Override
            public final void onFragmentStopped(FragmentManager fm, Fragment f) {
                // The header image is hidden while home is stopped and shown again in
                // onFragmentStarted, so it is visible only together with home.
                if (f.getId() == R.id.main_content) {
                    if (f instanceof BottleHomeFragment) {
                        iv.setVisibility(View.INVISIBLE);
                    }
                }
            }

            @Override
            public final void onFragmentStarted(FragmentManager fm, Fragment f) {
                if (f.getId() == R.id.main_content) {
                    if (f instanceof BottleHomeFragment) {
                        iv.setVisibility(View.VISIBLE);
                    }
                }
            }
        }, false);

        final BottleStore db = BottleStore.getInstance(this);
        // The unread count from the store is mapped through BadgeMapper and the result drives the
        // badge on the list button; both are bound to this activity's lifecycle.
        androidx.lifecycle.Transformations.map(db.unreadCount, new BadgeMapper(db))
                .observe(this, new BadgeObserver(this, listButton));

        //receive callbacks from other fragments
        FragmentResultHandler fragReultListener = new FragmentResultHandler(this);
        // All five result keys go to one handler, which must tell them apart by key; the listeners
        // live as long as this activity's lifecycle.
        getSupportFragmentManager().setFragmentResultListener("edit", this, fragReultListener);
        getSupportFragmentManager().setFragmentResultListener("view", this, fragReultListener);
        getSupportFragmentManager().setFragmentResultListener("blist", this, fragReultListener);
        getSupportFragmentManager().setFragmentResultListener("vchat", this, fragReultListener);
        getSupportFragmentManager().setFragmentResultListener("exit", this, fragReultListener);
    }

    public static final class IntLiveData extends androidx.lifecycle.MutableLiveData<Integer> {
        /**
         * LiveData.setValue may only be called on the main thread; the int is boxed to Integer
         * here.
         */
        public final void setIntValue(int i) {
            super.setValue(i);
        }
    }

    @Override
    public final boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The toolbar's up arrow is routed through the back dispatcher so it pops the same way
            // a system back press does.
            getOnBackPressedDispatcher().onBackPressed();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Plays one voice message at a time; state is 1 when idle, 2 while loading and decoding, and 3
     * while playing, and each change is mirrored to stateLive.
     */
    public static final class VoicePlayer {

        private final Fragment fragment;
        private final Context context;
        String playingUrl = null;
        private int state = 1;
        AudioTrack track = null;

        public final MutableLiveData<String> currentUrl = new MutableLiveData<>();
        public final MutableLiveData<Integer> stateLive = new MutableLiveData<>();
        /**
         * Created in the constructor, so it posts onto the Looper of the thread that built the
         * player, where the LiveData setValue calls in startTrack and stop must run.
         */
        final Handler handler;


        /**
         * Must be built once the fragment's view exists, since getViewLifecycleOwner throws
         * otherwise; the observer then follows the view lifecycle rather than the fragment's.
         */
        public VoicePlayer(Fragment fragment) {
            this.fragment = fragment;
            this.context = fragment.requireContext();
            this.handler = new Handler();
            fragment.getViewLifecycleOwner().getLifecycle().addObserver(new VoicePlayerLifecycleObserver(this));
        }


        /**
         * Acts as a toggle: any playing URL is stopped first, and asking again for that same URL
         * returns false, so a second tap only stops. For example with A playing, switchUrl(A)
         * stops and returns false, while switchUrl(B) stops A, stores B, sets state 2 and returns
         * true.
         */
        private boolean switchUrl(String url) {
            final String prevUrl = playingUrl;
            if (!TextUtils.isEmpty(prevUrl)) {
                stop();
                if (TextUtils.equals(url, prevUrl)) return false;
            }

            if (TextUtils.isEmpty(url)) return false;
            playingUrl = url;
            state = 2;
            currentUrl.setValue(url);
            stateLive.setValue(state);
            return true;
        }

        /**
         * Downloads filePath through Glide's cache; a failure posts LoadFailedTask to the handler,
         * and a ready file is handed to DecodeTask on the executor.
         */
        public final void playUrl(final String url, final String filePath) {
            if (!switchUrl(url)) return;

            final RequestListener<File> requestListener
                    = new RequestListener<>() {
                @Override
                public final boolean onLoadFailed(GlideException e, Object model, Target<File> target,
                        boolean isFirstResource) {
                    handler.post(new LoadFailedTask(0, VoicePlayer.this, url));
                    return false;
                }

                @Override
                public final boolean onResourceReady(File file, Object model, Target<File> target,
                        com.bumptech.glide.load.DataSource dataSource, boolean isFirstResource) {
                    AppConfig.executor.execute(new DecodeTask(VoicePlayer.this, url, file));
                    // Returning false lets Glide go on to deliver the result to its target as
                    // well.
                    return false;
                }
            };
            if (fragment == null) {
                Glide.with(context).downloadOnly().load(filePath).listener(requestListener).submit();
            } else {
                Glide.with(fragment).downloadOnly().load(filePath).listener(requestListener).submit();
            }
        }

        public final void playFile(final File file, final String url) {
            if (!switchUrl(url)) return;
            // Decoding runs on the executor; the result is handed back through the handler so the
            // track is started on the handler's thread.
            AppConfig.executor.execute(() -> {
                final AudioTrack track = decodeToTrack(file);
                handler.post(() -> {
                    // If another URL was chosen or playback stopped while decoding, the decoded
                    // track is released instead of played.
                    if (TextUtils.equals(url, playingUrl)) {
                        startTrack(track);
                    } else if (track != null) {
                        track.release();
                    }
                });
            });
        }

        final AudioTrack decodeToTrack(File file) {
            AudioTrack track;
            try {
                byte[] opus = AppUtils.readFileFully(file);
                // Allocates the PCM buffer from the compressed length: for 3800 bytes, 3800 / 38 =
                // 100 (integer division drops any remainder), times 20 is 2000, divided by 1000 is
                // 2.0, times the 8000 sample rate is 16000 samples, and the shift doubles that to
                // 32000 bytes for 16-bit samples.
                int sizeInBytes = (int) (opus.length / 38 * 20 / 1000f * 8000) << 1;
                byte[] pcm = new byte[sizeInBytes];
                Codec.getInstance().decode(opus, 0, opus.length, pcm, 0);
                // MODE_STATIC takes the whole buffer up front, so the buffer size is the full PCM
                // length and the single write below loads all of it before play.
                track = new AudioTrack(AudioManager.STREAM_MUSIC, 8000,
                        AudioFormat.CHANNEL_CONFIGURATION_MONO, AudioFormat.ENCODING_PCM_16BIT, pcm.length,
                        AudioTrack.MODE_STATIC);
                track.write(pcm, 0, pcm.length);
                // The marker is set at 50/51 of the frames, each frame being two bytes of mono
                // 16-bit audio; 32000 bytes give 16000 frames and a marker at 800000 / 51 = 15686,
                // and FinishListener receives it.
                track.setNotificationMarkerPosition(((pcm.length >> 1) * 50) / 51);
                track.setPlaybackPositionUpdateListener(new FinishListener(this, track));
            } catch (Exception e) {
                track = null;
                e.printStackTrace();
                e.printStackTrace();
            }
            return track;
        }

        /**
         * A track is started only while state is still 2; if stop ran in the meantime the new
         * track is released so no AudioTrack is left unreleased.
         */
        final void startTrack(AudioTrack track) {
            if (track == null) {
                stop();
            } else if (state == 2) {
                this.track = track;
                track.play();
                state = 3;
                stateLive.setValue(3);
            } else {
                track.release();
            }
        }

        public final int getState() {
            return state;
        }

        /**
         * Releases the native track and resets to idle; currentUrl becomes an empty string rather
         * than null. Uses setValue, so it must run on the main thread.
         */
        public final void stop() {
            if (track != null) {
                track.release();
                track = null;
            }
            playingUrl = null;
            state = 1;
            currentUrl.setValue("");
            stateLive.setValue(state);
        }
    }

    /**
     * The three labels are passed to the item listener as well, so a chosen index can be matched
     * to its text before the callback is called.
     */
    public static void showReportDialog(final FragmentActivity activity, final ResultCallback callback) {
        String[] array = new String[]{activity.getString(com.velbetro.sayhi.R.string.show_abuse_porn),
                activity.getString(com.velbetro.sayhi.R.string.show_abuse_spam),
                activity.getString(com.velbetro.sayhi.R.string.delete_account_reason6)};
        new CustomAlertBuilder(1, activity, true)
                .setTitle(com.velbetro.sayhi.R.string.report_abuse)
                .setItems(array, new ReportItemClickListener(activity, callback, array)).show();
    }

    /**
     * Groups are created lazily by key; getItems and getStatus always use group 1, while loadGroup
     * may create others.
     */
    public static final class BottleViewModel extends ViewModel {
        private final SparseArrayCompat<BottleGroup> groups = new SparseArrayCompat<>(2);
        private BottleData.Bottle selected;

        public final void clear() {
            groups.clear();
        }

        /**
         * Returns right after the first removal, which ends the for-each before it could throw
         * ConcurrentModificationException; the posted list is a copy so observers never share the
         * locked list.
         */
        public final void removeItem(final String bottleKey) {
            for (int j = 0; j < groups.size(); j++) {
                final BottleGroup group = groups.valueAt(j);
                synchronized (group.bottles) {
                    for (BottleData.Bottle bottle : group.bottles) {
                        if (TextUtils.equals(bottleKey, bottle.id)) {
                            group.bottles.remove(bottle);
                            group.items.postValue(new ArrayList<>(group.bottles));
                            return;
                        }
                    }
                }
            }
        }

        public final BottleData.Bottle getSelected() {
            return selected;
        }

        public final MutableLiveData<ArrayList<BottleData.Bottle>> getItems() {
            if (!groups.containsKey(1)) groups.put(1, new BottleGroup(1));
            return groups.get(1, null).items;
        }

        public final MutableLiveData<int[]> getStatus() {
            if (!groups.containsKey(1)) groups.put(1, new BottleGroup(1));
            return groups.get(1, null).status;
        }

        /**
         * Returns whether the first bottle with this id, searched across every group, has state 3;
         * an unknown id gives false.
         */
        public final boolean isAccepted(final String bottleKey) {
            for (int j = 0; j < groups.size(); j++) {
                final BottleGroup group = groups.valueAt(j);
                synchronized (group.bottles) {
                    for (BottleData.Bottle bottle : group.bottles) {
                        if (TextUtils.equals(bottleKey, bottle.id)) {
                            return bottle.state == 3;
                        }
                    }
                }
            }
            return false;
        }

        public final void loadGroup(final Context context, final boolean more, final int group) {
            if (!groups.containsKey(group)) groups.put(group, new BottleGroup(group));
            groups.get(group, null).load(context, more);
        }

        public final void setSelected(BottleData.Bottle bean) {
            this.selected = bean;
        }

        /**
         * Keeps one group's bottles in loading order; the list is locked whenever the background
         * load appends to it or a copy is made for observers.
         */
        private static final class BottleGroup {

            private final ArrayList<BottleData.Bottle> bottles = new ArrayList<>();
            public final MutableLiveData<ArrayList<BottleData.Bottle>> items = new MutableLiveData<>();
            public final MutableLiveData<int[]> status = new MutableLiveData<>();
            public final int group;
            public volatile boolean loading = false;
            public volatile boolean exhausted = false;

            public BottleGroup(final int group) {
                this.group = group;
            }

            /**
             * Skips when a load is running, the last page came back empty, or items already exist
             * and no further page was asked for. Paging uses the time of the last bottle as the
             * cursor, or -1 for the first page.
             */
            public final void load(final Context context, final boolean more) {
                if (loading || exhausted || (bottles.size() > 0 && !more)) return;
                final BottleStore localdb = BottleStore.getInstance(context);
                final BottleGroup that = this;
                final int type = group == 1 ? 1 : 2;
                final long cursor = bottles.size() > 0 ? bottles.get(bottles.size() - 1).time : -1;
                loading = true;
                // Status [1] means a load is in progress; when it ends, status becomes [0,
                // result].
                status.postValue(new int[]{1});
                AppConfig.executor.execute(() -> {
                    final BottleData.FetchBottlesRequest gj = new BottleData.FetchBottlesRequest(type, cursor);
                    final int result = gj.getJSONResult();
                    final ArrayList<BottleData.Bottle> bs = that.bottles;
                    // Only result 0 changes anything; any other result leaves the list as it was
                    // but still clears loading, so the load can be tried again.
                    if (result == 0) {
                        for (androidx.core.util.Pair<JSONObject, Long> entry : gj.getProfiles()) {
                            BottleData.Profile cu = BottleData.parseProfile(entry.first);
                            String gId = cu.id;
                            String json = entry.first.toString();
                            // A profile is put in the memory cache only when the store reports it
                            // saved.
                            if (localdb.saveProfile(entry.second, gId, json)) {
                                cacheBean(cu);
                            }
                        }

                        ArrayList<BottleData.Bottle> gs = gj.getBottles();
                        for (BottleData.Bottle g : gs) {
                            String gId = g.id;
                            String uId = g.profile == null ? null : g.profile.id;
                            String json = g.content;
                            long updated = g.time;
                            // Group 1 bottles are stored with type 5 and the true flag, others
                            // with type 6; in memory only group 1 bottles get their type changed
                            // to 5.
                            localdb.saveBottle(that.group == 1 ? 5 : 6,
                                    updated, gId, uId, json, that.group == 1);
                            if (that.group == 1) g.type = 5;
                        }
                        synchronized (bs) {
                            bs.addAll(gs);
                        }
                        // An empty page marks the group exhausted, and every later load call then
                        // returns at once.
                        that.exhausted = (gs.size() == 0);
                    }
                    this.status.postValue(new int[]{0, result});
                    that.loading = false;
                    synchronized (bs) {
                        // A copy is posted under the lock so observers never see the list while it
                        // is being appended.
                        this.items.postValue(new ArrayList<>(bs));
                    }
                });
            }
        }
    }

    /**
     * Static, so it outlives any single activity, and a LiveData observer attached later still
     * receives the last posted value.
     */
    public static final MutableLiveData<Object> readyTrigger = new MutableLiveData<>();
}
