/*
 * Lets the user pick one of a fixed set of room effects, preview it as a video above a mock grid
 * of ten seats, then apply or clear it. The chosen name is held in selectedEffect: EffectAdapter
 * reports taps through SelectionListener to selectEffect, which stores the name and calls
 * loadPreview to fetch and play that effect's video. initialEffect, read from the launching
 * intent, lets applyEffect tell a real change from one with nothing to do. applyEffect sends the
 * choice through RoomApi, and finishWithResult hands selectedEffect back to the caller. The static
 * helpers read the private fields directly, so they need a live instance of this activity.
 */
package com.dorraro.voice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.AppUtils;
import common.utils.DensityUtils;

import device.DeviceInfo;

import io.agora.chatroom.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;

import roomapi.RoomApi;
import seatlist.SeatListAdapter;
import transition.ResourceTransition;
import videotarget.VideoViewTarget;
import voiceroom.ActionClickListener;
import voiceroom.ActivityClickListener;
import voiceroom.CountObserver;
import voiceroom.RequestCallback;
import voiceroom.ResultCallback;
import voiceroom.RoomState;
import voiceroom.VideoPreparedListener;

public class RoomEffectPreviewActivity extends SwipeActionBarActivity {

	public static final int DEFAULT_POSITION = 0;
	/**
	 * The order here sets the tile order: tile n (n ≥ 1) shows EFFECT_NAMES[n-1], so the 22 names
	 * fill tiles 1 to 22 after the none tile at 0.
	 */
	private static final String[] EFFECT_NAMES = {"flashing", "ramadanbg", "eid-mubarak", "eid-al-adha", "nebula", "star", "gold", "ramadan", "d04", "water", "heartflying",
			"d00", "d01", "d02", "d03", "d05", "d06", "d07", "ramadankareem", "diamondblue", "cloud", "officialar"};
    /**
     * A null or empty selectedEffect means no effect; initialEffect holds what the caller passed
     * in and is only assigned in onCreate.
     */
    private String selectedEffect = null, initialEffect = null;

	@Override
    protected void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
		AppUtils.setLightStatusBar(this, false);
	    setContentView(R.layout.activity_effect_preview);
	    setSupportActionBar((Toolbar)findViewById(R.id.toolbar));
	    final String title = RoomState.title;
	    ((TextView)findViewById(R.id.tv_title)).setText(title == null ? "" : title);

		// The same extra key carries the effect in here and back out in finishWithResult.
		initialEffect = getIntent().hasExtra("chrl.dt")
				? getIntent().getStringExtra("chrl.dt") : null;
		// A value that BkgPreviewActivity.isValidBkgId accepts starts the screen with no effect
		// selected, so the none tile is bordered; any other value, null included, becomes the
		// starting selection.
		if (BkgPreviewActivity.isValidBkgId(initialEffect)) {
			selectedEffect = null;
		} else {
			selectedEffect = initialEffect;
		}
	    getSupportActionBar().setTitle("");
	    final String uid = RoomState.roomId;
	    final String uid2 = RoomState.userId;
	    // The key built from the room and user ids is what SeatAdapter loads as the image of the
	    // first seat.
	    String uuid = RoomState.buildKey(RoomState.keyPrefix, uid, uid2);
	    findViewById(R.id.btn_exit).setOnClickListener(new ActivityClickListener(this, 1));

	    final RecyclerView seatList = (RecyclerView) findViewById(R.id.rv_seat_grid);
	    // Five columns with SeatAdapter's ten fixed items lay the seats out as two rows of five.
	    seatList.setLayoutManager(new GridLayoutManager(this, 5));
	    final int spacing = getResources().getDimensionPixelSize(R.dimen.item_seat_spacing);
	    seatList.addItemDecoration(new SpacingDecoration(spacing));
	    seatList.setAdapter(new SeatAdapter(this, uuid));

	    final RecyclerView effectList = findViewById(android.R.id.list);
	    effectList.setLayoutManager(new LinearLayoutManager(this, RecyclerView.HORIZONTAL, false));
	    effectList.addItemDecoration(new PaddingDecoration());
	    // The adapter gets the starting selection so the right tile is bordered before any tap;
	    // each tap is forwarded to selectEffect.
	    effectList.setAdapter(new EffectAdapter(this, selectedEffect, effectName -> selectEffect(this, effectName)));

	    findViewById(R.id.bt_action).setOnClickListener(new ActionClickListener(this, 1));

