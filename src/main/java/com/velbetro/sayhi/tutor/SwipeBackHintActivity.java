package com.velbetro.sayhi.tutor;

import android.app.Activity;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;

/**
 * The one-time hint over a profile that a swipe to the right goes back; a tap closes it, and once
 * shown the "sHs" flag keeps it from opening again.
 */
public class SwipeBackHintActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final TextView hint = new TextView(this);
        hint.setText(R.string.swipe_back_hint);
        hint.setGravity(Gravity.CENTER);
        hint.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        setContentView(hint);
        AppPrefs.markServerFlag(this);
    }
}
