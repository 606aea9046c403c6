/*
 * Hosts a WebView game page and turns its JavaScript dialogs into native actions. Alerts whose
 * text matches known prefixes are sent to the game helper. A confirm call opens a game-over
 * dialog, and its buttons pass the pending JS result and the dialog to listener objects. The
 * helper is built in onCreate and shared by the static methods, which take the activity as their
 * first argument. The adPending flag is set when a rewarded ad starts or a type-4 event arrives,
 * and onAdRewarded completes a pending result only while that flag is set.
 */
package game.domino;

import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.webkit.JsPromptResult;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import com.bumptech.glide.Glide;
import com.ui.AppEvent;
import com.ui.PermissionCallback;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;
import common.utils.NavigationUtils;

import d6.SendBuddyMediaTask;

import f5.DialogClickHandler;

import ff.DialogClickAction;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import kf.ActivityHelper;

import l5.DialogDismissListener;

import m4.ImageOptions;

import org.greenrobot.eventbus.ThreadMode;

import w.DragTouchListener;

import yf.ColorUtils;
import yf.GameDialogKeyListener;
import yf.QuitGameClickListener;
import yf.RewardedAdCallback;

/**
 * Cantaloupe
 */
public class GameCantaloupeActivity extends AppCompatActivity {
	public static final int DEFAULT_VALUE;
    static {
    	DEFAULT_VALUE = 0;
    }

	/**
	 * Created in onCreate after the layout loads. The static methods reach it through their
	 * activity argument, so it is null for them before onCreate gets this far.
	 */
	private ColorUtils gameHelper;
	/**
	 * Cleared only by onAdRewarded. It is also written from a background thread by onMessageEvent.
	 */
	private boolean adPending;

	/**
	 * The dialog background is tinted with the theme color. Confirm is handled by
	 * QuitGameClickListener and cancel by DialogDismissListener, and both receive the dialog.
	 */
	public static void showQuitDialog(GameCantaloupeActivity c) {
		View root = LayoutInflater.from(c).inflate(R.layout.dialog_game_toast, null, false);
		root.getBackground().setColorFilter(c.gameHelper.getThemeColor(), PorterDuff.Mode.SRC_ATOP);

		AlertDialog.Builder b = new AlertDialog.Builder(c, R.style.game_dialog);
		b.setView(root);
		final AlertDialog dialog = b.create();

		((TextView) root.findViewById(R.id.tv_msg)).setText(R.string.quit_game);
		((TextView) root.findViewById(R.id.tv_title)).setText(R.string.notice);

		TextView confirmButton = root.findViewById(R.id.bt_ok);
		confirmButton.setText(R.string.ok);
		// The first matching state wins, so the pressed entry must come first. The negated
		// state_pressed entry matches whenever the view is not pressed and then uses
		// game_domino_white.
		ColorStateList colorStateList = new ColorStateList(new int[][] {new int[] { android.R.attr.state_pressed }, new int[] { -android.R.attr.state_pressed} }, new int[] {c.gameHelper.getThemeColor(),  c.getResources().getColor(R.color.game_domino_white)});
		confirmButton.setTextColor(colorStateList);
		confirmButton.setOnClickListener(new QuitGameClickListener(c, dialog));

		TextView cancelButton = root.findViewById(R.id.bt_cancel);
		cancelButton.setText(R.string.cancel);
		cancelButton.setTextColor(colorStateList);
		cancelButton.setOnClickListener(new DialogDismissListener(dialog, 2));

		// INVISIBLE hides the close icon but keeps its space in the layout.
		root.findViewById(R.id.closeiv).setVisibility(View.INVISIBLE);
		dialog.show();
	}

	/**
	 * Premium users get the JS result confirmed and the dialog closed at once. Everyone else gets
	 * a rewarded ad whose callback holds the result and dialog. The result may be null, but the
	 * dialog may not.
	 */
	public static void gameOver(final GameCantaloupeActivity a, JsResult result, AlertDialog dialog) {
		if (IMWrap.isPremium(a)) {
			if (result != null) {
				result.confirm();
			}
			dialog.cancel();
		} else {
			a.gameHelper.setRewardCallback(new RewardedAdCallback(a, result, dialog));
			a.gameHelper.showRewardedAd();
			// Marks the reward as pending so onAdRewarded will confirm this result when the ad
			// reports back.
			a.adPending = true;
		}
	}

	static ColorUtils getGameHelper(GameCantaloupeActivity a) {
		return a.gameHelper;
	}

	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final boolean showAds;
		try {
			setContentView(R.layout.html_game_view_cantaloupe);
			// 打开时是否播放广告的标志
			Intent intent = getIntent();
			// Defaults to true. launchGame's type "1" branch never sets this extra, so games
			// opened that way always get true here.
			showAds = intent.getBooleanExtra("chrl.dt10", true);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}

		// "1" is the same type that MiniGameActivity.launchGame routes to this activity.
		gameHelper =  new ColorUtils(this, "1", showAds);
		// WEB VIEW
		WebView mWebView = (WebView) findViewById(R.id.web_view);

		gameHelper.setupWebView(mWebView, false);

