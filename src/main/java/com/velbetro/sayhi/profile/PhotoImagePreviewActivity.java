/*
 * Shows a zoomable preview of an image in AppConfig.picDir, named by the "chrl.dt" extra, under a
 * transparent toolbar with an "add" action. Confirming returns RESULT_OK with the same name under
 * "chrl.dt"; the home button finishes without setting a result.
 */
package com.velbetro.sayhi.profile;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.melrabex.chatroulette.plugin.ThemeUtils;
import uk.co.senab.photoview.PhotoView;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.AppUtils;
import common.utils.NavigationUtils;

import java.io.File;

public class PhotoImagePreviewActivity extends SwipeActionBarActivity {

    private String fileName;

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this,true);
        ThemeUtils.setThemedContentView(this, R.layout.activity_image_preview);
        findViewById(R.id.toolbar).setBackgroundColor(Color.TRANSPARENT);

        final PhotoView pv = findViewById(android.R.id.icon);

        // The white background is set only outside night mode.
        if(!AppUtils.isNightMode(getResources().getConfiguration())) {
            pv.setBackgroundColor(Color.WHITE);
        }
        final Intent intent = getIntent();
        // A name relative to AppConfig.picDir. It is returned unchanged when the user confirms.
        fileName = intent.getStringExtra("chrl.dt");
        final File imageFile = new File(AppConfig.picDir, fileName);

        // Both Glide caches are bypassed, so the file is decoded fresh each time and a file
        // rewritten under the same name is not shown from cache.
        com.bumptech.glide.Glide.with(this).load(imageFile)
                .diskCacheStrategy(DiskCacheStrategy.NONE).skipMemoryCache(true).into(pv);
        NavigationUtils.applyTransition(this, null, 2);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        // Item id 1 is the one onOptionsItemSelected treats as confirmation.
        menu.add(Menu.NONE, 1, Menu.NONE,
                        R.string.add)
                .setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Home finishes without calling setResult, so the caller receives the default
        // RESULT_CANCELED.
        if(item.getItemId()==android.R.id.home) {
            NavigationUtils.finishActivity(this);
            return true;
        }
        if (item.getItemId() == 1) {

            final Intent resultIntent = new Intent();
            resultIntent.putExtra("chrl.dt", fileName);
            setResult(Activity.RESULT_OK, resultIntent);

            NavigationUtils.finishActivity(this);
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
