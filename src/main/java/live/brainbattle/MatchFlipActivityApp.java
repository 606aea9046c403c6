/*
 * Completes the match screen with WebRTC video. initViews creates the shared EGL context and the
 * renderer, createController and createSession build the battle objects, and onPageAttached
 * creates both surface renderers on the first page and starts the match. A later page selection
 * moves the controller to its next round when match info and a peer connection exist. Call
 * callbacks are posted to the UI thread as tasks, and finished flip results are sent through the
 * session on an executor. A countdown started by startCountdown is cancelled when a peer status
 * update arrives.
 */
package live.brainbattle;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.velbetro.sayhi.moxi_app.R;

import df.ActivityNavigator;

import mc.AppFlags;
import ng.PeerUpdateTask;
import sg.AppExecutors;
import u9.AppLocaleHelper;
import vg.FlipResult;
import vg.MatchInfo;
import vg.PeerStatus;

import org.webrtc.AHASurfaceViewRenderer;
import org.webrtc.EglBase;
import org.webrtc.RendererCommon;

public class MatchFlipActivityApp extends MatchFlipActivity {

	public static final int DEFAULT_MODE = 0;

	/**
	 * Created in initViews, passed to each FlipSession, and released in releaseResources.
	 */
	private EglBase eglBase;
	/**
	 * Set by startCountdown and null until then, which updatePeerStatus checks.
	 */
	private Handler countdownHandler;

	private FlipRenderer renderer;

	@Override
	protected final FlipSession createSession(Intent i) {
		// Reads matchSession, so createController must have run first, as startMatch ensures.
		return new FlipSession(this, i, (FlipBattleController) matchSession, eglBase);
	}

	@Override
	protected final FlipBattleController createController() {
		return new FlipBattleController(this);
	}

	/**
	 * Moves the two camera views into this page's containers, reparenting them only when they sit
	 * elsewhere, since a view can have only one parent; index 0 keeps the remote video beneath the
	 * page's other children.
	 */
	@Override
	protected final void attachViews(final ViewGroup pageView, final int bgColor) {
		// 对方摄像头
		FrameLayout fl = pageView.findViewById(R.id.remote_container);
		if (remoteView.getParent() != fl) {
			((ViewGroup) remoteView.getParent()).removeView(remoteView);
			fl.addView(remoteView, 0);
		}

		// 自己摄像头
		ViewGroup vg = pageView.findViewById(R.id.local_container);
		if (localView.getParent() != vg) {
			((ViewGroup) localView.getParent()).removeView(localView);
			vg.addView(localView);
		}

		localView.setBackgroundColor(getResources().getColor(R.color.bkg_battle_right));
		remoteView.setBackgroundColor(getResources().getColor(R.color.bkg_battle_left));
	}