		// The page uses alert() as a message channel. "hecheng" must match exactly, while the v, r
		// and s messages are matched by prefix; any other text is shown as a long toast.
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public final boolean onJsAlert(WebView view, String url, String message, JsResult result) {
				// Message
				if (message.equals("hecheng")) {
					GameCantaloupeActivity.getGameHelper(GameCantaloupeActivity.this).onMerge();
				} else if (message.startsWith("v,")) {
					ActivityHelper.handleGameAlert(GameCantaloupeActivity.this);
				} else if (message.startsWith("r,") ) {
					GameCantaloupeActivity.getGameHelper(GameCantaloupeActivity.this).onRankRequest(GameCantaloupeActivity.this);
				} else if (message.startsWith("s,")) {
					GameCantaloupeActivity.getGameHelper(GameCantaloupeActivity.this).share();
				} else {
					Toast.makeText(GameCantaloupeActivity.this, message, Toast.LENGTH_LONG).show();
				}
				// Every alert, recognized or not, is confirmed so that the page's alert() returns.
				// Returning true stops the WebView from drawing its own alert.
				result.confirm();
				return true;
			}

			@Override
			public final boolean onJsConfirm(WebView view, String url, String message, JsResult result) {
				GameCantaloupeActivity activity = GameCantaloupeActivity.this;
				showGameOverDialog(activity, activity, message, result);
				GameCantaloupeActivity.getGameHelper(activity).onGameOver(message);
				return true;
			}

			@Override
			public final boolean onJsPrompt(WebView view, String url, String message, String defaultValue, JsPromptResult result) {
				return super.onJsPrompt(view, url, message, defaultValue, result);
			}
		});
		// The client is set before loading so that the first page's dialogs already reach it.
		mWebView.loadUrl(gameHelper.getGameUrl());
		NavigationUtils.setupWindow(this, new DragTouchListener(this, 7), 3);
	}

	/**
	 * Because the event is sticky, it is delivered on register even if it was posted earlier.
	 * Removing it keeps the next onStart registration from handling it again.
	 */
	@Subscribe(threadMode = ThreadMode.BACKGROUND, sticky = true)
	public void onMessageEvent(AppEvent event) {
		if (event.type != 4) return;
		this.adPending = true;
		EventBus.getDefault().removeStickyEvent(event);
	}

	@Override
	public final void onStart() {
		super.onStart();
		// Paired with unregister in onStop, so events arrive only while the activity is started.
		EventBus.getDefault().register(this);
	}
	@Override
	public final void onStop() {
		super.onStop();
		EventBus.getDefault().unregister(this);
	}

	/**
	 * Does nothing but call the helper's share(), the same call made for an "s," alert.
	 */
	public static void restartGame(GameCantaloupeActivity a) {
		a.gameHelper.share();
	}

	/**
	 * The flag check and reset make a second callback for the same ad do nothing; rewardCount
	 * grows by one per completed reward. Any exception is printed and swallowed.
	 */
	public static void onAdRewarded(GameCantaloupeActivity a, JsResult result, AlertDialog dialog) {
		try {
			if (a.adPending) {
				a.gameHelper.rewardCount++;
				a.adPending = false;
				if (result != null) {
					result.confirm();
				}
				dialog.cancel();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Cancelling makes the page's confirm() return false, and then the game URL is reloaded.
	 * Unlike gameOver, this method does not check jsResult for null.
	 */
	public static void cancelAndReload(GameCantaloupeActivity a, JsResult jsResult, AlertDialog dialog) {
		jsResult.cancel();
		((WebView) a.findViewById(R.id.web_view)).loadUrl(a.gameHelper.getGameUrl());
		dialog.cancel();
	}

	/**
	 * onJsConfirm passes the same activity as both a and glideContext. The msg text is shown as
	 * the score.
	 */
	static void showGameOverDialog(
			GameCantaloupeActivity a,
			GameCantaloupeActivity glideContext,
			String msg,
			JsResult result) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(a, R.style.game_dialog);

		final View root = LayoutInflater.from(a).inflate(R.layout.dialog_game_over, null, false);
		builder.setView(root);

		final AlertDialog dialog = builder.create();
		root.findViewById(android.R.id.closeButton).setOnClickListener(new PermissionCallback(5, a, result, dialog));

		Glide.with(glideContext).load(a.gameHelper.getIconUrl())
				.apply(ImageOptions.getDefault())
				.into((ImageView) root.findViewById(R.id.icon));
		((TextView) root.findViewById(R.id.score)).setText(msg);
		((LinearLayout)root.findViewById(R.id.seeAdLL)).setOnClickListener(new DialogClickAction(a, result, dialog, 1));
		((LinearLayout)root.findViewById(R.id.replayLL)).setOnClickListener(new DialogClickHandler(a, result, dialog, 1));
		((LinearLayout)root.findViewById(R.id.shareLL)).setOnClickListener(new SendBuddyMediaTask(a, 4));
		// With cancelable set to false, back and outside touches cannot close the dialog. The key
		// listener set after show() handles keys instead.
		dialog.setCancelable(false);
		dialog.show();
		Window window = dialog.getWindow();
		// setLayout is called after show() so that the size applies to the window that show()
		// created. For example, on a 1080 px wide screen the dialog becomes 1080 * 3 / 4 = 810 px
		// wide.
		window.setLayout(AppUtils.getScreenWidth(a) * 3 / 4, ViewGroup.LayoutParams.WRAP_CONTENT);
		// A transparent decor lets the inflated layout's own background shape show.
		window.getDecorView().setBackgroundResource(android.R.color.transparent);
		dialog.setOnKeyListener(new GameDialogKeyListener(a));
	}
}
