package com.velbetro.sayhi.profile;

import android.content.Context;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.TimePicker;

import androidx.appcompat.app.AppCompatActivity;

import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;

/**
 * Picks the quiet hours in which ChatNotifier posts messages silently. The period is stored as one
 * int "npT" in the default preferences, packed start hour, start minute, end hour, end minute (one
 * byte each, as AppPrefs.getPreferredColor unpacks it); switched off, "npT" is removed.
 */
public class SilentPeriodActivity extends AppCompatActivity implements View.OnClickListener {

    View periodContainer;
    private CompoundButton periodSwitch;
    private TimePicker startPicker, endPicker;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.silent_period);
        periodContainer = findViewById(R.id.layout_period);
        periodSwitch = findViewById(R.id.sw_silent);
        startPicker = findViewById(R.id.tp_start);
        endPicker = findViewById(R.id.tp_end);
        startPicker.setIs24HourView(true);
        endPicker.setIs24HourView(true);
        final int[] times = AppPrefs.getPreferredColor(this);
        // 22:00 - 07:00 is offered when no period is set yet.
        setTime(startPicker, times != null ? times[0] : 22, times != null ? times[1] : 0);
        setTime(endPicker, times != null ? times[2] : 7, times != null ? times[3] : 0);
        periodSwitch.setOnCheckedChangeListener(new SilentPeriodVisibilityListener(this));
        periodSwitch.setChecked(times != null);
        periodContainer.setVisibility(times != null ? View.VISIBLE : View.GONE);
        findViewById(R.id.bt_ok).setOnClickListener(this);
    }

    private static void setTime(TimePicker picker, int hour, int minute) {
        picker.setHour(hour);
        picker.setMinute(minute);
    }

    /** Saves the period (or its removal) and returns RESULT_OK so the settings summary is redrawn. */
    @Override
    public void onClick(View v) {
        save(this, periodSwitch.isChecked(), startPicker.getHour(), startPicker.getMinute(),
                endPicker.getHour(), endPicker.getMinute());
        setResult(RESULT_OK);
        finish();
    }

    static void save(Context context, boolean on, int startHour, int startMinute, int endHour, int endMinute) {
        if (on) {
            final int packed = (startHour << 24) | (startMinute << 16) | (endHour << 8) | endMinute;
            PreferenceManager.getDefaultSharedPreferences(context).edit().putInt("npT", packed).apply();
        } else {
            PreferenceManager.getDefaultSharedPreferences(context).edit().remove("npT").apply();
        }
    }
}
