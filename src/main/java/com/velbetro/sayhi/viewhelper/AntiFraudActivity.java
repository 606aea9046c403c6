/*
 * Shows a vertical list of full-width remote images for one of three guide pages, chosen by the
 * "chrl.dt" extra: 1 anti-fraud, 2 rules, 3 tips. The static start helpers check the network and
 * launch the activity with that mode. onCreate builds the image URLs from the mode and a
 * normalized language code and feeds them to ImagePagerAdapter. It also tints the scroll hint
 * animation per mode and hides or shows that hint as the list scrolls away from or back to the
 * top.
 */
package com.velbetro.sayhi.viewhelper;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.airbnb.lottie.LottieAnimationView;
import com.airbnb.lottie.LottieProperty;
import com.airbnb.lottie.model.KeyPath;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.LottieColorCallback;

import common.utils.NavigationUtils;
import common.utils.AppUtils;

import helpers.ImageTransformation;

import java.util.ArrayList;

public class AntiFraudActivity extends SwipeActionBarActivity {

    public static final int DEFAULT_MODE;


    /**
     * Without a network connection only a toast is shown and nothing starts, since every page is
     * loaded from resourceUrl.
     */
    private static void startWithMode(int mode, Activity activity) {
        if(!AppUtils.isNetworkAvailable(activity)) {
            AppUtils.showToast(R.string.error_network_not_available, activity);
            return;
        }
        Intent intent = new Intent(activity,AntiFraudActivity.class);
        intent.putExtra("chrl.dt", mode);
        activity.startActivity(intent);
        AppUtils.applyOpenTransition(activity);
    }

    public static void startAntiFraudPage(Activity activity) {
        startWithMode(1, activity);
    }


    /**
     * Rules and tips take a FragmentActivity, while the anti-fraud page accepts any Activity; all
     * three go through startWithMode.
     */
    public static void startRulesPage(FragmentActivity activity) {
        startWithMode(2, activity);
    }

    public static void startTipsPage(FragmentActivity activity) {
        startWithMode(3, activity);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_anti_fraud);
        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        toolbar.setTitle("");
        // The top padding is set to the status bar height because the translucent status bar lets
        // content draw behind it.
        toolbar.setPadding(toolbar.getPaddingLeft(), AppUtils.getStatusBarHeight(this),
                toolbar.getPaddingRight(), toolbar.getPaddingBottom());
        setTitle("");
        // A missing extra falls back to mode 1; a mode outside 1 to 3 leaves path null, so the
        // list stays empty.
        int from = getIntent().getIntExtra("chrl.dt", 1);
        String path = null;
        int pages = -1;
        ArrayList<String> images = new ArrayList<>(10);
        String lang =  AppUtils.getLanguage();
        // Only ar, zh, ja and pt have their own images; every other language uses the en set.
        if (!lang.equals("ar") &&!lang.equals("zh") &&!lang.equals("ja") &&!lang.equals("pt")) {
            lang = "en";
        }
        // Page counts differ per language for the anti-fraud guide, for example 11 for zh and 8
        // for pt.
        if (from == 1) {
            if (lang.equals("ar")) {
                pages = 9;
            } else if (lang.equals("zh")) {
                pages = 11;
            } else if (lang.equals("ja")) {
                pages = 10;
            } else if (lang.equals("pt")) {
                pages = 8;
            } else {
                pages = 10;
            }
            path = AppConfig.resourceUrl + "anti_fraud/";
        } else if (from == 2) {
            pages = 5;
            path = AppConfig.resourceUrl + "rules/";
        } else if (from == 3) {
            pages = 3;
            path = AppConfig.resourceUrl + "tips/";
        }
        if (!TextUtils.isEmpty(path) && pages > 0) {
            // Names are the language plus a two-digit index. Rules in English give rules/en01.png
            // through rules/en05.png, while anti-fraud pages carry no extension, so page 10 in
            // Japanese is anti_fraud/ja10.
            String extension = from == 1 ? "" : ".png";
            for (int i = 1; i <= pages; ++i) {
                if (i < 10) {
                    images.add(path + lang + "0" + i + extension);
                } else {
                    images.add(path + lang + i + extension);
                }
            }
        }
        RecyclerView listView = findViewById(android.R.id.list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false);
        listView.setLayoutManager(layoutManager);
        listView.setAdapter(new ImagePagerAdapter(this, images));

