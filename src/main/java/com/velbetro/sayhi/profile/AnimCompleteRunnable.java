package com.velbetro.sayhi.profile;

/**
 * A mask video has ended: the json mask of a pair plays next; a ready single mask plays again.
 */
final class AnimCompleteRunnable implements Runnable {

    private final ProfileMaskSelectActivity.MaskPreviewController controller;

    AnimCompleteRunnable(ProfileMaskSelectActivity.MaskPreviewController controller, int unused) {
        this.controller = controller;
    }

    @Override
    public void run() {
        final ProfileMaskSelectActivity.MaskPreviewController c = controller;
        final String pending = ProfileMaskSelectActivity.MaskPreviewController.getPendingUrl(c);
        if (pending != null) {
            ProfileMaskSelectActivity.MaskPreviewController.clearPendingUrl(c);
            c.onMaskSelected(pending, false);
        } else if (ProfileMaskSelectActivity.MaskPreviewController.isVideoReady(c)
                && ProfileMaskSelectActivity.MaskPreviewController.getMaskName(c) != null
                && !ProfileMaskSelectActivity.MaskPreviewController.getActivity(c).isFinishing()) {
            ProfileMaskSelectActivity.MaskPreviewController.setAutoPlay(c, true);
            ProfileMaskSelectActivity.MaskPreviewController.showMaskImage(c,
                    ProfileMaskSelectActivity.MaskPreviewController.getMaskName(c));
        }
    }
}
