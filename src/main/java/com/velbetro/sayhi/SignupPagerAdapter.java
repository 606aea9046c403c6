package com.velbetro.sayhi;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;

import com.melrabex.chatroulette.interfaces.CaptchaListener;

/**
 * The two pages of the old sign-up screen: 0 logs in with e-mail or phone, 1 signs up with an ID
 * (name, gender, captcha).
 */
class SignupPagerAdapter extends FragmentPagerAdapter {
    private final FirstTimeNewActivity activity;
    private final CaptchaListener captchaListener;

    SignupPagerAdapter(FirstTimeNewActivity activity, CaptchaListener captchaListener) {
        super(activity.getSupportFragmentManager(), BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        this.activity = activity;
        this.captchaListener = captchaListener;
    }

    @Override
    public Fragment getItem(int position) {
        return position == 1 ? FirstTimeNewActivity.FragmentID.newInstance() : FirstTimeNewActivity.FragmentEmail.newInstance();
    }

    @Override
    public int getCount() {
        return 2;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return activity.getString(position == 1 ? R.string.sign_up : R.string.login);
    }
}
