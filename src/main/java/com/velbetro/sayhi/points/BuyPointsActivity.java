/*
 * A two-tab screen for buying points, VIP or a monthly plan, and for earning free points through
 * tasks. A ViewPager fed by PagerAdapter creates PageFragments: tab 0 shows StoreAdapter rows, and
 * tab 1 shows TaskAdapter rows and registers that adapter on the activity so bonus data fetched
 * later can refresh it. Purchases go through showPaymentChooser, which passes a product id to
 * ChinaServices.payWeChat or payAlipay. The action-bar subtitle shows the balance read from
 * ServiceStub.points, refreshed in onStart, onRestart and onActivityResult and by a broadcast
 * receiver registered between onStart and onStop. WeChat responses reach onResp and are passed on
 * with an AuthCallback.
 */
package com.velbetro.sayhi.points;

import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import app.dialog.DialogFactory;
import app.request.JsonRequest;
import b.d.a.c.request.GetBindRequest;
import app.request.misc.FreePointsStatRequest;
import app.ui.widget.DividerDecoration;
import app.util.Logger;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.UserProfile;
import com.teldavex.luckyrotatetest.LuckyRotateTestActivity;
import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.profile.MyProfileActivity;
import com.velbetro.sayhi.profile.ProfileViewController;
import com.velbetro.sayhi.wxapi.WxLoginHelper;

import common.china.ChinaServices;
import common.customview.CrossfadeDrawable;
import common.customview.CustomAlertBuilder;
import common.customview.SlidingTabLayout;
import common.customview.TaggedViewHolder;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.Locale;

/**
 * Implements IWXAPIEventHandler so that wxApi.handleIntent in onCreate and onNewIntent can deliver
 * WeChat requests and responses to onReq and onResp.
 */
public class BuyPointsActivity extends SwipeActionBarActivity implements IWXAPIEventHandler {

    public static final int ZERO_VALUE;


	static {
		ZERO_VALUE = 0;
	}

	/**
	 * Free-point rewards from FreePointsStatRequest, indexed 0 = "k", 1 = "d", 2 = "img", 3 = "u".
	 * Stays null until one fetch succeeds, and TaskAdapter hides the reward flags while it is
	 * null. It is assigned from an executor thread.
	 */
	private int[] bonusValues = null;
	/**
	 * Set on the UI thread when a fetch is queued and cleared in that fetch's finally block, so
	 * repeated drags don't queue a second request while one is running.
	 */
	private volatile boolean bonusFetching = false;
	private PagerAdapter pagerAdapter;
	private SlidingTabLayout slidingTabs;
	private ViewPager viewPager;

	/**
	 * Last balance shown in the subtitle; the receiver compares it with ServiceStub.points so the
	 * subtitle is rewritten only when the balance changes.
	 */
	private int points;
	/**
	 * True between onResume and onPause; while false the receiver drops "chrl.aem" broadcasts.
	 */
	boolean resumed = true;

	/**
	 * Set by the task tab's PageFragment once its view is created. While it is null, a finished
	 * bonus fetch skips the refresh and the adapter reads bonusValues when it first binds.
	 */
	private TaskAdapter taskAdapter;
	/**
	 * Created in onCreate; TaskAdapter passes it to WxLoginHelper.requestWeChatAuth for the WeChat
	 * binding task.
	 */
	public IWXAPI wxApi;
	
	/**
	 * Page for either tab: the "chrl.dt" argument set by PagerAdapter.getItem picks the adapter, 0
	 * for the store and any other value for tasks. It must be hosted by a BuyPointsActivity,
	 * because getActivity() is cast to it.
	 */
	public static class PageFragment extends Fragment {
		private RecyclerView recyclerView;
		public PageFragment() { }
		@Override
		public View onCreateView(LayoutInflater inflater,
				ViewGroup container, Bundle savedInstanceState) {
			// The layout root is itself the RecyclerView, so the inflated view is cast directly.
			final View v = inflater.inflate(R.layout.fragment_more, container, false);
			recyclerView = (RecyclerView) v;
			recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
			recyclerView.addItemDecoration(new DividerDecoration(getActivity(), RecyclerView.VERTICAL));
			return v;
		}

		@Override
		public void onViewCreated(View view,
				Bundle savedInstanceState) {
			super.onViewCreated(view, savedInstanceState);

			// PagerAdapter.getItem always sets this argument; a missing key defaults to 0 and
			// shows the store.
			if (getArguments().getInt("chrl.dt", 0) == 0) {
				final StoreAdapter adapter = new StoreAdapter((BuyPointsActivity) getActivity());
				recyclerView.setAdapter(adapter);
			} else {
				TaskAdapter adapter = new TaskAdapter((BuyPointsActivity) getActivity());
				((BuyPointsActivity) getActivity()).taskAdapter = adapter;
				recyclerView.setAdapter(adapter);	
			}

		}
	}

