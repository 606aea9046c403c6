/*
 * Shows one chat's media, pictures and videos, in a single container as either a five-column
 * thumbnail grid or a swipeable full-screen pager. The list comes from a parcelled list of group
 * messages or from a cursor loader over a content provider. It is posted to an activity-scoped
 * view model that every fragment and adapter observes. Each item is a four-string array: an id or
 * sender, the message content, a key whose leading "g" marks a group item, and a timestamp. Pages
 * and the grid hand user actions to the activity as fragment results under four request keys, and
 * onFragmentResult switches views, deletes files or saves to the gallery. Missing video thumbnails
 * are fetched through the view model, which drops duplicate requests while one is in flight and
 * announces each finished fetch on a shared LiveData that the grid and the pages match against the
 * message content.
 */
package com.velbetro.sayhi.profile;

import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.Lifecycle;
import androidx.lifecycle.LifecycleEventObserver;
import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.ViewModelProvider;
import androidx.loader.app.LoaderManager;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager2.adapter.FragmentStateAdapter;
import androidx.viewpager2.widget.ViewPager2;

import com.bumptech.glide.Glide;
import com.davemorrissey.labs.subscaleview.ImageSource;
import com.davemorrissey.labs.subscaleview.SubsamplingScaleImageView;
import com.melrabex.chatroulette.structs.GroupMsg;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ConnectionState;
import com.velbetro.sayhi.ImageUrls;
import com.velbetro.sayhi.JsonUtils;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.Tracking;

import common.utils.AppUtils;
import common.utils.MediaUtils;
import common.utils.PermissionHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashSet;

public class ChatPicPreviewActivity extends AppCompatActivity {

    public static final int INITIAL_INDEX = 0;

    /**
     * Created in onCreate and read by both result callbacks, which fall back to the default
     * handling while it is still null; the save action hands it to MediaUtils.saveToGallery.
     */
    private PermissionHelper permissionHelper;

    /**
     * Obtained through get(), so the activity and all its fragments share one instance that
     * survives configuration changes; it holds the media list, the keys of thumbnail fetches in
     * flight, and the last finished fetch.
     */
    public static final class MediaListViewModel extends ViewModel {

        // 唯一的数据源
        private final MutableLiveData<ArrayList<String[]>> items = new MutableLiveData<>();

        // 单一的、共享的加载状态
        private final HashSet<String> loadingKeys = new HashSet<>();

        // 单一的、共享的结果通知
        public final MutableLiveData<String> resultPath = new MutableLiveData<>();

        public final MutableLiveData<ArrayList<String[]>> getItems() {
            return items;
        }

        /**
         * Uses postValue, so callers may run on any thread; observers receive the list on the main
         * thread.
         */
        public final void setItems(ArrayList<String[]> list) {
            items.postValue(list);
        }

        /**
         * 【单一】的文件加载请求入口。
         */
        public void requestLoad(FragmentActivity activity, String key, boolean isGroup, long tid) {
            // The prefix keeps a group and a non-group request for the same content apart, and the
            // item timestamp is appended; for example key "abc", group, tid 42 gives "gabc_42".
            // The key stays in loadingKeys until one of the callbacks below removes it, so
            // repeated binds of the same cell start at most one fetch at a time.
            final String cacheKey = (isGroup ? "g" : "v") + key + "_" + tid;
            if (loadingKeys.contains(cacheKey)) return;

            if (isGroup) {
                final String fileNameInWork = JsonUtils.getGroupFileName(key);
                final String fileToWatch = ProtocolParser.thumbFileName(fileNameInWork);
                // Nothing is fetched when the thumbnail already exists in picDir, and nothing is
                // posted in that case either.
                if (new File(AppConfig.picDir + fileToWatch).exists()) return;
                loadingKeys.add(cacheKey);
                // The callback ignores its result code, so the key is released and the content
                // announced whether or not the fetch produced the file.
                Tracking.trackEvent("gp-s", fileNameInWork, fileToWatch, activity, code -> onLoadSuccess(this, cacheKey, key));
            } else {
                final String remoteKey = JsonUtils.getGroupFileName(key);
                // The thumbnail name comes from the part after the first underscore of the remote
                // name; with no underscore indexOf gives -1 and the whole name is kept, e.g.
                // "bkt_clip1" gives "clip1" and "clip1" stays "clip1".
                final String fileToWatch = ProtocolParser.thumbFileName(remoteKey.substring(remoteKey.indexOf('_') + 1));
                if (new File(AppConfig.picDir + fileToWatch).exists()) return;
                loadingKeys.add(cacheKey);
                // The two parts of the bucket name become the first two arguments of trackEvent,
                // element 0 then element 1.
                final String[] parts = ProtocolParser.splitBucketName(remoteKey);
                // This callback also ignores the code, and onLoadFailure does exactly what
                // onLoadSuccess does, so both branches end the same way.
                Tracking.trackEvent(parts[0], parts[1], fileToWatch, activity, code -> onLoadFailure(this, cacheKey, key));
            }
        }

