/*
 * Collects shout text, a target choice and a range, and passes them to IMWrap.sendShout. onCreate
 * prefills the text from a description of the current chat id and fills the range spinner from a
 * resource array. It also preselects a target button from the chat id's leading digit or from the
 * user's interest setting. onClick maps the checked button and the spinner position to numbers and
 * sends them.
 */
package app.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.Spinner;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.ProtocolParser;

import common.utils.AppUtils;

/**
 * Builds a shout from a target group and a range, then sends it through IMWrap.
 */
public class ShoutDialog extends Dialog implements OnClickListener {

	private EditText input;

	public ShoutDialog(Activity ac) {
		super(ac, R.style.dialog);
		AppUtils.setDialogDim(this, 0.5F);
	}

	@Override
	public void onClick(final View v) {
		switch (v.getId()) {
		case android.R.id.button1:
			final String ss = input.getText().toString();
			if (ss.trim().length() > 0) {
				// The default of 2 covers the third button and the case where nothing is checked.
				// icon maps to 0 and icon1 to 1, the same codes onCreate uses to preselect.
				int shoutType = 2;
				final RadioGroup m = this.findViewById(android.R.id.list);
				switch (m.getCheckedRadioButtonId()) {
				case android.R.id.icon:
					shoutType = 0;
					break;

				case android.R.id.icon1:
					shoutType = 1;
					break;
				}
				// The spinner position picks a range from 100 up to 20000; for example, position 3
				// gives 2000. Any position outside 0 to 6, including no selection at -1, leaves
				// the range at 0.
				int range = 0;
				final Spinner spin = findViewById(android.R.id.text1);
				switch (spin.getSelectedItemPosition()) {
				case 0:
					range = 100;
					break;
				case 1:
					range = 500;
					break;
				case 2:
					range = 1000;
					break;
				case 3:
					range = 2000;
					break;
				case 4:
					range = 5000;
					break;
				case 5:
					range = 10000;
					break;
				case 6:
					range = 20000;
					break;
				}
				// The text is sent untrimmed, exactly as typed.
				IMWrap.getInstance().sendShout(getContext(), shoutType, range, input.getText().toString());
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
		setContentView(R.layout.zdialog_shout);
		ThemeUtils.applyBackgroundColor(findViewById(R.id.total));
		input = findViewById(android.R.id.edit);
		ThemeUtils.applyEditTextTint(input);
		IMWrap.getInstance();
		// The current chat id drives both the prefilled text and the default target below.
		final String cd = ServiceStub.currentChatId;
		input.setText(ProtocolParser.describeProfile(getContext(), cd)
			      + " - "
			      + getContext().getString(R.string.shout_append_text));

		input.selectAll();
		View button1 = this.findViewById(android.R.id.button1);
		ThemeUtils.applyTintToView(button1);
		button1.setOnClickListener(this);

		View button2 = this.findViewById(android.R.id.button2);
		ThemeUtils.applyTintToView(button2);
		button2.setOnClickListener(this);

		final Spinner spin = findViewById(android.R.id.text1);
		ThemeUtils.applySpinnerTint(spin);
		final ArrayAdapter<CharSequence> adapter = ArrayAdapter.createFromResource(getContext(),
			R.array.entryvalues_shout_range, android.R.layout.simple_spinner_item);
		adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		spin.setAdapter(adapter);
		final RadioGroup m = this.findViewById(android.R.id.list);
		ThemeUtils.applyRadioButtonTint(m);

		// A negative result means no usable leading digit, so the user's interestIn setting
		// decides instead. 0 checks icon, 1 checks icon1, and any other value checks icon2.
		int myc = ProtocolParser.parseLeadingDigit(cd);
		if (myc < 0) {
			IMWrap.getInstance();
			myc = ServiceStub.interestIn;
		}
		switch (myc) {
		case 0:
			m.check(android.R.id.icon);
			break;
		case 1:
			m.check(android.R.id.icon1);
			break;
		default:
			m.check(android.R.id.icon2);
		}
	}
}
