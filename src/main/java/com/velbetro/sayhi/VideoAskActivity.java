/*
 * Answers an incoming video invite, using the Buddy and the invite string from the intent extras.
 * A dialog offers yes, no and ignore. Yes sends note 5 and starts the video plugin when it is
 * installed and new enough. No sends note 2, and ignore or cancel send nothing before finishing.
 * The static pluginLaunched flag, shared by all instances, marks a plugin session; while it is
 * set, a new instance sends note 3 and closes without asking. onCreate binds RouletteService, and
 * onDestroy unbinds through IMWrap.
 */
package com.velbetro.sayhi;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import common.utils.AppUtils;
import app.util.Logger;

import app.request.BaseRequest;

import com.melrabex.chatroulette.structs.Buddy;

public class VideoAskActivity extends AppCompatActivity {
	private Buddy buddy;
	private String inviteData;
	/**
	 * Set just before the plugin starts and cleared when its result returns or the launch throws;
	 * because it is static, it outlives this activity instance.
	 */
	public static boolean pluginLaunched = false;


	@Override
	protected void onActivityResult(final int requestCode, int resultCode, Intent data) {

		// Any result for 1245, whatever the resultCode, clears the flag and closes the activity.
		switch (requestCode) {
			case 1245:
				try {
					pluginLaunched = false;
					finish();
				}
				catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		buddy = getIntent().getParcelableExtra("chrl.dt");
		inviteData = getIntent().getStringExtra("chrl.dt2");
		// While a plugin session is marked, the invite is answered automatically and no dialog or
		// service binding happens.
		if (pluginLaunched) {
			IMWrap.getInstance().sendBuddyNote(3
					, buddy, inviteData, BaseRequest.sessionId);
			finish();
			return;
		}
		AppUtils.setWindowDim(this, 0.1F);
		// showDialog reaches onCreateDialog, which reads buddy, so the extras must be read before
		// this call.
		showDialog(0);

		IMWrap manager = IMWrap.getInstance();
		Intent intent = new Intent(this, RouletteService.class);
		intent.setAction("com.renlevik.roulette");
		bindService(intent, new BuddyServiceConnection(manager, null, this), 1);
	}

	/**
	 * The id and args are ignored, so every id gives the same invite dialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id, final Bundle args) {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setIcon(buddy.getCachedAvatar(this));
		builder.setTitle(R.string.title_video_invite);
		builder.setMessage(getString(R.string.text_video_invite, buddy.getAccountName()));

		builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				IMWrap.getInstance().sendBuddyNote(5
						, buddy, inviteData, BaseRequest.sessionId);
				try {
					final String packageName = "com.renlevik.plugin.moxi";
					if (!ActivityHelper.isPackageInstalled(
							VideoAskActivity.this, packageName)) {
						AppUtils.showToast(VideoAskActivity.this, R.string.click_to_install);
						ActivityHelper.toggleApkDownload(VideoAskActivity.this, packageName);
						finish();
						return;
					}

					int version = -1;
					try {
						PackageManager packageManager = getPackageManager();
						getPackageManager().getApplicationInfo(packageName, 0);

						version = packageManager.getPackageInfo(packageName, 0).versionCode;
					}
					catch (PackageManager.NameNotFoundException e) {
					}
					// A missing package leaves version at -1, so it also takes the update path.
					// Versions 12 and below start a download; 13 and above go on to launch.
					if (version < 13) {
						AppUtils.showToast(VideoAskActivity.this, R.string.sys_msg_new_update_found);
						ActivityHelper.toggleApkDownload(VideoAskActivity.this, packageName);
						finish();
						return;
					}

					// Extras for the plugin: chrl.dt2 carries this app's versionCode; chrl.dt3
					// joins the id and account name with an underscore, so id 42 and name ann give
					// "42_ann"; chrl.dt6 carries the current session id.
					Intent intent = new Intent("com.renlevik.plugin.moxi");
					intent.setPackage(packageName);
					intent.putExtra("chrl.dt", true);
					intent.putExtra("chrl.dt2", VideoAskActivity.this.getPackageManager()
							.getPackageInfo(VideoAskActivity.this.getPackageName(), 0).versionCode);
					intent.putExtra("chrl.dt3", buddy.getId() + "_"
							+ buddy.getAccountName());
					intent.putExtra("chrl.dt4", "true");
					intent.putExtra("chrl.dt5", inviteData);
					intent.putExtra("chrl.dt6", BaseRequest.sessionId);
					// Set before starting, so an invite that arrives while the plugin runs finds
					// the flag already up.
					pluginLaunched = true;
					VideoAskActivity.this.startActivityForResult(intent, 1245);
				}
				catch (Exception e) {
					// A failed launch clears the flag so later invites show the dialog again.
					pluginLaunched = false;
					Logger.error("VideoAskActivity", "ERROR in launchPluginFromService!!", e);
					finish();
				}


			}
		});

		builder.setNeutralButton(R.string.no, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				IMWrap.getInstance().sendBuddyNote(2
						, buddy, inviteData, BaseRequest.sessionId);
				finish();

			}
		});
		// Ignore and cancel close the activity without sending any note.
		builder.setNegativeButton(R.string.ignore, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialogInterface, int i) {

				finish();
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface dialogInterface) {

				finish();
			}
		});

		return builder.create();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the service link through IMWrap after the superclass teardown.
		IMWrap.getInstance().unbindFromService(this, false);
	}

	@Override
	protected void onStart() {
		super.onStart();
	}

	@Override
	protected void onStop() {
		super.onStop();
	}

	/**
	 * Routes the one-argument form to the two-argument one, so both give the same dialog.
	 */
	@Override
	protected Dialog onCreateDialog(final int id) {
		return onCreateDialog(id, null);
	}
}
