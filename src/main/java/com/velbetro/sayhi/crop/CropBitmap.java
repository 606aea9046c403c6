package com.velbetro.sayhi.crop;

import android.graphics.Bitmap;

import common.customview.ImageHolder;

/** The picture being cropped, as the crop view shows it. */
final class CropBitmap extends ImageHolder {
    CropBitmap(Bitmap bitmap) {
        super(bitmap);
    }
}
