/*
 * Plays one plugin animation chosen by the launching intent and closes when the animation reports
 * an end. onCreate builds the GameState helper and posts a message 300 ms later; the handler
 * splits the intent's template extra into a package and a file name and runs GameState.play on a
 * new thread, and the listener finishes the activity on any non-zero update type.
 */
package com.lorlaza;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.velbetro.sayhi.moxi_app.R;

import gd.UpdateListener;

import locale.LanguageHelper;

import vf.GameState;

public class AnimShowActivity extends Activity {

	private GameState animHelper;

	@Override
	protected final void attachBaseContext(Context c){
		super.attachBaseContext(c);
		// Language settings are applied as the base context is attached, before onCreate loads any
		// layout.
		LanguageHelper.apply(this);
	}
	@Override
	protected final void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.zlayout_anim_show_moxi);
		animHelper = new GameState(this);
		// The template is read only when this delayed message arrives, 300 ms after creation.
		mHandler.sendEmptyMessageDelayed(0, 300);
	}

	/**
	 * Built without a Looper argument, so it handles messages on the thread that constructs the
	 * activity.
	 */
	private final Handler mHandler = new Handler() {

		@Override
		public void handleMessage(final Message msg) {
			final AnimShowActivity me = AnimShowActivity.this;
			final Intent intent = me.getIntent();
			try {
				String template = intent.getStringExtra(Intent.EXTRA_TEMPLATE);
				if (template != null && template.length() > 0) {
					// The template is split at its first underscore, so "abc_x_y" plays file "x_y"
					// from package "com.renlevik.plugin.abc".
					final int pos = template.indexOf('_');
					if (pos > -1) {
						final String pkg = "com.renlevik.plugin." + template.substring(0, pos);
						template = template.substring(pos + 1);
						findViewById(R.id.iv_anim_show).setVisibility(View.VISIBLE);
						final GameState helper = getAnimHelper(me);
						final String file = template;
						final View animShow = findViewById(R.id.iv_anim_show);
						new Thread(() -> GameState.play(helper, pkg, file, new UpdateListener() {
							@Override
							public final void onUpdate(int type, Object obj) {
								if (type != 0) {
									finish();
								}
							}
						}, me, animShow, true)).start();
					}
					// A non-empty template without an underscore returns here without starting
					// playback or finishing the activity; only a missing or empty template reaches
					// finish() below.
					return;
				}
				me.finish();
			} catch (Exception e) {
				e.getMessage();
				e.printStackTrace();
			}
		}
	};

	static GameState getAnimHelper(AnimShowActivity animShowActivity) {
		return animShowActivity.animHelper;
	}
}
