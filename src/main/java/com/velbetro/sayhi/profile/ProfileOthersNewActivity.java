/*
 * Shows another user's profile screen. onCreate takes a Buddy or an OthersProfile from the
 * launching intent. populateViews fills the header and stores the detail TextViews in a holder
 * kept as the scroll view's tag. updateFromProfile then fills those views from a full profile,
 * either straight away or from the async fetch callback. Avatar, photos and background load from
 * local caches and request fetches when files are missing. A broadcast receiver registered from
 * onStart to onStop refreshes the avatar and photos or reports errors, and the static viewedIds
 * and backgroundPath are shared by every instance in the process.
 */
package com.velbetro.sayhi.profile;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;

import app.dialog.ConfirmDialog;
import app.dialog.DialogFactory;
import app.ui.widget.ObjectCallback;
import app.util.Logger;

import com.melrabex.chatroulette.media.SoundPlayer;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.chatview.ViewHelper;
import com.velbetro.sayhi.tutor.SwipeBackHintActivity;

import common.china.ChinaServices;
import common.customview.AvatarView;
import common.customview.CrossfadeDrawable;
import common.customview.CustomAlertBuilder;
import common.customview.PressStateDrawable;
import common.utils.AppUtils;
import common.utils.LocationUtils;
import common.utils.Navigator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashSet;
import java.util.List;

/**
 * The activity is also the click listener for several views, and onClick dispatches on the view
 * id.
 */
