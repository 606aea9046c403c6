package com.velbetro.sayhi.profile;

/**
 * Puts the camera preview into the dynamic avatar screen (action 1) once the camera may be used.
 */
final class ShowCameraPreviewTask implements Runnable {

    private final DynamicAvatarActivity activity;
    private final int action;

    ShowCameraPreviewTask(DynamicAvatarActivity activity, int action) {
        this.activity = activity;
        this.action = action;
    }

    @Override
    public void run() {
        if (action == 1) {
            activity.getSupportFragmentManager().beginTransaction()
                    .replace(android.R.id.content, new DynamicAvatarActivity.CameraPreviewFragment())
                    .commit();
        }
    }
}
