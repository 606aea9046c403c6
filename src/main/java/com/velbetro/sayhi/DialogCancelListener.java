package com.velbetro.sayhi;

import android.content.DialogInterface;
import android.view.View;

class DialogCancelListener implements DialogInterface.OnCancelListener, View.OnClickListener {
	final VideoViewActivity activity;
	/** The animation pack's loading dialog whose cancel button this is (the other use). */
	private final AnimListActivity.LoadingDialogFragment loading;

	DialogCancelListener(VideoViewActivity activity_){
		this.activity = activity_;
		this.loading = null;
	}

	DialogCancelListener(int action, AnimListActivity.LoadingDialogFragment loading) {
		this.activity = null;
		this.loading = loading;
	}
    
    /**
     * Cancelling the dialog also closes the video activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }

    /** The loading dialog's cancel button: the load is given up like a cancelled dialog. */
    @Override
    public void onClick(View v) {
        if (loading.getDialog() != null) {
            loading.onCancel(loading.getDialog());
        }
        loading.dismissAllowingStateLoss();
    }
}
