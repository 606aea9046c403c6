/*
 * Checkbox preference for the framework preference API. After normal binding it tints its checkbox
 * with the app theme colour, but only when theming is enabled and the current theme state is not
 * the default one.
 */
package common.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.preference.CheckBoxPreference;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.widget.CompoundButtonCompat;

import helper.DeviceInfo;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import helper.ViewHelper;

public class ColoredCheckBoxPreference extends CheckBoxPreference {

	public ColoredCheckBoxPreference(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}


	public ColoredCheckBoxPreference(
			final Context context, 
			final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
    protected final void onBindView(final View view) {
		super.onBindView(view);
		
		if(DeviceInfo.isThemeEnabled()){
			final int c = ThemeUtils.getThemeState();
			// With the default theme the platform tint is kept. Otherwise the tint is applied
			// again on every bind, since the row view may be reused.
			if(ViewHelper.isDefaultTheme(c)) {
				return;
			}
			CheckBox cb= (CheckBox)view.findViewById(android.R.id.checkbox);
			// SRC_ATOP paints the button drawable's opaque pixels in the single theme colour.
			CompoundButtonCompat.setButtonTintMode(cb, PorterDuff.Mode.SRC_ATOP);
			CompoundButtonCompat.setButtonTintList(cb, ColorStateList.valueOf(ViewHelper.getThemeColor(view.getContext())));
		}
	}
}
