/*
 * Preference category header that recolours its title on each bind when theming is enabled, using
 * the theme colour with lower alpha. Exceptions while reading the theme or finding the title view
 * are only logged.
 */
package common.customview;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.TextView;

import androidx.preference.PreferenceCategory;
import androidx.preference.PreferenceViewHolder;

import helper.DeviceInfo;
import com.melrabex.chatroulette.plugin.ThemeUtils;

import java.util.HashMap;

public class MyPreferenceCategory extends PreferenceCategory {

	
	public MyPreferenceCategory(Context context) {
		super(context);
	}
	public MyPreferenceCategory(final Context context, final AttributeSet attrs, final int defStyle) {
		super(context, attrs, defStyle);
	}
	
    public MyPreferenceCategory(final Context context, final AttributeSet attrs, final int defStyleAttr,
                                final int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
	}
	public MyPreferenceCategory(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
    public final void onBindViewHolder(final PreferenceViewHolder view) {
		super.onBindViewHolder(view);
		if(DeviceInfo.isThemeEnabled()){
			// The mask keeps RGB and ANDs the alpha byte with 0x9F. An opaque 0xFF becomes 0x9F
			// (159 of 255), and a lower alpha such as 0x70 becomes 0x10.
			try {
				final HashMap<String, Drawable> map = ThemeUtils.namedDrawables;
				// theme color with reduced alpha
				int c = DeviceInfo.themeHolder.getTheme().color & 0x9fffffff;
				
				((TextView)(view.itemView.findViewById(android.R.id.title))).setTextColor(c);
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}
}
