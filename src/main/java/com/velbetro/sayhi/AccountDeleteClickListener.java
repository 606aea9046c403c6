/*
 * Deletes the signed-in account's local data once the user confirms the dialog. The click shows a
 * waiting dialog. A background thread then clears stored preferences, in-memory caches, pending
 * avatars, chat notifications, recents, messages and the provider's rows. It also deletes the
 * cache, picture and record directories and recreates them together with the base directory. Back
 * on the UI thread it dismisses the waiting dialog, sets result 1 and finishes the activity; if no
 * IMWrap instance exists it only dismisses the dialog.
 */
package com.velbetro.sayhi;

import android.app.Activity;
import android.content.DialogInterface;

import app.util.Logger;

import com.renlevik.provider.BuddyPadContract;
import com.velbetro.sayhi.chatview.ViewHelper;

import common.utils.AppUtils;

import java.io.File;

class AccountDeleteClickListener implements DialogInterface.OnClickListener{

    final Activity activity;

    AccountDeleteClickListener(Activity act){
        this.activity = act;
    }

	@Override
	public void onClick(final DialogInterface dialog, int which) {
		// The waiting dialog is shown before the thread starts, and both branches of the thread
		// dismiss it again on the UI thread.
		ActivityHelper.showWaitingDialog(this.activity, R.string.please_wait);

		// Provider deletes and recursive file deletion run off the UI thread, so the waiting
		// dialog keeps drawing meanwhile.
		new Thread(new Runnable() {

		    @Override
			public void run() {
		    	
		    	final IMWrap imWrap = IMWrap.getInstance();
		        if (imWrap != null) {
		            AppPrefs.getLoginType(activity);
		            AppPrefs.clearOnLogout(activity);
		            imWrap.clearAllCache();

					
					ViewHelper.pendingAvatars.clear();

					ChatNotifier.cancelAll(activity);

		            ActivityHelper.deleteRecents(activity, null);
		            ActivityHelper.deleteMessages(activity, null);

					activity.getContentResolver().delete(BuddyPadContract.CONTENT_URI, null, null);

					// A directory is deleted only if it exists and is a directory; a failure is
					// logged and the remaining steps still run.
					File f = new File(AppConfig.cacheDir);
					if (f.exists() && f.isDirectory()) {
						try {
							AppUtils.deleteRecursively(f);
						} catch (Exception ex) {
							Logger.logError("SettingsAccAct","ERROR in deleteRecursive",ex);
						}
					}

					f = new File(AppConfig.picDir);
					if (f.exists() && f.isDirectory()) {
						try {
							AppUtils.deleteRecursively(f);
						} catch (Exception ex) {
							Logger.logError("SettingsAccAct","ERROR in deleteRecursive",ex);
						}
					}

					f = new File(AppConfig.recDir);
					if (f.exists() && f.isDirectory()) {
						try {
							AppUtils.deleteRecursively(f);
						} catch (Exception ex) {
							Logger.logError("SettingsAccAct","ERROR in deleteRecursive",ex);
						}
					}

		            // Recreating the directories after the wipe keeps the expected folder layout
		            // in place for later writes.
		            RouletteService.ensureDirectory(AppConfig.baseDir);
		            RouletteService.ensureDirectory(AppConfig.cacheDir);
		            RouletteService.ensureDirectory(AppConfig.picDir);
		            RouletteService.ensureDirectory(AppConfig.recDir);

		            activity.runOnUiThread(new Runnable() {

		                @Override
		                public void run() {
		                    ActivityHelper.dismissWaitingDialog();
		                    activity.setResult(1);
		                    activity.finish();
		                }
		            });
		        } else {
		            activity.runOnUiThread(new Runnable() {
		                @Override
		                public void run() {
		                    ActivityHelper.dismissWaitingDialog();
		                }
		            });
		        }
		    }
		}).start();

	}

}
