/*
 * Shows another user's profile screen. The profile comes either from a profile link in the
 * intent's data or from a Buddy or OthersProfile parcelable extra. Header views are bound from a
 * Buddy, and the detail section is then filled from an OthersProfile. A Buddy extra is shown at
 * once and refreshed when ProfileLoader returns the full profile, whose id must match the current
 * buddy. Photos, avatar, country flag and group icon come from local caches or are fetched
 * asynchronously, and broadcasts received between onStart and onStop re-apply them; bindViews must
 * run before bindProfileDetails and loadPhotos, since it sets the view fields and the scroll view
 * tag they read.
 */
package com.velbetro.sayhi.profile;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Parcelable;
import androidx.appcompat.app.ActionBar;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.melrabex.chatroulette.base.ProfileViews;
import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.data.ProfileLoader;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Group;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.structs.OthersProfile;
import com.melrabex.chatroulette.ui.UiHelper;
import com.velbetro.sayhi.Anims;
import common.utils.AppUtils;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ServiceStub;
import common.utils.UiUtils;
import com.velbetro.sayhi.Drawables;
import com.velbetro.sayhi.Ids;
import com.velbetro.sayhi.Layouts;
import com.velbetro.sayhi.MainActivityInstant;
import com.velbetro.sayhi.ProfileViewHelper;
import com.velbetro.sayhi.Strings;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.TrackingInstant;

import common.customview.AvatarView;
import common.customview.PressStateDrawable;
import common.customview.LevelDrawable;
import common.utils.LocationUtils;
import app.util.Logger;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.List;
import java.util.Locale;

/**
 * Activity for viewing someone else's profile; it is its own click listener and dispatches on view
 * id in onClick.
 */
public final class ProfileOthersInstantActivity extends SwipeActionBarActivity implements OnClickListener {

	private TextView nameView;
	/**
	 * Person currently shown; replaced by setProfile and by a matching "bdy.s.up" broadcast, and
	 * read by the binding, photo, avatar and click code.
	 */
	Buddy buddy;
	TextView audioDurationView;
	ImageView avatarView;
	ScrollView scrollView;

	/**
	 * Static, so every instance of this activity shares it: it holds the label returned by the
	 * last ProfileViewHelper.loadCover call, tells setupLayout in onCreate whether a label exists,
	 * and lets bindProfileDetails skip reloading an unchanged cover.
	 */
	private static String locationLabel = "";
	private TextView locationView;
	private ViewGroup photoContainer;
	private ImageView coverView;
	/**
	 * Last profile passed to bindProfileDetails; stays null until a full profile has been bound.
	 */
	private OthersProfile profile;

	/**
	 * Voice file name and duration from the last bound profile; the duration is shown as the voice
	 * label text.
	 */
	private String voiceFileName = "";
	private int voiceDuration = 0;

	private boolean loaded = false;

	/**
	 * Runnable that shows the buddy's avatar in the activity's avatarView when run, printing any
	 * exception instead of letting it escape.
	 */
	private static final class AvatarLoader implements Runnable {
		final ProfileOthersInstantActivity activity;
		final Buddy buddy;
		final File file;

