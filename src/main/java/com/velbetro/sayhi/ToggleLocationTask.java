package com.velbetro.sayhi;

/**
 * Background step of the location screen's menu (action 0): hides the member's location from
 * others, or shows it again, and closes the progress dialog.
 */
class ToggleLocationTask implements Runnable {
    private final Object menuProvider;
    private final boolean hide;
    private final LocateActivity activity;
    private final int action;

    ToggleLocationTask(Object menuProvider, Boolean hide, LocateActivity activity, int action) {
        this.menuProvider = menuProvider;
        this.hide = hide;
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action != 0) return;
        IMWrap.getInstance().setLocationHidden(activity, hide);
        activity.runOnUiThread(() -> {
            ActivityHelper.hideProgress(activity);
            activity.invalidateOptionsMenu();
        });
    }
}
