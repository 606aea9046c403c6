/*
 * Shows a swipeable full-screen set of photos. The launching intent supplies the URL list, the
 * start index, the owner id and the mode. Modes 0 and 1 add a like button and a count. These are
 * fed from two static tables that a background load fills and that like or unlike requests update
 * under a lock on likeCounts, before a UI-thread refresh redraws the current page. Modes 1 and 3
 * add a delete menu item that opens a confirmation dialog; it is hidden on the first page and
 * whenever the intent carries chrl.dt5. The adapter draws the first entry as an icon through a
 * cache key, and later entries from a buddy or group base URL.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.widget.ViewPager2;

import com.airbnb.lottie.LottieAnimationView;
import com.bumptech.glide.Glide;
import com.bumptech.glide.RequestBuilder;
import com.melrabex.chatroulette.request.LoadLikesRequest;
import com.melrabex.chatroulette.request.ToggleLikeRequest;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import uk.co.senab.photoview.PhotoView;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.ImageUrls;
import com.velbetro.sayhi.R;

import common.utils.NavigationUtils;
import common.utils.AppUtils;

import device.DeviceInfo;
import common.customview.CustomAlertBuilder;
import com.bumptech.glide.load.resource.bitmap.BitmapTransitionOptions;
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions;
import com.bumptech.glide.signature.ObjectKey;
import listeners.DeleteConfirmListener;
import listeners.DialogDismissListener;
import listeners.LayoutTouchListener;
import listeners.LikeClickListener;
import listeners.RefreshLikeRunnable;
import tasks.UnlikeRunnable;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;

import org.json.JSONArray;
import org.json.JSONObject;

public class PhotoViewActivity extends AppCompatActivity {

	private   ViewPager2   viewPager;
	private  PhotoAdapter          adapter;
	private   String               ownerId      = null;
	private   ArrayList<String>    photoUrls    = new ArrayList<>();
	private   Menu                 menu;
	private    boolean       canDelete    = true;
	/**
	 * Shared by every instance of this screen and written from background threads; every read and
	 * write of this set and of likeCounts here sits inside synchronized(likeCounts).
	 */
	private static final HashSet<String> likedPhotos = new HashSet<>();
	/**
	 * Like total per photo key with the "hi-icon_" prefix removed; a key with no entry is shown as
	 * 0.
	 */
	private static final HashMap<String, Integer> likeCounts = new HashMap<>();
	/**
	 * Owner ids whose likes have loaded successfully at least once; ids are only ever added, never
	 * removed.
	 */
	public   static final HashSet<String> loadedOwnerIds = new HashSet<>();
	private TextView        likeCountView;
	private    LottieAnimationView   likeButton;
	/**
	 * Taken from the chrl.dt extra, default 0. Modes 0 and 1 enable the like views, 1 and 3 the
	 * delete menu, and 2 and 3 load pages after the first from the group base URL.
	 */
	public     int           mode;
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.photo_view);

		Toolbar        toolbar=findViewById(R.id.toolbar);
		toolbar.setBackgroundResource(R.drawable.shadow);
		setSupportActionBar(toolbar);
		ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);

		final Intent intent = getIntent();
		mode = intent.getIntExtra("chrl.dt", 0);
		if(mode == 0 || mode ==1) {
			ownerId = intent.getStringExtra("chrl.dt4"); // owned id for like feature
		}
		if(intent.hasExtra("chrl.dt5")) {
			canDelete = false;
		}

		int initPosition = intent.getIntExtra("chrl.dt3", 0);
		// Replaces the initial empty list with the intent's list; if the extra is absent the
		// result is null, which getItemCount treats as zero pages.
		photoUrls = intent.getStringArrayListExtra("chrl.dt2");
		likeButton=findViewById(R.id.bt_like);
		likeCountView=findViewById(R.id.tv_like);
		if(mode==0 || mode==1) {
			likeButton.setVisibility(View.VISIBLE);
			likeCountView.setVisibility(View.VISIBLE);

			// Keeps the Lottie view still until updateLikeState picks a frame.
			likeButton.pauseAnimation();
		 	likeButton.setOnClickListener(new LikeClickListener(this,0));
		 	// Like data is fetched off the main thread through the shared executor. The views are
		 	// already visible and show whatever the static tables hold until it returns.
		 	AppConfig.executor.execute(new LoadLikeDataRunnable(this,3));
		}
		viewPager = findViewById(R.id.vp_photo_list);
		viewPager.setOrientation(ViewPager2.ORIENTATION_HORIZONTAL);
		adapter = new PhotoAdapter(this);
		viewPager.setAdapter(adapter);
		// Jumps without smooth scrolling; for start index 2 and five URLs the title reads 3/5.
		viewPager.setCurrentItem(initPosition, false);
		actionBar.setTitle((initPosition + 1) + "/" + adapter.getItemCount());
		findViewById(R.id.layout).setOnTouchListener(new LayoutTouchListener(this));
		viewPager.registerOnPageChangeCallback(new ViewPager2.OnPageChangeCallback() {
			@Override
			public void onPageSelected(int position) {
				if (position == -1) return;
				final PhotoViewActivity act = PhotoViewActivity.this;
				act.getSupportActionBar().setTitle((position + 1) + "/" + adapter.getItemCount());
				if (act.mode == 0 || act.mode ==1) {
					if (position == 0) {
						// The first page is the icon. Once "hi-icon_" is removed, fewer than 9
						// remaining characters hide the like views, e.g. "hi-icon_abc" leaves
						// "abc" of length 3.
						String url = photoUrls.get(0).replace("hi-icon_", "");
						if (url.length() < 9) {
							likeCountView.setVisibility(View.GONE);
							likeButton.setVisibility(View.GONE);
						} else {
							likeCountView.setVisibility(View.VISIBLE);
							likeButton.setVisibility(View.VISIBLE);
							updateLikeStateQuiet(act,position);
						}
					} else {
						likeCountView.setVisibility(View.VISIBLE);
						likeButton.setVisibility(View.VISIBLE);
						updateLikeStateQuiet(act,position);
					}
				}

				// menu stays null until onCreateOptionsMenu inflates it, which happens only in
				// modes 1 and 3.
				if (menu != null && (act.mode == 3 || act.mode == 1) && canDelete) {
					// hide delete button for profile pix
					menu.findItem(R.id.action_delete).setVisible(position != 0);
				}
			}
		});
		NavigationUtils.setupWindow(this, null, 2);
	
	}

	// Set the like button state quietly
	static void updateLikeStateQuiet(PhotoViewActivity act,int position) {
        // The three static entry points differ only in the animate flag they pass on.
        act.updateLikeState(position,false);
	}
	// Update like state, with animation if applicable
	public static void updateLikeStateAnimated(PhotoViewActivity act,int position) {
        act.updateLikeState(position,true);
	}
	// Handle changes in like state (liked or unliked)
	public static void onLikeStateChanged(PhotoViewActivity act,int position) {
        act.updateLikeState(position,true);
	}

	// Update the UI to reflect the current like state of a photo
	private void updateLikeState(int position,boolean animate) {
		// A result for a page the user has already swiped away from is dropped, so a late
		// background reply cannot redraw the wrong photo.
		if(viewPager.getCurrentItem()!=position){
			return;
		}

		if (likeButton.isAnimating()) {
			likeButton.cancelAnimation();
		}
		// Removes the 8-character "hi-icon_" prefix so the key matches the keys stored in
		// likeCounts and likedPhotos.
		String url = photoUrls.get(position);
		if (url.startsWith("hi-icon")) {
			url = url.substring(8);
		}

		synchronized (likeCounts) {
		// Set like animation and color state
		if(mode==0) {
			// In mode 0, a liked photo jumps to frame 58 when quiet, or replays from frame 0 when
			// animated; an unliked photo rests on frame 0. Mode 1 always shows frame 58.
			if (likedPhotos.contains(url)) {
				if (!animate) {
					likeButton.setFrame(58);
				} else {

					likeButton.setFrame(0);
					likeButton.playAnimation();
				}
			} else {
				likeButton.setFrame(0);
			}
		} else if (mode == 1) {
			likeButton.setFrame(58);
		}

		// Update like count
		final String  likeCount = likeCounts.containsKey(url) ? String.valueOf(likeCounts.get(url)) : "0";
		likeCountView.setText(likeCount);
		}
	}
	// Load like counts and liked photos of the owner from the server, then refresh the UI
	public static void loadLikeData(final PhotoViewActivity act) {
		try {
			// A blocking network call, so it must run off the UI thread; only a result code of 0
			// is taken as success, and any exception is printed and dropped.
			LoadLikesRequest request = new LoadLikesRequest(act.ownerId, 1);
			if (request.getJSONResult() == 0) {
				synchronized (likeCounts) {
				// Parse and store like counts
				JSONObject likeDict = request.response.getJSONObject("d");
				Iterator<String> iterator = likeDict.keys();
				while (iterator.hasNext()) {
					String key = iterator.next();
					likeCounts.put(key, likeDict.getInt(key));
				}
				// Parse and store liked photos
				JSONArray likedArray = request.response.getJSONArray("z");
				int qqLen = likedArray.length();
				for (int i = 0; i < qqLen; i++) {
					likedPhotos.add(likedArray.getString(i));
				}
				}
				loadedOwnerIds.add(act.ownerId);
				act.runOnUiThread(new RefreshLikeRunnable(act, 1));
			}
		}catch(Exception e) {e.printStackTrace();}
	}

	// Refresh the like state shown for the current photo
	public static void refreshCurrentLikeState(final PhotoViewActivity act) {
		try {
            // Wrapped so that a failure while redrawing, for example on an empty list, is only
            // printed.
            updateLikeStateQuiet(act,  act.viewPager.getCurrentItem());
        } catch (Exception e) { e.printStackTrace();}

	}

	// Toggle the like status of the current photo
	public static void toggleLike(final   PhotoViewActivity act) {
		// Mode 1 never sends a request; it only shows a toast.
		if(act.mode==1) { // prevent myself
			AppUtils.showToast(R.string.this_is_yourself, act);return;
		}
		final int position = act.viewPager.getCurrentItem();
		if (position < 0) return; // Invalid position, do nothing

		// The full URL goes to the server, while the stripped key indexes the local tables.
		final String photoUrl = act.photoUrls.get(position);
		final String effectiveUrl = photoUrl.replace("hi-icon_", "");

		final boolean liked;
		synchronized (likeCounts) {
			liked = likedPhotos.contains(effectiveUrl);
		}
		if (liked) {
			 // Unlike the photo
			AppConfig.executor.execute(new UnlikeRunnable(act,photoUrl,effectiveUrl,position));// Send request to server in background thread
		}
		else {
			// Like the photo
			AppConfig.executor.execute(new LikeRunnable(act,photoUrl,effectiveUrl,position));// Send request to server in background thread
		}
	}

	// Perform unlike action on the server
	public static void performUnlike(final PhotoViewActivity act, final String photoUrl, final String effectiveUrl, final int position) {
		try {
			// Runs on a background thread; the tables change only after the server reports
			// success, so a failed request leaves the UI as it was.
			ToggleLikeRequest unlikeRequest = new ToggleLikeRequest(photoUrl, true);
			if (unlikeRequest.getJSONResult() == 0) {
				synchronized (likeCounts) {
				// Update unlike icon and count
				if (likeCounts.containsKey(effectiveUrl)) {
					// The decrement floors at 0, and a key with no entry is set to 0, so a count
					// of 0 stays 0 instead of becoming -1.
					likeCounts.put(effectiveUrl, Math.max(0, likeCounts.get(effectiveUrl) - 1));
				} else {
					likeCounts.put(effectiveUrl, 0);
				}
				likedPhotos.remove(effectiveUrl);
				}

				// Update like state on UI thread
				act.runOnUiThread(new UpdateLikeStateRunnable(act, position, 1));
			}
		}catch(Exception e){e.printStackTrace();}
	}

	// Perform like action on the server
	public static void performLike(final PhotoViewActivity act, final String photoUrl, final String effectiveUrl, final int position) {
		try {
			ToggleLikeRequest likeRequest = new ToggleLikeRequest(photoUrl, false);
			if (likeRequest.getJSONResult() == 0) {
				synchronized (likeCounts) {
				// Update like icon and count
				if (likeCounts.containsKey(effectiveUrl)) {
					// A count of 4 becomes 5; a key with no entry starts at 1.
					likeCounts.put(effectiveUrl, likeCounts.get(effectiveUrl) + 1);
				} else {
					likeCounts.put(effectiveUrl, 1);
				}
				likedPhotos.add(effectiveUrl);
				}
				// Update like state on UI thread
				act.runOnUiThread(new UpdateLikeStateRunnable(act, position, 2));

				// Check if a match has occurred
				if (likeRequest.response.optInt("d", 0) == 1) {
					// Launch match activity
					final Intent intent = new Intent(act, MatchActivity.class);
					// A "d" of 1 in the like response opens MatchActivity with the first photo's
					// cache key, this user's own photo key and the owner id.
					intent.putExtra("chrl.dt",   ImageUrls.getCacheKey(act.photoUrls.get(0)));
					intent.putExtra("chrl.dt2", AppPrefs.getOwnPhotoKey(act));
					intent.putExtra("chrl.dt3", act.ownerId);
					act.startActivity(intent);
					act.overridePendingTransition(android.R.anim.fade_in, android.R.anim.fade_out);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}



	// Adapter for view pager slide to show photos
	final class PhotoAdapter extends RecyclerView.Adapter {
		private final Activity    hostActivity;

		/**
		 * Stable ids equal the position, as returned by getItemId.
		 */
		PhotoAdapter(final Activity aPhotoViewActivity) {
			this.hostActivity=aPhotoViewActivity;
			// enable stable id for updating
			setHasStableIds(true);
		}

		@Override
		public final int getItemCount() {

			return photoUrls==null?0:photoUrls.size();
		}
		@Override
		public final long getItemId(final int position) {
			return position;
		}
		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			// Each page is a zoomable PhotoView built in code to fill the pager.
			final PhotoView photoView = new PhotoView(hostActivity,null);
			photoView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
			return new PhotoViewHolder(photoView);
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holderBase, final int position) {
			PhotoViewHolder h = (PhotoViewHolder) holderBase;
			final RequestBuilder<Bitmap> requestBuilder;
			final Activity host = hostActivity;
			if(position==0) {
				final String photoIconUrl = photoUrls.get(0);
				// A null or empty icon clears the recycled view so that an older image does not
				// linger.
				if(photoIconUrl==null || photoIconUrl.length()==0) {
					h.photoView.setImageDrawable(null);
					return;
				}
				final String url ;
				final String cacheKey;
				if(mode==0 || mode ==1 ) {
					// Takes everything after the first underscore, so "hi-icon_abc" gives "abc";
					// with no underscore, indexOf returns -1 and the whole string is used.
					String remoteId =photoIconUrl.substring(photoIconUrl.indexOf("_")+1);
					url = AppConfig.buddyPhotoUrl+remoteId;
					cacheKey= ImageUrls.getCacheKey(photoIconUrl);
					// Custom icons are handed to Buddy.loadIcon and skip the Glide request below.
					if(Buddy.isCustomIcon(photoIconUrl)) {
						Buddy.loadIcon(host, url, h.photoView);
						return;
					}
				}
				else {
					url = AppConfig.groupPhotoUrl + photoIconUrl;
					cacheKey=Group.getPhotoCacheKey(photoIconUrl);
				}
				// Glide uses the cache key as its model and as its signature, while the target is
				// given the network URL and the holder.
				requestBuilder = Glide.with(host).asBitmap().load(cacheKey);
				ObjectKey sig = new ObjectKey(cacheKey);
				requestBuilder.signature(sig).transition(BitmapTransitionOptions.withCrossFade())
						.into(new PhotoLoadListener(this, url, h));
			}
			else {
				final String photoUrl = photoUrls.get(position);
				String url;
				// Later pages join the stored name to the group or buddy base URL, depending on
				// the mode.
				if(mode==2 || mode ==3) {
					url = AppConfig.groupPhotoUrl + photoUrl;
				}
				else {
					url = AppConfig.buddyPhotoUrl+photoUrl;
				}

				Glide.with(host).load(url).apply(DeviceInfo.getImageOptions(host))
					.transition(DrawableTransitionOptions.withCrossFade()) .into(h.photoView);
			}

		}

		final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
			ImageView photoView;
			PhotoViewHolder(final  PhotoView v) {
				super(v);
				photoView   =v;
				v.setOnClickListener(this);
			}

			@Override
			public void onClick(final View v) {
				// Tapping any photo closes the viewer.
				NavigationUtils.close(PhotoViewActivity.this);
			}
		}

	}

	@Override
	public final boolean onCreateOptionsMenu(final Menu menu) {
		// Other modes get no menu, so menu stays null.
		if(mode!=3 && mode !=1) return super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.photo_view, menu);
		this.menu=menu;
		// like is PhotoViewNewActivity's; this viewer deletes only
		menu.findItem(R.id.action_like).setVisible(false);
		try {
			// The first page is never deletable, and chrl.dt5 disables deletion on every page.
			if (viewPager.getCurrentItem() == 0 || !canDelete) {
				menu.findItem(R.id.action_delete).setVisible(false);
			}
		}catch(Exception e) {e.printStackTrace();}
		return true;
	}






	@Override
	public final boolean onOptionsItemSelected(final MenuItem item) {
		final int itemId = item.getItemId();
		if(itemId==android.R.id.home) {
			NavigationUtils.close(this);
		}
		else if(itemId==R.id.action_delete) {
			// Deletes the photo on the page shown when the item is tapped.
			final String photoUrl = photoUrls.get(viewPager.getCurrentItem());
			alertEdit(photoUrl);
		}
		return true;
	}



	private void alertEdit(final String photoUrl) {
		final CustomAlertBuilder builder = new CustomAlertBuilder(0, this);
		builder.init();
		builder.setIconResource(R.drawable.img_edit_big);
		builder.setMessage(R.string.info_delete_message);
		builder.setTitle("");
		final androidx.appcompat.app.AlertDialog dlg = builder.show();
		// The buttons are attached after show, and both listeners are given the shown dialog
		// instance.
		builder.setPositiveButton(R.string.delete, new DeleteConfirmListener(this,photoUrl,dlg));
		builder.setNegativeButton(R.string.cancel, new DialogDismissListener(dlg, 1));
	}


}
