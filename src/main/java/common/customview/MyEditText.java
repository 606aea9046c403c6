/*
 * Edit text that accepts images sent by keyboards. It tells the input method it accepts four image
 * MIME types and wraps its input connection. Committed content of those types is then sent through
 * SendImageRequest, using the activity and callback held by the ImageContentHandler passed to
 * setCallback.
 */
package common.customview;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputConnection;

import androidx.appcompat.widget.AppCompatEditText;

import com.melrabex.chatroulette.request.SendImageRequest;

import handlers.ImageContentHandler;

public class MyEditText extends AppCompatEditText {
	
	/**
	 * Sent to the input method as the accepted types, and checked in this order against each
	 * committed item.
	 */
	private String[] mimeTypes = new String[] {
			"image/png",
			"image/gif",
			"image/jpeg",
			"image/webp"
		};

	
	
	/**
	 * Declared as ContentCallback, but only setCallback assigns it, and onCommitContent casts it
	 * back to ImageContentHandler.
	 */
	private ContentCallback callback;
	public interface ContentCallback {
	}
	
	public MyEditText(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
		
	@Override
	public final void dispatchWindowFocusChanged(
			final boolean hasWindowFocus) {
		
		try {
			// errors thrown by the framework here are ignored
			super.dispatchWindowFocusChanged(hasWindowFocus);
		}
		catch(Throwable ignored) {}
	}
	
	public final void setCallback(
			final ImageContentHandler callback) {
		this.callback = callback;
	}
	
	
	
	final androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener commitCallback = new androidx.core.view.inputmethod.InputConnectionCompat.OnCommitContentListener() {
		
		@Override
		public boolean onCommitContent(final androidx.core.view.inputmethod.InputContentInfoCompat request, final int flags, Bundle _opts) {
			// From API 25 the keyboard may grant temporary read access to the content URI. That
			// access is requested before the URI is used, and a failed request rejects the
			// content.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N_MR1 && (flags & androidx.core.view.inputmethod.InputConnectionCompat.INPUT_CONTENT_GRANT_READ_URI_PERMISSION) != 0) {
				try {
                    request.requestPermission();
                } catch (Exception e) {
                    return false;
                }
			}

			for(String mimeType : mimeTypes) {
				if (request.getDescription().hasMimeType(mimeType)) {
					if(callback != null) {
						final ImageContentHandler iiv = 
								(ImageContentHandler) callback;
						SendImageRequest.send(
								iiv.activity, 
								request.getContentUri(), 
								iiv.callback);
					}
					// Reports the content as handled on the first matching type, even when no
					// callback is set.
					return true;
				}
			}

			return false;
			}
	};
	
	@Override
	public final InputConnection onCreateInputConnection(final EditorInfo outAttrs) {
		try {

			InputConnection ic = super.onCreateInputConnection(outAttrs);
			androidx.core.view.inputmethod.EditorInfoCompat.setContentMimeTypes(outAttrs, mimeTypes);
			// The wrapper sends commitContent calls to commitCallback and passes all other calls
			// to the original connection.
			return androidx.core.view.inputmethod.InputConnectionCompat.createWrapper(ic, outAttrs, commitCallback);
		}
		catch (Exception e) {
			e.printStackTrace();
            // If adding content support fails, a plain connection is returned instead; null means
            // there is no input connection.
            try {
                return super.onCreateInputConnection(outAttrs);
            } catch (Exception ignored) {
            }
		}
		return null;
	}
}
