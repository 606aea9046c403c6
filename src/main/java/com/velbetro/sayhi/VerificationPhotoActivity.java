/*
 * Asks the user for a verification photo, takes it with the camera and uploads it. If the intent
 * carries "chrl.dt", a dialog first asks whether to continue; otherwise the photo screen shows at
 * once. The screen's button checks camera permission through PermissionUtils, then starts a
 * capture into avatar_verify.jpg under AppConfig.baseDir with request code 996. A successful
 * capture is passed to ActivityHelper.uploadVerificationPhoto, whose callback reports the outcome
 * and closes the activity.
 */
package com.velbetro.sayhi;

import android.content.ActivityNotFoundException;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.ObjectCallback;
import common.customview.CustomAlertBuilder;
import common.utils.AppUtils;
import common.utils.PermissionUtils;
import app.util.Logger;

import java.io.File;


public class VerificationPhotoActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Fills the photo screen. The hint and the tv text both show the number from AppPrefs.getHiNo.
	 * The sample image is the boy picture when ServiceStub.gender is 0 and the girl picture for
	 * any other value.
	 */
	private void showVerificationUi() {
		setContentView(R.layout.zverification_photo);
		String hi = AppPrefs.getHiNo(this);
		((TextView) findViewById(R.id.tv_hint)).setText(getString(R.string.verify_avatar_hint, hi));
		View avatarView = findViewById(R.id.iv);
		IMWrap.getInstance();
		avatarView.setBackgroundResource(ServiceStub.gender == 0 ? R.drawable.zverify_img_boy : R.drawable.zverify_img_girl);
		findViewById(R.id.bt).setOnClickListener(this);
		((TextView) findViewById(R.id.tv)).setText(hi);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		switch (requestCode) {
			case 996:
				// A cancelled or failed capture leaves the screen open with its button still
				// active.
				if (resultCode != RESULT_OK) {
					break;
				}
				try {
					// The waiting dialog shows only when the upload call returns true; the
					// callback dismisses it later.
					if (ActivityHelper.uploadVerificationPhoto(this, data, new ITaskCallback.Stub() {

						@Override
						public void notifyTask(final int code, final String msg) {
							// The dialog work is posted with runOnUiThread, so it runs on the main
							// thread whatever thread delivers notifyTask.
							runOnUiThread(new Runnable() {
								@Override
								public void run() {
									try {
										ActivityHelper.dismissWaitingDialog();
										// Code 0 shows msg in a dialog whose OK finishes the
										// activity; any other code shows msg as a long message and
										// finishes at once. Exceptions here are dropped.
										if (code == 0) {
											AlertDialog.Builder builder = new AlertDialog.Builder(VerificationPhotoActivity.this);
											builder.setMessage(msg);
											builder.setPositiveButton(R.string.ok
													, new DialogInterface.OnClickListener() {

														@Override
														public void onClick (
																DialogInterface dialog, int which) {
															finish();
														}
													});
											builder.create().show();
										} else {
											AppUtils.showLongMessage(VerificationPhotoActivity.this, msg);
											finish();
										}
									} catch (Exception ignore) {}
								}
							});
						}
					})) {
						ActivityHelper.showCancelableWaiting(this, R.string.verify_avatar);
					}
				} catch (Exception e) {
					// Any failure while starting the upload is logged, and the activity stays
					// open.
					Logger.error("VerificationPhotoActivity", "ERROR in onActivityResult", e);
				}
		}
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.bt:
				// When the check returns false, this method returns, and the callback holds the
				// same camera launch to run later. Both paths write the photo to avatar_verify.jpg
				// in AppConfig.baseDir.
				if (!PermissionUtils.checkCameraPermission(this, new ObjectCallback() {
					@Override
					public void onItem(int requestCode, Object item) {
						Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
						File tempDir = new File(AppConfig.baseDir);
						Uri tempUri = Uri.fromFile(new File(tempDir, "avatar_verify.jpg"));
						String logMsg = "from camera!!! uri:" + tempUri;
						intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
						try {
							intent.putExtra("return-data", true);
							startActivityForResult(intent, 996);
						} catch (ActivityNotFoundException e) {
							e.printStackTrace();
						}
					}
				})) {
					return;
				}
				Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				File tempDir = new File(AppConfig.baseDir);
				Uri tempUri = Uri.fromFile(new File(tempDir, "avatar_verify.jpg"));
				String logMsg = "from camera!!! uri:" + tempUri;
				intent.putExtra(MediaStore.EXTRA_OUTPUT, tempUri);
				try {
					intent.putExtra("return-data", true);
					startActivityForResult(intent, 996);
				} catch (ActivityNotFoundException e) {
					e.printStackTrace();
				}
				break;
		}

	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		AppUtils.setWindowDim(this, 0.75f);
		AppPrefs.initActivity(this);

		// The extra only triggers the question. It is removed so that later reads of this intent
		// do not find it. OK shows the photo screen, and Later finishes without showing it.
		if (getIntent().hasExtra("chrl.dt")) {
			getIntent().removeExtra("chrl.dt");
			AlertDialog.Builder builder = new CustomAlertBuilder(this, 1, false).setTitle(R.string.hint_upload_real_avatar);
			builder.setMessage(R.string.verify_avatar_uploaded_ask);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					showVerificationUi();
				}
			});
			builder.setNegativeButton(R.string.later, new DialogInterface.OnClickListener() {

				@Override
				public void onClick(DialogInterface dialog, int which) {
					finish();
				}
			});
			builder.show();
		}
		else {
			showVerificationUi();
		}
	}

	/**
	 * Passes the request code and grant results to PermissionUtils; the permission names are not
	 * passed on.
	 */
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		PermissionUtils.onRequestPermissionsResult(this, requestCode, grantResults);
	}

}
