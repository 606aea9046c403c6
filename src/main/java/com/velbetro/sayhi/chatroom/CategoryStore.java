package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.appcompat.app.ActionBar;

import com.bumptech.glide.Glide;
import com.melrabex.chatroulette.base.ResultCallback;
import com.melrabex.chatroulette.net.upload.ImageUploader;
import com.melrabex.chatroulette.structs.InfoPost;
import com.parse.ParseFile;
import com.velbetro.sayhi.ProtocolParser;
import com.velbetro.sayhi.R;

import common.utils.AppUtils;

import java.io.File;
import java.util.HashMap;

/**
 * The info-post screens' shared state: the uploaded picture pairs {info, key} of each reply or
 * post picture, by reply id (entries) and by local image path (uploadedImages).
 */
public final class CategoryStore {

    public static final HashMap<String, ParseFile[]> entries = new HashMap<>();

    public static final HashMap<String, ParseFile[]> uploadedImages = new HashMap<>();

    /** The compose screens' smiley panel: the emoji button shows or hides it over the inputs. */
    private View panel;
    private EditText firstInput;
    private boolean busy;

    public CategoryStore() {
    }

    public void init(Activity activity, View emojiButton, EditText first, EditText second, ViewGroup smileyLayout) {
        panel = smileyLayout;
        firstInput = first;
        panel.setVisibility(View.GONE);
        emojiButton.setOnClickListener(v -> {
            if (isPanelShowing()) {
                hidePanel();
            } else {
                hideKeyboard(activity);
                panel.setVisibility(View.VISIBLE);
            }
        });
    }

    public void initSmileyPanel(Activity activity, View emojiButton, EditText first, EditText second, ViewGroup smileyLayout) {
        init(activity, emojiButton, first, second, smileyLayout);
    }

    public boolean isPanelShowing() {
        return panel != null && panel.getVisibility() == View.VISIBLE;
    }

    public boolean isEmojiPanelShown() {
        return isPanelShowing();
    }

    public boolean isEmojiShown() {
        return isPanelShowing();
    }

    public boolean isSmileyPanelShown() {
        return isPanelShowing();
    }

    public void hidePanel() {
        if (panel != null) {
            panel.setVisibility(View.GONE);
        }
    }

    public void hideEmojiPanel() {
        hidePanel();
    }

    public void hideEmoji() {
        hidePanel();
    }

    public void hideSmileyPanel() {
        hidePanel();
    }

    public void hideKeyboard(Activity activity) {
        final View focus = activity.getCurrentFocus();
        AppUtils.hideKeyboard(activity, focus != null ? focus : firstInput);
    }

    public void hideInput(Activity activity) {
        hideKeyboard(activity);
    }

    /** Busy while a picture uploads or the post is being saved. */
    public void showProgress(Activity activity, boolean show) {
        busy = show;
        activity.setProgressBarIndeterminateVisibility(show);
    }

    public void setBusy(Activity activity, boolean show) {
        showProgress(activity, show);
    }

    public void setProgressVisible(Activity activity, boolean show) {
        showProgress(activity, show);
    }

    public boolean isBusy() {
        return busy;
    }

    /** The icon of each post type: 0 selling, 1 buying, 2 and 3 events, 4 topics. */
    public static void updateActionBar(ActionBar bar, int type) {
        switch (type) {
            case 0:
                bar.setIcon(R.drawable.info_goods_sell);
                break;
            case 1:
                bar.setIcon(R.drawable.info_goods_buy);
                break;
            case 2:
                bar.setIcon(R.drawable.info_event_personal);
                break;
            case 3:
                bar.setIcon(R.drawable.group_activity);
                break;
            default:
                bar.setIcon(R.drawable.info_topic);
        }
    }

    public static void setActionBarCategory(ActionBar bar, int type) {
        bar.setDisplayHomeAsUpEnabled(true);
        updateActionBar(bar, type);
    }

    public static void setupActionBar(ActionBar bar, int type) {
        setActionBarCategory(bar, type);
    }

    /**
     * Shows a picked picture before the add button, tagged with its key; it is dimmed until its
     * upload is done.
     */
    public static void addImage(Activity activity, String key, View.OnClickListener listener) {
        final View add = activity.findViewById(R.id.add_image);
        final ViewGroup parent = (ViewGroup) add.getParent();
        final ImageView iv = new ImageView(activity);
        iv.setTag(key);
        iv.setAlpha(0.5f);
        iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
        iv.setOnClickListener(listener);
        parent.addView(iv, parent.indexOfChild(add), new ViewGroup.LayoutParams(add.getLayoutParams()));
        Glide.with(activity).load(new File(ProtocolParser.getPicSmallFilePath(key))).into(iv);
    }

    public static void addImageView(Activity activity, String key, View.OnClickListener listener) {
        addImage(activity, key, listener);
    }

    /** The uploaded pair of a picture is kept for the post; its thumbnail shows at full strength. */
    public static void markUploaded(Activity activity, String key) {
        final ParseFile[] pair = uploadedImages.get(key);
        if (pair != null) {
            entries.put(key, pair);
        }
        final View v = activity.findViewById(R.id.add_image).getRootView().findViewWithTag(key);
        if (v != null) {
            v.setAlpha(1f);
        }
    }

    public static void onImageUploaded(Activity activity, String key) {
        markUploaded(activity, key);
    }

    /** Drops a picture the viewer sent back: its thumbnail, its upload, and shows the add button. */
    public static void removeImage(Activity activity, String key) {
        final View add = activity.findViewById(R.id.add_image);
        final View v = add.getRootView().findViewWithTag(key);
        if (v != null) {
            ((ViewGroup) v.getParent()).removeView(v);
        }
        uploadedImages.remove(key);
        entries.remove(key);
        add.setVisibility(View.VISIBLE);
    }

    /** Saves the post; on success the screen closes with RESULT_OK, else it says why. */
    public static void publish(Activity activity, InfoPost post, ImageUploader uploader) {
        uploader.publish(post, new ResultCallback() {
            @Override
            public void onResult(int code, Object result) {
                activity.runOnUiThread(() -> {
                    activity.setProgressBarIndeterminateVisibility(false);
                    if (code == 0) {
                        AppUtils.showToast(activity, R.string.action_succeed);
                        activity.setResult(Activity.RESULT_OK, new Intent().putExtra("chrl.dt", (InfoPost) result));
                        activity.finish();
                    } else if (result instanceof String) {
                        AppUtils.showToast(activity, (String) result);
                    } else {
                        AppUtils.showToast(activity, R.string.msg_status_send_failed);
                    }
                });
            }
        });
    }

    /** A new post starts with its topic category (1513, then InfoTopicActivity). */
    public static void startNewPost(Activity activity) {
        com.velbetro.sayhi.ChatMedia.chooseFromList(activity, R.array.info_topic_type, 4);
    }
}
