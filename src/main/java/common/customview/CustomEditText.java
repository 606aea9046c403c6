/*
 * Edit text that, when back is pressed while its soft keyboard is open, hides the keyboard itself,
 * reports this through the callback given to setListener, and consumes the key.
 */
package common.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.inputmethod.InputMethodManager;

import androidx.appcompat.widget.AppCompatEditText;

import base.ResultCallback;

public class CustomEditText extends AppCompatEditText {

	private final Context context;
	
	public CustomEditText(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	
	private ResultCallback listener;
	
	public final void setListener(final ResultCallback listener) {
		this.listener = listener;
	}
	
	@Override
	public final boolean onKeyPreIme(
			final int keyCode, 
			final KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			final InputMethodManager imm = (InputMethodManager) 
					context.getSystemService(Context.INPUT_METHOD_SERVICE);
				
			
			// Returns true only if the keyboard was shown and is now hidden; otherwise back passes
			// on to normal handling. The listener is called without a null check, so it must be
			// set.
			if(imm.hideSoftInputFromWindow(getWindowToken(), 0)){

				listener.onUpdate(0, null);
				return true;
			}
		}
		return false;
	}
}
