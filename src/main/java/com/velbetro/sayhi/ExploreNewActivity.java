/*
 * Shows emoji or theme plugins in a grid chosen by the "chrl.dt" int extra: 2 selects emoji in two
 * columns, any other value themes in one. In pick mode, set by "chrl.dt2", tapping an installed
 * plugin returns its package name as the result. Pick mode also removes the plugins listed by
 * SmileyPanel.loadSmileys. Outside pick mode a tap opens the plugin or offers it for install.
 * onActivityResult handles request codes 153, 1509 and 994, and 994 comes from the sort item that
 * appears only when a "chrl.dt3" sort order is supplied.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.melrabex.chatroulette.structs.Buddy;
import com.melrabex.chatroulette.structs.PluginItem;
import com.velbetro.sayhi.chatview.SmileyPanel;

import common.utils.DensityUtils;
import dialog.PromotionDialog;
import ui.DeviceInfo;
import ui.PluginRepository;
import ui.ViewHelper;
import widget.ListDecoration;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;

import org.json.JSONArray;

public class ExploreNewActivity extends SwipeActionBarActivity {

	private RecyclerView recyclerView;
	/**
	 * Expects the row layout's first child to be the icon and a child with id text1 to be the
	 * label; any other layout makes these casts fail.
	 */
	static final class PluginViewHolder extends RecyclerView.ViewHolder {
		public final ImageView icon;
		public final TextView label;
		public PluginViewHolder(View itemView) {
			super(itemView);
			icon = (ImageView) ((ViewGroup)itemView).getChildAt(0);
			label = (TextView) itemView.findViewById(android.R.id.text1);
			HashMap<String, Drawable> cache = ViewHelper.drawableCache;
		}
	}
	static final class PluginAdapter extends RecyclerView.Adapter {

		private final LayoutInflater inflater;

		private ArrayList<PluginItem> items;
		private final boolean isEmojiMode;
		private final ExploreNewActivity activity;
		/**
		 * A pluginType of 2 selects emoji plugins; any other value selects themes.
		 */
		public PluginAdapter(ExploreNewActivity activity, int pluginType, JSONArray disabledJos) {
			setHasStableIds(true);
			this.activity = activity;
			this.inflater = activity.getLayoutInflater();
			this.isEmojiMode = pluginType == 2;
			items = pluginType == 2 ? PluginRepository.getEmojiPlugins(activity) :
				PluginRepository.getThemePlugins(activity);
			// leave out the plugins listed in the array
			try {
				// Removal depends on PluginItem equality matching an item built with an empty
				// title and the listed package name. The list is copied before removing. If an
				// exception occurs part-way, the removals already done are kept.
				if (disabledJos != null && disabledJos.length() > 0) {
					int length = disabledJos.length();
					items = new ArrayList<PluginItem>(items);
					for (int i = 0; i < length; i++) {
						items.remove(new PluginItem("", disabledJos.getString(i)));
					}
				}
			} catch (Exception ex) {
				ex.printStackTrace();
			}
		}
		@Override
		public final int getItemCount() {
			return items.size();
		}

		@Override
		public final long getItemId(int index) {
			return index;
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, int index) {
			final PluginViewHolder h = (PluginViewHolder) holder;
			PluginItem cell = items.get(index);
			cell.loadIcon(activity, h.icon);
			h.label.setText(cell.getTitle());
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = inflater.inflate(R.layout.sub_plugin_item_new, parent, false);
			PluginViewHolder holder = new PluginViewHolder(v);
			v.setOnClickListener(new PluginClickListener(0, this, holder) );
			return holder;
		}
        /**
         * Skips a position of -1. In pick mode, an installed plugin's package name goes back under
         * "chrl.dt" with RESULT_OK and the activity finishes. A missing plugin shows the loading
         * dialog with false for emoji or the details page for themes. Outside pick mode, installed
         * emoji plugins and all themes open directly, while a missing emoji plugin shows the
         * loading dialog with true.
         */
        public static void handleItemClick(PluginAdapter instance,
                PluginViewHolder holder, View view) {

			int position = holder.getAdapterPosition();	
			if (position != View.NO_ID) {
				common.utils.MediaUtils.handleClick(view);

				final PluginItem ci = instance.items.get(position);

				final ExploreNewActivity activity = instance.activity;
				if (ExploreNewActivity.isPickMode(activity)) {
					String packageName = ci.getPackageName();
					String tag = ActivityHelper.appTag;
					if (DensityUtils.isPackageInstalled(activity, packageName)) {
						Intent i = new Intent();
						i.putExtra("chrl.dt", ci.getPackageName());
						activity.setResult(RESULT_OK, i);
						activity.finish();
					} else {
						if (instance.isEmojiMode) {
							AnimListActivity.LoadingDialogFragment.showLoadingDialog(activity, ci.getPackageName(), ci.getTitle(), false);
						} else {
							ListLayoutFactory.showPluginDetails(activity, ci.getPackageName());
						}
					}
				} else {
					if (instance.isEmojiMode) {
						if (DensityUtils.isPackageInstalled(activity, ci.getPackageName())) {
							ci.open(activity);
						} else {
							AnimListActivity.LoadingDialogFragment.showLoadingDialog(activity, ci.getPackageName(), ci.getTitle(), true);
						} 
					} else {
						ci.open(activity);
					} 
				}
			}
		}
	}
	/**
	 * Gives the static click handler access to the private pickMode flag.
	 */
	static boolean isPickMode(ExploreNewActivity activity) {
		return activity.pickMode;
	}
	private int pluginType;
	private boolean pickMode;
	private PluginAdapter adapter;
	private String sortOrder = null;
	/**
	 * Any exception, including from null result data, is caught and logged. The promotion check on
	 * "chrl.dt4" runs after either command.
	 */
	@Override
	protected final void  onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 153 carries "com.melrabex.action": 1 shows a buddy, and 2 opens
		// SelectBuddyActivity with the returned text. "chrl.dt4" is checked separately for the
		// promotion.
		if (requestCode == 153) {
			if (resultCode != RESULT_OK) {
				return;
			}
			try {
				Bundle extras = data.getExtras();
				Arrays.toString(extras.keySet().toArray());
				data.toString();
				int command = extras.getInt("com.melrabex.action", -1);
				if (command == 1) {
					Buddy buddy;
					try {
						// If the parcel cannot be read as a Buddy, the user is told to update, a
						// download is toggled and showBuddy still runs with a null buddy.
						buddy = (Buddy) extras.getParcelable("chrl.dt");
					} catch (Exception ex) {
						common.utils.AppUtils.showToast(R.string.please_update_to_latest_version, this);
						ActivityHelper.toggleApkDownload(this, "com.renlevik.plugin.shakeshake");
						buddy = null;
					}
					common.utils.ForwardUtils.showBuddy(this, buddy, 0);
				} else if (command == 2) {
					String s = extras.getString("chrl.dt");
					String tag = ActivityHelper.appTag;
					Intent i = new Intent(this, SelectBuddyActivity.class);
					i.putExtra("chrl.txt", s);
					startActivity(i);
				}
				final int promotionId = extras.getInt("chrl.dt4", -1);
				if (promotionId == 1500114) {
					new PromotionDialog(this).show();
				}
			} catch (Exception e1) {
				e1.printStackTrace();
			}
		} else {
			try {
				// Request 1509 is passed on whatever its result code, and the method returns
				// early.
				if (requestCode == 1509) {
					EditTextHelper.handleResult(resultCode, this, data);
					return;
				}
				// The sort JSON from the settings screen is forwarded as "chrl.dt2" in this
				// activity's own result before going back.
				if (requestCode == 994 && resultCode == RESULT_OK) {
					String json = data.getStringExtra("chrl.dt");
					Intent i = new Intent();
					i.putExtra("chrl.dt2", json);
					setResult(RESULT_OK, i);
					common.utils.NavigationUtils.goBack(this);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
	@Override
	public final void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Setting the same adapter again recreates the rows for the new configuration without
		// reloading items.
		if (recyclerView != null && adapter != null) {
			recyclerView.setAdapter(adapter);
		}
	}
	@Override
	protected final void  onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);


		final Intent intent = getIntent();
		// The extras are read before any view is built, because the title, column count and
		// exclusions depend on them.
		this.pluginType = intent.getIntExtra("chrl.dt", -1);
		this.pickMode = intent.getBooleanExtra("chrl.dt2", false);
		this.sortOrder = getIntent().getStringExtra("chrl.dt3");

		View root = ViewHelper.inflateContentLayout(this,
				R.layout.activity_explore_new, true, false);
		ViewHelper.fitSystemWindows(root.findViewById(R.id.layout));
		common.utils.AppUtils.setLightStatusBar(this, true);
		// Themed mode turns off the light status bar and clears the translucent flag set by the
		// default path, then uses the theme background.
		if (DeviceInfo.isThemed()) {

			common.utils.AppUtils.setLightStatusBar(this, false);
			getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
			root.setBackgroundColor(ViewHelper.getBackgroundColor(this));

		} else {
			root.setBackgroundColor(androidx.core.content.ContextCompat.getColor(
					this, R.color.bkg_header));
			Toolbar toolbar = (Toolbar) root.findViewById(R.id.toolbar);
			toolbar.setBackgroundColor(android.graphics.Color.TRANSPARENT);
		}

		recyclerView = (RecyclerView) findViewById(android.R.id.list);
		DeviceInfo.applyStyle(recyclerView);
		final int colNum;
		final int title;
		if (this.pluginType == 2) {
			colNum = 2;
			title = R.string.plugin_tab_emoji;
		} else {
			colNum = 1;
			title = R.string.plugin_tab_themes;
		}


		final GridLayoutManager mng = new GridLayoutManager(this, colNum);
		getSupportActionBar().setTitle(title);
		// In pick mode the smiley list becomes the exclusion array; null means nothing is removed.
		adapter = new PluginAdapter(this, 
				pluginType,
				pickMode ? SmileyPanel.loadSmileys(this) : null);
		recyclerView.setLayoutManager(mng);
		recyclerView.addItemDecoration(new ListDecoration(0, RecyclerView.VERTICAL));
		recyclerView.setAdapter(adapter);

	}

	@Override
	public final boolean onCreateOptionsMenu(Menu menu) {
		boolean handled = super.onCreateOptionsMenu(menu);
		// The sort item appears only when a sort order was supplied, and its id 1 is the one
		// onOptionsItemSelected checks.
		if (!TextUtils.isEmpty(sortOrder)) {
			MenuItem item = menu.add(Menu.NONE, 1, Menu.NONE, R.string.sort);
			item.setIcon(R.drawable.actionbar_sort_icon_new);
			item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
			return true;
		}
		return handled;
	}

	@Override
	public final boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		// Opens the settings screen with the current sort order under request 994, whose result
		// onActivityResult forwards to this activity's caller.
		if (id == 1) {
			Intent i = new Intent(this, SmileySettingsActivity.class);
			i.putExtra("chrl.dt", sortOrder);
			startActivityForResult(i, 994);
			common.utils.AppUtils.applyOpenTransition(this);
			return true;
		} else if (id == android.R.id.home) {
			common.utils.NavigationUtils.goBack(this);
			return true;
		} 

		return super.onOptionsItemSelected(item);
	}

	@Override
	protected final void onPause() {
		super.onPause();
	}

}
