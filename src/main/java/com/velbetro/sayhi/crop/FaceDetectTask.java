/*
 * Runs face detection on a copy of the activity's sourceBitmap shrunk to at most 256 pixels wide,
 * then posts a FaceResultTask to the activity's handler so highlights are added on that handler's
 * thread. Afterwards scale holds the factor from detector coordinates back to image pixels;
 * FaceResultTask reads it together with faces, faceCount and imageMatrix.
 */
package com.velbetro.sayhi.crop;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.FaceDetector;

class FaceDetectTask implements Runnable {

    final CropImageActivity activity;

    int faceCount;

    float scale;
    FaceDetector.Face[] faces;
    Matrix imageMatrix;

    FaceDetectTask(final CropImageActivity activity) {
        this.activity = activity;
        scale = 1.0F;
        // The detector is built with faces.length, so at most three faces are found.
        faces = new FaceDetector.Face[3];
    }

    @Override
    public void run() {
        imageMatrix = activity.cropView.getImageMatrix();
        Bitmap faceBitmap = null;
        if (activity.sourceBitmap != null && !activity.sourceBitmap.isRecycled()) {
            {
                int faceBitmapSize = 256;
                if (activity.sourceBitmap.getWidth() > faceBitmapSize) {
                    // Example: a 1024-wide image gives scale 0.25, which becomes 4 after the
                    // inversion below, so a detector x of 50 maps to 200.
                    scale = faceBitmapSize / (float) activity.sourceBitmap.getWidth();
                }
                Matrix matrix = new Matrix();
                matrix.setScale(scale, scale);
                // Create a bitmap to use with FaceDetector
                faceBitmap = Bitmap.createBitmap(activity.sourceBitmap, 0, 0,
                        activity.sourceBitmap.getWidth(),
                        activity.sourceBitmap.getHeight(), matrix, true);
            }
        }

        // From now on the factor maps detector coordinates back to the image
        scale = 1 / scale;
        // With detectFaces off, faceCount stays 0 and FaceResultTask falls back to a centred
        // default crop.
        if (faceBitmap != null && activity.detectFaces) {
            int width = faceBitmap.getWidth();
            int height = faceBitmap.getHeight();
            FaceDetector detector = new FaceDetector(width, height, faces.length);
            faceCount = detector.findFaces(faceBitmap, faces);
        }

        // With an identity matrix, createBitmap may return sourceBitmap itself, which must stay
        // alive.
        if (faceBitmap != null && faceBitmap != activity.sourceBitmap) {
            faceBitmap.recycle();
        }
        activity.handler.post(new FaceResultTask(this));
    }
}