		AvatarLoader(ProfileOthersInstantActivity activity, Buddy buddy, File file) {
			this.activity =activity;
			this.buddy = buddy;
			this.file = file;
		}
		@Override
		public void run() {
			try {
				buddy.showAvatar(activity, activity.avatarView);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Sets up the window and layout, then picks one of two sources. A profile id parsed from the
	 * intent's link starts an async load whose successful result reaches onProfileReceived;
	 * otherwise the "chrl.dt" parcelable extra goes straight to setProfile.
	 */
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		final Intent intent = getIntent();
		
		// On Lollipop and later the translucent status flag is cleared and the toolbar's top
		// padding grows by the status bar height, so its content starts below the status bar.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
			getWindow().clearFlags(
					WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
		AppUtils.setLightStatusBar(this, false);

		View v = getLayoutInflater().inflate(Layouts.profile_others, null);
		setContentView(v);
		
		if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP) {
			final View headbar = findViewById(Ids.toolbar);	
			headbar.setPadding(headbar.getPaddingLeft(), AppUtils.getStatusBarHeight(this), headbar.getPaddingRight(), headbar.getPaddingBottom());
		}
		// The last argument reflects whether an earlier instance left a cover label in the shared
		// static field.
		UiHelper.setupLayout(this, v, true, locationLabel!=null&&locationLabel.length()>0);
		final String pid =  getProfileIdFromIntent(intent);
		if (pid!=null) {
			ProfileLoader.load(this, pid, new ResultCallback(){
				@Override
				public final void onResult(final int statusCode, final Object data) {
					// Non-zero status codes and null results are ignored, leaving the screen
					// unbound.
					if (statusCode == 0 && data != null) {
						onProfileReceived(data);
					}
				}
			});
		} else {
			setProfile(intent.getParcelableExtra("chrl.dt"));
		}
	}

	/**
	 * Returns the last path segment of a profile link, or null in these cases: the intent has no
	 * data, the link is not a profile link, the segment fails AppUtils.isValidUserId, or anything
	 * throws. For example, a link ending in /p/abc123/ loses its trailing slash, lastIndexOf then
	 * finds the slash before abc123, and abc123 is returned if it validates.
	 */
	private static String getProfileIdFromIntent(Intent intent) {
		try {
			if (intent != null) {
				final Uri dat = intent.getData();
				if (dat != null) {
					final String myUrl = dat.toString();
					if (myUrl.length() <= 0) {
						return null;
					}
					boolean proceed=false;
					if (myUrl.indexOf("chatapp.example/p")!=-1||myUrl.indexOf("profiles.chatapp.example/p")!=-1) {
						proceed = true;
					}
					if (proceed) {
						String link = myUrl;
						// Without this trim a trailing slash would leave an empty segment after
						// the last slash, which would then be checked as the id.
						if (myUrl.endsWith("/")) {
							link = myUrl.substring(0, myUrl.length() - 1);
						}
						final int pos = link.lastIndexOf("/");
						link = link.substring(pos + 1);
						return AppUtils.isValidUserId(link) ? link : null;
					}
				}
			}
		} catch (Exception e) {
			Logger.error("PflOthersAct", "ERROR in _handleStatusIntent!!!", e);
		}
		return null;
	}

	/**
	 * Handles the profile loaded from a link; as an OthersProfile it takes setProfile's second
	 * branch, and a result of another type is caught and logged.
	 */
	final void onProfileReceived(final Object data) {
		try {
			final OthersProfile profile = (OthersProfile) data;
			setProfile(profile);
			loadPhotos();
		} catch (Exception e) {
			Logger.exception("PflOthersAct", e);
		}
	}

	/**
	 * A Buddy is bound at once and its full profile requested, which arrives in onProfileUpdated.
	 * An OthersProfile is first copied into a new Buddy, because bindViews reads only buddy, and
	 * its details are then bound directly.
	 */
	private void setProfile(Parcelable parcelable) {
		if (parcelable instanceof Buddy) {
			buddy = (Buddy)parcelable;
			bindViews(this);
			ProfileLoader.load(this, buddy.getId(), new ResultCallback() {
				@Override
				public final void onResult(final int statusCode, final Object data) {
					if (statusCode == 0 && data != null) {
						onProfileUpdated(data);
					}
				}
			});
		} else {
			final OthersProfile profile = (OthersProfile)parcelable;
			buddy = new Buddy(profile.getId(), profile.getName(this), profile.getRank());
			buddy.setAvatar(profile.getAvatar());
			buddy.setPrivacy(profile.getPrivacy());
			buddy.setLastOnline(profile.getLastOnline());
			buddy.setCategory(profile.getCategory());
			buddy.setLevel(profile.getLevel());
			buddy.note = profile.getNote();
			buddy.setState(profile.state);
			buddy.setLocation(profile.getLocation());
			bindViews(this);
			this.bindProfileDetails(profile);
		}
		loadPhotos();
	}
	
	/**
	 * Binds only a profile whose id equals the current buddy's, so a response for a person no
	 * longer shown is dropped.
	 */
	final void onProfileUpdated(final Object data) {
		try {
			final OthersProfile profile = (OthersProfile) data;
			if (profile.getId().equals(buddy.getId())) {
				this.bindProfileDetails(profile);
				loadPhotos();
			}
		} catch (Exception e) {
			Logger.exception("PflOthersAct", e);
		}
	}

/**
 * Actions the update receiver handles; it is registered with this filter in onStart.
 */
private final IntentFilter updateFilter;
   {
	   IntentFilter filter=new IntentFilter();
       filter.addAction("chrl.aem");
       filter.addAction("bdy.s.up");
       filter.addAction("chrl.ropv");
       updateFilter=filter;
   }
   
   /**
    * Shows at most the first eight stored photo names for the buddy, taking each bitmap from the
    * memory cache or decoding it from picDir and caching it. For every shown index, child i of
    * photoContainer must be an ImageView, and bindViews must already have set photoContainer. The
    * container fades in only when no slot was visible before and at least one was filled now; for
    * example, a first call with three decodable photos fades, while a later refresh does not.
    */
   final void loadPhotos() {
   		List<String> photos = IMWrap.getInstance().getPhotoNames(buddy.getId());
   			   if (photos ==null||photos.size()==0) {
   				   return;
   			   }
   			boolean isVisiable = false;
   			final int photo_num;
   			if (photos.size()>8) {
   			    photo_num = 8;
   			} else {
   			    photo_num = photos.size();
   			}
   	       // Checked before any slot changes, so it tells whether photos were already on screen
   	       // from an earlier call.
   	       for (int i=0; i<photo_num; i++) {
   	           final View iv = photoContainer.getChildAt(i);
   	           if (iv.getVisibility()==View.VISIBLE) {
   	               isVisiable = true;
   	               break;
   	           }
   	       }
   	       boolean isChanged = false;
   	       for (int i = 0; i<photo_num; i++) {
   		    String name = photos.get(i);
   		    final String fullname = AppConfig.picDir+name;
	           BufferedInputStream bis = null;
	           try {
	        	final String key = AppUtils.getCacheKey(name);
	        	Bitmap bm = TrackingInstant.getCachedBitmap(key);
	        	if (bm==null) {
	        	// Decoded only on a cache miss; a null decode leaves the slot untouched and puts
	        	// nothing in the cache.
	        	bis = new BufferedInputStream(new FileInputStream(new File(fullname)));
	            	bm = BitmapFactory.decodeStream(bis);
	            	if (bm!=null) {
	            		ServiceStub.cacheBitmap(key, bm);	
	            	}
	        	}
	            if (bm!=null) {
		           isChanged = true;
		           ImageView iv = (ImageView)photoContainer.getChildAt(i);
		           final AvatarView ib = new AvatarView(this, bm, false, -1);
		           iv.setImageDrawable(new PressStateDrawable(ib));
		           iv.setVisibility(View.VISIBLE);
		           iv.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						MainActivityInstant.openSiteInBrowser(ProfileOthersInstantActivity.this);
					}
		           }); 
	            }
	            } catch (FileNotFoundException e) {
	        	   // The file is not on disk, so it is requested asynchronously under the "uhp"
	        	   // name and this slot stays as it was.
	        	   IMWrap.getInstance().fetchPluginIconAsync(this, "uhp", name, null);
	            } finally {
				   // A stream exists only after a cache miss; close errors are swallowed so one
				   // photo cannot end the loop.
				   if (bis!=null) {
				      try {
					bis.close();
					bis=null;
				      }catch (Exception e) {}
				   }
	            }
   	       }
   	       if (!isVisiable&&isChanged) {
   	           Animation a = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
   	           photoContainer.startAnimation(a);
   	       }
   }
   
   
   @Override
