package com.renlevik.adapter;

import app.util.Logger;

/**
 * Redraws the older pager's find and explore lists; posted to the UI thread by refreshOnUiThread.
 */
class UiRefreshTask implements Runnable {

    private final ChatroulettePagerAdapter pager;

    UiRefreshTask(ChatroulettePagerAdapter pager) {
        this.pager = pager;
    }

    @Override
    public void run() {
        try {
            pager.findPageHelper.notifyDataSetChanged();
            if (pager.moreFragmentHelper != null) {
                pager.moreFragmentHelper.notifyDataSetChanged();
            }
        } catch (Exception e) {
            Logger.logError("ChatroulettePagerAdapter", "ERROR in refresh", e);
        }
    }
}
