/*
 * Drives the my-profile screen: it binds a MyProfile into the avatar, photo strip, header badges
 * and key/value rows, and turns taps on those views into edit dialogs or other screens. Row edits
 * land in changedValues, beside the text last shown in savedValues, and saveChanges sends only
 * changedValues through IMWrap. The profile comes from ServiceStub.myProfile or, failing that, the
 * copy cached in AppPrefs. fetchMyProfile and ProfileLoadTask refresh it in the background,
 * guarded by the static loading flag they share. Rows are found again by the hash code of their
 * tag, so rebinding updates views in place instead of adding duplicates.
 */
package com.velbetro.sayhi.profile;

import android.annotation.SuppressLint;
import android.app.DatePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import app.ui.widget.ObjectCallback;
import app.dialog.CompanyDialog;
import app.dialog.DescriptionDialog;
import app.dialog.DialogFactory;
import app.dialog.NameDialog;
import app.dialog.ResidenceDialog;
import app.dialog.SchoolDialog;
import b.d.a.c.request.GetBindRequest;
import app.util.UrlBuilder;
import app.util.Logger;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyProfile;
import com.melrabex.chatroulette.structs.UserProfile;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.wxapi.WxLoginHelper;

import common.china.ChinaServices;
import common.customview.AvatarView;
import common.customview.CrossfadeDrawable;
import common.customview.CustomAlertBuilder;
import common.customview.PressStateDrawable;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class ProfileViewController implements View.OnClickListener {

    private final static String TAG = "PfleWpNew";

    /**
     * Static, so the VIP button animates in at most once per process, even when a new controller
     * is built for a new screen.
     */
    private static boolean vipButtonShown;

    /**
     * Text last bound into each row, keyed by row tag. addProfileItem writes it on every bind, and
     * it is the fallback the multi-choice dialog and birthdayListener compare against.
     */
    final HashMap<String, String> savedValues = new HashMap<String, String>();
    /**
     * Pending user edits keyed by row tag. Dialogs and birthdayListener write here, saveChanges
     * uploads the map, updateCompleteBar counts it, and bindProfile(true, ...) clears it.
     */
    final HashMap<String, String> changedValues = new HashMap<String, String>();

    MyProfileActivity activity;
    private LayoutInflater inflater;

    private LinearLayout briefLayout;
    private LinearLayout detailLayout;
    private LinearLayout socialBindingLayout;
    private LinearLayout photoListLayout;

    private ViewGroup root;

    private TextView idView;
    private TextView statusView;
    private TextView ageView;
    private TextView astroView;
    private ImageView avatarView;
    private ImageView bkgView;
    private View addImageView;

    private TextView completePercentageView;
    private View completeBonusHint;

    private DatePickerDialog.OnDateSetListener birthdayListener;

    /**
     * showAvatar queues a UserIconFetchTask only while this is false, and sets it true when it
     * does, so repeated binds start at most one download.
     */
    private Boolean avatarLoading = false;
    /**
     * Shared with ProfileLoadTask, which sets it true while a request runs; fetchMyProfile answers
     * 195 while it is set. The constructor resets it so this screen's own fetch is not refused.
     */
    static boolean loading = false;
    /**
     * File names whose download was already requested, so addPhotoView asks IMWrap for each
     * missing photo at most once per controller.
     */
    private List<String> pendingPhotos = new ArrayList<String>();

    final IMWrap settings;

    /**
     * Static and replaced by each new controller; a message whose what is 2 redraws the avatar
     * from ServiceStub.myProfile, and other messages are ignored.
     */
    static Handler profileHandler;

    /**
     * Wires every view, then binds the profile. With no ServiceStub.myProfile it starts a fetch
     * and binds whatever AppPrefs holds meanwhile; otherwise it binds the in-memory profile at
     * once. It must run on the UI thread, because it touches views and the no-argument Handler
     * takes the current thread's Looper.
     */
    public ProfileViewController(final MyProfileActivity activity, final View view) {
        this.activity = activity;
        loading = false;

        settings = IMWrap.getInstance();

        inflater = activity.getLayoutInflater();
        root = (ViewGroup) view;

        completePercentageView = (TextView) view.findViewById(R.id.tv_profile_complete_percentage);
        completeBonusHint = view.findViewById(R.id.tv_profile_complete_bonus_hint);

        idView = (TextView) view.findViewById(R.id.tv_id);
        // The id line reads as the hino label, a colon, then the number kept in AppPrefs.
        idView.setText(activity.getString(R.string.hino) + ":" + AppPrefs.getHiNo(activity));
        statusView = (TextView) view.findViewById(R.id.tv_status);
        statusView.setOnClickListener(this);
        ThemeUtils.applyTintToView(statusView);
        briefLayout = (LinearLayout) view.findViewById(R.id.layout_brief);
        detailLayout = (LinearLayout) view.findViewById(R.id.layout_detail);
        socialBindingLayout = (LinearLayout) view.findViewById(R.id.layout_social_binding);
        photoListLayout = (LinearLayout) view.findViewById(R.id.layout_photo_list);

        avatarView = (ImageView) view.findViewById(R.id.iv_avatar);
        ThemeUtils.applyAvatarBackground(activity, avatarView);
        avatarView.setOnClickListener(this);

        addImageView = photoListLayout.findViewById(R.id.add_image);
        ThemeUtils.styleButton(activity, addImageView);

        ageView = (TextView) view.findViewById(R.id.tv_age);
        astroView = (TextView) view.findViewById(R.id.tv_astro);

        bkgView = (ImageView) view.findViewById(R.id.iv_bkg);
        bkgView.setOnClickListener(this);

        try {
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT,
                    RelativeLayout.LayoutParams.WRAP_CONTENT).addRule(RelativeLayout.ALIGN_PARENT_RIGHT,
                    RelativeLayout.TRUE);
        } catch (Exception e) {
            Log.e(TAG, "ERORR in add gps deviation view");
        }

        profileHandler = new Handler() {
            public void handleMessage(Message msg) {

                if (msg.what == 2) {
                    MyProfile myProfile = ServiceStub.myProfile;
                    if (myProfile != null) {
                        showAvatar(myProfile);
                    }
                }

            }

        };

        // Accepts a picked date only when the resulting age is at least 18; younger dates show a
        // toast and change nothing. Picking a date whose formatted text equals the text already
        // bound into the "bir" row drops any pending "bir" edit instead of recording a new one, so
        // going back to the saved date leaves hasChanges false for that row.
        birthdayListener = new DatePickerDialog.OnDateSetListener() {

            @Override
            public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {

                // Without an in-memory profile there is nothing to update, so the pick is ignored.
                final UserProfile myProfile = ServiceStub.myProfile;
                if (myProfile == null) {
                    return;
                }
                // Only year, month and day are replaced, so the stored millis keep the current
                // time of day.
                Calendar calendar = Calendar.getInstance();
                calendar.set(Calendar.YEAR, year);
                calendar.set(Calendar.MONTH, monthOfYear);
                calendar.set(Calendar.DATE, dayOfMonth);

                long time = calendar.getTimeInMillis();
                String display = AppUtils.formatDateTime(activity, time);
                if (display.equals(savedValues.get("bir"))) {
                    if (changedValues.containsKey("bir")) {
                        changedValues.remove("bir");
                    }
                } else {
                    int age = UserProfile.calculateAge(time);
                    if (age >= 18) {
                        // The edit is stored as millis text, while the row shows the formatted
                        // date. Birthday and zodiac index are also written to the profile at once,
                        // so the header age and astro labels follow the pick before saving.
                        changedValues.put("bir", time + "");
                        myProfile.setBirthday(time);
                        int index = AppUtils.getZodiacIndex(time);
                        myProfile.setAstroSign(index);

                        astroView.setText(myProfile.getAstroSign(activity));
                        ageView.setText(myProfile.getAge());

                        // The value view is found by the "bir" tag that addProfileItem set on it,
                        // then switched to the confirm colour.
                        TextView tv = (TextView) detailLayout.findViewWithTag("bir");
                        tv.setTextColor(activity.getResources().getColor(
                                R.color.color_profile_value_confirm));

                        tv.setText(display);
                    } else {
                        Toast.makeText(activity,
                                activity.getString(R.string.title_birthday_more_than_eighteen),
                                Toast.LENGTH_SHORT).show();
                    }
                }
            }

        };

        // Every child of the binding layout is cast to TextView, so that layout must hold only
        // TextViews. Each child gets click and context-menu handling, and counter counts the ones
        // updateBindingIcon reports as bound; the total is shown in tv_social_bind_count.
        LinearLayout bl = socialBindingLayout;
        int counter = 0;
        // The binding icons are judged from ServiceStub.score as it stands when the screen opens;
        // refreshPoints re-runs the same check later.
        final long bit = ServiceStub.score;
        for (int i = 0, sz = bl.getChildCount(); i < sz; ++i) {
            TextView tv = (TextView) bl.getChildAt(i);
            ThemeUtils.applyTintToView(tv);
            tv.setOnClickListener(this);
            // The activity itself builds the context menu for each binding button.
            activity.registerForContextMenu(tv);
            tv.setOnCreateContextMenuListener(activity);
            if (updateBindingIcon(tv, bit)) {
                counter += 1;
            }
        }
        ((TextView) activity.findViewById(R.id.tv_social_bind_count)).setText(String
                .valueOf(counter));

        addImageView.setOnClickListener(this);

        ThemeUtils.applyBackgroundToViews(view.findViewById(R.id.layout_scroll),
                new int[] { R.id.iv_sp0, R.id.iv_sp1, R.id.iv_sp2 });
        // These bringToFront calls run in order, and each moves its view above the earlier ones,
        // so avatarView, brought last, ends on top.
        bkgView.bringToFront();

        ((Toolbar)view.findViewById(R.id.toolbar)).bringToFront();
        ThemeUtils.setViewBackgroundColor(view.findViewById(R.id.mask_for_layout_trans));

        statusView.bringToFront();

        ThemeUtils.applyBackgroundAlpha(view.findViewById(R.id.iv_splitter), false);
        avatarView.bringToFront();

        // The callback runs on the executor thread, so the refresh and bind are posted back to the
        // UI thread. The synchronous return is the AppPrefs copy, which is bound straight away
        // when present.
        if (ServiceStub.myProfile == null) {
            MyProfile my = fetchMyProfile(activity, true, new ObjectCallback() {

                @Override
                public void onItem(int errorCode, Object item) {
                    if (errorCode == 0) {
                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                activity.refreshProfile();
                                MyProfile my = ServiceStub.myProfile;
                                if (my != null) {
                                    bindProfile(false, my);
                                }
                            }
                        });

                    }
                }

            });
            if (my != null) {
                bindProfile(false, my);
            }
        } else {
            MyProfile my = ServiceStub.myProfile;
            if (my == null) {
                my = AppPrefs.getMyProfile(activity);
            }
            bindProfile(false, my);
        }
        // The chosen background uri is stored in the "rxs" preferences under "bklP". A read
        // failure is treated like a missing uri, and loadBackground then gets null.
        String uri;
        try {
            uri = activity.getSharedPreferences("rxs", Context.MODE_PRIVATE).getString("bklP", null);
        } catch (Exception e) {
            uri = null;
        }
        if (uri != null) {
            loadBackground(uri);
        } else {
            loadBackground(null);
        }
        try {
            // View.setAlpha exists only from API level 11, hence the version check before the fade
            // listener is installed.
            if (Logger.getSdkVersion() > 10) {

                final ScrollView scrollView = (ScrollView) view.findViewById(R.id.layout_scroll);
                scrollView.getViewTreeObserver().addOnScrollChangedListener(

                new ViewTreeObserver.OnScrollChangedListener() {
                    @SuppressLint("NewApi")
                    @Override
                    public void onScrollChanged() {
                        // Fades the completion label and its hint over the first 250 px of
                        // scrolling. For example, scrollY 100 gives alpha 1 - 100/250 = 0.6, and
                        // anything past 250 gives 0. Hidden views are left untouched.
                        int scrollY = scrollView.getScrollY();
                        if (completePercentageView.getVisibility() == View.VISIBLE) {

                            if (scrollY > 250) {
                                completePercentageView.setAlpha(0);
                            } else {
                                completePercentageView.setAlpha(1 -  scrollY /250f);
                            }
                        }

                        if (completeBonusHint.getVisibility() == View.VISIBLE) {

                            if (scrollY > 250) {
                                completeBonusHint.setAlpha(0);
                            } else {
                                completeBonusHint.setAlpha(1 -  scrollY /250f);
                            }
                        }

                    }

                });

            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }

    }

    /**
     * Picks the avatar in steps. With no URL it shows the default picture; a URL whose file is not
     * yet in AppConfig.cacheDir shows the default and queues one download; a bitmap already in the
     * cache is used directly; otherwise the file is decoded, and the default is shown if decoding
     * fails. When Buddy.isFlagBit4 holds for the profile flags, a verified badge is drawn: the
     * male one for gender 0 and the female one otherwise. Any exception is logged and leaves the
     * current image.
     */
    private void showAvatar(MyProfile my) {
        try {
            String avatarUrl = my.getAvatarUrl();
            int gender = my.getGender();
            // file is null only when avatarUrl is null, and it is used only after the URL is known
            // to be non-empty.
            File file = (avatarUrl != null) ? new File(AppConfig.cacheDir, avatarUrl) : null;
            ImageView iv = (ImageView) root.findViewById(R.id.iv_avatar);
            if ((avatarUrl != null) && (avatarUrl.length() != 0)) {
                if (!file.exists()) {
                    iv.setImageDrawable(new PressStateDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.avatar_unknown_default)));
                    if (!avatarLoading.booleanValue()) {
                        avatarLoading = Boolean.TRUE;
                        ServiceStub.executor
                                .execute(new UserIconFetchTask(this, avatarUrl));
                    }
                } else {
                    Bitmap bm = ServiceStub.getCachedBitmap(avatarUrl);
                    if (bm != null) {
                        iv.setImageDrawable(new PressStateDrawable(new AvatarView(activity, bm,
                                false, Buddy.isFlagBit4(my.getProfileFlags()) ? ((gender == 0) ? R.drawable.zverified_male
                                        : R.drawable.zverified_female)
                                        : -1)));
                    } else {
                        // This decode runs on the calling thread, which is the UI thread when the
                        // call comes from bindProfile or profileHandler.
                        BufferedInputStream bis = new BufferedInputStream(new FileInputStream(file));
                        Bitmap dbm = BitmapFactory.decodeStream(bis);
                        try {
                            bis.close();
                        } catch (Exception e) {
                        }
                        if (dbm != null) {
                            iv.setImageDrawable(new PressStateDrawable(new AvatarView(activity, dbm,
                                    false, Buddy.isFlagBit4(my.getProfileFlags()) ? ((gender == 0) ? R.drawable.zverified_male
                                            : R.drawable.zverified_female)
                                            : -1)));
                        } else {
                            Drawable avatar = ThemeUtils.getThemedDrawable(activity, R.drawable.avatar_unknown_default);
                            iv.setImageDrawable(new PressStateDrawable(avatar));
                        }
                    }
                }
            } else {
                iv.setImageDrawable(new PressStateDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.avatar_unknown_default)));
            }
        } catch (Exception e) {
            Logger.error(TAG, e);
        }
    }

    /**
     * Fills slot index of the photo strip with photoList[index]. If that slot is empty or holds
     * the add_image button, a new 60 dp square view with 2 dp side margins is inserted there,
     * which pushes the button one place right. Otherwise the existing view is reused and retagged.
     * The tag is the file name, which onClick later reads to open the large viewer.
     */
    private void addPhotoView(final int index, final List<String> photoList) {

        final String fileName = photoList.get(index);

        final View view = photoListLayout.getChildAt(index);
        final ImageView image;
        if ((view == null) || (view.getId() == R.id.add_image)) {
            final View parentView = activity.getLayoutInflater().inflate(
                    R.layout.profile_include_show_image, null, false);
            final int imageSize = AppUtils.dpToPx(activity, 60);
            final LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(imageSize, imageSize);
            lp.leftMargin = lp.rightMargin = AppUtils.dpToPx(activity, 2);
            parentView.setLayoutParams(lp);
            photoListLayout.addView(parentView, index);
            parentView.setOnClickListener(this);
            parentView.setTag(fileName);
            image = (ImageView) parentView;
        } else {
            image = (ImageView) view;
            image.setTag(fileName);
        }
        // Bitmaps are cached under the name ProtocolParser.makeTempFileName derives from the file
        // name, not under the file name itself.
        final String tempName = ProtocolParser.makeTempFileName(fileName);

        final Bitmap bitmap = ServiceStub.getCachedBitmap(tempName);
        if (bitmap != null) {
            image.setImageDrawable(new PressStateDrawable(new AvatarView(activity, bitmap, false,
                    -1)));
        } else {
            // A file already in AppConfig.picDir is decoded on the executor, cached, and then
            // shown. A missing file gets the empty placeholder and a download request instead.
            final File picFile = new File(AppConfig.picDir, fileName);
            if (picFile.exists()) {
                ServiceStub.executor.execute(new Runnable() {

                    @Override
                    public void run() {
                        try {
                            final BufferedInputStream in = new BufferedInputStream(
                                    new FileInputStream(picFile));
                            final Bitmap bitmap = BitmapFactory.decodeStream(in);
                            ServiceStub.cacheBitmap(tempName, bitmap);
                            try {
                                in.close();
                            } catch (Exception ccc) {
                            }
                            if (bitmap != null) {

                                // Views may be changed only on the UI thread, so the decoded
                                // bitmap is applied through runOnUiThread.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            image.setImageDrawable(new PressStateDrawable(
                                                    new AvatarView(activity, bitmap, false, -1)));
                                        } catch (Exception e) {
                                            Logger.error(TAG, e);
                                        }
                                    }

                                });
                            }
                        } catch (Exception e) {
                            Logger.error(TAG, e);
                        }
                    }
                });

            } else {
                image.setImageDrawable(new PressStateDrawable(ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_empty_photo)));
                // pendingPhotos stops repeated binds from requesting the same file again. The
                // request passes a null listener, so this method does not itself redraw the slot
                // once the file arrives.
                if (!pendingPhotos.contains(fileName)) {
                    pendingPhotos.add(fileName);
                    IMWrap.getInstance()
                            .fetchPluginIconAsync(activity, "uhp", fileName, null);
                }
            }
        }

    }

    /**
     * Opens the photo viewer at fileName's position in photoList. A name not in the list is logged
     * instead, and a null list fails inside the try and is logged there.
     */
    public static void showLargeImage(final AppCompatActivity activity, final String fileName, final List<String> photoList, final String logType) {

        try {
            final int index = photoList.indexOf(fileName);
            if (index > -1) {
                Navigator.openPhotoView(activity, index, photoList, true, logType, false, null);
            } else {
                Log.e(TAG, "ERROR in showLargeImage: index shouldn't be -1!!");
            }
        } catch (Exception e) {
            Logger.error(TAG, "ERROR in showLargeImage!!", e);
        }
    }

    /**
     * Pre-checks entries from the pending edit for tag if one exists, else from the saved row
     * text, reading it as a comma-separated list of entry labels. For example, entries [A, B, C]
     * and stored "C,A" give states [true, false, true]; labels not found in the array are ignored.
     * The same states array is handed to both listeners, so checkbox toggles reach the confirm
     * handler.
     */
    private void showMultiChoiceDialog(final String tag, final int stringsId, final View view) {
        String[] entries = activity.getResources().getStringArray(stringsId);

        boolean[] states = new boolean[entries.length];
        String srcStr;
        if (changedValues.containsKey(tag)) {
            srcStr = changedValues.get(tag);
        } else {
            srcStr = savedValues.get(tag);

        }
        if ((srcStr != null) && (srcStr.length() > 0)) {
            List<String> sl = Arrays.asList(entries);
            String[] ids = srcStr.split(",");
            for (String id : ids) {
                int index = sl.indexOf(id);
                if (index > -1) {
                    states[index] = true;
                }
            }
        }

        CustomAlertBuilder builder = new CustomAlertBuilder(activity, 0, true);
        builder.setMultiChoiceItems(entries, states,
                new ProfileMultiChoiceListener(this, states));
        builder.setPositiveButton(activity.getString(R.string.ok),
                new ProfileMultiChoiceConfirmListener(this, states, tag, entries, view));
        builder.setNegativeButton(activity.getString(R.string.cancel),
                new ProfileDialogCancelListener(this));
        builder.show();
    }

    /**
     * Lists the string-array entries. ProfileSingleChoiceListener receives the entries together
     * with tag and the tapped row view, so it can store the choice and update that row.
     */
    private void showSingleChoiceDialog(final String tag, final int stringsId, final View view) {
        String[] entries = activity.getResources().getStringArray(stringsId);

        CustomAlertBuilder builder = new CustomAlertBuilder(activity, 0, true);
        builder.setItems(entries, new ProfileSingleChoiceListener(this, entries,
                tag, view));
        builder.show();
    }

    /**
     * Sets the top icon of one binding button to its bound or unbound form, and returns true only
     * for a bound one. Each button reads a different source: mobile reads myUserType, email reads
     * ServiceStub.score, and weibo and weixin read ServiceStub.myProfile.serialNumber, showing
     * unbound while no profile is loaded. Any other view id is left alone and returns false.
     */
    private boolean updateBindingIcon(final TextView tv, final long myUserType) {

        final int id = tv.getId();
        if (id == R.id.id_mobile) {
            if (Buddy.isMobileBound(myUserType)) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_mobile_normal),
                        null, null);
                return true;
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_mobile),
                        null, null);
            }
        } else if (id == R.id.id_email) {
            if (Buddy.isPremiumFlag(ServiceStub.score)) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_email_normal),
                        null, null);
                return true;
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_email),
                        null, null);
            }
        } else if (id == R.id.id_weibo) {

            UserProfile my = ServiceStub.myProfile;
            if (my == null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_weibo),
                        null, null);
            } else if (Buddy.isWeiboBound(my.serialNumber)) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_weibo_normal),
                        null, null);
                return true;
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_weibo),
                        null, null);
            }
        } else if (id == R.id.id_weixin) {
            UserProfile my = ServiceStub.myProfile;
            if (my == null) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_weixin),
                        null, null);
            } else if (Buddy.isExtraBound(my.serialNumber)) {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_weixin_normal),
                        null, null);
                return true;
            } else {
                tv.setCompoundDrawablesWithIntrinsicBounds(null,
                        ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_weixin),
                        null, null);
            }
        }

        return false;
    }

    // Rows get the hash code of their tag as view id; the key label view is returned.
    private TextView addProfileItem(final int keyId, final String text, final int childIndex,
            final int action, final String tag, final Drawable rightDrawable, final boolean divider) {

        // Action 0 builds a single-line row whose value shows text as given, with rightDrawable
        // attached. Any other action builds a multi-line row that shows the blank-field hint in
        // the prompt colour when text is empty. In both cases an existing row is looked up first
        // by id tag.hashCode(), so a rebind only refreshes its labels.
        TextView tv = null;
        TextView key;
        ViewGroup vg = null;
        final boolean creating;
        if (action == 0) {
            // The lookup searches all of root, so tags must be unique across both layouts; two
            // tags with equal hash codes would share one row.
            vg = (ViewGroup) root.findViewById(tag.hashCode());
            if (vg == null) {
                creating = true;
                vg = (ViewGroup) inflater.inflate(R.layout.zprofile_item_single_line, null, false);
                vg.setBackgroundResource(R.drawable.bkg_lv_selected);
                ThemeUtils.applySpinnerTint(vg);
                vg.setId(tag.hashCode());
                vg.setOnClickListener(this);
            } else {
                creating = false;
            }

            key = (TextView) vg.findViewById(R.id.item_profile_key);
            tv = (TextView) vg.findViewById(R.id.item_profile_value);
            key.setText(activity.getString(keyId));
            tv.setText(text);

            AppUtils.setCompoundDrawablesCompat(tv, rightDrawable, null, null, null);
            tv.setTag(tag);

        } else {

            vg = (LinearLayout) root.findViewById(tag.hashCode());
            if (vg == null) {
                creating = true;
                vg = (LinearLayout) inflater.inflate(R.layout.zprofile_item_multi_line, null,
                        false);
                vg.setBackgroundResource(R.drawable.bkg_lv_selected);
                ThemeUtils.applySpinnerTint(vg);
                vg.setId(tag.hashCode());
                vg.setOnClickListener(this);
            } else {
                creating = false;
            }
            key = (TextView) vg.findViewById(R.id.item_profile_key);
            tv = (TextView) vg.findViewById(R.id.item_profile_value);
            key.setText(activity.getString(keyId));
            // An empty or null value shows the hint text, but savedValues still records the raw
            // value given.
            if ((text != null) && (text.length() > 0)) {
                tv.setTextColor(activity.getResources().getColor(R.color.color_profile_value_confirm));
                tv.setText(text);
            } else {
                tv.setTextColor(activity.getResources().getColor(R.color.color_profile_value_prompt));
                tv.setText(activity.getString(R.string.profile_blank_field_hint));
            }
            tv.setTag(tag);
            vg.setOnClickListener(this);
        }
        // Every call writes here, so savedValues always holds the last text bound for each tag.
        savedValues.put(tag, text);

        // Only new rows are attached: childIndex 1 appends to briefLayout and 2 to detailLayout,
        // each followed by a 1 px tinted splitter when divider is set. Existing rows keep their
        // position and divider.
        if (creating) {
            ImageView line = null;
            if (divider) {

                line = new ImageView(activity);
                RelativeLayout.LayoutParams lp = new RelativeLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1);

                Drawable mDrawable = ThemeUtils.getDrawableOrNull(activity, R.drawable.splitter);

                ThemeUtils.tintDrawableAndGetSize(activity, mDrawable);

                line.setLayoutParams(lp);
                line.setBackgroundDrawable(mDrawable);
            }
            switch (childIndex) {
            case 1: {
                int index = briefLayout.getChildCount();
                briefLayout.addView(vg, index);
                if (line != null) {
                    briefLayout.addView(line, index + 1);
                }
                break;
            }
            case 2: {

                int index = detailLayout.getChildCount();
                detailLayout.addView(vg, index);
                if (line != null) {
                    detailLayout.addView(line, index + 1);
                }
                break;
            }
            }
        }
        // Returns the key label, not the value view; the VIP branch of bindProfile restyles this
        // returned label.
        return key;
    }

    /**
     * Same as addProfileItem with no side drawable; the returned label is dropped.
     */
    private void addProfileLine(final int keyId, final String text, final int childIndex, final int action,
            final String tag, final boolean divider) {
        addProfileItem(keyId, text, childIndex, action, tag, null, divider);
    }

    /**
     * Refreshes the status line and then, for a non-null profile, the avatar, photo strip, header
     * badges and every row. The order of the calls also fixes the row order on first bind. cleanMe
     * true drops pending edits first, while false keeps them for saveChanges and the dialogs. A
     * null profile still refreshes the status and returns null. The argument is returned
     * unchanged.
     */
    private MyProfile bindProfile(boolean cleanMe, final MyProfile objProfile) {
        if (cleanMe) {
            changedValues.clear();
        }

        refreshStatus();

        if (objProfile != null) {

            showAvatar(objProfile);

            // Removes every strip child except the last one; addPhotoView then fills slots from
            // index 0.
            for (int i = photoListLayout.getChildCount() - 2; i > -1; --i) {
                photoListLayout.removeViewAt(i);
            }
            List<String> photoList = objProfile.getHobbyList();
            if ((photoList == null) || (photoList.size() <= 0)) {
                ViewGroup pv = photoListLayout;
                for (int i = 0, count = pv.getChildCount(); i < (count - 1); ++i) {
                    pv.removeViewAt(i);
                }
            } else {

                for (int i = 0, sz = photoList.size(); i < sz; ++i) {
                    addPhotoView(i, photoList);
                }
            }

            // The low two bits of getMyUserType choose the header VIP badge: 1 gives the long
            // diamond, 2 the cross-fading pair, and 0 or 3 no badge. For example, myUserType 10
            // (binary 1010) & 3 = 2.
            final int level = ServiceStub.level;
            final long myUserType = settings.getMyUserType();
            Drawable vipDrawable = null;
            switch ((int) myUserType & 3) {
            case 1:
                vipDrawable = ThemeUtils.getDrawableOrNull(activity, R.drawable.vip_diamond_normal_long);
                break;
            case 2:
                vipDrawable = Buddy.getVipDiamondPair(activity);
                break;
            }

            // Gender 1 gets the female age badge; any other value gets the male one.
            if (objProfile.getGender() == 1) {
                ageView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemedDrawable(activity,
                        R.drawable.profile_gender_female), null, null, null);
                ageView.setBackgroundDrawable(ThemeUtils.getThemedDrawable(activity,
                        R.drawable.profile_gender_corner_female));
            } else {
                ageView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getThemedDrawable(activity,
                        R.drawable.profile_gender_male), null, null, null);
                ageView.setBackgroundDrawable(ThemeUtils.getThemedDrawable(activity, R.drawable.profile_gender_corner_male));
            }

            astroView.setText(objProfile.getAstroSign(activity));
            // Right-hand astro icon. At premium level it is zfever, or zfever_with_rich when bit 3
            // (value 8) of myUserType is set; otherwise bit 3 alone gives zrich, and with neither
            // there is no icon.
            astroView.setCompoundDrawablesWithIntrinsicBounds(null,

            null, AppConfig.isPremiumLevel(level) ? (((myUserType & 8L) != 0L) ? ThemeUtils
                    .getDrawableOrNull(activity, R.drawable.zfever_with_rich) : ThemeUtils.getDrawableOrNull(activity,
                    R.drawable.zfever))
                    : (((myUserType & 8L) != 0L) ? ThemeUtils.getDrawableOrNull(activity, R.drawable.zrich)
                            : null), null);

            ageView.setText(objProfile.getAge());
            if (vipDrawable != null) {

                TextView vip = (TextView) activity.findViewById(R.id.tv_vip);
                vip.setBackgroundDrawable(vipDrawable);
                // Only reached when a badge was chosen; with no badge, tv_vip keeps whatever it
                // already showed.
                vip.setText(Buddy.getVipText(IMWrap.getInstance().getMyUserType(), objProfile.serialNumber));
                if (vipDrawable instanceof CrossfadeDrawable) {
                    ((CrossfadeDrawable) vipDrawable).reset();
                }
            }

            // Brief rows are created in this order on first bind, so moving a call moves the row.
            // Tags must stay in step with the hash-code cases in onClick; for example, "n" hashes
            // to 110.
            addProfileLine(
                    R.string.name,
                    objProfile.getDisplayName(activity),
                    1,

                    0, "n", true);

            addProfileLine(R.string.interest_in,
                    Buddy.getGenderLabel(activity, objProfile.getIndex()), 1, 0, "ii", true);
            {
                addProfileItem(
                        R.string.points,
                        UrlBuilder.create("").append(objProfile.getPoints())
                                .toString(), 1, 0, "pts",
                        Buddy.getRoyalDrawable(activity, 0, objProfile.getPoints()), true);
            }
            {
                // Privacy row: it has no icon while bit 35 of serialNumber is clear. Otherwise
                // four flags go to buildBindingDrawable, the k-th (counting from 0) being bit 36+k
                // or bit 41+k. For example, bits 35 and 42 set give false, true, false, false.
                final long bits = objProfile.serialNumber;
                addProfileItem(
                        R.string.privacy_settings,
                        "",
                        1, 0, "nn",
                        (((bits >> 35) & 1) == 0) ? null : PrivacySettingsActivity
                                .buildBindingDrawable(
                                        activity,
                                        (((bits >> 36) & 1) == 1) || (((bits >> 41) & 1) == 1),
                                        (((bits >> 37) & 1) == 1) || (((bits >> 42) & 1) == 1),
                                        (((bits >> 38) & 1) == 1) || (((bits >> 43) & 1) == 1),
                                        (((bits >> 39) & 1) == 1) || (((bits >> 44) & 1) == 1)),
                        true);

            }
            {
                // The royal drawable level comes from the low 32 bits of ServiceStub.score, taken
                // by the int cast.
                addProfileItem(R.string.gifts_received,
                        UrlBuilder.create("").append(objProfile.getGroupRank()).toString(), 1, 0,
                        "gr", Buddy.getRoyalDrawable(activity, 1, (int) (ServiceStub.score &
                        ~0L)), true);
            }
            {
                try {
                    // A duration above 0 is shown with a trailing double quote, so 15 shows as
                    // 15"; 0 or less shows the blank-field hint.
                    int duration = objProfile.getVoiceDuration();
                    addProfileLine(
                            R.string.voice_show,
                            (duration > 0) ? (duration + "\"") : activity.getString(R.string.profile_blank_field_hint),
                            1,

                            0, "rea", true);
                } catch (Exception e) {
                    Logger.error(TAG, e);
                }
            }

            {
                // VIP users get a multi-line "k" row whose key label is restyled as a small badge.
                // Everyone else gets the "pl" monthly-plan row and, once per process and only when
                // ServiceStub.gender is 0, the animated VIP button.
                if (IMWrap.getInstance().isVip()) {
                    TextView tv = addProfileItem(R.string.vip, Buddy
                            .getDaysLeftText(activity, objProfile.getExpireTime()), 1, 1, "k",
                            null, false);
                    tv.setTextSize(9f);
                    tv.setText(Buddy.getVipText(ServiceStub.userType, objProfile.serialNumber));
                    tv.setTextColor(activity.getResources().getColor(R.color.vip_level_text));

                    // Low two bits of ServiceStub.userType: 2 uses the cross-fading pair,
                    // restarted by reset(); any other value uses the static long diamond.
                    switch ((int) ServiceStub.userType & 3) {
                    case 2: {
                        vipDrawable = Buddy.getVipDiamondPair(activity);
                        tv.setBackgroundDrawable(vipDrawable);
                        ((CrossfadeDrawable) vipDrawable).reset();
                        break;
                    }
                    default:
                        tv.setBackgroundResource(R.drawable.vip_diamond_normal_long);
                        break;
                    }

                } else {
                    String text;
                    // Days left are ((myUserType >> 9) * 1000 - getServerTimeOffset()) / 86400000,
                    // truncated toward zero. For example, a difference of 129600000 ms (1.5 days)
                    // gives 1 and the one-day text, while 0 or a negative result gives the
                    // less-than-one-day text.
                    boolean enabled = Buddy.isSeenRecently(myUserType);
                    if (enabled) {
                        long left = (((myUserType >> 9) * 1000L - IMWrap.getInstance()
                                .getServerTimeOffset()) / 86400000L);
                        if (left <= 0) {
                            text = activity.getString(R.string.less_than_one_day);
                        } else if (left == 1) {
                            text = activity.getString(R.string.day_one_left);
                        } else {
                            text = activity.getString(R.string.days_left, left + "");
                        }
                    } else {
                        text = activity.getString(R.string.not_specified);
                    }

                    addProfileItem(R.string.chat_freely_monthly_service, text, 1, 1, "pl",
                            ThemeUtils.getDrawableOrNull(activity,
                            (enabled ? R.drawable.monthly_plan_normal : R.drawable.monthly_plan_disabled)), false);

                    // vipButtonShown is set before the button appears, so later binds in any
                    // controller skip this block.
                    if (!vipButtonShown && (ServiceStub.gender == 0)) {
                        vipButtonShown = true;
                        final Button vipButton = (Button) root.findViewById(R.id.bt_vip);
                        vipButton.setVisibility(View.VISIBLE);
                        ThemeUtils.applyDarkBackground(vipButton);
                        vipButton.setOnClickListener(this);
                        ActivityHelper.animateViewIn(activity, vipButton);
                    }

                }
            }

            // Detail rows are multi-line (action 1) in detailLayout; only the last one, "hob", has
            // no divider below it.
            addProfileLine(R.string.dt_birthday, objProfile.getBirthdayText(activity), 2, 1, "bir", true);
            addProfileLine(R.string.dt_introduction,
                    objProfile.getDescription(), 2, 1, "des", true);
            addProfileLine(R.string.dt_residence,
                    objProfile.getRelationship(), 2, 1, "rs", true);

            addProfileLine(R.string.dt_annal, objProfile.getAnnualIncome(activity),
                    2, 1, "ai", true);
            addProfileLine(R.string.dt_occupation, objProfile.getJob(), 2, 1,
                    "job", true);
            addProfileLine(R.string.dt_company, objProfile.getCountry(), 2,
                    1, "cy", true);
            addProfileLine(R.string.dt_height, objProfile.getHeight(activity), 2, 1,
                    "hei", true);
            addProfileLine(R.string.dt_body,
                    objProfile.getBodyType(activity), 2, 1, "bod", true);
            addProfileLine(R.string.dt_ethnicity,
                    objProfile.getEthnicity(activity), 2, 1, "ei", true);
            addProfileLine(R.string.dt_hair,
                    objProfile.getHairColor(activity), 2,
                    1,
                    "hr", true);
            addProfileLine(R.string.dt_eye,
                    objProfile.getEyeColor(activity), 2, 1, "ey", true);
            addProfileLine(R.string.dt_blood,
                    objProfile.getBloodType(activity), 2, 1, "blo", true);
            addProfileLine(R.string.dt_marital,
                    objProfile.getMaritalStatus(activity), 2, 1, "ma", true);
            addProfileLine(R.string.dt_children,
                    objProfile.getChildren(activity), 2, 1, "ci", true);
            addProfileLine(R.string.dt_smoking,
                    objProfile.getSmoking(activity), 2, 1, "sk", true);
            addProfileLine(R.string.dt_drinking,
                    objProfile.getDrinking(activity),
                    2, 1, "dk", true);
            addProfileLine(R.string.dt_diet, objProfile.getDiet(activity), 2, 1,
                    "di", true);
            addProfileLine(R.string.dt_academic,
                    objProfile.getAcademic(activity), 2, 1, "ad", true);
            addProfileLine(R.string.dt_school, objProfile.getSchool(), 2, 1,
                    "sc", true);
            addProfileLine(R.string.dt_personality,
                    objProfile.getCharacter(), 2, 1, "cha", true);
            addProfileLine(R.string.dt_fashion,
                    objProfile.getFashionStyle(), 2, 1, "fas", true);
            addProfileLine(R.string.dt_hobby, objProfile.getHobby(), 2, 1,
                    "hob", false);
        }

        // Runs for a null profile too, where it returns at once.
        updateCompleteBar(objProfile);

        return objProfile;

    }

    /**
     * fetchMyProfile without a callback: the background refresh still starts, and the AppPrefs
     * copy is returned straight away.
     */
    public static MyProfile loadMyProfile(final Context context, boolean allowRetry) {
        return fetchMyProfile(context, allowRetry, null);
    }

    /**
     * Does not wait for the request: it returns the profile cached in AppPrefs at once, which may
     * be null or stale, and reports the fresh result only through cb. Without a network, cb gets
     * 19235; while a load runs, cb gets 195. Otherwise a ProfileLoadTask is queued on
     * ServiceStub.executor and later calls cb from that thread.
     */
    public static MyProfile fetchMyProfile(final Context context, boolean allowRetry, final ObjectCallback cb) {

        if (!AppUtils.isNetworkAvailable(context)) {

            if (cb != null) {
                cb.onItem(19235, null);
            }

            return AppPrefs.getMyProfile(context);
        }
        // The task sets loading when it starts running, not when it is queued here.
        if (loading) {
            if (cb != null) {
                cb.onItem(195, null);
            }
            return AppPrefs.getMyProfile(context);
        }

        ServiceStub.executor
                .execute(new ProfileLoadTask(context, cb, allowRetry));

        return AppPrefs.getMyProfile(context);
    }

    /**
     * With pending edits, hands changedValues and stub to IMWrap.updateMyProfile and leaves the
     * screen open here. With none, it shows the saved toast and closes the activity at once.
     */
    public void saveChanges(final AppCompatActivity activity, final ITaskCallback.Stub stub) {
        if (changedValues.size() > 0) {

            settings.updateMyProfile(activity, changedValues, stub);

        } else {

            AppUtils.showToast(activity, R.string.profile_saved);
            Navigator.finishWithTransition(activity, false);
        }
    }

    /**
     * Delegates to ActivityHelper together with the current location; a null url is passed through
     * unchanged.
     */
    public void loadBackground(final String bkgUrl) {
        ActivityHelper.loadProfileBackground(activity, bkgUrl, IMWrap.getInstance().getMyLocation(), bkgView);
    }

    /**
     * Decodes raw image bytes into the avatar view, and undecodable bytes show the default avatar.
     * raw must not be null, since its length is read.
     */
    public void setAvatarBytes(final Resources res, final byte[] raw) {
        Bitmap bm = BitmapFactory.decodeByteArray(raw, 0, raw.length);
        if (bm != null) {
            BitmapDrawable bd = new BitmapDrawable(res, bm);
            AppPrefs.getGender(activity);
            avatarView.setImageDrawable(bd);
        } else {
            AppPrefs.getGender(activity);
            avatarView.setImageDrawable(ThemeUtils.getThemedDrawable(avatarView.getContext(), R.drawable.avatar_unknown_default));
        }
    }

    /**
     * The status text comes from ProtocolParser.describeProfile for the current chat id; the
     * completion bar is refreshed from the in-memory profile too.
     */
    public void refreshStatus() {
        final String chatId = ServiceStub.currentChatId;
        statusView.setText(ProtocolParser.describeProfile(activity, chatId));
        updateCompleteBar(ServiceStub.myProfile);
    }

    /**
     * Dispatches by view id. Fixed ids (avatar, binding buttons, VIP button, add photo,
     * background, status) are handled first and return. Any other click first opens the large
     * viewer when the view carries a non-empty tag, then profile rows are matched by id, which is
     * the hash code of their tag.
     */
    @Override
    public void onClick(final View me) {

        // Photo views carry their file name as tag; addProfileItem tags the value view, not the
        // clickable row.
        final String key = (String) me.getTag();
        // Boxed Integer; each == against an int constant unboxes it, so the comparisons are by
        // value.
        Integer pressed = me.getId();

        if (pressed == R.id.iv_avatar) {
            ActivityHelper.showAvatarMenu(activity, settings, true, me);

            return;
        }
        if (pressed == R.id.id_email) {
            // The email button has three cases, decided by ServiceStub.score: verified shows a
            // message with the email, the premium flag opens the already-bound dialog, and neither
            // opens the bind-email dialog. In the first two cases, when no email is stored
            // locally, it is fetched on a new thread with GetBindRequest.
            if (Buddy.isVerifiedPro(ServiceStub.score)) {
                (new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final String email = AppPrefs.getEmail(activity);
                        if(email==null || email.length()==0) {
                            // Asks the server for the address bound to this user's number; a
                            // non-zero result shows the try-later toast instead.
                            final GetBindRequest req = new GetBindRequest(ServiceStub.hiNo,1);
                            if(req.execute()==0) {
                                String  oldEmail = req.getEmail();
                                AppUtils.showLongMessage(activity, UrlBuilder.join(oldEmail, " ").append(activity.getString(R.string.error_already_verified)).toString());
                            }else {
                                AppUtils.showToast(activity, R.string.error_try_later);
                            }
                            return;
                        }
                        AppUtils.showLongMessage(activity, UrlBuilder.join(email, " ")
                                .append(activity.getString(R.string.error_already_verified))
                                .toString());

                    }
                })).start();
            } else if (Buddy.isPremiumFlag(ServiceStub.score)) {

                (new Thread(new Runnable() {

                    @Override
                    public void run() {
                        final String email = AppPrefs.getEmail(activity);
                        if(email==null || email.length()==0) {
                            final GetBindRequest req = new GetBindRequest(ServiceStub.hiNo,1);
                            if(req.execute()==0) {
                                // The bound-email dialog is created on the UI thread, so it is
                                // posted there from the worker thread.
                                activity.runOnUiThread(new Runnable() {

                                    @Override
                                    public void run() {
                                        try {
                                            DialogFactory.createAlreadyBoundDialog(activity, req.getEmail()).show();
                                        }catch(Exception e){

                                        }
                                    }
                                });

                            }else {
                                AppUtils.showToast(activity, R.string.error_try_later);
                            }
                            return;
                        }

                        activity.runOnUiThread(new Runnable() {

                            @Override
                            public void run() {
                                DialogFactory.createAlreadyBoundDialog(activity, email).show();
                            }
                        });

                    }
                })).start();

            } else {
                DialogFactory.createBindEmailDialog(activity).show();
            }
            return;
        }
        if (pressed == R.id.bt_vip) {
            // The VIP button hides itself before the VIP screen opens.
            me.setVisibility(View.GONE);
            ActivityHelper.openVip(activity);
        } else if (pressed == R.id.id_weixin) {
            UserProfile my = ServiceStub.myProfile;
            if (my == null) {
                return;
            }
            // An account that is already bound only gets a toast; otherwise authorisation starts
            // through activity.wxApi.
            if (Buddy.isExtraBound(my.serialNumber)) {
                AppUtils.showToast(activity, R.string.account_weixin_bound);
            } else {
                WxLoginHelper.getInstance().requestWeChatAuth(activity, activity.wxApi);
            }
        } else if (pressed == R.id.id_weibo) {
            UserProfile my = ServiceStub.myProfile;
            if (my == null) {
                return;
            }
            // A bound Weibo account fetches its uid for this user's number; an unbound one starts
            // the Weibo login.
            if (Buddy.isWeiboBound(my.serialNumber)) {
                ChinaServices.fetchWeiboUid(activity, AppPrefs.getHiNo(activity));
            } else {
                ChinaServices.loginWeibo(activity);
            }
        } else if (pressed == R.id.id_mobile) {
            // Reads ServiceStub.score, the same source the constructor passes to updateBindingIcon
            // for this button.
            if (Buddy.isMobileBound(ServiceStub.score)) {
                AppUtils.showToast(activity, R.string.mobile_verification_succeed);
            } else {
                ActivityHelper.openBindPhone(activity, false);
            }
        } else if ((pressed == R.id.add_image) || (pressed == R.id.iv_bkg)) {

            List<String> photoList = settings.getPhotoLinkList(AppPrefs.getHiNo(activity));
            // Add photo is offered only while the photo link list is null or holds fewer than 8
            // entries; at 8 or more the menu has two items.
            String[] menu = (photoList==null || photoList.size()<8)?new String[] {
                    activity.getString(R.string.upload_avatar),
                    activity.getString(R.string.add_photo),
                    activity.getString(R.string.profile_set_background) }
                    :new String[] {
                            activity.getString(R.string.upload_avatar),
                            activity.getString(R.string.profile_set_background) };
            androidx.appcompat.app.AlertDialog.Builder builder = new CustomAlertBuilder(activity, 1, true)
            .setTitle(activity.getString(R.string.hint_upload_real_avatar));
            final String[] menuClone = menu;
            builder.setItems(menu, new DialogInterface.OnClickListener() {

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Choices are matched by label text, not by position, because the add-photo
                    // item may be missing and shift the positions.
                    if (menuClone[which].equals(activity.getString(R.string.profile_set_background))) {

                        Intent i = new Intent(activity, ProfileBkgTemplateActivity.class);
                        // The background chooser returns through the activity's onActivityResult
                        // with request code 555.
                        activity.startActivityForResult(i, 555);

                    } else if (menuClone[which].equals(activity.getString(R.string.upload_avatar))) {

                        ActivityHelper.showAvatarMenu(activity, settings, true, null);

                    } else if (menuClone[which].equals(activity.getString(R.string.add_photo))) {

                        androidx.appcompat.app.AlertDialog.Builder builder = new CustomAlertBuilder(activity, 0, true)
                        .setTitle(R.string.hint_upload_real_avatar);
                        builder
                        .setItems(R.array.select_media, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Item 0 calls ActivityHelper.pickAvatarFile; any other item calls
                                // pickImageForPath.
                                if (which == 0) {
                                    ActivityHelper.pickAvatarFile(activity);

                                } else {
                                    ActivityHelper.pickImageForPath(activity);
                                }
                            }

                        });
                        builder.show();
                    }
                }

            });
            builder.show();
            return;
        } else if (pressed == R.id.tv_status) {
            Intent intent = new Intent(activity, SetStatusActivity.class);
            activity.startActivity(intent);
            return;
        }

        // The viewer's photo list is IMWrap's list for this user, or else the hobby list of the
        // in-memory profile; if it stays null, showLargeImage catches and logs the failure.
        List<String> photoList = settings.getPhotoLinkList(AppPrefs.getHiNo(activity));

        if (photoList == null) {
            UserProfile objProfile = ServiceStub.myProfile;
            if (objProfile != null) {
                photoList = objProfile.getHobbyList();
            }
        }

        if ((key != null) && (key.length() > 0)) {
            showLargeImage(activity, key, photoList, "urpo");
        }

        // Profile rows use the hash code of their tag as view id.
        if (pressed == 110) {
            // Name row ("n".hashCode() is 110). NameDialog writes into changedValues and updates
            // the "n" value view found under the tapped row.
            new NameDialog(activity, changedValues, me.findViewWithTag("n")).show();
        } else if (pressed != 104) {
            // Interest row: "ii" hashes to 105*31+105 = 3360. The three gender choices go to
            // ProfileSingleChoiceListener under tag "ii".
            if (pressed == 3360) {
                String[] entries = { activity.getString(R.string.gender_male), activity.getString(R.string.gender_female),
                        activity.getString(R.string.gender_either) };

                CustomAlertBuilder builder = new CustomAlertBuilder(activity, 0, true);
                builder.setItems(entries,
                        new ProfileSingleChoiceListener(this, entries, "ii", me));
                builder.show();

            } else if (pressed == 97547) {

                // Birthday row ("bir" hashes to 97547); it needs the in-memory profile to read and
                // update.
                UserProfile myProfile = ServiceStub.myProfile;
                if (myProfile == null) {
                    Log.e(TAG, "ERROR myprofile shouldn't be null");
                    return;
                }

                Calendar cal = Calendar.getInstance();

                // A birthday of -1 is treated as unset, so the picker starts 18 years before
                // today, the youngest age birthdayListener accepts.
                if (myProfile.getBirthday() != -1) {
                    cal.setTimeInMillis(myProfile.getBirthday());
                } else {
                    cal.set(cal.get(Calendar.YEAR) - 18, cal.get(Calendar.MONTH),
                            cal.get(Calendar.DATE));
                }

                // Holo light dialog theme; the picked date goes to birthdayListener.
                DatePickerDialog dialog = new DatePickerDialog(activity,
                        android.R.style.Theme_Holo_Light_Dialog_MinWidth,
                        birthdayListener, cal.get(Calendar.YEAR),
                        cal.get(Calendar.MONTH), cal.get(Calendar.DATE));

                dialog.show();

            } else if (pressed == 97637) {
                // Each case below matches the hash code of the tag it passes, for example "blo"
                // for 97637. The single-choice lists replace the value, while the multi-choice
                // ones ("cha", "hob") keep a comma-separated set.
                showSingleChoiceDialog("blo", R.array.entries_blood_type, me);
            } else if (pressed == 103180) {
                showSingleChoiceDialog("hei", R.array.entries_height, me);
            } else if (pressed == 97719) {
                showSingleChoiceDialog("bod", R.array.entries_body_type, me);
            } else if (pressed == 101144) {
                showSingleChoiceDialog("fas", R.array.entries_fashion_type, me);
            } else if (pressed == 98460) {
                showMultiChoiceDialog("cha", R.array.entries_character, me);
            } else if (pressed == 103483) {
                showMultiChoiceDialog("hob", R.array.entries_hobby, me);
            } else if (pressed == 105405) {
                showSingleChoiceDialog("job", R.array.entries_job, me);
            } else if (pressed == 3649) {
                // Residence, school, description and company use their own dialogs, which write
                // changedValues and the tagged value view directly.
                new ResidenceDialog(activity, this, changedValues, me.findViewWithTag("rs")).show();
            } else if (pressed == 3236) {
                showSingleChoiceDialog("ei", R.array.sub_dt_ethnicity, me);
            } else if (pressed == 3338) {
                showSingleChoiceDialog("hr", R.array.sub_dt_hair_color, me);
            } else if (pressed == 3252) {
                showSingleChoiceDialog("ey", R.array.sub_dt_eye_color, me);
            } else if (pressed == 3476) {
                showSingleChoiceDialog("ma", R.array.sub_dt_marital, me);
            } else if (pressed == 3174) {
                showSingleChoiceDialog("ci", R.array.sub_dt_children, me);
            } else if (pressed == 3672) {
                showSingleChoiceDialog("sk", R.array.sub_dt_smoking, me);
            } else if (pressed == 3207) {
                showSingleChoiceDialog("dk", R.array.sub_dt_drinking, me);
            } else if (pressed == 3205) {
                showSingleChoiceDialog("di", R.array.sub_dt_diet, me);
            } else if (pressed == 3107) {
                showSingleChoiceDialog("ad", R.array.sub_dt_academic, me);
            } else if (pressed == 3664) {
                new SchoolDialog(activity, this, changedValues, me.findViewWithTag("sc")).show();
            } else if (pressed == 3112) {
                showSingleChoiceDialog("ai", R.array.sub_dt_annal, me);
            } else if (pressed == 111343) {
                // Points row ("pts"): when this screen was started with the chrl.dt7 extra it just
                // closes; otherwise it opens the points purchase screen.
                if(activity.getIntent()!=null && activity.getIntent().hasExtra("chrl.dt7")) {
                    Navigator.finishWithTransition(activity,false);
                }else {
                    ActivityHelper.openBuyPoints(activity,false);
                }
            } else if (pressed == 99346) {
                new DescriptionDialog(activity, this, changedValues, me.findViewWithTag("des")).show();

            } else if (pressed == 3190) {
                new CompanyDialog(activity, this, changedValues, me.findViewWithTag("cy")).show();

            } else if (pressed == 3307) {

                // Gifts row ("gr"); its result returns to the activity under request code 156.
                activity.startActivityForResult(new Intent(activity, ReceivedGiftsActivity.class),
                        156);

            } else if (pressed == 3580) {
                // Monthly-plan row ("pl"): users for whom Buddy.isSeenRecently is false get the
                // purchase flow, or the screen closes when it was started with chrl.dt7; other
                // users only see a toast.
                if(!Buddy.isSeenRecently(settings.getMyUserType())) {
                    if(activity.getIntent()!=null && activity.getIntent().hasExtra("chrl.dt7")) {
                        Navigator.finishWithTransition(activity,false);
                    }else {
                        ActivityHelper.openBuyPoints(activity,true);
                    }
                }else {
                    AppUtils.showToast(activity, R.string.monthly_plan_user_already);
                }
            } else if (pressed == 107) {
                // VIP row ("k").
                ActivityHelper.openVip(activity);
                Navigator.applySlideTransition(activity);
            } else if (pressed == 112782) {
                // Voice row ("rea"); its result returns under request code 556.
                Intent voiceShow = new Intent(activity, VoiceShowActivity.class);
                activity.startActivityForResult(voiceShow, 556);
                Navigator.applySlideTransition(activity);
            } else if(pressed == 3520) {
                // Privacy row: "nn" hashes to 110*31+110 = 3520.
                ActivityHelper.openPrivacy(activity);
            }
        }
    }

    public ViewGroup getSocialBindingLayout() {
        return socialBindingLayout;
    }

    /**
     * True while changedValues holds any edit. Because birthdayListener removes a "bir" edit when
     * the saved date is picked again, reverting that row clears its entry.
     */
    public boolean hasChanges() {
        return changedValues.size() > 0;
    }

    /**
     * The percentage comes from MyProfile.countFilledFields, with pending edits taken into
     * account. The text updates on every call, but the entrance animation runs only when the label
     * first becomes visible. Below 100 the bonus hint slides in as well; at 100 the label is
     * pinned to the bottom of iv_bkg and fades in. Once the label is visible, later percentage
     * changes neither hide the hint nor move the label.
     */
    public void updateCompleteBar(MyProfile my) {
        if (my == null) {
            return;
        }
        int percent = my.countFilledFields(changedValues);

        TextView tv = completePercentageView;
        tv.setText(activity.getString(R.string.complete_percentage, String.valueOf(percent) + "%"));

        if (tv.getVisibility() != View.VISIBLE) {

            tv.bringToFront();
            tv.setVisibility(View.VISIBLE);
            if (percent < 100) {
                View view2 = completeBonusHint;
                if (view2.getVisibility() != View.VISIBLE) {
                    view2.bringToFront();
                    view2.setVisibility(View.VISIBLE);
                    view2.startAnimation(AnimationUtils
                            .loadAnimation(activity, R.anim.slide_in_profile_complete));
                }
                tv.startAnimation(AnimationUtils
                        .loadAnimation(activity, R.anim.slide_in_profile_complete));
            } else {
                RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) tv.getLayoutParams();
                lp.addRule(RelativeLayout.ALIGN_BOTTOM, R.id.iv_bkg);
                tv.setLayoutParams(lp);
                tv.startAnimation(AnimationUtils
                        .loadAnimation(activity, android.R.anim.fade_in));
            }
        }

    }

    /**
     * Makes the same email icon choice as updateBindingIcon, for use after the email state in
     * ServiceStub.score changes.
     */
    public void refreshEmailBinding() {
        if (Buddy.isPremiumFlag(ServiceStub.score)) {
            ((TextView) socialBindingLayout.findViewById(R.id.id_email)).setCompoundDrawablesWithIntrinsicBounds(null,
                    ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_email_normal),
                    null, null);
        } else {
            ((TextView) socialBindingLayout.findViewById(R.id.id_email)).setCompoundDrawablesWithIntrinsicBounds(null,
                    ThemeUtils.getDrawableOrNull(activity, R.drawable.zprofile_bind_email),
                    null, null);
        }
    }

    /**
     * Rebinds IMWrap's photo list into the strip slot by slot. Slots beyond the list are not
     * removed, and a null or empty list changes nothing.
     */
    public void reloadPhotos() {
        List<String> photoList = settings.getPhotoLinkList(AppPrefs.getHiNo(activity));
        if ((photoList != null) && (photoList.size() > 0)) {
            int count = photoList.size();
            for (int i = 0; i < count; ++i) {
                addPhotoView(i, photoList);
            }
        }
    }

    /**
     * Rebinds from the in-memory profile, or from the AppPrefs copy, and discards pending edits
     * because cleanMe is true.
     */
    public MyProfile reloadProfile() {
        MyProfile my = ServiceStub.myProfile;
        if (my == null) {
            my = AppPrefs.getMyProfile(activity);
        }
        bindProfile(true, my);
        return my;
    }

    /**
     * Updates the points and gifts rows and every binding icon in place, using the id lookup in
     * addProfileItem. Points come from ServiceStub.points rather than from the profile, and the
     * gifts row is skipped while no profile is loaded. Any exception is logged.
     */
    public void refreshPoints() {
    	try {
			addProfileLine(R.string.points,
	            		UrlBuilder.create("").append(ServiceStub.points)
	                    .toString(), 1, 0, "pts", true);
	        UserProfile my = ServiceStub.myProfile;
	        final long score = ServiceStub.score;

	        if (my != null) {
	            addProfileItem(
	                    R.string.gifts_received,
	                    UrlBuilder.create("").append(my.getGroupRank())
	                    .toString(), 1, 0, "gr", Buddy.getRoyalDrawable(activity, 1, (int) (score & ~0L)), true);
	        }

	        ViewGroup viewGroup = socialBindingLayout;
	        for (int i = 0, sz = viewGroup.getChildCount(); i < sz; ++i) {
	            TextView tv = (TextView) viewGroup.getChildAt(i);
	            updateBindingIcon(tv, score);
	        }

    	}catch (Exception e) {
    		Logger.error(TAG,"ERROR in refreshViewForPoints",e);
    	}
    }

}