	@Override
	protected final void onPageAttached(final int position, final int[] bgColors) {
		// Three cases: the blocking flag finishes the screen; a later page with match info
		// disables the call and advances the round; otherwise the page gets the camera views,
		// which are created and the match started the first time.
		long flags = AppFlags.flags;
		int mode = MatchInfo.defaultMode;
		// flag bit 4 blocks starting a match
		if ((flags & 4L) != 0L) {
			finish();
			return;
		} else if (position > 0 && matchSession != null && matchSession.matchInfo != null) {
			// Without a peer connection, a later page changes nothing.
			if (((FlipSession) callSession).peerConnection != null) {
				callSession.setEnabled(false);
				((FlipBattleController) matchSession).nextRound();
				matchSession.setReady(false);
			}
		} else {
			final ViewGroup v = pagerAdapter.getPageView(position);
			// The page may not have been instantiated yet.
			if (v == null) {
				return;
			}

			// Each view is created once and afterwards only moved between pages by attachViews.
			if (remoteView == null) {
				AHASurfaceViewRenderer webRtcView = new AHASurfaceViewRenderer(this);
				remoteView = webRtcView;
				webRtcView.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
				((AHASurfaceViewRenderer) remoteView).setEnableHardwareScaler(true);
				FrameLayout fl = v.findViewById(R.id.remote_container);
				fl.addView(remoteView, 0, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
			}

			if (localView == null) {
				AHASurfaceViewRenderer svr = new AHASurfaceViewRenderer(this);
				localView = svr;
				svr.setScalingType(RendererCommon.ScalingType.SCALE_ASPECT_FIT);
				svr.setEnableHardwareScaler(true);

				FrameLayout vg = v.findViewById(R.id.local_container);
				vg.addView(localView, new FrameLayout.LayoutParams(
						ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));

				// Places the local surface above the other surfaces in the window so that it shows
				// over the remote video.
				svr.setZOrderMediaOverlay(true);

				// Runs only when localView is first created, so the match starts once per
				// activity.
				startMatch(getIntent());
				// startMatch binds only positions other than 0, so page 0 is bound here.
				if (position == 0) {
					callSession.attachView(v);
				}
			}

			attachViews(v, bgColors[0]);
			if (callSession != null) {
				callSession.bindView(v);
			}

			((AHASurfaceViewRenderer) localView).setBlackScreenColor(getResources().getColor(R.color.bkg_battle_right));
			((AHASurfaceViewRenderer) remoteView).setBlackScreenColor(getResources().getColor(R.color.bkg_battle_left));
		}
	}

	@Override
	protected void handleBroadcast(final Intent i, final String action) {
	}

	@Override
	protected final void onLeaveMatch() {
	}

	@Override
	protected final void releaseResources() {
		// Hang-up errors are printed, not thrown, so eglBase is still released.
		try {
			// 结束掉正在进行的battle
			onCallHangUp();
		} catch (Exception e) {
			e.printStackTrace();
		}
		eglBase.release();
	}

	@Override
	protected final void initViews() {
		// The EGL context must exist before createSession, which runs later from onPageAttached.
		eglBase = EglBase.create();
		renderer = new FlipRenderer(this);

		ActivityNavigator.attach(this, new CameraReadyCallback(this, 1), 3);
	}

	@Override
	protected final void attachBaseContext(Context newBase) {
		super.attachBaseContext(newBase);
		// Applies the locale right after the base context is attached.
		AppLocaleHelper.applyLocale(this);
	}

	@Override
	protected final boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
		return false;
	}

	@Override
	public void onCallFailed() {
		super.onCallFailed();
		// Both this task and the base class's task run on the UI thread in the order posted.
		runOnUiThread(new SessionUiTask(this, 1));
	}

	@Override
	public final void onFlipResult(FlipResult result){
		runOnUiThread(new FlipResultTask(2, this, result));
	}

	@Override
	public final void onRemotePeerUpdate(PeerStatus status) {
		// getClass throws NullPointerException for a null status, so it fails here on the calling
		// thread rather than inside the UI task.
		status.getClass();
		runOnUiThread(new PeerUpdateTask(3, this, status));
	}

	/** What draws the battle over the pages. */
	final FlipRenderer renderer() {
		return renderer;
	}

	/**
	 * Shows "3" with a fade-in, then after one second sends message 15 with arg1 2 to
	 * CountdownHandler; any exception is printed and the countdown is skipped.
	 */
	public final static void startCountdown(MatchFlipActivityApp b) {
		try {
			TextView v = b.findViewById(R.id.tv_counter);
			v.setText("3");
			Animation a = AnimationUtils.loadAnimation(b, android.R.anim.fade_in);
			v.startAnimation(a);
			v.setVisibility(View.VISIBLE);
			b.countdownHandler = new CountdownHandler(v, b);
			Message m = new Message();
			m.what = 15;
			m.arg1 = 2;
			b.countdownHandler.sendMessageDelayed(m, 1000);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * A peer update cancels any pending countdown messages, and the renderer is updated only while
	 * the activity is alive.
	 */
	public final static void updatePeerStatus(final MatchFlipActivityApp activity, final PeerStatus s) {
		if (activity.countdownHandler != null) {
			// 取消倒计时
			activity.countdownHandler.removeMessages(15);
		}

		if (!activity.isDestroyed()) {
			activity.renderer.updatePeer(s);
		}
	}

	public final static void handleFlipResult(final MatchFlipActivityApp activity, final FlipResult r) {
		if (!activity.isDestroyed()) {
			activity.renderer.showFlip(r);
		}
		// Sent even after the activity is destroyed. The session and values are captured now, so a
		// later startMatch that replaces callSession does not change where this result goes, and
		// the send runs off the UI thread.
		if (r.finished) {
			final FlipSession session = (FlipSession) activity.callSession;
			int lbt = r.flipLeft;
			int rbt = r.flipRight;
			int round = r.round;
			AppExecutors.executor.execute(new Runnable() {
				@Override
				public void run() {
					FlipSession.sendFlipResult(session, lbt, rbt, round);
				}
			});
		}
	}
}
