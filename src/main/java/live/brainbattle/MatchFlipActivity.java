/*
 * Runs a camera match screen on a vertical pager whose swipes are locked, and leaves it to
 * subclasses to build the session objects and fill the pages. onCreate sets up the broadcast
 * filter, the pager and its adapter, then asks for the camera permission. startMatch later creates
 * the controller and the call session and binds them to the current page. The broadcast receiver
 * is registered in onResumeFragments and unregistered in onPause, and it drops any broadcast whose
 * channel id differs from the match session's. The receiver, the call listener methods and the
 * page listener all share matchSession, callSession and the active flag, and onCallConnected
 * assumes startMatch has already set them.
 */
package live.brainbattle;

import android.Manifest;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager.LayoutParams;

import androidx.annotation.NonNull;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.appcompat.app.AppCompatActivity;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import cf.AppUtil;
import cf.PermissionRequester;

import com.velbetro.sayhi.moxi_app.R;

import java.util.HashSet;
import java.util.LinkedList;

import mc.AppFlags;
import match.PageTransformer;
import offscroll.VerticalViewPager;
import offscroll.VerticalViewPagerOneWay;
import sg.MatchInfoRepository;
import tg.CallEventListener;
import tg.CallSession;
import tg.MatchSession;
import vg.MatchInfo;

