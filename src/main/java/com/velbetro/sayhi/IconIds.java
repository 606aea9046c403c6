/*
 * Holds five integer ids in a fixed order, read by index.
 */
package com.velbetro.sayhi;

public final class IconIds {
	public static final int[] iconResIds = 
		new int[] {2130968891,
		2130968892,
		2130969353,
		2130969354,
		2130969355
	};
}
