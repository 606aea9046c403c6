/*
 * Dialog click listener that does nothing for any button.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;

class NoOpClickListener2 implements DialogInterface.OnClickListener{
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// do nothing
		
	}}
