package com.velbetro.sayhi;

import app.adapter.ChatPagerAdapter;

/**
 * The home pager's state as its pages read it: the page shown, the sub-tab of each page and
 * the adapters of the lists. UiWrapper holds it for ChatrouletteNew.
 */
public interface PagerState {

    int getCurrentPage();

    /** The find page's sub-tab: 0 list, 1 waterfall, 3 groups. */
    int getFindPageValue();

    ChatPagerAdapter getListAdapters();

    /** Stores a page's sub-tab; with onlySave false the page is reloaded for it. */
    void updateState(int page, int value, boolean onlySave);

    /** Selects a page's sub-tab as if its tab had been picked. */
    void setPageValue(int page, int value, boolean onScrolled);
}
