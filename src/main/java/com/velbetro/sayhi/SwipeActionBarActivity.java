/*
 * Base activity that attaches a swipe-back helper and plays a sideways slide when the user goes
 * back. The helper is created in onCreate and told of onPostCreate, and view lookups fall back to
 * it when the normal lookup finds nothing.
 */
package com.velbetro.sayhi;

import android.os.Bundle;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import common.utils.AppUtils;

import me.imid.swipebacklayout.lib.app.SwipeBackActivityHelper;

public abstract class SwipeActionBarActivity extends AppCompatActivity {

	private SwipeBackActivityHelper swipeBackLayout;

	/**
	 * The helper is only asked when the normal content has no view with this id; before onCreate
	 * the helper is null and is skipped.
	 */
	@Override
	@SuppressWarnings("unchecked")
	public <T extends View> T findViewById(int id) {
		T v = getDelegate().findViewById(id);
		if (v == null && swipeBackLayout != null) {
			v = (T) swipeBackLayout.findViewById(id);
		}
		return v;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// The slide direction is mirrored for right-to-left layouts.
		if (AppUtils.isRtlLayout(this)) {
			overridePendingTransition(R.anim.slide_in_right, R.anim.slide_out_left);
		}
		else {
			overridePendingTransition(R.anim.slide_in_left, R.anim.slide_out_right);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		swipeBackLayout = new SwipeBackActivityHelper(this);
		swipeBackLayout.onActivityCreate();
	}

	@Override
	protected void onPostCreate(Bundle savedInstanceState) {
		super.onPostCreate(savedInstanceState);
		swipeBackLayout.onPostCreate();
	}

}
