/*
 * Represents a gift by its name and count, parsed from text of the form "name:count", and puts
 * gift images on views. The static icon path looks up a shared drawable map by key; on a miss it
 * asks the IMWrap singleton for the image bytes, decodes them, stores the result and places it at
 * the start or end of a TextView. The instance background path decodes an app-private file named
 * after the gift and keeps the drawable on the instance. Equality and hashing use only the name,
 * and the parcel form writes the name and then the count.
 */
package com.melrabex.chatroulette.structs;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.velbetro.sayhi.IMWrap;

import java.io.BufferedInputStream;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.util.HashMap;

public class Gift implements Parcelable {

	public static HashMap<String, BitmapDrawable> drawableCache = new HashMap<String, BitmapDrawable>();
	/** The same cache under the name the home screen clears it by. */
	public static final HashMap<String, BitmapDrawable> imageCache = drawableCache;

	/** Shows the icon of the gift with this numeric id (its key is the id as text). */
	public static void showGift(final TextView tv, final boolean start, final int giftId) {
		applyIconToView(tv, start, String.valueOf(giftId));
	}
	
	public Gift(String fullname) {
		// For "rose:3" the name is "rose" and the count is 3, while plain "rose" gets count 0;
		// text after the colon that is not a number throws NumberFormatException.
		int $ = fullname.indexOf(':');
		if ($ > -1) {
			final String[] ss = fullname.split(":");
			mName = ss[0];
			mCount = Integer.valueOf(ss[1]);
		} else {
			mName = fullname;
			mCount = 0;
		}
	}
	
	public static void applyIconToView(final TextView tv, final boolean start, final String giftKey) {
		BitmapDrawable d = drawableCache.get(giftKey);
		if (d != null) {
			if (start) {
				tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null, null);
			} else {
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d, null);
			}
		} else {
			// Runs only on a cache miss; when no bytes come back, all four compound drawables are
			// cleared.
			final byte[] filebytes = IMWrap.getInstance().fetchGiftBytes(giftKey);

			if (filebytes == null) {
				tv.setCompoundDrawablesWithIntrinsicBounds(null, null, null,
						null);
			} else {
				d = new BitmapDrawable(tv.getResources(), BitmapFactory
						.decodeByteArray(filebytes, 0, filebytes.length));

				// Later calls with the same key reuse this drawable without fetching again.
				drawableCache.put(giftKey, d);
				if (start) {
					tv.setCompoundDrawablesWithIntrinsicBounds(d, null, null,
							null);
				} else {
					tv.setCompoundDrawablesWithIntrinsicBounds(null, null, d,
							null);
				}
			}
		}
	}

	/**
	 * Per-instance cache, so a second call on the same Gift skips the file read.
	 */
	private BitmapDrawable drawable = null;
	public void applyBackgroundFromFile(final Context context, final ViewGroup container) {
		if (drawable != null) {
			// The container needs at least two children: child 1 is hidden once child 0 has the
			// image as its background.
			container.getChildAt(1).setVisibility(View.GONE);
			container.getChildAt(0).setBackgroundDrawable(drawable);
		} else {
			FileInputStream is = null;
			try {
				is = context.openFileInput(mName);
				final Bitmap img = BitmapFactory.decodeStream(new BufferedInputStream(is));
				if (img != null) {
					drawable = new BitmapDrawable(context.getResources(), img);
					container.getChildAt(1).setVisibility(View.GONE);
					container.getChildAt(0).setBackgroundDrawable(drawable);
				}
			} catch (final FileNotFoundException e) {
				// With no local file, child 1 is shown, the background is cleared and the bytes
				// are requested under the gift name.
				container.getChildAt(1).setVisibility(View.VISIBLE);
				container.getChildAt(0).setBackgroundDrawable(null);
				IMWrap.getInstance().fetchGiftBytes(mName);
			} finally {
				if (is != null) {
					try { is.close(); } catch (Exception ignore) {}
				}
			}
		}
		
	}

	public String getName() {
		return mName;
	}

	public int getCount() {
		return mCount;
	}

	final private String mName;
	final private int mCount;

	@Override
	public boolean equals(Object other){
		try {
			// A null or non-Gift argument, or a null name, throws inside the try and yields false.
			return mName.equals(((Gift)other).mName);
		} catch (Exception ignore) {}
		return false;
	}
	
	@Override
	public int hashCode() {
		return mName == null ? 0 : mName.hashCode();
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		// The order must match the Parcel constructor, which reads the name first and then the
		// count.
		dest.writeString(this.mName);
		dest.writeInt(this.mCount);
	}

	Gift(Parcel in){
		this.mName = in.readString();
		this.mCount = in.readInt();
	}
	@Override
	public int describeContents() {
		return 0;
	}
	public static final Parcelable.Creator<Gift> CREATOR = new Parcelable.Creator<Gift>() {
		@Override
        public Gift createFromParcel(Parcel in) {
            return new Gift(in);
        }

		@Override
        public Gift[] newArray(int size) {
            return new Gift[size];
        }
    };
}
