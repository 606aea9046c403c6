/*
 * A ResultReceiver built with a null Handler, with a constructor open only to subclasses and the
 * same package.
 */
package com.melrabex.chatroulette.interfaces;

import android.os.Parcel;
import android.os.ResultReceiver;

public class MyResultReceiver extends ResultReceiver {

	protected MyResultReceiver() {
		super((android.os.Handler) null);
	}

}
