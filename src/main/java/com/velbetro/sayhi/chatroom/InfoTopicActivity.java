/*
 * Screen for composing a post in the category given by the launching intent, with a title, a
 * description, a notify toggle and up to four images. The add-image dialog leads to the camera or
 * the picker, and onActivityResult then starts an ImageUploadTask thread whose UI-thread helpers
 * call addImageKey and drive progress through smileyPanel. Publishing checks the fields, adds the
 * location and the collected image keys, and passes an InfoPost to CategoryStore.publish with the
 * shared uploader.
 */
package com.velbetro.sayhi.chatroom;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import androidx.appcompat.app.ActionBar;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ToggleButton;

import com.melrabex.chatroulette.net.upload.ImageUploader;
import com.melrabex.chatroulette.structs.InfoPost;
import com.melrabex.chatroulette.structs.MyLocation;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.ChatMedia;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.UserSession;

import common.utils.ActivityUtils;
import common.utils.AppUtils;
import common.utils.GeoLocation;
import common.utils.PermissionUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class InfoTopicActivity extends SwipeActionBarActivity implements
        View.OnClickListener {
	private String category;
	/**
	 * One instance serves both the image uploads started by ImageUploadTask and the publish call.
	 */
	ImageUploader uploader;
	/**
	 * Controller bound in onCreate to the emoji button, both text fields and the smiley layout;
	 * the upload classes also use it for keyboard hiding and the progress indicator.
	 */
	CategoryStore smileyPanel;
	/**
	 * Created lazily by addImageKey, so it stays null when no image was added, and publish passes
	 * that null on.
	 */
	private List<String> imageKeys = null;

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// May be null, in which case publishing is refused with error_need_category.
		category = getIntent().getStringExtra("chrl.dt");
		uploader = new ImageUploader(this);
		View mMainView = ThemeUtils.setContentLayout(this,
				R.layout.info_topic);
		final ActionBar actionBar = getSupportActionBar();
		actionBar.setDisplayHomeAsUpEnabled(true);
		actionBar.setIcon(R.drawable.info_topic);

		actionBar.setTitle(category);
		View addImageButton = mMainView.findViewById(R.id.add_image);
		addImageButton.setOnClickListener(this);
		ThemeUtils.applyAddPhotoButtonTint(this, addImageButton);
		smileyPanel = new CategoryStore();
		smileyPanel.init(this, findViewById(R.id.bt_emoji),
				(EditText) findViewById(R.id.et_title),
				(EditText) findViewById(R.id.et_description),
				(ViewGroup) findViewById(R.id.layout_smiley));
	}

	@Override
	public void onClick(final View view) {
		// A String tag is treated as an image key. The image opens only if its file exists under
		// AppConfig.picDir, and otherwise the click does nothing; in both cases the id checks
		// below are skipped.
		if (view.getTag() != null && (view.getTag() instanceof String)) {
			final String key = (String) view.getTag();
			final File imageFile = new File(AppConfig.picDir + key);
			if (imageFile.exists()) {
				ChatMedia.showImage(this, key, 0, "", true);
				return;
			} else {
				return;
			}
		}
		final int viewId = view.getId();
		if (viewId == R.id.add_image) {
			smileyPanel.hideKeyboard(this);
			// With four keys already held, the click only hides the keyboard.
			if (imageKeys == null || imageKeys.size() < 4) {
				final AlertDialog alertDialog = new AlertDialog.Builder(this)
						.setTitle(R.string.hint_upload_real_avatar)
						.setItems(R.array.select_media,
								new MediaChoiceListener(this)).create();
				alertDialog.show();
			}

		}
	}

	@Override
	protected void onActivityResult(final int requestCode,
			final int resultCode, final Intent data) {

		// The result intent goes to an ImageUploadTask on a new thread, so saving, file reads and
		// the upload run off the UI thread.
		if (requestCode == 1231) {

			if (resultCode == Activity.RESULT_OK) {
				new Thread(new ImageUploadTask(this, data)).start();
			}
		} else if (requestCode == 1232) {

			if (resultCode == Activity.RESULT_OK) {
				// The extra chrl.dt2 names the key to drop; it is removed from CategoryStore and,
				// if present, from imageKeys.
				final String key = data.getStringExtra("chrl.dt2");
				CategoryStore.removeImage(this, key);
				if (imageKeys != null) {
					final int index = imageKeys.indexOf(key);
					if (index != -1) {
						imageKeys.remove(index);
					}
				}
			}

		}
	}

	/**
	 * ImageKeyUiUpdate calls this on the UI thread and compares the returned count with four; for
	 * example, the first image returns 1.
	 */
	public final int addImageKey(final String key) {
		if (imageKeys == null) {
			imageKeys = new ArrayList<String>();
		}
		imageKeys.add(key);
		return imageKeys.size();
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		this.getMenuInflater().inflate(R.menu.info_publish, menu);
		ThemeUtils.tintMenuIcons(menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		final int id = item.getItemId();
		boolean handled = false;
		if (id == android.R.id.home) {
			ActivityUtils.finishActivity(this, false);
			handled = true;
		} else if (id == R.id.action_publish) {
			// Checks run in the order category, title, description; the first failure shows its
			// toast and still marks the item handled.
			if (category == null) {
				AppUtils.showToast(this,
						R.string.error_need_category);
				handled = true;
			} else {
				final String title = ((EditText) findViewById(R.id.et_title))
						.getText().toString().trim();
				if (title.length() == 0) {
					AppUtils.showToast(this, R.string.error_empty_title);
					handled = true;
				} else {
					final String description = ((EditText) findViewById(R.id.et_description))
							.getText().toString().trim();
					if (description.length() == 0) {
						AppUtils.showToast(this, R.string.error_empty_detail);
						handled = true;
					} else {
						final GeoLocation loc;
						UserSession.getInstance();
						final MyLocation ml = UserSession.getMyLocation();
						if (ml != null) {
							loc = new GeoLocation(ml.latitude, ml.longitude, "", "");
						} else {
							// Without a session location, latitude and longitude are both sent as
							// -1.0.
							loc = new GeoLocation(-1.0, -1.0, "", "");
						}
						smileyPanel.showProgress(this, true);

						final ToggleButton tb = (ToggleButton) findViewById(R.id.toggle_notify_new);
						final boolean sendNotification = tb.isChecked();

						final InfoPost info = new InfoPost(4, title, description,
								category, "", 0, 0, loc,
								UserSession.getInstance().getMyId(), imageKeys, sendNotification);

						CategoryStore.publish(this, info, uploader);
						handled = true;
					}
				}
			}

		} else {
			handled = super.onOptionsItemSelected(item);
		}
		return handled;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// Back first closes an open smiley panel and consumes the key, so only a later press
			// reaches the default handling.
			if (smileyPanel.isPanelShowing()) {
				smileyPanel.hidePanel();
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
			break;
		default:
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}
	
	/**
	 * Permission outcomes are forwarded to PermissionUtils along with this activity and the
	 * request code.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		/*
		 * Callback for the result from requesting permissions. This method is
		 * invoked for every call on {@link #requestPermissions(String[], int)}
		 */
		PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
	}
}
