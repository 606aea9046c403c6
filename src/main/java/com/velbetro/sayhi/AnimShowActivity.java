/*
 * Shows a plugin-supplied animation and closes itself when the animation reports back. onCreate
 * inflates the layout, builds the AnimationHelper and posts a message 300 ms later. The handler
 * reads the animation name from the launch intent's EXTRA_TEMPLATE, shows the image view and
 * starts the animation on it, with a plugin package derived from the name. A missing or empty name
 * finishes the screen at once.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.ObjectCallback;
import common.utils.AnimationHelper;

public class AnimShowActivity extends AppCompatActivity {

    private AnimationHelper animLoader;
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message message) {

            final Intent intent = getIntent();
            try {
            	final String anim = intent.getStringExtra(Intent.EXTRA_TEMPLATE);
            	if (anim != null && anim.length()>0) {
            		int index = anim.indexOf('_');
            		if (index >-1) {
            			// Only the text before the first underscore picks the package, so for
            			// "fire_02" the suffix appended to the prefix is "fire".
            			String pkgName = "com.renlevik.plugin."+anim.substring(0, index);
            			findViewById(R.id.iv_anim_show).setVisibility(View.VISIBLE);
            			animLoader.startAnimation(anim, findViewById(R.id.iv_anim_show), AnimShowActivity.this, pkgName, new ObjectCallback(){
							@Override
							public void onItem(int d, Object extra) {
								// Any non-zero value from the animation closes the screen, while 0
								// leaves it open.
								if(d!=0) {
									finish();
								}
								
							}});
            		} else {
            			return;
            		}
            	} else {
            		finish();
            	}
            } catch(Exception e) {
                Log.i("error!", "error:"+e.getMessage());
                e.printStackTrace();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.zlayout_anim_show);
        animLoader = new AnimationHelper(this);
        messageHandler.sendEmptyMessageDelayed(0, 300);
    }
}