	    final TextView titleText = findViewById(R.id.tv_title);
	    final TextView numText = findViewById(R.id.btn_num);
	    // Room data is observed with this activity as owner, and CountObserver writes into the
	    // count button and title views.
	    RoomSession.get(this, false).getRoomData().observe(this, new CountObserver(numText, titleText));
	    final VideoView videoView = (VideoView) findViewById(R.id.video_view);
	    videoView.setOnPreparedListener(new VideoPreparedListener(videoView, 1));
    }

	/**
	 * Playback stops whenever the screen leaves the foreground; onResume starts it again through
	 * loadPreview.
	 */
	@Override
	protected void onPause() {
		super.onPause();
		((VideoView)findViewById(R.id.video_view)).stopPlayback();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Reloading on every resume restarts the preview that onPause stopped and also gives the
		// first preview after onCreate.
		loadPreview();
	}

	/**
	 * Plays the video for selectedEffect, or hides the player when there is none; it runs on
	 * resume and after every tap, so several downloads can be in flight, and onResourceReady drops
	 * the ones that are no longer selected.
	 */
	private void loadPreview() {
		final VideoView videoView = findViewById(R.id.video_view);
		// Empty covers both null and the empty string that the none tile reports.
		if (TextUtils.isEmpty(selectedEffect)) {
			videoView.stopPlayback();
			videoView.setVisibility(View.INVISIBLE);
			((ImageView) findViewById(R.id.iv_loading)).setImageDrawable(null);
		} else {
			// The name is captured now so the callback can compare it with whatever is selected
			// when the file arrives.
			final String effect = selectedEffect;
			// Glide fetches the video as a local file, and onLoadStarted shows the placeholder in
			// the loading image until it is ready.
			Glide.with(this).asFile().load(
					AppConfig.server("https://effects.example/0room/" + effect + ".mp4")).placeholder(
						DeviceInfo.getPlaceholder(this)).into(new VideoViewTarget(videoView) {
							@Override
							public void onResourceReady(@NonNull Object resource, ResourceTransition transition) {
								try {
									// the selection may have changed while the file was loading
									if (TextUtils.equals(effect, selectedEffect)) {
										((ImageView) findViewById(R.id.iv_loading)).setImageDrawable(null);
										// The player is shown only here, since the empty-selection
										// branch left it invisible.
										videoView.setVisibility(View.VISIBLE);
										videoView.setVideoURI(Uri.fromFile((File) resource));
										videoView.start();
									}
								} catch (Exception igone) {
									igone.printStackTrace();
								}
							}

							@Override
							public void onLoadStarted(@Nullable Drawable placeholder) {
								((ImageView) findViewById(R.id.iv_loading)).setImageDrawable(placeholder);
							}

							// A failed download stops any video still playing, so an earlier
							// effect does not stay on screen.
							@Override
							public void onLoadFailed(@Nullable Drawable errorDrawable) {
								try {
									videoView.stopPlayback();
								} catch (Exception ignore) {
									ignore.printStackTrace();
								}
							}

							@Override
							public void onLoadCleared(@Nullable Drawable placeholder) {
							}
					});
		}
	}

	/**
	 * Fills a fixed ten-seat grid using the seat holder from SeatListAdapter, so the seat layout
	 * must provide its icon and badge views.
	 */
	public static final class SeatAdapter extends RecyclerView.Adapter {
		private final Activity activity;
		private final LayoutInflater inflater;
		private final String avatarUrl;

		public SeatAdapter(Activity context, String url) {
			activity = context;
			inflater = LayoutInflater.from(context);
			avatarUrl = url;
		}

		@Override
		public int getItemCount() {
			return 10;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			SeatListAdapter.SeatViewHolder seatHolder = (SeatListAdapter.SeatViewHolder) holder;
			// Seat 0 shows the image at avatarUrl cropped to a circle, and every other seat shows
			// the join icon; the badge is hidden in both branches, so a recycled holder never
			// keeps one.
			if (position == 0) {
				Glide.with(seatHolder.icon).load(avatarUrl).circleCrop().into(seatHolder.icon);
				seatHolder.badge.setVisibility(View.GONE);
			} else {
				seatHolder.icon.setImageResource(R.drawable.ic_join);
				seatHolder.badge.setVisibility(View.GONE);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = inflater.inflate(R.layout.layout_item_seat, parent, false);
			return new SeatListAdapter.SeatViewHolder(itemView);
		}
	}

	static class EffectViewHolder extends RecyclerView.ViewHolder {
		public final FrameLayout frame;
		public final ImageView icon;
		public EffectViewHolder(@NonNull View itemView) {
			super(itemView);
			// The item root must be a FrameLayout, because the selection border is drawn as its
			// foreground.
			frame = (FrameLayout) itemView;
			icon = itemView.findViewById(android.R.id.icon);
		}
	}

	static final class EffectAdapter extends RecyclerView.Adapter {
		private final Activity activity;
		private final SelectionListener listener;
		private LayoutInflater inflater;
		private ArrayList<String> effectNames = new ArrayList<>();
		private String selectedName;
		private final GradientDrawable selectionBorder;
		public EffectAdapter(Activity context, String sel, SelectionListener l) {
			activity = context;
			inflater = LayoutInflater.from(context);
			listener = l;
			selectedName = sel;
			effectNames.addAll(Arrays.asList(EFFECT_NAMES));
			// One 3dp stroke drawable is built once and set as the foreground of whichever tile is
			// selected; in dark mode its color follows the theme.
			GradientDrawable foreground = new GradientDrawable();
			foreground.setStroke(DensityUtils.dp(3, context), DeviceInfo.isDarkMode() ? DeviceInfo.getThemeColor(context) : 0xff5bc0ba);
			selectionBorder = foreground;
		}
		@Override
		public int getItemCount() {
			// One extra item for the none tile at position 0; with 22 names that gives 23 items.
			return effectNames.size() + 1;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0 gets view type 0, so the none tile's styling from onCreateViewHolder
			// is never recycled onto an effect tile.
			if (position == 0) {
				return 0;
			}
			return 1;
		}

		@Override
		public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
			EffectViewHolder effectViewHolder = (EffectViewHolder) holder;
			GradientDrawable selectionBorder = this.selectionBorder;
			FrameLayout frame = effectViewHolder.frame;
			// The none tile has no image to load and is bordered only while no name is selected.
			if (position == 0) {
				// none effect;
				if (TextUtils.isEmpty(selectedName)) {
					frame.setForeground(selectionBorder);
				} else {
					frame.setForeground(null);
				}
				return;
			}
			// Positions are shifted by one for the none tile: position 1 binds effectNames[0],
			// "flashing".
			String name = effectNames.get(position - 1);
			Glide.with(activity).load(AppConfig.server("https://effects.example/0room/" + name + ".png")).into(effectViewHolder.icon);
			if (TextUtils.equals(name, selectedName)) {
				frame.setForeground(selectionBorder);
			} else {
				frame.setForeground(null);
			}
		}

		@NonNull
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
			View itemView = inflater.inflate(R.layout.item_room_effect, parent, false);
			EffectViewHolder effectViewHolder = new EffectViewHolder(itemView);
			// The none tile is styled once here rather than on bind, because holders of this type
			// are reused only for position 0.
			if (viewType == 0) {
				final Activity activity = this.activity;
				final int padding = DensityUtils.dp(20, activity);
				ImageView icon = effectViewHolder.icon;
				icon.setPadding(padding, padding, padding, padding);
				icon.setImageResource(R.drawable.ic_disable);
				icon.setBackgroundColor(0xcf404040);
				icon.setColorFilter(DeviceInfo.isDarkMode() ? DeviceInfo.getThemeColor(activity) : 0xff5bc0ba,
						PorterDuff.Mode.SRC_ATOP);
			}
			itemView.setOnClickListener(v -> this.selectItem(effectViewHolder));
			return effectViewHolder;
		}

		private void selectItem(EffectViewHolder holder) {
			// A holder not bound to a position reports a negative position, and the tap is
			// ignored.
			final int position = holder.getAdapterPosition();
			if (position < 0) {
				return;
			}
			final SelectionListener listener = this.listener;
			// Without a listener a tap changes nothing, not even the border.
			if (null != listener) {
				// Position 0 gives the empty string; position 3, for example, gives
				// effectNames[2], "eid-mubarak".
				final String name = position == 0 ? "" : effectNames.get(position - 1);
				this.selectedName = name;
				// The whole list is rebound so the border leaves the old tile and appears on the
				// new one before the activity is told.
				notifyDataSetChanged();
				listener.onSelect(name);
			}
		}
	}

	interface SelectionListener {
		void onSelect(String effectName);
	}

	/**
	 * Result code 0 returns the selected name under the intent's extra key with RESULT_OK and
	 * closes the screen; any other code keeps the screen open and shows a try-later toast.
	 */
	public static void finishWithResult(final RoomEffectPreviewActivity activity, int resultCode) {
		if (resultCode == 0) {
			final Intent data = new Intent();
			data.putExtra("chrl.dt", activity.selectedEffect);
			activity.setResult(RESULT_OK, data);
			activity.finish();
		} else {
			AppUtils.showToast(com.velbetro.sayhi.R.string.error_try_later, activity);
		}
	}

	/**
	 * Stores the tapped name, empty for the none tile, and restarts the preview for it.
	 */
	public static void selectEffect(RoomEffectPreviewActivity activity, String effect) {
		activity.selectedEffect = effect;
		activity.loadPreview();
	}

	/**
	 * With nothing selected and nothing set before, there is nothing to change, so the screen just
	 * closes; with nothing selected but an earlier effect, the room's effect is cleared by sending
	 * an empty name.
	 */
	public static void applyEffect(RoomEffectPreviewActivity activity) {
		if (TextUtils.isEmpty(activity.selectedEffect)) {
			if (TextUtils.isEmpty(activity.initialEffect)) {
				activity.finish();
			} else {
				// clear the effect that was set before
				final String roomId = RoomState.roomId;
				RoomApi.setRoomEffect(activity, new RequestCallback(activity, 2), roomId, "");
			}
		} else if (RoomState.isVip()) {
			// A non-empty choice is sent only for a VIP user, and ResultCallback handles the
			// outcome.
			final String roomId = RoomState.roomId;
			final String effect = activity.selectedEffect;
			RoomApi.setRoomEffect(activity, new ResultCallback(activity, 1), roomId, effect);
		} else {
			// Other users get a VIP-only toast and are taken to the VIP screen, and the screen
			// stays open.
			AppUtils.showToast(com.velbetro.sayhi.R.string.vip_only, activity);
			ActivityHelper.openVip(activity);
		}
	}
}
