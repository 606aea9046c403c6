/*
 * Lets the user set up an upload of a recorded video held in AppConfig.cacheDir. The video plays
 * in a SurfaceView, background music can be picked from a shared downloadable list or a local
 * picker, and a price, title and three options can be set. On confirm, a chosen track is first
 * mixed into the video file on a worker thread, and then submitUpload hands the settings to
 * UploadShowTask on AppConfig.executor. The activity, its adapter and the download callbacks share
 * selectedMusicPath, seekPosition and the two MediaPlayers. The preview player exists only while
 * the surface does, and it restarts the music whenever the video is prepared or loops.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.PorterDuff;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.velbetro.sayhi.ListLayoutFactory;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.DismissClickListener;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import callback.ResultCallback;

import common.customview.AspectFrameLayout;
import common.customview.CustomAlertBuilder;
import common.utils.AppUtils;
import common.utils.DensityUtils;

import df.ActivityNavigator;
import df.NetworkUtil;
import df.VideoAudioMixer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Objects;

import dialog.InputDialogBuilder;

import je.UploadShowTask;

import l4.LayoutInflaterHelper;
import l4.ThemeHelper;

import org.json.JSONObject;

import model.MusicItem;

public class ShowUploadConfigureActivity extends SwipeActionBarActivity implements View.OnClickListener {
    private View musicTab;

    private View priceTab;
    /**
     * Upload price; 0 means free. selectPrice and applyCustomPrice write it, submitUpload sends
     * it, and handleUploadResult asks for the "o" key only when it is above 0.
     */
    private int price;
    private EditText titleEdit;
    private View advanceTab;
    private CheckBox anonymousCheck;
    private CheckBox commentOnCheck;
    private CheckBox pushRepliesCheck;
    private View musicTitleTab;
    private RecyclerView musicRecycler;
    /**
     * Taken from the "chrl.dt2" extra and passed unchanged to UploadShowTask.
     */
    private int offset;
    /**
     * Name of the video inside AppConfig.cacheDir; preview, mixing and upload all build their
     * paths from it.
     */
    private String fileName;
    /**
     * Null means keep the video's own sound. Otherwise it holds a URL or a local path. On confirm,
     * a URL is swapped for the absolute path of its downloaded file.
     */
    private String selectedMusicPath;
    /**
     * Start point for the music, used by musicPlayer.seekTo and by the mixer. Each tap on a list
     * row resets it, so only the local picker's result sets another value.
     */
    private int seekPosition = DEFAULT_INDEX;
    /**
     * Created once in onCreate and reused through reset(). Its prepared listener seeks and starts,
     * so every prepareAsync on it starts playback.
     */
    private MediaPlayer musicPlayer;
    private MusicListAdapter musicAdapter;
    /**
     * Static, so the list outlives the activity: once it is set through setMusicList, a new
     * adapter starts no loader. The adapter reads it with index offset 2.
     */
    private static List<MusicItem> musicList;
    private int screenWidth, screenHeight, videoWidth, videoHeight;
    /**
     * Created in surfaceCreated and released and nulled in surfaceDestroyed, so it is non-null
     * only while a surface exists.
     */
    private MediaPlayer previewPlayer;
    private SurfaceView surfaceView;
    /**
     * Holds the running downloads for this activity. onPause detaches its listeners and onDestroy
     * cancels its tasks.
     */
    private final MusicDownloadManager musicCache = new MusicDownloadManager();
    public static final int DEFAULT_INDEX = 0;
    /**
     * Downloads and lookups both use this directory with AppUtils.urlToFileName, so one URL always
     * maps to the same cached file.
     */
    private static final String musicDir = AppConfig.cacheDir;
    /**
     * Update play buttons and play the selected music when its download completes.
     * */
    private final MusicDownloadManager.DownloadTask.DownloadListener downloadListener = new MusicDownloadManager.DownloadTask.DownloadListener() {
        // Only status 5 (success) acts. The URL must still equal selectedMusicPath, so a download
        // the user has moved away from does not start playing. The rows are redrawn so the
        // progress bar state is recomputed, and the track plays from the cached file.
        @Override
        public void onStatus(String url, int status) {
            if (status == 5 && selectedMusicPath != null) {
                String fileName = AppUtils.urlToFileName(url);
                File full = new File(musicDir, fileName);
                if (full.exists() && selectedMusicPath.equals(url)) {
                    musicAdapter.notifyDataSetChanged();
                    try {
                        // MediaPlayer accepts setDataSource only in the Idle state, so reset comes
                        // first. prepareAsync then reaches musicPlayer's prepared listener, which
                        // seeks and starts.
                        musicPlayer.reset();
                        musicPlayer.setDataSource(full.getAbsolutePath());
                        musicPlayer.prepareAsync();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }
        }
    };
    /**
     * Register buttons and initialize default states.
     * */
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.show_upload_configure);
        Toolbar toolbar = this.findViewById(R.id.toolbar);
        this.setSupportActionBar(toolbar);
        toolbar.setTitle("");
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        // init
        int[] screens = DensityUtils.getScreenSize(this);
        screenWidth = screens[0];
        screenHeight = screens[1];
        // params
        Intent intent = this.getIntent();
        // Missing size extras default to 0 and would feed the aspect fit below.
        fileName = intent.getStringExtra("chrl.dt");
        offset = intent.getIntExtra("chrl.dt2", 0);
        videoWidth = intent.getIntExtra("chrl.dt3", 0);
        videoHeight = intent.getIntExtra("chrl.dt4", 0);
        // tabs
        // music
        musicTab = this.findViewById(R.id.bt_music);
        musicTab.setOnClickListener(this);
        // price
        priceTab = this.findViewById(R.id.bt_price);
        priceTab.setOnClickListener(this);
        // price group
        View price1View = this.findViewById(R.id.tv_price1);
        price1View.setOnClickListener(this);
        // Free is the starting choice: this sets price to 0 and tints only the first price icon.
        selectPrice(price1View);
        this.findViewById(R.id.tv_price2).setOnClickListener(this);
        this.findViewById(R.id.tv_price3).setOnClickListener(this);
        this.findViewById(R.id.tv_price4).setOnClickListener(this);
        this.findViewById(R.id.tv_price5).setOnClickListener(this);
        this.findViewById(R.id.tv_price_custom).setOnClickListener(this);
        // price canvas caches
        this.findViewById(R.id.tv_price1).setWillNotCacheDrawing(true);
        this.findViewById(R.id.tv_price2).setWillNotCacheDrawing(true);
        this.findViewById(R.id.tv_price3).setWillNotCacheDrawing(true);
        this.findViewById(R.id.tv_price4).setWillNotCacheDrawing(true);
        this.findViewById(R.id.tv_price5).setWillNotCacheDrawing(true);
        this.findViewById(R.id.tv_price_custom).setWillNotCacheDrawing(true);
        // advanced
        advanceTab = this.findViewById(R.id.bt_advance);
        advanceTab.setOnClickListener(this);

        // title
        musicTitleTab = this.findViewById(R.id.bt_title);
        musicTitleTab.setOnClickListener(this);
        // advanced group
        anonymousCheck = this.findViewById(R.id.cb_anonymous);
        commentOnCheck = this.findViewById(R.id.cb_comment_on);
        pushRepliesCheck = this.findViewById(R.id.cb_push_replies);
        this.findViewById(R.id.iv_anonymous_help).setOnClickListener(this);
        this.findViewById(R.id.iv_price_help).setOnClickListener(this);

        // media preview
        SurfaceView surfaceView = this.findViewById(R.id.surface);
        // Translucent format lets the surface's background show until the first frame is drawn.
        surfaceView.getHolder().setFormat(PixelFormat.TRANSLUCENT);
        this.surfaceView = surfaceView;
        int pw = videoWidth, ph = videoHeight;
        int sw = screenWidth, sh = screenHeight;
        surfaceView.setOnClickListener(new je.SurfaceClickListener(this, 1));
        // fit the video into the screen, keeping its aspect ratio
        if (pw * sh > sw * ph) {
            sh = sw * ph / pw;
        } else {
            sw = sh * pw / ph;
        }
        // Both the buffer size and the container ratio get the fitted size, so the frame is not
        // stretched.
        surfaceView.getHolder().setFixedSize(sw, sh);
        AspectFrameLayout container = this.findViewById(R.id.sv_container);
        container.setAspectRatio((double) sw / (double) sh);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(@NonNull SurfaceHolder surfaceHolder) {
                // Every new surface builds a fresh player, because surfaceDestroyed nulls the old
                // one. That happens each time onPause hides the view.
                if (previewPlayer == null) {
                    previewPlayer = new MediaPlayer();
                    previewPlayer.setDisplay(surfaceHolder);
                    previewPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);

                    // Once the first frame renders, the placeholder background is dropped.
                    // Returning true marks the info as handled.
                    previewPlayer.setOnInfoListener((mediaPlayer, what, extra) -> {
                        if (what == MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START) {
                            surfaceView.setBackgroundDrawable(null);
                        }
                        return true;
                    });
                    // With music chosen, the video is muted and the track restarts through
                    // playMusicSource. musicPlayer's prepared listener then seeks to seekPosition.
                    // With no music the video's own sound is restored.
                    previewPlayer.setOnPreparedListener(mediaPlayer -> {
                        if (selectedMusicPath != null) {
                            previewPlayer.setVolume(0f, 0f);
                            musicPlayer.reset();
                            playMusicSource(ShowUploadConfigureActivity.this, musicPlayer, selectedMusicPath);
                        } else {
                            previewPlayer.setVolume(1f, 1f);
                        }
                        previewPlayer.start();
                    });
                    // Runs only when the decoder reports a non-zero size that differs from the
                    // extras. Example: a 1920x1080 stream on a 1080x2340 screen gives 2340*1920 >
                    // 1080*1080, so the frame is 1080 wide and 1080*1080/1920 = 607 high.
                    previewPlayer.setOnVideoSizeChangedListener((mp, width, height) -> {
                        if (width != 0 && height != 0 && (width != videoWidth || height != videoHeight)) {
                            int fw, fh;
                            if (screenHeight * width > screenWidth * height) {
                                fw = screenWidth;
                                fh = screenWidth * height / width;
                            } else {
                                fw = screenHeight * width / height;
                                fh = screenHeight;
                            }
                            surfaceView.getHolder().setFixedSize(fw, fh);
                            container.setAspectRatio((double) fw / (double) fh);
                        }
                    });
                    // Does the same as the prepared listener, so each loop of the video restarts
                    // the music from seekPosition and the two stay in step.
                    previewPlayer.setOnCompletionListener(mediaPlayer -> {
                        if (selectedMusicPath != null) {
                            previewPlayer.setVolume(0f, 0f);
                            musicPlayer.reset();
                            playMusicSource(ShowUploadConfigureActivity.this, musicPlayer, selectedMusicPath);
                        } else {
                            previewPlayer.setVolume(1f, 1f);
                        }
                        previewPlayer.start();
                    });
                    // If the video file is absent, nothing is prepared and the preview stays
                    // blank. Failures are only printed.
                    try {
                        File full = new File(AppConfig.cacheDir, fileName);
                        if (full.exists()) {
                            previewPlayer.setDataSource(ShowUploadConfigureActivity.this, Uri.fromFile(full));
                            previewPlayer.prepareAsync();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
            }
            @Override
            public void surfaceChanged(@NonNull SurfaceHolder surfaceHolder, int i, int i1, int i2) {
            }
            @Override
            public void surfaceDestroyed(@NonNull SurfaceHolder surfaceHolder) {
                if (previewPlayer != null) {
                    previewPlayer.release();
                    previewPlayer = null;
                }
                if (musicPlayer != null) {
                    musicPlayer.reset();
                }
            }
        });
        // music pannel
        selectTab(this.findViewById(R.id.bt_title));
        musicRecycler = this.findViewById(R.id.list_music);
        musicRecycler.setLayoutManager(ListLayoutFactory.createLayoutManager(false));
        // The adapter's constructor starts loading the shared list when it is still null.
        musicRecycler.setAdapter(musicAdapter = new MusicListAdapter(this, musicRecycler));
        musicPlayer = new MediaPlayer();
        musicPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        // Every prepareAsync on this player ends here, so music always starts at seekPosition.
        musicPlayer.setOnPreparedListener(mediaPlayer -> { // play music when prepared
            musicPlayer.seekTo(seekPosition);
            musicPlayer.start();
        });

        ((TextView)this.findViewById(R.id.tv_price2)).getCompoundDrawables()[1].mutate();
        ((TextView)this.findViewById(R.id.tv_price3)).getCompoundDrawables()[1].mutate();
        ((TextView)this.findViewById(R.id.tv_price4)).getCompoundDrawables()[1].mutate();
        ((TextView)this.findViewById(R.id.tv_price5)).getCompoundDrawables()[1].mutate();
        ((TextView)this.findViewById(R.id.tv_price_custom)).getCompoundDrawables()[1].mutate();

        titleEdit = this.findViewById(R.id.et_title);
        titleEdit.setHintTextColor(Color.WHITE);
        // The attached callback hides all panels through resetTabs.
        ActivityNavigator.attach(this, (code, result) -> resetTabs(this), 3);
    }
    /**
     * Play music after choosing.
     * */
    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1240 is the request code the adapter's local-music row uses. Playback is not started
        // here: when the activity shows again, the surface is recreated and the preview's prepared
        // listener plays the chosen track.
        if (requestCode == 1240) {
            if (resultCode == RESULT_OK) {
                selectedMusicPath = data.getStringExtra("chrl.dt");
                seekPosition = data.getIntExtra("chrl.dt2", 0);
            }
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * One handler serves the help icons, the price options and the four tab buttons, switching on
     * the view id.
     */
    @Override
    public void onClick(View view) {
        final int id = view.getId();
        // Snackbars anchor to this container, not to the root view.
        View layout = this.findViewById(R.id.snackbar_container);
        switch (id) {
            case R.id.iv_anonymous_help: {
                Snackbar snackbar =
                        Snackbar.make(layout, R.string.show_anonymous_explain,
                                Snackbar.LENGTH_LONG
                        );
                LayoutInflaterHelper.styleSnackbar(snackbar);
                snackbar.show();
            }
            break;
            case R.id.iv_price_help:
                CustomAlertBuilder builder = new CustomAlertBuilder(1, this, false);
                builder.setTitle(R.string.show_tab_price)
                        .setMessage(R.string.show_price_explain)
                        .setPositiveButton(
                                R.string.ok, new DismissClickListener(2)
                        ).show();
                break;
            case R.id.tv_price1: // free
                selectPrice(view);
                break;
            case R.id.tv_price2:
            case R.id.tv_price3:
            case R.id.tv_price4:
            case R.id.tv_price5:
            case R.id.tv_price_custom:
                // The balance's callback comes on the executor; the price (and the custom price's
                // dialog) is set on the UI thread.
                long c[] = ShowWrap.getInstance(this).retrieveCrystals(
                        this,
                        (code, result) -> runOnUiThread(() -> handleUploadCheck(code, view, this, result))
                );
                // A non-null array is the balance already known. Element 1 below 100 blocks a paid
                // price with a toast. Otherwise the option is selected at once. The callback
                // passed above also reports through handleUploadCheck.
                if (c != null) {
                    if (c[1] < 100L) { // Check price threshold
                        NetworkUtil.showToast(R.string.video_upload_failed_crystals_require, this);
                    } else {
                        selectPrice(view);
                    }
                } else { // balance not loaded yet, wait
                    // While no balance is available, a wait dialog shows until the callback
                    // arrives.
                    ActivityHelper.showWaitDialog(this, R.string.please_wait, new je.WaitDialogListener(0));
                }
                break;
            case R.id.bt_music:
            case R.id.bt_price:
            case R.id.bt_title:
            case R.id.bt_advance:
                selectTab(view);
                break;
            default:
                break;
        }
    }

    /**
     * Records the price of the tapped option and tints its top drawable, clearing the tint on the
     * other options. The drawables of options 2 to custom were mutated in onCreate, so the tint
     * does not spread to other views that share the drawable resource.
     */
    private void selectPrice(View view) {
        int color = ThemeHelper.getThemeColor();
        // A zero theme color falls back to a fixed blue. Any other color gets full alpha forced,
        // so 0x3366CC becomes 0xFF3366CC.
        if (color == 0) {
            color = 0xFF34B6E4;
        } else {
            color |= 0xFF000000;
        }
        switch (view.getId()) {
            case R.id.tv_price1: // free
                // Fixed options map to 0, 10, 50, 100 and 500.
                price = 0;
                ((TextView) view).getCompoundDrawables()[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ((TextView) this.findViewById(R.id.tv_price2)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price3)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price4)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price5)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price_custom)).getCompoundDrawables()[1].clearColorFilter();
                break;
            case R.id.tv_price2:
                price = 10;
                ((TextView) view).getCompoundDrawables()[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ((TextView) this.findViewById(R.id.tv_price1)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price3)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price4)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price5)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price_custom)).getCompoundDrawables()[1].clearColorFilter();
                break;
            case R.id.tv_price3:
                price = 50;
                ((TextView) view).getCompoundDrawables()[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ((TextView) this.findViewById(R.id.tv_price2)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price1)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price4)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price5)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price_custom)).getCompoundDrawables()[1].clearColorFilter();
                break;
            case R.id.tv_price4:
                price = 100;
                ((TextView) view).getCompoundDrawables()[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ((TextView) this.findViewById(R.id.tv_price2)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price3)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price1)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price5)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price_custom)).getCompoundDrawables()[1].clearColorFilter();
                break;
            case R.id.tv_price5:
                price = 500;
                ((TextView) view).getCompoundDrawables()[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                ((TextView) this.findViewById(R.id.tv_price2)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price3)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price4)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price1)).getCompoundDrawables()[1].clearColorFilter();
                ((TextView) this.findViewById(R.id.tv_price_custom)).getCompoundDrawables()[1].clearColorFilter();
                break;
            // The custom option does not change price here; applyCustomPrice sets it only after a
            // valid entry is confirmed. The color is copied to a final local for the lambda.
            case R.id.tv_price_custom: {
                final int selectedColor = color;
                InputDialogBuilder builder = new InputDialogBuilder(ShowUploadConfigureActivity.this, "10~1000P");
                builder.setTitle(R.string.show_set_price);
                // Only unsigned digits can be typed.
                builder.editText.setInputType(InputType.TYPE_CLASS_NUMBER);
                builder.setPositiveButton(R.string.ok,
                                (dialogInterface, which) -> applyCustomPrice(this, builder, view, selectedColor))
                        .setNegativeButton(R.string.cancel, new DismissClickListener(4))
                        .show();
            }
            break;
        }
    }
    /**
     * Shows the panel that belongs to the tapped tab and tints that tab. A null view hides all
     * four panels and clears every tint, which is the path resetTabs uses.
     */
    private void selectTab(View view) {
        if (view == null) {
            this.findViewById(R.id.layout_advance).setVisibility(View.GONE);
            this.findViewById(R.id.layout_music).setVisibility(View.GONE);
            this.findViewById(R.id.layout_title).setVisibility(View.GONE);
            this.findViewById(R.id.layout_price).setVisibility(View.GONE);
            ((Button)this.findViewById(R.id.bt_music)).getCompoundDrawables()[1].clearColorFilter();
            ((Button)this.findViewById(R.id.bt_title)).getCompoundDrawables()[1].clearColorFilter();
            ((Button)this.findViewById(R.id.bt_price)).getCompoundDrawables()[1].clearColorFilter();
            ((Button)this.findViewById(R.id.bt_advance)).getCompoundDrawables()[1].clearColorFilter();
            return;
        }
        // Unlike selectPrice, a non-zero theme color is used with its own alpha. Only the fallback
        // color carries a fixed alpha.
        int selectedColor = ThemeHelper.getThemeColor();
        if (selectedColor == 0) {
            selectedColor = 0xAF34B6E4;
        }
        switch (view.getId()) {
            case R.id.bt_price:
                this.findViewById(R.id.layout_price).setVisibility(View.VISIBLE);
                this.findViewById(R.id.layout_music).setVisibility(View.GONE);
                this.findViewById(R.id.layout_title).setVisibility(View.GONE);
                this.findViewById(R.id.layout_advance).setVisibility(View.GONE);
                ((Button)this.findViewById(R.id.bt_title)).getCompoundDrawables()[1].clearColorFilter();
                ((Button)this.findViewById(R.id.bt_music)).getCompoundDrawables()[1].clearColorFilter();
                ((Button)this.findViewById(R.id.bt_advance)).getCompoundDrawables()[1].clearColorFilter();
                break;
            case R.id.bt_music:
                this.findViewById(R.id.layout_music).setVisibility(View.VISIBLE);
                this.findViewById(R.id.layout_title).setVisibility(View.GONE);
                this.findViewById(R.id.layout_price).setVisibility(View.GONE);
                this.findViewById(R.id.layout_advance).setVisibility(View.GONE);
                ((Button)this.findViewById(R.id.bt_title)).getCompoundDrawables()[1].clearColorFilter();
                ((Button)this.findViewById(R.id.bt_price)).getCompoundDrawables()[1].clearColorFilter();
                ((Button)this.findViewById(R.id.bt_advance)).getCompoundDrawables()[1].clearColorFilter();
                break;
            case R.id.bt_title:
                this.findViewById(R.id.layout_title).setVisibility(View.VISIBLE);
                this.findViewById(R.id.layout_music).setVisibility(View.GONE);
                this.findViewById(R.id.layout_price).setVisibility(View.GONE);
                this.findViewById(R.id.layout_advance).setVisibility(View.GONE);
                ((Button)this.findViewById(R.id.bt_music)).getCompoundDrawables()[1].clearColorFilter();
                ((Button)this.findViewById(R.id.bt_price)).getCompoundDrawables()[1].clearColorFilter();
                ((Button)this.findViewById(R.id.bt_advance)).getCompoundDrawables()[1].clearColorFilter();
                break;
            case R.id.bt_advance:
                this.findViewById(R.id.layout_advance).setVisibility(View.VISIBLE);
                this.findViewById(R.id.layout_music).setVisibility(View.GONE);
                this.findViewById(R.id.layout_title).setVisibility(View.GONE);
                this.findViewById(R.id.layout_price).setVisibility(View.GONE);
                ((Button)this.findViewById(R.id.bt_title)).getCompoundDrawables()[1].clearColorFilter();
                ((Button)this.findViewById(R.id.bt_price)).getCompoundDrawables()[1].clearColorFilter();
                ((Button)this.findViewById(R.id.bt_music)).getCompoundDrawables()[1].clearColorFilter();
                break;
            default:
                break;
        }
        ((Button)view).getCompoundDrawables()[1].setColorFilter(selectedColor, PorterDuff.Mode.SRC_ATOP);
    }
    @Override
    protected final void onPause() {
        // Downloads keep running, but their callbacks no longer reach this activity's player. A
        // later playMusicSource call attaches the listener again.
        musicCache.detachAllListeners();
        super.onPause();
        // Hiding the SurfaceView destroys its surface, which releases the preview player through
        // surfaceDestroyed. onResume shows it again so a new player is built.
        surfaceView.setVisibility(View.INVISIBLE);
    }
    @Override
    protected final void onResume() {
        super.onResume();
        surfaceView.setVisibility(View.VISIBLE);
    }
    /** Release resources */
    @Override
    protected final void onDestroy() {
        // Cancelling clears listeners first, so no callback reaches the players released below.
        musicCache.cancelAll();
        super.onDestroy();
        // isPlaying and stop can throw in some player states; the catch keeps teardown from
        // failing.
        try {
            if (previewPlayer != null) {
                if (previewPlayer.isPlaying()) {
                    previewPlayer.stop();
                }
                previewPlayer.release();
                previewPlayer = null;
            }
            if (musicPlayer != null) {
                if (musicPlayer.isPlaying()) {
                    musicPlayer.stop();
                }
                musicPlayer.release();
                musicPlayer = null;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.show_upload_configure, menu);
        LayoutInflaterHelper.tintMenu(menu);
        return super.onCreateOptionsMenu(menu);
    }
    @Override
    public final boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Home goes back through ActivityNavigator and returns at once. Confirm falls through to
        // the super call after its work.
        switch (item.getItemId()) {
            case android.R.id.home: // from actionbar
                ActivityNavigator.goBack(this);
                return true;
            case R.id.action_ok:
                // check music downloading state here
                String musicPath = selectedMusicPath;
                // A URL is resolved to its cached file. If it is still downloading, or no file
                // exists, the upload goes out without music. Local paths pass unchanged.
                if (!TextUtils.isEmpty(musicPath) && musicPath.startsWith("http")) {
                    if (musicCache.isDownloading(musicPath)) {
                        // still downloading, upload without music
                        musicPath = null;
                    } else {
                        String fileName = AppUtils.urlToFileName(musicPath);
                        File full = new File(musicDir, fileName);
                        if (full.exists()) {
                            musicPath = full.getAbsolutePath();
                        } else {
                            musicPath = null;
                        }
                    }
                }
                // With music, the mix runs on a new thread and a progress dialog shows.
                // handlePriceCheck starts the upload when the mixer reports code 0 with a null
                // result.
                if (musicPath != null) {
                    String filePath = musicPath;
                    // Stores the local path, so later playback reads the file and not the URL.
                    selectedMusicPath = filePath;
                    // Copied into a final local so the worker lambda can capture it.
                    int seekPable = seekPosition;
                    ResultCallback listener = (code, result) -> handlePriceCheck(this, code, result);
                    // mix the music into the video first
                    new Thread(() -> trimAndReplaceVideo(
                            this, filePath, seekPable, listener
                    )).start();
                    ActivityHelper.showProgressDialog(this);
                    if (musicPlayer != null) {
                        musicPlayer.reset();
                    }
                } else { // No change
                    // With no music, the video file is uploaded as it is.
                    submitUpload();
                }
                // The preview is paused while mixing or uploading. pause throws
                // IllegalStateException in some states, which is only printed.
                try {
                    if (previewPlayer != null) {
                        previewPlayer.pause();
                    }
                } catch (IllegalStateException ex) {
                    ex.printStackTrace();
                }
                break;
            default: break;
        }
        return super.onOptionsItemSelected(item);
    }
    /**
     * Trim and replace with attached music and seek position.
     * */
    public static void trimAndReplaceVideo(
            ShowUploadConfigureActivity activity, String music,
            int startSec, final ResultCallback response
    ) {
        // Called on a worker thread from onOptionsItemSelected. The mix writes to a "temp" file in
        // the cache directory, so the source file is untouched until the mix succeeds.
        final String srcPath = AppConfig.cacheDir + activity.fileName;
        final String temp = AppConfig.cacheDir + "temp";
        // startSec is the picked start point in milliseconds (seekPosition); in long arithmetic
        // it becomes the microseconds the mixer seeks to, so large values cannot overflow int.
        // For example, 1500 becomes 1500000.
        final boolean reflect = VideoAudioMixer.mix(
                srcPath,
                music, (long) startSec * 1000, temp, response
        );
        // On success, and on the UI thread, the original file is deleted and replaced by the mixed
        // one, and code 0 with a null result is reported. On failure nothing is reported here.
        activity.runOnUiThread(() -> {
            if (reflect) {
                File tempFile = new File(temp);
                File oldFile = new File(srcPath);
                oldFile.delete();
                tempFile.renameTo(new File(srcPath));
                response.onUpdate(0, null);
            }
        });
    }
    /**
     * music list adapter
     **/
    public final class MusicListAdapter extends RecyclerView.Adapter implements View.OnClickListener {
        private final RecyclerView recyclerView;
        private final LayoutInflater inflater;
        private int playingIndex = -1;
        private final Activity activity;
        MusicListAdapter(Activity activity, RecyclerView recyclerView) {
            this.activity = activity;
            this.recyclerView = recyclerView;
            this.inflater = activity.getLayoutInflater();
            // Stable ids are simply the positions; see getItemId.
            setHasStableIds(true);
            // The list is fetched only when the shared list is still null and the network is up.
            // Without a network, a toast shows and only the two fixed rows appear.
            if (musicList == null) {
                if (NetworkUtil.isNetworkAvailable(activity)) {
                    AppConfig.executor.execute(new MusicListLoader(this, 4));
                } else {
                    NetworkUtil.showToast(R.string.error_network_not_available, activity);
                }
            }
        }
        /**
         * Creates the view of a music item.
         * */
        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Every row shares the adapter as click listener, and onClick works out which row was
            // tapped from its position.
            View view = this.inflater.inflate(R.layout.show_sub_music_item, parent, false);
            j4.MusicViewHolder holder = new j4.MusicViewHolder(view);
            holder.title.setTextColor(Color.WHITE);
            view.setOnClickListener(this);
            return holder;
        }

        @Override
        public final void onBindViewHolder(@NonNull final RecyclerView.ViewHolder holder0, int position) {
            final j4.MusicViewHolder holder = (j4.MusicViewHolder) holder0;
            // The two fixed rows are bound by position, before the offset into musicList is
            // applied.
            if (position == 0) {
                holder.title.setText(R.string.show_music_orignal);
                holder.icon.setImageResource(R.drawable.show_music_original_small);
            } else if (position == 1) {
                holder.title.setText(R.string.show_music_local);
                holder.icon.setImageResource(R.drawable.show_music_local_small);
            } else {
                position = position - 2;
                MusicItem music = musicList.get(position);
                holder.downloadProgress.setVisibility(View.GONE);
                // The playing row shows a pause icon, and its progress bar shows only while its
                // URL is still downloading. Every other row shows a play icon.
                if (position == playingIndex) {
                    holder.icon.setImageResource(R.drawable.show_music_pause_small);
                    if (musicCache.isDownloading(music.path)) {
                        holder.downloadProgress.setVisibility(View.VISIBLE);
                    }
                } else {
                    holder.icon.setImageResource(R.drawable.show_music_play_small);
                }
                holder.title.setText(music.title);
            }
        }
        @Override
        public void onClick(View view) {
            // seekPosition is reset on every tap, so tracks from this list always start at the
            // beginning.
            int position = recyclerView.getChildAdapterPosition(view);
            seekPosition = ShowUploadConfigureActivity.DEFAULT_INDEX;
            // Clears the selection and restarts the preview. startVideoPreview resets both
            // players, and the prepared listener then unmutes the video because selectedMusicPath
            // is null.
            if (position == 0) { // original
                selectedMusicPath = null;
                playingIndex = -1;
                startVideoPreview(ShowUploadConfigureActivity.this);
                notifyDataSetChanged();
            } else if (position == 1) { // local music
                Intent intent = new Intent(activity, ShowMusicListActivity.class);
                activity.startActivityForResult(intent, 1240);
            } else {
                position = position - 2;
                final MusicItem music = musicList.get(position);
                final MediaPlayer player = musicPlayer;
                // Tapping the track that is playing stops it and clears the selection.
                if (position == playingIndex) { // same music, toggle state
                    try {
                        if (player.isPlaying()) {
                            player.stop();
                        }
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    player.reset();
                    playingIndex = -1;
                    selectedMusicPath = null;
                } else {
                    // playMusicSource either plays the track at once or starts its download. The
                    // selection is recorded in both cases, so the download listener can start it
                    // when the file arrives.
                    playMusicSource(ShowUploadConfigureActivity.this, player, music.path);
                    playingIndex = position;
                    selectedMusicPath = music.path;
                }
                notifyDataSetChanged();
            }
        }

        @Override
        public final int getItemCount() {
            // Two fixed rows come before the list; while the list is null, only they show.
            return musicList == null ? 2 : musicList.size() + 2;
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }
    }
    /**
     * @param player Where to play
     * @param source URL or local path of the music
     * */
    static void playMusicSource(
            ShowUploadConfigureActivity activity, final MediaPlayer player,
            String source
    ) {
        // Trimmed so a URL with surrounding spaces is still recognized by its scheme.
        source = source.trim();
        if (source.startsWith("http://") || source.startsWith("https://")) {
            // enqueue on a task that is already running only adds the listener, which is needed
            // after onPause cleared them.
            if (activity.musicCache.isDownloading(source)) {
                activity.musicCache.enqueue(source, musicDir, activity.downloadListener);
            } else {
                String fileName = AppUtils.urlToFileName(source);
                File full = new File(musicDir, fileName);
                // A track cached by an earlier download plays straight from disk, with no new
                // download.
                if (full.exists()) {
                    try {
                        // The player must be in Idle for setDataSource. prepareAsync then starts
                        // playback through musicPlayer's prepared listener.
                        player.reset();
                        player.setDataSource(full.getAbsolutePath());
                        player.prepareAsync();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    } catch (IllegalStateException ex) {
                        ex.printStackTrace();
                    }
                } else {
                    activity.musicCache.enqueue(source, musicDir, activity.downloadListener);
                }
            }
        } else {
            try {
                player.reset();
                player.setDataSource(source);
                player.prepareAsync();
            } catch (IOException ex) {
                ex.printStackTrace();
            } catch (IllegalStateException ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Keeps the running music downloads, one task per URL.
     * */
    private static final class MusicDownloadManager {
        private final HashMap<String, DownloadTask> tasks;
        public MusicDownloadManager() {
            tasks = new HashMap<>();
        }
        /**
         * Finished tasks are dropped first. An AsyncTask runs only once, so a failed or completed
         * URL gets a fresh task if it is asked for again. executeOnExecutor must be called on the
         * main thread.
         */
        public final void enqueue(
                String url, String dir, DownloadTask.DownloadListener listener
        ) {
            // cleanup
            Iterator<Map.Entry<String, DownloadTask>> iterator = tasks.entrySet().iterator();
            while (iterator.hasNext()) {
                Map.Entry<String, DownloadTask> finished = iterator.next();
                if (finished.getValue().isFinished()) {
                    iterator.remove();
                }
            }
            // For a URL already in progress, the listener is added to its task, and addListener
            // skips duplicates. Otherwise a new task saves to dir plus the file name derived from
            // the URL.
            DownloadTask task = tasks.get(url);
            if (task != null) {
                tasks.get(url).addListener(listener);
            } else {
                File localFile = new File(dir, AppUtils.urlToFileName(url));
                task = new DownloadTask(url, localFile.getAbsolutePath());
                task.addListener(listener);
                tasks.put(url, task);
                task.executeOnExecutor(AppConfig.executor);
            }
        }

        /**
         * Listeners are cleared before cancelling so onCancelled reaches no one. cancel(false)
         * does not interrupt a read, so the loop stops after its current chunk.
         */
        public final void cancelAll() {
            // clear queue
            for (String url : tasks.keySet()) {
                tasks.get(url).clearListeners();
                tasks.get(url).cancel(false);
            }
            tasks.clear();
        }

        /**
         * Tasks keep running and still write their files, so a later playMusicSource finds the
         * cached file.
         */
        public final void detachAllListeners() {
            for (String url : tasks.keySet()) {
                tasks.get(url).clearListeners();
            }
        }

        /**
         * Check if given url is in task queue.
         * */
        public final boolean isDownloading(String url) {
            DownloadTask task = tasks.get(url);
            return task != null && !task.isFinished();
        }
        /**
         * Asynchronous task to download file from given URL.
         * */
        private static final class DownloadTask extends AsyncTask<String, Float, File> {
            private final String url;
            private final String filePath;
            private final LinkedList<DownloadListener> listeners;
            private boolean finished;
            /**
             * @param url Download resource.
             * @param filePath Local path to save
             * */
            public DownloadTask(String url, String filePath) {
                super();
                listeners = new LinkedList<>();
                this.finished = false;
                this.url = url;
                this.filePath = filePath;
            }

            /**
             * Null and repeated listeners are ignored, so playing the same track again does not
             * double the callbacks.
             */
            public final void addListener(DownloadListener listener) {
                if (listener != null && !listeners.contains(listener)) {
                    listeners.add(listener);
                }
            }
            /**
             * Write / download file from URL to file system.
             * @return the downloaded file, or null if cancelled or failed
             * */
            @Override
            protected final File doInBackground(String... params) {
                // Streams the response into filePath in 4096-byte chunks and publishes current
                // bytes over Content-Length after each chunk. Only the status codes reach
                // listeners; the fraction is not forwarded.
                String url = this.url;
                String filePath = this.filePath;
                File temp;
                long total, len, current = 0;
                float progress;
                boolean cancelled = false;
                temp = new File(filePath);
                HttpURLConnection c = null;
                InputStream in = null;
                OutputStream out = null;
                try {
                    URL u = new URL(url);
                    c = (HttpURLConnection) u.openConnection();
                    c.setRequestMethod("GET");
                    // A read that stalls for 35 seconds fails with an IOException and is handled
                    // by the catch below.
                    c.setReadTimeout(35000);
                    c.setUseCaches(false);
                    c.setRequestProperty("Connection", "Keep-Alive");
                    in = new BufferedInputStream(c.getInputStream());
                    total = c.getContentLength();
                    // download the file
                    out = new BufferedOutputStream(new FileOutputStream(filePath));
                    byte[] buffer = new byte[4096];
                    // read returns -1 at end of stream; the test against > 0 also stops on a
                    // zero-length read.
                    while ((len = in.read(buffer)) > 0) {
                        out.write(buffer, 0, (int) len);
                        current += len;
                        progress = (float) current / (float) total;
                        publishProgress(progress); // callback
                        // Cancellation is checked after each chunk is written, so it takes effect
                        // within one chunk.
                        if (isCancelled()) { // from canceller
                            cancelled = true;
                            break;
                        }
                    }
                    out.flush();
                    out.close();
                    in.close();
                    c.disconnect();
                    // A cancelled download deletes its partial file and returns null. Because the
                    // task was cancelled, AsyncTask calls onCancelled and not onPostExecute.
                    if (cancelled) {
                        temp.delete();
                        temp = null;
                    }
                } catch (IOException e) {
                    e.printStackTrace();
                    // A failed download returns null, which onPostExecute reports as status 4.
                    // the success path closes these itself
                    closeQuietly(out);
                    closeQuietly(in);
                    if (c != null) {
                        c.disconnect();
                    }
                    temp.delete();
                    temp = null;
                }
                // Returns the written file, or null after cancellation or an I/O error.
                return temp;
            }

            /**
             * Tolerates null and prints any close error instead of throwing, so cleanup of one
             * stream cannot stop cleanup of the next.
             */
            private static void closeQuietly(Closeable closeable) {
                if (closeable != null) {
                    try {
                        closeable.close();
                    } catch (IOException ex) {
                        ex.printStackTrace();
                    }
                }
            }

            /**
             * Runs on the main thread, called from the AsyncTask callbacks, and passes only the
             * URL and status to each listener.
             */
            private void notifyListeners(float progress, int status) {
                Iterator<DownloadListener> iterator = listeners.iterator();
                while (iterator.hasNext()) {
                    iterator.next().onStatus(url, status);
                }
            }
            @Override
            protected final void onPreExecute() {
                super.onPreExecute();
                // Status 1 goes out before any bytes are read.
                notifyListeners(0.0f, 1);
            }
            @Override
            protected final void onProgressUpdate(Float... progress) {
                super.onProgressUpdate(progress);
                // Status 2 goes out once per chunk published.
                notifyListeners(progress[0], 2);
            }
            @Override
            protected final void onCancelled() {
                // finished is set after notifying, so isDownloading still reports true during the
                // status 3 callback.
                notifyListeners(0, 3);
                super.onCancelled();
                finished = true;
            }
            @Override
            protected final void onPostExecute(File temp){
                super.onPostExecute(temp);
                if (temp != null && temp.exists()) {
                    notifyListeners(0, 5);
                } else {
                    notifyListeners(0, 4);
                }
                finished = true;
            }

            public final boolean isFinished() {
                return finished;
            }

            public final void clearListeners() {
                listeners.clear();
            }
            /**
             * Callback interface, called on the main thread.
             * */
            public interface DownloadListener {
                /**
                 * @param status 1 Start to download, <br>
                 *               2 loading and updating, <br>
                 *               3 canceled, <br>
                 *               4 download fail <br>
                 *               5 download success
                 * */
                void onStatus(String url, int status);
            }
        }
    }
    /**
     * Static accessors read or write the activity's private fields directly, with no checks.
     */
    static ShowUploadConfigureActivity.MusicListAdapter getMusicAdapter(ShowUploadConfigureActivity activity) {
        return activity.musicAdapter;
    }
    static ShowUploadConfigureActivity.MusicDownloadManager getMusicCache(ShowUploadConfigureActivity activity) {
        return activity.musicCache;
    }
    static String getFileName(ShowUploadConfigureActivity activity) {
        return activity.fileName;
    }
    static MediaPlayer getMusicPlayer(ShowUploadConfigureActivity activity) {
        return activity.musicPlayer;
    }
    static MediaPlayer getPreviewPlayer(ShowUploadConfigureActivity activity) {
        return activity.previewPlayer;
    }
    /**
     * Runs only while the surface is valid, because previewPlayer exists only between
     * surfaceCreated and surfaceDestroyed. Both players are reset, and the prepared listener then
     * decides volume and music.
     */
    public static void startVideoPreview(ShowUploadConfigureActivity activity) {
        if (activity.surfaceView != null && activity.surfaceView.getHolder().getSurface().isValid()) {
            activity.previewPlayer.reset();
            activity.musicPlayer.reset();
            try {
                File full = new File(AppConfig.cacheDir, activity.fileName);
                // If the video file is missing, both players stay reset and nothing plays.
                if (full.exists()) {
                    activity.previewPlayer.setDataSource(activity, Uri.fromFile(full));
                    activity.previewPlayer.prepareAsync();
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    static int getVideoWidth(ShowUploadConfigureActivity activity) {
        return activity.videoWidth;
    }
    static List getMusicList(){
        return musicList;
    }
    /**
     * Replaces the list shared by all instances. The adapter does not refresh itself here.
     */
    static void setMusicList(ArrayList<MusicItem> list){
        musicList = list;
    }
    static String getMusicDir() {
        return musicDir;
    }
    static int getScreenWidth(ShowUploadConfigureActivity activity) {
        return activity.screenWidth;
    }
    static int getScreenHeight(ShowUploadConfigureActivity activity) {
        return activity.screenHeight;
    }
    static void setSelectedMusicPath(ShowUploadConfigureActivity activity, String musicPath) {
        activity.selectedMusicPath = musicPath;
    }
    static void setPreviewPlayer(ShowUploadConfigureActivity activity, MediaPlayer mediaPlayer) {
        activity.previewPlayer = mediaPlayer;
    }
    static SurfaceView getSurfaceView(ShowUploadConfigureActivity activity) {
        return activity.surfaceView;
    }
    static int getSeekPosition(ShowUploadConfigureActivity activity) {
        return activity.seekPosition;
    }
    static void resetSeekPosition(ShowUploadConfigureActivity activity) {
        activity.seekPosition = DEFAULT_INDEX;
    }
    static int getVideoHeight(ShowUploadConfigureActivity activity) {
        return activity.videoHeight;
    }
    static String getSelectedMusicPath(ShowUploadConfigureActivity activity) {
        return activity.selectedMusicPath;
    }
    /**
     * Hides every panel and clears every tab tint through selectTab with null.
     */
    public static void resetTabs(ShowUploadConfigureActivity activity) {
        activity.selectTab(null);
    }
    /**
     * Handles the balance check before a paid price is selected.
     */
    public static void handleUploadCheck(int id, View view, ShowUploadConfigureActivity activity, Object result) {
        try {
            // The progress dialog is dismissed for every code before the result is looked at.
            ActivityHelper.dismissProgress(activity);
            // Code 0 carries a long array whose element 1 must reach 100, the same threshold
            // onClick uses for a balance it already has.
            if (id == 0) {
                long[] values = (long[]) result;
                if (values[1] < 100L) {
                    NetworkUtil.showToast(R.string.video_upload_failed_crystals_require, activity);
                } else {
                    activity.selectPrice(view);
                }
            } else if (id == 103) {
                NetworkUtil.showToast(R.string.error_not_connected, activity);
            } else if (id == 19235) {
                NetworkUtil.showToast(R.string.error_network_not_available, activity);
            } else {
                NetworkUtil.showToastText(activity, "ERROR:" + id);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }
    /**
     * Handles the result of the upload.
     * */
    public static void handleUploadResult(
            ShowUploadConfigureActivity activity,
            final String streamName, // may be null
            final ProgressDialog dialog,
            int id, final Object result
    ) {
        try {
            if (id == 0) { // OK
                // "k" is always needed. "o" is read only for a paid upload, and if either is
                // missing getString throws, which the catch turns into dismissing the dialog
                // without finishing.
                JSONObject json = (JSONObject) result;
                String key = json.getString("k");
                String trans = activity.price > 0 ? json.getString("o") : null;
                Intent i = new Intent();
                i.putExtra("chrl.dt", key);
                if (trans != null) {
                    i.putExtra("chrl.dt2", trans);
                }
                // The title goes back only when non-empty.
                if (streamName != null && streamName.length() > 0) {
                    i.putExtra("chrl.dt3", streamName);
                }
                // The result is set before finish so the caller receives it.
                activity.setResult(RESULT_OK, i);
                activity.runOnUiThread(new ProgressDialogRunnable(dialog, 2));
                activity.finish();
            } else if (id == 19325) {
                Objects.toString(result);
                // This code hands the raw result to DialogResultRunnable on the UI thread.
                activity.runOnUiThread(new je.DialogResultRunnable(0, dialog, result));
            } else if (id == 19235 || id == 103) {
                // no network or no session: nothing went up, so the dialog goes and the cause is told
                activity.runOnUiThread(new ProgressDialogRunnable(dialog, 7));
                NetworkUtil.showToast(id == 103 ? R.string.error_not_connected
                        : R.string.error_network_not_available, activity);
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            activity.runOnUiThread(new ProgressDialogRunnable(dialog, 7));
        }
    }
    /**
     * Handles progress and completion of mixing the music into the video.
     * @param result  null when done, else the progress
     * */
    public static void handlePriceCheck(ShowUploadConfigureActivity activity, int id, Object result) {
        if (id == 0) {
            try {
                if (result == null) { // start upload directly
                    ActivityHelper.dismissProgress(activity);
                    activity.submitUpload();
                } else {
                    float balance = (Float) result;
                }
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }
    }
    /**
     * Applies the custom price entered in the dialog if it is valid.
     * */
    public static void applyCustomPrice(
            ShowUploadConfigureActivity activity, InputDialogBuilder dialog, View view,
            int color
    ) {
        final String priceChr = dialog.editText.getText().toString();
        if (priceChr.length() == 0) {
            return;
        }
        int c;
        try {
            // The input type allows only digits, so a parse failure means a number beyond int, for
            // example "99999999999". It becomes 0 and is reported as a wrong price.
            c = Integer.valueOf(priceChr);
        } catch (NumberFormatException ex) {
            c = 0; // too large a number, reported as a wrong price
        }
        // The bounds are inclusive: 5 is rejected, while 250 sets price to 250 and relabels the
        // option "250P". The label keeps the last accepted value.
        if (c < 10 || c > 1000) {
            NetworkUtil.showToast(R.string.error_wrong_price, activity);
        } else {
            activity.price = c;
            ((TextView) view).getCompoundDrawables()[1].setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            ((TextView) view).setText(c + "P");

            ((TextView) activity.findViewById(R.id.tv_price2)).getCompoundDrawables()[1].clearColorFilter();
            ((TextView) activity.findViewById(R.id.tv_price3)).getCompoundDrawables()[1].clearColorFilter();
            ((TextView) activity.findViewById(R.id.tv_price4)).getCompoundDrawables()[1].clearColorFilter();
            ((TextView) activity.findViewById(R.id.tv_price5)).getCompoundDrawables()[1].clearColorFilter();
            ((TextView) activity.findViewById(R.id.tv_price1)).getCompoundDrawables()[1].clearColorFilter();
        }
        NetworkUtil.hideKeyboard(activity, dialog.editText);
    }
    /**
     * Shows a cancelable horizontal progress dialog running 0 to 100, then checks the network and
     * the session before handing the upload to the executor.
     */
    private void submitUpload() {
        // The title text is sent as the stream name and, when non-empty, is returned to the caller
        // by handleUploadResult.
        String streamName = titleEdit.getText().toString();
        ProgressDialog dialog = new ProgressDialog(this);
        dialog.setTitle(R.string.please_wait);
        dialog.setMessage(getString(R.string.show_uploading));
        dialog.setIndeterminate(false);
        dialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        dialog.setMax(100);
        dialog.setCancelable(true);
        // Back cancels the dialog, but a touch outside does not.
        dialog.setCanceledOnTouchOutside(false);
        dialog.setOnCancelListener(new je.UploadCancelListener(this, 0));
        dialog.show();

        ShowWrap service = ShowWrap.getInstance(this);
        // Every setting is read on the UI thread before the task is queued, so later changes to
        // the screen do not reach the running upload.
        String videoName = fileName;
        int uploadPrice = price;
        int videoOffset = offset;
        boolean anonymous = anonymousCheck.isChecked();
        boolean commentOn = commentOnCheck.isChecked();
        boolean pushReplies = pushRepliesCheck.isChecked();
        ResultCallback listener =
                (code, result) -> handleUploadResult(this, streamName, dialog, code, result);
        // Without a network the callback gets 19235, and without a session it gets 103. Both go
        // through handleUploadResult, which dismisses the dialog and shows a toast.
        if (!NetworkUtil.isNetworkAvailable(this)) {
            listener.onUpdate(19235, null);
        } else if (!ConnectionState.isConnected()) {
            listener.onUpdate(103, null);
        } else {
            AppConfig.executor.execute(new UploadShowTask(service, videoName, this, uploadPrice,
                    videoOffset, anonymous, streamName, commentOn, pushReplies, listener));
        }
    }
}
