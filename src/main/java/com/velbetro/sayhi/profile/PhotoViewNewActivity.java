/*
 * Shows a full-screen pager of photos whose IDs come from the launching intent, with a toolbar
 * showing the position, a like button with a count badge, and a delete action for the viewer's own
 * photos. PhotoPagerAdapter creates one PhotoView per page and stores it in pageViews by position.
 * loadPhoto then fills that view from the bitmap cache or from the file under AppConfig.picDir
 * with suffix "l". If that file is missing it shows the unsuffixed file and calls fetchPluginIcon,
 * whose result arrives in taskCallback, which decodes the fetched file into the stored view. Like
 * counts and liked IDs are static, so they outlive one instance; LikeListener updates them and
 * updateLikeIcon redraws the badge for the current page.
 */
package com.velbetro.sayhi.profile;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.ViewPager;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.AppPrefs;
import b.d.a.c.request.ParseFunctionCaller;
import app.util.Logger;
import common.utils.ActivityUtils;
import common.utils.AppUtils;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

import uk.co.senab.photoview.PhotoView;

public class PhotoViewNewActivity extends AppCompatActivity {

    /**
     * When true, delete hands the photo ID back to the caller instead of deleting it here. It is
     * read only when extra chrl.dt4 is present and otherwise stays false.
     */
    private boolean returnResultOnDelete;
    private Toolbar toolbar;
    private ViewPager vp;
    /**
     * The same list is given to the adapter, so pager positions, pageViews keys and indexes here
     * all line up.
     */
    private List<String> photoIds;
    /**
     * Null until onCreateOptionsMenu runs; updateLikeIcon uses it, and its failure before then is
     * caught and logged.
     */
    private Menu menu;
    private ParseFunctionCaller likeManager;
    /**
     * True for the viewer's own photos: liking is refused, the heart is drawn full, and delete may
     * be offered.
     */
    private boolean isSelf;
    /**
     * Set in onCreateOptionsMenu and compared with ServiceStub.hiNo to stop a user liking their
     * own photo.
     */
    private String currentUserId;
    /**
     * Screen size sets the decode target in loadPhoto and taskCallback.
     */
    private int screenWidth;
    private int screenHeight;
    /**
     * Entries are added in instantiateItem and are only cleared in onDestroy, not when a page is
     * destroyed.
     */
    private final SparseArray<PhotoView> pageViews = new SparseArray<>();
    /**
     * Passed to fetchPluginIcon; when null, "urpo" is passed instead.
     */
    private String ownerTag = null;