	/**
	 * Supplies two pages, position 0 the store and position 1 the tasks, each a PageFragment
	 * tagged with its position.
	 */
	public class PagerAdapter extends FragmentPagerAdapter {

        private final BuyPointsActivity activity;
        private Fragment currentFragment;

        public PagerAdapter(BuyPointsActivity a) {
            super(a.getSupportFragmentManager());
            this.activity = a;
        }

		@Override
		public int getCount() {
			// Must agree with PageFragment, which treats every non-zero position as the task page.
			return 2;
		}

		@Override
		public CharSequence getPageTitle(int position) {
			Locale l = Locale.getDefault();
			if (position == 0) {
				// Only the store title is upper-cased, using the default locale; the second title
				// is shown exactly as defined.
				return this.activity.getString(R.string.store).toUpperCase(l);
			}
			return this.activity.getString(R.string.buy_points);
		}

		@Override
		public void setPrimaryItem(ViewGroup container, int position,
				Object object) {   
            if (currentFragment != object){
                currentFragment = (Fragment)object;
            }
			super.setPrimaryItem(container, position, object);
		}

		@Override
		public Fragment getItem(int i) { 			
			// FragmentPagerAdapter calls this only when it has no fragment for the position yet,
			// and the bundle is how the new page learns which content to show.
			Fragment fragment = new PageFragment();
			Bundle bundle = new Bundle();
			bundle.putInt("chrl.dt", i);
			fragment.setArguments(bundle);
			return fragment;
		}

	}

	/**
	 * Lists the monthly plan lengths in black text, with a discount drawable on the right of rows
	 * 1 to 3 (discount_10, discount_20, discount_50) and none on row 0.
	 */
	class PlanAdapter extends ArrayAdapter<String> {

		private final LayoutInflater mInflater;
		private final int mResId;
		private final String[] mPlanNames;
		
