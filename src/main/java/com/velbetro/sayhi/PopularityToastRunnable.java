/*
 * UI-thread step for PopularityCallback that shows the popularity-raised toast on the callback's
 * activity.
 */
package com.velbetro.sayhi;

import common.utils.AppUtils;

class PopularityToastRunnable implements Runnable {
	final PopularityCallback owner;
	PopularityToastRunnable(PopularityCallback owner){
		this.owner = owner;
	}
	@Override
	public void run() {
		AppUtils.showToast(owner.activity,R.string.increase_popularity_rise_up_result);
	}
}
