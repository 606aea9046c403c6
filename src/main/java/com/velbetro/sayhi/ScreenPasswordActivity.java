/*
 * Shows a numeric keypad that either unlocks the app with a stored password or walks the user
 * through setting, changing or removing that password. onCreate reads the launching intent to
 * choose between the plain unlock flow and the setup flow, picks the starting mode from whether a
 * non-empty password is stored, and wires each keypad key to onClick. onClick appends digits,
 * deletes the last character, or on OK acts by the mode field, which moves from old-password check
 * to new entry to confirmation. newPassword carries the first new entry so the confirmation step
 * can compare against it.
 */
package com.velbetro.sayhi;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import common.customview.MagicButton;
import common.utils.AppUtils;

public class ScreenPasswordActivity extends AppCompatActivity implements View.OnClickListener {

	/**
	 * Modes of the OK handler: NORMAL unlocks, OLD_INPUT checks the current password before a
	 * change, NEW_FIRST takes the new password and NEW_CONFIRM asks for it a second time.
	 */
	private static final int MODE_NORMAL      = 0;
	private static final int MODE_OLD_INPUT   = 1;
	private static final int MODE_NEW_FIRST   = 2;
	private static final int MODE_NEW_CONFIRM = 3;

	private int mode;
	private String newPassword;

	EditText passwordField;

    private boolean isPreScreen;

    @Override
    public void onClick(View numButton) {
        // The listener is set on every child of every pad row, so children that are not
        // MagicButtons are ignored here.
        if (!(numButton instanceof common.customview.MagicButton)) {
            return;
        }
        final MagicButton button = (MagicButton) numButton;
        button.press();
        // The label decides the action: it is compared with the localized del and ok strings, and
        // any other label is appended as a digit.
        final String txt = button.getText().toString();

        // delete
        if (txt.equals(getString(R.string.del))) {
            String t = passwordField.getText().toString();
            if (t.length() > 0) {
                // delete last char
                t = t.substring(0, t.length() - 1);
                passwordField.setText(t);
            }
        } else if (txt.equals(getString(R.string.ok))) {
            final String pw = passwordField.getText().toString();
            switch (mode) {
                case MODE_NORMAL:
                    // A wrong password clears the field and returns without changing mode, so the
                    // user can simply retry.
                    if (!pw.equals(AppPrefs.getScramblePassword(this))){
                        AppUtils.showToast(this, R.string.error_invalid_password);
                        passwordField.setText("");
                        return;
                    }
                    // The launch extras are passed on to ChatrouletteNew with the "chrl.dt8" flag,
                    // and finishing keeps Back from returning to this screen.
                    Intent intent = new Intent(this, ChatrouletteNew.class);
                    if (mIntent != null) {
                        intent.putExtras(mIntent);
                    }
                    intent.putExtra("chrl.dt8", true);
                    startActivity(intent);
                    finish();
                    break;
                case MODE_OLD_INPUT:
                    if (!pw.equals(AppPrefs.getScramblePassword(this))){
                        AppUtils.showToast(this, R.string.error_invalid_password);
                        passwordField.setText("");
                        return;
                    }
                    newPassword = pw;
                    // Once the current password matches, the user goes on to enter the new one.
                    mode = MODE_NEW_FIRST;
                    passwordField.setHint(R.string.new_password);
                    passwordField.setText(""); 
                    break;
                    
                case MODE_NEW_FIRST:
                    // An empty first entry removes the password by saving an empty string and
                    // skips confirmation.
                    if (pw.length()==0) {
                        // remove the password.
                        AppPrefs.saveScramblePassword(this, "");
                        AppUtils.showToast(this, R.string.screen_password_disabled);
                        finish();
                    } else {
                        newPassword = pw;
                        mode = MODE_NEW_CONFIRM;
                        passwordField.setHint(R.string.confirm_password);
                        passwordField.setText("");
                    }
                    break;
                case MODE_NEW_CONFIRM:
                    // must be the same as first one
                    if (pw.equals(newPassword)){
                    	AppPrefs.saveScramblePassword(this, pw);
                        AppUtils.showToast(this, R.string.screen_password_changed);
                        finish();
                    } else {
                        // On a mismatch the flow falls back to the first entry, so both values
                        // must be typed again.
                        mode = MODE_NEW_FIRST;
                        passwordField.setText("");
                        passwordField.setHint(R.string.new_password);
                        AppUtils.showToast(this, R.string.error_password_not_match);
                    }
                    break;
                default: break;
            }
           
        } else {
            final String t = passwordField.getText().toString();
            // append the number to input
            passwordField.setText(t+txt);
        }
    }

    private Intent mIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setWindowDim(this, 0.7f);
        setContentView(R.layout.zscreen_password);
        mIntent = getIntent();
        // check whether this activity was opened to set up the password
        try{
        	// Setup mode needs the "chrl.dt7" extra to equal "pre_screen_password"; a missing
        	// extra, another value, or an exception such as a null string inside the try all leave
        	// the plain unlock mode.
        	if(mIntent!=null && mIntent.hasExtra("chrl.dt7")){
        		if(mIntent.getStringExtra("chrl.dt7").equals("pre_screen_password")){
        			isPreScreen = true;
        		}else{
        			isPreScreen = false;
        		}
        	}
        	else{
        		isPreScreen = false;
        	}
        }catch (Exception e){
        	isPreScreen = false;
        }
        if (isPreScreen){
        	View tv = findViewById(R.id.tv);
        	tv.setVisibility(View.VISIBLE);
        }
        passwordField = (EditText)this.findViewById(R.id.et);
        // Input is shown masked, and the watcher sees each change made by the keypad through
        // setText.
        passwordField.setTransformationMethod(new MaskedPasswordTransformation());
        passwordField.addTextChangedListener(new PasswordTextWatcher(this));
        
        if(isPreScreen){
        	// get password to see if it is set already
            String originalPw = AppPrefs.getScramblePassword(this);
            // A stored non-empty password must be confirmed first; with none stored the user goes
            // straight to choosing one.
            if (originalPw != null && originalPw.length() > 0) {
            	passwordField.setHint(R.string.old_password);
            	mode = MODE_OLD_INPUT;
            }else{
            	passwordField.setHint(R.string.new_password);
            	mode = MODE_NEW_FIRST;
            	
            }
        }else{
        	mode = MODE_NORMAL;
        	
        }

        // Each child of the pad layout is cast to a ViewGroup row, so the layout must hold only
        // rows; every child of each row gets this activity as click listener.
        final ViewGroup layout = (ViewGroup)this.findViewById(R.id.layout_pad);
        for (int n=0;n<layout.getChildCount();n++) {
            final ViewGroup row = (ViewGroup)layout.getChildAt(n);
            final int m = row.getChildCount();
            for (int i = 0; i < m; i++) {
                row.getChildAt(i).setOnClickListener(this);
            }
        }
        final View delButton = this.findViewById(R.id.del);
        // Long-press on delete goes to its own listener, while a short tap still goes through
        // onClick.
        delButton.setOnLongClickListener(new PasswordLongClickListener(this));
    }

}
