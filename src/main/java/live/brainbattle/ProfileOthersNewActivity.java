/*
 * Shows another user's profile: onCreate resolves a user id from the "chrl.dt" extra or from a
 * profile web link in the intent data, then looks it up through UserRepository. When a user is
 * found, the views are built at once; otherwise a ProfileLoadTask runs on the shared executor and
 * its callback comes back through onProfileLoaded. onProfileLoaded calls setupViews and then
 * applyProfile, which stores the fresh profile, refreshes title and avatar, and reveals the level
 * views. The chat button opens an external chat link chosen by the form of the user id, with a
 * hint dialog when no app handles it. A broadcast receiver, registered only between onStart and
 * onStop, turns "chrl.aem" broadcasts into a points dialog or a message.
 */
package live.brainbattle;

import android.app.Activity;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import bf.AlertDialogBuilder;
import common.customview.CustomAlertBuilder;
import cf.ActivityNavigator;
import cf.AppUtil;
import lg.ProfileLoadTask;
import mc.TrackingDefaults;
import mg.AvatarAnimTask;
import qc.ViewUtils;
import rc.NetworkChecker;
import sc.BitmapCache;
import sg.AddRequestListener;
import sg.AppExecutors;
import sg.AppExecutors2;
import sg.CancelListener;
import sg.OkListener;
import u9.AppLocaleHelper;
import vg.MatchInfo;
import vg.ProfileResponse;

import com.velbetro.sayhi.moxi_app.R;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.SimpleTimeZone;

import live.aha.n.SwipeActionBarActivity;

public class ProfileOthersNewActivity extends SwipeActionBarActivity implements View.OnClickListener{

    public static final int DEFAULT_FLAG = 0;

    /**
     * Read from the "chrl.dt8" extra with 0 as default; it is only compared with 1 when the
     * options menu is inflated.
     */
    protected int sourceType = 0;
    protected String userId;

    /**
     * The filter gets its single action in the constructor, before onStart registers
     * actionReceiver with it.
     */
    private final IntentFilter actionFilter = new IntentFilter();

    private View rootView;
    protected TextView levelText;
    protected Button chatButton;
    private ImageView avatarView;

    /**
     * Set by applyProfile, which also reads its timezoneOffset.
     */
    protected ProfileResponse profileResult;
    /**
     * May still be null after onCreate until the load callback arrives; setupViews, onClick and
     * loadAvatar dereference it without a check, so they rely on it being set first.
     */
    protected MatchInfo user;
    protected Toolbar toolbar;


    public ProfileOthersNewActivity() {
        actionFilter.addAction("chrl.aem");
    }

