/*
 * Full-screen viewer for one picture. It shows the preview file from the "prv" extra at once, then
 * loads the full image named by "pn". If that file exists under the root dir, BitmapLoader decodes
 * it on a new thread; otherwise the image loader fetches it from the picture host. Either way the
 * progress bar is hidden at the end, by SetBitmapRunnable or by the loader callback.
 */
package com.renlevik.messageboard;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.velbetro.sayhi.messageboard.R;

import ee.PathConfig;

import locale.LanguageHelper;

import java.io.File;

public class PicViewActivity extends Activity {
    ImageView imageView;
    ProgressBar progressBar;
    private vd.ImageLoader imageLoader;

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        LanguageHelper.applyLocale(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.view_image);
        this.imageView = (ImageView) findViewById(R.id.img_view);
        this.progressBar = (ProgressBar) findViewById(R.id.pic_progress);
        final Intent intent = getIntent();

        final String previewImage;
        // A preview that can't be decoded leaves the view empty until the full image arrives.
        if (intent.hasExtra("prv")) {
            previewImage = intent.getStringExtra("prv");
            final Bitmap bitmap = BitmapFactory.decodeFile(previewImage);
            if (bitmap != null) {
                imageView.setImageBitmap(bitmap);
            }
        }

        imageLoader = new vd.ImageLoader(new vd.ImageLoader.Callback() {
            @Override
            public final void onFinished() {
                progressBar.setVisibility(View.GONE);
            }
        });

        final String path = intent.getStringExtra("pb");

        final String imgPath = intent.getStringExtra("pn");
        System.gc();
        final File imgFile = new File(PathConfig.rootDir + "/" + imgPath);
        if (imgFile.exists()) {
            // BitmapLoader reaches imageView and progressBar through this activity, so both must
            // be assigned before the thread starts.
            new Thread(new BitmapLoader(this, imgFile)).start();
        } else {
            String host = "http://pictures.example/";
            this.imageLoader.load(imgPath, imageView, host);
        }
    }

    @Override
    protected final void onDestroy() {
        super.onDestroy();
        System.gc();
    }
}