    // like counts and liked photos, shared by all instances
    static final HashMap<String, Integer> likeCounts = new HashMap<>();
    /**
     * IDs liked during this process; a hit blocks a second like request and selects the full
     * heart.
     */
    static final HashSet<String> likedPhotos = new HashSet<>();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setWindowDim(this, 0.75f);
        Intent intent = getIntent();
        // The photo list, start index and isSelf flag come from extras; a missing index defaults
        // to 0.
        photoIds = intent.getStringArrayListExtra("chrl.dt2");
        int index = intent.getIntExtra("chrl.dt3", 0);
        isSelf = intent.getBooleanExtra("chrl.dt", false);
        // Without chrl.dt4, ownerTag stays null and deleting goes straight to IMWrap.
        if (intent.hasExtra("chrl.dt4")) {
            ownerTag = intent.getStringExtra("chrl.dt4");
            returnResultOnDelete = intent.getBooleanExtra("chrl.dt5", false);
        }
        // The smaller side of this size is used later as the target when decoding photos.
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        screenWidth = dm.widthPixels;
        screenHeight = dm.heightPixels;
        vp = new ViewPager(this);
        vp.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                try {
                    if (toolbar != null) {
                        toolbar.setTitle((position + 1) + "/" + photoIds.size());
                    }
                    updateLikeIcon(photoIds.get(position));
                } catch (Exception e) {
                    Logger.logException("PhotoViewNewActivity", e);
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }

        });
        // The pager is added as the last child of the inflated layout, so the toolbar and progress
        // bar inside that layout must be brought to the front to stay visible.
        ViewGroup vg = (ViewGroup) getLayoutInflater().inflate(R.layout.zphoto_view_new, null, false);
        vg.addView(vp);
        setContentView(vg);
        (loadingBar = (ProgressBar) findViewById(android.R.id.icon1)).bringToFront();
        // loadPhoto, run from instantiateItem, uses loadingBar and the screen size, which are
        // already set above.
        vp.setAdapter(new PhotoPagerAdapter(photoIds));
        likeManager = new ParseFunctionCaller(this);
        // Kept in a field so onPageSelected can retitle it.
        Toolbar toolbar = this.toolbar = findViewById(R.id.toolbar);
        toolbar.setBackgroundResource(R.drawable.shadow);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayHomeAsUpEnabled(true);


        // The pager was added after the toolbar and would otherwise be drawn over it.
        toolbar.bringToFront();

        // The title is also set directly, e.g. index 0 of 4 photos shows "1/4".
        vp.setCurrentItem(index, false); // set current page
        actionBar.setTitle((index + 1) + "/" + photoIds.size());


    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.photo_view, menu);
        this.menu = menu;
        // For another user's photos, delete is hidden and the owner ID comes from chrl.dt6. For
        // the viewer's own photos, delete shows unless chrl.dt7 is present, and the ID is the
        // stored hiNo.
        if (!isSelf) {
            menu.findItem(R.id.action_delete).setVisible(false);
            currentUserId = getIntent().getStringExtra("chrl.dt6");
        } else {
            if (getIntent().hasExtra("chrl.dt7")) {
                menu.findItem(R.id.action_delete).setVisible(false);
            } else {
                menu.findItem(R.id.action_delete).setVisible(true);
            }
            menu.findItem(R.id.action_like).setIcon(R.drawable.like_full);
            currentUserId = AppPrefs.getHiNo(this);
        }
        // updateLikeIcon needs the menu, so the current page's badge is drawn once the menu
        // exists.
        try {
            updateLikeIcon(photoIds.get(vp.getCurrentItem()));
        } catch (Exception e) {
            Logger.logException("PhotoViewNewActivity", e);
        }

        return true;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the page views held by position.
        pageViews.clear();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int itemId = item.getItemId();
        if (itemId == android.R.id.home) {
            ActivityUtils.finishWithTransition(this, false);
            return true;
        } else if (itemId == R.id.action_delete) {
            // The ID is captured now, so the dialog acts on the photo shown when delete was
            // tapped.
            final String photoId = photoIds.get(vp.getCurrentItem());
            androidx.appcompat.app.AlertDialog.Builder b = new common.customview.CustomAlertBuilder(this, 1, false)
                    .setTitle(R.string.title_nearby_action);
                b.setMessage(R.string.info_delete_message);
                b.setPositiveButton(R.string.delete, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // With returnResultOnDelete the caller gets the ID under chrl.dt and does
                        // the deleting; otherwise IMWrap deletes it here. Both paths close the
                        // viewer.
                        if (returnResultOnDelete) {
                            Intent intent = new Intent();
                            intent.putExtra("chrl.dt", photoId);
                            setResult(RESULT_OK, intent);
                        } else {
                            IMWrap.getInstance().deletePhoto(photoId);
                        }
                        finish();
                    }
                });
                b.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                    }
                });
            b.show();
            return true;
        }  else if (itemId == R.id.action_like) {

            // Own photos are refused either by isSelf or when ServiceStub.hiNo equals the owner
            // ID; a null hiNo skips the second check.
            if (isSelf) {
                AppUtils.showToast(this, R.string.this_is_yourself);
                return true;
            }
            String uid = ServiceStub.hiNo;
            if (uid != null && uid.equals(currentUserId)) {
                AppUtils.showToast(this, R.string.this_is_yourself);
                return true;
            }
            final String photoId = photoIds.get(vp.getCurrentItem());
            // A repeat like is refused locally without any call, since likedPhotos persists across
            // instances.
            if (likedPhotos.contains(photoId)) {
                AppUtils.showToast(this, R.string.zan_already_liked);
                return true;
            }
            // LikeListener changes the counts and the icon only when the call reports result 0.
            likeManager.callFunction(this, photoId, new LikeListener(this, photoId));
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Redraws the like item only when photoId is the current page, so late callbacks for other
     * photos leave it alone. The heart is full for own or already-liked photos. With a recorded
     * count, or for another user's photo (badge "0"), the icon is a BadgeDrawable: an existing one
     * is updated in place, and any other drawable is replaced. Own photos with no count get the
     * plain icon. Exceptions, such as a null menu, are logged.
     */
    final void updateLikeIcon(String photoId) {
        try {
            if (!photoId.equals(photoIds.get(vp.getCurrentItem()))) return;

            int icon = R.drawable.like_empty;
            if (isSelf || likedPhotos.contains(photoId)) { // own photo, or the user
                // already "liked" the photo
                icon = R.drawable.like_full;
            }
            MenuItem item = menu.findItem(R.id.action_like);
            if (likeCounts.containsKey(photoId)) {
                int count = likeCounts.get(photoId);
                String countString = String.valueOf(count);

                Drawable drawable = item.getIcon();

                if (drawable == null) {
                    drawable = new common.customview.BadgeDrawable(this, countString, icon);
                } else if (drawable instanceof common.customview.BadgeDrawable) {
                    common.customview.BadgeDrawable at = (common.customview.BadgeDrawable) drawable;
                    at.string = countString;
                    // The background bitmap is replaced only when the heart resource changes, and
                    // it is cached under the resource ID as text, so decoding happens only on a
                    // cache miss.
                    if (icon != at.rootId) {
                        at.rootId = icon;
                        String iconString = String.valueOf(icon);
                        Bitmap b = ServiceStub.getCachedBitmap(iconString);
                        if (b == null) {
                            b = BitmapFactory.decodeResource(getResources(), icon);
                            ServiceStub.cacheBitmap(iconString, b);
                        }
                        at.backgroundBitmap = b;
                    }
                } else {
                    drawable = new common.customview.BadgeDrawable(this, countString, icon);
                }
                item.setIcon(drawable);

            } else if (!isSelf) {
                Drawable drawable = item.getIcon();

                if (drawable == null) {
                    drawable = new common.customview.BadgeDrawable(this, "0", icon);
                } else if (drawable instanceof common.customview.BadgeDrawable) {
                    common.customview.BadgeDrawable at = (common.customview.BadgeDrawable) drawable;
                    at.string = "0";
                    if (icon != at.rootId) {
                        at.rootId = icon;
                        String iconString = String.valueOf(icon);
                        Bitmap b = ServiceStub.getCachedBitmap(iconString);
                        if (b == null) {
                            b = BitmapFactory.decodeResource(getResources(), icon);
                            ServiceStub.cacheBitmap(iconString, b);
                        }
                        at.backgroundBitmap = b;
                    }
                } else {
                    drawable = new common.customview.BadgeDrawable(this, "0", icon);
                }
                item.setIcon(drawable);
            } else {
                // Own photos with no count need no badge.
                item.setIcon(icon);
            }
        } catch (Exception e) {
            Logger.logException("PhotoViewNewActivity", e);
        }
    }

    /**
     * Fills the page view at pagerPosition, using a cached bitmap if present. Otherwise it decodes
     * picDir + ID + "l" in two passes: bounds first, then with a sample size aimed at the smaller
     * screen side (capped at 1024) in RGB_565. The result is cached under the photo ID.
     */
    static void loadPhoto(PhotoViewNewActivity activity, int pagerPosition) {

        PhotoView pv = activity.pageViews.get(pagerPosition);
        // No stored view means the page has not been instantiated, so there is nothing to fill.
        if (pv == null) return;
        {
            try {
                Bitmap b = ServiceStub.getCachedBitmap(activity.photoIds.get(pagerPosition));
                if (b != null) {
                    pv.setImageBitmap(b);
                    return;
                }
            } catch (Exception e) {
                Logger.logException("PhotoViewNewActivity", e);
            }
        }
        // Shows the spinner only if this is the current page; for other pages setLoadingVisible
        // ignores a show.
        activity.setLoadingVisible(pagerPosition, true);
        String filename = null;
        BufferedInputStream bis = null;
        try {
            String photoId = activity.photoIds.get(pagerPosition);
            bis = new BufferedInputStream(new FileInputStream(AppConfig.picDir + (filename = activity.photoIds.get(pagerPosition)) + "l"));
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            // The bounds-only pass reads through the stream, so the file is reopened for the real
            // decode.
            BitmapFactory.decodeStream(bis, null, options);

            try {
                bis.close();
            } catch (IOException ignored) {
            }
            bis = new BufferedInputStream(new FileInputStream(AppConfig.picDir + filename + "l"));
            options.inJustDecodeBounds = false;
            // A 1080x1920 screen gives 1080, which is capped to 1024 per side; a reported size
            // under 100 falls back to 800.
            int requestedSize = Math.min(activity.screenWidth, activity.screenHeight);
            if (requestedSize < 100) requestedSize = 800;

            options.inSampleSize = AppUtils.calculateInSampleSize(
                    options, Math.min(1024, requestedSize), Math.min(1024, requestedSize));
            options.inPreferredConfig = Bitmap.Config.RGB_565;
            activity.setLoadingVisible(pagerPosition, false);

            Bitmap b = BitmapFactory.decodeStream(bis, null, options);
            if (b != null) {
                ServiceStub.cacheBitmap(photoId, b);
                pv.setImageBitmap(b);
            }
        } catch (FileNotFoundException fnf) {
            if (filename == null) {
                activity.finish();
            } else {
                // show the file without the "l" suffix if present, then request the missing one
                try {
                    // Failure to show the unsuffixed file is ignored, and the fetch below still
                    // runs.
                    bis = new BufferedInputStream(
                            new FileInputStream(AppConfig.picDir + filename));
                    pv.setImageBitmap(BitmapFactory.decodeStream(bis));
                    bis.close();
                } catch (Exception ignored) {
                }

                IMWrap app = IMWrap.getInstance();
                // A result of -1 shows a try-later toast and closes the viewer. Otherwise the
                // spinner stays up until taskCallback reports back for this filename.
                if (app.fetchPluginIcon(activity,
                        (activity.ownerTag == null) ? "urpo" : activity.ownerTag,
                        filename,
                        activity.taskCallback) == -1) {
                    AppUtils.showToast(activity, R.string.error_try_later);
                    activity.finish();
                } else {
                    activity.setLoadingVisible(pagerPosition, true);
                }
            }

        } catch (Exception e) {
            // Any other failure, such as a bad index, closes the viewer.
            activity.finish();
        } finally {
            // Closes whichever stream is still open; after a normal decode this is the second one.
            try {
                if (bis != null) bis.close();
            } catch (Exception ignored) {
            }
        }
    }

    /**
     * A single progress bar serves every page. A negative position, which comes from an unknown
     * filename in taskCallback, sets it directly. The current page can show or hide it. Any other
     * page can only hide it, and only once that page's bitmap is cached.
     */
    private void setLoadingVisible(int pagerPosition, boolean visible) {
        if (pagerPosition < 0) {
            loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
        } else {
            if (vp.getCurrentItem() == pagerPosition) {
                loadingBar.setVisibility(visible ? View.VISIBLE : View.GONE);
            } else {
                if (!visible && ServiceStub.getCachedBitmap(photoIds.get(pagerPosition)) != null) {
                    loadingBar.setVisibility(View.GONE);
                }
            }
        }

    }

    /**
     * Assigned in onCreate from android.R.id.icon1 and raised above the pager.
     */
    private ProgressBar loadingBar;

    /**
     * Receives fetch results for files requested by loadPhoto and moves the work to the UI thread
     * before touching any views.
     */
    private final ITaskCallback taskCallback = new ITaskCallback.Stub() {

        @Override
        public void notifyTask(
                final int result, final String filename) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    try {

                        // Maps the filename back to its page. An unknown name gives -1, which
                        // hides the bar and stops here.
                        int pagerPosition = photoIds.indexOf(filename);
                        setLoadingVisible(pagerPosition, false);
                        if (pagerPosition == -1) return;
                        switch (result) {
                            // Result 0 decodes the fetched "l" file the same way loadPhoto does,
                            // caches it under the photo ID, and shows it if that page's view is
                            // stored.
                            case 0: {
                                setLoadingVisible(pagerPosition, false);
                                BufferedInputStream bis = new BufferedInputStream(
                                        new FileInputStream(AppConfig.picDir + filename + "l"));
                                BitmapFactory.Options options = new BitmapFactory.Options();
                                options.inJustDecodeBounds = true;
                                BitmapFactory.decodeStream(bis, null, options);
                                try {
                                    bis.close();
                                } catch (IOException ignored) {
                                }
                                bis = new BufferedInputStream(new FileInputStream(
                                        AppConfig.picDir + filename + "l"));
                                options.inJustDecodeBounds = false;
                                int requestedSize = Math.min(screenWidth, screenHeight);
                                if (requestedSize < 100) requestedSize = 800;
                                options.inSampleSize = AppUtils.calculateInSampleSize(
                                        options, Math.min(1024, requestedSize), Math.min(1024, requestedSize));
                                options.inPreferredConfig = Bitmap.Config.RGB_565;
                                Bitmap b = BitmapFactory.decodeStream(bis, null, options);
                                try {
                                    bis.close();
                                } catch (IOException ignored) {
                                }
                                if (b != null) {
                                    if (pagerPosition > -1) {
                                        ServiceStub.cacheBitmap(photoIds.get(pagerPosition), b);
                                        PhotoView pv = pageViews.get(pagerPosition);
                                        if (pv != null) pv.setImageBitmap(b);
                                    } else {
                                        b.recycle();
                                    }
                                }
                                break;
                            }
                            // This code leaves the spinner and the view unchanged and shows
                            // nothing.
                            case 19234:
                                break;
                            // Any other result hides the bar and shows the filename in a long
                            // message.
                            default:
                                setLoadingVisible(pagerPosition, false);
                                AppUtils.showLongMessage(
                                        PhotoViewNewActivity.this, filename);
                                break;
                        }

                    } catch (Exception e) {
                        Logger.logError("PhotoViewNewActivity", "ERROR in view photo!!", e);
                    }
                }
            });
        }

    };
    /**
     * Builds one zoomable PhotoView per page and keeps the same list the activity reads positions
     * from.
     */
    class PhotoPagerAdapter extends androidx.viewpager.widget.PagerAdapter {
        private final List<String> photoIds;

        PhotoPagerAdapter(List<String> photoIds) {
            this.photoIds = photoIds;
        }

        @Override
        public int getCount() {
            return photoIds.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object o) {
            // instantiateItem returns the view itself, so the key object and the view are the
            // same.
            return view == o;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            final PhotoView iv = new PhotoView(container.getContext(), null);
            // -1 for width and height means MATCH_PARENT, so each photo fills the page.
            container.addView(iv, -1, -1);
            // Must come before loadPhoto, which returns early when no view is stored for the
            // position.
            pageViews.put(position, iv);
            PhotoViewNewActivity.loadPhoto(PhotoViewNewActivity.this, position);
            return iv;
        }

        @Override
        public void destroyItem(ViewGroup group, int position, Object object) {
            // Only the view is removed from the container; its pageViews entry stays until
            // onDestroy.
            group.removeView((View) object);
        }
    }
}