        /**
         * Frees the in-flight key so a later bind may request again, then announces the message
         * content, not a file path; observers compare it with element 1 of their items.
         */
        public static void onLoadSuccess(MediaListViewModel vm, String key, String path) {
            vm.loadingKeys.remove(key);
            vm.resultPath.postValue(path);
        }

        public static void onLoadFailure(MediaListViewModel vm, String key, String path) {
            vm.loadingKeys.remove(key);
            vm.resultPath.postValue(path);
        }

        /**
         * Scoped to the activity, so every caller passing the same activity gets the same
         * instance.
         */
        public static MediaListViewModel get(FragmentActivity activity) {
            return new ViewModelProvider(activity).get(MediaListViewModel.class);
        }

    }

    /**
     * 所有结果返回都在这里。
     */
    public static void onFragmentResult(ChatPicPreviewActivity activity, String key, Bundle data) {
        // Every request key carries the item's four-string array under EXTRA_SUBJECT except
        // view_list, which sends an empty bundle; any other key falls through and does nothing.
        String[] objs;
        if (TextUtils.equals("view_image", key)) {
            objs = data.getStringArray("android.intent.extra.SUBJECT");
            // Element 3 is the timestamp; being non-empty, it makes showFragment replace the grid
            // with a pager opened on that item.
            activity.showFragment(objs[3], false);
        } else if (TextUtils.equals("delete", key)) {
            objs = data.getStringArray("android.intent.extra.SUBJECT");
            String s = objs[1];
            // Only pictures (type 3) have local files removed here, the full picture in picDir and
            // its small thumbnail; File.delete just returns false when a file is missing.
            if (ProtocolParser.getMessageType(s) == 3) {
                final String name = ProtocolParser.parsePicFileName(s);
                final File f = new File(AppConfig.picDir + name);
                f.delete();
                final String thumb = ProtocolParser.getPicSmallFilePath(s);
                new File(thumb).delete();

            }
            Intent it = new Intent();
            //part0, part1, part2, ts
            it.putExtra("chrl.dt", Long.parseLong(objs[3]));
            activity.setResult(RESULT_OK, it);
            // The activity ends right after a deletion, so the list shown here never has to drop
            // the item.
            activity.finish();
        } else if (TextUtils.equals("save", key)) {
            objs = data.getStringArray("android.intent.extra.SUBJECT");
            String s = objs[1];
            File f;
            if (ProtocolParser.getMessageType(s) == 3) {
                final String name = ProtocolParser.parsePicFileName(s);
                f = new File(AppConfig.picDir + name);
                // Pictures are saved from picDir with the flag false, where videos below pass
                // true; the toast is the callback run by MediaUtils, and the return keeps pictures
                // out of the video path.
                MediaUtils.saveToGallery(activity, activity.permissionHelper, f, false, () -> Toast.makeText(activity, R.string.saved_to_local, Toast.LENGTH_SHORT).show());
                return;
            }
            final String[] s1 = ProtocolParser.splitBucketName(s);

            // Videos first try the name non-group downloads are stored under, the second bucket
            // part plus "_v" as in ChatVideoFragment; if that file is absent the group file name,
            // used by group downloads, is tried instead.
            String name = s1[1] + "_v";

            if (!new File(AppConfig.recDir, name).exists()) {
                name = JsonUtils.getGroupFileName(s);
            }

            f = new File(AppConfig.recDir, name);
            MediaUtils.saveToGallery(activity, activity.permissionHelper, f, true, () -> Toast.makeText(activity, R.string.saved_to_local, Toast.LENGTH_SHORT).show());

        } else if (TextUtils.equals("view_list", key)) {
            // A null timestamp selects the grid.
            activity.showFragment(null, false);
        }
    }

