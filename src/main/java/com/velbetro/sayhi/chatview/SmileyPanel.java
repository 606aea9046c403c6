package com.velbetro.sayhi.chatview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.widget.StringCallback;
import app.dialog.EmojiManager;
import app.util.Logger;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SmileySettingsActivity;

import common.customview.PagerIndicatorWaterView;
import common.customview.TaggedViewHolder;
import common.utils.AppUtils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class SmileyPanel implements OnClickListener {

	/**
	 * Builds one RecyclerView page per ViewPager position for a single source, chosen by the pack
	 * name given to the constructor: null for built-in smileys, the empty string for the recent
	 * list, or a package name for that package's assets.
	 */
	static class SmileyPagerAdapter extends PagerAdapter {

		/**
		 * Total number of items in the current source; SmileyGridAdapter reads it to size and
		 * index each page.
		 */
		int itemCount;

		/**
		 * Private copy of the recent list, set only in recent mode.
		 */
		JSONArray recentList;

		/**
		 * Asset file names under "scale" in the pack's package, set only in pack mode.
		 */
		String[] packFiles;

		private final AppCompatActivity mActivity;

		/**
		 * Context of the other package, used to open its assets; null for the built-in and recent
		 * modes.
		 */
		private Context mMoreAppContext;

		private final LayoutInflater mLayoutInflater;

		private String mPackName;

		private final SmileyPanel mPanel;

		public SmileyPagerAdapter(AppCompatActivity activity, ViewPager viewPager, SmileyPanel smileyPanel, String packName) {

			mActivity = activity;
			mLayoutInflater = LayoutInflater.from(activity);
			mPanel = smileyPanel;
			mPackName = packName;

			// Any failure here, such as a package that is not installed, is only logged, leaving
			// itemCount at zero.
			try {
				if (mPackName != null) {
					if (mPackName.equals("")) {
						final JSONArray arrayRecent = loadRecent(activity);
						itemCount = arrayRecent.length();
						mMoreAppContext = null;
						// Copying through a string keeps this snapshot apart from the static
						// cache, which addRecent changes in place.
						recentList = new JSONArray(arrayRecent.toString());
					} else {
						// CONTEXT_IGNORE_SECURITY lets the panel read the other package's assets
						// through its own context.
						mMoreAppContext = activity.createPackageContext(mPackName, Context.CONTEXT_IGNORE_SECURITY);
						packFiles = mMoreAppContext.getAssets().list("scale");
						itemCount = packFiles.length;
					}
				} else {
					packFiles = null;
					itemCount = EmojiManager.smileyResIds.length;
					mMoreAppContext = null;
				}

				final int pageCount = getCount();
				// The indicator must already exist on the panel, which createView ensures before
				// building the first adapter; one page or fewer hides it.
				if (pageCount < 2) {
					smileyPanel.indicator.setVisibility(View.INVISIBLE);
				} else {
					smileyPanel.indicator.setPageCount(pageCount);
					smileyPanel.indicator.setVisibility(View.VISIBLE);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			// Recent and pack modes use 10 items per page, rounding up: 23 entries give 23 / 10 =
			// 2 with remainder 3, so 3 pages.
			if (packFiles != null || mPackName != null) {
				if (mPackName.equals("")) {
					if (recentList == null) return 0;
					final int remain = recentList.length() % SMILEY_PER_ANIMATION_PAGE;
					if (remain != 0) {
						return recentList.length() / SMILEY_PER_ANIMATION_PAGE + 1;
					}
					return recentList.length() / SMILEY_PER_ANIMATION_PAGE;
				}
				final int remain = packFiles.length % SMILEY_PER_ANIMATION_PAGE;
				if (remain != 0) {
					return packFiles.length / SMILEY_PER_ANIMATION_PAGE + 1;
				} else {
					return packFiles.length / SMILEY_PER_ANIMATION_PAGE;
				}
			}
			// Built-in mode uses 18 per page, so for example 40 smileys give 40 / 18 = 2 with
			// remainder 4, thus 3 pages.
			final int len = EmojiManager.smileyResIds.length % SMILEYS_PER_PAGE;
			return (len == 0 ? (EmojiManager.smileyResIds.length / SMILEYS_PER_PAGE)
					: (EmojiManager.smileyResIds.length / SMILEYS_PER_PAGE + 1));
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int pagePosition) {
			final RecyclerView rv = (RecyclerView) mLayoutInflater.inflate(R.layout.fragment_more, container, false);

			// With 30 spans, built-in items take 5 spans each for 6 columns (18 items fill 3
			// rows), and other items take 6 spans for 5 columns (10 items fill 2 rows).
			final GridLayoutManager glm = new GridLayoutManager(mActivity, 30);
			glm.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {

				@Override
				public int getSpanSize(int i) {

					if (packFiles == null && mPackName == null) return 5;
					return 6;
				}
			});

			rv.setLayoutManager(glm);

			final int itemPerPage;
			if (packFiles == null) {
				if (mPackName == null) itemPerPage = SMILEYS_PER_PAGE;
				else {
					// In recent mode itemCount is re-read from the shared cache each time a page
					// is created.
					itemCount = loadRecent(mActivity).length();
					itemPerPage = SMILEY_PER_ANIMATION_PAGE;
				}
			} else itemPerPage = SMILEY_PER_ANIMATION_PAGE;

			// Each page gets its own grid adapter; pagePosition times itemPerPage becomes the
			// adapter's first item index.
			rv.setAdapter(new SmileyGridAdapter(this, mActivity, mMoreAppContext, mPackName, mPanel, pagePosition, itemPerPage));
			container.addView(rv);
			return rv;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}
	}

	/**
	 * Fills one page's grid, mapping a cell position plus the page offset to an item of the parent
	 * pager adapter's source and handling taps and touch gestures on each cell.
	 */
	static class SmileyGridAdapter
			extends RecyclerView.Adapter
			implements OnClickListener {

		final int offset;

		private final int itemPerPage;

		String mPackName;

		private Context mContext;

		private final LayoutInflater mInflater;

		final AppCompatActivity mActivity;

		final SmileyPagerAdapter mAdapter;

		private SmileyPanel mPanel;

		private AnchoredPopup mGestureHelper;

		public SmileyGridAdapter(SmileyPagerAdapter adapter, AppCompatActivity activity, Context pkgContext,
								 String packName, SmileyPanel panel, int pageOffset, int pageSize) {

			mAdapter = adapter;
			mActivity = activity;
			mContext = pkgContext;
			mInflater = activity.getLayoutInflater();
			// First global item index on this page, e.g. page 2 with 10 per page starts at item
			// 20.
			offset = pageOffset * pageSize;
			itemPerPage = pageSize;
			mPanel = panel;
			mPackName = packName;

			{
				mGestureHelper = new AnchoredPopup(activity, (ViewGroup) activity.findViewById(R.id.layout_total),
						AppUtils.dpToPx(activity, 50),
						AppUtils.dpToPx(activity, 56));
			}
		}

		@Override
		public int getItemCount() {
			// The last page holds only the leftover items: with itemCount 23 and offset 20, this
			// returns 3.
			if ((mAdapter.itemCount - offset) < itemPerPage) {
				return (mAdapter.itemCount - offset);
			}
			return itemPerPage;
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
			final View view = holder.itemView;
			// The position tag is what onClick and the page index math read back later.
			view.setTag(position);

			final ImageView iv;
			if (mAdapter.packFiles == null && mPackName == null) {
				iv = (ImageView) view;
				iv.setImageResource(EmojiManager.smileyResIds[offset + position]);
			} else if (mPackName.equals("")) {
				// With 23 recent entries, page 0 position 0 reads index 22, the entry addRecent
				// appended last.
				try {
					// the recent list is shown newest first
					String jsonString = mAdapter.recentList.getString(mAdapter.itemCount - 1 - (offset + position));
					final Bitmap bmp = ServiceStub.getCachedBitmap(jsonString);
					if (bmp != null) {
						iv = (ImageView) view;
						iv.setImageBitmap(bmp);
					} else {
						ActivityHelper.loadAvatarImage(mActivity, (ImageView) view, jsonString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
					return;
				}
			} else {
				{
					InputStream stream = null;
					try {
						final String assetsPath = mAdapter.packFiles[offset + position];
						// Decoded bitmaps are cached by asset file name, so a rebind of the same
						// file skips decoding.
						Bitmap cached = ServiceStub.getCachedBitmap(assetsPath);
						if (cached != null) {
							final ImageView iv2 = (ImageView) view;
							iv2.setImageBitmap(cached);
						} else {
							// Files are read from the pack package's own assets, which is why
							// mContext is that package's context.
							stream = mContext.getResources().getAssets().open("scale/" + assetsPath);
							final Bitmap bitmap = BitmapFactory.decodeStream(stream);

							if (bitmap != null) {
								ServiceStub.cacheBitmap(assetsPath, bitmap);
								final ImageView iv2 = (ImageView) view;
								iv2.setImageBitmap(bitmap);
							}
						}
					} catch (Exception e) {

						e.printStackTrace();
					} finally {
						if (stream != null) {
							try {
								stream.close();
							} catch (Exception e) {}
						}
					}
				}
			}

		}

		@Override
		public void onClick(View v) {
			// The tag set in onBindViewHolder is the position within the page; offset turns it
			// into a global index.
			int index = (Integer) v.getTag();

			if (mAdapter.packFiles == null) {
				if (mPackName == null) {
					final EmojiManager manager = EmojiManager.getInstance(mActivity);
					// The grid index is mapped through EmojiManager to an emoji id and then to the
					// text inserted at the cursor.
					final int emojiId = manager.getEmojiId(offset + index);
					final CharSequence emoji = manager.getEmojiText(emojiId);
					mPanel.insertText(emoji);
				} else {
					try {
						String jsonString = mAdapter.recentList.getString(mAdapter.itemCount - 1 - (offset + index));
						// Stickers are sent with this 10-character prefix; addRecent and
						// loadRecent strip it back off.
						final String dir = "W://STAMP_";
						final String s = dir + jsonString;

						((StringCallback) mActivity).onResult(s);

						// The panel closes after a sticker is sent only when the hide-keyboard
						// preference is set and the panel is visible.
						if (AppPrefs.isHideKeyboard() && mPanel.isShowing()) {
							mPanel.hide();
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
				}
			} else {
				final String dir = "W://STAMP_";
				final String s = dir + mAdapter.packFiles[offset + index];

				((StringCallback) mActivity).onResult(s);

				if (AppPrefs.isHideKeyboard() && mPanel.isShowing()) {
					mPanel.hide();
				}
			}
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			final View view;
			if (mAdapter.packFiles == null && mPackName == null) {
				view = mInflater.inflate(R.layout.include_smiley_grid_item_smiley, parent, false);
			} else {
				view = mInflater.inflate(
						R.layout.include_smiley_grid_item_anim,
						parent, false);
			}

			// A tint of 0 means no theme tint, so the cell background is left as inflated.
			final int theme = ThemeUtils.getTintColor();
			if (theme != 0) {
				ThemeUtils.tintDrawable(view.getBackground(), theme, false);
			}


			final TaggedViewHolder holder = new TaggedViewHolder(view);

			view.setOnClickListener(this);

			view.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Each touch builds a popup page describing the current source and offset so
					// the helper can resolve which item the finger is on.
					mGestureHelper.handleTouch(v, event, holder, new AnchoredPopup.PopupRecycler(
							new AnchoredPopup.Page(mActivity, mAdapter.packFiles, mAdapter.recentList,
									mAdapter.itemCount, mPackName, offset), holder) {

						@Override
						public void recycleFrames(View view, Object holder) {
							try {
								if (mAdapter.packFiles == null && mPackName == null) {
									return;
								}
								final ImageView iv = (ImageView) view;

								final Drawable d = iv.getDrawable();
								// Only animated drawables are torn down: every frame bitmap is
								// recycled and the image cleared; built-in cells return early.
								if (d != null && d instanceof AnimationDrawable) {
									final AnimationDrawable ad = (AnimationDrawable) d;
									final int frameCount = ad.getNumberOfFrames();
									BitmapDrawable frameDrawable;
									for (int i = 0; i < frameCount; ++i) {
										frameDrawable = (BitmapDrawable) ad.getFrame(i);
										final Bitmap b = frameDrawable.getBitmap();
										if (b != null) {
											b.recycle();
										}
									}
									iv.setImageDrawable(null);
								}
							} catch (Exception e) {
								e.printStackTrace();
							}
						}
					});
					// Returning true consumes every event of the gesture, so the helper sees the
					// full touch sequence.
					return true;
				}
			});

			return holder;
		}
	}

	/**
	 * Page sizes: 10 for pack and recent stickers, 18 for built-in smileys, matching the grid
	 * spans above.
	 */
	private static final int SMILEY_PER_ANIMATION_PAGE = 10;

	private static final int SMILEYS_PER_PAGE = 18;

	/**
	 * Process-wide recent list; loadRecent returns this same instance, so changes made by
	 * addRecent are seen by every later reader.
	 */
	private static JSONArray recentCache = null;

	@SuppressLint("NewApi")
	public static void addRecent(Context context, String smiley) {
		try {
			if (smiley.startsWith("W://STAMP_")) {
				smiley = smiley.substring(10);
			}
			final SharedPreferences sp = context.getSharedPreferences("smIEs", Context.MODE_PRIVATE);
			JSONArray array = loadRecent(context);

			final int len = array.length();

			String string;
			// An existing copy is removed first so the entry moves to the end, which the grid
			// shows as newest.
			for (int i = 0; i < len; i++) {
				string = array.getString(i);
				if (string.equals(smiley)) {
					// JSONArray.remove() is not available on older API levels
					if (Logger.getApiLevel() > 18) {

						array.remove(i);
					} else {
						final int length = array.length();
						String s;
						final ArrayList<String> l = new ArrayList<String>(length);
						for (int c = 0; c < length; c++) {
							s = array.getString(c);
							if (i == c) continue;
							l.add(s);
						}
						array = new JSONArray();
						for (String s2 : l) {
							array.put(s2);
						}

						// The rebuilt array replaces the cached one so later loadRecent calls see
						// the removal.
						recentCache = array;
					}
					break;
				}
			}

			// The list grows to at most 50 entries; once it is full, a name that was not already
			// present is not appended.
			if (array.length() < 50) {
				array.put(smiley);
			}
			sp.edit().putString("recnt", array.toString()).apply();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public static JSONArray loadRecent(Context c) {
		if (recentCache != null) return recentCache;

		try {
			final SharedPreferences sp = c.getSharedPreferences("smIEs", Context.MODE_PRIVATE);
			String s = sp.getString("recnt", null);
			// With nothing stored yet, the list is seeded from the recent chats with the prefix
			// stripped; it is written to preferences only on the next addRecent.
			if (s == null) {
				final List<String> recent = AppPrefs.loadRecentChats(c);
				JSONArray array = new JSONArray();
				if (recent != null) {
					if (recent.size() > 0) {
						String a;
						for (int i = 0; i < recent.size(); i++) {
							a = recent.get(i);
							if (a.startsWith("W://STAMP_")) a = a.substring(10);
							array.put(a);
						}
					}
				}
				recentCache = array;
				return array;
			} else {
				JSONArray array = new JSONArray(s);
				recentCache = array;
				return array;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached only after an exception; this empty array is not cached, so the next call tries
		// again.
		return new JSONArray();
	}

	public static void saveSmileys(Context c, String value) {
		final SharedPreferences sp = c.getSharedPreferences("smIEs", Context.MODE_PRIVATE);
		sp.edit().putString("sm", value).apply();
	}

	/**
	 * Reads the saved JSON array of pack package names and keeps only those still installed.
	 */
	public static JSONArray loadSmileys(Context c) {
		try {
			final SharedPreferences sp = c.getSharedPreferences("smIEs", Context.MODE_PRIVATE);
			String s = sp.getString("sm", "");
			if (s.length() > 0) {
				JSONArray array = new JSONArray(s);
				final int count = array.length();
				String a;
				JSONArray refinedArray = new JSONArray();
				for (int i = 0; i < count; i++) {
					a = array.getString(i);
					if (ActivityHelper.isPackageInstalled(c, a)) {
						refinedArray.put(a);
					}
				}
				// Writing back the filtered list drops uninstalled packages from storage as well.
				if (refinedArray.length() < count) {
					saveSmileys(c, refinedArray.toString());
				}
				return refinedArray;
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null means no saved packs or unreadable data; callers treat it as an empty pack list.
		return null;
	}


	private final ViewGroup container;

	private String currentPack = null;

	private View removeButton;

	private PagerIndicatorWaterView indicator;

	private ViewPager pager;

	private EditText editText;

	private View panelView;

	private JSONArray smileyPacks;

	private ViewGroup listLayout;

	private SmileyPagerAdapter pagerAdapter;

	/**
	 * True when toggle hid the soft keyboard to show the panel, so closing the panel through
	 * toggle shows it again.
	 */
	private boolean restoreKeyboard = false;

	private final AppCompatActivity activity;

	public SmileyPanel(AppCompatActivity activity, final EditText et, ViewGroup container, boolean isRoom) {
		this.activity = activity;
		editText = et;
		this.container = container;
	}

	/**
	 * Inflates the panel 210dp tall into the container and wires the pager, indicator, delete
	 * button and source buttons; toggle calls it once, on first use.
	 */
	private void createView() throws JSONException {

		final LayoutInflater inflater = activity.getLayoutInflater();
		panelView = inflater.inflate(
				R.layout.include_smiley, container, false);

		final ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				AppUtils.dpToPx(activity, 210));
		container.addView(panelView, params);

		pager = (ViewPager) panelView.findViewById(R.id.pager);
		ThemeUtils.applyBackgroundColor(pager);
		// The indicator is looked up before any SmileyPagerAdapter is built, because its
		// constructor sets the page count on it.
		indicator = (PagerIndicatorWaterView) panelView.findViewById(R.id.vp_indicator);
		removeButton = panelView.findViewById(R.id.bt_remove);

		removeButton.setOnClickListener(this);


		smileyPacks = loadSmileys(activity);


		panelView.findViewById(R.id.bt_animation_add).setOnClickListener(this);

		listLayout = (ViewGroup) panelView.findViewById(R.id.layout_smiley_list);

		final int c = listLayout.getChildCount();
		for (int i = 0; i < c; i++) {
			listLayout.getChildAt(i).setOnClickListener(this);
		}
		// Adds the pack buttons and clicks the button for the current source, which runs onClick
		// and sets a pager adapter.
		populateAnimations();

		pagerAdapter = new SmileyPagerAdapter(activity, pager, this, null);
		pager.setAdapter(pagerAdapter);
		pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
				indicator.setScroll(position, positionOffset);
			}

			@Override
			public void onPageScrollStateChanged(int state) {}

			@Override
			public void onPageSelected(int position) {}
		});


	}

	/**
	 * Rebuilds the pack buttons between the fixed leading and trailing buttons, loads each one's
	 * thumbnail, then reselects the current source by clicking its button.
	 */
	private void populateAnimations() throws JSONException {
		if (panelView == null) return;
		// keep the first two buttons and the last one, drop the pack buttons in between
		while (listLayout.getChildCount() > 3) {
			listLayout.removeViewAt(2);
		}

		if (smileyPacks != null) {
			final int len = smileyPacks.length();
			final LayoutInflater inflater = activity.getLayoutInflater();
			for (int i = 0; i < len; i++) {
				InputStream stream = null;
				final ImageButton ib = (ImageButton) inflater.inflate(R.layout.include_smiley_anim_item,
						listLayout, false);
				ib.setTag(i);
				ib.setOnClickListener(this);
				// Each button is inserted at index 2, so the packs end up in reverse order of
				// smileyPacks; the tag keeps the real index.
				listLayout.addView(ib, 2);

				final String packName = smileyPacks.getString(i);
				// The thumbnail is the first file in the pack's "scale" assets, cached under the
				// package name plus "thumb".
				Bitmap cached = ServiceStub.getCachedBitmap(packName + "thumb");
				if (cached != null) {
					ib.setImageBitmap(cached);
					continue;
				}
				try {
					final Context c = activity.createPackageContext(
							packName,
							Context.CONTEXT_IGNORE_SECURITY);

					final String[] files = c.getAssets().list("scale");
					stream = c.getResources().getAssets().open("scale/" + files[0]);
					final Bitmap bmp = BitmapFactory.decodeStream(stream);
					if (bmp != null) {
						ServiceStub.cacheBitmap(packName + "thumb", bmp);
						ib.setImageBitmap(bmp);
					}

				} catch (Exception e) {
					e.printStackTrace();
				} finally {
					if (stream != null) {
						try {
							stream.close();
						} catch (Exception e) {}
					}
				}

			}

		}
		// A null current pack maps to the first child and the empty string to the second,
		// mirroring the values onClick stores.
		if (currentPack == null) {
			listLayout.getChildAt(0).performClick();
			return;
		}

		if (currentPack.equals("")) {
			listLayout.getChildAt(1).performClick();
			return;
		}

		boolean found = false;
		final int lastCell = listLayout.getChildCount() - 1;
		Object tag;
		// Only the pack buttons between index 2 and the last child are searched; a removed pack
		// falls back to the first child.
		for (int i = 2; i < lastCell; i++) {
			tag = listLayout.getChildAt(i).getTag();
			if (tag == null) continue;
			if (smileyPacks.getString((Integer) tag).equals(currentPack)) {
				listLayout.getChildAt(i).performClick();
				found = true;
				break;
			}
		}
		if (!found) listLayout.getChildAt(0).performClick();

	}


	/**
	 * Appends a package to the saved list, creating the list if none was loaded, and rebuilds the
	 * buttons; the current selection is kept if still present.
	 */
	public void addPack(final String pkgName) {
		try {
			JSONArray array = this.smileyPacks;
			if (array == null) {
				this.smileyPacks = array = new JSONArray();
			}
			array.put(pkgName);
			saveSmileys(activity, array.toString());
			populateAnimations();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Hides the panel without restoring the keyboard, unlike toggle.
	 */
	public void hide() {
		try {


			if (this.panelView == null) return;
			if (panelView.getVisibility() == View.GONE) return;
			panelView.setVisibility(View.GONE);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	public boolean isShowing() {
		if (this.panelView == null) return false;
		return panelView.getVisibility() != View.GONE;
	}


	/**
	 * Replaces the current selection with the text; with no selection start equals end, so the
	 * text is inserted at the cursor.
	 */
	public void insertText(CharSequence text) {
		final EditText editText = this.editText;

		int start = editText.getSelectionStart();
		int end = editText.getSelectionEnd();
		editText.getEditableText().replace(start, end, text);
	}

	@Override
	public void onClick(View v) {
		try {
			// The source buttons act as a radio group: the selected one is disabled, so each
			// selection re-enables the first disabled button and disables the clicked one.
			switch (v.getId()) {
				case R.id.bt_animation_add:
					ActivityHelper.openExplore(activity, 2, true);
					break;
				case R.id.bt_recent_animations:
					currentPack = "";
					// Recent mode has no delete button, since items are sent rather than typed.
					pagerAdapter = new SmileyPagerAdapter(activity, pager, this, "");
					pager.setAdapter(pagerAdapter);
					removeButton.setVisibility(View.GONE);
					int tagCount;
					tagCount = listLayout.getChildCount();
					for (int i = 0; i < tagCount; i++) {
						if (!listLayout.getChildAt(i).isEnabled()) {
							listLayout.getChildAt(i).setEnabled(true);
							break;
						}
					}
					v.setEnabled(false);
					break;
				case R.id.bt_smiley_settings:
					Intent smileySettings = new Intent(activity, SmileySettingsActivity.class);
					// The settings screen receives the pack list as JSON under "chrl.dt" and
					// returns its edits through the same extra to updateFromIntent.
					if (smileyPacks == null) smileySettings.putExtra("chrl.dt", "");
					else {
						smileySettings.putExtra("chrl.dt", smileyPacks.toString());
					}
					activity.startActivityForResult(smileySettings,
							994);
					break;
				case R.id.bt_remove:
					{
						// A synthetic delete key event lets the activity's focused field remove
						// one character as if typed.
						activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
					}
					break;
				case R.id.bt_smiley:
					currentPack = null;
					pagerAdapter = new SmileyPagerAdapter(activity, pager, this, null);
					pager.setAdapter(pagerAdapter);
					removeButton.setVisibility(View.VISIBLE);
					tagCount = listLayout.getChildCount();
					for (int i = 0; i < tagCount; i++) {
						if (!listLayout.getChildAt(i).isEnabled()) {
							listLayout.getChildAt(i).setEnabled(true);
							break;
						}
					}
					v.setEnabled(false);
					break;
				default:
					// Any other clicked view with an Integer tag is a pack button whose tag
					// indexes smileyPacks.
					if (v.getTag() == null) return;
					final int index = (Integer) v.getTag();
					final String pack = smileyPacks.getString(index);
					currentPack = pack;
					pagerAdapter = new SmileyPagerAdapter(activity, pager, this, pack);
					pager.setAdapter(pagerAdapter);
					removeButton.setVisibility(View.GONE);
					tagCount = listLayout.getChildCount();
					for (int i = 0; i < tagCount; i++) {
						if (!listLayout.getChildAt(i).isEnabled()) {
							listLayout.getChildAt(i).setEnabled(true);
							break;
						}
					}
					v.setEnabled(false);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}


	/**
	 * Creates the panel on first use, then flips its visibility while swapping with the soft
	 * keyboard.
	 */
	public void toggle() {
		try {
			if (panelView == null) createView();

			if (panelView.getVisibility() == View.GONE) {
				// Remembers whether the keyboard was actually hidden so only that case reshows it.
				restoreKeyboard = AppUtils.hideKeyboard(this.activity, editText);
				panelView.setVisibility(View.VISIBLE);
			} else {
				panelView.setVisibility(View.GONE);
				if (restoreKeyboard) {
					final InputMethodManager manager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
					manager.showSoftInput(editText, 0);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Applies the pack list returned by the settings screen, saving it and rebuilding the buttons.
	 */
	public void updateFromIntent(Intent intent) {
		try {
			String data = intent.getStringExtra("chrl.dt");
			// Nothing changes when no pack list was loaded or the returned JSON text equals the
			// current one.
			if (smileyPacks != null && !data.equals(smileyPacks.toString())) {
				smileyPacks = new JSONArray(data);
				saveSmileys(activity, data);
				populateAnimations();
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
