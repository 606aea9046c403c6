/*
 * Shows a four-column grid of the animations in the package named by the "chrl.dt" extra, with a
 * progress dialog until they are ready. AnimLoadViewModel keeps one LiveData per package in static
 * maps, so the activity and its dialogs share a single load. That load runs on AppConfig.executor,
 * downloads any missing frames and thumbnails through Glide, and posts either an AnimPack or the
 * package name as a failure. Once the pack arrives, AnimAdapter builds its cells. The nested
 * dialogs encode an item's frames into a GIF for sharing, or load a sticker set.
 */
package com.velbetro.sayhi;

import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.AnimationDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Looper;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.AndroidViewModel;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;
import com.ui.UiEvent;
import com.velbetro.sayhi.profile.TenorGifViewActivity;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;

import org.json.JSONException;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import common.utils.AnimPack;
import common.utils.AppUtils;
import common.utils.DensityUtils;
import common.utils.GifEncoder;
import common.utils.NavigationUtils;
import androidx.activity.result.contract.ActivityResultContracts;
import org.greenrobot.eventbus.EventBus;
import helper.DeviceInfo;
import helper.PluginRepository;
import helper.ViewHelper;
import com.melrabex.chatroulette.structs.PluginItem;
import androidx.activity.result.ActivityResultLauncher;
import share.ResultCallback;
import sticker.StickerLoader;
import task.StickerCheckTask;
import androidx.core.util.Pair;
import worker.AnimLoadTask;

public class AnimListActivity extends SwipeActionBarActivity {
	public static final int DEFAULT_ARG = 0;

	ActivityResultLauncher<Intent> pickLauncher;

