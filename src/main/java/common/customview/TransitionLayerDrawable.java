/*
 * A TransitionDrawable subclass that adds nothing: it passes its layers to the superclass, which
 * cross-fades the first layer into the second.
 */
package common.customview;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.TransitionDrawable;

@SuppressWarnings("unused")
public class TransitionLayerDrawable extends TransitionDrawable {

	public TransitionLayerDrawable(Drawable[] layers) {
		super(layers);
	
	}
	
}
