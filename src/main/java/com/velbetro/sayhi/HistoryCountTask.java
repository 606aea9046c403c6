/*
 * Counts a conversation's stored history rows on a background thread, turns the count into pages
 * of 100 rows, and refreshes the page label on the UI thread.
 */
package com.velbetro.sayhi;

import android.database.Cursor;

import com.renlevik.provider.AimPadContract;

class HistoryCountTask implements Runnable {

		final HistoryActivity activity;

		HistoryCountTask(HistoryActivity a) {
			activity = a;
		}

		@Override
		public void run() {
			final String where;
			// Rows are matched by the hashCode of the buddy id, or by dataId when the id is empty.
			if (activity.buddy.getId().length() > 0) {
				where = "title=" + activity.buddy.getId().hashCode();
			} else {
				where = "title=" + activity.dataId;
			}

			Cursor c = activity.getContentResolver().query(AimPadContract.CONTENT_URI, null, where, null, null);
			final int count = c.getCount();
			// Rounds up: 250 rows give 3 pages, 200 give 2, and 0 give 0.
			activity.pageCount = (count % 100 == 0) ? (count / 100) : (count / 100 + 1);
			c.close();
			activity.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					HistoryActivity.updatePageLabel(activity);
				}

			});
		}
	}
