/*
 * Binder callback for IMWrap tasks that forwards each notifyTask code to the stored activity's UI
 * thread, wrapped in a ResultRunnable.
 */
package common.china;

import android.app.Activity;

import com.velbetro.sayhi.ITaskCallback;

class TaskCallback extends ITaskCallback.Stub {

	final Activity activity;
	
	TaskCallback(ChinaAuthCallback controller, Activity a){
		activity = a;
	}
	
	@Override
	public void notifyTask(int code, String result) {
		activity.runOnUiThread(new ResultRunnable(this, code));
	}
}
