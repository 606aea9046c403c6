/*
 * Password transformation that shows every character as an asterisk while keeping the source
 * length.
 */
package com.velbetro.sayhi;

import android.text.method.PasswordTransformationMethod;
import android.view.View;

class MaskedPasswordTransformation extends PasswordTransformationMethod {

	/**
	 * A view over the source text whose length and sub-ranges follow the source, while every
	 * charAt returns '*'.
	 */
	private class MaskedCharSequence implements CharSequence {

		private CharSequence text;

		public MaskedCharSequence(CharSequence text) {
			this.text = text;
		}

		public int length() {
			return text.length();
		}

		public CharSequence subSequence(int start, int end) {
			// Sub-sequences are wrapped again so they stay masked.
			return new MaskedCharSequence(text.subSequence(start, end));
		}

		public char charAt(int index) {
			return '*';
		}

	}

	@Override
	public CharSequence getTransformation(CharSequence source, View view) {
		return new MaskedCharSequence(source);
	}

}
