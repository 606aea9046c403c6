/*
 * Shows the user's profile screen with the avatar and two buttons, with the language applied in
 * attachBaseContext. The VIP button opens MoxiVipActivity.
 */
package com.renlevik.plugin.moxi;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.moxi_app.R;

import component.MainThreadEvent;

import locale.LanguageHelper;

import util.WindowHelper;

public class MoxiMyProfileActivity extends AppCompatActivity implements View.OnClickListener {

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        WindowHelper.setup(this);

        setContentView(R.layout.activity_moxi_my_profile);

        new MainThreadEvent().loadAvatar(
                this,
                (ImageView) findViewById(R.id.iv_avatar),
                true
        );

        findViewById(R.id.bt_vip).setOnClickListener(this);
        findViewById(R.id.bt_rank_list).setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        switch (id) {
            case R.id.bt_vip:
                startActivity(new Intent(MoxiMyProfileActivity.this, MoxiVipActivity.class));
                break;
        }
    }

    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Applied after super.attachBaseContext, so the base context already exists when the
        // language is set.
        LanguageHelper.apply(this);
    }
}