protected final void onDestroy() {
	 
	super.onDestroy();
}

   /**
    * The receiver is live only while the activity is started; this registration and the removal in
    * onStop must stay paired, since unregistering a receiver that is not registered throws.
    */
   @Override
   protected final void onStart() {
       super.onStart();
       registerReceiver(updateReceiver, updateFilter);
   }
   
   @Override
   protected final void onStop() {
	   super.onStop();
       unregisterReceiver(updateReceiver);
   }
   
   /**
    * "bdy.s.up" carries an updated Buddy that replaces the current one only when the ids match,
    * then avatar and photos are reloaded; "chrl.ropv" reloads the photos. Any exception, such as
    * from a missing extra, is logged and dropped.
    */
   private final BroadcastReceiver updateReceiver = new BroadcastReceiver() {
       @Override
       public final void onReceive(final Context context, final Intent intent) {
           try {
               final String action=intent.getAction();
               if (action.equals("chrl.aem")) {
                   intent.getIntExtra("chrl.dt", -1);
               } else if (action.equals("bdy.s.up")) {
            	   Buddy buddy1 = (Buddy)(intent.getParcelableExtra("chrl.dt"));
            	   if (buddy1.getId().equals(buddy.getId())) {
            		   buddy = buddy1;
                       if (avatarView!=null) {
                           loadAvatar();
                       }
                       loadPhotos();
            	   }
               } else if (action.equals("chrl.ropv")) {
            	   loadPhotos();
               }
           } catch (Exception e) {
               Log.e("PflOthersAct", "ERROR in onReceive");
               e.printStackTrace();
           }
       }
   };
   
    /**
     * Title is the anonymous string for anonymous buddies, otherwise the buddy's display name.
     */
    private void updateActionBar() {
    	final ActionBar actionBar = getSupportActionBar();
        if (buddy.isAnonymous()) {
        	actionBar.setTitle(Strings.anonymous);
        } else {
        	final String name = buddy.getDisplayName(this);
        	actionBar.setTitle(name);
        }
    }

	/**
	 * Binds the header and sections from buddy alone. The views later code needs are kept in
	 * fields, and the detail rows go into a ProfileViews set as the scroll view's tag. It also
	 * configures the chat and extra buttons, starts their delayed highlight, loads avatar and
	 * cover, and sets the stacking order of the header views.
	 */
	private void bindViews(final Activity activity) {
    	final Buddy bd = buddy;
    	coverView = (ImageView) findViewById(Ids.cover_image);
    	nameView = (TextView) findViewById(Ids.name_text);
        if (bd.isAnonymous()) {
        	nameView.setText(Strings.anonymous);
        } else {
        	nameView.setText(bd.getName());
        }

		if (buddy.hasLevel()) {
			final TextView levelView = (TextView) findViewById(Ids.level_text);
			final Resources res = activity.getResources();
			// Level type 2 gets an animated drawable that has to be started; any other type uses
			// the static level background.
			if (Buddy.getLevelType(buddy.getLevel()) == 2) {
				final LevelDrawable levelDrawable = new LevelDrawable(activity);
				levelView.setBackgroundDrawable(levelDrawable);
				levelDrawable.start();
			} else {
				levelView.setBackgroundDrawable(res
						.getDrawable(Drawables.level_bg));
			}
			levelView.setText(Buddy.getLevelText(buddy.getLevel(),
					buddy.getLevelPoints()));
		}
        TextView onlineStatus=(TextView)findViewById(Ids.online_text);
        onlineStatus.setText(Buddy.getOnlineText(this, bd.getLastOnline(), System.currentTimeMillis(), bd.getOnlineState()));
        TextView statusView = ((TextView) findViewById(Ids.status_text));
        // Status type 0 uses the default icon and background, any other value the alternate pair;
        // the message is set only when non-empty, otherwise the layout's text stays.
        if (bd.getStatusType()==0) {
        	UiUtils.setDrawables(statusView, UiHelper.getThemedDrawable(this, Drawables.status_icon_default), null);

        	statusView.setBackgroundDrawable(UiHelper.getThemedDrawable(this, Drawables.status_bg_default));
        } else {
        	UiUtils.setDrawables(statusView, UiHelper.getThemedDrawable(this, Drawables.status_icon_alt), null);

        	statusView.setBackgroundDrawable(UiHelper.getThemedDrawable(this, Drawables.status_bg_alt));
        }
        String msg = bd.getStatusMessage();
		if (msg != null && msg.length() > 0) {
			statusView.setText(msg);
		}
		UiHelper.styleStatusView(statusView);
		updateActionBar();
		locationView = (TextView)findViewById(Ids.distance_text);
		locationView.setTypeface(AppUtils.getTypeface(activity));

		photoContainer = (ViewGroup)findViewById(Ids.photo_container);
		MyLocation l1=bd.getLocation();
		MyLocation l2 =IMWrap.getInstance().getMyLocation();	
		// Distance is shown only when both locations are known and the other person's is not
		// hidden; otherwise the view keeps the text it had.
		if (l1!=null&&l2!=null&&!l1.isHidden()) {
			final String result = LocationUtils.formatDistance(l1.latitude, l1.longitude, l2.latitude, l2.longitude);
			locationView.setText(result);
		}
		avatarView = (ImageView)findViewById(Ids.avatar_image);
		loadAvatar();
		avatarView.setOnClickListener(this);
		audioDurationView = (TextView)findViewById(Ids.voice_duration_text);
		final TextView ageOrGradeView = (TextView)findViewById(Ids.age_text);

		UiHelper.styleNameViews(nameView, ageOrGradeView);
		UiHelper.styleAvatar(this, avatarView);
		((ImageView)findViewById(Ids.badge_image)).setImageDrawable(buddy.getBadgeDrawable(this));
		TextView adView = ((TextView)findViewById(Ids.ad_text));
		if (bd.showsAd()) {
			adView.setVisibility(View.VISIBLE);
		}
		scrollView = (ScrollView) findViewById(Ids.scroll_view);
		final ScrollView sv = scrollView;
		UiHelper.setupSections(sv, new int[] {
				Ids.section1, Ids.section2,
				Ids.section3, Ids.section4 });
		TextView textView = (TextView) sv.findViewById(Ids.id_text);
		textView.setText(buddy.getId());
		final ProfileViews pfVs = new ProfileViews();
		pfVs.detail1 = (TextView) sv
				.findViewById(Ids.detail1);
		pfVs.detail2 = (TextView) sv
				.findViewById(Ids.detail2);
		pfVs.detail3 = (TextView) sv.findViewById(Ids.detail3);
		pfVs.detail4 = (TextView) sv
				.findViewById(Ids.detail4);
		pfVs.detail5 = (TextView) sv.findViewById(Ids.detail5);
		pfVs.detail6 = (TextView) sv.findViewById(Ids.detail6);
		pfVs.detail7 = (TextView) sv.findViewById(Ids.detail7);
		pfVs.detail8 = (TextView) sv.findViewById(Ids.detail8);
		pfVs.detail9 = (TextView) sv.findViewById(Ids.detail9);
		pfVs.detail10 = (TextView) sv.findViewById(Ids.detail10);
		pfVs.detail11 = (TextView) sv
				.findViewById(Ids.detail11);
		pfVs.detail12 = (TextView) sv.findViewById(Ids.detail12);
		pfVs.detail13 = (TextView) sv
				.findViewById(Ids.detail13);
		pfVs.detail14 = (TextView) sv.findViewById(Ids.detail14);
		pfVs.detail15 = (TextView) sv.findViewById(Ids.detail15);
		pfVs.detail16 = (TextView) sv.findViewById(Ids.detail16);
		pfVs.detail17 = (TextView) sv.findViewById(Ids.detail17);
		pfVs.detail18 = (TextView) sv.findViewById(Ids.detail18);
		pfVs.detail19 = (TextView) sv.findViewById(Ids.detail19);
		pfVs.detail20 = (TextView) sv.findViewById(Ids.detail20);
		pfVs.detail21 = (TextView) sv.findViewById(Ids.detail21);
		pfVs.detail23 = (TextView) sv.findViewById(Ids.detail23);
		pfVs.detail22 = (TextView) sv
				.findViewById(Ids.detail22);
		pfVs.detail24 = (TextView) sv
				.findViewById(Ids.detail24);
		pfVs.detail25 = (TextView) sv
				.findViewById(Ids.detail25);
		// bindProfileDetails reads this tag back to fill the detail rows, so it has to run after
		// this method.
		sv.setTag(pfVs);
		// Ids accepted by AppUtils.isUserId show the age formatted as a grade, others as an age;
		// bindProfileDetails makes the same choice again.
		if (AppUtils.isUserId(bd.getId())) {
        	ageOrGradeView.setText(AppUtils.formatGrade(activity, bd.getAge()));
        } else {
        	ageOrGradeView.setText(AppUtils.formatAge(activity, bd.getAge()));
        }
		final View btnLetChat = findViewById(Ids.chat_button);

			// Anonymous buddies and those with chat disabled get no chat button at all.
			if (buddy.isAnonymous()||buddy.isChatDisabled()) {
				btnLetChat.setVisibility(View.GONE);
			} else {
				UiHelper.styleChatButton(btnLetChat);
				btnLetChat.setOnClickListener(this);
				ProfileViewHelper.setupChatButton(this, btnLetChat, true);
			}
		final ViewGroup extrabtns = (ViewGroup)findViewById(Ids.extra_buttons);
		final View extra_iba1 = extrabtns.findViewById(Ids.extra_button1);
		final View extra_iba2 = extrabtns.findViewById(Ids.extra_button2);
		
		if (buddy.hasExtraButtons()) {
			final boolean sif1= buddy.hasExtraButton1();
			final boolean sif2= buddy.hasExtraButton2();
			if (!sif1) {
				extra_iba1.setVisibility(View.GONE);
			} else {
				extra_iba1.setBackgroundDrawable(new PressStateDrawable(UiHelper.getIconDrawable(this, Drawables.extra_button1_icon)));
				extra_iba1.setVisibility(View.VISIBLE);
				extra_iba1.setOnClickListener(this);
				// State 2 dims the button to 40% opacity where setAlpha exists; onClick then shows
				// the unavailable toast instead of opening the site.
				if (buddy.getExtraButton1State()==2) {
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
						extra_iba1.setAlpha(0.4f);	
					}
				}
			}
			if (!sif2) {
				extra_iba2.setVisibility(View.GONE);
			} else {
				extra_iba2.setBackgroundDrawable(new PressStateDrawable(UiHelper.getIconDrawable(this, Drawables.extra_button2_icon)));
				extra_iba2.setVisibility(View.VISIBLE);
				extra_iba2.setOnClickListener(this);
				if (buddy.getExtraButton2State()==2) {
					if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.HONEYCOMB) {
						extra_iba2.setAlpha(0.4f);
					}
				}
			}
			// highlight the extra buttons one after the other after a short delay
			TrackingInstant.executor.execute(new Runnable() {
				@Override
				public void run() {
					try {
						// The 1800 ms wait happens on the executor thread, not the UI thread, and
						// the animation is posted back with runOnUiThread. When both buttons
						// exist, the second starts from the first one's onAnimationEnd, so they
						// play in sequence.
						Thread.sleep(1800L);
						ProfileOthersInstantActivity.this.runOnUiThread(new Runnable() {
							@Override
							public void run() {
								try {
									if (sif1) {
										final Animation anim = AnimationUtils.loadAnimation(ProfileOthersInstantActivity.this, Anims.highlight);
										if (sif2) {
											anim.setAnimationListener(new Animation.AnimationListener() {
												@Override
												public void onAnimationRepeat(Animation animation) {}
												@Override
												public void onAnimationStart(Animation animation) {}
												@Override
												public void onAnimationEnd(Animation animation) {
													try {
														extra_iba2.startAnimation(AnimationUtils.loadAnimation(ProfileOthersInstantActivity.this, Anims.highlight));
													} catch (Exception e) {}
												}
											});	
										}
										extra_iba1.startAnimation(anim);
									} else if (sif2) {
										extra_iba2.startAnimation(AnimationUtils.loadAnimation(ProfileOthersInstantActivity.this, Anims.highlight));	
									}
								} catch (Exception e) {}
							}});
					} catch (Exception e) {}
				}
			});
		} else {
			extra_iba1.setVisibility(View.GONE);
			extra_iba2.setVisibility(View.GONE);
		}
		
		// The returned label goes into the shared static field, where bindProfileDetails compares
		// it against the profile's cover name.
		locationLabel = ProfileViewHelper.loadCover(this, locationLabel, buddy.getLocation(), coverView, true);
		coverView.bringToFront();//make sure the cover (along with action bar) is on top
		(findViewById(Ids.toolbar)).bringToFront();
		
		final View subcontainer = findViewById(Ids.sub_container);
		final View avatarContainer = findViewById(Ids.avatar_container);

		UiHelper.styleAvatarContainer(avatarContainer);
		subcontainer.bringToFront();
	    final View cp = findViewById(Ids.cover_panel);
		UiHelper.styleCoverPanel(cp);

		// The bringToFront calls take effect in order, each later view ending above the earlier
		// ones, so the avatar ends on top of the cover, toolbar and sub-container.
		avatarView.bringToFront();
	}

	/**
	 * Merges a full profile into buddy with bd.update, then fills name, age, distance, avatar,
	 * online text and detail rows from it, with empty fields showing the not-set string. Voice
	 * label, groups and country flag share one try block, so an exception there is logged and the
	 * later steps of that block are skipped.
	 */
	private void bindProfileDetails(final OthersProfile profile) {
		this.profile = profile;
		final ScrollView scrollView1 = scrollView;
		final Buddy bd = buddy;
		final Activity context = this;

		final ProfileViews pfVs = (ProfileViews) scrollView1.getTag();
		android.text.TextUtils.equals(bd.getAvatar(), profile.getAvatar());
		bd.update(profile);
		updateActionBar();
		// UI
	    if (Buddy.isAnonymousSetting(profile.getPrivacy())) {
        	nameView.setText(Strings.anonymous);	
        } else {
        	nameView.setText(bd.getName());
        }
		String ageOrGrade;
		if (AppUtils.isUserId(profile.getId())) {
			ageOrGrade = AppUtils.formatGrade(context, profile.getAge());
		} else {
			ageOrGrade = AppUtils.formatAge(context, profile.getAge());
		}
		((TextView)findViewById(Ids.age_text)).setText(ageOrGrade);
		MyLocation l1=profile.getLocation();
		MyLocation l2 =IMWrap.getInstance().getMyLocation();
		if (l1!=null&&l2!=null&&!l1.isHidden()) {
			final String result = LocationUtils.formatDistance(l1.latitude, l1.longitude, l2.latitude, l2.longitude);
			locationView.setText(result);
		} else {
			// Unlike bindViews, a missing or hidden location clears the old distance text.
			locationView.setText("");	
		}
        
		bd.refreshAvatar(this, avatarView);
		pfVs.detail1.setText(Buddy.formatInfo(context, profile.getInfo()));
		pfVs.detail2.setText(String.valueOf(profile.getScore()));

        ((TextView)findViewById(Ids.online_text)).setText(Buddy.getOnlineText(this, profile.getLastOnline(), System.currentTimeMillis(), profile.getOnlineState()));
        // With a status time of -1, the buddy's non-empty status message wins over the profile's;
        // any other status time shows the profile's message.
        if (profile.getStatusTime() == -1L) {
            String msg = bd.getStatusMessage();
			if (msg != null && msg.length() > 0) {
				pfVs.detail3.setText(msg);
			} else {
				pfVs.detail3.setText(profile.getStatusMessage());
			}
        } else {
        	pfVs.detail3.setText(profile.getStatusMessage());
        }
        
		setTextOrDefault(pfVs.detail4, profile.getDetail4(context));
		setTextOrDefault(pfVs.detail9, profile.getDetail9(context));
		setTextOrDefault(pfVs.detail6,	profile.getDetail6(context));	
		setTextOrDefault(pfVs.detail7, profile.getDetail7(context));
		setTextOrDefault(pfVs.detail15, profile.getDetail15());		
		setTextOrDefault(pfVs.detail12, profile.getDetail12());		
		setTextOrDefault(pfVs.detail17, profile.getDetail17());
		setTextOrDefault(pfVs.detail21, profile.getDetail21());
		setTextOrDefault(pfVs.detail5, profile.getDetail5());
		setTextOrDefault(pfVs.detail25, profile.getDetail25());
		setTextOrDefault(pfVs.detail8, profile.getDetail8(context));
		setTextOrDefault(pfVs.detail10, profile.getDetail10(context));
		setTextOrDefault(pfVs.detail11, profile.getDetail11(context));
		setTextOrDefault(pfVs.detail18, profile.getDetail18(context));
		setTextOrDefault(pfVs.detail19, profile.getDetail19(context));
		setTextOrDefault(pfVs.detail13, profile.getDetail13(context));
		setTextOrDefault(pfVs.detail14, profile.getDetail14(context));

		setTextOrDefault(pfVs.detail16, profile.getDetail16(context));
		setTextOrDefault(pfVs.detail24, profile.getDetail24(context));
		
		setTextOrDefault(pfVs.detail23, profile.getDetail23());
		setTextOrDefault(pfVs.detail20, profile.getDetail20(context));
		setTextOrDefault(pfVs.detail22, profile.getDetail22());
		
		final String clabel1 = profile.getCoverName();
		// A non-empty cover name reloads the cover only when it differs from the shared label; an
		// empty name reloads it from the profile location with an empty label.
		if (clabel1.length() > 0) {
			if (!clabel1.equals(locationLabel)) {
				locationLabel = ProfileViewHelper.loadCover(this, clabel1, buddy.getLocation(), coverView, true);
			}
		} else {
			locationLabel = ProfileViewHelper.loadCover(this, "", 
					l1, coverView, true);
		}
		// audio
		try {
			voiceFileName = profile.getVoiceFile();
			// A non-empty voice file reveals the duration label, for example a duration of 12
			// shows 12", and installs the scroll listener below.
			if (voiceFileName.length() > 0) {
				
				voiceDuration = profile.getVoiceDuration();
				audioDurationView.setText(String.valueOf(voiceDuration)+"\"");
				audioDurationView.bringToFront();
				audioDurationView.setOnClickListener(this);
				audioDurationView.setVisibility(View.VISIBLE);
				final Animation anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);				
				audioDurationView.startAnimation(anim);
				// fade the voice duration label out while the details are scrolled up
				scrollView.getViewTreeObserver().addOnScrollChangedListener(new ViewTreeObserver.OnScrollChangedListener() {
					@SuppressLint("NewApi")
					@Override
					public void onScrollChanged() {
					    if (audioDurationView.getVisibility()==View.VISIBLE) {
					    	// Opacity falls linearly with scroll: at 100 px it is 1 - 100/250 =
					    	// 0.6, and beyond 250 px it is 0.
					    	final int max_alpha_dist = 250;
					    	final int dist = scrollView.getScrollY();
					    	if (dist>max_alpha_dist) {
					    		audioDurationView.setAlpha(0);	
					    	} else {
					    		audioDurationView.setAlpha(1f - (float)dist/(float)max_alpha_dist);
					    	}
					    }
					}
				});
				
			}
			
			final List<Group> groups = profile.getGroups();
			final int size = groups.size();

			profile.getGroupThumbnail();
			if (size>0) {
				String gId = null;
				// Takes the first group with a non-empty id; if none has one, gId ends as null and
				// is still passed to loadIcon.
				for (int i=0; i<size; ++i) {
					 gId = groups.get(i).getId();
					if (gId!=null&&gId.length()>0){
						break;
					}
					gId = null;
				}
				Group.loadIcon(this, gId, new ResultCallback() {
					@Override
					public void onResult(int statusCode, final Object aa) {
						// The view changes are posted with runOnUiThread so they run on the UI
						// thread whatever thread delivers the callback. The count shown is the
						// size of all groups, not only those with ids.
						if (statusCode==0) {
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
								try {
								final View ll = findViewById(Ids.group_entry);
									ll.setVisibility(View.VISIBLE);
									ll.setOnClickListener(ProfileOthersInstantActivity.this);
								final ImageView img = (ImageView)ll.findViewById(Ids.group_image);
								img.setImageDrawable(new PressStateDrawable((Drawable) aa));
									final TextView lb = (TextView)ll.findViewById(Ids.group_label);
									lb.setText(Strings.groups);
									((TextView)ll.findViewById(Ids.group_count)).setText(String.valueOf(size));
								} catch (Exception e) {e.printStackTrace();}}});
						}
						
					}
				});	
			}
			loadCountryFlag(profile.getLocation(), true);
		} catch (Exception e) {
			Logger.exception("PflOthersAct", e);
		}
	}

	/**
	 * Sets the avatar drawable at size 72 when the buddy supplies one, and leaves the view as is
	 * when the avatar name is null or empty. Otherwise it looks in cacheDir for the file under its
	 * own name, then under an md5 of avatarBaseUrl plus the name without the hi-icon_ prefix, and
	 * every branch ends in showAvatar.
	 */
	final void loadAvatar() {
		try {
			final Buddy buddy2 = buddy;
			Drawable d = buddy2.getAvatarDrawable(this, 72);
			if (d != null) {
				avatarView.setImageDrawable(d);
			} else {
				if (buddy2.getAvatar() == null
						|| buddy2.getAvatar().equals("")) {

				} else {
					final File avatar = new File(AppConfig.cacheDir,
							buddy2.getAvatar());
					if (avatar.exists()) {
						buddy2.showAvatar(ProfileOthersInstantActivity.this, avatarView);
					} else {
						final File oldHashedAvatar = new File(
								AppConfig.cacheDir,
								AppUtils.md5(AppConfig.avatarBaseUrl
										+ buddy2.getAvatar()
												.replace("hi-icon_",
														"")));
						if (oldHashedAvatar.exists()) {
							buddy2.showAvatar(ProfileOthersInstantActivity.this, avatarView);
						} else {
							// the buddy fetches the avatar it has not cached and then shows it
							buddy2.showAvatar(ProfileOthersInstantActivity.this, avatarView);
						}
					}
				}
			}
		} catch (Exception e) {
			Logger.exception("PflOthersAct", e);
		}
	}
	@Override
	protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
	}
	/**
	 * Every handled id opens the site in the browser, except an extra button in state 2, which
	 * shows the unavailable toast; unhandled ids do nothing.
	 */
	@Override
	public final void onClick(final View v) {
		final int viewId = v.getId();
		if (viewId == Ids.extra_button1) {
			if (buddy.getExtraButton1State()!=2) {
			    MainActivityInstant.openSiteInBrowser(this);
			} else {
				AppUtils.showToast(this, Strings.unavailable);
			}
		} else if (viewId == Ids.extra_button2) {
			if (buddy.getExtraButton2State()!=2) {
			    MainActivityInstant.openSiteInBrowser(this);
			} else {
				AppUtils.showToast(this, Strings.unavailable);
			}
		}  else if (viewId == Ids.avatar_image) {

			MainActivityInstant.openSiteInBrowser(this);
		} else if (viewId == Ids.voice_duration_text) {
			MainActivityInstant.openSiteInBrowser(this);
		} else if (viewId == android.R.id.button1) {
			MainActivityInstant.openSiteInBrowser(this);
		} else if (viewId == Ids.chat_glow || viewId == Ids.chat_button) {
			MainActivityInstant.openSiteInBrowser(this);

		} else  if (viewId == Ids.group_entry) {
			MainActivityInstant.openSiteInBrowser(this);
		}
	}

	/**
	 * Null and empty strings both show the not-set string, so a row never keeps text from an
	 * earlier bind.
	 */
	private static void setTextOrDefault(final TextView tv, final String text) {
		if (text != null && text.length() > 0) {
			tv.setText(text);
		} else {
			tv.setText(Strings.not_set);
		}
	}

	@Override
	public final boolean onKeyDown(int keyCode, KeyEvent event) {
		return super.onKeyDown(keyCode, event);
	}



	/**
	 * Shows the country flag at the start of the distance label, reading it from cacheDir under
	 * the md5 of resourceUrl + "flg/" + the lower-cased country code. With isNet true a missing
	 * file is fetched, and on success LocationFlagTask calls back with isNet false, so a second
	 * miss does not fetch again.
	 */
	@TargetApi(Build.VERSION_CODES.JELLY_BEAN_MR1)
	private void loadCountryFlag(final MyLocation myLocation, final boolean isNet) {
		try {
			if (myLocation == null) {
				return;
			}
			final String code = myLocation.countryCode;
			// Null, empty and "UN" codes show no flag.
			if (code==null||code.length() == 0 || code.equals("UN")) {
				return;
			}
			final String fn  = AppConfig.resourceUrl+"flg/"+code.toLowerCase(Locale.ENGLISH);
			final String hashedFileName = AppUtils.md5(fn);
			final File f = new File(AppConfig.cacheDir, hashedFileName);
			if (f.exists()) {
				BitmapDrawable db = new BitmapDrawable(getResources(), AppConfig.cacheDir+hashedFileName);
				int w = db.getBitmap().getWidth();
				int h = db.getBitmap().getHeight();
				// Width is fixed at 16 dp and height keeps the aspect ratio in integer math; for
				// example, a 32 by 24 bitmap gives 16*24/32 = 12 dp.
				db.setBounds(0, 0, AppUtils.dpToPx(this, 16), AppUtils.dpToPx(this, 16*h/w));
				// API 17 and later use relative drawables, which place the flag at the start side
				// in right-to-left layouts too.
				if (Build.VERSION.SDK_INT > Build.VERSION_CODES.JELLY_BEAN) {
					locationView.setCompoundDrawablesRelative(db, null, null, null);
				} else {
					locationView.setCompoundDrawables(db, null, null, null); 	
				}
			} else if (isNet) {
				IMWrap.getInstance().fetchImageByLink(this, fn, new ITaskCallback.Stub() {
					@Override
					public void notifyTask(int res, String rets) {
						if (res==0) {
							runOnUiThread(new LocationFlagTask(ProfileOthersInstantActivity.this, myLocation));
						}
					}
				});
			}
		} catch (Exception anfe) {
			Logger.exception("PflOthersAct", anfe);
		}
	}
	/**
	 * Runnable posted to the UI thread after a flag download succeeds; it repeats the cached
	 * lookup once with network fetching turned off.
	 */
	private static final class LocationFlagTask implements Runnable {
		final MyLocation location;
		final ProfileOthersInstantActivity activity;
		
		LocationFlagTask(ProfileOthersInstantActivity activity, MyLocation location) {
			this.activity =activity;
			this.location=location;
		}
		@Override
		public final void run() {
			activity.loadCountryFlag(location, false);
		}
		
	}
}
