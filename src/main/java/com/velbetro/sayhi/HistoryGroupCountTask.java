/*
 * Counts a group's stored history rows by group id in the background, sets pageCount at 100 rows
 * per page, then refreshes the page label on the UI thread.
 */
package com.velbetro.sayhi;

import android.database.Cursor;

import com.renlevik.provider.GroupPadContract;

class HistoryGroupCountTask implements Runnable {

		final HistoryGroupActivity activity;

		HistoryGroupCountTask(HistoryGroupActivity a) {
			activity = a;
		}


		@Override
		public void run() {
			final String where = "title=" + activity.group.getGroupId();

			Cursor c = activity.getContentResolver().query(GroupPadContract.CONTENT_URI, null, where, null, null);
			final int count = c.getCount();
			// Ceiling division: 101 rows give 2 pages and 100 rows give 1.
			activity.pageCount = (count % 100 == 0) ? (count / 100) : (count / 100 + 1);
			c.close();

			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HistoryGroupActivity.updatePageLabel(activity);
				}

			});
		}

	}
