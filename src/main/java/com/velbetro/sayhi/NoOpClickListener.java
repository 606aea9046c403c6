/*
 * Dialog click listener with an empty body, so clicking has no effect beyond the dialog's own
 * handling.
 */
package com.velbetro.sayhi;

import android.content.DialogInterface;

class NoOpClickListener implements DialogInterface.OnClickListener{

		NoOpClickListener(){};
		
		@Override
		public void onClick(DialogInterface dialog, int which) {
			//NO-OP
		}
		
	}
