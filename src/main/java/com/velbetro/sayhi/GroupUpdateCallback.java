package com.velbetro.sayhi;

/**
 * Told when the group list has been fetched after a login; on success the home screen's
 * badges and current tab are refreshed on the UI thread.
 */
class GroupUpdateCallback extends ITaskCallback.Stub {

    private final ChatrouletteNew activity;

    GroupUpdateCallback(ChatrouletteNew activity) {
        this.activity = activity;
    }

    @Override
    public void notifyTask(int errorCode, String errorMsg) {
        if (errorCode == 0) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    activity.getMainController().refreshAll();
                }
            });
        }
    }
}
