package common.customview;

import android.content.Context;
import android.util.AttributeSet;

import com.opensource.svgaplayer.SVGAImageView;

import java.net.MalformedURLException;

public class CustomSVGAView2 extends SVGAImageView {

	
	public CustomSVGAView2(final Context context, final AttributeSet attrs) throws MalformedURLException {
		this(context, attrs, 0);
	}

	public CustomSVGAView2(final Context context, final AttributeSet attrs, final int defStyle) throws MalformedURLException {
		super(context, attrs, defStyle);
	}

	@Override
	protected final void onAttachedToWindow() {
		// Starts the animation on every attach to a window, after the base class has handled the attach.
		super.onAttachedToWindow();
		startAnimation();
	}
}