    /**
     * A "chrl.dt" value of 120 shows a not-enough-points dialog where both buttons finish the
     * activity, and "yes" opens the store first. Any other value falls through to the plain
     * message path.
     */
    private final BroadcastReceiver actionReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            try {
                final String action = intent.getAction();
                if (action.equals("chrl.aem")) {
                    if ( intent.getIntExtra("chrl.dt", -1) == 120) {

                        AlertDialogBuilder bu = new AlertDialogBuilder(ProfileOthersNewActivity.this,1);
                        bu.setTitle(R.string.title_not_enough_points);
                        bu.setMessage(R.string.text_not_enough_points);
                        bu.setPositiveButton(R.string.yes,(dia,which)->{
                            TrackingDefaults.openStore(ProfileOthersNewActivity.this);
                            finish();
                        });
                        bu.setNegativeButton(R.string.no,
                                (dia,which) -> finish());
                        bu.show();

                        return;
                    }

                    try {
                        // A missing extra reads as -1, so the "chrl.dt2" message is shown when the
                        // extra is absent and for every value except 555.
                        if (!intent.hasExtra("chrl.dt") || intent.getIntExtra("chrl.dt", -1) != 555) {
                            final String message = intent.getStringExtra("chrl.dt2");
                            if (message != null) {
                                AppUtil.showMessage(ProfileOthersNewActivity.this, message);
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Keeps a user already found in the repository and takes the response's user only when none
     * was set. setupViews must run before applyProfile because it assigns avatarView, which
     * loadAvatar in applyProfile writes to. Any exception is only printed.
     */
    public static void onProfileLoaded(ProfileOthersNewActivity activity, ProfileResponse data) {
        try {
            if (activity.user == null) {
                activity.user = data.getUser();
            }
            activity.setupViews(activity);
            activity.applyProfile(data);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Passes false, so loadAvatar skips the cached-bitmap lookup and goes straight to the network
     * display call.
     */
    public static void onAvatarReload(ProfileOthersNewActivity activity) {
        try {
            activity.loadAvatar(false);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // The locale is applied only after super has attached the base context.
        AppLocaleHelper.applyLocale(this);
    }

    @Override
    public void onClick(View v) {
        final int viewId = v.getId();
        // Only the chat button is handled. An id that AppUtil.isNativeUserId accepts opens a chat
        // URI built from the id. An id with the other prefix opens its own chat URI, adds an extra
        // category and uses request code 756. Any other id does nothing.
        if (viewId == R.id.bt_start_chat){
            final MatchInfo mi = user;
            if ( AppUtil.isNativeUserId(mi.id)) {

                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("10s://chat/"+mi.id) );
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    startActivity(intent);
                    ActivityNavigator.animateOpen(this);

                }catch (ActivityNotFoundException anf){
                    CustomAlertBuilder bu = new CustomAlertBuilder(this, 0);
                    bu.setIcon(R.drawable.img_add_request_big);
                    bu.setIconOnTop();
                    bu.setTitle(R.string.title_select_action);
                    bu.setCancelable(true);
                    bu.setMessage(R.string.user_from_other_app_hint);
                    final androidx.appcompat.app.f_2 dialog = bu.show();
                    // The listeners are built with the dialog object returned by show(), so the
                    // buttons are attached after the dialog is already on screen.
                    bu.setPositiveButton(R.string.ok, new OkListener(this,dialog));
                    bu.setNegativeButton(R.string.cancel, new DismissListener(dialog,0));
                }catch ( Exception e2){
                    e2.printStackTrace();
                }
            } else if ( mi.id.startsWith("sayhi_")) {
                try{
                    Intent intent = new Intent(Intent.ACTION_VIEW,
                            Uri.parse("sayhi://chat/"+mi.id) );
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    intent.addCategory(Intent.CATEGORY_DEFAULT);
                    intent.addCategory("10s");
                    startActivityForResult(intent,756);
                    ActivityNavigator.animateOpen(this);
                }catch (ActivityNotFoundException anf){
                    CustomAlertBuilder bu = new CustomAlertBuilder(this, 0);
                    bu.setIcon(R.drawable.img_add_request_big);
                    bu.setIconOnTop();
                    bu.setTitle(R.string.title_select_action);
                    bu.setCancelable(true);
                    bu.setMessage(R.string.user_from_other_app_hint);
                    final androidx.appcompat.app.f_2 dialog = bu.show();
                    // This branch uses AddRequestListener and CancelListener instead of the
                    // OkListener/DismissListener pair used in the native-id branch.
                    bu.setPositiveButton(R.string.ok, new AddRequestListener(this,dialog));
                    bu.setNegativeButton(R.string.cancel, new CancelListener(dialog));
                }catch ( Exception e2){
                    e2.printStackTrace();
                }
            }

        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtil.setupWindow(this);
        Intent intent = getIntent();
        sourceType = intent.getIntExtra("chrl.dt8",0);
        rootView = ViewUtils.setContent(this, R.layout.profile_others_10s);
        chatButton = findViewById(R.id.bt_start_chat);
        toolbar = rootView.findViewById(R.id.toolbar);
        levelText = findViewById(R.id.tv_level);
        // Without the extra, the id is the last path segment of an http or https profile link. For
        // example, a link ending in "/p/abc/" loses its trailing slash and yields "abc". The id is
        // kept only if AppUtil.isNativeUserId accepts it.
        if ( !intent.hasExtra("chrl.dt")) {

            String id = null;
            try {
                final Uri intentData = intent.getData();
                if ( intentData != null && intentData.toString().length() > 0 ){
                    final String url = intentData.toString();
                    if ( (url.startsWith("http://quiz.example/p")
                            || url.startsWith("https://quiz.example/p"))) {
                        String tmp = url;
                        if ( tmp.endsWith("/")) {
                            tmp = tmp.substring(0,tmp.length()-1);
                        }
                        final String shortId = tmp.substring(tmp.lastIndexOf("/")+1);
                        if ( AppUtil.isNativeUserId(shortId)) {
                            id = shortId;
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            userId = id;
            // A null id (no data, another link, or a rejected segment) shows an error and finishes
            // before any lookup or view setup.
            if ( id == null || id.length() == 0 ) {
                AppUtil.showError(R.string.error_try_later, this);
                finish();
                return;
            }

            // The repository singleton is created lazily on this path only; the extra path calls
            // getUser without this check.
            if ( UserRepository.instance == null ) {
                UserRepository.instance = new UserRepository();
            }
            final MatchInfo na = UserRepository.getUser(this, id);
            if ( na != null) {
                user = na;
            }
        }
        else {
            userId = intent.getStringExtra("chrl.dt");
            final MatchInfo na = UserRepository.getUser(this, userId );
            if ( na != null ) {
                user = na;
            }
        }

        // A user found locally is shown right away. applyProfile does not run on this path, so the
        // level views keep their layout state.
        if (user != null ) {
            setupViews(this);
            return;
        }

        final String id = userId;
        final ProfileCallback callback = new ProfileCallback(this, 1);
        // The load runs only when NetworkChecker.checkNetwork returns true; the callback is built
        // with this activity so the result can reach it.
        if (NetworkChecker.checkNetwork(this, callback)) {

            AppExecutors.executor.execute(
                    new ProfileLoadTask(this, id, callback, 1));
        }
    }

    /**
     * Requires user to be set. A banned user, or one with chat disabled, gets the chat button
     * hidden. Otherwise the button is styled and wired, and the chat area is animated in. The
     * avatar height is set in both cases.
     */
    private void setupViews(Activity activity){

        updateTitle();
        // avatar area
        avatarView = findViewById(R.id.iv_avatar);
        loadAvatar(true);

        Button chatButt = chatButton;
        final MatchInfo ru = user;
        if (ru.isBanned() || ru.isChatDisabled()) {

            chatButt.setVisibility(View.GONE);
        } else {
            ViewUtils.styleButton(chatButt);
            chatButt.setOnClickListener(this);
            View layout = findViewById(R.id.layout_chat);
            // ANIMATIONS
            int sdkInt = 3;
            Animation animation = AnimationUtils.loadAnimation(this, com.velbetro.sayhi.R.anim.push_up_in);
            try {
                sdkInt = Build.VERSION.SDK_INT;
            } catch (NumberFormatException e) {
                // keep the default value
            }
            // Below Lollipop the push-up animation starts directly. Otherwise the chat area is
            // made invisible and handed, together with the animation, to AvatarAnimTask on the
            // executor.
            if (sdkInt < Build.VERSION_CODES.LOLLIPOP) {
                layout.startAnimation(animation);
            } else {
                layout.setVisibility(View.INVISIBLE);
                AppExecutors.executor.execute(new AvatarAnimTask(this, layout, animation, 2));
            }
        }

        // AVATAR IMG VIEW
        ImageView ivLoadBg =findViewById(R.id.iv_avatar);
        // Only the height from AppUtil.getAvatarHeight is applied; the width in the layout params
        // is left as inflated.
        final int height = AppUtil.getAvatarHeight(activity);
        final ViewGroup.LayoutParams params = ivLoadBg.getLayoutParams();
        params.height = height;
        ivLoadBg.setLayoutParams(params);
    }

    @Override
    protected final Dialog onCreateDialog(int id) {
        return onCreateDialog(id,null);
    }

    @Override
    protected final Dialog onCreateDialog(int id, Bundle args) {
        // For dialog id 1204, the user id is handed to ProfileDialogs before the dialog is
        // constructed. Every other id yields null.
        if (id == 1204) {
            ProfileDialogs.setUserId(user.id);
            final Dialog dialog = new ProfileDialogs.ProfileDialog(this);
            return dialog;
        }
        return null;
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();

    }

    @Override
    public final boolean onKeyDown(int keyCode, KeyEvent event) {
        return super.onKeyDown(keyCode, event);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        try {
            // If inflation throws, the menu is left to super and the result is the same super
            // call.
            if ( sourceType == 1) {
                getMenuInflater().inflate(R.menu.profile_others_report, menu);
            } else {
                getMenuInflater().inflate(R.menu.profile_others_report, menu);
            }

        }
        catch (Exception e) {
            return super.onCreateOptionsMenu(menu);
        }
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityNavigator.goBack(this);
            return true;
        }
        // Reporting only shows a toast and then still returns super's result instead of true.
        if (itemId == R.id.action_report ) {
            AppUtil.showToast(R.string.abuse_submitted, this);
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected final void onStart() {
        super.onStart();
        // The register/unregister calls pair with onStop, so broadcasts are ignored while the
        // activity is stopped.
        registerReceiver(actionReceiver, actionFilter);
    }

    @Override
    protected final void onStop() {
        super.onStop();
        unregisterReceiver(actionReceiver);
    }

    @Override
    protected final void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Only RESULT_OK for request code 154 closes this screen; other results are ignored.
        if ( resultCode == RESULT_OK && requestCode == 154 ){
            finish();
        }
    }

    /**
     * Compares the old and new avatar strings. On a change, the bitmap cached under the user id is
     * evicted and the avatar reloaded without a cache lookup. The new user is then put in
     * AppExecutors2.userCache and stored, loadAvatar(true) runs again, and the activity result is
     * set to RESULT_OK.
     */
    protected final void applyProfile(ProfileResponse data) {
        profileResult = data; // update user
        boolean avatarChanged = false;
        if (!user.avatar.equals(data.getUser().avatar)) {
            avatarChanged = true;
        }
        user = data.getUser();
        if ( avatarChanged ) {
            final String id = user.id;
            BitmapCache.removeBitmap(id);
            loadAvatar(false);
        }
        updateTitle();
        AppExecutors2.userCache.put(user.id, user);
        getContentResolver();
        AppExecutors.storeUser(user);

        loadAvatar(true);

        setResult(RESULT_OK, new Intent());

        // level text
        View button = findViewById(R.id.bt_level);
        // Each view gets its own fade-in animation, and the level button is made visible at the
        // same time.
        Animation star3Anim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        button.startAnimation(star3Anim);
        button.setVisibility(View.VISIBLE);

        Animation levelAnim = AnimationUtils.loadAnimation(this, android.R.anim.fade_in);
        // The response level is shown as-is, e.g. level 4 gives "Lv 4".
        levelText.setText("Lv "+ (data.level));
        levelText.startAnimation(levelAnim);

        SimpleDateFormat sdf = new SimpleDateFormat("hh:mm a");
        sdf.setTimeZone(new SimpleTimeZone(profileResult.timezoneOffset*60*30*1000,"UTC"));
        Date date = new Date();
        // A blocked profile relabels the chat button with the unblock text; the click handler
        // stays the same.
        if ( data.isBlocked() ){
            chatButton.setText(R.string.ctx_unblock);
        }
    }

    /**
     * With no user, it returns before tv_title is set. A banned user shows the banned text instead
     * of the display name. TrackingDefaults.decorateTitle then decorates the title view with the
     * user's badge type.
     */
    public final void updateTitle() {
        o0().z("");
        TextView tvTitle = (TextView)toolbar.findViewById(R.id.tv_title);
        final MatchInfo rp1 = user;
        if ( rp1 == null) {
            return;
        }

        if ( rp1.isBanned() ) {
            tvTitle.setText(R.string.account_banned);
        }
        else {
            tvTitle.setText(user.getDisplayName(this));
        }
        TrackingDefaults.decorateTitle(this,tvTitle, user.getBadgeType(),true,false);
    }

    /**
     * When fromCache is true, a cached bitmap keyed by the avatar string is shown first. If there
     * is none, a bitmap keyed by the user id is shown instead, and either serves as a placeholder
     * until the network load below finishes. An empty avatar shows the default drawable and skips
     * loading.
     */
    private void loadAvatar(boolean fromCache) {
        String avatar = user.avatar;
        if (fromCache) {
            if (avatar == null || avatar.length() == 0) {

                avatarView.setImageDrawable(ViewUtils.getDrawable(this, R.drawable.avatar_unknown_default_large));
                return;
            }
            else {

                Bitmap bmp = BitmapCache.getBitmap(avatar);
                if (bmp != null) {
                    avatarView.setImageBitmap(bmp);
                }
                else {
                    final Bitmap originalBmp = BitmapCache.getBitmap(user.id);
                    if (originalBmp != null) {

                        avatarView.setImageBitmap(originalBmp);
                    }
                }
            }
        }

        // Also reached when fromCache is false, so an empty avatar gets the default drawable in
        // both modes.
        if (avatar == null || avatar.length() == 0) {
            avatarView.setImageDrawable(ViewUtils.getDrawable(this, R.drawable.avatar_unknown_default_large));
            return;
        }

        // native ids load the large variant, others the "urpo_" one
        final String userId = user.id;
        // For example, a native user's avatar "abc" loads "abc_l". For another user, "x_123" loads
        // "urpo_123". An avatar without an underscore is kept unchanged.
        if (AppUtil.isNativeUserId(userId)) {
            avatar += "_l";
        } else {
            final int idx = avatar.indexOf("_");
            if (idx != -1) {
                avatar = "urpo_" + avatar.substring(idx + 1);
            }
        }
        MatchInfo.displayAvatar(this, avatarView,
                avatar, -1,
                new AvatarCallback(this, 1), false);
    }
}
