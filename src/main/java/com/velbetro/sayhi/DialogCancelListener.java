package com.velbetro.sayhi;

import android.content.DialogInterface;

class DialogCancelListener implements DialogInterface.OnCancelListener{
	final VideoViewActivity activity;
	DialogCancelListener(VideoViewActivity activity_){
		this.activity = activity_;
	}
    
    /**
     * Cancelling the dialog also closes the video activity.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        activity.finish();
    }
}
