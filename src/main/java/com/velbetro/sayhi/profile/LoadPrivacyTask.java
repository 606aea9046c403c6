/*
 * Sends a visibility update carrying two flags for the current user, then applies the outcome on
 * the UI thread. On success, the long in response field "d" replaces both the screen's working
 * flags and the stored profile word. On failure, the nearby-list checkbox is reset from the stored
 * word.
 */
package com.velbetro.sayhi.profile;

import android.widget.CheckBox;

import b.d.a.c.request.UpdateVisibilityRequest;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;

class LoadPrivacyTask implements Runnable{
	LoadPrivacyTask(PrivacySettingsActivity a, boolean v, boolean s) {
		activity = a;
		flagA = v;
		flagB = s;
	}
	
	final PrivacySettingsActivity activity;
	final boolean flagA;
	final boolean flagB;
	@Override
	public void run() {
		UpdateVisibilityRequest request=	new UpdateVisibilityRequest(ServiceStub.hiNo, flagA, flagB);
		final int result=request.send();
        // The outcome is posted because it dismisses a dialog and changes a checkbox, and both
        // must happen on the UI thread.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ActivityHelper.dismissWaitingDialog();
                if (result == 0) {
                    try {
						ServiceStub.myProfile.serialNumber = 
								activity.savedFlags = request.response.getLong("d");//更新隐私位
                        AppUtils.showToast(activity,R.string.action_succeed);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else {
                    // Not applied: the box goes back to the stored bit 46.
                    ((CheckBox) activity.findViewById(R.id.cb_hide_from_nearby_list)).setChecked(
                            ((ServiceStub.myProfile.serialNumber >> 46) & 1L) == 1L);
                }
            }
        });
	}


}
