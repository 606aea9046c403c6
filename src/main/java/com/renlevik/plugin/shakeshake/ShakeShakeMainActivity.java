/*
 * Shake screen that styles itself from the theme and asks for coarse location on every creation.
 * It hands menu actions and the granted-permission event to a MenuHelper. onCreate registers the
 * permission launcher, creates the MenuHelper and only then launches the request, because the
 * result callback calls into that helper. A denial ends in a notice or an explanatory dialog
 * without telling the helper.
 */
package com.renlevik.plugin.shakeshake;

import android.Manifest;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.graphics.BlendModeColorFilterCompat;
import androidx.core.graphics.BlendModeCompat;

import androidx.activity.result.ActivityResultCallback;
import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;

import com.velbetro.sayhi.SwipeActionBarActivity;
import com.velbetro.sayhi.shake.R;

import common.utils.NavigationUtils;
import common.utils.AppUtils;

import dialogs.PermissionSettingsListener;

import display.DeviceInfo;
import display.ViewHelper;

import locale.LanguageHelper;


public class ShakeShakeMainActivity extends SwipeActionBarActivity {
    /**
     * Assigned in a static block rather than an initializer, so it is not a compile-time constant
     * and other classes read it at run time instead of inlining it.
     */
    public  static final int DEFAULT_MODE;

    static {
        DEFAULT_MODE = 0;
    }

    private MenuHelper menuHelper = null;
    @Override
    protected final void attachBaseContext(Context newBase) {
        super.attachBaseContext(newBase);
        // Locale is applied after super so the base context is already attached.
        LanguageHelper.applyLocale(this);
    }
    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, true);
        setContentView(R.layout.activity_shake_main);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        Resources res = getResources();
        Configuration mConfig = res.getConfiguration();
        // Custom tinting applies only when custom colors are enabled and the night configuration
        // is off; otherwise the layout's own colors stay.
        if (DeviceInfo.useCustomColors() && !AppUtils.isNightMode(mConfig)) {
            findViewById(R.id.total).setBackgroundColor(ViewHelper.getThemeColor(this));
            findViewById(R.id.content).setBackgroundColor(ViewHelper.getBackgroundColor());
            // mutate gives this view its own drawable state, so the color filter does not tint
            // other users of the same drawable resource.
            Drawable d = ContextCompat.getDrawable(this, R.drawable.dlg).mutate();
            d.setColorFilter(BlendModeColorFilterCompat.createBlendModeColorFilterCompat(ViewHelper.getThemeColor(this), BlendModeCompat.SRC_ATOP));
            findViewById(R.id.layout_hand).setBackground(d);
            ((TextView) findViewById(R.id.empty_view)).setTextColor(ViewHelper.getThemeColor(this));
            ((TextView) findViewById(android.R.id.text1)).setTextColor(ViewHelper.getThemeColor(this));
            ((TextView) findViewById(android.R.id.text2)).setTextColor(ViewHelper.getThemeColor(this));
        }
        ActivityResultContracts.RequestPermission locationPermnissionrequest = new ActivityResultContracts.RequestPermission();
        ShakeShakeMainActivity activity = this;
        final ActivityResultLauncher<String> permissionLauncher
                = registerForActivityResult(locationPermnissionrequest, (ActivityResultCallback<Boolean>) result -> {
            // A null or false result counts as denied. When the platform says a rationale should
            // be shown, a short notice is enough. Otherwise a dialog explains the location need,
            // with OK handled by PermissionSettingsListener and Cancel only dismissing it.
            if (result == null || !result) {

                if (ActivityCompat.shouldShowRequestPermissionRationale(activity, Manifest.permission.ACCESS_COARSE_LOCATION)) {
                    AppUtils.showNotice(com.velbetro.sayhi.R.string.title_location_not_found, activity);
                } else {
                    AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                    builder.setTitle(com.velbetro.sayhi.R.string.title_location_not_found);
                    builder.setMessage(com.velbetro.sayhi.R.string.permission_prompt_location);
                    builder.setPositiveButton(com.velbetro.sayhi.R.string.ok, new PermissionSettingsListener(activity));
                    builder.setNegativeButton(com.velbetro.sayhi.R.string.cancel, null);
                    builder.show();
                }
                return;
            }

            // Reached only on a grant; menuHelper is set by then because the launch comes after
            // its assignment.
            activity.menuHelper.onLocationPermissionGranted();

        });
        ActivityResultLauncher<String> registeredLauncher = permissionLauncher;
        // Must exist before the launch below, since the result callback dereferences it; the empty
        // braces make an anonymous subclass with no overrides.
        this.menuHelper = new MenuHelper(this) {};
        // the launcher registered above was never launched: ask for location so shaking can start
        registeredLauncher.launch(Manifest.permission.ACCESS_COARSE_LOCATION);
    }

    @Override
    public final boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Adds one item with id 1, always shown in the action bar; returning true keeps the menu
        // displayed.
        menu.add(Menu.NONE, 1, Menu.NONE, com.velbetro.sayhi.R.string.action_settings).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        return true;
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        final int id = item.getItemId();
        if (id == android.R.id.home) {
            NavigationUtils.navigateUp(this);
            return true;

        }
        // The up arrow navigates through NavigationUtils. Every other item goes to menuHelper
        // first, and super sees it only when the helper returns false.
        return this.menuHelper.handleMenuItem(item) || super.onOptionsItemSelected(item);
    }

}
