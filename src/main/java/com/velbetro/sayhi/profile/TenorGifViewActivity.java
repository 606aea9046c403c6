/*
 * Shows one GIF, given by URL and an optional numeric id, in a fragment inside a window scaled to
 * 0.75, with save, share, like and delete buttons. The activity copies its intent extras into
 * fragment arguments, and the fragment checks them before wiring anything. It then binds an
 * activity-scoped preview model whose LiveData holds a Pair with a local File first. The static
 * save and share helpers read that File and run their work on the shared executor. Delete is wired
 * through a listener and, when the caller asked to hide it, the button is removed instead.
 */
package com.velbetro.sayhi.profile;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.lifecycle.ViewModelProvider;

import callbacks.IdCallback;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.viewhelper.TenorGifHelper;

import common.utils.AppUtils;
import common.utils.MediaUtils;

import helpers.DeleteClickListener;
import helpers.FragmentCallback;
import helpers.LoadBuddiesTask;
import helpers.RootClickListener;

import results.SaveResultCallback;

import tasks.DownloadTask;

import java.io.File;

public class TenorGifViewActivity extends AppCompatActivity {

  /**
   * fragment
   */

  public static class TenorGifFragment extends Fragment {

    public static final int DEFAULT_VALUE = 0;
    /**
     * Holds -1 when the caller passed no id, which is accepted only in hidden mode.
     */
    private long dataId;
    private String url;
    /**
     * True whenever the launching intent carries chrl.dt9 at all. It removes the delete button and
     * allows a missing id.
     */
    private boolean hidden = false;

    /**
     * Ignores a null URI. Otherwise it offers the file as image/gif through the system chooser.
     */
    private void shareGif(final Uri uri) {
      if (uri == null) {
        return;
      }
      final Intent intent = new Intent(Intent.ACTION_SEND);
      intent.setType("image/gif");
      intent.putExtra(Intent.EXTRA_STREAM, uri);
      startActivity(Intent.createChooser(intent, getString(R.string.share)));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
      super.onCreate(savedInstanceState);
      url = requireArguments().getString("u");
      dataId = requireArguments().getLong("id", -1L);
      hidden = requireArguments().getBoolean("hide", false);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
        ViewGroup container, Bundle savedInstanceState) {
      return inflater.inflate(R.layout.fragment_view_tenor_gif, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
      // Only https URLs or URLs under the configured server's gif prefix are shown. Any other URL,
      // or a missing id outside hidden mode, leaves the layout with no image and no listeners.
      if (TextUtils.isEmpty(url)
          || !(url.startsWith("https://")
          || url.startsWith(AppConfig.server("http://gif.example/gif/")))) {
        return;
      }
      if (dataId < 0 && !hidden) {
        return;
      }

      ImageView likeBtn = view.findViewById(R.id.bt_like);
      FragmentActivity activity = requireActivity();
      // Scoped to the activity and built with the URL through its factory, so the static helpers
      // below read the same preview Pair. They return early while its value is still null.
      TenorGifHelper.GifPreviewModel vm = new ViewModelProvider(activity,
          new TenorGifHelper.GifPreviewModel.Factory(activity.getApplication(), url))
          .get(TenorGifHelper.GifPreviewModel.class);
      vm.getPreview().observe(getViewLifecycleOwner(), new IndexedObserver(1, this, likeBtn));

      ImageView iv = view.findViewById(android.R.id.icon);
      com.bumptech.glide.Glide
          .with(this)
          .load(url)
          .into(iv);

      final FragmentCallback idCallback = new FragmentCallback(this, 3);
      androidx.activity.result.contract.ActivityResultContracts.RequestPermission contract = new androidx.activity.result.contract.ActivityResultContracts.RequestPermission();
      // Permission answers go to this callback together with the same model and id callback that a
      // direct save uses.
      final androidx.activity.result.ActivityResultLauncher<String> requestPermissionLauncher =
          registerForActivityResult(contract, new SaveResultCallback(2, this, vm, idCallback));
      // Save
      view.findViewById(R.id.bt_save).setOnClickListener(
          v -> saveGifWithPermission(this, vm, idCallback, requestPermissionLauncher)
      );
      // Share
      view.findViewById(R.id.bt_share)
          .setOnClickListener(
              new ShareClickListener(5, this, vm)
          );
      //like
      view.findViewById(R.id.bt_like).setOnClickListener(
          new IdClickListener(6, vm, likeBtn)
      );
      //delete
      if (hidden) {
        view.findViewById(R.id.bt_delete).setVisibility(View.GONE);
      } else {
        view.findViewById(R.id.bt_delete)
            .setOnClickListener(new DeleteClickListener(this, 1));
      }
      //clicks on layout
      view.setOnClickListener(new RootClickListener(this));
    }

    /**
     * On API 29 and later no storage permission is checked. Below that, the save runs only when
     * WRITE_EXTERNAL_STORAGE is already granted; otherwise the permission request is launched and
     * nothing is saved now. The file name is the app name, an underscore and the id, so id 42
     * gives <app name>_42.
     */
    public static void saveGifWithPermission(TenorGifFragment fragment,
        final TenorGifHelper.GifPreviewModel vm,
        final IdCallback idCallback,
        final androidx.activity.result.ActivityResultLauncher<String> requestPermissionLauncher) {
      final androidx.core.util.Pair entry = (androidx.core.util.Pair) vm.getPreview().getValue();
      if (entry == null) {
        return;
      }
      if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q || (androidx.core.content.ContextCompat.checkSelfPermission(fragment.requireContext(),
          Manifest.permission.WRITE_EXTERNAL_STORAGE)
          == PackageManager.PERMISSION_GRANTED)) {
        final File source = (File) entry.first;
        final String filename = fragment.getString(R.string.app_name_sayhi) + '_' + fragment.dataId;
        AppConfig.executor.execute(
            new androidx.work.impl.SaveGifTask(
                filename,
                fragment.requireActivity(),
                idCallback,
                source,
                3
            )
        );
      } else {
        requestPermissionLauncher.launch(Manifest.permission.WRITE_EXTERNAL_STORAGE);
      }
    }

