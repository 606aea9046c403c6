/*
 * Records a completed like for one photo in PhotoViewNewActivity's static maps, then posts a
 * LikeRefreshTask to the UI thread to redraw the badge.
 */
package com.velbetro.sayhi.profile;

import app.ui.widget.ObjectCallback;

class LikeListener implements ObjectCallback {
    final PhotoViewNewActivity activity;
    final String photoId;

    LikeListener(PhotoViewNewActivity activity, String photoId) {
        this.activity = activity;
        this.photoId = photoId;
    }

    @Override
    public void onItem(int result, Object objectPassed) {
        // Only result 0 counts. A missing key starts at 1, and an existing count such as 4 becomes
        // 5.
        if (result == 0) {
            if (PhotoViewNewActivity.likeCounts.containsKey(photoId)) {
                PhotoViewNewActivity.likeCounts.put(photoId, PhotoViewNewActivity.likeCounts.get(photoId) + 1);
            } else {
                PhotoViewNewActivity.likeCounts.put(photoId, 1);
            }
            PhotoViewNewActivity.likedPhotos.add(photoId);
            activity.runOnUiThread(new LikeRefreshTask(this));
        }
    }
}
