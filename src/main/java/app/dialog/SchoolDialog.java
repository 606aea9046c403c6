/*
 * Lets the user edit the school value of their profile in a dialog. The constructor keeps a
 * caller-owned map of pending edits and the view that displays the value. onCreate prefills the
 * input from the map's "sc" entry, or else from the stored profile's school. onClick stores
 * changed non-blank text in the map and view, then updates the profile completion bar.
 */
package app.dialog;

import android.app.Dialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.util.UrlBuilder;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.UserProfile;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.profile.ProfileViewController;

import common.utils.AppUtils;

import java.util.HashMap;

public class SchoolDialog extends Dialog implements OnClickListener {

	/**
	 * Owned by the caller. Key "sc" receives the new school text only when it differs from
	 * savedValue.
	 */
	private final HashMap<String, String> values;
	/**
	 * School value at open time, taken from the map or the profile. It is null when neither has
	 * one.
	 */
	private String savedValue;
	private EditText input;

	private View targetView;
	private ProfileViewController profileVL;

	public SchoolDialog(AppCompatActivity ac, ProfileViewController profileVl, HashMap<String, String> v, View tar) {
		super(ac, R.style.dialog);
		AppUtils.setDialogDim(this, 0.5F);
		values = v;
		targetView = tar;
		profileVL = profileVl;
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			String newTxt = input.getText().toString();

			// Empty or whitespace-only text triggers the shake animation on the OK button and
			// leaves the dialog showing.
			if (newTxt.trim().length() > 0) {
				newTxt = UrlBuilder.getInputText(input);
				// The comparison uses the text returned by UrlBuilder.getInputText. Identical text
				// closes the dialog without touching the map, view or bar.
				if ((savedValue == null) || !savedValue.equals(newTxt)) {
					values.put("sc", newTxt);
					((TextView) targetView).setText(newTxt);
					profileVL.updateCompleteBar(ServiceStub.myProfile);
				}
				try {
					dismiss();
				} catch (Exception ignored) {
				}
			} else {
				Animation shake = AnimationUtils.loadAnimation(getContext(), R.anim.shake);
				v.startAnimation(shake);
			}
			return;

		case android.R.id.button2:
			try {
				dismiss();
			} catch (Exception ignored) {
			}
		}
	}

	@Override
	protected void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		HashMap<String, Drawable> namedDrawables = ThemeUtils.namedDrawables;
		setContentView(R.layout.dialog_set_school);
		ThemeUtils.applyBackgroundColor(findViewById(R.id.total));

		input = findViewById(android.R.id.edit);
		ThemeUtils.applyEditTextTint(input);
		// An entry already in the map means an earlier edit in this session, and it is preferred
		// over the profile.
		if (values.containsKey("sc")) {
			savedValue = values.get("sc");
		} else {
			IMWrap.getInstance();
			UserProfile profile = ServiceStub.myProfile;
			if (profile != null) {
				String savedRes = profile.getSchool();
				// The profile value is used only when the profile and its school are both
				// non-null.
				if (savedRes != null) {
					savedValue = savedRes;
				}
			}
		}
		if (savedValue != null) {
			// The input shows the translated text, fully selected, while savedValue stays
			// untranslated for the change check.
			input.setText(AppUtils.translateText(getContext(), savedValue));
			input.selectAll();
		}
		View button1 = this.findViewById(android.R.id.button1);
		ThemeUtils.applyTintToView(button1);
		button1.setOnClickListener(this);

		View button2 = this.findViewById(android.R.id.button2);
		ThemeUtils.applyTintToView(button2);
		button2.setOnClickListener(this);
	}
}
