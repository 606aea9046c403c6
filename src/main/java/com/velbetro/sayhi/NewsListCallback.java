/*
 * On retCode 0, redraws the group news list on the UI thread; other codes are ignored, and errors
 * during the redraw are swallowed.
 */
package com.velbetro.sayhi;

class NewsListCallback extends ITaskCallback.Stub{

		final GroupNewsListActivity activity;
		
		NewsListCallback(GroupNewsListActivity a) {
			super();
			activity = a;
		}

		@Override
		public void notifyTask(int retCode, String arg) {
			if (retCode == 0) {
				activity.runOnUiThread(new Runnable() {
					
					@Override
					public void run() {
						try {
							activity.adapter.notifyDataSetChanged();
						} catch(Exception e) {
							
						}
					}
					
				});
			}
		}
		
	}
