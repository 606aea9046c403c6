/*
 * Keeps two TextView references together so a caller can reach both.
 */
package com.velbetro.sayhi;

import android.widget.TextView;

class TextViewHolder {
	TextView firstText;
	TextView secondText;
}
