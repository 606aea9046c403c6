/*
 * Turns known smiley texts inside a string into inline images. The constructor pairs each
 * default_icon_help text with the drawable at the same index in iconResIds and builds one regex
 * matching any of those texts. addIcons puts an ImageSpan over each match. A single instance is
 * cached for the process and keeps the context it was first created with.
 */
package app.dialog;

import android.content.Context;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ImageSpan;

import com.velbetro.sayhi.R;

import java.util.HashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SmileyParser {

	private static SmileyParser instance;
		public static final int[] iconResIds = {
			R.drawable.zrich, 
			R.drawable.z_diamond_normal, 
			R.drawable.zfever,
			R.drawable.zroyal_female_0,
			R.drawable.zroyal_female_1,
			R.drawable.zroyal_female_2,
			R.drawable.zroyal_female_3,
			R.drawable.zroyal_female_4,
			R.drawable.zroyal_female_5,
			R.drawable.zroyal_female_6,
			R.drawable.zroyal_male_0,
			R.drawable.zroyal_male_1,
			R.drawable.zroyal_male_2,
			R.drawable.zroyal_male_3,
			R.drawable.zroyal_male_4,
			R.drawable.zroyal_male_5,
			R.drawable.zroyal_male_6, 
			R.drawable.z_diamond_1,
			R.drawable.actionbar_search_icon, 
			R.drawable.zverified_male
			
		};

	// maps smiley texts to smiley drawable resource IDs
	private final HashMap<String, Integer> iconMap;
	private final Pattern pattern;

	private final String[] helpTexts;
	private final Context context;

	private SmileyParser(Context context) {
		this.context=context;
		helpTexts = context.getResources().getStringArray(
				R.array.default_icon_help);

		// Both arrays must be the same length for index pairing to work, so a mismatch fails at
		// construction. Since iconResIds has 20 entries, helpTexts is never empty after this
		// check.
		if (iconResIds.length != helpTexts.length)
			throw new IllegalStateException("Smiley resource ID/text mismatch");

		final int len = helpTexts.length;
		iconMap = new HashMap<String, Integer>(len);
		for (int i = 0; i < len; i++) {
			// A text listed twice keeps the drawable of its last index.
			iconMap.put(helpTexts[i], Integer.valueOf(iconResIds[i]));
		}

		// set up regular expression for smiley parsing
		final StringBuilder patternString = new StringBuilder(helpTexts.length * 3);
		patternString.append('(');
		for (String s : helpTexts) {
			patternString.append(Pattern.quote(s));
			patternString.append('|');
		}
		// Replaces the trailing '|' with ')'. For texts "a" and "b" the pattern is (\Qa\E|\Qb\E),
		// and Pattern.quote makes each text literal.
		patternString.replace(patternString.length() - 1, patternString.length(), ")");
		pattern = Pattern.compile(patternString.toString());
	}

	public static SmileyParser getInstance(final Context context) {
		if (instance!=null) return instance;
		if (instance==null) {
			instance=new SmileyParser(context);
		}
		return instance;
	}

	public CharSequence addIcons(CharSequence text) {
		final SpannableStringBuilder builder = new SpannableStringBuilder(text);
		final Matcher matcher = pattern.matcher(text);
		while (matcher.find()) {
			// Every match is one of the map's keys, so this lookup finds an entry.
			final int resId = iconMap.get(matcher.group()).intValue();
				builder.setSpan(new ImageSpan(context, resId, ImageSpan.ALIGN_BASELINE),
					matcher.start(), matcher.end(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
		}
		return builder;
	}
}
