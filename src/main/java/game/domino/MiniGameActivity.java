/*
 * Starts web mini games and hosts most of them. launchGame sends type "1" to
 * GameCantaloupeActivity. Otherwise it gives ColorUtils.handleLaunch first refusal and then starts
 * this activity with the type, extra and ad flag as extras. onCreate reads those extras back, sets
 * the orientation, adjusts the WebView margins for some types, builds the helper and loads the
 * game URL. The helper is released in onDestroy.
 */
package game.domino;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;
import android.webkit.WebView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentActivity;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;
import common.utils.DensityUtils;

import androidx.activity.OnBackPressedCallback;

import androidx.activity.result.ActivityResultLauncher;

import common.customview.CustomAlertBuilder;

import yf.ColorUtils;
import yf.SendGroupImageTask;
import yf.SendBuddyMediaTask;

public class MiniGameActivity extends AppCompatActivity {
  public static final int DEFAULT_VALUE;
  static{
    DEFAULT_VALUE = 0;
  }

  /**
   * Stays null if inflating the layout fails in onCreate, which is why onDestroy checks it.
   */
  private ColorUtils mGameHelper;

  // 打开游戏
  public static void launchGame(FragmentActivity c, String type, String extra, ActivityResultLauncher<Intent> launcher) {
    // Non-VIP users get ads. The flag is only written to this activity's intent, so the Cantaloupe
    // branch leaves it out.
    boolean showAds = !AppPrefs.isVip(c);
    if (TextUtils.equals(type, "1")) {
      // Cantaloupe
      final Intent intent = new Intent(c, GameCantaloupeActivity.class);
      // This branch forwards only a non-empty extra, while the generic path below forwards any
      // non-null extra, including "".
      if (extra != null && extra.length() > 0) {
        intent.putExtra("chrl.dt2", extra);
      }
      // With a launcher, the caller can receive a result; without one, the activity is started
      // plainly.
      if (launcher != null) {
        launcher.launch(intent);
      } else {
        c.startActivity(intent);
      }
      AppUtils.applyOpenTransition(c);
      return;
    }

    // A true return means the type was handled elsewhere, so no activity is started here.
    if (ColorUtils.handleLaunch(c, type)) return;

    final Intent intent = new Intent(c, MiniGameActivity.class);
    intent.putExtra("chrl.dt", type);
    if (extra != null) {
      intent.putExtra("chrl.dt2", extra);
    }
    intent.putExtra("chrl.dt10", showAds);
    if (launcher != null) {
      launcher.launch(intent);
    } else {
      c.startActivity(intent);
    }
    AppUtils.applyOpenTransition(c);
  }


  @Override
  protected final void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    final Intent i = getIntent();
    final String type = i.getStringExtra("chrl.dt");
    // A missing flag counts as true, so ads show by default.
    final boolean showAds = i.getBooleanExtra("chrl.dt10", true);

    if (ColorUtils.isLandscape(type)) {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
    } else {
      setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }
    try {
      setContentView(R.layout.html_game_view);
    } catch (Exception e) {
      e.printStackTrace();
      finish();
      return;
    }
    this.mGameHelper = new ColorUtils(this, type, showAds);

    // WEB VIEW
    WebView mWebView = (WebView) findViewById(R.id.web_view);
    if (TextUtils.equals("jump", type)
        || TextUtils.equals("carvan", type)
        || TextUtils.equals("copcat", type)
        || TextUtils.equals("road", type)) {
      ViewGroup.MarginLayoutParams wvp = (ViewGroup.MarginLayoutParams) mWebView.getLayoutParams();
      int[] size = DensityUtils.getScreenSize(this);
      // The bottom margin is the screen height minus twice the width. For example, 720x1920 gives
      // 1920 - 1440 = 480 px. On 1080x1920 the result is -240, so the bottom margin is left
      // unchanged; the 25 dp top margin is set either way.
      int ad_height = (size[1] - size[0] * 2);
      if (ad_height > 0) {
        wvp.bottomMargin = ad_height;
      }
      wvp.topMargin = DensityUtils.dpToPx(25, this);
    }

    this.mGameHelper.setupWebView(mWebView, true);
    mWebView.loadUrl(this.mGameHelper.getGameUrl());
    // The observer gets the WebView so it can follow this activity's lifecycle.
    getLifecycle().addObserver(new SendGroupImageTask(mWebView));
    // ask for confirmation before leaving the game
    if (TextUtils.equals(type, "fillglass")) {
      // Only "fillglass" gets this callback. Since it is enabled, pressing back opens the quit
      // question instead of closing the activity.
      getOnBackPressedDispatcher().addCallback(this, new OnBackPressedCallback(true) {
        @Override
        public final void handleOnBackPressed() {
          CustomAlertBuilder builder = new CustomAlertBuilder(0, MiniGameActivity.this);
          builder.initStyle();
          builder.setIconRes(R.drawable.img_edit_big);
          builder.setTitleRes(R.string.quit_game);
          builder.setMessage("");
          // The buttons go in before show(), which builds the dialog from them; the listeners
          // get the dialog when clicked.
          builder.setPositiveButton(R.string.yes, new GameDialogListener(1, this, null));
          builder.setNegativeButton(R.string.no, new SendBuddyMediaTask(null, 0));
          builder.show();
        }
      });
    }
  }

  @Override
  protected final void onDestroy() {
    super.onDestroy();
    // Guards against the early return in onCreate, where the helper was never created.
    if (mGameHelper != null) {
      mGameHelper.release();
    }
  }
}
