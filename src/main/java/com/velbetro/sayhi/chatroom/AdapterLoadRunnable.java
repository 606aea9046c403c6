package com.velbetro.sayhi.chatroom;

/**
 * Fetches the exchange items for the adapter (action 0), on the executor.
 */
final class AdapterLoadRunnable implements Runnable {
    private final ShowExchangeActivity.ExchangeAdapter adapter;
    private final int action;

    AdapterLoadRunnable(ShowExchangeActivity.ExchangeAdapter adapter, int action) {
        this.adapter = adapter;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 0) ShowExchangeActivity.ExchangeAdapter.fetchItems(adapter);
    }
}