	@Override
	protected final void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_anim_list);

		final Toolbar toolbar = findViewById(R.id.toolbar);
		setSupportActionBar(toolbar);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		AppUtils.setLightStatusBar(this, true);

		final Intent it = getIntent();

		// Both checks run before any view model or observer is set up, so an intent without a
		// package id closes the activity at once.
		if (it == null || TextUtils.isEmpty(it.getStringExtra("chrl.dt"))) {
			NavigationUtils.closeActivity(this);
			return;
		}
		final String name = getIntent().getStringExtra("chrl.dt2");
		setTitle(name);

		final String pkg = it.getStringExtra("chrl.dt");
		// Takes the text after the last dot, or the whole string when there is no dot, since
		// lastIndexOf then returns -1; for "a.b.cats" ext is "cats".
		final String ext = pkg.substring(pkg.lastIndexOf(".") + 1);
		String lower_cased = ext;
		// PluginRepository.suffixes and stickerFolders are read as parallel arrays: a suffix found
		// at index idx is swapped for the folder at the same index, and an unknown suffix is kept
		// as it is.
		final int idx = Arrays.asList(PluginRepository.suffixes).indexOf(ext);
		if (idx >= 0) {
			lower_cased = PluginRepository.stickerFolders[idx];
		}
		final String ext_lower_cased = lower_cased;

		final View sticker_button = findViewById(R.id.bt_add_sticker);
		sticker_button.setOnClickListener(new AddStickerClickListener(this, lower_cased, name));

		final ConcurrentHashMap<String, Integer> pluginColors = PluginItem.colors;
		// A package with a registered colour tints both the sticker button and the whole layout;
		// any other package gets the shared default background.
		if (pluginColors.containsKey(pkg)) {
			final int color = pluginColors.get(pkg);
			sticker_button.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
			findViewById(R.id.layout_total).setBackgroundColor(color);

		} else {
			ViewHelper.applyBackground(findViewById(R.id.content));
		}

		MutableLiveData<Boolean> ldata = new MutableLiveData<>();
		final Executor executor = AppConfig.executor;
		int stickerArg = StickerLoader.DEFAULT_ARG;
		// The value is set on the main thread before the check task starts, so the observer below
		// always gets FALSE first, even when the task is skipped because the folder name is empty.
		ldata.setValue(Boolean.FALSE);
		if (!TextUtils.isEmpty(ext_lower_cased)) {
			executor.execute(new StickerCheckTask(ldata, this, ext_lower_cased));
		}
		ldata.observe(this, new ViewStateObserver(sticker_button, 0));

		// The launcher is registered here in onCreate because the Activity Result API only accepts
		// registrations made before the activity reaches STARTED.
		final ActivityResultContracts.StartActivityForResult pickContract = new ActivityResultContracts.StartActivityForResult();
		pickLauncher = registerForActivityResult(
				pickContract,
				new StickerPickCallback(this, ext_lower_cased, ldata));

		final RecyclerView recyclerView = findViewById(R.id.rv_anim);

		// Four columns match AnimAdapter's item height of one quarter of the screen width, so each
		// cell comes out about square.
		recyclerView.setLayoutManager(new GridLayoutManager(this, 4));
		recyclerView.addItemDecoration(new GridDividerDecoration(DeviceInfo.getDividerColor(this))); // 使用自定义装饰器在Item之间加线

		// The view model is scoped to this activity; LoadingDialogFragment asks for it with the
		// activity as owner, so both get the same instance.
		final AnimLoadViewModel vm = new ViewModelProvider(
				this,
				new ViewModelProvider.AndroidViewModelFactory(getApplication()))
				.get(AnimLoadViewModel.class);
		// Resetting the shared status to "" first keeps the new observer from receiving at once a
		// package name left by an earlier failed load, because LiveData hands its current value to
		// each new observer.
		AnimLoadViewModel.clearLoadingStatus();
		AnimLoadViewModel.getLoadingStatus().observe(this, new DragTouchListener(this, pkg));
		final ItemClickListener actionListener = new ItemClickListener(this, pkg);
		// loadAnims returns the cached LiveData if this package is already loading or loaded, so
		// reopening the screen does not start a second download.
		vm.loadAnims(pkg).observe(this, new AnimSetObserver(this, recyclerView, actionListener));

		// The dialog observes the same load; cancelling it closes this activity through
		// LoadingDialogFragment.onCancel.
		LoadingDialogFragment.showLoadingDialog(this, pkg, name, false);

	}

	@Override
	protected final void onDestroy() {
		super.onDestroy();
		// The event with code 5 is posted only when ActivityTracker no longer reports this
		// activity as active.
		if (!ActivityTracker.isActive(this)) {
			EventBus.getDefault().post(new UiEvent(5, null));
		}
	}

	@Override
	public final boolean onOptionsItemSelected(final MenuItem menuItem) {
		if (menuItem.getItemId() == android.R.id.home) {
			NavigationUtils.closeActivity(this);
			return true;
		}
		return super.onOptionsItemSelected(menuItem);
	}

	// 自定义装饰器，用于在Item之间添加细线
	private static final class GridDividerDecoration extends RecyclerView.ItemDecoration {
		/**
		 * Draws a thin border around every grid cell: getItemOffsets leaves a 1 px gap on each
		 * side, and onDraw strokes a 1 px rectangle into that gap, so two neighbours' borders fill
		 * the 2 px space between them.
		 */
		private final Paint paint;

		public GridDividerDecoration(final int color) {
			super();
			paint = new Paint();
			paint.setColor(color);
			paint.setStrokeWidth(1); // 设置线条宽度
			paint.setStyle(Paint.Style.STROKE);
		}

		@Override
		public final void getItemOffsets(
				final Rect outRect,
				final View view,
				final RecyclerView parent,
				final RecyclerView.State state) {
			// With 1 px on all four sides, two adjacent cells end up 2 px apart, and each cell's
			// own border covers one of those pixels.
			outRect.set(1, 1, 1, 1); // 设置每个item的margin，用于添加分割线
		}

		@Override
		public final void onDraw(
				final Canvas c,
				final RecyclerView parent) {
			// 绘制矩形边框在每个item之间
			final int childCount = parent.getChildCount();
			for (int i = 0; i < childCount; i++) {
				final View child = parent.getChildAt(i);

				// The stroke is centred on the path, so a rectangle 0.5 px outside the child's
				// bounds with width 1 covers exactly the pixel just outside the child, for example
				// from left - 1 to left.
				final float left = child.getLeft() - 0.5f;
				final float top = child.getTop() - 0.5f;
				final float right = child.getRight() + 0.5f;
				final float bottom = child.getBottom() + 0.5f;

				c.drawRect(left, top, right, bottom, paint); // 绘制矩形边框
			}
		}
	}

	/**
	 * Progress dialog for a package load; it watches the shared load status, the result LiveData
	 * and the per-package progress, and closes the host activity when cancelled.
	 */
	public static class LoadingDialogFragment extends DialogFragment {
		public static final int DEFAULT_ARG = 0;

		/**
		 * Arguments go into a Bundle so the dialog can rebuild them after recreation; the
		 * showListAct flag is handed on to AnimLoadedObserver.
		 */
		public static void showLoadingDialog(
				final FragmentActivity activity,
				final String pkg,
				final String name,
				final boolean showListAct) {

			final AnimListActivity.LoadingDialogFragment dlg = new LoadingDialogFragment();
			final Bundle b = new Bundle();
			b.putString("pkg", pkg);
			b.putString("n", name);
			b.putBoolean("showListAct", showListAct);
			dlg.setArguments(b);
			// Any exception from show, such as the IllegalStateException the fragment manager
			// raises once state is saved, is only printed and no dialog appears.
			try {
				dlg.show(activity.getSupportFragmentManager(), LoadingDialogFragment.class.getName());
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		@Override
		public final View onCreateView(
				final LayoutInflater inflater,
				final ViewGroup container,
				final Bundle savedInstanceState) {
			return inflater.inflate(R.layout.dialog_load_anim, container, false);
		}

		@Override
		public final void onCancel(final DialogInterface dialog) {
			final FragmentActivity fa = getActivity();
			// Only an AnimListActivity host is closed on cancel; any other host stays open.
			if (fa instanceof AnimListActivity) {
				NavigationUtils.closeActivity(fa);
			}
		}

		@Override
		public final void onViewCreated(
				final View view,
				final Bundle savedInstanceState) {

			requireDialog().getWindow().setBackgroundDrawableResource(
					android.R.color.transparent);

			ViewHelper.applyDialogStyle(requireContext(), view);

			final String pkg = requireArguments().getString("pkg");
			final String name = requireArguments().getString("n");
			final boolean showListAct = requireArguments().getBoolean("showListAct", false);

			// Inside AnimListActivity the activity owns the view model, so the dialog shares the
			// grid's instance; in any other host the dialog owns its own.
			final AnimListActivity.AnimLoadViewModel vm = new ViewModelProvider(
					getActivity() instanceof AnimListActivity ? requireActivity() : this,
					new ViewModelProvider.AndroidViewModelFactory(getActivity().getApplication()))
					.get(AnimLoadViewModel.class);

			// The status is cleared again so LoadFailObserver does not react to a stale package
			// name; it receives a name only when loadAnimation reports a failure.
			AnimLoadViewModel.clearLoadingStatus();
			AnimLoadViewModel.getLoadingStatus().observe(getViewLifecycleOwner(), new LoadFailObserver(this, pkg, 0));
			vm.loadAnims(pkg).observe(getViewLifecycleOwner(), new AnimLoadedObserver(this, showListAct, pkg, name));

			// 添加监听器监听 pkg 的进度变化
			final LiveData<int[]> progressLiveData = AnimLoadViewModel.progressCache.get(pkg);
			// loadAnims, called just above, puts this entry when it starts a load and never
			// removes it, so it also covers a package loaded earlier.
			if (progressLiveData != null) {
				final TextView msgView = view.findViewById(R.id.tv_msg);
				if (DeviceInfo.hasCustomTextColor()) {
					msgView.setTextColor(DeviceInfo.getCustomTextColor());
				}
				// Values are {done, total} pairs posted from loadAnimation on the background
				// thread.
				progressLiveData.observe(getViewLifecycleOwner(), new ProgressTextObserver(msgView, 0));
			}

			final View bt_cancel = view.findViewById(R.id.bt_cancel);
			bt_cancel.setOnClickListener(new DialogCancelListener(0, this));
		}
	}

	/**
	 * Turns one animation item into a GIF file and hands it on to be saved or shared; the file
	 * path reaches the UI through the shareFile LiveData.
	 */
	public static class GifEncoderDialogFragment extends DialogFragment {
		public static final int DEFAULT_ARG = 0;

		/**
		 * Filled from a background thread with postValue by prepareShareFile and read back by
		 * shareGif; it stays null until a file is ready.
		 */
		private MutableLiveData<File> shareFile = new MutableLiveData<>();

		public static void showGifEncoder(
				final AnimListActivity activity,
				final String pkg,
				final String name,
				final int type) {
			final Bundle b = new Bundle();
			b.putString("pkg", pkg);
			b.putString("n", name);
			b.putInt("t", type);
			final AnimListActivity.GifEncoderDialogFragment dlg = new AnimListActivity.GifEncoderDialogFragment();
			dlg.setArguments(b);
			dlg.show(activity.getSupportFragmentManager(), "gifEncoder");
		}

		@Override
		public final void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			
			final Context con = requireContext();
			// Work on the executor runs off the main thread, so the frame decoding and GIF
			// encoding can be slow without blocking the UI.
			AppConfig.executor.execute(new BackgroundJob(4, this, con));
		}

		/**
		 * Finds the item whose name equals the "n" argument, then posts the share file; if no item
		 * matches, or encoding or the rename fails, nothing is posted and the observer never
		 * fires.
		 */
		public static void prepareShareFile(
				final AnimListActivity.GifEncoderDialogFragment f,
				final Context con) {
			final String pkg = f.requireArguments().getString("pkg");
			final String name = f.requireArguments().getString("n");
			for (AnimPack.Item item : AnimPack.getItems(con, pkg)) {
				if (item.name.equals(name)) {
					final File shareFolder = AppUtils.getAppDir(con, "share");
					shareFolder.mkdirs();
					File share = new File(shareFolder, DensityUtils.toSafeName(item.name) + ".gif");
					// A GIF already present under the safe name is reused, so the same item is
					// only encoded once.
					if (share.exists() && share.isFile()) {
						// share is OK.
					} else {
						// Encoding goes to a uniquely timestamped file in the cache directory, and
						// renameTo moves it to the final name only after finish succeeds, so no
						// partial GIF is ever left under the share name.
						File temp_share = new File(AppConfig.cacheDir, item.name
								+ System.currentTimeMillis());
						final GifEncoder gifEncoder = new GifEncoder();
						try {
							gifEncoder.start(new BufferedOutputStream(
									new FileOutputStream(temp_share)));
							for (int i = 0; i < item.frameCount; i++) {
								// 依次添加帧数据到GIF中
								File file = item.getFrameFile(i);
								// Frames that BitmapFactory cannot decode return null and are
								// skipped; the GIF then has fewer frames than frameCount.
								Bitmap bitmap = BitmapFactory.decodeFile(file.getAbsolutePath());
								if (bitmap == null) {
									continue;
								}
								gifEncoder.addFrame(bitmap);
								gifEncoder.setDelay(item.delays[i]);
								// Each bitmap is recycled as soon as the encoder has taken it, so
								// only one decoded frame is held at a time.
								bitmap.recycle();
							}
							if (gifEncoder.finish()) {
								if (!temp_share.renameTo(share)) {
									return;
								}
							} else {
								return;
							}
						} catch (FileNotFoundException e) {
							e.printStackTrace();
							return;
						}
					}
					// The posted File points to the same path as share, whether it was reused or
					// freshly renamed.
					f.shareFile.postValue(new File(AppUtils.getAppDir(con, "share"),
							DensityUtils.toSafeName(item.name) + ".gif"));
					return;
				}
			}
		}

		@Override
		public final View onCreateView(
				final LayoutInflater inflater,
				final ViewGroup container,
				final Bundle savedInstanceState) {
			// 加载自定义布局文件
			return inflater.inflate(R.layout.dialog_load_anim, container, false);
		}

		@Override
		public final void onViewCreated(
				final View view,
				final Bundle savedInstanceState) {
			// 获取 DialogFragment 的 Dialog 对象
			final Dialog dialog = requireDialog();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			final Context c = requireContext();
			ViewHelper.applyDialogStyle(c, view);

			final View bt_cancel = view.findViewById(R.id.bt_cancel);
			// This dialog uses the loading layout only to show progress, so its cancel button is
			// hidden.
			bt_cancel.setVisibility(View.GONE);

			// The share target type from showGifEncoder is passed on to ShareFileObserver together
			// with the permission launcher and the result handler.
			final int shareTarget = requireArguments().getInt("t");

			final ShareResultHandler resultHandler = new ShareResultHandler(this, 2);
			final ActivityResultContracts.RequestPermission reqContract = new ActivityResultContracts.RequestPermission();
			// The permission result goes to PermissionResultCallback, which shares resultHandler
			// with the file observer.
			final ActivityResultLauncher<String> reqLauncher = registerForActivityResult(
					reqContract,
					new PermissionResultCallback(this, resultHandler, 0));

			shareFile.observe(getViewLifecycleOwner(), new ShareFileObserver(
					this,
					shareTarget,
					resultHandler,
					reqLauncher));
		}

		/**
		 * Does nothing until shareFile holds a file; once it does, a granted permission starts
		 * SaveGifTask on the executor with the file's name, while a refusal just dismisses the
		 * dialog.
		 */
		public static void shareGif(
				final AnimListActivity.GifEncoderDialogFragment f,
				final ResultCallback cb,
				final Boolean permGranted) {
			final File file_gif = f.shareFile.getValue();
			if (file_gif != null) {
				if (permGranted) {
					final FragmentActivity ac = f.requireActivity();
					final String name = file_gif.getName();
					int gifViewArg = TenorGifViewActivity.DEFAULT_VALUE;
					AppConfig.executor.execute(
							new androidx.work.impl.SaveGifTask(name, ac, cb, file_gif, 3));
				} else {
					f.dismiss();
				}
			}
		}
	}

	/**
	 * Progress dialog for a sticker set: it reads the "sticker" and "n" arguments, and
	 * StickerLoader's LiveData drives StickerLoadObserver, which also gets the message view.
	 */
	public static class StickerLoadDialogFragment extends DialogFragment {
		public static final int DEFAULT_ARG = 0;

		@Override
		public final View onCreateView(final LayoutInflater inflater,
		final ViewGroup container,
		final Bundle savedInstanceState) {
			// 加载自定义布局文件
			return inflater.inflate(R.layout.dialog_load_anim, container, false);
		}

		@Override
		public final void onViewCreated(final View view,
		final Bundle savedInstanceState) {

			final Dialog dialog = requireDialog();
			dialog.getWindow().setBackgroundDrawableResource(android.R.color.transparent);

			final Context c = requireContext();
			ViewHelper.applyDialogStyle(c, view);

			final String sticker = requireArguments().getString("sticker");
			final String name = requireArguments().getString("n");
			final TextView message = view.findViewById(R.id.tv_msg);
			// The load runs on AppConfig.executor and is observed with the view lifecycle, so
			// updates stop once the dialog view is destroyed.
			StickerLoader.load(c, AppConfig.executor, sticker)
					.observe(getViewLifecycleOwner(), new StickerLoadObserver(this, sticker, name, message));

			final View bt_cancel = view.findViewById(R.id.bt_cancel);
			bt_cancel.setOnClickListener(new StickerCancelListener(this, 0));

		}
	}

	/**
	 * Grid adapter for one AnimPack. Below Android O each cell shows the stored file through
	 * Glide; from O on it shows an AnimationDrawable built in the background and cached by file
	 * name.
	 */
	static final class AnimAdapter extends RecyclerView.Adapter {

		/**
		 * Holds the built drawables; filled on executor threads in loadDrawable and read on the
		 * main thread in onBindViewHolder, so every access locks the map.
		 */
		private final HashMap<String, AnimationDrawable> drawableCache = new HashMap<>(50);
		/**
		 * Marks file names whose drawable has already been requested; a name is added once and
		 * never removed, so each file gets at most one load task from this adapter.
		 */
		private final HashSet<String> pendingLoads = new HashSet<>();
		private final AnimPack animSet;
		private final String[] fileNames;
		private final OnAnimActionListener listener;
		private final AnimListActivity activity;
		private final int itemHeight;

		private final boolean animEnabled;

		public AnimAdapter(
				final AnimListActivity contextActivity,
				final AnimPack animSet,
				final OnAnimActionListener listener) {
			this.activity = contextActivity;
			this.animSet = animSet;
			String[] tempFileNames = null;
			try {
				tempFileNames = animSet.getFileNames();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			// If reading the file names throws or returns null, the adapter falls back to an empty
			// array and the grid simply stays empty.
			this.fileNames = tempFileNames == null ? new String[0] : tempFileNames;
			this.listener = listener;
			// One quarter of the screen width, to match the four-column GridLayoutManager.
			itemHeight = AppUtils.getScreenWidth(activity) / 4;

			animEnabled = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O;

			// Stable ids let RecyclerView keep track of cells across refreshes; each id is derived
			// from the file name, not from the position.
			setHasStableIds(true);
		}

		@Override
		public final int getItemCount() {
			return fileNames.length;
		}

		@Override
		public final long getItemId(final int position) {
			return fileNames[position].hashCode();
		}

		@Override
		public final void onBindViewHolder(final RecyclerView.ViewHolder holder, final int position) {

			AnimViewHolder viewHolder = (AnimViewHolder) holder;
			final String fileName = fileNames[position];
			if (!animEnabled) {
				final AnimListActivity ac = activity;
				// getFileStreamPath resolves the name inside the app's private files directory.
				final File f = ac.getFileStreamPath(fileName);
				Glide.with(ac)
						.load(f)
						.diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
						.into(viewHolder.image);
			} else {
				AnimationDrawable drawable;
				synchronized (drawableCache) {
					drawable = drawableCache.get(fileName);
				}
				if (drawable == null) {
					// add returns false when a task for this name is already queued, so rebinding
					// the same cell does not start a duplicate load.
					if (pendingLoads.add(fileName)) {
						AppConfig.executor.execute(
								new DrawableLoadTask(this, fileName, position, 0));
					}
				} else {
					if (!drawable.isRunning()) {
						drawable.start();
					}
				}
				// When the drawable is not built yet this sets null, which clears any image left
				// from a recycled cell until the task posts its update.
				viewHolder.image.setImageDrawable(drawable);
			}
		}

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(final ViewGroup parent, final int viewType) {
			// Each cell is a plain ImageView, and its click listener is given the holder so the
			// position can be read when the click happens.
			final ImageView a = new ImageView(activity);
			a.setBackgroundResource(R.drawable.bkg_lv_selected);
			a.setLayoutParams(
					new ViewGroup.LayoutParams(
							ViewGroup.LayoutParams.MATCH_PARENT,
							itemHeight));
			final AnimViewHolder imageViewHolder = new AnimViewHolder(a);

			a.setOnClickListener(new AnimItemClickListener(0, this, imageViewHolder));
			return imageViewHolder;
		}
		
		/**
		 * Runs on an executor thread; a null drawable or any exception leaves the cache untouched,
		 * and the name stays in pendingLoads, so that file is not requested again.
		 */
		public static void loadDrawable(final AnimListActivity.AnimAdapter f,
		final String fileName,
		final int position) {
			try {

				final AnimPack animSet = f.animSet;

				final AnimationDrawable drawable = animSet.createDrawable(fileName, false, true);
				if (drawable != null) {
					// 将 drawable 缓存到 cache 中
					synchronized (f.drawableCache) {
						// The drawable is cached before the UI update is posted, so the rebind
						// that follows finds it and starts it.
						f.drawableCache.put(fileName, drawable);
					}
					// 更新视图
					f.activity.runOnUiThread(new MainThreadEvent(f, position));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}

		public static void showOptionsDialog(
		final AnimListActivity.AnimAdapter f,
		final AnimListActivity.AnimViewHolder avh) {
			// getAdapterPosition is negative (NO_POSITION) while the holder is not bound to a
			// position, and such clicks are ignored.
			final int position = avh.getAdapterPosition();
			if (position >= 0) {
				final OnAnimActionListener lis = f.listener;
				if (lis != null) {
					final String fileName = f.fileNames[position];
					String[] options = new String[4];
					// The listener is cast to ItemClickListener so that its activity and package
					// id can be read.
					ItemClickListener ltr = (ItemClickListener) lis;
					final Context context = ltr.activity;
					final String pkg = ltr.pkg;
					int activityArg = AnimListActivity.DEFAULT_ARG;
					final AlertDialog.Builder builder = new AlertDialog.Builder(context);
					options[0] = context.getString(R.string.send);
					options[1] = context.getString(R.string.show_view);
					options[2] = context.getString(R.string.save_gif);
					options[3] = context.getString(R.string.share);
					// AnimOptionClickListener receives the chosen index in this order: 0 send, 1
					// show view, 2 save gif, 3 share.
					builder.setItems(options, new AnimOptionClickListener(0, context, fileName, pkg));
					builder.show();
				}
			}
		}

		public interface OnAnimActionListener {
		}
	}

	/**
	 * The maps and the status LiveData are static, so every instance and every screen shares one
	 * load per package; instance state is only the cancelled flag.
	 */
	public static final class AnimLoadViewModel extends AndroidViewModel {
		public static final HashMap<String, LiveData<AnimPack>> animCache = new HashMap<>(20);
		/**
		 * Holds "" after a reset, or the id of the package whose load just failed.
		 */
		private static final MutableLiveData<String> loadingStatus = new MutableLiveData<>();
		public static final HashMap<String, LiveData<int[]>> progressCache = new HashMap<>(20);
		private boolean cancelled = false;

		public static void clearLoadingStatus() {
			// setValue may only be called on the main thread, so other threads go through
			// postValue, which delivers later on the main thread.
			if (Looper.myLooper() == Looper.getMainLooper()) {
				loadingStatus.setValue("");
			} else {
				loadingStatus.postValue("");
			}
		}

		public static MutableLiveData<String> getLoadingStatus() {
			return loadingStatus;
		}

		public AnimLoadViewModel(Application application) {
			super(application);
		}

		@Override
		protected final void onCleared() {
			// Read by the download loop after each finished request; loadAnimation then removes
			// the package from the cache and posts no result.
			cancelled = true;
		}

		public final LiveData<AnimPack> loadAnims(final String pkg) {
			// Lookup and insertion both happen under the lock, so two callers asking for the same
			// package get the same LiveData and only one AnimLoadTask starts.
			synchronized (animCache) {
				if (animCache.containsKey(pkg)) {
					return animCache.get(pkg);
				}
				final Application con = this.getApplication();
				final MutableLiveData<AnimPack> liveData = new MutableLiveData<>();
				final MutableLiveData<int[]> progressData = new MutableLiveData<>();

				// Both LiveData objects are stored before the task starts, so
				// LoadingDialogFragment can find the progress entry right after calling loadAnims.
				progressCache.put(pkg, progressData);
				animCache.put(pkg, liveData);

				AppConfig.executor.execute(new AnimLoadTask(1, this, con, liveData, progressData, pkg));
				return liveData;
			}
		}

		public static void loadAnimation(
				final AnimLoadViewModel vm,
				final Context con,
				final String pkg,
				final MutableLiveData<AnimPack> ldata,
				final MutableLiveData<int[]> pdata) {

			// this method is already running in background!
			if (AnimPack.isReady(con, pkg)) {
				// 创建AnimationSet并添加图片
				AnimPack animSet = new AnimPack(vm.getApplication(), pkg);
				// add bitmap
				animSet.loadFrames();
				// When AnimPack reports the package as ready, no downloads happen and the pack is
				// posted straight away.
				ldata.postValue(animSet);
			} else {
				final ArrayList<AnimPack.Item> items = AnimPack.getItems(vm.getApplication(), pkg);
				// A null item list counts as a failure: the cache entry is dropped so a later
				// loadAnims starts over, and the package name is posted as the failure status.
				if (items == null) {
					synchronized (animCache) {
						animCache.remove(pkg); // we can not load anim. Remove. try later
					}
					AnimLoadViewModel.getLoadingStatus().postValue(pkg);
				} else {
					AnimPack.Item.setup(pkg);

					// Each item counts its frames plus one for its thumbnail; for two items with 3
					// and 5 frames, total is 4 + 6 = 10.
					int total = 0;
					for (AnimPack.Item item : items) {
						total += (item.frameCount + 1);
					}
					int current = 0;
					pdata.postValue(new int[] { current, total });

					// Create a LinkedBlockingQueue to collect the results
					LinkedBlockingQueue<Pair<Boolean, String>> queue = new LinkedBlockingQueue<>();
					// Pending Glide requests are keyed by frame file name, or by "thumb_" plus the
					// name for thumbnails; FrameDownloadListener puts a (success, name) pair into
					// the queue under the same key.
					HashMap<String, com.bumptech.glide.request.FutureTarget<File>> futureTargets = new HashMap<>();
					// Set when any download fails
					boolean hasFailed = false;

					for (AnimPack.Item item : items) {
						for (int i = 0; i < item.frameCount; i++) {
							final File frame = item.getFrameFile(i);
							// Frames already on disk count as done at once, so progress reflects
							// only what is still missing.
							if (!frame.exists()) {
								final String url = item.getFrameUrl(i);
								final String name = frame.getName();
								futureTargets.put(
										name,
										Glide.with(con)
												.asFile()
												.load(url)
												.listener(
														new FrameDownloadListener(
																queue,
																name,
																frame,
																url))
												.submit());
							} else {
								current++;
								pdata.postValue(new int[] { current, total });
							}

						}
						final File bgfile = con.getFileStreamPath(item.name);
						if (!bgfile.exists()) {
							// thumb not downloaded yet
							final String url = AppConfig.resourceBaseUrl + item.getFolder() + "/scale/" + item.name;
							final String name = "thumb_" + bgfile.getName();
							futureTargets.put(
									name,
									Glide.with(con)
											.asFile()
											.load(url)
											.listener(
													new FrameDownloadListener(
															queue,
															name,
															bgfile,
															url))
											.submit());
						} else {
							current++;
							pdata.postValue(new int[] { current, total });
						}
					}
					boolean finish = true;
					// Blocks on the queue until every submitted request has reported; a failed
					// download is noted but the loop goes on, so progress still reaches total.
					while (futureTargets.size() > 0) {
						try {
							final Pair<Boolean, String> ace = queue.take();
							if (!ace.first) {
								hasFailed = true;
							}
							futureTargets.remove(ace.second);
							current++;
							pdata.postValue(new int[] { current, total });
							// Cancellation is checked only after a result arrives, so a view model
							// cleared mid-load stops at the next finished download, with finish
							// set to false so that neither a failure nor a pack is posted.
							if (vm.cancelled) {
								synchronized (animCache) {
									animCache.remove(pkg);
								}
								finish = false;
								break;
							}
						} catch (InterruptedException e) {
							e.printStackTrace();
							hasFailed = true;
							break;
						}
					}
					for (com.bumptech.glide.request.FutureTarget<File> entry : futureTargets.values()) {
						// Requests still pending after a break are cancelled; cancel(false) does
						// not interrupt work already running.
						entry.cancel(false);
					}
					if (finish) {
						// Any failed frame or thumbnail drops the cache entry so the next
						// loadAnims retries, and the package name is posted for the failure
						// observers.
						if (hasFailed) {
							synchronized (animCache) {
								animCache.remove(pkg);
							}
							AnimLoadViewModel.getLoadingStatus().postValue(pkg);
							// 加载图片失败
							return;
						}

						// 创建AnimationSet并添加图片
						AnimPack animSet = new AnimPack(vm.getApplication(), pkg);
						// add bitmap
						animSet.loadFrames();
						// The pack is built and its frames loaded here on the background thread,
						// so observers get a ready AnimPack on the main thread.
						ldata.postValue(animSet);
					}

				}
			}
		}
	}

	/**
	 * Holder for one grid cell; the ImageView is the whole item view.
	 */
	static final class AnimViewHolder extends RecyclerView.ViewHolder {
		public final ImageView image;

		public AnimViewHolder(final ImageView view) {
			super(view);
			image = view;
		}
	}

}