    /**
     * An empty or null timestamp selects the grid, any other value a pager that gets the timestamp
     * in EXTRA_TEXT. An empty container always receives the new fragment; an occupied one is
     * replaced only when force is false. So the call from onCreate, with force true, keeps a
     * fragment the system restored after recreation, while navigation from results always swaps.
     */
    private void showFragment(String ts, boolean force) {
        Fragment f;
        if (TextUtils.isEmpty(ts)) {
            f = new ChatPicGridFragment();
        } else {
            f = new ChatPicPagerFragment();
            Bundle bundle = new Bundle();
            bundle.putString(Intent.EXTRA_TEXT, ts);
            f.setArguments(bundle);
        }
        if (getSupportFragmentManager().findFragmentById(R.id.container) == null) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.container, f, f.getClass().getName());
            transaction.commit();
        } else if (!force) {
            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.container, f, f.getClass().getName());
            transaction.commit();
        }

    }

    /**
     * The permission helper gets first claim on results of its own requests; anything it does not
     * handle, or anything arriving before the helper exists, goes to the default handling.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (permissionHelper == null || !permissionHelper.handleActivityResult(requestCode)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    /**
     * The first fragment is committed before the list exists, because fragments only observe the
     * view model and fill in whenever items are posted.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setTranslucentStatus(this, true);
        setContentView(R.layout.activity_chat_image);

        findViewById(R.id.bt_close).setOnClickListener(v -> finish());

        // Used only as the loader id through its hashCode, so it must be non-null whenever no
        // "glist" extra is passed.
        final String remoteKey = getIntent().getStringExtra(Intent.EXTRA_REFERRER);
        showFragment(getIntent().getStringExtra(Intent.EXTRA_SUBJECT), true);

        final MediaListViewModel viewModel = MediaListViewModel.get(this);
        // Each group message becomes {id, content, "g" + groupId, time}; the "g" prefix is what
        // later marks the item as a group item.
        if (getIntent().hasExtra("glist")) {
            ArrayList<GroupMsg> tt = getIntent().getParcelableArrayListExtra("glist");
            ArrayList<String[]> inputData;
            inputData = new ArrayList<>();
            for (GroupMsg it : tt) {
                inputData.add(new String[]{String.valueOf(it.id), it.content, "g" + it.groupId, String.valueOf(it.time)});
            }
            viewModel.setItems(inputData);
        } else {
            // initLoader reconnects to an existing loader with this id after recreation instead of
            // querying again; the same number is also the last segment of the query URI below.
            LoaderManager.getInstance(this).initLoader(remoteKey.hashCode(), null, new LoaderManager.LoaderCallbacks<Cursor>() {
                @Override
                public androidx.loader.content.Loader<Cursor> onCreateLoader(int id, Bundle args) {
                    // The loader id, which is the referrer key's hash, is appended after a "title"
                    // segment of the provider's content URI.
                    final Uri uri = com.renlevik.provider.AimPadContract.CONTENT_URI.buildUpon().appendPath("title").appendPath(id + "").build();
                    // Column order matters: the callbacks read _id as column 0, note as 1, myself
                    // as 2 and created as 3.
                    return new androidx.loader.content.CursorLoader(ChatPicPreviewActivity.this, uri, new String[]{"_id", "note", "myself", "created"}, null, null, null);
                }

                @Override
                public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor data) {
                    // The cursor is walked on the callback's thread from its first row, since the
                    // loader may deliver the same cursor again.
                    {
                        data.moveToPosition(-1);
                        ArrayList<String[]> tt;
                        tt = new ArrayList<>();
                        while (data.moveToNext()) {
                            final String note = data.getString(1);
                            // the chat's texts and other rows are no media: only pictures (3) and videos (15)
                            final int type = ProtocolParser.getMessageType(note);
                            if (type != 3 && type != 15) {
                                continue;
                            }
                            String s;
                            String ssbn = data.getString(2);
                            // Element 2 joins the myself value, row id and creation time with "|",
                            // e.g. myself "me", id 57, created 900 gives "me|57|900"; element 3
                            // repeats the creation time alone as the item's timestamp.
                            s = ssbn + "|" + data.getInt(0) + "|" + data.getLong(3);
                            tt.add(new String[]{ssbn, note, s, String.valueOf(data.getLong(3))});
                        }
                        // A fresh list is posted on every delivery, and adapters replace theirs
                        // outright.
                        viewModel.setItems(tt);
                    }

                }

                @Override
                public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

                    // After a reset the old cursor must not be read any more, so an empty list
                    // replaces the rows built from it.
                    ArrayList<String[]> empty;
                    empty = new ArrayList<>();
                    viewModel.setItems(empty);
                }

            });
        }
        permissionHelper = new PermissionHelper(this);
        // One listener serves all four keys; with the activity as lifecycle owner, a result is
        // delivered once the activity is at least started.
        FragmentResultListener resultListener = (requestKey, result) -> onFragmentResult(this, requestKey, result);
        getSupportFragmentManager().setFragmentResultListener("view_image", this, resultListener);
        getSupportFragmentManager().setFragmentResultListener("delete", this, resultListener);
        getSupportFragmentManager().setFragmentResultListener("save", this, resultListener);
        getSupportFragmentManager().setFragmentResultListener("view_list", this, resultListener);
    }

    /**
     * Same pattern as onActivityResult: the helper sees the result first, with true as its last
     * argument, and the default handling runs only if it declines.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (permissionHelper == null || !permissionHelper.handlePermissionsResult(requestCode, permissions, grantResults, true)) {
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * The adapter is built in onViewCreated because it observes through the view lifecycle owner,
     * which does not exist before the view.
     */
    public static class ChatPicGridFragment extends Fragment {
        public static final int INITIAL_INDEX = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.activity_chat_image_list, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            final RecyclerView grid = view.findViewById(R.id.list);
            grid.setLayoutManager(new GridLayoutManager(requireActivity(), 5));
            final ChatPicGridAdapter adapter = new ChatPicGridAdapter(this);
            grid.setAdapter(adapter);
            // Each post replaces the adapter's whole list, and LiveData hands the current list
            // over as soon as the view starts, so a rebuilt grid fills without reloading.
            MediaListViewModel.get(requireActivity()).getItems().observe(getViewLifecycleOwner(), adapter::setItems);
        }
    }

    /**
     * Pages through the same list, starting at the item whose timestamp came in EXTRA_TEXT; its
     * buttons post save, delete and view_list results for the page on screen.
     */
    public static class ChatPicPagerFragment extends Fragment {
        public static final int INITIAL_INDEX = 0;
        /**
         * Set once the pager has jumped to the requested item, so later list updates leave the
         * page the user swiped to.
         */
        private boolean pageScrolled = false;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_chat_image_vp, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            final String ts = requireArguments().getString(Intent.EXTRA_TEXT);

            final ViewPager2 p = view.findViewById(android.R.id.list);
            final ChatPicPagerAdapter adapter = new ChatPicPagerAdapter(this);
            p.setAdapter(adapter);
            MediaListViewModel.get(requireActivity()).getItems().observe(getViewLifecycleOwner(), list -> {
                adapter.setItems(list);
                // The loop does not stop at the first match, so if several items share the
                // timestamp the last one wins; when none matches, the pager stays on page 0 and
                // the jump is tried again with the next list.
                if (!pageScrolled) {
                    for (int j = 0; j < list.size(); j++) {
                        if (TextUtils.equals(list.get(j)[3], ts)) {
                            // false skips the smooth scroll animation.
                            p.setCurrentItem(j, false);
                            pageScrolled = true;
                        }
                    }
                }

            });

            view.findViewById(R.id.bt_save).setOnClickListener(v -> {
                int itemIndex = p.getCurrentItem();
                // The array sent is the page's item as stored in the adapter, element 1 being the
                // content the save handler inspects.
                final String[] objs = adapter.getItemAt(itemIndex);
                Bundle b = new Bundle();
                b.putStringArray(Intent.EXTRA_SUBJECT, objs);
                getParentFragmentManager().setFragmentResult("save", b);

            });
            view.findViewById(R.id.bt_delete).setOnClickListener(v -> {
                int itemIndex = p.getCurrentItem();
                final String[] objs = adapter.getItemAt(itemIndex);
                final ArrayList<String> str = new ArrayList<>();
                str.add("Delete");
                // The one-entry list dialog acts as the confirmation: choosing the entry posts the
                // delete result, and dismissing it does nothing.
                AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                        .setItems(str.toArray(new String[0]), (dialog1, which) -> {
                            Bundle b = new Bundle();
                            b.putStringArray(Intent.EXTRA_SUBJECT, objs);
                            getParentFragmentManager().setFragmentResult("delete", b);
                        })
                        .show();
                // getWindow is read after show(), once the dialog's window exists.
                dialog.getWindow().getDecorView().setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
            });

            view.findViewById(R.id.action_switch).setOnClickListener(v -> {
                Bundle b = new Bundle();
                // An empty bundle is enough because view_list only switches back to the grid.
                getParentFragmentManager().setFragmentResult("view_list", b);
            });
        }
    }

    /**
     * A picture page gets pan and zoom and is read from picDir, fetched first if missing. A video
     * page shows its thumbnail with the duration and opens a menu on tap. Either way the file
     * arrives through a local LiveData whose single observer hides the spinner and sets the image.
     */
    public static class ChatImageFragment extends Fragment {

        public static final int INITIAL_INDEX = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_chat_image_vp_item, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            // Posting a file here, from whatever thread a callback runs on, triggers the observer
            // at the end of this method on the main thread.
            final MutableLiveData<File> liveData = new MutableLiveData<>();
            final SubsamplingScaleImageView imageView = view.findViewById(android.R.id.icon);
            final String[] input = requireArguments().getStringArray(Intent.EXTRA_SUBJECT);
            final String in = input[1];
            // Element 2 starting with "g" marks a group item; an empty or null key counts as
            // non-group.
            final boolean isGroup = !TextUtils.isEmpty(input[2]) && input[2].startsWith("g");
            final ImageView playIcon = view.findViewById(android.R.id.icon2);
            final TextView textView = view.findViewById(android.R.id.text1);
            if (ProtocolParser.getMessageType(in) == 3) {
                playIcon.setVisibility(View.GONE);
                textView.setVisibility(View.GONE);
                final String name = ProtocolParser.parsePicFileName(in);
                File f = new File(AppConfig.picDir + name);
                if (f.exists()) {
                    liveData.postValue(f);
                } else {
                    String[] request;
                    if (isGroup) {
                        // Group pictures are requested with the "gp-l" command and the bare name;
                        // the others get their two request parts from ImageUrls.
                        request = new String[]{"gp-l", name};
                    } else {
                        request = ImageUrls.getRequestParts(name);
                    }
                    FragmentActivity activity = requireActivity();
                    // The callback posts the file without looking at the code.
                    Tracking.trackEvent(request[0], request[1], name, activity, code -> liveData.postValue(f));
                }
                imageView.setPanEnabled(true);
                imageView.setZoomEnabled(true);
            } else {
                playIcon.setVisibility(View.VISIBLE);
                textView.setVisibility(View.VISIBLE);
                textView.setText(AppUtils.formatDuration(JsonUtils.getDuration(in)));
                if (isGroup) {
                    final String fileName = ProtocolParser.thumbFileName(JsonUtils.getGroupFileName(in));
                    File f = new File(AppConfig.picDir + fileName);
                    if (f.exists()) {
                        liveData.postValue(f);
                    } else {
                        // Video thumbnails go through the shared view model, so one already
                        // requested by a grid cell is not fetched twice. The observer waits for
                        // the announcement carrying this item's content; because LiveData hands a
                        // new observer its current value, an announcement made before this page
                        // existed is matched too.
                        final MediaListViewModel viewModel = MediaListViewModel.get(requireActivity());
                        viewModel.requestLoad(requireActivity(), in, isGroup, Long.parseLong(input[3]));
                        viewModel.resultPath.observe(getViewLifecycleOwner(), res -> {
                            if (res.equals(in)) {
                                liveData.postValue(f);
                            }
                        });
                    }
                } else {
                    final String remoteKey = JsonUtils.getGroupFileName(in);
                    // Same name derivation as in requestLoad, so this is the file requestLoad
                    // passes as the one to watch.
                    final String realKey = ProtocolParser.thumbFileName(remoteKey.substring(remoteKey.indexOf('_') + 1));
                    File f = new File(AppConfig.picDir + realKey);
                    if (f.exists()) {
                        liveData.postValue(f);
                    } else {
                        final MediaListViewModel viewModel = MediaListViewModel.get(requireActivity());
                        viewModel.requestLoad(requireActivity(), in, isGroup, Long.parseLong(input[3]));
                        viewModel.resultPath.observe(getViewLifecycleOwner(), res -> {
                            if (res.equals(in)) {
                                liveData.postValue(f);
                            }
                        });
                    }
                }
                // Video thumbnails stay fixed in place; a tap opens the menu instead.
                imageView.setPanEnabled(false);
                imageView.setZoomEnabled(false);

                imageView.setOnClickListener(v -> {

                    final ArrayList<String> str = new ArrayList<>();
                    str.add("Immerse");
                    // Share is offered only for non-group items, and it shares the thumbnail file
                    // from picDir, not the video.
                    if (!isGroup) {
                        str.add("Share");
                    }

                    AlertDialog dialog = new AlertDialog.Builder(requireActivity())
                            .setItems(str.toArray(new String[0]), (dialog12, which) -> {
                                if (TextUtils.equals("Immerse", str.get(which))) {
                                    // Immerse closes the whole preview activity.
                                    requireActivity().finish();
                                } else if (TextUtils.equals("Share", str.get(which))) {
                                    final String remoteKey = JsonUtils.getGroupFileName(in);
                                    final String realKey = ProtocolParser.thumbFileName(remoteKey.substring(remoteKey.indexOf('_') + 1));
                                    File f = new File(AppConfig.picDir + realKey);
                                    MediaUtils.shareUrl(requireActivity(), f.getAbsolutePath(), "image/*");
                                }
                            })
                            .show();
                    dialog.getWindow().getDecorView().setBackgroundResource(android.R.drawable.dialog_holo_light_frame);
                });
            }
            final View progressBar = view.findViewById(android.R.id.icon1);
            // The spinner shows until a file is posted; a null value would bring it back and set
            // the image from resource id 0.
            progressBar.setVisibility(View.VISIBLE);
            liveData.observe(getViewLifecycleOwner(), file -> {
                if (file == null) {
                    progressBar.setVisibility(View.VISIBLE);
                    imageView.setImage(ImageSource.resource(0));
                } else {
                    progressBar.setVisibility(View.GONE);
                    imageView.setImage(ImageSource.uri(Uri.fromFile(file)));
                    // Resetting scale and center drops any zoom carried over from an earlier image
                    // in this view.
                    imageView.resetScaleAndCenter();
                }
            });
        }
    }

    /**
     * Plays one video item from recDir, downloading it first when it is missing. The file reaches
     * the VideoView through a local LiveData fed by FileLoadCallback, and the view lifecycle
     * pauses and restarts playback.
     */
    public static class ChatVideoFragment extends Fragment {
        public static final int INITIAL_INDEX = 0;

        @Override
        public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
            return inflater.inflate(R.layout.fragment_chat_video_vp_item, container, false);
        }

        @Override
        public void onViewCreated(View view, Bundle savedInstanceState) {
            String[] objs = requireArguments().getStringArray(Intent.EXTRA_SUBJECT);

            final String remoteKey = objs[1];
            final boolean isGroup = !TextUtils.isEmpty(objs[2]) && objs[2].startsWith("g");

            final VideoView vv = view.findViewById(R.id.video_view);
            final TextView textView = view.findViewById(android.R.id.text1);
            final View progressBar = view.findViewById(android.R.id.icon1);

            progressBar.setVisibility(View.VISIBLE);
            textView.setVisibility(View.VISIBLE);
            textView.setText(AppUtils.formatDuration(JsonUtils.getDuration(remoteKey)));

            final MutableLiveData<File> liveData = new MutableLiveData<>();
            final String cmd;
            final String fileName;
            // Group videos use the "gp-l" command with the group file name; the others use the
            // first bucket part as command and the second plus "_v" as file name, the same names
            // the save action looks for.
            if (isGroup) {
                cmd = "gp-l";
                fileName = JsonUtils.getGroupFileName(remoteKey);

            } else {
                final String[] s1 = ProtocolParser.splitBucketName(remoteKey);
                cmd = s1[0];
                fileName = s1[1] + "_v";
            }
            final File file = new File(AppConfig.recDir + fileName);


            if (file.exists()) {
                liveData.postValue(file);
            } else {
                FragmentActivity activity = requireActivity();
                String absolutePath = file.getAbsolutePath();
                FileLoadCallback callback = new FileLoadCallback(liveData, file);
                // skip when this file is already being downloaded or downloading isn't possible now
                if (absolutePath != null && absolutePath.length() != 0 && !ConnectionState.loadingPaths.contains(absolutePath)
                        && AppUtils.isNetworkAvailable(activity)) {
                    // The task runs on the shared executor and reports through FileLoadCallback,
                    // which posts only on success; when the download is skipped or fails nothing
                    // is posted and the spinner stays.
                    AppConfig.executor.execute(new util.VideoDownloadTask(absolutePath, cmd, fileName, callback, 1));
                }
            }

            // Every posted file sets the path and starts playback from the beginning.
            liveData.observe(getViewLifecycleOwner(), file1 -> {
                progressBar.setVisibility(View.GONE);
                vv.setVideoPath(file1.getAbsolutePath());
                vv.start();
            });

            // On ON_PAUSE playback pauses; on ON_RESUME it restarts only once a file has been
            // delivered, so the VideoView is never started without a path.
            getViewLifecycleOwner().getLifecycle().addObserver((LifecycleEventObserver) (source, event) -> {
                if (event == Lifecycle.Event.ON_PAUSE) {
                    vv.pause();
                } else if (event == Lifecycle.Event.ON_RESUME && liveData.getValue() != null) {
                    vv.start();
                }
            });

        }
    }


    /**
     * Caches the three views of a grid cell: the thumbnail in icon, the play overlay in icon1 and
     * the duration label in text1.
     */
    static final class ChatPicViewHolder extends RecyclerView.ViewHolder {

        public final ImageView thumbnail;
        public final TextView label;
        public final ImageView playIcon;

        public ChatPicViewHolder(View itemView) {
            super(itemView);
            thumbnail = itemView.findViewById(android.R.id.icon);
            playIcon = itemView.findViewById(android.R.id.icon1);
            label = itemView.findViewById(android.R.id.text1);
        }
    }

    /**
     * Binds items to grid cells, starting thumbnail fetches for videos that lack one and redrawing
     * a cell when the view model announces its content. It must be constructed once the fragment
     * has a view, since getViewLifecycleOwner throws before then.
     */
    final static class ChatPicGridAdapter extends RecyclerView.Adapter {
        private final Fragment fragment;
        private final LayoutInflater inflater;
        private final MediaListViewModel viewModel;

        /**
         * Starts empty so getItemCount works before the first post, then setItems replaces it.
         */
        private ArrayList<String[]> items;

        public ChatPicGridAdapter(Fragment f) {
            items = new ArrayList<>();
            fragment = f;
            inflater = fragment.getLayoutInflater();
            viewModel = MediaListViewModel.get(fragment.requireActivity());
            // refresh the item whose thumbnail has finished loading
            viewModel.resultPath.observe(fragment.getViewLifecycleOwner(), res -> {
                // res is message content, matched against element 1; an announcement for an item
                // not in this list is ignored.
                final int index = getMsgIndexByKey(res);
                if (index != -1) notifyItemChanged(index);

            });
        }

        public static void onItemClick(ChatPicGridAdapter adapter, ChatPicViewHolder holder) {
            // getAdapterPosition returns -1 while the cell is being removed or not yet laid out,
            // and such taps are dropped.
            int position = holder.getAdapterPosition();
            if (position >= 0) {
                final String[] strs = adapter.items.get(position);
                Bundle b = new Bundle();
                b.putStringArray(Intent.EXTRA_SUBJECT, strs);
                adapter.fragment.getParentFragmentManager().setFragmentResult("view_image", b);
            }
        }

        /**
         * The list is kept as given, not copied, and every cell is rebound.
         */
        public void setItems(ArrayList<String[]> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            final View v = inflater.inflate(R.layout.item_chat_image,parent,false);
            final ChatPicViewHolder holder = new ChatPicViewHolder(v);
            v.setOnClickListener(v1 -> onItemClick(this, holder));
            return holder;
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            final ChatPicViewHolder vh = (ChatPicViewHolder) holder;
            final String[] input = items.get(position);
            final String cmd = input[1];
            // Type 3 is a picture whose small file is loaded by Glide; every other type is drawn
            // as a video cell.
            if (ProtocolParser.getMessageType(cmd) == 3) {
                String fileName = ProtocolParser.getPicSmallFilePath(cmd);
                final File f = new File(fileName);
                Glide.with(fragment).load(Uri.fromFile(f)).centerCrop().into(vh.thumbnail);
                vh.playIcon.setVisibility(View.GONE);
                vh.label.setVisibility(View.GONE);
                // Alpha, play icon and label are set in both branches because holders are recycled
                // between picture and video cells.
                vh.thumbnail.setAlpha(1f);
            } else {
                vh.thumbnail.setAlpha(0.7f);
                vh.playIcon.setVisibility(View.VISIBLE);
                vh.label.setVisibility(View.VISIBLE);
                vh.label.setText(AppUtils.formatDuration(JsonUtils.getDuration(cmd)));

                final FragmentActivity activity = fragment.requireActivity();
                File f;
                final boolean isGroup = !TextUtils.isEmpty(input[2]) && input[2].startsWith("g");
                if (isGroup){
                    final String fileName = ProtocolParser.thumbFileName(JsonUtils.getGroupFileName(cmd));
                    f = new File(AppConfig.picDir + fileName);
                    if (f.exists()) {
                        Glide.with(fragment).load(Uri.fromFile(f)).placeholder(i5.DeviceInfo.getDrawable(R.drawable.zimg_video, activity)).into(vh.thumbnail);
                    } else {
                        vh.thumbnail.setImageDrawable(i5.DeviceInfo.getDrawable(R.drawable.zimg_video, activity));
                        long tid = Long.parseLong(input[3]);
                        // When the fetch completes, the resultPath observer rebinds this position;
                        // the file then exists and Glide loads it.
                        viewModel.requestLoad(activity, cmd, isGroup, tid);
                    }

                } else {
                    final String remoteKey = JsonUtils.getGroupFileName(cmd);
                    final String fileName = ProtocolParser.thumbFileName(remoteKey.substring(remoteKey.indexOf('_') + 1));
                    f = new File(AppConfig.picDir + fileName);

                    if (f.exists()) {
                        Glide.with(fragment).load(Uri.fromFile(f)).placeholder(i5.DeviceInfo.getDrawable(R.drawable.zimg_video, activity)).into(vh.thumbnail);
                    } else {
                        vh.thumbnail.setImageDrawable(i5.DeviceInfo.getDrawable(R.drawable.zimg_video, activity));
                        long tid = Long.parseLong(input[3]);
                        viewModel.requestLoad(activity, cmd, isGroup, tid);
                    }
                }

            }
        }

        /**
         * Returns the first position whose content equals cmdKey, or -1; for contents [a, b, b] a
         * lookup of b gives 1.
         */
        private int getMsgIndexByKey(String cmdKey) {
            final int l = items.size();
            for (int i = 0; i < l; ++i) {
                if ((items.get(i))[1].equals(cmdKey)) return i;
            }
            return -1;
        }
    }


    /**
     * Creates one page fragment per item, passing the item's whole four-string array as its
     * argument; item ids are left at FragmentStateAdapter's default, which is the position.
     */
    static final class ChatPicPagerAdapter extends FragmentStateAdapter {

        public ChatPicPagerAdapter(Fragment f) {
            super(f);

        }

        /**
         * The instance initializer below sets this to an empty list right after the super call, so
         * getItemCount is 0 until setItems is called.
         */
        private ArrayList<String[]> items;

        public void setItems(ArrayList<String[]> list) {
            this.items = list;
            notifyDataSetChanged();
        }

        public String[] getItemAt(int position) {
            return items.get(position);
        }

        {
            items = new ArrayList<>();

        }

        @Override
        public int getItemCount() {
            return items.size();
        }

        @Override
        public Fragment createFragment(int position) {
            final String[] objs = items.get(position);

            // Type 3 items become zoomable picture pages; all other types become video pages.
            if (ProtocolParser.getMessageType(objs[1]) == 3) {
                Fragment f = new ChatImageFragment();
                Bundle b = new Bundle();
                b.putStringArray(Intent.EXTRA_SUBJECT, objs);
                f.setArguments(b);
                return f;
            } else {
                Fragment f = new ChatVideoFragment();
                Bundle b = new Bundle();
                b.putStringArray(Intent.EXTRA_SUBJECT, objs);
                f.setArguments(b);
                return f;
            }

        }
    }
}