		public PlanAdapter(AppCompatActivity ctx, int resId, String[] names) {
			super(ctx, resId, names);
			mInflater = ctx.getLayoutInflater();
			mResId = resId;
			mPlanNames = names;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			TextView TV;
			// Text colour is set only when a row is inflated; the drawable is set on every call
			// because a recycled row may still carry another row's badge.
			if (convertView == null) {		
				TV = (TextView) mInflater.inflate(mResId, parent, false);
				TV.setTextColor(0xFF000000);
				convertView = TV;
			} else {
				TV = (TextView) convertView;
			}
			switch(position) {
			case 0:
				TV.setCompoundDrawablesWithIntrinsicBounds(0, 0,0,0);
				break;
			case 1:
				TV.setCompoundDrawablesWithIntrinsicBounds(0, 0,R.drawable.discount_10,0);
				break;
			case 2:
				TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discount_20,0);
				break;
			case 3:
				TV.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.discount_50,0);
				break;
			}
			TV.setText(mPlanNames[position]);
			return convertView;
		}
	}
	
	/**
	 * Opens the plan list. The order of items must match AppConfig.planProducts, because the
	 * tapped position selects the product passed to the payment chooser.
	 */
	private void showMonthlyPlanDialog() {
		View v = this.getLayoutInflater().inflate(R.layout.dialog_monthly_plan, null, false);
		v.setBackgroundColor(0xFFE7E7E7);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(R.string.chat_freely_monthly_service);
		builder.setView(v);
		// The dialog is created before the list is filled; since it holds the same view, the
		// adapter set afterwards still shows.
		final Dialog dialog = builder.create();
		final ListView listView = (ListView) v.findViewById(android.R.id.list);
		final String[] items = new String[] {
				this.getString(R.string.month_1),
				this.getString(R.string.month_3),
				this.getString(R.string.month_6),
				this.getString(R.string.month_12),
		};
		listView.setAdapter(new PlanAdapter(this, R.layout.simple_list_item, items));
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			 
			 @Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
					// Rows 0 to 2 use the planProducts entry at the same index, and the default
					// branch covers the last row, index 3.
					switch(position) {
					case 0:
						showPaymentChooser(BuyPointsActivity.this, AppConfig.planProducts[0]);
						break;
					case 1:
						showPaymentChooser(BuyPointsActivity.this, AppConfig.planProducts[1]);
						break;
					case 2:
						showPaymentChooser(BuyPointsActivity.this, AppConfig.planProducts[2]);
						break;
					default:
						showPaymentChooser(BuyPointsActivity.this, AppConfig.planProducts[3]);
						break;
					}
			}
		});
		dialog.show();
	}

	/**
	 * Eight rows: VIP, the monthly plan, five point packs from points_10000 down to points_100,
	 * and a trailing empty entry drawn as the level summary (view type 0). onClick identifies a
	 * row by the position stored as its view tag.
	 */
	static class StoreAdapter extends   RecyclerView.Adapter  implements View.OnClickListener {
		

		private final BuyPointsActivity activity;
		private final String[] items;
		private final LayoutInflater inflater;

		
		StoreAdapter (final BuyPointsActivity c) {
			activity = c;
			inflater = c.getLayoutInflater();
			items  = new String[] {
					"VIP",
					activity.getString(R.string.chat_freely_monthly_service),
					activity.getString(R.string.points_10000),  
					activity.getString(R.string.points_5000),
					activity.getString(R.string.points_1000), 
					activity.getString(R.string.points_500),
					activity.getString(R.string.points_100),
					"",
			};
		}
		
		
		
		@Override
		public int getItemViewType(int position) {
			// Only the last position uses type 0, the level layout; every other position is a
			// product row of type 1.
			if (position == (items.length -1 )) {
				return 0;
			} 
			return 1;
		}
		
		
		@Override
		public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
			final TaggedViewHolder h = (TaggedViewHolder) holder;
			// The level row is fully built in onCreateViewHolder and needs no binding.
			if(this.getItemViewType(position) == 0) {
				return;
			}
			final ViewGroup vg = (ViewGroup) h.itemView;
			// onClick reads this tag to know which row was tapped, so it must be reset on each
			// bind as holders are recycled.
			vg.setTag(position);
			final TextView textView = (TextView) vg.getChildAt(0);
			final TextView valueText = (TextView) vg.getChildAt(1);
			
			textView.setText(items[position]);
			// Rows are matched by distance from the end: with 8 items, position 6 (length - 2) is
			// the points_100 row and position 0 (length - 8) is VIP. Each row gets a badge from
			// Buddy.getRoyalDrawable for a fixed value, and the packs get discount flags that grow
			// with pack size.
			if(position == items.length - 2) {
				// The smallest pack has no discount, so its flag is hidden; the other branches set
				// the flag visible again because holders are reused.
				valueText.setVisibility(View.GONE);
				textView.setCompoundDrawablesWithIntrinsicBounds(Buddy.getRoyalDrawable(activity, 0, 100), null, null, null);
			} else if (position == items.length - 3) {
				valueText.setVisibility(View.VISIBLE);
				valueText.setBackgroundResource(R.drawable.discount_10);
				textView.setCompoundDrawablesWithIntrinsicBounds(Buddy.getRoyalDrawable(activity, 0, 550), null, null, null);
			} else if (position == items.length - 4) {
				valueText.setVisibility(View.VISIBLE);
				valueText.setBackgroundResource(R.drawable.discount_20);
				textView.setCompoundDrawablesWithIntrinsicBounds(Buddy.getRoyalDrawable(activity, 0, 1200), null, null, null);
			} else if (position == items.length - 5) {
				valueText.setVisibility(View.VISIBLE);
				valueText.setBackgroundResource(R.drawable.discount_30);
				textView.setCompoundDrawablesWithIntrinsicBounds(Buddy.getRoyalDrawable(activity, 0, 6600), null, null, null);
			} else if (position == items.length - 6) {
				valueText.setVisibility(View.VISIBLE);
				valueText.setBackgroundResource(R.drawable.discount_50);
				textView.setCompoundDrawablesWithIntrinsicBounds(Buddy.getRoyalDrawable(activity, 0, 15000), null, null, null);
			} else if (position == items.length - 7) {
				valueText.setVisibility(View.VISIBLE);
				// The plan flag switches between its normal and disabled images on
				// Buddy.isSeenRecently for the user's type, the same test onClick uses to refuse
				// the plan dialog.
				valueText.setBackgroundResource(Buddy.isSeenRecently(IMWrap.getInstance().getMyUserType()) ? R.drawable.monthly_plan_normal : R.drawable.monthly_plan_disabled);
				textView.setCompoundDrawablesWithIntrinsicBounds(Buddy.getRoyalDrawable(activity, 0, 12000), null, null, null);
			} else if (position == items.length - 8) {
				valueText.setVisibility(View.VISIBLE);
				// The VIP row's flag is a CrossfadeDrawable pair from Buddy.getDiamondBigPair,
				// reset after it is set as the background.
				final CrossfadeDrawable toggle = Buddy.getDiamondBigPair(activity);
				valueText.setBackgroundDrawable(toggle);
				textView.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getDrawableOrNull(activity, R.drawable.z_diamond_normal), null, null, null);
				toggle.reset();
			}
		}




		@Override
		public int getItemCount() {
			return items.length;
		}

		
		@Override
		public void onClick(View v) {
			final String pid;
			// The tag holds the position set in onBindViewHolder. Positions 2 to 6 map to
			// AppConfig.pointProducts in reverse order; for example position 2, the points_10000
			// row, uses index 4, and position 6 uses index 0.
			switch((Integer) v.getTag()) {
			case 0:
				ActivityHelper.openVip(activity);
				return;
			case 1:
				// VIP users, and users for whom Buddy.isSeenRecently holds, get a toast instead of
				// the plan dialog.
				if (IMWrap.getInstance().isVip()) {
					AppUtils.showToast(activity, R.string.vip_already);
				} else {
					if (Buddy.isSeenRecently(IMWrap.getInstance().getMyUserType())) {
						AppUtils.showToast(activity, R.string.monthly_plan_user_already);
					} else {
						activity.showMonthlyPlanDialog();
					}
				}
				return;
			case 2:
				pid = AppConfig.pointProducts[4];
				break;
			case 3:
				pid = AppConfig.pointProducts[3];
				break;
			case 4:
				pid = AppConfig.pointProducts[2];
				break;
			case 5:
				pid = AppConfig.pointProducts[1];
				break;
			case 6:
				pid = AppConfig.pointProducts[0];
				break;
			// Any other tag gives an empty id, which the length check below turns into a no-op.
			default:
				pid =  "";
				break;
			}
			if (pid.length() == 0) {
				return;
			}
			BuyPointsActivity.showPaymentChooser(activity, pid);
		}
		
		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

			// The level row is built once from the balance at creation time; binding never updates
			// it.
			if (viewType == 0) {
				final View v = inflater.inflate(R.layout.buy_points_include_pts_hint_layout, parent, false);
				IMWrap.getInstance();
				final int points = ServiceStub.points;
				final View starL = v.findViewById(android.R.id.icon1);
				final View starR = v.findViewById(android.R.id.icon2);
				final SeekBar levelBar = (SeekBar) v.findViewById(android.R.id.button3);
				// Disabled so the bar only shows progress and can't be dragged.
				levelBar.setEnabled(false);
				// starL shows the badge for the current balance and starR the badge for lvInfo[0].
				final int lvInfo[] = Buddy.getLevelBounds(points);
				starL.setBackgroundDrawable(Buddy.getRoyalDrawable(activity, 0, points));
				starR.setBackgroundDrawable(Buddy.getRoyalDrawable(activity, 0, lvInfo[0]));
				// Progress is 100 minus the gap between lvInfo[0] and the balance, as a percentage
				// of lvInfo[1], with integer division. For example, points 300 and lvInfo {500,
				// 400} give 100 - 200*100/400 = 50.
				levelBar.setProgress( 100 - (lvInfo[0] - points) * 100 / lvInfo[1]);
				return new TaggedViewHolder(v);
			} else {
				ViewGroup vg  = (ViewGroup) inflater.inflate(R.layout.buy_points_item_with_flag, parent, false);
				ThemeUtils.applySpinnerTint(vg);
				((TextView) (vg.getChildAt(0))).setTextColor(0x8F000000);
				RecyclerView.ViewHolder h = new TaggedViewHolder(vg);
				// Every product row shares this adapter as its click listener; onClick tells the
				// rows apart by their view tag.
				vg.setOnClickListener(this);
				return h;
			}
		}
		

	}

	/**
	 * Rows for free-point tasks. Both binding and clicks identify a task by comparing its label
	 * with the string resources, not by position, so the labels must stay distinct.
	 */
	static class TaskAdapter extends  RecyclerView.Adapter implements View.OnClickListener {

		private final BuyPointsActivity activity;
		private final String[] items;
		private final LayoutInflater inflater;

		
		TaskAdapter (final BuyPointsActivity c) {
			activity = c;
			inflater = c.getLayoutInflater();
			items  = new String[] {
				activity.getString(R.string.daily_bonus),
				activity.getString(R.string.phone_contacts_import_title),
				activity.getString(R.string.complete_profile),
				activity.getString(R.string.title_bind_email),
				activity.getString(R.string.bind_wechat),
				activity.getString(R.string.bind_weibo),
				activity.getString(R.string.verify_avatar),
			};
		}
		
		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final TaggedViewHolder h = (TaggedViewHolder) holder;
			final ViewGroup vg = (ViewGroup) h.itemView;
			vg.setTag(position);
			final TextView textView = (TextView) vg.getChildAt(0);
			final String item = items[position];
			textView.setText(item);
			final TextView valueText = (TextView) vg.getChildAt(1);

			// Daily bonus has no reward flag.
			if (item.equals(activity.getString(R.string.daily_bonus))) {
				valueText.setVisibility(View.GONE);
			} else if (item.equals(activity.getString(R.string.complete_profile))) {		
				// While bonusValues is null the flag stays hidden. Once it is loaded, 0 means the
				// task is done and any other value is shown as a reward; for example, 30 becomes
				// "+30P".
				if (activity.bonusValues != null) {
					valueText.setVisibility(View.VISIBLE);
					int v = activity.bonusValues[3];
					if (v == 0) {
						valueText.setText(R.string.completed);
					} else {
						valueText.setText("+" + v + "P");
					}
				} else {
					valueText.setVisibility(View.GONE);
				}
			} else if (item.equals(activity.getString(R.string.title_bind_email))) {	
				if (activity.bonusValues != null) {
					valueText.setVisibility(View.VISIBLE);
					IMWrap.getInstance();
					// Email binding reads ServiceStub.score rather than bonusValues and shows a
					// fixed +50P; bonusValues only controls whether the flag is visible.
					if (Buddy.isVerifiedPro(ServiceStub.score)) {
						valueText.setText(R.string.completed);
					} else {
						valueText.setText( "+50P");
					}
				} else {
					valueText.setVisibility(View.GONE);
				}
			} else  if (item.equals(activity.getString(R.string.bind_wechat))) {
				if (activity.bonusValues != null) {
					valueText.setVisibility(View.VISIBLE);

					int v = activity.bonusValues[0];
					if (v == 0) {
						valueText.setText(R.string.completed);
					} else {
						valueText.setText("+" + v + "P");
					}
				} else {
					valueText.setVisibility(View.GONE);
				}
			} else  if (item.equals(activity.getString(R.string.bind_weibo))) {
				if (activity.bonusValues != null) {
					valueText.setVisibility(View.VISIBLE);
					int v = activity.bonusValues[1];
					if (v == 0) {
						valueText.setText(R.string.completed);
					} else {
						valueText.setText("+" + v + "P");
					}
				} else {
					valueText.setVisibility(View.GONE);
				}
			} else if (item.equals(activity.getString(R.string.verify_avatar))) {
				if (activity.bonusValues != null) {
					valueText.setVisibility(View.VISIBLE);
					int v = activity.bonusValues[2];
					if (v == 0) {
						valueText.setText(R.string.completed);
					} else if (v == -1) {
						valueText.setText(R.string.pending);
					} else {
						valueText.setText("+" + v + "P");
					}
				} else {
					valueText.setVisibility(View.GONE);
				}
			} else if (item.equals(activity.getString(R.string.phone_contacts_import_title))) {
				valueText.setVisibility(View.VISIBLE);
				// The contacts task always shows the fixed "100+" flag.
				valueText.setText("100+");
			}
		}
		
		@Override
		public int getItemCount() {
			// the last entry (avatar verification) is not listed
			return 6;
		}

		
		@Override
		public void onClick(View view) {

            IMWrap.getInstance();
            // Email binding has three cases based on the score: verified does nothing; with the
            // premium flag, the bound email is looked up, first in prefs and otherwise through
            // GetBindRequest, and shown in the already-bound dialog; otherwise the bind dialog
            // opens.
            final long score = ServiceStub.score;
            final String item = items[(Integer) view.getTag()];
            if (item.equals(activity.getString(R.string.title_bind_email))) {
                if (Buddy.isVerifiedPro(score)) {

                } else if (Buddy.isPremiumFlag(score)) {
                    new Thread(new Runnable(){

                        @Override
                        public void run() {
                            String bindEmail = AppPrefs.getEmail(activity);
                            if (bindEmail == null || bindEmail.length() == 0) {
                                // The request runs on its own thread; a result of 0 counts as
                                // success, and the email it returns is shown in the dialog on the
                                // UI thread.
                                final GetBindRequest request = new GetBindRequest(ServiceStub.hiNo, 1);
                                if (request.execute() == 0) {
                                    activity.runOnUiThread(new Runnable(){
                                        @Override
                                        public void run() {

                                            DialogFactory.createAlreadyBoundDialog(activity, request.getEmail()).show();
                            
                                        }
                                    });
                                } else {

                                    AppUtils.showToast(activity, R.string.error_try_later);
                                }
                            } else {
                                final String finalBindEmail = bindEmail;
                                activity.runOnUiThread(new Runnable(){
                                    @Override
                                    public void run() {
                                        DialogFactory.createAlreadyBoundDialog(activity, finalBindEmail).show();
                        
                                    }
                                });
                            }

                        }

                    }).start();

                } else {
                    Dialog dialog = DialogFactory.createBindEmailDialog(activity);

                    dialog.show();
                }
            } else if (item.equals(activity.getString(R.string.bind_wechat))) {
                IMWrap.getInstance();
                UserProfile userProfile = ServiceStub.myProfile;
                // WeChat auth is requested only when the profile is loaded and Buddy.isExtraBound
                // reports false for its serial number; a SendAuth response delivered to this
                // activity is handled in onResp.
                if (userProfile != null && !Buddy.isExtraBound(userProfile.serialNumber)) {
                    WxLoginHelper.getInstance();
                    WxLoginHelper.requestWeChatAuth(activity, activity.wxApi);
                }
            } else if (item.equals(activity.getString(R.string.bind_weibo))) {
               IMWrap.getInstance();
               UserProfile userProfile = ServiceStub.myProfile;
               if (userProfile != null) {
                   // If Buddy.isWeiboBound is true, ChinaServices.loginWeibo is started; otherwise
                   // fetchWeiboUid is called with the user's hiNo. Without a loaded profile
                   // nothing happens.
                   if (Buddy.isWeiboBound(userProfile.serialNumber)) {
    
                       ChinaServices.loginWeibo(activity);
                   } else {
    
                       ChinaServices.fetchWeiboUid(activity, ServiceStub.hiNo);
                   }

                }

            } else if (item.equals(activity.getString(R.string.daily_bonus))) {
                
                Intent intent = new Intent(activity, LuckyRotateTestActivity.class);
                intent.putExtra("chrl.dt", false);
                // Request code 157 comes back through onActivityResult, which re-reads
                // ServiceStub.points for the subtitle unless a Weibo result is pending.
                activity.startActivityForResult(intent, 157);

            } else if (item.equals(activity.getString(R.string.complete_profile))) {
                Intent intent = new Intent(activity, MyProfileActivity.class);
                // The "chrl.dt7" extra is set to true for MyProfileActivity.
                intent.putExtra("chrl.dt7", true);
                activity.startActivity(intent);
                Navigator.applySlideTransition(activity);

            } else if (item.equals(activity.getString(R.string.verify_avatar))) {
                IMWrap.getInstance();
                ActivityHelper.openVerification(activity);
            } else if (item.equals(activity.getString(R.string.phone_contacts_import_title))) {
                ActivityHelper.openContactsFinder(activity);
            }
		}

		
		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			ViewGroup vg = (ViewGroup) inflater.inflate(R.layout.buy_points_item_with_flag, parent, false);
			ThemeUtils.applySpinnerTint(vg);
			RecyclerView.ViewHolder textViewHolder = new TaggedViewHolder(vg);
			((TextView) (vg.getChildAt(0))).setTextColor(0x8F000000);
			vg.setOnClickListener(this);
			return textViewHolder;
		}
	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		final int id = item.getItemId();
		// The up button finishes through Navigator so the exit transition matches the slide used
		// on entry.
		if (id == android.R.id.home) {
			Navigator.finishWithTransition(this, false);
			return true;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// While ChinaServices.weiboApi is set, the result goes to it and the field is cleared,
			// so it handles a single result. Otherwise the balance is re-read and shown.
			// Exceptions are logged, not thrown.
			if (ChinaServices.weiboApi != null) {
				ChinaServices.weiboApi.handleResult(requestCode, resultCode, data);
				ChinaServices.weiboApi = null;
			} else {
				super.onActivityResult(requestCode, resultCode, data);
				IMWrap.getInstance();
				this.points = ServiceStub.points;
				getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now, String.valueOf(points)));
			}
		} catch (Exception e) {
			Logger.error("BuyPointsActivity", "ERROR in BuyPoints onActResult!!", e);
		}

	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ThemeUtils.inflateThemedLayout(this, R.layout.buy_points);

		viewPager = (ViewPager) findViewById(R.id.viewpager);

		pagerAdapter = new PagerAdapter(this);
		viewPager.setAdapter(pagerAdapter);

		slidingTabs = (SlidingTabLayout) findViewById(R.id.sliding_tabs);
        slidingTabs.setTabLayoutResId(R.layout.fragment_main_tab_view);
		slidingTabs.setViewPager(viewPager);
	

        IMWrap.getInstance();
        // Loads the profile if it isn't there yet, because the WeChat and Weibo tasks do nothing
        // while ServiceStub.myProfile is null.
        if (ServiceStub.myProfile == null) {
            ProfileViewController.fetchMyProfile(this, true, null);
        }

        // bonusValues is always null here, so the listener is always added. The fetch it starts
        // runs on the first drag.
        if (bonusValues == null) {
			viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
				@Override
				public void onPageScrollStateChanged(final int state) {
					switch (state) {
					case ViewPager.SCROLL_STATE_DRAGGING: {
	                    // Ignores drags while data is already present or a fetch is running.
	                    if (bonusValues != null || bonusFetching) {
	                        break;
	                    }
	                    // the free-point rewards are fetched until one fetch succeeds
	                    bonusFetching = true;
	                    ServiceStub.executor.execute(new Runnable(){
	                        @Override
	                        public void run() {
	                            try {
	                                final JsonRequest r = new FreePointsStatRequest();
                                    if (r.execute() == 0) {
                                        // Missing keys count as 0, which the task list shows as
                                        // completed; for example, a response with only k=20 gives
                                        // {20, 0, 0, 0}.
                                        final int[] values = new int[4];
                                        values[0] = r.response.has("k") ? r.response.getInt("k") : 0;
                                        values[1] = r.response.has("d") ? r.response.getInt("d") : 0;
                                        values[2] = r.response.has("img") ? r.response.getInt("img") : 0;
                                        values[3] = r.response.has("u") ? r.response.getInt("u") : 0;
                                        // The array is filled before it is assigned, so readers
                                        // never see a partly filled one.
                                        bonusValues = values;
                                       
                                        // If the task page hasn't been created yet, nothing is
                                        // refreshed; its adapter reads bonusValues when it binds.
                                        if (taskAdapter != null) {
                                            runOnUiThread(new Runnable(){
                                                @Override
                                                public void run() {
                                                        try {
                                                            
                                                                taskAdapter.notifyDataSetChanged();
                                                        } catch(Exception e) {
                                                            e.printStackTrace();
                                                        }
                                      
                                                }
                                                
                                            });
                                            
                                        }
                                        
                                    } 
	                            } catch (Exception e) {
	                                e.printStackTrace();
	                            } finally {
	                                // Cleared on success and on failure, so a later drag can try
	                                // again after a failed or non-zero result.
	                                bonusFetching = false;
	                            }
	                        }
	                    });

	                
					}
						break;
					case 0:
						break;
					}
				}

				@Override
				public void onPageSelected(int value) {

				}

				@Override
				public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

				}
			});
		}

		wxApi = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
		// Passes the launching intent to the WeChat API so a WeChat response that started this
		// activity reaches onReq or onResp.
		wxApi.handleIntent(this.getIntent(), this);
	}


	/**
	 * Static so StoreAdapter and the plan dialog can share it. Option 0 pays with WeChat and any
	 * other choice with Alipay, each given the same product id.
	 */
	public static void showPaymentChooser(final AppCompatActivity activity, final String id) {
		final String[] payOptions = new String[2];
		payOptions[0] = activity.getString(R.string.pay_wechat);
		payOptions[1] = activity.getString(R.string.pay_alipay);
		AlertDialog.Builder b = new CustomAlertBuilder(activity, 0, true).setTitle(R.string.choose_payment_type);
		b.setItems(payOptions, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				if (which == 0) {
					ChinaServices.payWeChat(activity, id);
				} else {
					ChinaServices.payAlipay(activity, id);
				}
			}
		});
		b.show();
	}

	private Dialog createHelpDialog(final int titleResId, final int msgResId) {
		String helpUrl = getString(R.string.help_url);
		if (helpUrl.contains("%lang%") || helpUrl.contains("%region%")) {
			final Locale locale = Locale.getDefault();
			final String language = locale.getLanguage();
			final Locale defLocale = Locale.ENGLISH;
			helpUrl = helpUrl.replace("%lang%", language.toLowerCase(defLocale)).replace("%region%",
					locale.getCountry().toLowerCase(defLocale));
		}

		AlertDialog.Builder b = new AlertDialog.Builder(this);
		b.setTitle(titleResId);
		b.setIcon(android.R.drawable.stat_sys_warning);
		b.setMessage(msgResId);
		// Not cancelable, so only the buttons close it; OK has no listener and just dismisses.
		b.setCancelable(false);
		b.setPositiveButton(android.R.string.ok, null);
		b.setNegativeButton(R.string.learn_more, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(final DialogInterface dialog, final int which) {
			}
		});

		return b.create();
	}

	@Override
	protected Dialog onCreateDialog(final int id) {
		// Id 1 gives the connection help dialog and id 2 the billing help dialog; any other id
		// returns null.
		switch (id) {
		case 1: {
			return createHelpDialog(R.string.cannot_connect_title, R.string.cannot_connect_message);
		}
		case 2: {
			return createHelpDialog(R.string.billing_not_supported_title, R.string.billing_not_supported_message);
		}
		}
		return null;
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the new intent, which onStart then checks for the
		// monthly plan extra.
		setIntent(intent);
		wxApi.handleIntent(intent, this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		// From here on the receiver ignores "chrl.aem" error broadcasts.
		resumed = false;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Shows the cached balance; onStart, which follows, re-reads ServiceStub.points.
		getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now, String.valueOf(this.points)));
	}

	@Override
	protected void onRestoreInstanceState(final Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume() {
		resumed = true;
		super.onResume();
	}

	@Override
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	private final IntentFilter receiverFilter;
	
	/**
	 * The filter is built once per instance and registered with pointsReceiver in each onStart.
	 */
	public BuyPointsActivity() {
		final IntentFilter filter = new IntentFilter();
		filter.addAction("chrl.aem");
		filter.addAction("chrl.pcd");
		filter.addAction("chrl.pts.chnd");
		receiverFilter = filter;
	}
	
	@Override
	public void onReq(BaseReq req) {
		
	}

	@Override
	public void onResp(final BaseResp resp) {
		// Responses are ignored on a fresh install. Otherwise only a successful (errCode 0)
		// SendAuth response is used, and its code goes to IMWrap.bindFacebook with an AuthCallback
		// that toasts the result code.
		if (AppPrefs.isFreshInstall(this)) {
			return;
		}
		if (resp.errCode == 0) {
			if (resp.getType() == ConstantsAPI.COMMAND_SENDAUTH) {
	               String code = ((SendAuth.Resp) resp).code;
	              
	               IMWrap.getInstance().bindFacebook(this, code, new AuthCallback(this, this));
			}
		}
	}


	private final BroadcastReceiver pointsReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			try {
				String action = intent.getAction();
				if (action.equals("chrl.aem")) {
					if (!resumed) {
						return;
					}
					// Only type 127, the default being -1, dismisses the waiting dialog and shows
					// a retry toast; other types are ignored.
					switch (intent.getIntExtra("chrl.dt", -1)) {
					case 127:
						ActivityHelper.dismissWaitingDialog();
						AppUtils.showToast(BuyPointsActivity.this, R.string.error_try_later);
						break;
					}
				} 
				else if (action.equals("chrl.pcd")) {

                    IMWrap.getInstance();
                    int balance = ServiceStub.points;
                    // Updates the subtitle when the balance differs from the cached one and is not
                    // negative; unlike the branch below, it does not store the new value in
                    // points.
                    if (balance != points && balance  > -1) {

                        getSupportActionBar().setSubtitle(BuyPointsActivity.this.getString(R.string.you_have_points_now, String.valueOf(balance)));
                        ActivityHelper.dismissWaitingDialog();
                    }
				} else if (action.equals("chrl.pts.chnd")) {
					IMWrap.getInstance();
					int p = ServiceStub.points;
					// Here a zero balance is skipped as well as a negative one, and the new value
					// is cached.
					if (p != points && p  > 0) {
						BuyPointsActivity.this.points = p;
                        getSupportActionBar().setSubtitle(BuyPointsActivity.this.getString(R.string.you_have_points_now, String.valueOf(p)));
                        ActivityHelper.dismissWaitingDialog();
					}
				}

			} catch (Exception e) {
			    // A failure still dismisses the waiting dialog so it is not left on screen.
			    ActivityHelper.dismissWaitingDialog();
				Logger.error("BuyPointsActivity", "ERROR in onReceive", e);
			}
		}

	};


	@Override
	protected void onStart() {
		super.onStart();
		// Registered here and unregistered in onStop, so balance broadcasts are handled only while
		// the screen is started.
		registerReceiver(pointsReceiver, receiverFilter);
		IMWrap.getInstance();
		this.points = ServiceStub.points;
		// A negative balance leaves the subtitle unchanged.
		if (this.points > -1) {
			getSupportActionBar().setSubtitle(getString(R.string.you_have_points_now, String.valueOf(this.points)));
		}
		if (this.getIntent() != null && this.getIntent().hasExtra("chrl.dt8")) {
			// The "chrl.dt8" extra opens the plan dialog once; removing it stops a later onStart
			// from reopening it.
			this.getIntent().removeExtra("chrl.dt8");
			showMonthlyPlanDialog();
		}
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(pointsReceiver);
        // Dismissed so no waiting dialog outlives the visible screen.
        ActivityHelper.dismissWaitingDialog();
	}
}
