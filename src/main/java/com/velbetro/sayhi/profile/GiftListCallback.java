/*
 * Rebuilds a gift grid after a gift-list load reports success. On code 0 it reads the user's gifts
 * from the IMWrap singleton on the UI thread and installs a fresh adapter in the fragment's grid.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;

import com.melrabex.chatroulette.structs.Gift;
import com.velbetro.sayhi.IMWrap;

import java.util.List;

import app.ui.widget.ObjectCallback;

class GiftListCallback implements ObjectCallback {
	final String userId;
	final GiftListActivity.GiftGridFragment holder;
	GiftListCallback(GiftListActivity.GiftGridFragment holder, String userId) {
		this.userId = userId;
		this.holder = holder;
	}
	@Override
	public void onItem(int code, Object obj) {
		if(code==0) {
			final Activity a = holder.getActivity();
			// A null activity means the fragment is not attached, so the result is dropped.
			if (a!=null) {
				a.runOnUiThread(new Runnable() {
					@Override
					public void run() {
						final IMWrap s = IMWrap.getInstance();
						List<Gift> list = s.getGiftList(userId);
						if (list!=null) {
							holder.adapter = holder.new GiftAdapter(holder.getActivity(),
									list);
							holder.gridView.setAdapter(holder.adapter);	
						}
					}
				});
			}
		}		
	}
}
