/*
 * Shows a group profile screen and fills it from a Group object that arrives either as the
 * parcelable extra "chrl.dt" or, when that extra is absent, from a group id parsed out of the
 * intent's data URI and loaded with GroupRequest. Network and image callbacks never touch views
 * directly; each one re-posts its work with runOnUiThread, and updateViews then writes title,
 * texts, owner, status, up to eight member avatars and the cover. The static lastAvatarKey is
 * shared by all instances and remembers the last cover key passed to ProfileHelper.loadCover, so
 * an unchanged cover is not reloaded. Clicks on every registered view go to one handler that shows
 * an install prompt when ServerConfig.version is at least 607.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrabex.chatroulette.callback.UpdateListener;
import com.melrabex.chatroulette.net.GroupRequest;
import com.melrabex.chatroulette.net.ServerConfig;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.ui.ViewStyler;
import com.renlevik.install.InstallPrompt;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ProfileHelper;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.TrackingInstant;

import common.utils.ErrorLog;
import common.utils.UiUtils;

import java.util.List;

import org.json.JSONObject;

public class ProfileGroupInstantActivity extends SwipeActionBarActivity
		implements View.OnClickListener {

    /**
     * Static, so it outlives a single activity instance; an empty or null value means no cover was
     * loaded, and onCreate uses it to tell the header whether a cover is already present.
     */
    private static String lastAvatarKey = "";
	
	private Button actionButton;
	private ImageView coverView;
	private TextView countView;
	
	/**
	 * Stays null until the intent extra is read or the first link response builds it, so methods
	 * that read it must run after one of those paths.
	 */
	Group group;

	private ImageView photoView;
	private TextView statusView;
	/**
	 * Its first eight children are cast to ImageView and used as member avatar slots, so the
	 * layout must supply at least eight ImageView children.
	 */
	ViewGroup buddyContainer;

	private View loadingView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

        // checking intent

        final Intent rxIntent = getIntent();

        // The translucent status flag is cleared on Lollipop and later before applySystemBars sets
        // up the bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

		UiUtils.applySystemBars(this);
		
		View rootView = this.getLayoutInflater().inflate(R.layout.profile_group_new, null);
		rootView.setBackgroundResource(R.drawable.background_total);
		setContentView(rootView);

		// On Lollipop and later the toolbar gets top padding equal to the status bar height, so
		// its content starts below the status bar.
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			Toolbar tb=(Toolbar)findViewById(R.id.toolbar);
			tb.setPadding(tb.getPaddingLeft(), UiUtils.getStatusBarHeight(this),
			tb.getPaddingRight(), tb.getPaddingBottom());
			ScrollView scrollView = (ScrollView) rootView.findViewById(R.id.layout_scroll);
			View shadowView = (View) scrollView.getParent();
			ViewGroup.MarginLayoutParams shadowParams=((ViewGroup.MarginLayoutParams) shadowView.getLayoutParams());
		// The scroll view's parent is pulled up by 110 dp while the first content child is pushed
		// down by 90 dp, so content begins 20 dp higher than with neither margin and the scroll
		// area slides under the header.
		shadowParams.topMargin=
			-UiUtils.dpToPx(this, 110);
			ViewGroup shadowChild = (ViewGroup) scrollView.getChildAt(0);
			View real = shadowChild.getChildAt(0);
			((ViewGroup.MarginLayoutParams) real.getLayoutParams()).topMargin = UiUtils
					.dpToPx(this, 90);
		}
        // The last argument is true only when a previous instance left a non-empty cover key.
        ViewStyler.setupProfileHeader(this, rootView, true, lastAvatarKey != null && lastAvatarKey.length() > 0);


        ViewStyler.applyStyle((TextView) rootView.findViewById(R.id.tv_status));
        ViewStyler.applyContainerStyle((ViewGroup) rootView.findViewById(R.id.layout_group_owner));

        coverView = (ImageView) this.findViewById(R.id.iv_bkg);

		actionButton = (Button) rootView.findViewById(R.id.bt_chat_or_join);
        final int vc = ServerConfig.version;
        // Below server version 607 the action button is hidden and never gets a listener; for
        // example 606 hides it, while 607 styles it and routes its clicks to onClick.
        if (vc < 607) {
            actionButton.setVisibility(View.GONE);
        } else {
            ViewStyler.applyButtonStyle(actionButton);
            actionButton.setOnClickListener(this);
            ProfileHelper.decorateButton(this, actionButton, true);
        }
		countView = (TextView) this.findViewById(R.id.tv_group_member);
		buddyContainer = (ViewGroup) this.findViewById(R.id.layout_member_list);
        ViewStyler.applyContainerStyle(buddyContainer);
		buddyContainer.setOnClickListener(this);
		
		photoView = (ImageView) this.findViewById(R.id.iv_avatar);
		photoView.setOnClickListener(this);
		ViewStyler.setupPhoto(this, photoView);
		
		statusView = (TextView)this.findViewById(R.id.tv_status);
		ViewStyler.applyStyle(statusView);
		statusView.setOnClickListener(this);

        // group is still null at this point in onCreate, so the location argument is null here and
        // only the remembered key decides which cover is shown first.
        lastAvatarKey = ProfileHelper.loadCover(this, lastAvatarKey, group != null ? group.getLocation() : null, coverView, true);

        ScrollView targetScrollView = (ScrollView) this.findViewById(R.id.layout_scroll);
        ViewStyler.setupParallax(targetScrollView,
                new int[] { R.id.splitter_1, R.id.splitter_2, R.id.splitter_3, R.id.splitter_4 });

        // bringToFront raises a view above its siblings within its own parent, so calls made later
        // end up on top.
        coverView.bringToFront();
		Toolbar tb1=(Toolbar)findViewById(R.id.toolbar);
		tb1.bringToFront();

        ViewStyler.applySectionStyle(this.findViewById(R.id.mask_for_layout_trans));
        
		statusView.bringToFront();
		ViewStyler.applyBarStyle(this.findViewById(R.id.iv_splitter));
		photoView.bringToFront();

		loadingView = findViewById(R.id.load_progress);
		loadingView.setOnClickListener(this);

        // Link path: without the extra the screen waits for the network, the loading view stays
        // visible, and onCreate returns before the extra path runs.
        if (!rxIntent.hasExtra("chrl.dt")) {
            // opened from a group link
            final String id = parseGroupId(rxIntent);
            if(id==null || id.length() == 0) {
                UiUtils.showToast(this, R.string.error_try_later);
                finish();
                return;
            }
            final ProfileGroupInstantActivity activity = this;
            GroupRequest.load(this, id, (responseCode, response) -> activity.postGroupResponse(responseCode, response));
            return;
        }

        // Extra path: the parceled group is drawn at once and then refreshed with a detail
        // request.
        group = rxIntent.getParcelableExtra("chrl.dt");
        
        updateViews();

        requestGroupDetail();

	}
	
	/**
	 * GroupRequest callbacks are handed to the UI thread before any field or view is touched.
	 */
	private void postGroupResponse(int responseCode, final Object response) {
        ProfileGroupInstantActivity activity = this;
        activity.runOnUiThread(() -> activity.handleGroupResponse(responseCode, response));

    }//postGroupResponse(int, Object)

    /**
     * A responseCode of 0 means success; the group is built from the JSON if it is still null and
     * then merged with the same JSON, and a second request is made when details are still missing.
     * Any other code only shows a toast and leaves the screen open with its loading view, and
     * exceptions are just printed.
     */
    private void handleGroupResponse(int responseCode, final Object response) {
        try {
            if (responseCode == 0) {
                final JSONObject js = (JSONObject) response;
                if (group == null) {
                    group = Group.fromJson(js);
                }
                Group.update(group, js);
                updateViews();
                if (!group.hasDetails()) {
                    requestGroupDetail();
                }
                return;
            }
            UiUtils.showToastText(this, this.getString(R.string.error_try_later));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }//handleGroupResponse

	/**
	 * Needs a non-null group, because its id is read to build the request.
	 */
	private void requestGroupDetail() {
        final ProfileGroupInstantActivity activity = this;
        GroupRequest.load(this, group.getId(), (responseCode, response) -> activity.onDetailResult(responseCode, response));
	}//requestGroupDetail()

    /**
     * On success the merge is re-posted to the UI thread; on failure a toast is shown through
     * postToast rather than showToast.
     */
    private void onDetailResult(int responseCode, Object response) {
        if (responseCode == 0) {
            final ProfileGroupInstantActivity activity = ProfileGroupInstantActivity.this;
            runOnUiThread(() -> activity.applyGroupDetail(response));
            return;
        }
        UiUtils.postToast(ProfileGroupInstantActivity.this, R.string.error_try_later);
    }//onDetailResult(int, Object)

    /**
     * Merges the detail JSON into the existing group and redraws; a failed cast or merge is
     * printed and the views keep their old content.
     */
    private void applyGroupDetail(Object response) {
        try {
            // refresh UI
            Group.update(group, (JSONObject) response);
            updateViews();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String parseGroupId(Intent intent) {

        if(intent == null) {
            return null;
        }

        try {
            final Uri data = intent.getData();
            if (data == null || data.toString().length() <= 0) {
                return null;
            }
            String url = data.toString();

            // only group links are accepted
            int indexOf = url.indexOf("share.example/g");
            if(indexOf == -1) {
                indexOf = url.indexOf("web.share.example/g");
            }
            if(indexOf == -1) {
                return null;
            }
            if(url.endsWith("/")) {
                url = url.substring(0, url.length() -1);
            }
            final String idToFind = url.substring( url.lastIndexOf("/") + 1);

            if(UiUtils.isValidId(idToFind)) {
                return idToFind;
            }

            return null;

        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }//parseGroupId()

	/**
	 * Everything runs inside one try block, so a null group or missing view ends the refresh early
	 * and is logged through ErrorLog.
	 */
	private void updateViews() {

        try {
            final Group group = this.group;

            getSupportActionBar().setTitle(group.getTitle());
            getSupportActionBar().setSubtitle(group.getSubtitle());

            actionButton.setText(getString(R.string.group_apply_to_join));

            // The subtitle's hash is stored as the photo view's tag and is also passed on to the
            // image callback.
            final int code = group.getSubtitle().hashCode();
            photoView.setTag(code);
            final ProfileGroupInstantActivity activity = this;
            group.loadImage(this, photoView,
                    (responseCode, response) -> activity.onGroupImageResult(group, code, responseCode, response));

            ((TextView) this.findViewById(R.id.tv_group_id)).setText(this.group.getId());

            TextView directChatText = (TextView) this.findViewById(R.id.tv_group_level);
            Drawable directChatIcon = this.group.getTypeIcon(this);
            UiUtils.setDrawables(directChatText, directChatIcon, null);

            TextView groupTypeText = (TextView) this.findViewById(R.id.tv_group_address);

            UiUtils.setDrawables(groupTypeText, null, ViewStyler.tintedDrawable(this, R.drawable.arrow_right));
            groupTypeText.setText(this.group.getSubtitle());

            View reportIcon = this.findViewById(R.id.layout_address);
            ViewStyler.applyStyle(reportIcon);
            reportIcon.setOnClickListener(this);

            ((TextView) this.findViewById(R.id.tv_group_description)).setText(this.group.getDescription());
            ((TextView) this.findViewById(R.id.tv_creation_date)).setText(this.group.getNotice());
            // Fills the member line with count and limit as strings, for example 12 and 50 passed
            // as "12" and "50".
            countView.setText(getString(R.string.group_member_list, String.valueOf(this.group.getMemberCount()),
                    String.valueOf(this.group.getMemberLimit())));

            // ============ BUDDY ============
            if (group.hasDetails()) {
                Buddy buddy = this.group.getOwner();
                TextView buddyNameText = (TextView) this.findViewById(R.id.tv_group_owner);
                if (buddy != null) {
                    buddyNameText.setText(buddy.getName());
                    Drawable icon = buddy.getIcon(this);
                    if (icon != null) {
                        UiUtils.setDrawables(buddyNameText, icon, ViewStyler.tintedDrawable(this, R.drawable.arrow_right));
                    } else {
                        // When the owner's icon is not yet available the buddy is loaded, and
                        // onBuddyAvatarResult applies the icon afterwards.
                        TrackingInstant.loadBuddy(this,
                                buddy.getId(),
                                (responseCode, response) -> activity.onBuddyAvatarResult(buddy, activity, buddyNameText, responseCode, response));
                    }
                }
                ((View) buddyNameText.getParent()).setOnClickListener(this);

                // set up status
                statusView.setText(this.group.getStatusText(this));
                TextView statusTextView = statusView;
                if (this.group.isOpen()) {
                    UiUtils.setDrawables(statusTextView, ViewStyler.loadDrawable(this, R.drawable.group_activity), ViewStyler.tintedDrawable(this, R.drawable.arrow_right));
                } else {
                    UiUtils.setDrawables(statusTextView, ViewStyler.loadDrawable(this, R.drawable.group_announcement), ViewStyler.tintedDrawable(this, R.drawable.arrow_right));
                }

                // Eight avatar slots: with 5 member ids slots 0 to 4 load avatars and slots 5 to 7
                // are cleared, and with 20 ids only the first 8 load.
                int size = 8;

                List<String> ids = this.group.getMemberIds();
                // set up buddy images
                int count = Math.min(size, ids.size());

                for (int i = 0; count > i; i++) {
                    ImageView iv = (ImageView) buddyContainer.getChildAt(i);
                    Buddy.loadAvatar(this, iv, ids.get(i), -1, buddyListener);
                }
                for (int j = count; j < size; ++j) {
                    ((ImageView) buddyContainer.getChildAt(j)).setImageDrawable(null);
                }
            }

            // A non-empty cover is loaded only when it differs from lastAvatarKey; an empty cover
            // calls loadCover with "" so the stored key is replaced by whatever that call returns.
            String s = this.group.getCover();
            if (s.length() > 0) {
                if (!s.equals(lastAvatarKey)) {
                    lastAvatarKey = ProfileHelper.loadCover(ProfileGroupInstantActivity.this, s, this.group != null ? this.group.getLocation() : null, coverView, true);
                }
            } else {
                lastAvatarKey = ProfileHelper.loadCover(ProfileGroupInstantActivity.this, "", this.group != null ? this.group.getLocation() : null, coverView, true);
            }

            // The loading view is hidden only when the refresh reaches its end; an exception
            // earlier leaves it visible.
            loadingView.setVisibility(View.INVISIBLE);

        } catch (Exception e) {
            ErrorLog.logFor(getClass(), e);
		}
		
	}//updateViews()

    /**
     * Only a successful result triggers a reload; the reload in loadGroupImage passes a null
     * listener, so it causes no further callback.
     */
    private void onGroupImageResult(Group group, int code, int responseCode, Object response) {
        if (responseCode == 0) {
            final ProfileGroupInstantActivity activity = this;
            activity.runOnUiThread(() -> activity.loadGroupImage(group, code));
        }
    }

    private void loadGroupImage(Group group, int code) {
        try {
            group.loadImage(ProfileGroupInstantActivity.this, photoView, (UpdateListener) null);
        } catch (Exception e) {
            ErrorLog.log(e);
        }
    }

    /**
     * The icon is read from the buddy before the hop, so only the view update runs on the UI
     * thread.
     */
    private void onBuddyAvatarResult(Buddy buddy, Activity activity, TextView buddyNameText, int code, Object response) {
        if (code == 0) {
            Drawable icon = buddy.getIcon(activity);
            final ProfileGroupInstantActivity groupActivity = this;
            runOnUiThread(() -> groupActivity.applyBuddyAvatar(activity, buddyNameText, icon, buddy));
        }
    }

    /**
     * Puts the owner's icon and the arrow on the owner text; any exception here is dropped without
     * logging.
     */
    private void applyBuddyAvatar(Activity activity, TextView buddyNameText, Drawable icon, Buddy buddy) {
        try {
            UiUtils.setDrawables(buddyNameText, icon, ViewStyler.tintedDrawable(activity, R.drawable.arrow_right));
            // also reflect big icons
            List<String> ids = group.getMemberIds();
            // A member's position in the id list is also its avatar slot. Only a member found in
            // the first 8 ids gets its slot reloaded.
            int i = ids.indexOf(buddy.getId());
            if (i >= 0 && i < 8) {
                Buddy.loadAvatar(activity, (ImageView) buddyContainer.getChildAt(i), ids.get(i), -1, buddyListener);
            }
        } catch (Exception e) {
            // ignore any exceptions
        }
    }

    /**
     * Serves every view registered in onCreate and updateViews; below version 607 a click does
     * nothing.
     */
    @Override
	public void onClick(View v) {

        final int vc = ServerConfig.version;
        if (vc >= 607) {
            InstallPrompt.show(this);
			return;
		}
	}//onClick(View v)

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Given to every Buddy.loadAvatar call; a flags value of 0 triggers a redraw of all member
	 * slots on the UI thread.
	 */
	UpdateListener buddyListener = new UpdateListener() {
		@Override
		public void onUpdate(int flags, Object arg) {
			if (flags == 0) {
                ProfileGroupInstantActivity activity = ProfileGroupInstantActivity.this;
                activity.runOnUiThread(() -> refreshBuddyAvatars());
            }
        }


        // Uses the same fill rule as updateViews, for example with 3 ids slots 0 to 2 load and 3
        // to 7 are cleared, and passes itself again as the listener for each load.
        private void refreshBuddyAvatars() {
            try {
                // refresh small images
                List<String> ids = group.getMemberIds();
                int count = Math.min(8, ids.size());
                ImageView iv;
                int i;
                for (i = 0; i < count; i++) {
                    iv = (ImageView) buddyContainer.getChildAt(i);
                    Buddy.loadAvatar(ProfileGroupInstantActivity.this, iv, ids.get(i), -1, this);
                }
                while (i < 8) {
                    ((ImageView) buddyContainer.getChildAt(i)).setImageDrawable(null);
                    i++;
                }
            } catch (Exception e) {
                // ignore any exceptions
            }
        }
    };

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// The toolbar's home button closes the screen; other items fall through to the superclass.
		if (item.getItemId() == android.R.id.home) {
			finish();
			return true;
		}
		return super.onOptionsItemSelected(item);
	}
	
}//ProfileGroupInstantActivity class