public abstract class MatchFlipActivity extends AppCompatActivity
        implements CallEventListener {

	public static final int DEFAULT_FLAG = 0;

	protected MatchSession matchSession;
	public CallSession callSession;
	protected VerticalViewPager pager;
	protected MatchFlipPagerAdapter pagerAdapter;
	protected View remoteView;
	protected View localView;
	protected IntentFilter intentFilter;
	/**
	 * Channel ids whose peer-exit broadcast was already handled; Set.add returns false for a
	 * repeat, so a duplicate broadcast neither sets peerExited nor calls handleNextReason again.
	 */
	public final HashSet<String> exitedPeers = new HashSet<>();
	/**
	 * Cleared by stopRunning and set again by startMatch; isCurrentSession reports false while it
	 * is cleared.
	 */
	private boolean active = true;

	/**
	 * Dispatches on the action; the four actions added in onCreate are handled here, and any other
	 * action goes to the subclass's handleBroadcast.
	 */
	protected final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public final void onReceive(final Context c, final Intent i) {
            final String action = i.getAction();

			if("bdy.s.up".equals(action)){
				if(matchSession == null) {
					return;
				}
                // Broadcasts for another channel are ignored by comparing the first extra with the
                // current channel id.
                if(!i.getStringExtra("chrl.dt").equals(matchSession.getChannelId())){
					return;
				}
				final String status = i.getStringExtra("chrl.dt2");
				// The second extra is passed to MatchInfoRepository. The result replaces the
				// controller's matchInfo even when it is null, while applyPeerInfo applies only
				// non-null info.
				MatchInfo matchInfo = MatchInfoRepository.getMatchInfo(MatchFlipActivity.this, status);
				((FlipBattleController)matchSession).matchInfo = matchInfo;
				applyPeerInfo(MatchFlipActivity.this, matchInfo);
			}else if(action.equals("aha.friend.oflncel")) {
				if(matchSession == null) {
					return;
				}
				if(!i.getStringExtra("chrl.dt").equals(matchSession.getChannelId())){
					return;
				}
				// A missing extra defaults to 0 and so shows the first toast; codes other than 0
				// or 1 show nothing.
				int code = i.getIntExtra("chrl.dt2", 0);
				if(code == 0) {
					AppUtil.showToast(R.string.error_pick_by_others, MatchFlipActivity.this);
				}else if(code == 1) {
					AppUtil.showToast(R.string.error_hang_by_remote, MatchFlipActivity.this);
				}
			}else if(action.equals("aha.ptschngd")) {
				// This action is registered but stops here, so it never reaches handleBroadcast.
				return;
			}else if(action.equals("aha.rmex")) {
				if(matchSession == null) {
					return;
				}
				String sessionId = i.getStringExtra("chrl.dt");
				// A null channel id never matches, so no exit is recorded before a channel is
				// known.
				if(matchSession.getChannelId() != null
						&& matchSession.getChannelId().equals(sessionId)) {
					if(exitedPeers.add(sessionId)) {
						callSession.peerExited = true;
						// handleNextReason returns at once for code 0, so here the exit is
						// recorded only through peerExited.
						handleNextReason(0);
					}
				}
			}else {
				handleBroadcast(i, action);
			}

        }
	};

	/**
	 * Created in onCreate, reachable through getPermissionRequester, and consulted first in
	 * onRequestPermissionsResult.
	 */
	private PermissionRequester permissionRequester = null;

	/**
	 * Subclass hooks. onPageAttached runs for each selected page. startMatch calls
	 * createController and then createSession. initViews runs after setContentView and before the
	 * pager is looked up. releaseResources runs after super.onDestroy.
	 */
	protected abstract void onPageAttached(final int position, final int[]bgColors) ;
	protected abstract void handleBroadcast(final Intent i, final String action);
	protected abstract void onLeaveMatch();
	protected abstract void releaseResources();
	protected abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
	protected abstract void attachViews(final ViewGroup pageView, final int bgColor);
	protected abstract void initViews();
	protected abstract FlipSession createSession(Intent i);
	protected abstract FlipBattleController createController();

	private final ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {

		@Override public final void onPageScrolled(final int arg0, final float arg1, final int arg2) {}

		@Override public final void onPageScrollStateChanged(final int arg0) {}

		@Override public final void onPageSelected(final int i) {
            // Guards a call, for example through selectFirstPage, made before onCreate has created
            // the adapter.
            if(pagerAdapter == null){
                return;
            }
			// The colors come from instantiateItem; they are null for a page the adapter has not
			// instantiated or has already destroyed.
			final int[]bgColors = pagerAdapter.getPageColors(i);
			onPageAttached(i, bgColors);
		}
	};

    /**
     * Keeps one view per live position and reuses the views of destroyed positions instead of
     * inflating a new layout for each flip.
     */
    static public final class MatchFlipPagerAdapter extends PagerAdapter {

		private final LayoutInflater inflater;
		private final SparseArray<ViewGroup> pageViews;
		private final SparseArray<int[]> pageColors;
		private final LinkedList<ViewGroup> recycledViews;
		private final AppCompatActivity activity;

		public MatchFlipPagerAdapter(final AppCompatActivity a) {
			super();
            inflater = LayoutInflater.from(a);
			activity = a;
			pageViews = new SparseArray<>();
			recycledViews = new LinkedList<>();
			pageColors = new SparseArray<>();
			new Thread(new PagerWarmupTask(this, 2)).start();
		}

		@Override public int getCount() {
			// A fixed count of 1999 positions; the pager starts at 0, and each flip moves on to a
			// new position.
			return 1999;
		}

		@Override public boolean isViewFromObject(@NonNull View view, @NonNull Object obj) {
			return view == obj;
		}

		/**
		 * Moves the view from the live map to the recycle list and forgets the position's colors,
		 * so getPageColors returns null for that position afterwards.
		 */
		@Override public final void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			container.removeView((View)object);
			ViewGroup v = pageViews.get(position);
			if(v != null) {
				pageViews.remove(position);
				recycledViews.add(v);
			}

			pageColors.remove(position);
		}

		@NonNull @Override
        public final Object instantiateItem(@NonNull final ViewGroup container, final int position) {
			// A position that is already live returns its existing view; only a new position takes
			// a recycled or inflated view and gets colors.
			ViewGroup pageView = pageViews.get(position);
			int[] thisColors;
			if(pageView == null) {
				if(recycledViews.size() > 0) {
					// 在recycler中找一个作为新的view
					pageView = recycledViews.removeFirst();
				}
				else {
					pageView = (ViewGroup) inflater.inflate(
						R.layout.list_camera_match_10s, container, false);
				}

				// Every new page gets the same four-value array. Index 0 is used as the page
				// background and is what startMatch passes on as bgColor.
				int[ ] allPageColors = {0, -6371744, -5318039, -1};
				pageColors.put(position,allPageColors );
				thisColors = allPageColors ;
				pageView.setBackgroundColor(thisColors[0]);

				pageViews.put(position, pageView);
			}

			container.addView(pageView);
			return pageView;
		}

		public final int[] getPageColors(final int position) {
			return pageColors.get(position);
		}
		public final ViewGroup getPageView(final int position) {
			return pageViews.get(position);
		}

		/**
		 * Hands RunOnUiTask with code 6 to the activity's UI thread, so it can be called from any
		 * thread.
		 */
		public static void refreshOnUiThread(final MatchFlipPagerAdapter adapter) {
			adapter.activity.runOnUiThread(new RunOnUiTask(adapter, 6));
		}
	}

	/**
	 * Calls the listener for page 0 directly instead of waiting for the pager to report a
	 * selection.
	 */
	public static void selectFirstPage(final MatchFlipActivity activity) {
		activity.pageListener.onPageSelected(0);
	}

	/**
	 * Sets the transformer, then the listener, then queues PagerSetupTask on the pager so that it
	 * runs after the current UI work.
	 */
	static void setupPager(final MatchFlipActivity activity) {
		activity.pager.setPageTransformer(new PageTransformer(activity));
		activity.pager.addOnPageChangeListener(activity.pageListener);
        activity.pager.post(new PagerSetupTask(activity, 2));
	}

	/**
	 * Null info leaves the session's state unchanged.
	 */
	static void applyPeerInfo(final MatchFlipActivity activity, final MatchInfo i) {
		if(i != null) {
			activity.matchSession.applyMatchInfo(i);
		}
	}

	/**
	 * Makes isCurrentSession false for every session until startMatch runs again.
	 */
	public static void stopRunning(final MatchFlipActivity activity) {
		activity.active = false;
	}

	static PermissionRequester getPermissionRequester(final MatchFlipActivity activity) {
		return activity.permissionRequester;
	}

	/**
	 * Codes 0 and 1 do nothing. Codes 2 to 6 pick a fixed message, and any other code keeps the
	 * fallback message. The code and message then go to NextReasonTask on the UI thread; for
	 * example, code 4 posts the ice-disconnected message and code 7 posts the fallback.
	 */
	public final void handleNextReason(final int code) {
		if(code == 0
				|| code == 1){
			return ;
		}
		String msg = "auto next with not expected";
		if(code == 2) {
			msg = "auto next by channel error...null";
		}else if(code == 3) {
			msg = "auto next by peer connection error...null";
		}else if(code == 4) {
			msg = "auto next by peer ice disconnected...null";
		}else if(code == 6) {
			msg = "user play continue";
		}
		else if(code == 5) {
			msg = "report";
		}
		runOnUiThread(new NextReasonTask(this, code, msg));
	}

	/**
	 * Lets callbacks from an older or stopped session be told apart: the result is false after
	 * stopRunning, or once startMatch has replaced callSession.
	 */
	public final boolean isCurrentSession(final CallSession s) {
		return active && s == callSession;
	}

	/**
	 * The controller is built before the session because the subclass's createSession reads
	 * matchSession.
	 */
	public final void startMatch(final Intent i) {
		active = true;
		long flags = AppFlags.flags;
		int mode = MatchInfo.defaultMode;
		// flag bit 4 blocks starting a match
		if((flags & 4L) != 0L) {
			AppUtil.showToast(R.string.error_try_later, this);
			// After finish, nothing else in startMatch runs.
			finish();
			return ;
		}
		matchSession = createController();
		callSession = createSession(i);

		// 从i中获取对手状态信息
		if(i.hasExtra("chrl.dt")) {
			MatchInfo l = MatchInfoRepository.getMatchInfo(MatchFlipActivity.this, i.getStringExtra("chrl.dt"));
			((FlipBattleController)matchSession).matchInfo = l;
			if(l != null) {
				matchSession.applyMatchInfo(l);
			}
		}

		// Page 0 is bound by the subclass's onPageAttached instead. For a later page the shared
		// camera views are moved onto it, and the wait hint stays visible until onCallConnected
		// hides it.
		final int pos =pager.getCurrentItem();
		if(pos != 0) {
			final ViewGroup v = pagerAdapter.getPageView(pos);
			final int[] colors =  pagerAdapter.getPageColors(pos);
			attachViews(v, colors[0]);
			// 绑定view
			callSession.attachView(v);
			final View tv_hint = findViewById(R.id.tv_wait_hint);
			tv_hint.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * The requester sees the result first; only results it does not handle reach the default
	 * handling.
	 */
	@Override public final void onRequestPermissionsResult(final int arg0, final String[] perms, final int[] grants) {
		if(permissionRequester == null
				|| permissionRequester.handleResult(arg0, perms, grants) == false) {
			super.onRequestPermissionsResult(arg0, perms, grants);
		}
	}

	@Override public final CallSession getCallSession() {
		return callSession;
	}

	@Override public final String getChannelId() {
		if(matchSession != null) {
			return matchSession.getChannelId();
		}
		return null;
	}

	@Override public final void onCallStarted() {
	}

	/**
	 * Reapplies any stored match info, shows the exit button, hides the wait hint and marks the
	 * controller ready; matchSession is used without a null check.
	 */
	@Override public final void onCallConnected() {
		final MatchSession session = matchSession;
		final MatchInfo info = session.matchInfo;
		if(info != null) {
			session.applyMatchInfo(info);
		}
		findViewById(R.id.bt_exit).setVisibility(View.VISIBLE);
		findViewById(R.id.tv_wait_hint).setVisibility(View.GONE);
		matchSession.setReady(true);
	}

	@Override public final void addCallListener(final CallSession.CallSessionListener listener) {
		callSession.addListener(listener);
	}

	/**
	 * Posts RunOnUiTask with code 5; the subclass override calls this before posting its own task.
	 */
	@Override public void onCallFailed() {
		runOnUiThread(new RunOnUiTask(this, 5));
	}

	@Override public final void onCallHangUp() {
		if(callSession != null) {
			callSession.hangUp();
		}
	}

	/**
	 * Marks the session not resumed and stops broadcasts; onResumeFragments undoes both, so
	 * broadcasts arrive only while the screen is in front.
	 */
	@Override protected void onPause() {
		if(callSession != null) {
			callSession.resumed = false;
		}
		LocalBroadcastManager.getInstance(this).unregisterReceiver(receiver);
		super.onPause();
	}

	@Override protected void onResumeFragments() {
        super.onResumeFragments();
        if(callSession != null) {
        	callSession.resumed = true;
        }
		onStartReceiving();
	}

	/** The screen's broadcasts are taken from now until onPause. */
	protected void onStartReceiving() {
		LocalBroadcastManager.getInstance(this).registerReceiver(receiver, intentFilter);
	}

	@Override protected final void onActivityResult(int requestCode, int resultCode, Intent data) {
		if(!handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * The filter must exist before onStartReceiving registers it, and requestWindowFeature must
	 * come before setContentView, as Android requires.
	 */
	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
        // These flags let the window show over the lock screen, turn the display on and keep it
        // on.
        final int flags = LayoutParams.FLAG_DISMISS_KEYGUARD
                        | LayoutParams.FLAG_TURN_SCREEN_ON | LayoutParams.FLAG_SHOW_WHEN_LOCKED
                        | LayoutParams.FLAG_KEEP_SCREEN_ON;
        getWindow().addFlags(flags);
		AppUtil.setupActivity(this);

		intentFilter = new IntentFilter();
		intentFilter.addAction("bdy.s.up");
		intentFilter.addAction("aha.friend.oflncel");
		intentFilter.addAction("aha.ptschngd");
		intentFilter.addAction("aha.rmex");

		setContentView(R.layout.activity_match_flip_10s);
		this.initViews();
		pager = findViewById(R.id.vp);
		((VerticalViewPagerOneWay) pager).lockSwipes();

		pagerAdapter = new MatchFlipPagerAdapter(this);
		this.pager.setAdapter(pagerAdapter);

		if (permissionRequester == null) {
			permissionRequester = new PermissionRequester(this);
		}

		CameraPermissionCallback cb = new CameraPermissionCallback(this);

		// Request code 106 identifies this request; its result comes back through
		// onRequestPermissionsResult.
		permissionRequester.request(Manifest.permission.CAMERA,
				106, cb);
	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// Subclass cleanup runs after the framework's own teardown.
		releaseResources();
	}

	@Override protected final void onUserLeaveHint() {
		super.onUserLeaveHint();
		onLeaveMatch();
	}
}
