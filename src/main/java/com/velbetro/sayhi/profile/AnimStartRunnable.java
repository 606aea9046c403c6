package com.velbetro.sayhi.profile;

/**
 * A mask video has started: a play that waited for it is no longer pending.
 */
final class AnimStartRunnable implements Runnable {

    private final ProfileMaskSelectActivity.MaskPreviewController controller;

    AnimStartRunnable(ProfileMaskSelectActivity.MaskPreviewController controller, int unused) {
        this.controller = controller;
    }

    @Override
    public void run() {
        ProfileMaskSelectActivity.MaskPreviewController.setPendingPlay(controller, false);
    }
}
