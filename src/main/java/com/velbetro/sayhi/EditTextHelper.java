package com.velbetro.sayhi;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

/**
 * Another version's names for two small screen helpers: the one-line name field, and the
 * answer of the theme picker (request 1509), handled as UiWrapper.onThemeResult does.
 */
public final class EditTextHelper {

    private EditTextHelper() {
    }

    /** A one-line field. */
    public static void configure(EditText e) {
        e.setSingleLine(true);
    }

    public static void handleResult(int resultCode, AppCompatActivity activity, Intent data) {
        UiWrapper.onThemeResult(activity, resultCode, data);
    }
}
