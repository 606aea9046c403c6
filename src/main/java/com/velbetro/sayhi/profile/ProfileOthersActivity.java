/*
 * Shows another user's profile from a Buddy or an OthersProfile passed in the intent under
 * "chrl.dt". A Buddy is bound to the views at once and a fetch of the profile is requested. An
 * OthersProfile is copied into a new Buddy and applied at once through updateProfile. bindProfile
 * must run first because it assigns the views, adapter and footer that updateProfile later
 * refreshes, either as a summary or, with fromNetwork true, as the full field list that replaces
 * the footer. Up to eight local photo thumbnails are decoded and their bitmaps kept until
 * onDestroy recycles them, and clicks and numbered legacy dialogs drive the chat, contact and
 * avatar actions.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.melrabex.chatroulette.dialog.AvatarDialog;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.renlevik.adapter.ProfileFieldAdapter;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;

import app.dialog.ConfirmDialog;
import app.dialog.DialogFactory;
import common.china.ChinaServices;
import common.utils.AppUtils;
import common.utils.LocationUtils;
import common.utils.Navigator;
import common.utils.UiUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

public class ProfileOthersActivity extends AppCompatActivity implements View.OnClickListener {
	/**
	 * The same filter object is reused by every onStart registration of the receiver.
	 */
	private final IntentFilter filter = new IntentFilter();
	
	{
		filter.addAction("chrl.aem");
		filter.addAction("chrl.opa");
		filter.addAction("bdy.l.ar");
		filter.addAction("bdy.s.up");
		filter.addAction("chrl.ropv");
	}
	
	/**
	 * Registered in onStart and unregistered in onStop, so it only gets broadcasts while the
	 * activity is started; onCreate hands separate new ProfileUpdateReceiver instances to
	 * fetchOthersProfile.
	 */
	private final BroadcastReceiver receiver = new ProfileUpdateReceiver(this);

	
	private ProfileFieldAdapter adapter;
	private View footerView;
	private ArrayList<String> fieldLabels;
	ImageView iconView;
	private TextView nameView, locationView;

	private ListView listView;
	/**
	 * True when the intent carried "chrl.dt4", unless the buddy's id is in skipIds; it is passed
	 * to the profile fetch and the adapter.
	 */
	boolean isFromList;
	/**
	 * Set only when the intent has "chrl.dt3"; it switches button2 between adding or removing a
	 * contact and opening a chat.
	 */
	private boolean inContacts = false;

	Buddy buddy;

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Each recycle is wrapped on its own, so one failing bitmap does not stop the rest from
		// being recycled.
		for (Bitmap bm : bitmaps) {
			try {
				bm.recycle();
			} catch (Exception e) {
			}
		}
		bitmaps.clear();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_others);

		final Intent intent = getIntent();
		final Parcelable parcelable = intent.getParcelableExtra("chrl.dt");

		// The flag is removed after reading, so later reads of this intent no longer see it.
		boolean remove = intent.hasExtra("chrl.dt4");
		if (remove) {
			intent.removeExtra("chrl.dt4");
		}
		this.isFromList = remove;

		if (parcelable instanceof Buddy) {
			buddy = (Buddy) parcelable;

			// Any id in skipIds forces the non-list path, even when the flag was present.
			if (skipIds.contains(buddy.getUserId())) {
				this.isFromList = false;
			}

			// Binding runs before the fetch so that nameView, locationView, adapter and listView
			// are assigned before updateProfile can write to them.
			bindProfile(this);
			int index = 0;
			// The index is read only on the list path; for example "chrl.dt5" = 4 with the list
			// flag passes 4 and stores it in index, while without the flag 0 is passed and index
			// stays 0.
			if (isFromList && intent.hasExtra("chrl.dt5")) {
				index = intent.getIntExtra("chrl.dt5", 0);
				intent.removeExtra("chrl.dt5");
				this.index = index;
				IMWrap.getInstance().fetchOthersProfile(this, buddy.getUserId(), true, isFromList, index, new ProfileUpdateReceiver(this));
			} else {
				IMWrap.getInstance().fetchOthersProfile(this, buddy.getUserId(), true, isFromList, 0, new ProfileUpdateReceiver(this));
			}
		} else {
			// The extra must be a Buddy or an OthersProfile, because this branch casts without
			// checking.
			final OthersProfile datum = (OthersProfile) parcelable;

			// Only the fields that bindProfile reads are copied; updateProfile(datum, false, true)
			// then forces an avatar download and sets the result.
			buddy = new Buddy(datum.getUserId(), datum.getNickname(), datum.getNote());
			buddy.setIconLink(datum.getIconLink());
			buddy.setFlags(datum.getFlags());
			buddy.setVerifyInfo(datum.getVerifyInfo());
			buddy.setActiveTime(datum.getActiveTime());
			buddy.setSnsInfo(datum.getSnsInfo());
			buddy.setRank(datum.getRank());

			bindProfile(this);
			updateProfile(datum, false, true);
		}
		
		{
			// Runs after either branch, once buddy is set.
			loadThumbnails();
		}
	}

	int index = 0;
	
	/**
	 * Photo i is decoded from AppConfig.picDir and shown in child i+1 of the icon's parent, so
	 * that parent needs at least len+1 children; for example, three names fill children 1, 2 and
	 * 3.
	 */
	final void loadThumbnails() {
		final List<String> list = IMWrap.getInstance().getPhotoNames(buddy.getUserId());
		if (list == null || list.size() == 0) {
			return;
		}
		
		// At most eight thumbnails are shown, however many names there are.
		final int len = Math.min(list.size(), 8);
		
		final ViewGroup linearLayout = (ViewGroup)findViewById(android.R.id.icon).getParent();

		for (int i = 0; i < len; i++) {
			
			String filename = list.get(i);
			String path = AppConfig.picDir + filename;
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(new File(path));
				final Bitmap bm = BitmapFactory.decodeStream(fis);
				ImageView iv = (ImageView) linearLayout.getChildAt(i+1);
				// A file that fails to decode leaves its slot unchanged with no listener, and only
				// decoded bitmaps are tracked for recycling.
				if (bm != null) {
					bitmaps.add(bm);
					iv.setImageBitmap(bm);
					iv.setVisibility(View.VISIBLE);
					iv.setOnClickListener(new ThumbClickListener(this, i, list));
				}
			} catch (FileNotFoundException e) {
				
				// A missing file drops its name, and the loop goes on with the next index, leaving
				// that slot unchanged.
				IMWrap.getInstance().removePhoto(filename);
				
			} finally {
				// The stream is closed on every path, and close failures are ignored.
				if (fis != null) {
					try {
						fis.close();
					} catch (Exception ignore) {
					}
				}
			}
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}

	/**
	 * Fills the header, distance, badges, status, buttons and social-link row from this.buddy, and
	 * builds the adapter showing the first three field labels plus a "more" footer.
	 */
	private void bindProfile(Activity c) {
		final Buddy buddy = this.buddy;

		nameView = (TextView) findViewById(android.R.id.title);
		nameView.setText(buddy.getNickname());

		locationView = (TextView) findViewById(android.R.id.text1);
		locationView.setTypeface(AppUtils.getTypeface(c));

		MyLocation fl = buddy.getLocation();
		MyLocation ml = IMWrap.getInstance().getMyLocation();
		// The distance is shown only when both locations exist and the buddy's is not unknown;
		// otherwise the text view keeps its layout text.
		if ((fl != null) && ml != null && !fl.isUnknown()) {
			String s = LocationUtils.formatDistance(fl.latitude, fl.longitude, ml.latitude, ml.longitude);
			locationView.setText(s);
		}


		iconView = (ImageView) findViewById(android.R.id.icon);
		buddy.loadIcon(iconView);
		iconView.setOnClickListener(this);

		// left ends up on locationView further down, and right on nameView.
		final Drawable left = this.buddy.getStateDrawable(this);
		final Drawable right = this.buddy.getNameDrawable(this);
		nameView.setCompoundDrawablesWithIntrinsicBounds(null,
				null, right, null);

		TextView t = (TextView)findViewById(android.R.id.extractArea);
		boolean verified = buddy.isAvatarVerified();
		t.setCompoundDrawablesWithIntrinsicBounds(verified ? 
				c.getDrawable(buddy.getVerifiedIconRes()) : null,
				null, this.buddy.getBadgeDrawable(this), null);		
		t.setText(verified ? 
				this.getText(R.string.avatar_verified):"");
		
		// The rise-up button is wired only when canRiseUp is true; otherwise its clicks do
		// nothing.
		if (this.buddy.canRiseUp(IMWrap.getInstance().getCurrentUser())) {
			t = (TextView)findViewById(android.R.id.button1);
			t.setCompoundDrawablesWithIntrinsicBounds(getDrawable(R.drawable.zrise_up), null,
					c.getDrawable(R.drawable.zinfo), null);
			t.setOnClickListener(this);
		}

		locationView.setCompoundDrawablesWithIntrinsicBounds(left,
				null, null, null);
		if ((left != null) && (left instanceof AnimationDrawable)) {
			// Here the animation is handed to a runnable on a new thread, while updateProfile
			// starts it directly.
			Runnable r = new AnimationRunnable(this, left);
			Thread th = new Thread(r);
			th.start();
		}

		// 26 labels; this order is what updateProfile later passes to adapter.showDetails.
		ArrayList<String> list = new ArrayList<>();

		list.add(getString(R.string.hino));
		list.add(getString(R.string.interest_in));
		list.add(getString(R.string.gifts_received));
		list.add(getString(R.string.age));
		list.add(getString(R.string.dt_astro));
	
		list.add(getString(R.string.dt_introduction));
		list.add(getString(R.string.dt_annal));
		
		list.add(getString(R.string.dt_occupation));
		list.add(getString(R.string.dt_company));
		list.add(getString(R.string.dt_blood));
		list.add(getString(R.string.dt_height));
		list.add(getString(R.string.dt_body));
		list.add(getString(R.string.dt_fashion));
		list.add(getString(R.string.dt_personality));
		list.add(getString(R.string.dt_hobby));
		list.add(getString(R.string.dt_residence));
		list.add(getString(R.string.dt_ethnicity));
		list.add(getString(R.string.dt_hair));
		list.add(getString(R.string.dt_eye));
		list.add(getString(R.string.dt_marital));
		list.add(getString(R.string.dt_children));
		list.add(getString(R.string.dt_smoking));
		list.add(getString(R.string.dt_drinking));
		list.add(getString(R.string.dt_diet));
		list.add(getString(R.string.dt_academic));
		list.add(getString(R.string.dt_school));

		fieldLabels = list;
		// only the first three labels are shown until the footer is clicked
		final List<String> subs = list.subList(0, 3);
		// subList is a view of the first three labels backed by list.
		this.adapter = new ProfileFieldAdapter(this, subs,
				buddy, isFromList);

		ListView lv = (ListView) findViewById(android.R.id.list);
		listView = lv;

		// The null check pairs with updateProfile, which removes the footer and nulls the field
		// once the details are shown.
		if (footerView == null) {
			
			LayoutInflater factory = getLayoutInflater(); 
			
			footerView = factory.inflate(R.layout.footer_profile_others_more, null);
			
			footerView.setOnClickListener(new MoreFooterListener(this));
			// The footer is added before setAdapter, which ListView required on older Android
			// versions.
			lv.addFooterView(footerView, null, true);
		}
		lv.setAdapter(adapter);

		TextView t1 = (TextView) findViewById(android.R.id.text2);
		t1.setText(UiUtils.formatText(c, buddy.getStatus()));
		t1.setCompoundDrawablesWithIntrinsicBounds(null, null,
				this.buddy.getStatusIcon(c, IMWrap.getInstance().getCurrentUser()), null);

		final View closeButton = findViewById(android.R.id.closeButton);
		closeButton.setOnClickListener(this);
		final View ib = findViewById(android.R.id.selectAll);
		ib.setOnClickListener(this);
		final View b2 = findViewById(android.R.id.button2);
		b2.setOnClickListener(this);

		// If anything here throws before the assignment, inContacts stays false and button2 opens
		// a chat instead.
		if (getIntent().hasExtra("chrl.dt3")) {
			try {
				Button b = (Button) findViewById(android.R.id.button2);
				if (IMWrap.getInstance().isBuddy(this.buddy.getUserId())) {
					b.setText(getText(R.string.ctx_remove_from_list));
				} else {
					b.setText(getText(R.string.ctx_add));
				}

				inContacts = true;
			} catch (Exception ignore) {
			}
		}

		// Children 0 and 1 get numeric ids that onClick switches on; a missing link hides its
		// child, and no links hides the whole row.
		ViewGroup ll = (ViewGroup) findViewById(android.R.id.copyUrl);
		if (this.buddy.hasSnsLinks()) {
			if (!this.buddy.hasPrimarySns()) {
				ll.getChildAt(0).setVisibility(View.GONE);
			} else {
				ll.getChildAt(0).setId(1192234);
				ll.getChildAt(0).setOnClickListener(this);
			}

			if (!this.buddy.hasSecondarySns()) {
				ll.getChildAt(1).setVisibility(View.GONE);
			} else {
				ll.getChildAt(1).setId(1132235);
				ll.getChildAt(1).setOnClickListener(this);
			}
		} else {
			ll.setVisibility(View.GONE);
		}
	}

	/**
	 * Static, so the set is shared by every instance of this activity.
	 */
	static final HashSet<String> skipIds = new HashSet<>();

	/**
	 * Static entry point that always applies a profile without forcing an avatar reload.
	 */
	static void applyProfile(ProfileOthersActivity activity, OthersProfile profile, boolean fromNetwork) {
		activity.updateProfile(profile, fromNetwork, false);
	}

	/**
	 * With fromNetwork false, it refreshes the header, distance, avatar and summary fields and may
	 * set RESULT_OK; with fromNetwork true, it only expands the list to all labels and drops the
	 * footer.
	 */
	final void updateProfile(OthersProfile datum, boolean fromNetwork,
							 boolean forceUpdate) {
		String statusMessage = "status shown:" + datum.getStatus();
		if (!fromNetwork) {
			// The icon link is compared before buddy.update(datum), which may overwrite it. The
			// Buddy's current link may be null here.
			boolean isIconChanged = !android.text.TextUtils.equals(buddy.getIconLink(), datum.getIconLink());
			nameView.setText(datum.getNickname());
			((TextView) findViewById(android.R.id.text2)).setText(UiUtils
					.formatText(this, datum.getStatus()));
			// Returns whether the buddy changed, which decides below whether the avatar is
			// reloaded and a result is set.
			boolean updated = buddy.update(datum);

			final Drawable left = buddy.getStateDrawable(this);
			final Drawable right = buddy.getNameDrawable(this);
			nameView.setCompoundDrawablesWithIntrinsicBounds(null,
					null, right, null);

			if ((left != null) && (left instanceof AnimationDrawable)) {
				AnimationDrawable animation = (AnimationDrawable) left;
				animation.start();
			}
			
			MyLocation from = datum.getLocation();
			MyLocation ml = IMWrap.getInstance().getMyLocation();		
			if (from != null && ml != null && !from.isUnknown()) {
				locationView.setText(LocationUtils.formatDistance(from.latitude,
						from.longitude, ml.latitude, ml.longitude));
			} else {
				// An unknown or missing location is shown as "---" here, unlike in bindProfile.
				locationView
						.setText("---");
			}
			
			String iconMessage = "icon changed:" + isIconChanged
					+ " profile link:" + datum.getIconLink()
					+ " buddy iconlink:" + buddy.getIconLink();
			// Unforced and unchanged just redraws the icon. Otherwise the cached icon is cleared
			// and a download requested when forced or the link changed, and the updated buddy is
			// returned as RESULT_OK; the call from onCreate, with forceUpdate true, always takes
			// the download path.
			if (!forceUpdate && !updated) {
				buddy.showIcon(iconView);
			} else {
				if (forceUpdate || isIconChanged) {
					buddy.cachedIcon = null;
					IMWrap.getInstance().downloadAvatar(this, datum.getUserId(), datum.getIconLink());
				}
				buddy.showIcon(iconView);
				final Intent intent = new Intent();
				intent.putExtra("chrl.dt", (Parcelable) buddy);
				setResult(Activity.RESULT_OK, intent);
			}

			adapter.setProfile(datum, false);

		} else {

			String detailMessage = "is detail:" + fromNetwork;
			// fieldLabels holds all 26 labels, replacing the three-label view the adapter started
			// with.
			adapter.showDetails(fieldLabels, datum);
			listView.removeFooterView(footerView);
			footerView = null;

		}
	}

	/**
	 * Static: set just before showDialog(1942), shared by all instances, and kept until
	 * overwritten.
	 */
	public static byte[] avatarBytes;

	public void onClick(View v) {
		switch (v.getId()) {
			case android.R.id.button1:
				DialogFactory.showRiseUpDialog(this, 19848, null);
				break;
			case android.R.id.icon: {
				// The avatar dialog opens only when the icon link is non-empty and avatar bytes
				// are available; otherwise the click does nothing.
				if (buddy.getIconLink() != null
						&& buddy.getIconLink().length() > 0) {
					final byte[] ba = IMWrap.getInstance()
							.getAvatarBytes(buddy.getUserId());
					if (ba != null) {
						avatarBytes = ba;
						this.showDialog(1942);
					}
				}
				break;
			}
			case android.R.id.button2: {
			
				// Every path in this case finishes the activity, including the toast path where
				// nothing is removed.
				if (this.inContacts) {
					IMWrap buddyManager = IMWrap.getInstance();
					if (buddyManager.isBuddy(buddy.getUserId())) {
						if (AppUtils.isUserId(buddy.getUserId())) {
							UiUtils.showToast(this, R.string.error_can_not_delete_support);
					
						} else {

							buddyManager.removeBuddy(buddy.getUserId());
						}
					} else {
						buddyManager.addBuddy(this, buddy.getUserId(), null);
					}
				} else {
					Navigator.openChat(this, buddy);

				}
				this.finish();
				break;
			}
			case android.R.id.selectAll: {
				showDialog(1200);
				break;

			}
			case android.R.id.closeButton: {
				finish();
				break;
			}
			// Ids 1192234 and 1132235 are the ones bindProfile assigns to the social-link
			// children.
			case 1192234: {
				ChinaServices.fetchWeiboUid(this, buddy.getUserId());
				break;

			}
			case 1132235: {
				// no WeChat lookup exists in this version (the newer profile hides its WeChat button)
				break;

			}
		}
	}

	/**
	 * The legacy showDialog machinery caches each dialog by id after its first creation, so
	 * ConfirmDialog keeps the inContacts value from its first show; unknown ids return null.
	 */
	protected Dialog onCreateDialog(int id) {
		return onCreateDialog(id, null);
	}

	protected Dialog onCreateDialog(int id, Bundle args) {
		Dialog dialog = null;
		switch (id) {
			case 1200: {
				dialog = new ConfirmDialog(this, buddy,
						inContacts);
				break;
			}
			case 1204: {
				// The buddy id is recorded before the dialog is built.
				ActivityHelper.setCurrentBuddyId(buddy.getUserId());
				dialog = ActivityHelper.showReportDialog(this);
				break;
			}
			case 1198: {
				dialog = new AlertDialog.Builder(this)
						.setTitle(R.string.title_not_enough_points)
						.setMessage(R.string.text_not_enough_points)
						.setPositiveButton(R.string.yes,
								new PointsYesListener(this)).setNegativeButton(
								R.string.no, new PointsNoListener(this)).create();
				break;
			}
			case 1942: {
				dialog = new AvatarDialog(this);
				break;
			}
		}
		return dialog;
	}

	/**
	 * Filled by loadThumbnails and recycled then cleared in onDestroy.
	 */
	private final ArrayList<Bitmap> bitmaps = new ArrayList<>();

	/**
	 * 154 with RESULT_OK starts a chat and closes. 153 with RESULT_OK reads "com.melrabex.action",
	 * and only type 2 starts a sponsored chat using the name under "chrl.dt". Any other result is
	 * ignored.
	 */
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 154) {
			if (resultCode == Activity.RESULT_OK) {
				Navigator.openChat(this, buddy);
				this.finish();
			}
		} else {
			if (requestCode == 153) {
				if (resultCode == Activity.RESULT_OK) {
					// A RESULT_OK for 153 must carry extras; the -1 default, like any type other
					// than 2, does nothing.
					Bundle b = data.getExtras();
					int type = b.getInt("com.melrabex.action", -1);
					switch (type) {
						case 2: {
							String sponsorName = b.getString("chrl.dt");
							ActivityHelper.openChat(this,
									buddy, sponsorName);
							finish();
		
						}
						break;
					}
				}
			}
		}
	}
	
}