        final LottieAnimationView hintView = findViewById(R.id.hint_scroll);
        // The anti-fraud page keeps the animation's own colors; rules and tips recolor every layer
        // through the "**" key path.
        if (from != 1) {
            if (from == 2) {
                // This tint checks the raw language string rather than the normalized lang, so any
                // code containing "ar" gets the first color.
                final int color =
                        AppUtils.getLanguage().contains("ar") ? 0xff00ffff : 0xff00ccff;
                hintView.addValueCallback(
                        new KeyPath("**"),
                        LottieProperty.COLOR_FILTER,
                        new LottieColorCallback(color));
            } else if (from == 3) {
                hintView.addValueCallback(
                        new KeyPath("**"),
                        LottieProperty.COLOR_FILTER,
                        new LottieColorCallback(0xffffcc00));
            }
        }

        listView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView rv, int dx, int dy) {
                if (dy == 0) {
                    return; // don't handle with horizontal scroll
                }
                // The hint reappears when the first row is fully shown again and fades out otherwise.
                // Checking visibility first stops the fade from restarting on every scroll event.
                if (layoutManager.findFirstCompletelyVisibleItemPosition() == 0) {
                    if (hintView.getVisibility()==View.GONE) {
                        hintView.setVisibility(View.VISIBLE);
                    }
                } else {
                    if (hintView.getVisibility()==View.VISIBLE) {
                        hintView.setVisibility(View.GONE);
                        hintView.startAnimation(AnimationUtils.loadAnimation(
                                AntiFraudActivity.this,
                                android.R.anim.fade_out));
                    }
                }
            }
        });
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            NavigationUtils.navigateUp(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Adapter over the prepared URL list. Ids equal positions, which holds because the list is
     * filled before the adapter is built and is not modified afterwards.
     */
    final class ImagePagerAdapter extends RecyclerView.Adapter {
        private final Activity activity;
        private ArrayList<String> imagePaths;

        ImagePagerAdapter(Activity activity, ArrayList<String> paths) {
            this.activity = activity;
            imagePaths = paths;
            setHasStableIds(true);
        }

        @Override
        public final long getItemId(int position) {
            return position;
        }

        @NonNull
        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
            // Each row is a plain ImageView built in code and sized from the screen width.
            ImageView imageView = new ImageView(activity);
            final int width = AppUtils.getScreenWidth(activity);
            // keep the 621x1344 aspect ratio of the images
            int decodeHeight = width * 1344 / 621;
            // For example, a 1080-pixel-wide screen gives 1080 * 1344 / 621 = 2336 after integer
            // division.
            ViewGroup.LayoutParams param = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    decodeHeight);
            imageView.setLayoutParams(param);
            ImageViewHolder viewHolder = new ImageViewHolder(imageView);
            // The holder's imageView field is set here because the holder constructor does not
            // store it.
            viewHolder.imageView = imageView;
            return viewHolder;
        }


        @Override
        public final void onBindViewHolder( @NonNull RecyclerView.ViewHolder holder, int position) {
            ImageViewHolder imageViewHolder = (ImageViewHolder) holder;
            ArrayList<String> path = imagePaths;
            // Only the first row goes through ImageTransformation and the ImageLoadListener
            // target; later rows load straight into an ImageTarget.
            if (position==0) {
                Glide.with(activity).load(path.get(position))
                        .apply(RequestOptions.bitmapTransform(new ImageTransformation()))
                        .into(new ImageLoadListener(this, imageViewHolder.imageView, imageViewHolder));
            } else {
                Glide.with(activity).load(path.get(position))
                        .into(new ImageTarget(imageViewHolder.imageView, imageViewHolder));
            }
        }

        @Override
        public final int getItemCount() {
            return imagePaths.size();
        }

        static final class ImageViewHolder extends RecyclerView.ViewHolder {
            public ImageViewHolder(View itemView) {
                super(itemView);
            }
            ImageView imageView;
        }
    }


    static {
        DEFAULT_MODE = 0;
    }

}
