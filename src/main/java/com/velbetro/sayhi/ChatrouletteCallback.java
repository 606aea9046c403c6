/*
 * Receives task results through the ITaskCallback stub and, on result code 0, refreshes the
 * activity's main controller on the UI thread.
 */
package com.velbetro.sayhi;

class ChatrouletteCallback extends ITaskCallback.Stub {
    final ChatrouletteNew activity;

    ChatrouletteCallback(ChatrouletteNew activity) {
        this.activity = activity;
    }

    @Override
    public void notifyTask(int resultCode, String errorMessage) {
        // Non-zero codes and the error message are ignored.
        if (resultCode == 0) {
            // The refresh is posted because this callback can arrive off the UI thread.
            this.activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.mainController.refreshAll();
                }
            });
        }
    }
}
