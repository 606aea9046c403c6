/*
 * Posted by ChatPagerAdapter.refreshOnUiThread. It notifies the pager's find list and, when set,
 * its waterfall adapter, and any exception is logged rather than passed on to the UI thread.
 */
package app.adapter;

import app.util.Logger;

class RefreshFindTask implements Runnable {

    final ChatPagerAdapter pager;

    RefreshFindTask(ChatPagerAdapter pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        try {
            pager.findList.notifyDataSetChanged();
            if (pager.callback != null) {
                pager.callback.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.logError("SecPagerAdapter", "ERROR in refreshFindList", e);
        }

    }
}