public class ProfileOthersNewActivity extends SwipeActionBarActivity implements
        View.OnClickListener {
	
    private static final String TAG = "PflOthersAct";
    /**
     * Ids whose profile was already fetched with deduction in this process. onCreate clears
     * deductPoints for any id found here, so a later open of the same id passes false to
     * fetchOthersProfile.
     */
    private final static HashSet<String> viewedIds = new HashSet<String>();
    /**
     * True only when the intent carried chrl.dt4 and the id is not in viewedIds. It controls the
     * deduct flag sent with the fetch, and whether the callback records the id and shows the cost
     * toast.
     */
    private boolean deductPoints;
    
    /**
     * Builds the header from the Buddy alone, before any full profile arrives. It must run after
     * the layout is inflated and after this.buddy is set. It caches the view fields that
     * updateFromProfile, loadAvatar and loadPhotos later depend on.
     */
    private void populateViews(Activity a) {
        final Buddy buddy = this.buddy;
        backgroundView = (ImageView) findViewById(R.id.iv_bkg);
        displayNameView = (TextView) findViewById(R.id.tv_display_name);
        if (buddy.isBanned()) {
            displayNameView.setText(R.string.account_banned);
        } else {
            displayNameView.setText(buddy.getAccountName());
        }

        if (buddy.hasVip()) {
            final TextView vipView = (TextView) findViewById(R.id.tv_vip);
            final Resources r = a.getResources();
            
            // Only when the two low flag bits equal 2 does the VIP badge get the animated
            // crossfade background. For example, flags 6 (binary 110) gives 6 & 3 = 2, while flags
            // 3 gives 3 and gets the static long drawable.
            if ((buddy.getFlags() & 3)==2) {
                CrossfadeDrawable xfd = Buddy.createVipBackground(a);
                vipView.setBackgroundDrawable(xfd);
                xfd.reset();
            } else {
                vipView.setBackgroundDrawable(r.getDrawable(
                                R.drawable.vip_diamond_normal_long));
            }
            
            vipView.setText(Buddy.getVipText(buddy.getFlags(), buddy.getExtFlags()));
            
        }

        ((TextView) findViewById(R.id.tv_last_seen))
                .setText(Buddy.getLastSeenText(this, buddy.getLastSeen(), System.currentTimeMillis(), buddy.isHidden()));

        final TextView gender_age = (TextView) findViewById(R.id.tv_gender_age);
        Drawable rightDrawable = null;
        
        
        // rightDrawable stays null unless the buddy is the special type, which leaves the right
        // compound-drawable slot empty.
        if (buddy.isSpecialType(getContentResolver())) {
        	rightDrawable = ThemeUtils.getDrawableOrNull(this, R.drawable.phone_contact_small);
        }
        
        // Gender 0 selects the male icon and corner background; any other value selects the female
        // ones.
        if (buddy.getGender() == 0) {
            gender_age.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemedDrawable(this,
                    R.drawable.profile_gender_male), null, rightDrawable, null);
            gender_age.setBackgroundDrawable(ThemeUtils.getThemedDrawable(this,
                    R.drawable.profile_gender_corner_male));
        } else {
            gender_age.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemedDrawable(this,
                    R.drawable.profile_gender_female), null, rightDrawable, null);
            gender_age.setBackgroundDrawable(ThemeUtils.getThemedDrawable(this,
                    R.drawable.profile_gender_corner_female));
        }
        String age = buddy.getAge();
        // A null or empty age leaves whatever text the layout already holds.
        if (age!=null && age.length()>0) {
        	gender_age.setText(age);
        }
		ThemeUtils.applyCompoundDrawableTint(gender_age);
        
        updateTitle();

        locationView = (TextView) findViewById(R.id.tv_location);
        locationView.setTypeface(AppUtils.loadFontTypeface(a));

        photoListLayout = (ViewGroup) findViewById(R.id.layout_photo_list);
        // load location
        final MyLocation location = buddy.getLocation();
        final MyLocation currLocaion = IMWrap.getInstance().getMyLocation();
        // The distance is written only when both locations are known and the buddy's is not unset.
        // Otherwise locationView keeps its layout text, unlike updateFromProfile, which clears it.
        if (location!=null && currLocaion!=null && !location.isUnset()) {
            final String distance = LocationUtils.formatDistance(location.latitude, location.longitude, currLocaion.latitude, currLocaion.longitude);
            locationView.setText(distance);
        }

        avatarView = (ImageView) findViewById(R.id.iv_avatar);
        loadAvatar();
        
        avatarView.setOnClickListener(this);
        
        voiceShowView = (TextView) findViewById(R.id.tv_voice_show);

        TextView statusView = (TextView) findViewById(R.id.tv_status);
        ThemeUtils.applyTextColors(displayNameView, statusView);
        ThemeUtils.applyAvatarBackground(this, avatarView);
        
        ImageView iv_royal = (ImageView) findViewById(R.id.iv_royal);
       	iv_royal.setImageDrawable(buddy.getBadgeLayersNoBind(this));

        if (buddy.isVerified()) {
        	TextView tv = (TextView) findViewById(R.id.tv_verify_status);
            tv.setVisibility(View.VISIBLE);
        }
        
        // optionsMenu can still be null here if the menu has not been created yet.
        // onCreateOptionsMenu repeats the same check, so the raise item is shown whichever runs
        // first.
        if (buddy.isRecentlyRegistered(IMWrap.getInstance().getCurrentTime())) {
            if (optionsMenu!=null) {
                optionsMenu.findItem(R.id.action_raise).setVisible(true);
            }
        }

        scrollView = (ScrollView) findViewById(R.id.layout_scroll);
        ThemeUtils.applyBackgroundToViews(scrollView,
                new int[]{R.id.splitter_0, R.id.splitter_1, R.id.splitter_2, R.id.splitter_3});

        ((TextView) scrollView.findViewById(R.id.tv_id)).setText(buddy
                .getId());

        { // create holder for async task
            // updateFromProfile reads this holder back from the scroll view's tag, so
            // populateViews must have run before any call to it.
            final ProfileViewHolder holder = new ProfileViewHolder();
            holder.interestIn = (TextView) scrollView
                    .findViewById(R.id.tv_interest_in);
            holder.giftsReceived = (TextView) scrollView
                    .findViewById(R.id.tv_gifts_received);

            holder.age = (TextView) scrollView.findViewById(R.id.tv_age);
            holder.astro = (TextView) scrollView.findViewById(R.id.tv_astro);
            holder.introduction = (TextView) scrollView
                    .findViewById(R.id.tv_introduction);
            holder.height = (TextView) scrollView.findViewById(R.id.tv_height);
            holder.bodyType = (TextView) scrollView
                    .findViewById(R.id.tv_body_type);
            holder.ethnicity = (TextView) scrollView
                    .findViewById(R.id.tv_ethnicity);
            holder.blood = (TextView) scrollView.findViewById(R.id.tv_blood);
            holder.hair = (TextView) scrollView.findViewById(R.id.tv_hair);
            holder.eye = (TextView) scrollView.findViewById(R.id.tv_eye);
            holder.personality = (TextView) scrollView
                    .findViewById(R.id.tv_personality);
            holder.smoking = (TextView) scrollView
                    .findViewById(R.id.tv_smoking);
            holder.drinking = (TextView) scrollView
                    .findViewById(R.id.tv_drinking);
            holder.fashion = (TextView) scrollView.findViewById(R.id.tv_fashion);
            holder.diet = (TextView) scrollView.findViewById(R.id.tv_diet);
            holder.hobby = (TextView) scrollView.findViewById(R.id.tv_hobby);
            holder.marital = (TextView) scrollView.findViewById(R.id.tv_marital);
            holder.children = (TextView) scrollView
                    .findViewById(R.id.tv_children);
            holder.annal = (TextView) scrollView.findViewById(R.id.tv_annal);
            holder.occupation = (TextView) scrollView
                    .findViewById(R.id.tv_occupation);
            holder.school = (TextView) scrollView.findViewById(R.id.tv_school);
            holder.company = (TextView) scrollView
                    .findViewById(R.id.tv_company);
            holder.academic = (TextView) scrollView
                    .findViewById(R.id.tv_academic);
            holder.residence = (TextView) scrollView
                    .findViewById(R.id.tv_residence);

            scrollView.setTag(holder); // 把对象暂时放在这里，以便异步回调

        }
        
        // Ids that pass AppUtils.isUserId get status text; every other id gets the describeProfile
        // summary of the same signature.
        if (AppUtils.isUserId(buddy.getId())) { // set status
            statusView.setText(ProtocolParser.getStatusText(a, buddy.getSignatureText()));
        } else {
            statusView.setText(ProtocolParser.describeProfile(a, buddy.getSignatureText()));
        }
        
        View chatBtn = findViewById(R.id.bt_start_chat);
        Intent intent = getIntent();
        
        // The chrl.dt3 extra hides the chat button and sets hideStartChat, which
        // onCreateDialog(1200) later hands to ConfirmDialog.
        if (intent.hasExtra("chrl.dt3")) {
            try {
                hideStartChat = true;
                chatBtn.setVisibility(View.GONE);
            } catch (Exception ignored) { }
        } else if (buddy.isBanned() || buddy.isAccountRemoved()) {
        	chatBtn.setVisibility(View.GONE);
        } else {
			ThemeUtils.applyBackgroundColor(chatBtn);
			chatBtn.setOnClickListener(this);
            ActivityHelper.animateViewIn(this, chatBtn);
        }
        
        // set weixin and weibo binding
        ViewGroup bind_layout = (ViewGroup) findViewById(R.id.layout_social_binding);
		final View weixinBtn = bind_layout.findViewById(R.id.bt_weixin);
		final View weiboBtn = bind_layout.findViewById(R.id.bt_weibo);
        
		
        // bt_weixin is hidden in both branches. bt_weibo is shown and clickable only when
        // hasWeiboBind is true. The shake task is queued on ServiceStub.executor with both buttons
        // whenever any binding exists.
        if (buddy.hasAnyBinding()) {
	        final boolean bindedWeibo = buddy.hasWeiboBind();
	        weixinBtn.setVisibility(View.GONE);
	        if (!bindedWeibo) {
	        	weiboBtn.setVisibility(View.GONE);
	        } else {
	        	weiboBtn.setBackgroundDrawable(new PressStateDrawable(ThemeUtils.getDrawableOrNull(this, R.drawable.zprofile_bind_weibo_normal)));
	        	weiboBtn.setVisibility(View.VISIBLE);
	        	weiboBtn.setOnClickListener(this);
	        }
	        
			ServiceStub.executor.execute(new ShakeAnimationTask(this, false, bindedWeibo, weiboBtn, weixinBtn));
        } else {
        	weixinBtn.setVisibility(View.GONE);
        	weiboBtn.setVisibility(View.GONE);
        }
        
        // When the shown id is the current user's own, a non-empty path saved under "bklP" in the
        // "rxs" preferences replaces the static backgroundPath. A failure reading preferences
        // keeps the previous value.
        if (buddy.getId().equals(ServiceStub.hiNo)) { // myself profile
            String bkg = null;
        	try {
        		bkg = this.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("bklP", null);
            } catch (Exception ignored) { }
            if (bkg!=null && bkg.length()>0) {
            	backgroundPath = bkg;
            }
        }
    	// loadProfileBackground returns the path it used. Storing it back lets updateFromProfile
    	// skip reloading the same image.
    	backgroundPath = ActivityHelper.loadProfileBackground(this, backgroundPath, buddy.getLocation(), backgroundView);
		
		// Each bringToFront raises a view above its siblings, so this order decides stacking. The
		// avatar is raised last and ends up topmost among views that share its parent.
		backgroundView.bringToFront();
        findViewById(R.id.toolbar).bringToFront();
		
		View view = findViewById(R.id.layout_trans);
        ThemeUtils.setViewBackgroundColor(
            findViewById(R.id.mask_for_layout_trans));
		
		view.bringToFront();
		
        ThemeUtils.applyBackgroundAlpha(
            findViewById(R.id.iv_splitter), false);
        
		avatarView.bringToFront();
    }
    
      
    /**
     * Applies a full OthersProfile to buddy and to the screen. setAvatar true, used by onCreate's
     * OthersProfile path, always drops the cached bitmap and refetches the icon. The async
     * callback passes false, so a refetch then happens only when the avatar URL differs.
     */
    private void updateFromProfile(OthersProfile profile, boolean setAvatar) {
    	
    	final ProfileViewHolder holder = (ProfileViewHolder) scrollView.getTag();
    	
    	// This is computed before mergeProfile runs on the next line, so it compares against the
    	// avatar the buddy held on entry.
    	boolean changedAvatar = !buddy.getAvatar().equals(profile.getAvatarUrl());
    	
        boolean changed = buddy.mergeProfile(profile);

        updateTitle();

        // When the profile carries the private flag, the name view shows the banned string;
        // otherwise it shows the account name passed through translateText.
        if (Buddy.isPrivateFlag(profile.getProfileFlags())) {
            this.displayNameView.setText(R.string.account_banned);
        } else {
            this.displayNameView.setText(AppUtils.translateText(this,
            buddy.getAccountName()));
        }

		String statusText = AppUtils.isUserId(profile.getUid()) ?
		        ProtocolParser.getStatusText(this, profile.getSignature()) :
		        ProtocolParser.describeProfile(this, profile.getSignature());

		((TextView) findViewById(R.id.tv_status)).setText(statusText);
                        
    	final MyLocation loc = profile.getLocation();
    	final MyLocation currentLocation = IMWrap.getInstance().getMyLocation();
		// When either location is missing or the profile's location is unset, the text is cleared
		// rather than left as is.
		if (loc != null && currentLocation != null && !loc.isUnset()) {
			String distance = LocationUtils.formatDistance(loc.latitude, loc.longitude,
					currentLocation.latitude, currentLocation.longitude);
	    	locationView.setText(distance);
		} else {
			locationView.setText("");
		}

        // There are three outcomes. If nothing was forced or merged, only the cached avatar is
        // reapplied. Otherwise the icon is refetched only if forced or the URL changed, the avatar
        // is reapplied, and RESULT_OK carries the merged buddy under chrl.dt to the caller.
        if (!setAvatar && !changed) {
        	buddy.loadCachedAvatar(this, avatarView);
        } else {
			if (setAvatar || changedAvatar) {
				ServiceStub.removeCachedBitmap(buddy.getId());
            	IMWrap.getInstance().fetchOnUserIcon(this,
            	        profile.getUid(), profile.getAvatarUrl()
            	);
            }
            buddy.loadCachedAvatar(this, avatarView);
            
            Intent data = new Intent();
            data.putExtra("chrl.dt", (Parcelable) buddy);
            setResult(RESULT_OK, data);
        }
        
        holder.interestIn.setText(Buddy.getGenderLabel(this, profile.getIndex()));
        
        // The last-seen text that follows uses bit 45 of serialNumber where populateViews used
        // isHidden(). For example, a serialNumber of 1L<<45 gives (value >> 45) & 1 = 1, so true
        // is passed.
        holder.giftsReceived.setText(String.valueOf(profile.getGroupRank()));
        ((TextView) findViewById(R.id.tv_last_seen))
                .setText(Buddy.getLastSeenText(this, profile.getLastSeen(), System.currentTimeMillis(),
                        (profile.serialNumber >> 45
                                & 1L)
                                == 1L));

        // Age is set directly, so a null or empty label is not replaced with not_specified as the
        // fields below are.
        holder.age.setText(profile.getAgeLabel());
        setTextOrDefault(holder.astro, profile.getAstroSign(this));
        setTextOrDefault(holder.blood, profile.getBloodType(this));

        setTextOrDefault(holder.height, profile.getHeight(this));
        setTextOrDefault(holder.bodyType, profile.getBodyType(this));
        setTextOrDefault(holder.fashion, profile.getFashionStyle());
        setTextOrDefault(holder.personality, profile.getCharacter());
        setTextOrDefault(holder.hobby, profile.getHobby());
        setTextOrDefault(holder.occupation, profile.getJob());
        setTextOrDefault(holder.introduction, profile.getDescription());
        setTextOrDefault(holder.residence, profile.getResidence());
        setTextOrDefault(holder.ethnicity, profile.getEthnicity(this));
        setTextOrDefault(holder.hair, profile.getHairColor(this));
        setTextOrDefault(holder.eye, profile.getEyeColor(this));
        setTextOrDefault(holder.marital, profile.getMaritalStatus(this));
        setTextOrDefault(holder.children, profile.getChildren(this));
        setTextOrDefault(holder.smoking, profile.getSmoking(this));
        setTextOrDefault(holder.drinking, profile.getDrinking(this));
        setTextOrDefault(holder.diet, profile.getDiet(this));
        setTextOrDefault(holder.academic, profile.getAcademic(this));
        setTextOrDefault(holder.school, profile.getSchool());
        setTextOrDefault(holder.annal, profile.getAnnualIncome(this));
        setTextOrDefault(holder.company, profile.getCountry());
        
        // set the background
        String imgPath = profile.getVoiceUrl();
        // The background image comes from getVoiceUrl. A non-empty value is loaded only when it
        // differs from backgroundPath. An empty value loads with "" and the profile location.
        if (imgPath.length() > 0) {
	        if (!imgPath.equals(backgroundPath)) {
	        	backgroundPath = ActivityHelper.loadProfileBackground(this, imgPath, buddy.getLocation(), backgroundView);
	        }
        } else {
        	backgroundPath = ActivityHelper.loadProfileBackground(this, "", loc, backgroundView);
        }

        // getVoiceKey is kept in voiceUrl for onClick playback. The badge shows the duration
        // followed by a double quote, for example 12 becomes 12". Any exception is logged so the
        // rest of the screen stays filled.
        try { // set the voice
        	voiceUrl = profile.getVoiceKey();
            if (voiceUrl.length() > 0) {
                voiceDuration = profile.getVoiceDuration();
            	voiceShowView.setText(String.valueOf(voiceDuration) + "\"");
            	voiceShowView.bringToFront();
                voiceShowView.setOnClickListener(this);
            	voiceShowView.setVisibility(View.VISIBLE);
            	Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            	voiceShowView.startAnimation(anim);
            	
            	// The scroll listener is added only when Logger.getLevel() exceeds 10. It fades
            	// the voice badge as alpha = 1 - scrollY/250. For example, scrollY 100 gives 0.6,
            	// and anything beyond 250 gives 0.
            	if (Logger.getLevel() > 10) {
                	scrollView.getViewTreeObserver().addOnScrollChangedListener(
                			new ViewTreeObserver.OnScrollChangedListener() { // work for sdk 11 AVOVE
	    						@SuppressLint("NewApi")
	    						@Override
	    						public void onScrollChanged() {
	    							if (voiceShowView.getVisibility()==View.VISIBLE) {
	    								int scy = scrollView.getScrollY();
	    								final int fadeInDistance = 250;
	    								if (scy > fadeInDistance) {
	    									voiceShowView.setAlpha(0f);
	    								} else {
	    									voiceShowView.setAlpha(1.0f - ((float)scy/(float)fadeInDistance));
	    								}
	    							}
	    						}
                			}
                	);

            	}
            }
        } catch (Exception e) {
        	Logger.logError(TAG, e);
        }
    }
    
    /**
     * A null or empty text shows the not_specified string instead of blank.
     */
    private static void setTextOrDefault(TextView view, String text) {
        if (text != null && text.length() > 0) {
            view.setText(text);
        } else {
            view.setText(R.string.not_specified);
        }
    }
    /**
     * This is the user being shown. It is set in onCreate and replaced by a bdy.s.up broadcast
     * carrying the same id.
     */
    private Buddy buddy;
    private ImageView avatarView;
    private TextView locationView;
    private ScrollView scrollView;
    private ImageView backgroundView;
    private TextView displayNameView;

    /** The profile's header; Buddy.setAliasAndRefresh shows a new alias in it. */
    public ProfileOthersNewActivity getProfileHeader() {
        return this;
    }

    /**
     * Requires populateViews to have run, since displayNameView is assigned there.
     */
    public void setDisplayName(CharSequence name) {
        displayNameView.setText(name);
    }

    private ViewGroup photoListLayout;
    private Menu optionsMenu;
    private boolean hideStartChat = false;
    private TextView voiceShowView;
    /**
     * The points cost read from chrl.dt5 when deducting. After a successful fetch it is shown as a
     * toast, for example 5 becomes "-5P".
     */
    private int pointsCost = 0;
    /**
     * Read from chrl.dt8. Values 3 and 7 make the start-chat button finish this screen instead of
     * opening a chat.
     */
    private int chatType = 0;

    /**
     * An empty string means there is no voice, and onClick then ignores taps on the voice badge.
     */
    private String voiceUrl = "";
    private int voiceDuration = 0;
    
    /**
     * Static, so it outlives the activity. onCreate reads it before inflation to choose the theme
     * flag, so a later instance sees the path left by an earlier one.
     */
    private static String backgroundPath="";

    /**
     * Created on the first voice tap; its sound pool is released in onDestroy.
     */
    private SoundPlayer voicePlayer = null;
    
    /**
     * Opens the large avatar view only when the URL is non-empty and either a drawable is already
     * cached or the file exists in AppConfig.cacheDir. Before Navigator.openLargeAvatar it stores
     * the URL in ViewHelper.emptyText. In every other case nothing happens, and file errors are
     * logged.
     */
    public static void openAvatar(Activity activity, String avatarUrl, 
    		Drawable avatar, View iv_avatar) {
        
        if (avatarUrl == null || avatarUrl.length() <= 0) {
		} else if (avatar != null) { // use local address first
        	ViewHelper.emptyText = avatarUrl;
        	Navigator.openLargeAvatar(activity, iv_avatar);
        } else {
        	try {
	            final File avatarFile = new File(AppConfig.cacheDir, avatarUrl);
	            if (avatarFile.exists()) {
	            	ViewHelper.emptyText = avatarUrl;
	            	Navigator.openLargeAvatar(activity, iv_avatar);
	            }
        	} catch (Exception e) {
        		Logger.logError(TAG, "ERROR!", e);
        	}
        }
    }

    /**
     * On request 154 with RESULT_OK, opens the chat and finishes. On request 153 with RESULT_OK,
     * it acts only when the action extra is 2, opening the chat with the product id from chrl.dt.
     * Every other result is ignored.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode,
            Intent data) {
        if (requestCode == 154) { // start chat
            if (resultCode == RESULT_OK) {
                Navigator.openChat(this, buddy);
				finish();
            }
        } else if (requestCode == 153) {
            if (resultCode == RESULT_OK) {
                Bundle b = data.getExtras();
                int action = b.getInt("com.melrabex.action", -1);
                if (action == 2) {
                    String productId = b.getString("chrl.dt");
                    ActivityHelper.openChat(this, buddy, productId);
                    finish();
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case android.R.id.button1:
                DialogFactory.showRiseUpDialog(this, 19848, null);
                break;
            case R.id.bt_start_chat:
            	// For chatType 3 or 7 this screen finishes with its transition instead of starting
            	// a new chat.
            	if (chatType==3 || chatType==7) {
            		Navigator.finishWithTransition(this, false);
            	} else {
            		Navigator.openChat(this, buddy);
            	}
                break;
            case R.id.bt_weibo:
            	ChinaServices.fetchWeiboUid(this, buddy.getId());
            	break;
            case R.id.iv_avatar:
		    	openAvatar(this, buddy.getAvatar(), buddy.getCachedAvatar(this), v);
                break;
            case R.id.tv_voice_show:
                // If the file is absent, it is fetched first and played on the UI thread once
                // notifyTask reports type 0. Otherwise it plays at once, with
                // !SoundPlayer.isPlaying() as the second argument, so a tap during playback passes
                // false.
                if (voiceUrl !=null && voiceUrl.length() !=0 ) {
                    if (voicePlayer==null) {
                        voicePlayer = new SoundPlayer(this);
                    }
                    if (!new File(AppConfig.cacheDir + voiceUrl).exists()) {
                        IMWrap.getInstance().fetchUserIcon(this, voiceUrl, new ITaskCallback.Stub() {
                            @Override
                            public void notifyTask(int type, final String key) {
                                if (type==0) {
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
	                                            voicePlayer.playVoiceFile(ProfileOthersNewActivity.this, true, voiceShowView, voiceUrl);
                                            } catch (Exception e) {
                                            	Logger.logError(TAG, e);
                                            }
                                        }
                                    });
                                }
                            }
                        });
                    } else {
                        voicePlayer.playVoiceFile(this, !SoundPlayer.isPlaying(), voiceShowView, voiceUrl);
                    }
                }
                break;
            default:
                break;
        }
    }
    
    /**
     * First the extras are read and the layout inflated. Then there are two paths: a Buddy extra
     * shows the header and fetches the full profile asynchronously, while any other extra is cast
     * to OthersProfile and applied immediately.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        Parcelable dt = intent.getParcelableExtra("chrl.dt");
        // The extra is removed after reading, so later reads of getIntent no longer see it.
        boolean deductPoints = intent.hasExtra("chrl.dt4");
        if (deductPoints) {
        	intent.removeExtra("chrl.dt4");
        }
        this.deductPoints = deductPoints;

        chatType = intent.getIntExtra("chrl.dt8", 0);
        
        // The last argument is true only when an earlier instance left a non-empty static
        // backgroundPath.
        ThemeUtils.inflateAndApplyTheme(this, R.layout.profile_others_new, 
            true, backgroundPath!=null && backgroundPath.length()>0);

        if (dt instanceof Buddy) {
            buddy = (Buddy) dt;
            if (viewedIds.contains(buddy.getId())) {
                this.deductPoints = false;
            }

            populateViews(this);

            // The callback ignores non-zero types and hops to the UI thread. It applies the
            // profile only when its uid matches the shown buddy, so a reply for another id changes
            // nothing.
            ObjectCallback helper = new ObjectCallback() {
                @Override
                public void onItem(int type, Object obj) {
                    if (type != 0) {
                        return;
                    }
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            try {

                                final OthersProfile profile = (OthersProfile) obj;

                                if (profile.getUid().equals(buddy.getId())) { // set all the resources
                                	updateFromProfile(profile, false);
                                    loadPhotos();

                                    // On a deducted fetch the id is added to viewedIds. The toast
                                    // appears only when pointsCost is above zero.
                                    if (ProfileOthersNewActivity.this.deductPoints) {
                                        viewedIds.add(buddy.getId());
                                        if (pointsCost > 0) {
                                            AppUtils.showShortMessage(ProfileOthersNewActivity.this,
                                                    "-" + pointsCost + "P");
                                        }
                                    }
                                }
                            } catch (Exception e) {
                            	Logger.logError(TAG, e);
                            }
                        }
                    });
                }

            };

            // A cost is sent only when deducting and chrl.dt5 is present; the extra is removed
            // once read. Every other case sends 0.
            if (this.deductPoints && intent.hasExtra("chrl.dt5")) {
                int points = intent.getIntExtra("chrl.dt5", 0);
                intent.removeExtra("chrl.dt5");
                this.pointsCost = points;
                IMWrap.getInstance().fetchOthersProfile(
                        this, buddy.getId(), true, this.deductPoints, points, helper);
            } else {
                IMWrap.getInstance().fetchOthersProfile(
                        this, buddy.getId(), true, this.deductPoints, 0, helper);
            }

        } else {
            // A Buddy is built from the profile so populateViews has data. updateFromProfile then
            // runs with setAvatar true, because no later fetch happens on this path.
            OthersProfile profile = (OthersProfile) dt;
            this.buddy = new Buddy(profile.getUid(), profile.getDisplayName(this),
                            profile.getGender());
            
            buddy.setAvatar(profile.getAvatarUrl());
            buddy.setFlags(profile.getProfileFlags());
            buddy.setLastSeen(profile.getLastSeen());
            buddy.setLevel(profile.getVersion());
            buddy.setProfileFlags(profile.getFlags());
            buddy.points = profile.getLevel();
            buddy.setExtFlags(profile.serialNumber);
            buddy.setLocation(profile.getLocation());
            
            populateViews(this);
            
        	updateFromProfile(profile, true);
        }

        // This runs on both paths. On the Buddy path the fetch callback calls loadPhotos again
        // once the profile arrives.
        loadPhotos();

        // The swipe-back hint activity opens whenever AppPrefs.isServerFlagSet returns false.
        if (!AppPrefs.isServerFlagSet(this)) {
            startActivity(new Intent(this, SwipeBackHintActivity.class));
            Navigator.applySlideTransition(this);
        }
    }
    
    @Override
    protected Dialog onCreateDialog(int id) {
        return onCreateDialog(id, null);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // For ids passing AppUtils.isUserId no menu is inflated, and optionsMenu stays null.
        if (buddy!=null && AppUtils.isUserId(buddy.getId())) {
        	return super.onCreateOptionsMenu(menu);
        }
        MenuInflater mi = getMenuInflater();
        mi.inflate(R.menu.profile_others, menu);
        ThemeUtils.tintMenuIcons(menu);
        
        optionsMenu = menu;
        if (buddy.isRecentlyRegistered(IMWrap.getInstance().getCurrentTime())) {
            menu.findItem(R.id.action_raise)
                    .setVisible(true);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    protected void onDestroy() {
        // The static track is always released; the sound pool only if a voice was ever tapped.
        super.onDestroy();
        SoundPlayer.releaseTrack();
        if (this.voicePlayer!=null) {
            voicePlayer.releaseSoundPool();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
    	return super.onKeyDown(keyCode, event);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        // Home finishes with the transition. More opens dialog 1200 unless the id is the user's
        // own. Raise opens the rise-up dialog. Other items go to super.
        if (id == android.R.id.home) {
            Navigator.finishWithTransition(this, false);
        } else if (id == R.id.action_more) {
            if (IMWrap.getInstance().getMyHiNo().equals(buddy.getId())) {
                AppUtils.showLongMessage(this, getString(R.string.this_is_yourself));
            } else {
   				showDialog(1200);
            }
        } else if (id == R.id.action_raise) {
            DialogFactory.showRiseUpDialog(this, 19848, null);
        } else {
    		return super.onOptionsItemSelected(item);
        }
        return true;
	}

    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
        	try {
        		String action = intent.getAction();
        		
	            // The chrl.aem action with code 120 shows the not-enough-points dialog, where
	            // either button finishes this screen and yes first opens buying. Any other code
	            // goes to showErrorFromIntent.
	            if (action.equals("chrl.aem")) {
	                int code = intent.getIntExtra("chrl.dt", -1);
	                if (code == 120) {
	                	AlertDialog.Builder aBuilder = new CustomAlertBuilder(
	                            ProfileOthersNewActivity.this, 1, false)
	                            .setTitle(R.string.title_not_enough_points);
	                    aBuilder.setMessage(R.string.text_not_enough_points);
	                    aBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface param1DialogInterface, int param1Int) {
	                            ActivityHelper.openBuyPoints(ProfileOthersNewActivity.this, false);
	                            finish();
	                        }
	                    });
	                    aBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener() {
	                        @Override
	                        public void onClick(DialogInterface param1DialogInterface, int param1Int) {
	                            finish();
	                        }
	                    });
	                    aBuilder.show();
	                } else {
	                    ViewHelper.showErrorFromIntent(ProfileOthersNewActivity.this, intent);
	                }
	            } else if (action.equals("bdy.s.up")) {
	                // Another id is ignored. For the matching id, buddy is replaced, and the
	                // avatar reloads only once avatarView exists.
	                Buddy b = intent.getParcelableExtra("chrl.dt");
	                if (b.getId().equals(buddy.getId())) {
	                	buddy = b;
	                	if (avatarView!=null) { // profile has been loaded
	                		loadAvatar();
	                	}
	                	loadPhotos();
	                }
                } else if (action.equals("chrl.ropv")) { //refresh photo view
                	loadPhotos();
                }
            } catch (Exception e) {
            	Log.e(TAG, "ERROR in onReceive");
            	e.printStackTrace();
            }
        }
    };
    
    /**
     * Built in an instance initializer, which runs before the constructor body, so it is ready by
     * onStart.
     */
    private final IntentFilter actionFilter;
    {
    	final IntentFilter f = new IntentFilter();
    	f.addAction("chrl.aem");
    	f.addAction("bdy.s.up");
    	f.addAction("chrl.ropv");
    	actionFilter = f;
    }
    
    @Override
    protected void onStart() {
    	super.onStart();
    	// Registration spans onStart to onStop, so broadcasts sent while the screen is stopped are
    	// not received. The pair must stay balanced, because unregistering a receiver that is not
    	// registered throws.
    	registerReceiver(actionReceiver, actionFilter);
    }

    @Override
    protected void onStop() {
    	super.onStop();
    	unregisterReceiver(actionReceiver);
    }
    
    /**
     * Prefers the in-memory cached drawable, then the file in AppConfig.cacheDir. If neither
     * exists, the view keeps its current image. Exceptions are logged.
     */
    private void loadAvatar() {
        try {
        	Buddy b = this.buddy;
            Drawable avatar = b.getCachedAvatar(this);
            if (avatar != null) {
            	avatarView.setImageDrawable(avatar);
            } else if (b.getAvatar()!=null && !b.getAvatar().equals("")) {
                File avatarFile = new File(AppConfig.cacheDir, b.getAvatar());
                if (avatarFile.exists()) {
                	b.loadAvatarFromFile(this, avatarView, avatarFile);
                }
            }
        } catch (Exception e) {
        	Logger.logError(TAG, e);
        }
    }
    
    /**
     * Shows up to the first 8 photo links in the first child slots of photoListLayout, which must
     * have at least that many ImageView children. For example, 10 links fill slots 0 to 7. Each
     * bitmap comes from the memory cache keyed by makeTempFileName, or is decoded from
     * AppConfig.picDir plus the link and then cached.
     */
    private void loadPhotos() {
        final List<String> photos = IMWrap.getInstance().getPhotoLinkList(buddy.getId());
        if (photos == null || photos.size() == 0) {
            return;
        }
        final int listSize = photos.size();
        boolean alreadyLoaded = false;
        int loopCount = Math.min(listSize, 8);
        // Any already-visible slot means an earlier call showed photos, and that suppresses the
        // fade-in at the end.
        for (int i = 0; i < loopCount; ++i) {
            if (photoListLayout.getChildAt(i).getVisibility() == View.VISIBLE) {
                alreadyLoaded = true;
                break;
            }
        }
        boolean loadedSomething = false;
        for (int i = 0; i < loopCount; ++i) {
        	final String photo = photos.get(i);
        	final String url = AppConfig.picDir + photo;
        	final String fileName = ProtocolParser.makeTempFileName(photo);
            BufferedInputStream bis = null;
            try {
            	Bitmap bp = ServiceStub.getCachedBitmap(fileName);
            	if (bp==null) {
                	bis = new BufferedInputStream(new FileInputStream(new File(url)));
                	bp = BitmapFactory.decodeStream(bis);
                	if (bp!=null) {
                		ServiceStub.cacheBitmap(fileName, bp);
                	}
            	}
            	if (bp != null) {
                    ImageView iv = (ImageView) photoListLayout.getChildAt(i);
                    AvatarView avatarView = new AvatarView(this, bp, false, -1);
                    iv.setImageDrawable(new PressStateDrawable(avatarView));
                    iv.setVisibility(View.VISIBLE);
                    loadedSomething = true;
                    final int position = i;
                    iv.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // The click passes the whole link list and this slot's index, so the
                            // viewer opens at the tapped photo.
                            Navigator.openPhotoView(ProfileOthersNewActivity.this, position, photos, false, "urpo", false, ProfileOthersNewActivity.this.buddy.getId());
                        }
                    });
            	}
            } catch (FileNotFoundException ignore) {
                // not on disk yet, fetch it
                IMWrap.getInstance().fetchPluginIconAsync(this, "uhp", photo, null);
            } finally {
                if (bis!=null) {
                    try { bis.close(); } catch (Exception ignore) { }
                }
            }
        }
        // The fade runs only on the first call that actually shows a photo.
        if (!alreadyLoaded && loadedSomething) {
            Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
            photoListLayout.startAnimation(anim);
        }
    }

    /**
     * The blocked set is checked before the banned flag, so a blocked user shows the blocked title
     * even when banned.
     */
    public void updateTitle() {
        final ActionBar actionBar = this.getSupportActionBar();
        if (IMWrap.getInstance().isInBlockedSet(this.buddy.getId())) {
			actionBar.setTitle(getString(R.string.user_name_blocked,
			        this.buddy.getDisplayName(this)));
		} else if (this.buddy.isBanned()) {
        	actionBar.setTitle(R.string.account_banned);
        } else {
			actionBar.setTitle(this.buddy.getDisplayName(this));
        }
    }
	/**
	 * Id 1200 builds a ConfirmDialog with hideStartChat. Id 1204 records the buddy id before
	 * building the report dialog. Any other id returns null.
	 */
	@Override
	protected Dialog onCreateDialog(int id, Bundle args) {
		switch (id) {
		case 1200:
			return new ConfirmDialog(this, buddy, hideStartChat);
		case 1204:
        	ActivityHelper.setCurrentBuddyId(buddy.getId());
			return ActivityHelper.showReportDialog(this);
		}
        return null;
	}
}
