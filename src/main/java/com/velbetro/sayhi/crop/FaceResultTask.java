/*
 * Runs on the activity's handler after FaceDetectTask and turns its results into CropHighlightView
 * objects on cropView. Each detected face gets one square box, mapped back to image pixels and
 * pulled inside the image; with no faces, one centred default box is added. When exactly one
 * highlight results, it becomes the activity's focused highlightView, which the save item needs.
 */
package com.velbetro.sayhi.crop;

import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.media.FaceDetector;
import android.widget.Toast;

final class FaceResultTask implements Runnable {

    final FaceDetectTask task;

    FaceResultTask(FaceDetectTask t) {
        task = t;
    }

    @Override
    public void run() {
        final FaceDetectTask task = this.task;
        final CropImageActivity activity = task.activity;
        activity.multiFace = task.faceCount > 1;
        if (task.faceCount > 0) {
            for (int i = 0; i < task.faceCount; i++) {
                FaceDetector.Face face = task.faces[i];
                final FaceDetectTask fd = task;
                PointF midPoint = new PointF();
                // r is twice the scaled eye distance, and the box grows by r on each side, so its
                // side is four eye distances.
                int r = ((int) (face.eyesDistance() * fd.scale)) * 2;
                face.getMidPoint(midPoint);
                midPoint.x *= fd.scale;
                midPoint.y *= fd.scale;

                int midX = (int) midPoint.x;
                int midY = (int) midPoint.y;

                CropHighlightView hv = new CropHighlightView(fd.activity.cropView);

                int width = fd.activity.sourceBitmap.getWidth();
                int height = fd.activity.sourceBitmap.getHeight();
                Rect imageRect = new Rect(0, 0, width, height);
                RectF faceRect = new RectF(midX, midY, midX, midY);
                faceRect.inset(-r, -r);
                // Each overflow shrinks the box equally on all sides, keeping its centre. Example:
                // midpoint (30,100) with r 50 gives (-20,50,80,150); inset by 20, it becomes
                // (0,70,60,130).
                if (faceRect.left < 0) {
                    faceRect.inset(-faceRect.left, -faceRect.left);
                }
                if (faceRect.top < 0) {
                    faceRect.inset(-faceRect.top, -faceRect.top);
                }
                if (faceRect.right > imageRect.right) {
                    faceRect.inset(faceRect.right - imageRect.right, faceRect.right - imageRect.right);
                }
                if (faceRect.bottom > imageRect.bottom) {
                    faceRect.inset(faceRect.bottom - imageRect.bottom, faceRect.bottom - imageRect.bottom);
                }

                // The last argument locks the aspect ratio whenever both aspect values are
                // nonzero.
                hv.setup(fd.imageMatrix, imageRect, faceRect, fd.activity.circleCrop,
                        fd.activity.aspectX != 0 && fd.activity.aspectY != 0);
                fd.activity.cropView.highlightViews.add(hv);
                fd.activity.cropView.invalidate();
            }

        } else {
            final CropHighlightView hv = new CropHighlightView(activity.cropView);

            int width = activity.sourceBitmap.getWidth();
            int height = activity.sourceBitmap.getHeight();
            Rect imageRect = new Rect(0, 0, width, height);

            // Make the default size about 4/5 of the width or height
            int cropWidth = Math.min(width, height) * 4 / 5;
            @SuppressWarnings("SuspiciousNameCombination")
            int cropHeight = cropWidth;

            if (activity.aspectX != 0 && activity.aspectY != 0) {
                if (activity.aspectX > activity.aspectY) {
                    cropHeight = cropWidth * activity.aspectY / activity.aspectX;
                } else {
                    cropWidth = cropHeight * activity.aspectX / activity.aspectY;
                }
            }

            int x = (width - cropWidth) / 2;
            int y = (height - cropHeight) / 2;

            RectF cropRect = new RectF(x, y, x + cropWidth, y + cropHeight);
            hv.setup(task.imageMatrix, imageRect, cropRect, activity.circleCrop,
                    activity.aspectX != 0 && activity.aspectY != 0);
            activity.cropView.highlightViews.add(hv);
            activity.cropView.invalidate();
        }


        task.activity.cropView.invalidate();

        // With several faces, no highlight is focused here and highlightView is left as it was.
        if (task.activity.cropView.highlightViews.size() == 1) {
            task.activity.highlightView = task.activity.cropView.highlightViews.get(0);
            task.activity.highlightView.focused = true;
        }

        if (task.faceCount > 1) {
            Toast.makeText(task.activity, "Multi face crop help", Toast.LENGTH_SHORT).show();
        }

    }
}