    /**
     * Runs the same save after the permission prompt, but only when the user granted it. A denial
     * does nothing.
     */
    public static void onSaveResult(TenorGifFragment fragment, final TenorGifHelper.GifPreviewModel vm,
        final IdCallback idCallback, Boolean granted) {
      final androidx.core.util.Pair entry = (androidx.core.util.Pair) vm.getPreview().getValue();
      if (entry == null) {
        return;
      }

      if (granted) {
        final File source = (File) entry.first;

        final String filename = fragment.getString(R.string.app_name_sayhi) + '_' + fragment.dataId;
        AppConfig.executor.execute(
            new androidx.work.impl.SaveGifTask(
                filename,
                fragment.requireActivity(),
                idCallback,
                source,
                3
            )
        );
      }
    }

    /**
     * The name is the app name, an underscore, then the id, or a u followed by the hex hashCode of
     * the URL when there is no id, plus .gif. Id 42 gives <app name>_42.gif. The preview file and
     * the target file are handed to a DownloadTask on the executor, with a callback that receives
     * the file name.
     */
    public static void saveGif(TenorGifFragment fragment, final TenorGifHelper.GifPreviewModel vm) {
      final androidx.core.util.Pair entry = (androidx.core.util.Pair) vm.getPreview().getValue();
      if (entry == null) {
        return;
      }
      String fileName = fragment.getString(R.string.app_name_sayhi)
          + '_' + (fragment.dataId < 0
              ? "u" + Integer.toHexString(fragment.url.hashCode())
              : String.valueOf(fragment.dataId)) + ".gif";
      final File shareDir = AppUtils.getAppDir(fragment.requireContext(), "share");
      shareDir.mkdirs();
      File shareFile = new File(shareDir, fileName);
      // The file name depends only on the id (or on the URL when there is no id), so a later share
      // of the same GIF reuses the existing file and skips the copy.
      if (shareFile.exists()) {
        fragment.shareGif(MediaUtils.getShareUri(fragment.requireContext(), fileName));
        return;
      }
      fragment.requireContext();
      final File source = (File) entry.first;

      AppConfig.executor.execute(
          new DownloadTask(
              4,
              source,
              shareFile,
              new LoadBuddiesTask(fragment, fileName)
          )
      );
    }

    /**
     * Returns the id under chrl.dt, the same key from which the activity reads the URL on launch.
     * The receiver must read that extra as a long.
     */
    public static void finishWithResult(TenorGifFragment fragment, androidx.appcompat.app.AlertDialog dialog) {
      dialog.dismiss();
      Intent intent = new Intent();
      intent.putExtra("chrl.dt", fragment.dataId);
      fragment.requireActivity().setResult(Activity.RESULT_OK, intent);
      fragment.requireActivity().finish();
    }

    /**
     * Resolves the file by name through MediaUtils.getShareUri. shareGif ignores a null result.
     */
    public static void shareFromPath(TenorGifFragment fragment, Activity activity,
        final String filename) {
      fragment.shareGif(MediaUtils.getShareUri(activity, filename));
    }
  }

  public static final int DEFAULT_VALUE = 0;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    MediaUtils.applyWindowScale(this, 0.75f);
    final Intent intent = getIntent();

    androidx.fragment.app.FragmentTransaction tx = getSupportFragmentManager().beginTransaction();

    // A missing id defaults to -1, which the fragment accepts only in hidden mode. hide depends
    // only on whether the extra is present, not on its value.
    String url = intent.getStringExtra("chrl.dt");
    long id = intent.getLongExtra("chrl.dt2", -1);
    boolean hide = intent.hasExtra("chrl.dt9");

    TenorGifFragment f = new TenorGifFragment();
    Bundle args = new Bundle(3);
    args.putString("u", url);
    args.putLong("id", id);
    args.putBoolean("hide", hide);
    f.setArguments(args);
    // Replaces into android.R.id.content on every onCreate, including after recreation. A restored
    // fragment is therefore swapped for a fresh one built from the same extras.
    tx.replace(android.R.id.content, f, null);
    tx.commit();
  }
}
