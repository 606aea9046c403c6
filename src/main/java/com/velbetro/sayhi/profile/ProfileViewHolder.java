package com.velbetro.sayhi.profile;

import android.widget.TextView;

/**
 * The detail rows of another user's profile, kept on the scroll view's tag so the profile load
 * callback can fill them.
 */
final class ProfileViewHolder {
    TextView interestIn;
    TextView giftsReceived;
    TextView age;
    TextView astro;
    TextView introduction;
    TextView height;
    TextView bodyType;
    TextView ethnicity;
    TextView blood;
    TextView hair;
    TextView eye;
    TextView personality;
    TextView smoking;
    TextView drinking;
    TextView fashion;
    TextView diet;
    TextView hobby;
    TextView marital;
    TextView children;
    TextView annal;
    TextView occupation;
    TextView school;
    TextView company;
    TextView academic;
    TextView residence;
}
