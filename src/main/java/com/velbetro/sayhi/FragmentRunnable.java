package com.velbetro.sayhi;

/** Tries the video recording once more, a moment after a failed start. */
class FragmentRunnable implements Runnable {
    private final VideoCaptureApi21Activity.VideoCaptureFragment fragment;
    private final int action;

    FragmentRunnable(VideoCaptureApi21Activity.VideoCaptureFragment fragment, int action) {
        this.fragment = fragment;
        this.action = action;
    }

    @Override
    public void run() {
        VideoCaptureApi21Activity.VideoCaptureFragment.startRecordingSafely(fragment);
    }
}
