package com.velbetro.sayhi;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;

import com.melrabex.chatroulette.ui.ThemeHelper;

/**
 * Registration page. It fills the activity fields that register() reads, so it must be created
 * before any registration attempt.
 */
public class FirstTimeNewActivity$FragmentID extends Fragment {

	public static FirstTimeNewActivity$FragmentID newInstance() {
		return new FirstTimeNewActivity$FragmentID();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.first_time_fragment_id,container,false);

	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		FirstTimeNewActivity activity=(FirstTimeNewActivity)getActivity();
		activity.captchaImage=(ImageView)activity.findViewById(R.id.iv_captcha);
		// Tapping the captcha image fetches a new one.
		activity.captchaImage.setOnClickListener(activity);
        activity.nameInput=(EditText)activity.findViewById(R.id.et);
        ThemeHelper.styleEditText(activity.nameInput);
        ThemeHelper.styleEditText((EditText)activity.findViewById(R.id.et_captcha));
        // Gender toggle pair; see onClick in the activity.
        activity.findViewById(android.R.id.button1).setOnClickListener(activity);
        activity.findViewById(android.R.id.button2).setOnClickListener(activity);
		activity.ageConfirmBox=(CheckBox)activity.findViewById(android.R.id.icon2);
		activity.ageConfirmBox.setOnCheckedChangeListener(new AgeCheckListener(activity,activity));
        activity.findViewById(R.id.bt_login_facebook).setOnClickListener(activity);

        View registerLink=activity.findViewById(R.id.bt_regsiter_2);
        registerLink.setOnClickListener(activity);
        ThemeHelper.styleButton(registerLink);
        // The first captcha is requested as soon as the page is attached.
        activity.loadCaptcha(activity);
	}
}
