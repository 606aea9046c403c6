/*
 * A five-page wizard creates a group: choose a plan, pick a place from points of interest near the
 * map centre, then enter a name and a description, and finally choose an image and submit. The
 * static nested fragments cast getActivity() to this activity and write their results into its
 * fields (groupName, groupDescription, selectedPoi, imageUrl). They also drive its shared pager,
 * help menu item and action bar title to move between pages and show "n/4" progress. Image picks
 * return through onActivityResult, and a successful upload stores the returned URL in imageUrl. A
 * broadcast receiver, registered from onStart to onStop, recomputes the VIP flag and redraws the
 * plan page's badge.
 */
package com.velbetro.sayhi;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.MyLocation;

import common.utils.AppUtils;
import common.utils.LocationUtils;
import common.utils.LocationUtils.LocationData;
import common.utils.Navigator;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Holds the wizard state that every page reads or writes, so all pages of one creation flow share
 * a single set of values for as long as this activity lives.
 */
public class GroupCreateActivity extends SwipeActionBarActivity {

	/**
	 * Set in onCreate from the IMWrap singleton and used here only to upload the picked group
	 * image.
	 */
	private IMWrap manager;

	/**
	 * Request codes 991 and 992 with RESULT_OK hand the data to ActivityHelper.uploadAndCrop. Code
	 * 993 with RESULT_OK loads the image bytes and uploads them. Code 993 with result 19522 also
	 * goes to uploadAndCrop, and any other 993 result frees the shared avatar bitmap. Unknown
	 * request codes fall through to the superclass.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 991) {
			if (resultCode == RESULT_OK) {
				ActivityHelper.uploadAndCrop(this, data);
			}
		} else if (requestCode == 992) {
			if (resultCode == RESULT_OK) {
				ActivityHelper.uploadAndCrop(this, data);
			}
		} else if (requestCode == 993) {
			if (resultCode == RESULT_OK) {
				final byte[] imageBytes = AppUtils.loadAvatarBytes(this, data);
				manager.uploadGiftData(imageBytes, new ITaskCallback.Stub() {

					@Override
					public void notifyTask(final int code, final String msg) {
						// View updates and imageUrl must be changed on the UI thread, so the
						// upload result is posted there before it is used.
						GroupCreateActivity.this.runOnUiThread(new Runnable() {

							@Override
							public void run() {
								try {
									if (code == 0) {
										// On success, the message is the uploaded image URL that
										// SubmitFragment later sends, and the same bytes are
										// decoded for the preview. If no upload succeeded,
										// imageUrl is still null at submit time.
										imageUrl = msg;
										((ImageView) findViewById(R.id.iv_title_hint_4)).setImageBitmap(
												BitmapFactory.decodeByteArray(imageBytes, 0, imageBytes.length));
									} else {
										AppUtils.showLongMessage(GroupCreateActivity.this, msg);
									}
								} catch (Exception ignored) {}
							}
						});
					}
				});
			} else if (resultCode == 19522) {
				ActivityHelper.uploadAndCrop(this, data);
			} else {
				// A cancelled or unrecognised result recycles the static avatar bitmap and clears
				// the reference so a later pick starts without it; failures while recycling are
				// ignored.
				if (ActivityHelper.avatarBitmap != null) {
					try {
						ActivityHelper.avatarBitmap.recycle();
						ActivityHelper.avatarBitmap = null;
					} catch (Exception e) {
					}
				}
			}
		} else {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Stays null until onCreateOptionsMenu runs, which is why every page checks it before
	 * retitling the help item.
	 */
	private Menu menu;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The map SDK is initialised with the application context before any MapView is inflated;
		// the location page inflates one later.
		SDKInitializer.initialize(getApplicationContext());
		ThemeUtils.inflateThemedLayout(this, R.layout.zgroup_create);
		final IMWrap iw = IMWrap.getInstance();
		// The VIP flag is derived from the service score here and derived again when the
		// verification broadcast arrives.
		isVip = Buddy.isPremiumFlag(ServiceStub.score);
		manager = iw;
		pagerAdapter = new GroupPagerAdapter(getSupportFragmentManager());
		pager = findViewById(R.id.pager);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {

			@Override
			public void onPageSelected(int arg0) {

			}
		});
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.group_create, menu);
		ThemeUtils.tintMenuIcons(menu);
		this.menu = menu;
		return true;
	}

	// The location page's map view follows this screen's lifecycle; it is made with that page.
	@Override
	protected void onResume() {
		super.onResume();
		if (mapView != null) mapView.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (mapView != null) mapView.onPause();
	}

	@Override
	protected void onDestroy() {
		// The map view is destroyed before the activity itself.
		if (mapView != null) mapView.onDestroy();
		super.onDestroy();
		// Clears the static reference that PlanFragment sets in onCreateView, so the fragment from
		// a destroyed screen is not kept.
		PlanFragment.instance = null;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		// Home closes the screen with its transition. The help item opens the help screen only on
		// the plan page (position 0); on later pages the same item shows "n/4" progress, and a tap
		// is simply consumed.
		if (id == android.R.id.home) {
			Navigator.finishWithTransition(this, false);
			return true;
		} else if (id == R.id.action_group_help) {
			if (pager.getCurrentItem() == 0) {
				startActivity(new Intent(this, GroupHelpActivity.class));
			}
			return true;
		}

		return super.onOptionsItemSelected(item);
	}

	/**
	 * Maps pager positions 0 to 4 to the plan, location, name, description and submit pages.
	 * getCount limits the pager to those five positions, so the null fallback is not reached
	 * through the pager.
	 */
	public static class GroupPagerAdapter extends androidx.fragment.app.FragmentPagerAdapter {
		public GroupPagerAdapter(androidx.fragment.app.FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			switch (position) {
			case 0:
				return new PlanFragment();
			case 1:
				return new LocationFragment();
			case 2:
				return new NameFragment();
			case 3:
				return new DescriptionFragment();
			case 4:
				return new SubmitFragment();
			}
			return null;
		}

		@Override
		public int getCount() {
			return 5;
		}
	}

	/**
	 * URL of the uploaded group image, filled by onActivityResult and read on submit.
	 */
	private String imageUrl;

	/**
	 * Last page: pick an image, step back to the description, or send the collected values to
	 * create the group.
	 */
	public static class SubmitFragment extends Fragment implements View.OnClickListener {

		@Override
		public void onClick(View v) {
			final GroupCreateActivity activity = (GroupCreateActivity) getActivity();
			final int vid = v.getId();
			if (vid == R.id.bt_choose_img) {
				// The picked media comes back through the activity's onActivityResult.
				ActivityHelper.showMediaPicker(activity);
			} else if (vid == R.id.bt_prev_4) {
				// Going back restores the description page and its "3/4" progress and title.
				activity.pager.setCurrentItem(3, true);
				if (activity.menu != null) {
					MenuItem miHelp = activity.menu.findItem(R.id.action_group_help);
					miHelp.setIcon(null);
					miHelp.setTitle("3/4");
				}
				activity.getSupportActionBar().setTitle(R.string.group_description);
			} else if (vid == R.id.bt_submit) {
				// The place must have been chosen by tapping a row on the location page; without
				// it, submission stops with a toast.
				if (activity.selectedPoi == null) {
					AppUtils.showShortMessage(activity, activity.getString(R.string.title_location_not_found));
					return;
				}
				// Sends the name, description and image URL stored by earlier steps, plus the
				// region and country of the chosen place.
				IMWrap.getInstance().groupCreate(activity.groupName, activity.groupDescription, activity.imageUrl,
						activity.selectedPoi.region, activity.selectedPoi.country, new ITaskCallback.Stub() {

							@Override
							public void notifyTask(final int code, final String msg) {
								activity.runOnUiThread(new Runnable() {

									@Override
									public void run() {
										try {
											// Code 0 shows a success dialog whose OK button closes
											// the screen. Other codes show the server message, or
											// a generic failure toast when it is null. Codes 1401
											// and 1404 additionally close the screen.
											if (code == 0) {
												DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {

													@Override
													public void onClick(DialogInterface dia, int which) {
														activity.finish();
													}
												};
												androidx.appcompat.app.AlertDialog.Builder builder = new androidx.appcompat.app.AlertDialog.Builder(activity);
												builder.setTitle(R.string.action_succeed);
												builder.setMessage(R.string.group_apply_request_sent);
												builder.setPositiveButton(R.string.ok, listener);
												builder.create().show();
											} else {
												if (msg != null) {
													AppUtils.showShortMessage(activity, msg);
												} else {
													AppUtils.showShortToast(activity, R.string.send_failed);
												}
												if (code == 1401 || code == 1404) {
													activity.finish();
												}
											}
										} catch (Exception ignored) {}
									}
								});
							}
						});
			}
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
			View view = inflater.inflate(R.layout.zgroup_create_4, container, false);
			view.findViewById(R.id.bt_prev_4).setOnClickListener(this);
			view.findViewById(R.id.bt_submit).setOnClickListener(this);
			view.findViewById(R.id.bt_choose_img).setOnClickListener(this);
			return view;
		}
	}

	public static class DescriptionFragment extends Fragment {

		/**
		 * Trims the text. An empty result shows an error toast and stays on the page; otherwise it
		 * hides the keyboard, stores the description and advances to page 4 with "4/4" progress.
		 */
		private void submitDescription(final GroupCreateActivity activity, EditText et) {
			final String description = et.getText().toString().trim();
			if (description.length() > 0) {
				AppUtils.hideKeyboard(activity, et);
				activity.groupDescription = description;
				activity.pager.setCurrentItem(4, true);
				if (activity.menu != null) {
					MenuItem miHelp = activity.menu.findItem(R.id.action_group_help);
					miHelp.setIcon(null);
					miHelp.setTitle("4/4");
				}
				activity.getSupportActionBar().setTitle(R.string.group_choose_image);
			} else {
				AppUtils.showShortToast(activity, R.string.group_error_no_description);
			}
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
			View view = inflater.inflate(R.layout.zgroup_create_3, container, false);
			final GroupCreateActivity activity = (GroupCreateActivity) getActivity();
			final EditText et = (EditText) view.findViewById(R.id.et_group_description);
			ThemeUtils.applyEditTextTint(et);
			// On key-down, Enter, D-pad centre and the 9 key submit and consume the event. Every
			// other key and every key-up is returned unconsumed, so normal typing still reaches
			// the field.
			et.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_9:
							submitDescription(activity, et);
							return true;
						default:
							break;
						}
					}
					return false;
				}
			});
			// Back leads to the name page, restoring its "2/4" progress and title.
			view.findViewById(R.id.bt_prev_3).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.pager.setCurrentItem(2, true);
					if (activity.menu != null) {
						MenuItem miHelp = activity.menu.findItem(R.id.action_group_help);
						miHelp.setIcon(null);
						miHelp.setTitle("2/4");
					}
					activity.getSupportActionBar().setTitle(R.string.group_title);
				}
			});
			view.findViewById(R.id.bt_next_3).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					submitDescription(activity, et);
				}
			});
			return view;
		}
	}

	public static class NameFragment extends Fragment {

		/**
		 * Same rule as the description step: a trimmed empty name is rejected with a toast, and a
		 * non-empty one is stored before moving to page 3.
		 */
		private void submitName(final GroupCreateActivity activity, EditText et) {
			final String name = et.getText().toString().trim();
			if (name.length() > 0) {
				if (activity.menu != null) {
					MenuItem miHelp = activity.menu.findItem(R.id.action_group_help);
					miHelp.setIcon(null);
					miHelp.setTitle("3/4");
				}
				activity.getSupportActionBar().setTitle(R.string.group_description);
				activity.groupName = name;
				activity.pager.setCurrentItem(3, true);
			} else {
				AppUtils.showShortToast(activity, R.string.group_error_no_name);
			}
		}

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
			View view = inflater.inflate(R.layout.zgroup_create_2, container, false);
			final GroupCreateActivity activity = (GroupCreateActivity) getActivity();
			// Back returns to the location page with "1/4" progress.
			view.findViewById(R.id.bt_prev_2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.pager.setCurrentItem(1, true);
					if (activity.menu != null) {
						MenuItem miHelp = activity.menu.findItem(R.id.action_group_help);
						miHelp.setIcon(null);
						miHelp.setTitle("1/4");
					}
					activity.getSupportActionBar().setTitle(R.string.group_choose_location);
				}
			});
			final EditText et = (EditText) view.findViewById(R.id.et_group_name);
			ThemeUtils.applyEditTextTint(et);
			et.setOnKeyListener(new View.OnKeyListener() {

				@Override
				public boolean onKey(View v, int keyCode, KeyEvent event) {
					if (event.getAction() == KeyEvent.ACTION_DOWN) {
						switch (keyCode) {
						case KeyEvent.KEYCODE_ENTER:
						case KeyEvent.KEYCODE_DPAD_CENTER:
						case KeyEvent.KEYCODE_9:
							submitName(activity, et);
							return true;
						default:
							break;
						}
					}
					return false;
				}
			});
			view.findViewById(R.id.bt_next_2).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					submitName(activity, et);
				}
			});
			return view;
		}

	}

	public static class LocationFragment extends Fragment {

		/**
		 * Starts null. Each successful fetch replaces it with the response's token, or an empty
		 * string when none is given, and the next tap on Next sends it, so repeated taps request
		 * further result pages.
		 */
		String nextPageToken = null;

		@Override
		public View onCreateView(final LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
			// The inflater is kept for the adapter's row views.
			View view = inflater.inflate(R.layout.zgroup_create_1, container, false);
			this.inflater = inflater;
			ViewGroup parentViewGroup = container;
			final GroupCreateActivity activity = (GroupCreateActivity) getActivity();
			// the map view is shared across page re-creations, so detach it from its old parent first
			if (activity.mapView == null) {
				activity.mapView = (MapView) inflater.inflate(R.layout.zmapview_group, parentViewGroup, false);
			} else {
				((ViewGroup) activity.mapView.getParent()).removeView(activity.mapView);
			}
			// The map fills the page above the R.id.tmp1 view and is inserted as the root's second
			// child.
			RelativeLayout.LayoutParams rllp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			rllp.addRule(RelativeLayout.ABOVE, R.id.tmp1);
			activity.mapView.setLayoutParams(rllp);
			((ViewGroup) view).addView(activity.mapView, 1);
			return view;
		}

		ListView listView;
		AddressAdapter adapter;
		private LayoutInflater inflater;

		/**
		 * Append-only list of places: results from successive fetches accumulate rather than
		 * replace earlier ones, and every item reports id 0.
		 */
		class AddressAdapter extends BaseAdapter {

			private List<LocationData> items = new ArrayList<LocationData>();

			public LocationData getPoi(int i) {
				return items.get(i);
			}

			public void addItems(List<LocationData> items) {
				this.items.addAll(items);
				notifyDataSetChanged();
			}

			@Override
			public int getCount() {
				return items.size();
			}

			@Override
			public Object getItem(int position) {
				return items.get(position);
			}

			@Override
			public long getItemId(int position) {
				return 0;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// Rows are reused when possible. The first child shows the place's country field
				// and the second the distance from our own location, or "---" while that location
				// is unknown.
				if (convertView == null) {
					convertView = inflater.inflate(R.layout.zgroup_create_item_nearby_addr, parent, false);
				}
				LocationData poi = items.get(position);
				ViewGroup vg = (ViewGroup) convertView;
				((TextView) vg.getChildAt(0)).setText(poi.country);
				String distance = "---";
				MyLocation myLocation = IMWrap.getInstance().getMyLocation();
				if (myLocation != null) {
					distance = LocationUtils.formatDistance(poi.latitude, poi.longitude, myLocation.latitude, myLocation.longitude);
				}
				((TextView) vg.getChildAt(1)).setText(distance);
				return convertView;
			}
		}

		/**
		 * Wiring happens here rather than in onCreateView because these views are looked up
		 * through the activity, which needs the page's views attached.
		 */
		@Override
		public void onViewStateRestored(Bundle savedInstanceState) {
			super.onViewStateRestored(savedInstanceState);
			final GroupCreateActivity activity = (GroupCreateActivity) getActivity();
			MyLocation myLocation = IMWrap.getInstance().getMyLocation();
			final MapView locateMV = (MapView) activity.findViewById(R.id.locate_map_view);
			BaiduMap map = locateMV.getMap();
			map.setMapType(BaiduMap.MAP_TYPE_NORMAL);
			// The map opens at zoom 15, centred on our own location when it is known.
			if (myLocation != null) {
				map.setMapStatus(MapStatusUpdateFactory.newLatLngZoom(new LatLng(myLocation.latitude, myLocation.longitude), 15));
			}

			activity.findViewById(R.id.bt_prev_1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					activity.pager.setCurrentItem(0, true);
					if (activity.menu != null) {
						MenuItem miHelp = activity.menu.findItem(R.id.action_group_help);
						miHelp.setIcon(R.drawable.zask);
						miHelp.setTitle(R.string.plugin_sayhihelp);
					}
					activity.getSupportActionBar().setTitle(R.string.group_create);
				}
			});
			activity.findViewById(R.id.bt_next_1).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The search point is the current centre of the map, so the user aims by
					// panning the map; a waiting dialog covers the request.
					final LatLng mark = locateMV.getMap().getMapStatus().target;
					ActivityHelper.showCancelableWaiting(activity, R.string.please_wait);
					final IMWrap iw = IMWrap.getInstance();
					final double lat = mark.latitude;
					final double lng = mark.longitude;
					ITaskCallback.Stub callback = new ITaskCallback.Stub() {

						@Override
						public void notifyTask(int code, String msg) {
							// The waiting dialog is dismissed whatever the outcome. Only code 0 is
							// parsed, and other codes leave the page as it was.
							ActivityHelper.dismissWaitingDialog();
							if (code == 0) {
								try {
									final JSONObject joData = new JSONObject(msg);
									final List<LocationData> items = new ArrayList<LocationData>();
									String nextPageToken = joData.has("next_page_token") ? joData.getString("next_page_token") : "";
									LocationFragment.this.nextPageToken = nextPageToken;
									final JSONArray joPois = joData.getJSONArray("pois");

									// Each place carries its position as a "lat,lng" string. For
									// example, "39.9,116.4" gives lat 39.9 and lng 116.4, which
									// LocationData receives with longitude first. A malformed
									// entry aborts the whole batch in the outer catch, so nothing
									// is shown.
									for (int i = 0, j = joPois.length(); i < j; i++) {
										final JSONObject joPoi = joPois.getJSONObject(i);
										double lat, lng;
										String location = joPoi.getString("location");
										String[] latlngs = location.split(",");
										lat = Double.parseDouble(latlngs[0]);
										lng = Double.parseDouble(latlngs[1]);
										items.add(new LocationData(lng, lat, joPoi.getString("name"), joPoi.getString("id")));
									}
									// With results, the map is hidden and the list shown and
									// extended; an empty batch only shows a locate-error toast.
									activity.runOnUiThread(new Runnable() {

										@Override
										public void run() {
											try {
												if (items.size() > 0) {
													activity.mapView.setVisibility(View.GONE);
													listView.setVisibility(View.VISIBLE);
													adapter.addItems(items);
												} else {
													AppUtils.showToast(activity, R.string.locate_error);
												}
											} catch (Exception ignored) {}
										}
									});
								} catch (Exception e) {

								}
							}
						}
					};
					// The fetch runs on the shared executor only when logged in and online, using
					// the token as it stands at tap time; otherwise the same callback is passed to
					// ServiceStub.sendErrorCallback.
					if (ServiceStub.isLoggedIn() && AppUtils.isNetworkAvailable(activity)) {
						ServiceStub.executor.execute(new FetchGroupLocationTask(iw, lat, lng, nextPageToken, callback));
					} else {
						ServiceStub.sendErrorCallback(activity, callback);
					}
				}
			});
			listView = (ListView) activity.findViewById(R.id.list);

			adapter = new AddressAdapter();
			listView.setAdapter(adapter);
			listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

				@Override
				public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
					// Tapping a place records it for submission and advances to the name page.
					LocationData poi = adapter.getPoi(position);
					activity.selectedPoi = poi;
					activity.pager.setCurrentItem(2, true);
					if (activity.menu != null) {
						MenuItem miHelp = activity.menu.findItem(R.id.action_group_help);
						miHelp.setIcon(null);
						miHelp.setTitle("2/4");
					}
					activity.getSupportActionBar().setTitle(R.string.group_title);
				}
			});
			// Each time the view is restored, the page starts with the map visible and the list
			// hidden.
			activity.mapView.setVisibility(View.VISIBLE);
			listView.setVisibility(View.GONE);
		}
	}

	/**
	 * Package-visible so the location page can create, reuse and re-parent it. The three fields
	 * below are filled by the wizard pages and read on submit.
	 */
	MapView mapView;
	private String groupName;
	private String groupDescription;
	private LocationData selectedPoi;

	public static class PlanFragment extends Fragment {

		/**
		 * Both plan buttons end here: the pager moves to the location page and the progress reads
		 * "1/4".
		 */
		private void gotoLocationStep(final boolean advance) {
			final GroupCreateActivity activity = (GroupCreateActivity) getActivity();
			final long myScore = ServiceStub.score;
			activity.pager.setCurrentItem(1, true);
			if (activity.menu != null) {
				MenuItem miHelp = activity.menu.findItem(R.id.action_group_help);
				miHelp.setIcon(null);
				miHelp.setTitle("1/4");
			}
			activity.getSupportActionBar().setTitle(R.string.group_choose_location);
		}

		private TextView vipHintView;
		private IMWrap manager = IMWrap.getInstance();

		/**
		 * A mobile-bound account or a VIP account gets the verified icon; any other gets the wrong
		 * icon. Either drawable may be null, which leaves no icon.
		 */
		private void updateVipDrawable(final GroupCreateActivity activity) {
			Drawable verifiedDrawable = ThemeUtils.getDrawableOrNull(activity, R.drawable.zverified_male);
			Drawable wrongDrawable = ThemeUtils.getDrawableOrNull(activity, R.drawable.zwrong);

			if (Buddy.isMobileBound(ServiceStub.score)) {
				vipHintView.setCompoundDrawablesWithIntrinsicBounds(verifiedDrawable, null, null, null);
			} else {
				if (activity.isVip) {
					vipHintView.setCompoundDrawablesWithIntrinsicBounds(verifiedDrawable, null, null, null);
				} else {
					vipHintView.setCompoundDrawablesWithIntrinsicBounds(wrongDrawable, null, null, null);
				}
			}
		}

		@Override
		public View onCreateView(LayoutInflater inflater, final ViewGroup container, Bundle bundle) {
			View view = inflater.inflate(R.layout.zgroup_create_0, container, false);
			TextView tv = (TextView) view.findViewById(R.id.tv_normal_limit);
			// The normal and advanced limit texts are formatted with the fixed counts 50 and 100.
			tv.setText(getString(R.string.group_create_normal_limit, "50"));
			tv = (TextView) view.findViewById(R.id.tv_advance_limit);
			tv.setText(getString(R.string.group_create_advance_limit, "100"));
			vipHintView = (TextView) view.findViewById(R.id.tv_request_vip);
			final GroupCreateActivity activity = (GroupCreateActivity) getActivity();
			updateVipDrawable(activity);

			view.findViewById(R.id.bt_normal).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					gotoLocationStep(false);
				}
			});
			Button btAdvance = (Button) view.findViewById(R.id.bt_advance);
			// VIP status is read once, when the view is made. VIP users see an apply button that
			// continues the wizard; others see a diamond "become VIP" button that opens the VIP
			// screen and closes this one.
			final boolean isVipBtn = IMWrap.getInstance().isVip();
			if (isVipBtn) {
				btAdvance.setText(R.string.group_create_apply);
			} else {
				btAdvance.setCompoundDrawablesWithIntrinsicBounds(ThemeUtils.getDrawableOrNull(activity, R.drawable.z_diamond_normal), null,
						null, null);
				btAdvance.setText(R.string.become_vip);
			}
			btAdvance.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (!isVipBtn) {
						ActivityHelper.openVip(PlanFragment.this.getActivity());
						PlanFragment.this.getActivity().finish();
					} else {
						gotoLocationStep(true);
					}
				}
			});
			// Published so that refreshPlanView can reach the live plan page.
			instance = this;
			return view;
		}

		private static PlanFragment instance;

		static PlanFragment getInstance() {
			return instance;
		}
	}

	private boolean isVip;

	/**
	 * Called after isVip is recomputed so the plan page's badge matches the new status.
	 */
	public void refreshPlanView() {
		PlanFragment.getInstance().updateVipDrawable(this);
	}

	/**
	 * One action shows the broadcast's text extra as a long message; the other recomputes isVip
	 * from the score and redraws the plan badge. Any exception is swallowed.
	 */
	private final BroadcastReceiver receiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				final String action = intent.getAction();

				if (action.equals("chrl.acsm")) {
					AppUtils.showLongMessage(GroupCreateActivity.this, intent.getStringExtra("chrl.dt"));
				} else if (action.equals("chrl.veremsent")) {
					isVip = Buddy.isPremiumFlag(ServiceStub.score);
					GroupCreateActivity.this.refreshPlanView();
				}
			} catch (Exception ignored) {
			}
		}
	};

	private final IntentFilter filter = new IntentFilter();

	{
		// Runs at construction, so both actions are in the filter before onStart first registers
		// the receiver.
		filter.addAction("chrl.acsm");
		filter.addAction("chrl.veremsent");
	}

	ViewPager pager;
	GroupPagerAdapter pagerAdapter;

	@Override
	protected void onStart() {
		super.onStart();
		// Registration is paired with unregistration in onStop, so broadcasts are handled only
		// while the screen is started.
		registerReceiver(receiver, filter);
	}

	@Override
	protected void onStop() {
		super.onStop();
		unregisterReceiver(receiver);
	}
}
