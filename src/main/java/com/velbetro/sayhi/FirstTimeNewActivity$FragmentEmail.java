package com.velbetro.sayhi;

import android.os.Bundle;
import androidx.fragment.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.melrabex.chatroulette.ui.ThemeHelper;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Login page. Its views are wired to the activity, which handles all of their clicks.
 */
public class FirstTimeNewActivity$FragmentEmail extends Fragment {

	public static FirstTimeNewActivity$FragmentEmail newInstance() {
		return new FirstTimeNewActivity$FragmentEmail();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        return inflater.inflate(R.layout.first_time_fragment_email,container,false);
	}
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {

		super.onActivityCreated(savedInstanceState);
		FirstTimeNewActivity activity=(FirstTimeNewActivity)getActivity();
		// button3 opens the forget-password choice in the activity's onClick.
		activity.findViewById(android.R.id.button3).setOnClickListener(activity);
		EditText username=(EditText)activity.findViewById(R.id.et_username);
        ThemeHelper.styleEditText(username);
		// A saved username takes priority; otherwise the first line of the _acceml file is used.
		// Any read error leaves the field empty.
		String proxyEmail=ChatUtils.getSavedUsername(activity);
		if(proxyEmail!=null&&proxyEmail.length()>0){
			username.setText(proxyEmail);
		}
		else
		try {
			File file=new File(AppConfig.cacheDir,"_acceml");
			if(file.exists()){
				BufferedReader br=new BufferedReader(new FileReader(file));
				String line=br.readLine();
				br.close();
				if(line!=null&&line.length()>0){
					username.setText(line);
				}
			}
		} catch (Exception e) {
		}

		username.setOnFocusChangeListener(new UsernameFocusListener(activity,username));

        EditText password=(EditText)activity.findViewById(R.id.et_password);
        ThemeHelper.styleEditText(password);
		password.setOnFocusChangeListener(new PasswordFocusListener(activity,password));
		View signInButton=activity.findViewById(R.id.bt_login);
		signInButton.setOnClickListener(activity);
        ThemeHelper.styleButton(signInButton);

		activity.findViewById(R.id.bt_login_facebook_2).setOnClickListener(activity);
	
	}

	

}
