/*
 * Dismiss listener that ignores both its constructor argument and the dismiss event.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;

class NoOpDismissListener implements DialogInterface.OnDismissListener{

	NoOpDismissListener(ChatActivity chatActivity){
	}
	@Override
	public void onDismiss(DialogInterface dialog) {
		
	}
}
