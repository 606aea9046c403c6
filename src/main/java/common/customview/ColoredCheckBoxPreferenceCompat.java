/*
 * AndroidX version of the themed checkbox. onBindViewHolder finds the checkbox in the holder's
 * item view and tints it with the theme colour when theming is enabled and the theme state is not
 * the default.
 */
package common.customview;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.PorterDuff;
import android.util.AttributeSet;
import android.view.View;
import android.widget.CheckBox;

import androidx.core.widget.CompoundButtonCompat;
import androidx.preference.CheckBoxPreference;
import androidx.preference.PreferenceViewHolder;

import helper.DeviceInfo;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import helper.ViewHelper;

public class ColoredCheckBoxPreferenceCompat extends CheckBoxPreference {

	public ColoredCheckBoxPreferenceCompat(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}


	public ColoredCheckBoxPreferenceCompat(
			final Context context, 
			final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
	}

	public ColoredCheckBoxPreferenceCompat(final Context context) {
		super(context);

	}

	@Override
    public final void onBindViewHolder(final PreferenceViewHolder holder) {
		super.onBindViewHolder(holder);

		// If theming is off or the theme is the default, the checkbox is left with whatever tint
		// it already has.
		if(DeviceInfo.isThemeEnabled()){
			final int c = ThemeUtils.getThemeState();
			if(ViewHelper.isDefaultTheme(c)) {
				return;
			}

			final View v = holder.itemView;
			final CheckBox cb= (CheckBox)v.findViewById(android.R.id.checkbox);
			// ColorStateList.valueOf gives one colour to the checked, unchecked and disabled
			// states alike.
			CompoundButtonCompat.setButtonTintMode(cb, PorterDuff.Mode.SRC_ATOP);
			CompoundButtonCompat.setButtonTintList(cb, ColorStateList.valueOf(ViewHelper.getThemeColor(v.getContext())));
		}
	}
}
