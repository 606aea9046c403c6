package com.velbetro.sayhi;

import android.widget.TextView;

/**
 * The two text views of a FAQ row in HelpActivity, kept in the row's tag.
 */
class HelpItemHolder {
    TextView firstText;
    TextView secondText;
}
