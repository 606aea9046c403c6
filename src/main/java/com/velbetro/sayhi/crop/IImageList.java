/*
 * Declares no methods of its own and only requires implementers to be Parcelable.
 */
package com.velbetro.sayhi.crop;

import android.os.Parcelable;

public interface IImageList  extends Parcelable {
   
}
