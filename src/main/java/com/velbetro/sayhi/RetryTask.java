package com.velbetro.sayhi;

class RetryTask implements Runnable {
    final CheckConnectionTask f;

    RetryTask(CheckConnectionTask checkConnectionTask) {
        this.f = checkConnectionTask;
    }

    @Override
    public void run() {
        // Starts fetchEventsLoop on the executor, apart from the connection check.
        f.s.fetchEventsLoop(1000);
    }
}
