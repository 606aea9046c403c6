/*
 * Runs the app's main screen. Clicking the tab views switches, through PanelController, among a
 * list filled by the session's nearby requests, a buddy panel, a profile panel and an app list.
 * onCreate may hand off to a password screen; otherwise it builds the views, attaches the activity
 * to the shared IMWrap session and starts billing setup. Each start registers the broadcast
 * receiver, logs in once or refreshes the list, and stores link extras that handleStatusIntent
 * later turns into profile views. Context menus offer buddy and app actions under item ids that
 * onContextItemSelected acts on, onActivityResult routes results by request code, and dialogs come
 * from numbered ids through showDialog and onCreateDialog.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Process;
import android.support.v4.app.FragmentActivity;
import androidx.core.content.ContextCompat;
import android.view.ContextMenu;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SlidingDrawer;
import android.widget.TextView;

import com.core.app.billing.util.BillingHelper;
import com.core.app.billing.util.InventoryFinishedListener;
import com.core.app.billing.util.PurchaseFinishedListener;
import org.greenrobot.eventbus.EventBus;
import com.event.bus.EventSender;
import com.melrabex.chatroulette.dialog.AddFriendsDialog;
import com.melrabex.chatroulette.dialog.DialogFactory;
import com.melrabex.chatroulette.dialog.ExitDialog;
import com.melrabex.chatroulette.dialog.SearchDialog;
import com.melrabex.chatroulette.dialog.StartupDialogs;
import com.melrabex.chatroulette.dialog.UpdateProgressDialog;
import com.melrabex.chatroulette.structs.AppItem;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.Gift;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.ui.AppListAdapter;
import com.melrabex.chatroulette.ui.ViewHelper;
import com.facebook.Session;
import com.google.ads.AdView;
import com.google.analytics.tracking.android.EasyTracker;
import com.renlevik.adapter.BuddyAdapter;
import com.renlevik.adapter.DrawerAdapter;
import com.renlevik.adapter.MainListAdapter;
import com.renlevik.adapter.PanelListAdapter;
import com.velbetro.sayhi.profile.ProfilePanel;
import com.velbetro.sayhi.chatview.AdHelper;
import com.velbetro.sayhi.ui.PanelController;

import common.customview.ListScrollHelper;
import common.customview.TouchableLayout;
import common.util.AccountInfo;
import common.utils.AppUtils;
import app.dialog.ShoutDialog;
import app.util.Logger;

import java.util.Iterator;
import java.util.Map;
import java.util.Set;

public class Chatroulette extends FragmentActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	
	/**
	 * Kept static because onCreateDialog(int) receives no arguments, so the share dialog reads the
	 * text from here. showDialog keeps a dialog once it has been built, so a new value only
	 * reaches a dialog that is built afresh.
	 */
	public static String shareText = "";

	/**
	 * Incremented by each onCreate that gets past the password check. The newest instance's id
	 * equals it, and onDestroy uses that to decide whether to release shared static state.
	 */
	private static int instanceCounter = 0;

	private RelativeLayout rootLayout;
	
	public MainListAdapter listAdapter;
	
	/**
	 * In this class it is created only when the icon panel is first built, so it stays null until
	 * then and every use checks for null.
	 */
	public BuddyAdapter buddyAdapter;

	ListView listView;
	ListScrollHelper listHelper;
	ListView secondaryListView;
	
	DrawerAdapter drawerAdapter;
	PanelController panelController;

	EventBus eventBus;
	EventSender eventSender;

	/**
	 * This instance's number taken from instanceCounter. It stays 0 when onCreate hands off to the
	 * password screen before numbering.
	 */
	private int instanceId;

	BillingHelper resultHandler;
	boolean loggedIn = false;

	/**
	 * Set when the icon1 panel is first created; every use in this class checks for null.
	 */
	public ProfilePanel profilePanel = null;
	AppListAdapter appListAdapter = null;
	ViewGroup footerView = null;
	private AdView adView = null;

	/**
	 * Link kind and data copied from the chrl.dt5 and chrl.dt6 extras. handleStatusIntent acts
	 * only on the kind "vp" and clears both fields once they are used.
	 */
	private String mStartIntentStr = null;
	private String mStartIntentIntData = null;

	/**
	 * False from onPause until onResume; while it is false, onKeyDown and onKeyUp return false
	 * without handling the key.
	 */
	boolean resumed = true;
	boolean needsSetup = false;
	/**
	 * Item count at which the last page was requested. onScroll asks for more only after
	 * totalItemCount grows past it, and refreshList resets it to 2.
	 */
	int lastScrollCount = 2;

	/**
	 * Last user id and timestamp taken from a chrl.sim intent, so the same pair arriving again
	 * does not start a second chat.
	 */
	private String mLastSimUserId = "";
	private long mLastSimTimestamp = 0L;

	final PurchaseFinishedListener purchaseFinishedListener = new PurchaseFinishedHandler(this);
	final InventoryFinishedListener inventoryFinishedListener = new InventoryFinishedHandler(this);
	/**
	 * Shared session object from IMWrap.getInstance(). onCreate attaches this activity to it and
	 * onDestroy detaches it.
	 */
	final IMWrap session = IMWrap.getInstance();

	/**
	 * Registered in onStart and unregistered in onStop with statusFilter, so it only hears these
	 * actions while the activity is started.
	 */
	private final BroadcastReceiver statusReceiver = new StatusReceiver(this);
	private final IntentFilter statusFilter;

	/**
	 * Dialog ids passed to showDialog. Each needs a case in onCreateDialog(int, Bundle); an id
	 * without one gets null.
	 */
	private static final int D_BACK = 1190;
	 
	private static final int D_UPDATE = 1203;
	private static final int D_BEGIN_UPDATE = 1202;
	private static final int D_ADD2FRIENDS_FOR_PHOTOREQUEST = 1299;
	
	private static final int D_UPDATE_AVATAR = 1193;

	private static final int D_SUSPENDED = 1929;
	private static final int D_REFERRAL = 1930;
	private static final int D_SEARCH = 19844;
	private static final int D_EVENT = 19845;
	
	private static final int D_SPEAK = 1198;
	private static final int D_OPEN_VOICE_CALL = 1939;
	private static final int D_SHOUT = 1941;
	private static final int D_SELECT_IMAGE = 19847;

	/**
	 * Request codes for startActivityForResult. onActivityResult also handles several literal
	 * request codes inline.
	 */
	private static final int REQUEST_FIRSTTIME = 995;
	private static final int REQUEST_SETTINGS = 999;
	private static final int REQUEST_REMOVE_AD = 1000;

	/**
	 * Builds the action filter once per instance so statusFilter can be final, and every onStart
	 * registration reuses it.
	 */
	public Chatroulette() {
		IntentFilter filter = new IntentFilter();
		filter.addAction("chrl.aem");
		filter.addAction("ac.l.s");
		filter.addAction("ac.m.s");
		filter.addAction("bdy.s.up");
		filter.addAction("bdy.l.ar");
		filter.addAction("chrl.scc");
		filter.addAction("chrl.afc");
		filter.addAction("chrl.nmsg");
		filter.addAction("chrl.pk.changed2");
		filter.addAction("chrl.locupdated");
		filter.addAction("chrl.fmret");
		filter.addAction("chrl.melrabex.apactivity");
		filter.addAction("chrl.ntpv");
		filter.addAction("chrl.gpu");
		filter.addAction("chrl.mavd");
		filter.addAction("chrl.srrt");
		filter.addAction("chrl.bvsd");
		filter.addAction("chrl.acsm");
		filter.addAction("chrl.gt.room.ret");
		filter.addAction("chrl.prom.dbonus");
		filter.addAction("bdy.s.rp");
		filter.addAction("chrl.pcd");
		filter.addAction("chrl.mpa");
		filter.addAction("chrl.ropv");
		filter.addAction("chrl.pts.chnd");
		filter.addAction("chrl.sdrs");
		filter.addAction("chrl.veremsent");
		statusFilter = filter;
	}
	
	/**
	 * Every package context this activity hands out is the superclass's context wrapped in
	 * PackageContextWrapper.
	 */
	@Override
	public Context createPackageContext(String packageName, int flags)
			throws PackageManager.NameNotFoundException {
		return new PackageContextWrapper(super.createPackageContext(packageName, flags));
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Intent startIntent = getIntent();
		// An intent that carries chrl.dt8 skips the password screen. The extra is removed so that
		// the same intent object does not skip the screen again.
		if (startIntent != null && startIntent.hasExtra("chrl.dt8")) {
			startIntent.removeExtra("chrl.dt8");
		} else {
			// If a non-empty password is stored, the activity finishes and forwards the launch
			// extras to ScreenPasswordActivity. It returns before any field below is set, which is
			// why onActivityResult checks resultHandler for null.
			final String pinCode = AppPrefs.getScramblePassword(this);
			if (pinCode != null && pinCode.length() > 0) {
				Intent passwordIntent = new Intent(this, ScreenPasswordActivity.class);
				if (startIntent != null) {
					passwordIntent.putExtras(startIntent);
				}
				finish();
				startActivity(passwordIntent);
				return;
			}
		}
		resultHandler = new BillingHelper(this);
		instanceCounter++;
		instanceId = instanceCounter;
		ViewHelper.init(this);
		panelController = new PanelController(this);
		AppPrefs.initialize((Context) this);
		setupViews();
		// Only attaches the activity to the session here; the login itself is left to checkLogin,
		// which onStart calls.
		session.attach(this);
		try {
			// Raises the UI thread's priority. If that fails, the error is logged and startup
			// carries on.
			Process.setThreadPriority(Process.THREAD_PRIORITY_URGENT_DISPLAY);
		} catch (Exception e) {
			Logger.error("Chatroulette", "Can't set priority!!!!~!~~!", e);
		}
		StartupDialogs.showIfNeeded(this);
		// The root layout stays hidden until dismissUpdateDialog shows it again, which onRestart
		// calls once the session is logged in.
		setWindowVisibility(View.INVISIBLE);
		AccountInfo.init(this);

		// The setup prompt appears only until AppPrefs records that the user was prompted.
		if (!AppPrefs.isSetupPrompted(this)) {
			ProfileActions.promptSetup(this);
		}
		// Billing setup runs last and reports through BillingSetupHandler. onActivityResult offers
		// every result to resultHandler before handling it itself.
		resultHandler.startSetup(new BillingSetupHandler(this)); 
	}

	/**
	 * Inflates the main layout and wires up the list, its footer, the drawer gallery and the tab
	 * views. rebuildViews calls it again, so it must work on a freshly inflated content view.
	 */
	private void setupViews() { 
		rootLayout = (RelativeLayout) ViewHelper.inflateContent(this, R.layout.main, R.layout.zmapview, true);
		listView = (ListView) findViewById(android.R.id.list);
		// Fast scroll is turned off on SDK levels below 11.
		if (Logger.sdkVersion() < 11) {
			listView.setFastScrollEnabled(false);
		}
		listHelper = new ListScrollHelper(this, listView);
		listHelper.setScrollListener(this);
		listView.setOnItemClickListener(new ListItemClickListener(this)); 
		listView.setOnItemLongClickListener(new ListItemLongClickListener(this));
		// The footer is added as a non-selectable item. onScroll reads the visibility of its
		// second child to decide whether another page may be loaded.
		footerView = (ViewGroup) ViewHelper.getInflater().inflate(R.layout.footer_find, null);		
		listView.addFooterView(footerView, null, false);
		registerForContextMenu(listView);
		// Makes the activity the context-menu listener, so onCreateContextMenu builds the menu for
		// long presses on this list.
		listView.setOnCreateContextMenuListener(this);
		
		RelativeLayout toggleRootView = (RelativeLayout) findViewById(android.R.id.toggle);
		// The drawer is taken as the last child of the toggle layout and the gallery as the
		// drawer's child at index 1, so reordering those layouts breaks these casts.
		SlidingDrawer slidingDrawer = (SlidingDrawer) toggleRootView.getChildAt(toggleRootView.getChildCount() - 1);
		slidingDrawer.setOnDrawerCloseListener(new DrawerCloseListener(this, slidingDrawer));
		Gallery appListGallery = (Gallery) slidingDrawer.getChildAt(1);
		appListGallery.setOnItemClickListener(new GalleryItemClickListener(this));
		drawerAdapter = new DrawerAdapter(this, slidingDrawer, toggleRootView);
		appListGallery.setAdapter(drawerAdapter);

		final View hint =  findViewById(android.R.id.hint);
		hint.setOnClickListener(this);
		findViewById(android.R.id.icon).setOnClickListener(this);
		findViewById(android.R.id.icon1).setOnClickListener(this);
		findViewById(android.R.id.icon2).setOnClickListener(this);
		findViewById(android.R.id.checkbox).setOnClickListener(this);
		findViewById(android.R.id.closeButton).setOnClickListener(this);
		// The try stops a missing inputArea view, for which findViewById returns null, from
		// aborting setup.
		try { findViewById(android.R.id.inputArea).setOnClickListener(this); }
		catch (Exception e) { /* do nothing */ }
	}

	@Override
	protected void onStart() {
		super.onStart();
		// the app's own broadcasts only (a plain registration is refused from Android 14 on)
		ContextCompat.registerReceiver(this, statusReceiver, statusFilter, ContextCompat.RECEIVER_NOT_EXPORTED);
		// Runs on every start. The first time it logs in; on later starts it refreshes only when
		// the list is empty.
		checkLogin();
		try {
			Intent startIntent = getIntent();
			if (startIntent != null) {
				// The link extras are copied into fields and removed from the intent, so a later
				// start with the same intent does not act on them again.
				if (startIntent.hasExtra("chrl.dt5")) {
					mStartIntentStr = startIntent.getStringExtra("chrl.dt5");
					startIntent.removeExtra("chrl.dt5");
					mStartIntentIntData = startIntent.getStringExtra("chrl.dt6");
					startIntent.removeExtra("chrl.dt6");
					String log = "startIntent str:" + mStartIntentStr + " startIntentData:" + mStartIntentIntData;
				} else {
					mStartIntentStr = null;
				}
			} else {
				mStartIntentStr = null;
			}			
		} catch (Exception e) {
			Logger.error("Chatroulette", "ERROR in handle mStartIntentStr", e);
			// Returning here also skips starting the analytics tracker below.
			return;
		}
		try {
			EasyTracker analytics = EasyTracker.getInstance();
			String userName = AccountInfo.getAccountName();
			// The account name is passed to the tracker only when AccountInfo has one.
			if (userName != null) {
				EasyTracker.b().e(userName);
			}
			analytics.activityStart(this);
		} catch (Exception e) {
			
		} catch (Error e) {
			
		}
	}

	/** Recreates the panels and views, keeping the current touchable layout. */
	public final void rebuildViews() {
		// The old controller is released first, but its touchable layout is kept and handed to the
		// new controller at the end.
		panelController.release();
		TouchableLayout touchableLayout = panelController.getTouchableLayout();
		panelController = new PanelController(this);
		setupViews();
		// With listAdapter set to null, checkLogin treats the list as empty and calls
		// refreshNearby when the user is already logged in.
		listAdapter = null;
		checkLogin();
		// These simulated clicks rebuild the panels. The first click on a panel id creates that
		// panel through createPanel, checkbox goes to resetSelection, and icon2 builds the app
		// list panel and its adapter.
		onClick(findViewById(android.R.id.hint));
		onClick(findViewById(android.R.id.checkbox));
		onClick(findViewById(android.R.id.icon2));
		if (touchableLayout != null) {
			panelController.setTouchableLayout(touchableLayout);
		}
		drawerAdapter.refresh();
	}

	private void checkLogin() {
		// On a fresh install both adapters and the static panel state are cleared before the
		// first-time activity starts. Its result then sets loggedIn or needsSetup in
		// onActivityResult.
		if (AppPrefs.isFreshInstall(this)) {
			if (listAdapter != null) {
				listAdapter.clear();
			}
			if (buddyAdapter != null) {
				buddyAdapter.clear();
			}
			PanelController.clearState();
			startActivityForResult(new Intent(this, FirstTimeNewActivity.class), REQUEST_FIRSTTIME);
		} else {
			String log = "isLogged:" + loggedIn;
			// Login starts at most once per instance. The flag is set right after the request,
			// before the answer reaches LoginCallback, so later starts do not log in again.
			if (!loggedIn) {
				session.setLoginCallback(new LoginCallback(this));
				// External accounts log in with their token and external id; all others use the
				// stored password and the id from getHiNo.
				if (AppPrefs.isExternalLogin(this)) {
					session.login(this, true, AppPrefs.getExternalToken(this), AppPrefs.getExternalId(this));
				} else {
					session.login(this, false, AppPrefs.getPassword(this), AppPrefs.getHiNo(this));
				}
				loggedIn = true;
			} else if (listAdapter == null || listAdapter.getCount() == 0) {
				session.refreshNearby();
			}
			if (profilePanel != null) {
				profilePanel.updateInfo();
			}
			if (appListAdapter != null) {
				// The app list is fully reloaded only when the static flag asks for it. The flag
				// is then cleared so the next start skips the reload.
				if (AppListAdapter.needsRefresh()) {
					appListAdapter.refresh(true);
					AppListAdapter.setNeedsRefresh(false);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
		// Refreshes the drawer gallery on every resume.
		drawerAdapter.refresh();
	}

	@Override
	protected void onPause() {
		resumed = false;
		super.onPause();
	}

	/**
	 * Shows or hides the whole root layout. Any error, such as rootLayout not being inflated yet,
	 * is logged instead of thrown.
	 */
	private void setWindowVisibility(int visibility) {		
		try {
			rootLayout.setVisibility(visibility);
		} catch (Exception e) {
			Logger.error("Chatroulette", "ERROR in _setWindowVisibility!", e);
		}
	}

	/**
	 * Starts paging over. Resetting lastScrollCount to 2 lets onScroll request the first page
	 * again, and the footer is added back if it is null.
	 */
	final void refreshList() {
		lastScrollCount = 2;
		if (listAdapter != null) {
			listAdapter.clear();
			listAdapter.notifyDataSetChanged();
			PanelListAdapter ah = panelController.getPanelAdapter(); 
			if (ah != null) {
				ah.notifyDataSetChanged();
			}
		}
		if (footerView == null) {
			footerView = (ViewGroup) ViewHelper.getInflater().inflate(R.layout.footer_find, null);
			listView.addFooterView(footerView, null, false);
		}
		session.resetNearby();
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// On return, the buddy list reloads if the buddy panel exists, and a logged-in session
		// removes the update dialog and shows the window.
		if (buddyAdapter != null) {
			buddyAdapter.reload();
		}
		if (session.isLoggedIn()) {
			dismissUpdateDialog();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		// Matches the registration in onStart; each start registers the receiver again.
		unregisterReceiver(statusReceiver);
		try {
			EasyTracker.getInstance().activityStop(this);
		} catch (Exception e) {
			
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		try {
			// Only the newest instance tears down shared state. Otherwise an older instance
			// destroyed after a new one was created would detach the session and clear static
			// caches the new one still uses.
			if (instanceId != instanceCounter) {
				return;
			}
			session.detach(this); 
			panelController.destroy();
			if (adView != null) {
				adView.destroy();
				adView = null;
			}
			ViewHelper.release();
			AccountInfo.release();
			ViewHelper.cache.clear();
			// Each cached gift bitmap is recycled before the cache is cleared, so none of these
			// drawables can be drawn after this.
			Set<Map.Entry<String, BitmapDrawable>> entrySet = Gift.imageCache.entrySet();
			for (Map.Entry<String, BitmapDrawable> entry : entrySet) {
				BitmapDrawable drawable = entry.getValue();
				Bitmap bitmap = drawable.getBitmap();
				bitmap.recycle();
			}
			Gift.imageCache.clear();
			if (listAdapter != null) {
				listAdapter.clear();
			}
			if (buddyAdapter != null) {
				buddyAdapter.clear();
			}
		} catch (Exception e) {

		}
	}

	@Override
	public void onClick(final View view) {
		// A few ids are handled directly; any other id is treated as a panel id and passed to
		// createPanel.
		int id = view.getId(); 
		switch (id) {
		case 7324666:
			showDialog(D_SEARCH);
			break;
		// tabs of the buddy panel, ids assigned when the panel is created below
		case 8585851:
		case 8585852:
		case 8585853:
			// Switching tabs clears the selected buddy before the controller selects the clicked
			// tab.
			panelController.setSelectedBuddy((Buddy) null);
			panelController.selectTab(view);
			break;
		case 8802666:
			showDialog(D_SHOUT);
			break;
		case android.R.id.checkbox:
		case android.R.id.inputArea:
		case android.R.id.closeButton:
			// These three ids do not create panels. They clear the selection and let the
			// controller select the panel for the clicked view.
			resetSelection(view);
			break;
		default: {
			// a non-null view means the panel has just been created
			View pnl = panelController.createPanel(view.getId());
			// On first creation only the setup below runs, and the outer break skips the refresh
			// switch. Later clicks on the same id skip this block and run that switch instead.
			if (pnl != null) {
				switch (id) {
				case android.R.id.icon: {
					hideProfilePanel();
					// Sets up the buddy panel: a new adapter on the widget_frame list, item
					// clicks, a context menu handled by this activity, and a visible ad view.
					buddyAdapter = new BuddyAdapter(this);
					secondaryListView = (ListView) findViewById(android.R.id.widget_frame);
					secondaryListView.setAdapter(buddyAdapter);
					secondaryListView.setOnItemClickListener(new BuddyItemClickListener(this));
					registerForContextMenu(secondaryListView);
					secondaryListView.setOnCreateContextMenuListener(this);
					if (adView == null) {
						adView = AdHelper.addAdView(this, rootLayout);
					} else {
						adView.setVisibility(View.VISIBLE);
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pnl
							.getLayoutParams();
					params.addRule(RelativeLayout.ABOVE, 5841321);
					pnl.setLayoutParams(params);
					// The panel's first child holds three tab views. They get fixed ids, which
					// onClick, onCreateContextMenu and onContextItemSelected compare against the
					// current tab.
					ViewGroup vgGallery = (ViewGroup) pnl;
					ViewGroup gallery = (ViewGroup) vgGallery.getChildAt(0);
					View ib = gallery.getChildAt(0);
					ib.setId(8585851);
					ib.setOnClickListener(this);
					ib = gallery.getChildAt(1);
					ib.setId(8585852);
					ib.setOnClickListener(this);
					ib = gallery.getChildAt(2);
					ib.setId(8585853);
					ib.setOnClickListener(this);
					break;
				}
				case android.R.id.icon1: {
					// The profile panel wraps the newly created view, and the ad view is hidden
					// while it is shown.
					profilePanel = new ProfilePanel(this, pnl);
					if (adView != null) {
						adView.setVisibility(View.GONE);
					}
					break;
				}
				case android.R.id.icon2: {
					hideProfilePanel();
					// Sets up the app list panel. appListAdapter is created here, and the icon2
					// context menu and its items read app entries from it by position.
					appListAdapter = new AppListAdapter(this);
					if (adView == null) {
						adView = AdHelper.addAdView(this, rootLayout);
					} else {
						adView.setVisibility(View.VISIBLE);
					}
					RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) pnl
							.getLayoutParams();
					params.addRule(RelativeLayout.ABOVE, 5841321);
					pnl.setLayoutParams(params);
					break;
				}
				default:
					break;
				}
				break;
			}
			switch (id) {
			case android.R.id.hint:
				hideProfilePanel();
				if (listAdapter != null) {
					listAdapter.notifyDataSetChanged();
					PanelListAdapter ah = panelController.getPanelAdapter(); 
					if (ah != null) {
						ah.notifyDataSetChanged();
					}
					int pnlId = panelController.getLastPanelId();
					// The panel collapses and refreshes only when the session status is 0. A
					// logged-in session coming from the checkbox or inputArea panel gets a full
					// refreshList; from any other panel it gets a controller refresh.
					if (session.getStatus() == 0) {
						panelController.collapse();
						if (session.isLoggedIn()) {
							if (pnlId != android.R.id.checkbox
									&& pnlId != android.R.id.inputArea) {
								panelController.refresh(true);
							} else {
								refreshList();
							}
						}
					}
				}
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
				break;
			case android.R.id.icon:
				hideProfilePanel();
				// buddyAdapter is set here because the first click on icon created it.
				buddyAdapter.notifyDataSetChanged();
				if (adView != null) {
					adView.setVisibility(View.VISIBLE);
				}
				break;
			case android.R.id.icon1: {
				if (adView != null) {
					adView.setVisibility(View.GONE);
				}
				if (profilePanel != null) {
					profilePanel.reload();
				}
				break;
			}
			case android.R.id.icon2: {
				hideProfilePanel();
				if (adView != null) {
					adView.setVisibility(View.VISIBLE);
				}
				if (appListAdapter != null) {
					appListAdapter.refresh(false);
				}
				break;
			}
			default:
				break;
			}
			break;
		}
		}
	}

	private void hideProfilePanel() {
		if (profilePanel != null) {
			profilePanel.hide();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		String log = "!!!!!!!!!!!!!!!!!!!!resultCode:"+resultCode+" requestCode:"+requestCode;
		// Billing gets the result first and a handled result stops here. The null check covers an
		// onCreate that returned before creating the helper.
		if (resultHandler != null && resultHandler.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		try {
			if (requestCode == REQUEST_FIRSTTIME) {
				// A cancelled first-time setup finishes the activity, but the data check below
				// still runs.
				if (resultCode != RESULT_OK) {
					finish();
				}
				// A chrl.dt extra means a login was made. loggedIn then stops checkLogin from
				// logging in again and nearby results are requested; without the extra, needsSetup
				// is set.
				if (data != null && data.hasExtra("chrl.dt")) {
					loggedIn = true;
					session.requestNearby(true);
					return;
				} else {
					needsSetup = true;
				}
			} else if (requestCode == 991) {
				// The chosen image's bytes are shown on the profile panel and then uploaded;
				// nothing happens if they cannot be loaded.
				if (resultCode == RESULT_OK) {
					byte[] localAvatarBuffer = AppUtils.loadAvatarBytes(this, data);
					if (localAvatarBuffer != null) {
						if (profilePanel != null) {
							profilePanel.setAvatar(getResources(), localAvatarBuffer);
						}
						session.uploadAvatar(localAvatarBuffer);
					}
				}
				return;
			} else if (requestCode == 992) {
				if (resultCode == RESULT_OK ) {
					ProfileActions.handleMediaResult(this, data);
				} 
				return;
			} else if (requestCode == 993) {
				// Same avatar flow as request 991, but the upload comes before the panel update.
				// Result code 19522 goes to handleMediaResult instead.
				if (resultCode == RESULT_OK) {
					byte[] localAvatarBuffer = AppUtils.loadAvatarBytes(this, data);
					if (localAvatarBuffer != null) {
						session.uploadAvatar(localAvatarBuffer);
					}
					if (profilePanel != null) {
						profilePanel.setAvatar(getResources(), localAvatarBuffer);
					}
				} else if (resultCode == 19522) {
					ProfileActions.handleMediaResult(this, data);
				}
			} else if (requestCode == 153) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					// The bundle's com.melrabex.action picks the step: 0 opens a skin, 1 views a
					// profile, 2 starts SelectBuddyActivity with the chrl.dt text, and 3 opens
					// from the bundle. Any other value does nothing.
					int actionCode = bundle.getInt("com.melrabex.action", -1);
					switch (actionCode) {
					case 0: {
						String skinPkgName = bundle.getString("chrl.dt");
						if (skinPkgName != null) {
							log = "skin pkgName:" + skinPkgName;
							ProfileActions.openSkin(this, skinPkgName);
						}
						break;
					}
					case 1: {
						Buddy buddy = null;
						// If the Buddy parcel cannot be read, the user gets an update message and
						// openMarket is called for the first entry of appPackages; viewProfile
						// then receives null.
						try {
							buddy = (Buddy) bundle.getParcelable("chrl.dt");
						} catch (Exception e) {
							AppUtils.showMessage(R.string.please_update_to_latest_version, this);
							ProfileActions.openMarket((Context) this, AppListAdapter.appPackages[0]);
							buddy = null;
						}
						ProfileActions.viewProfile(this, buddy);
						break;
					}
					case 2: {
						Intent newIntent = new Intent(this, SelectBuddyActivity.class);
						newIntent.putExtra("chrl.txt", bundle.getString("chrl.dt"));
						startActivity(newIntent);
						break;
					}
					case 3: {
						ProfileActions.openFromBundle(this, bundle);
						break;
					}
					default:
						break;
					}
					// Separately from the action, a chrl.dt4 value of 1500114 shows an ad.
					int value = bundle.getInt("chrl.dt4", -1);
					if (value == 1500114) {
						AdHelper.showAd(this);
					}
				}
				return;
			} else if (requestCode == 154) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					Buddy buddy = (Buddy) bundle.getParcelable("chrl.dt");
					ProfileActions.startChat(this, buddy);
				}
				return;
			} else if (requestCode == 155) {
				if (resultCode == RESULT_OK) {
					Bundle bundle = data.getExtras();
					Buddy buddy = (Buddy) bundle.getParcelable("chrl.dt");
					if (buddyAdapter != null) {
						buddyAdapter.updateBuddy(buddy);
					}
					if (listAdapter != null) {
						listAdapter.updateBuddy(buddy);
					}
				} else if (buddyAdapter != null) {
					buddyAdapter.setBuddies(IMWrap.getInstance().getBuddies());
				}
				return;
			} else if (requestCode == REQUEST_SETTINGS) {
				// result code 1 means the user logged out
				if (resultCode == 1) {
					loggedIn = false;
					AppUtils.showMessage(R.string.ok, this);
					finish();
				} else if (resultCode == RESULT_OK) {
					if (profilePanel != null) {
						profilePanel.updateInfo();
					}
				}
			} else if (requestCode == REQUEST_REMOVE_AD) {
				// After a successful result from the ad-removal flow, the ad view is removed if
				// the account is now ad-free.
				if (resultCode == RESULT_OK) {
					removeAdView();
				}
			} else if (requestCode == 1231) {
				if (resultCode == RESULT_OK) {
					// The shout picture upload runs on its own thread rather than the UI thread.
					new Thread(new ShoutPictureUploader(this, data)).start();
				}
			} else if (requestCode == 156) {
				if (resultCode == RESULT_OK) {
					session.updateLocation();
				}
			} else if (requestCode == 158) {
				if (resultCode == RESULT_OK) {
					if (profilePanel != null) {
						profilePanel.reload();
					}
				}
			} else {
				// Any request code not matched above is passed to the active Facebook SDK session.
				Session gbkSession = Session.getActiveSession();
				gbkSession.onActivityResult(this, requestCode, resultCode, data);
			}
		} catch (Exception e) {
			Logger.error("Chatroulette", "ERROR in onActivityResult", e);
		}
	}

	/**
	 * Does nothing unless the session reports the account as ad-free. The ad view is then removed
	 * from the child of rootLayout at index 2.
	 */
	final void removeAdView() {
		IMWrap session = IMWrap.getInstance();
		boolean adFree = session.isAdFree();
		if (adFree) {
			if (profilePanel != null) {
				profilePanel.updateInfo();
			}
			if (adView != null) {
				ViewGroup bottomPanel = (ViewGroup) rootLayout.getChildAt(2);
				bottomPanel.removeView(adView);
				adView = null;
			}
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onPrepareOptionsMenu(Menu menu) {
		// Reads the session's login state, not the loggedIn field, which only records that a login
		// was started.
		boolean loggedIn = session.isLoggedIn();
		menu.findItem(R.id.menu_set_status).setEnabled(loggedIn);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		try {
			int id = item.getItemId();
			if (id == R.id.menu_upload_avatar) {
				showDialog(D_UPDATE_AVATAR);
			} else if (id == R.id.menu_settings) {
				startActivityForResult(new Intent(this, SettingsActivity.class), REQUEST_SETTINGS);
			} else if (id == R.id.menu_set_status) {
				ProfileActions.showSetStatus(this);
			} else if (id == R.id.menu_share) {
				// The share dialog opens only when the session has share text, and that text is
				// stored in shareText for onCreateDialog to read.
				String referral = IMWrap.getInstance().getShareText();
				if (referral != null) {
					shareText = referral;
					showDialog(D_REFERRAL);
				}
			} else if (id == R.id.menu_search) {
				// Search first switches to the hint panel and clears the selection, then opens the
				// dialog.
				onClick(findViewById(android.R.id.hint));
				resetSelection(findViewById(android.R.id.checkbox));
				showDialog(D_SEARCH);
			} else if (id == R.id.menu_shout) {
				showDialog(D_SHOUT);
			}
		} catch (Exception e) {
			Logger.errorFor(this.getClass(), "ERROR in onOptionsItemSelected", e);
		}
		// Always reports the item as handled, even when its handler throws.
		return true;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {

	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		// Paging trigger. With firstVisibleItem 10, visibleItemCount 12 and totalItemCount 22, the
		// end is reached (10+12 >= 22) and 22 > lastScrollCount, so 22 is stored and the next page
		// requested. Later calls with 22 items do nothing until rows are added.
		if ((firstVisibleItem + visibleItemCount) >= totalItemCount
				&& totalItemCount > lastScrollCount) {
			lastScrollCount = totalItemCount;
			if (footerView != null) {
				// If the footer's second child is not visible, the request is skipped.
				// lastScrollCount has already been raised, so the same count does not try again.
				if (footerView.getChildAt(1).getVisibility() != View.VISIBLE) {
					return;
				}
			}
			session.requestNearby(false);
		}
	}

	@Override
	public void onNewIntent(Intent intent) {
		if (intent != null) {
			try {
				// Unlike onStart, a new intent's link is handled at once through
				// handleStatusIntent.
				if (intent.hasExtra("chrl.dt5")) {
					mStartIntentStr = intent.getStringExtra("chrl.dt5");
					intent.removeExtra("chrl.dt5");
					mStartIntentIntData = intent.getStringExtra("chrl.dt6");
					String log = "startIntent str:" + mStartIntentStr + " startIntentData:" + mStartIntentIntData;
					handleStatusIntent();
				} else {
					mStartIntentStr = null;
				}
				String action = intent.getAction();
				// A chrl.sim intent carries the chat partner in a category split on "_%_" into
				// userId, userName, version and timestamp. For example, "u7_%_Ann_%_2_%_1500"
				// opens a chat with u7 at version 2, unless u7 with timestamp 1500 was the last
				// pair seen.
				if (action != null && action.equals("chrl.sim")) {
					Set<String> categories = intent.getCategories();
					Iterator<String> iter = categories.iterator();
					String[] tokens;
					while (iter.hasNext()) {
						tokens = iter.next().split("_%_");
						// Only the first category with exactly four tokens is used. A version or
						// timestamp that fails to parse ends in the catch below.
						if (tokens.length == 4) {
							String userId = tokens[0];
							String userName = tokens[1];
							int version = Integer.parseInt(tokens[2]);
							long timestamp = Long.parseLong(tokens[3]);
							if (userId.equals(mLastSimUserId) && mLastSimTimestamp == timestamp) {
								return;
							}
							mLastSimUserId = userId;
							mLastSimTimestamp = timestamp;
							Buddy buddy = new Buddy(userId, userName, version);
							ProfileActions.startChat(this, buddy);
							return;
						}
					}
				}
			} catch (Exception e) {
				Logger.error("Chatroulette", "ERROR in _handleStatusIntent!!!", e);
			}
		}
	}

	/**
	 * Uses the stored link once: the kind is cleared before use and the data after it is handled.
	 */
	final void handleStatusIntent() {
		if (mStartIntentStr != null) {
			if (mStartIntentStr.equals("vp")) {
				mStartIntentStr = null;
				if (mStartIntentIntData != null) {
					// Data that is a valid user id opens that profile directly. Otherwise it is
					// read as id_kind with an optional third version token.
					if (AppUtils.isValidUserId(mStartIntentIntData)) {
						String userId = mStartIntentIntData;
						ProfileActions.viewProfile(this, new Buddy(userId, "", 1));
					} else {
						String[] tokens = mStartIntentIntData.split("_");
						if (tokens.length > 1) {
							if (AppUtils.isValidUserId(tokens[0])) {
								String userId = tokens[0];
								Buddy buddy = new Buddy(userId, "", 1);
								// For "plus", a version above 0 taken from the third token is
								// used; a missing or non-positive version falls back to 0x32. For
								// example, "42_plus_7" gives 7 and "42_plus" gives 0x32, provided
								// isValidUserId accepts 42. Any other second token opens the buddy
								// page.
								if (tokens[1].equals("plus")) {
									try {
										int version = tokens.length > 2 ? Integer
												.parseInt(tokens[2]) : 0;
										if (version > 0) {
											ProfileActions.viewBbsProfile(this,
													buddy, version);
										} else {
											ProfileActions.viewBbsProfile(this,
													buddy, 0x32);
										}
									} catch (Exception e) {
										Logger.error("Chatroulette", "ERROR in view bbs profile!!", e);
									}
								} else {
									ProfileActions.openBuddyPage(this, buddy);
								}
							}						
						}
					}
					mStartIntentIntData = null;
				}
			}
		}
	}
	
	@Override
	public void onCreateContextMenu(ContextMenu menu, View v,
			ContextMenu.ContextMenuInfo menuInfo) {
		try {
			// The menu depends on the panel shown. Its item ids are the ones onContextItemSelected
			// switches on, so both methods must change together.
			switch (panelController.getCurrentPanelId()) {
			case android.R.id.hint: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
				Buddy buddy = panelController.getBuddy(info);
				// Long-pressing the user's own entry gives no menu, only a toast.
				if (!buddy.getId().equals(AppPrefs.getHiNo(this))) {
					View headerView = ViewHelper.getInflater()
							.inflate(R.layout.sub_header_view, null);
					TextView headerTextView = (TextView) headerView
							.findViewById(android.R.id.title);
					headerTextView.setText(buddy.getName());
					buddy.loadAvatar((ImageView) headerView
							.findViewById(android.R.id.icon));
					menu.setHeaderView(headerView);
					menu.add(Menu.NONE, 1, Menu.NONE, R.string.ctx_profile);
					menu.add(Menu.NONE, 3, Menu.NONE, R.string.ctx_add);
					menu.add(Menu.NONE, 4, Menu.NONE, R.string.ctx_send_gift);
					// A blocked buddy gets unblock instead of block, and the map item appears only
					// when the buddy's location is known.
					if (IMWrap.getInstance().isBlocked(buddy.getId())) {
						menu.add(Menu.NONE, 7, Menu.NONE, R.string.ctx_unblock);
					} else {
						MyLocation lcoInfo = buddy.getLocation();
						if (lcoInfo != null && !lcoInfo.isUnknown()) {
							menu.add(Menu.NONE, 10, Menu.NONE, R.string.ctx_view_on_map);
						}
						menu.add(Menu.NONE, 5, Menu.NONE, R.string.ctx_block);
					}
					menu.add(Menu.NONE, 11, Menu.NONE, R.string.ctx_add_shortcut);
					menu.add(Menu.NONE, 12, Menu.NONE, R.string.report_abuse);
					break;
				}
				AppUtils.showToast((Context) this, R.string.this_is_yourself);
				break;
			}
			case android.R.id.icon:
				switch (panelController.getCurrentTabId()) {
				// The 8585853 tab gets no menu.
				case 8585853:
					break;
				default: {
					AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;
					if (info.position >= 0) {
						Buddy buddy = buddyAdapter.getBuddy(info.position);
						View headerView = ViewHelper.getInflater()
								.inflate(R.layout.sub_header_view, null);
						TextView headerTextView = (TextView) headerView
								.findViewById(android.R.id.title);
						headerTextView.setText(buddy.getName());
						buddy.loadAvatar((ImageView) headerView
								.findViewById(android.R.id.icon));
						menu.setHeaderView(headerView);
						// A buddy marked as removed only offers removal. The add item appears only
						// on tab 8585851, and only for buddies the adapter does not already
						// contain.
						if (buddy.isRemoved()) {
							menu.add(Menu.NONE, 6, Menu.NONE, R.string.ctx_remove_from_list);
						} else {
							menu.add(Menu.NONE, 1, Menu.NONE, R.string.ctx_profile);
							menu.add(Menu.NONE, 6, Menu.NONE, R.string.ctx_remove_from_list);
							if (panelController.getCurrentTabId() == 8585851 && !buddyAdapter.contains(buddy)) {
								menu.add(Menu.NONE, 3, Menu.NONE, R.string.ctx_add);
							}
							menu.add(Menu.NONE, 4, Menu.NONE, R.string.ctx_send_gift);
							if (IMWrap.getInstance().isBlocked(buddy.getId())) {
								menu.add(Menu.NONE, 7, Menu.NONE, R.string.ctx_unblock);
							} else {
								MyLocation lcoInfo = buddy.getLocation();
								if (lcoInfo != null && !lcoInfo.isUnknown()) {
									menu.add(Menu.NONE, 10, Menu.NONE, R.string.ctx_view_on_map);
								}
								menu.add(Menu.NONE, 5, Menu.NONE, R.string.ctx_block);
							}
							menu.add(Menu.NONE, 11, Menu.NONE, R.string.ctx_add_shortcut);
							menu.add(Menu.NONE, 12, Menu.NONE, R.string.report_abuse);
						}
					}
					break;
				}				
				}
				break;
			case android.R.id.icon1: {
				long accountFlags = session.getAccountFlags();
				// On the profile panel, the views with these two ids offer unbinding only when the
				// account flags show that social account as bound.
				switch (v.getId()) {
				case 8102674:
					if (Buddy.hasPrimarySocialAccount(accountFlags)) {
						menu.add(Menu.NONE, 30, Menu.NONE, R.string.unbind_social_account);
					}
					break;
				case 8102675:
					if (Buddy.hasSecondarySocialAccount(accountFlags)) {
						menu.add(Menu.NONE, 29, Menu.NONE, R.string.unbind_social_account);
					}
					break;
				default:
					break;
				}
				break;
			}
			case android.R.id.icon2: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) menuInfo;

				int pos = info.position;
				AppItem localAppitem = appListAdapter.getAppItem(pos);
				// Adds exactly one item: launch if the app can be launched, otherwise uninstall if
				// it is installed, otherwise install.
				if (localAppitem.canLaunch()) {
					menu.add(Menu.NONE, 17, Menu.NONE, R.string.ctx_launch);
					break;
				}
				if (localAppitem.isInstalled()) {
					menu.add(Menu.NONE, 19, Menu.NONE, R.string.ctx_uninstall);
					break;
				}
				menu.add(Menu.NONE, 18, Menu.NONE, R.string.ctx_install);
				break;
			}
			default:
				break;
			}
		} catch (Exception e) {
			Logger.error("Chatroulette", "ERROR in onCreateContextMenu", e);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		// A buddy is looked up only for the hint and icon panels. On other panels it stays null
		// and only the app and unbind items apply.
		Buddy buddy = null;
		try {
			switch (panelController.getCurrentPanelId()) {
			case android.R.id.hint: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				buddy = panelController.getBuddy(info);
				break;
			}
			case android.R.id.icon: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				buddy = buddyAdapter.getBuddy(info.position);
				break;
			}
			default:
				break;
			}
			switch (item.getItemId()) {
			case 1: 
				ProfileActions.viewProfile(this, buddy);
				break;
			case 3:
				session.addBuddy(buddy.getId());
				break;
			case 4:
				ProfileActions.sendGift(this, buddy, null);
				break;
			case 5:
				session.setBlocked(buddy.getId(), true);
				break;
			case 6: {
				// On tab 8585852, a contact that isUserId accepts cannot be deleted and a message
				// is shown instead; any other contact is removed through the session. On other
				// tabs the buddy is dropped from the session list and from the adapter.
				if (panelController.getCurrentTabId() == 8585852) {
					if (AppUtils.isUserId(buddy.getId())) {
						AppUtils.showMessage(R.string.error_can_not_delete_support, this);
					} else {
						session.removeContact(buddy.getId());
					}
				} else {
					session.removeFromList(buddy);
					buddyAdapter.remove(buddy);
				}
				break;
			}
			case 7:
				session.setBlocked(buddy.getId(), false);
				break;
			case 10:
				// The map item selects the buddy for the closeButton panel. From the buddy panel
				// it first switches to the hint panel.
				if (panelController.getCurrentPanelId() == android.R.id.hint) {
					selectBuddy(findViewById(android.R.id.closeButton), buddy);
				} else if (panelController.getCurrentPanelId() == android.R.id.icon) {
					onClick(findViewById(android.R.id.hint));
					selectBuddy(findViewById(android.R.id.closeButton), buddy);
				}
				break;
			case 11:
				ProfileActions.addShortcut((Context) this, buddy);
				break;
			case 12:
				ProfileActions.setReportTarget(buddy.getId());
				ProfileActions.createReportAbuseDialog(this).show();
				break;
			case 17: { 
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
				.getMenuInfo();
				appListAdapter
						.getAppItem(info.position)
						.launch(this);
				break;
			}
			case 18: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				ProfileActions.installApp(this,
						appListAdapter
								.getAppItem(info.position).getPackageName());
				break;
			}
			case 19: {
				AdapterView.AdapterContextMenuInfo info = (AdapterView.AdapterContextMenuInfo) item
						.getMenuInfo();
				ProfileActions
						.uninstallApp(this,
								appListAdapter
										.getAppItem(info.position).getPackageName());
				break;
			}
			case 29: {
				session.unbindSecondarySocialAccount(new UnbindSecondaryListener(this));
				break;
			}
			case 30: {
				session.unbindPrimarySocialAccount(new UnbindPrimaryListener(this));
				break;
			}
			default:
				break;
			}
		} catch (Exception ex) {

		}
		// Always returns true, even when an item's handler throws.
		return true;
	}

	@Override
	protected Dialog onCreateDialog(int id) {
		// Forwards with a null bundle, so every dialog here is built from fields such as
		// shareText, not from arguments.
		return onCreateDialog(id, null);
	}

	@Override
	protected Dialog onCreateDialog(int id, Bundle bundle) {
		Dialog dialog = null;
		// The framework calls this only the first time an id is shown, unless removeDialog drops
		// it, as dismissUpdateDialog does for D_BEGIN_UPDATE.
		switch (id) {
		case D_BACK: {
			dialog = new ExitDialog(this);
			break;
		}
		case D_UPDATE_AVATAR: {
			dialog = ProfileActions.createAvatarDialog(this, session);
			break;
		}
		case D_SPEAK:
			dialog = DialogFactory.createSpeakDialog((Activity) this);
			break;
		case D_BEGIN_UPDATE: {
			dialog = new UpdateProgressDialog(this);
			break;
		}
		case D_UPDATE: {
			dialog = new AlertDialog.Builder(this).setTitle(getString(R.string.title_select_action))
					.setMessage(getString(R.string.prompt_update_available))
					.setPositiveButton(R.string.update, new UpdateConfirmListener(this))
					.setNegativeButton(R.string.later, new UpdateLaterListener(this)).create();
			break;
		}
		case D_ADD2FRIENDS_FOR_PHOTOREQUEST: {
			dialog = new AddFriendsDialog(this);
			break;
		}
		case D_SUSPENDED: {
			// The suspension dialog shows the user's id in its title and cannot be cancelled, so
			// only its OK button closes it.
			dialog = new AlertDialog.Builder(this).setTitle("ID " + AppPrefs.getHiNo(this))
					.setMessage(getString(R.string.sys_msg_account_suspended, AppUtils.getSupportEmail()))
					.setPositiveButton(R.string.ok, new SuspendedConfirmListener(this))
					.setCancelable(false).create();
			break;
		}
		case D_REFERRAL:
			dialog = ProfileActions.createShareDialog(this, shareText);
			break;
		case D_OPEN_VOICE_CALL:
			dialog = DialogFactory.createVoiceCallDialog(this);
			break;
		case D_SHOUT:
			dialog = new ShoutDialog(this);
			break;
		case D_SEARCH:
			dialog = new SearchDialog(this);
			break;
		case D_EVENT:
			dialog = new AlertDialog.Builder(this).setMessage(getString(R.string.sys_msg_prompt_daily_bonus))
					.setPositiveButton(R.string.ok, new DailyBonusConfirmListener(this))
					.setNegativeButton(R.string.later, new DailyBonusLaterListener(this))
					.create();
			break;
		case D_SELECT_IMAGE: {
			dialog = new AlertDialog.Builder(this).setTitle(R.string.hint_upload_real_avatar)
					.setItems(R.array.select_media, new SelectMediaListener(this)).create();
			break;
		}
		default:
			dialog = null;
			break;
		}
		return dialog;
	}

	@Override
	public boolean onSearchRequested() {
		// Returning false ignores the search key, so search opens only from the menu or its view.
		return false;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) { 
		// Key presses are ignored while the activity is paused.
		if (!resumed) {
			return false;
		}
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK: {
			// Back opens the exit dialog instead of finishing the activity.
			showDialog(D_BACK);
			return true;
		}
		case KeyEvent.KEYCODE_VOLUME_UP: {
			// The volume keys always adjust the music stream and show the system volume UI.
			AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_RAISE, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		case KeyEvent.KEYCODE_VOLUME_DOWN: {
			AudioManager audiomanager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audiomanager.adjustStreamVolume(AudioManager.STREAM_MUSIC,
					AudioManager.ADJUST_LOWER, AudioManager.FLAG_SHOW_UI);
			return true;
		}
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) { 
		if (!resumed) {
			return false;
		}
		return super.onKeyUp(keyCode, event);
	}
	
	/**
	 * Clears the selected buddy in both the controller and the session, then selects the panel for
	 * the given view.
	 */
	private void resetSelection(View view) {
		panelController.setSelectedBuddy((Buddy) null);
		IMWrap.getInstance().clearSelection();
		releaseView(view);
	}

	/**
	 * Marks the buddy as selected, then selects the panel for the given view. The map context item
	 * uses it.
	 */
	private void selectBuddy(View view, Buddy buddy) {
		panelController.setSelectedBuddy(buddy);
		buddy.getLocation();
		releaseView(view);
	}

	private void releaseView(View view) {
		panelController.selectPanel(view);
	}
	
	/**
	 * Removing the dialog, not just dismissing it, drops the cached progress dialog, so the next
	 * showDialog builds a new one. The window hidden in onCreate is then shown.
	 */
	final void dismissUpdateDialog() {
		try {
			removeDialog(D_BEGIN_UPDATE);
			setWindowVisibility(View.VISIBLE);
		} catch (Exception e) {

		}
	}

	/**
	 * Null until the buddy panel has been created.
	 */
	public final BuddyAdapter getBuddyAdapter() {
		return buddyAdapter;
	}
}
