/*
 * Shows a full-screen preview of one room background picture behind a five-column grid of the
 * current room's seats, and hands the chosen background id back to the caller. onCreate reads and
 * checks the id from the launching intent, fills the seat grid from RoomState's static fields and
 * starts a Glide load whose target swaps a loading indicator for the picture. Pressing the action
 * button returns the id with RESULT_OK only for VIP users; other users are sent to the VIP screen
 * and the activity closes without setting a result.
 */
package com.dorraro.voice;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.AppUtils;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;

import i5.DeviceInfo;

import io.agora.chatroom.R;

import xd.ClickAction;
import xd.RoomState;

public class BkgPreviewActivity extends SwipeActionBarActivity implements View.OnClickListener {
    public static final int DEFAULT_INDEX = 0;

    /**
     * Accepts exactly four characters whose first one is a digit; the other three are not checked,
     * so "1234" and "1abc" pass while "a123", "123" and null fail.
     */
    public static boolean isValidBkgId(String bkgId) {
        return !TextUtils.isEmpty(bkgId) && bkgId.length() == 4 && TextUtils.isDigitsOnly(bkgId.substring(0, 1));
    }

    /** A background name that passes isValidBkgId is a still picture; any other (an effect) is a video. */
    public static boolean isImageBackground(String name) {
        return isValidBkgId(name);
    }

    /**
     * Background id from the launching intent, or empty once onCreate has rejected it; it names
     * the picture file and is also the value returned in onClick.
     */
    private String bkgId;

    @Override
    public void onClick(View v) {
        // Non-VIP users get no result set, so the caller sees the default cancelled result after
        // finish.
        if (!RoomState.isVip()) {
            AppUtils.showToast(com.velbetro.sayhi.R.string.vip_only, this);
            RoomState.getHandle();
            ActivityHelper.openVip(this);
            finish();
            return;
        }

        // The id goes back under the same extra key it arrived with.
        final Intent intent = new Intent();
        intent.putExtra("chrl.dt", bkgId);
        setResult(RESULT_OK, intent);
        finish();
    }

    @Override
    public final void onCreate(Bundle b) {
        super.onCreate(b);
        AppUtils.setLightStatusBar(this, false);
        setContentView(R.layout.bkg_preview);
        bkgId = getIntent().getStringExtra("chrl.dt");
        // Replacing a rejected id keeps it out of both the picture path and the result returned by
        // onClick.
        if (!isValidBkgId(bkgId)) bkgId = "";

        final Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setTitle("");

        TextView tvTitle = findViewById(R.id.tv_title);
        String title = RoomState.title;
        tvTitle.setText(title != null ? title : "");
        findViewById(R.id.btn_exit).setOnClickListener(new ClickAction(this, 0));

        final RecyclerView rvSeats = findViewById(R.id.rv_seat_grid);
        final GridLayoutManager glm = new GridLayoutManager(this, 5);
        rvSeats.setLayoutManager(glm);
        final int itemSpacing = getResources().getDimensionPixelSize(R.dimen.item_seat_spacing);
        SpacingDecoration decoration = new SpacingDecoration(itemSpacing);
        rvSeats.addItemDecoration(decoration);

        // The seat list is built from RoomState's static fields, so the grid shows whatever room
        // state is current when the activity is created.
        final String currentRoomId = RoomState.roomId;
        final String currentUserId = RoomState.userId;
        final String seats = RoomState.buildSeatList(RoomState.seatInfo, currentRoomId, currentUserId);
        final RoomEffectPreviewActivity.SeatAdapter adapter = new RoomEffectPreviewActivity.SeatAdapter(this, seats);
        rvSeats.setAdapter(adapter);

        findViewById(R.id.bt_action).setOnClickListener(this);

        final ImageView layoutTotal = findViewById(R.id.layout_total);
        // The file name in the picture path is the background id.
        final String url = AppConfig.server("https://media-cdn.example/0room_bkg/1080_1920/" + bkgId + ".jpeg");
        ((com.bumptech.glide.RequestBuilder) Glide.with(this).load(url).apply(DeviceInfo.defaultOptions(this)))
                .into(new com.bumptech.glide.request.target.CustomViewTarget<ImageView, Object>(layoutTotal) {

            @Override
            protected void onResourceCleared(Drawable placeholder) {}

            @Override
            protected void onResourceLoading(Drawable placeholder) {
                // While loading, the placeholder from Glide's options appears in the separate
                // loading view, not in the background view.
                ImageView iv_loading = findViewById(R.id.iv_loading);
                iv_loading.setImageDrawable(placeholder);
            }


            @Override
            public void onResourceReady(Object resource, com.bumptech.glide.request.transition.Transition<? super Object> transition) {
                // The target is typed with Object, so the loaded resource arrives as Object and is
                // used as a Drawable.
                final Drawable bkgDrawable = (Drawable) resource;
                try {
                    ImageView iv_loading = findViewById(R.id.iv_loading);
                    // The loading view is emptied in the same step that puts the real picture into
                    // layout_total.
                    iv_loading.setImageDrawable(null);
                    layoutTotal.setImageDrawable(bkgDrawable);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoadFailed(Drawable placeholder) {
                // On failure only the loading view is emptied, so layout_total keeps whatever it
                // showed before.
                ImageView iv_loading = findViewById(R.id.iv_loading);
                iv_loading.setImageDrawable(null);
            }
        });
    }

}
