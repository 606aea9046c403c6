/*
 * Builds a three-tab search dialog: a basic tab of gender, distance and appearance-time choices,
 * an advanced tab of sliders, seek bars, text fields and spinners, and a by-ID tab with an
 * on-screen keypad. The advanced sliders, seek bars, text fields and setupSpinner spinners call
 * tryAddRule or removeRule as they change, so activeRules tracks the non-default advanced criteria
 * and caps them at five. onClick handles tab switches, toggles and keypad presses; bt_ok reads the
 * current tab and hands the collected values, with the constructor's listener and handler, to
 * IMWrap.findMoreFilter or searchAdvance before dismissing. The basic choices live in static
 * fields, which the constructor resets and refreshSelections mirrors back into the buttons and
 * distance spinner.
 */
package app.dialog;

import android.app.Dialog;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.BuddyListListener;

import app.util.UrlBuilder;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.MyProfile;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.ChatrouletteNew;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.profile.ProfileViewController;

import common.customview.MagicButton;
import common.customview.RangeSlider;
import common.utils.AppUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

/**
 * Receives clicks for the tabs, toggles, OK/Cancel and keypad keys; for gender and residence
 * toggles the disabled button marks the current choice.
 */
public class SearchFilterDialog extends Dialog implements View.OnClickListener {

	private final Handler handler;
	private final ChatrouletteNew context;
	private final BuddyListListener listener;
	/**
	 * Distance options in spinner order; sp_distance position n reads index n, and the last entry
	 * is the default the constructor selects.
	 */
	private static final int[] distanceValues = { 100, 200, 500, 1000, 5000,
			10000, 20000, -1 };
	/**
	 * Appearance-time options in sp_time_appeared order; the last entry is the default selection.
	 */
	private static final int[] timeAppearedValues = { 900000, 3600000,
			86400000, 86400000 * 3 };
	/**
	 * Static, so the basic selections are shared by all instances of the dialog; gender uses 0 for
	 * male, 1 for female and 2 for both, matching the basic gender buttons.
	 */
	private static int gender;
	private static int distance = -1;
	private static int timeAppeared;
	/**
	 * bt_ok branches on this; the by-ID tab hides the OK/Cancel row, so bt_ok is only reached from
	 * the basic or advanced tab.
	 */
	private int currentTab = R.id.tab_basic;

	/**
	 * Kept as fields so bt_ok can read their selected bounds when building the advanced search.
	 */
	private final RangeSlider ageSlider;
	private final RangeSlider heightSlider;
	/**
	 * View ids of advanced criteria moved off their no-preference value; tryAddRule keeps the set
	 * at five or fewer.
	 */
	private HashSet<Integer> activeRules = new HashSet<>();

	public SearchFilterDialog(final ChatrouletteNew ctx,
			final BuddyListListener ls, Handler h) {
		super(ctx, R.style.dialog_special);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND, WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		context = ctx;
		listener = ls;
		handler = h;

		AppUtils.setDialogDim(this, 0.5f);
		setContentView(R.layout.zpopup_filter);
		ThemeUtils.applyBackgroundColor(findViewById(R.id.total));

		Spinner sp = findViewById(R.id.sp_distance);
		ThemeUtils.applySpinnerTint(sp);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// The position indexes distanceValues directly, so the spinner's entries must
				// match the array in order and count.
				distance = distanceValues[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		IMWrap.getInstance();
		// Gender starts from the stored interest, and distance is reset to the last option on
		// every construction, discarding whatever an earlier dialog left in the static field.
		gender = ServiceStub.interestIn;
		distance = distanceValues[distanceValues.length - 1];
		sp.setSelection(distanceValues.length - 1);

		sp = findViewById(R.id.sp_time_appeared);
		ThemeUtils.applySpinnerTint(sp);
		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// As with distance, the position indexes timeAppearedValues directly, and
				// construction resets the static value to the last entry.
				timeAppeared = timeAppearedValues[position];
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {
			}

		});
		timeAppeared = timeAppearedValues[timeAppearedValues.length - 1];
		sp.setSelection(timeAppearedValues.length - 1);

		// tab buttons --------------------------------------------

		findViewById(R.id.tab_basic).setOnClickListener(this);
		findViewById(R.id.tab_advance).setOnClickListener(this);
		findViewById(R.id.tab_byid).setOnClickListener(this);

		// 基础选项的按钮----------------------------------------------------------------

		findViewById(R.id.bt_gender_female).setOnClickListener(this);
		findViewById(R.id.bt_gender_male).setOnClickListener(this);
		findViewById(R.id.bt_gender_both).setOnClickListener(this);
		View btOk = findViewById(R.id.bt_ok);
		ThemeUtils.applyTintToView(btOk);
		btOk.setOnClickListener(this);
		View btCancel = findViewById(R.id.bt_cancel);
		ThemeUtils.applyTintToView(btCancel);
		btCancel.setOnClickListener(this);

		// 高级搜索的选项按钮--------------------------------------------------------------
		final View femaleEnalbed = findViewById(R.id.bt_adv_female);
		femaleEnalbed.setOnClickListener(this);
		final View maleEnalbed = findViewById(R.id.bt_adv_male);
		maleEnalbed.setOnClickListener(this);
		final View bothEnalbed = findViewById(R.id.bt_adv_both);
		bothEnalbed.setOnClickListener(this);

		IMWrap.getInstance();
		final int myInterest = ServiceStub.interestIn;
		// The advanced gender toggle starts on the stored interest: 1 disables the female button,
		// 0 the male button and any other value the both button, the same encoding bt_ok decodes
		// later.
		if (myInterest == 1) {
			femaleEnalbed.setEnabled(false);
			maleEnalbed.setEnabled(true);
			bothEnalbed.setEnabled(true);
		} else if (myInterest == 0) {
			maleEnalbed.setEnabled(false);
			femaleEnalbed.setEnabled(true);
			bothEnalbed.setEnabled(true);
		} else {
			bothEnalbed.setEnabled(false);
			femaleEnalbed.setEnabled(true);
			maleEnalbed.setEnabled(true);
		}

		// --------------------------------------------------------------------------------

		final RangeSlider ageRange = new RangeSlider(18, 80, ctx);
		ThemeUtils.applyCustomViewTint(ageRange);
		final TextView ageInfo = findViewById(R.id.tv_age);
		// Both thumbs at the 18 and 80 bounds counts as no preference and frees the age slot.
		// Otherwise the rule must fit under the cap, and a rejection snaps the thumbs back to the
		// bounds. Labels: 25 to 80 reads ">25", 18 to 40 reads "<40", and 25 to 40 reads "25 ~
		// 40".
		ageRange.setOnRangeChangeListener(new RangeSlider.OnRangeChangeListener() {

			@Override
			public void onRangeChanged(RangeSlider rangeSlider, Object minValue,
					Object maxValue) {
				final Integer min = (Integer) minValue;
				final Integer max = (Integer) maxValue;
				if (min == 18 && max == 80) {
					removeRule(SearchFilterDialog.this, R.id.tv_age);
					activeRules.remove(R.id.tv_age);
					ageInfo.setText(R.string.no_preference);
					return;
				}
				if (!tryAddRule(R.id.tv_age)) {
					// fail
					rangeSlider.setSelectedMinValue(rangeSlider.getAbsoluteMinValue());
					rangeSlider.setSelectedMaxValue(rangeSlider.getAbsoluteMaxValue());
					ageInfo.setText(R.string.no_preference);
				} else {
					if (max == 80) {
						ageInfo.setText(UrlBuilder.create(">").append(String.valueOf(min))
								.toString());
					} else if (min == 18) {
						ageInfo.setText(UrlBuilder.create("<").append(String.valueOf(max))
								.toString());
					} else {
						ageInfo.setText(min + " ~ " + max);
					}
				}
			}
		});
		((ViewGroup) findViewById(R.id.layout_age)).addView(ageRange);
		ageSlider = ageRange;

		// ---------------------------------------------------------------------------------
		final RangeSlider heightrange = new RangeSlider(150, 190, ctx);
		ThemeUtils.applyCustomViewTint(heightrange);
		final TextView heightInfo = findViewById(R.id.tv_height);
		heightrange
				.setOnRangeChangeListener(new RangeSlider.OnRangeChangeListener() {

					@Override
					public void onRangeChanged(RangeSlider rangeSlider, Object minValue,
							Object maxValue) {
						final Integer min = (Integer) minValue;
						final Integer max = (Integer) maxValue;
						if (min == 150 && max == 190) {
							removeRule(SearchFilterDialog.this, R.id.tv_height);
							heightInfo.setText(R.string.no_preference);
							return;
						}
						if (!tryAddRule(R.id.tv_height)) {
							// fail
							rangeSlider.setSelectedMinValue(rangeSlider.getAbsoluteMinValue());
							rangeSlider.setSelectedMaxValue(rangeSlider.getAbsoluteMaxValue());
							heightInfo.setText(R.string.no_preference);
						}
						else {
							if (max == 190) {
								heightInfo.setText(UrlBuilder.create(">").append(String.valueOf(min))
										.append("CM").toString());
							} else if (min == 150) {
								heightInfo.setText(UrlBuilder.create("<").append(String.valueOf(max))
										.append("CM").toString());
							} else {
								heightInfo.setText(min + "CM ~ " + max + "CM");
							}
						}
					}

				});
		((ViewGroup) findViewById(R.id.layout_height)).addView(heightrange);
		heightSlider = heightrange;
		// ---------------------------------------------------------------------------------

		final TextView timeSeenInfo = findViewById(R.id.tv_last_seen);
		SeekBar timeseen = findViewById(R.id.sb_last_seen);
		ThemeUtils.applySeekBarTint(timeseen);
		timeseen.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar sb, int i, boolean b) {
				// Progress 168 is the no-preference position. Any other value needs a rule slot,
				// and a rejection moves the bar back to 168.
				if (i == 168) {// default
					removeRule(SearchFilterDialog.this, R.id.tv_last_seen);
					timeSeenInfo.setText(R.string.no_preference);
					return;
				}
				if (!tryAddRule(R.id.tv_last_seen)) {
					sb.setProgress(168);
					timeSeenInfo.setText(R.string.no_preference);
					return;
				}
				if (i == 0) {
					timeSeenInfo.setText(R.string.last_seen_online);
				} else {
					// Each progress step is one hour, because the label spans from now back to now
					// minus i hours. For example, i = 3 gives the relative phrase for three hours
					// ago, rounded to minutes.
					final long nowTimeMills = System.currentTimeMillis();
					final long timeInTheRangeOfNow = nowTimeMills
							- (i * 3600000L);
					final String timePast = DateUtils
							.getRelativeTimeSpanString(timeInTheRangeOfNow,
									nowTimeMills, DateUtils.MINUTE_IN_MILLIS)
							.toString();
					timeSeenInfo.setText(context.getString(R.string.now) + "-"
							+ timePast);
				}
			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar sb) {
			}
		});

		findViewById(R.id.bt_adv_residence_same_city).setOnClickListener(this);
		findViewById(R.id.bt_adv_residence_same_country).setOnClickListener(
				this);
		final TextView annalInfo = findViewById(R.id.tv_annal);
		final SeekBar annalSB = findViewById(R.id.sb_annal);
		ThemeUtils.applySeekBarTint(annalSB);
		annalSB.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onProgressChanged(SeekBar sb, int value, boolean b) {
				// Zero is this bar's no-preference position and frees its rule slot.
				if (value == 0) {
					// RESET
					annalInfo.setText(R.string.no_preference);
					removeRule(SearchFilterDialog.this, R.id.tv_annal);
					return;

				}
				if (!tryAddRule(R.id.tv_annal)) {
					sb.setProgress(0);
					annalInfo.setText(R.string.no_preference);
					return;
				}

				// Progress 6 shows the last entry of sub_dt_annal whole. Lower values show the
				// part before the first "-" of entry value + 1: value 2 reads entry 3, and if that
				// entry is "X - Y" the label is ">X".
				if (value == 6) {
					final String[] array = context.getResources()
							.getStringArray(R.array.sub_dt_annal);
					annalInfo.setText(array[array.length - 1]);
				} else {
					final String[] array = context.getResources()
							.getStringArray(R.array.sub_dt_annal)[value + 1]
							.split("-");
					annalInfo.setText(UrlBuilder.create(">").append(array[0].trim()).toString());
				}

			}

			@Override
			public void onStartTrackingTouch(SeekBar sb) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar sb) {
			}
		});

		// Each spinner gets a no-preference first row and a rule check on selection; see
		// setupSpinner.
		setupSpinner(ctx, R.id.sp_academic, R.array.sub_dt_academic);
		setupSpinner(ctx, R.id.sp_job, R.array.entries_job);
		setupSpinner(ctx, R.id.sp_astro, R.array.entries_astro);
		setupSpinner(ctx, R.id.sp_eye, R.array.sub_dt_eye_color);
		setupSpinner(ctx, R.id.sp_body, R.array.entries_body_type);
		setupSpinner(ctx, R.id.sp_blood, R.array.entries_blood_type);
		setupSpinner(ctx, R.id.sp_ethnicity, R.array.sub_dt_ethnicity);
		setupSpinner(ctx, R.id.sp_marital, R.array.sub_dt_marital);
		setupSpinner(ctx, R.id.sp_children, R.array.sub_dt_children);
		setupSpinner(ctx, R.id.sp_smoking, R.array.sub_dt_smoking);
		setupSpinner(ctx, R.id.sp_drinking, R.array.sub_dt_drinking);
		setupSpinner(ctx, R.id.sp_diet, R.array.sub_dt_diet);
		setupSpinner(ctx, R.id.sp_hair, R.array.sub_dt_hair_color);

		// Unlike the spinners above, sp_interest_in is only tinted here and not registered with
		// tryAddRule, though bt_ok still reads its position.
		Spinner interestIn = findViewById(R.id.sp_interest_in);
		ThemeUtils.applySpinnerTint(interestIn); // 应用皮肤颜色

		// school & company
		final EditText etSchool = findViewById(R.id.et_school);
		ThemeUtils.applyEditTextTint(etSchool);
		etSchool.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Non-empty text claims the school slot. If the cap rejects it, the field is
				// cleared and any entry for the id is dropped.
				if (cs != null && cs.length() != 0) {
					if (tryAddRule(R.id.et_school)) {
						// ok
					} else {
						// fail
						etSchool.setText("");
						removeRule(SearchFilterDialog.this, R.id.et_school);
					}
				} else {
					removeRule(SearchFilterDialog.this, R.id.et_school);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		final EditText etCompany = findViewById(R.id.et_company);
		ThemeUtils.applyEditTextTint(etCompany);
		etCompany.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
				// Same handling as the school field, using the company field's id as its rule.
				if (cs != null && cs.length() != 0) {
					if (tryAddRule(R.id.et_company)) {

					} else {
						// fail
						etCompany.setText("");
						removeRule(SearchFilterDialog.this, R.id.et_company);
					}

				} else {
					removeRule(SearchFilterDialog.this, R.id.et_company);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence cs, int arg1, int arg2,
					int arg3) {
			}

			@Override
			public void afterTextChanged(Editable arg0) {
			}
		});

		// ----------------------- 精确查询 -------------------------------------------------------------------------
		idInput = findViewById(R.id.et_byid);
		ThemeUtils.applyEditTextTint(idInput);
		ViewGroup layout = findViewById(R.id.layout_pad);
		// 10key pad
		for (int i = 0; i < layout.getChildCount(); i++) {
			ViewGroup nestedLy = (ViewGroup) layout.getChildAt(i);
			final int nestedCount = nestedLy.getChildCount();
			for (int j=0; j<nestedCount; ++j) {
				View v = nestedLy.getChildAt(j);
				ThemeUtils.applyMagicButtonTint(v); // 应用皮肤颜色
				v.setOnClickListener(this);
			}
		}
		// Long-pressing delete clears the whole ID; returning false leaves the long press
		// unconsumed.
		findViewById(R.id.del).setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				idInput.setText("");
				return false;
			}

		});
		// Syncs the basic buttons and distance spinner with the static values just reset above.
		refreshSelections();
		IMWrap.getInstance();
		// my profile
		if (ServiceStub.myProfile == null) {
			// 1. try to get my profile locally
			MyProfile mp = AppPrefs.getMyProfile(context);
			do {
				if (mp == null) {
					break;
				}

				if (mp.countFilledFields(null) < 80) {
					break;
				}
				return;
			} while (false);
			ProfileViewController.fetchMyProfile(ctx, true, null);
		}
	}

	private EditText idInput;

	/**
	 * Appends a criterion only when the spinner is off its no-preference row. The value sent is
	 * the position minus one, so the first real entry of the string array is sent as "0".
	 */
	private void addSpinnerRule(List<String> names, List<String> values,
			int spinnerId, String name) {
		final Spinner spinner = findViewById(spinnerId);
		int selected = spinner.getSelectedItemPosition() ;
		if (selected > 0) {
			// 因为第0项是个占位符，所以需要-1
			--selected;
			names.add(name);
			values.add(String.valueOf(selected));
		}
	}

	/**
	 * The adapter holds a no-preference label followed by every entry of the string array, so
	 * positions are one ahead of array indexes. Row 0 frees the rule; any other row must pass
	 * tryAddRule, and a rejection resets the spinner to row 0.
	 */
	private void setupSpinner(AppCompatActivity ctx, final int spinnerId,
			int strArrayResId) {
		final Spinner sp = findViewById(spinnerId);
		ThemeUtils.applySpinnerTint(sp); // 应用皮肤颜色

		final List<CharSequence> list = new ArrayList<>();
		final String[] array = ctx.getResources().getStringArray(
				strArrayResId);
		list.add(ctx.getString(R.string.no_preference));
		for (final String s : array) {
			list.add(s);
		}
		ArrayAdapter<CharSequence> adapterJob = new ArrayAdapter<>(
				ctx, android.R.layout.simple_spinner_item, list);
		sp.setAdapter(adapterJob);
		adapterJob
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		sp.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (position == 0) {
					removeRule(SearchFilterDialog.this, spinnerId);
					return;
				}
				if (!tryAddRule(spinnerId)) {
					// fail
					sp.setSelection(0);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> arg0) {

			}

		});
	}

	/**
	 * Disables the basic button for the static gender and enables the others, then selects the
	 * distance row whose value equals distance.
	 */
	private void refreshSelections() {
		switch (gender) {
		case 0:
			findViewById(R.id.bt_gender_male).setEnabled(false);
			findViewById(R.id.bt_gender_female).setEnabled(true);
			findViewById(R.id.bt_gender_both).setEnabled(true);
			break;
		case 1:
			findViewById(R.id.bt_gender_female).setEnabled(false);
			findViewById(R.id.bt_gender_male).setEnabled(true);
			findViewById(R.id.bt_gender_both).setEnabled(true);
			break;
		default:

			findViewById(R.id.bt_gender_both).setEnabled(false);
			findViewById(R.id.bt_gender_female).setEnabled(true);
			findViewById(R.id.bt_gender_male).setEnabled(true);
			break;
		}
		// refresh distance
		int selected = distanceValues.length;
		while (--selected >= 0) {
			if (distanceValues[selected] == distance) {
				final Spinner distSp = findViewById(R.id.sp_distance);
				distSp.setSelection(selected);
				break;
			}
		}

	}

	/**
	 * Removing an id that is not present leaves the set unchanged, so every reset path can call
	 * this whether or not the rule was added.
	 */
	static void removeRule(SearchFilterDialog sf, int r) {
		sf.activeRules.remove(r);
	}

	/**
	 * Returns true when the rule is already active or still fits. At five entries only an id
	 * already in the set passes, and any other gets a toast and false; below five the id is added,
	 * and the set ignores duplicates. For example, with age, height, school, job and diet active,
	 * changing the hair spinner fails, while dragging the age slider again passes.
	 */
	public boolean tryAddRule(int rule) {
		// at most five advanced rules may be active at once
		if (activeRules.size() == 5) {
			if (activeRules.contains(rule)) {
				return true;
			}
			// fail
			AppUtils.showShortMessage(context, context.getString(R.string.advance_search_too_many_rules));
			return false;
		}
		// ok
		activeRules.add(rule);
		return true;
	}

	@Override
	public void onClick(View v) {
		// Keypad keys are recognised by comparing their label with the localized del and ok
		// strings; any other key appends its label to the ID field.
		if (v instanceof MagicButton) {
			MagicButton b = (MagicButton) v;
			b.press();
			final String str = b.getText().toString();
			if (str.equals(context.getString(R.string.del))) {
				String txt = idInput.getText().toString();
				if (txt.length() > 0) {
					idInput.setText(txt.substring(0, txt.length() - 1));
				}
			} else if (str.equals(context.getString(R.string.ok))) {
				String txt = idInput.getText().toString();
				// more than 4 and fewer than 13 characters, not starting with "0"
				if (txt.length() > 4 && txt.length() < 13
						&& !txt.startsWith("0")) {

					// Starts the ID lookup and closes the dialog. Input that fails the length or
					// leading-zero test leaves the dialog open with no message: "12345" passes,
					// while "01234" and "1234" do not.
					IMWrap.getInstance().searchBuddy(context, txt, false, AppUtils.createProfileListener(context));
					AppUtils.showToast(context, R.string.please_wait);
					dismiss();
				}
			} else {
				String txt = idInput.getText().toString();
				idInput.setText(txt + str);
			}
			return;
		}
		final int id = v.getId();
		switch (id) {
		// The tab shown is disabled so it cannot be pressed again, the other two are enabled, and
		// only its layout is visible.
		case R.id.tab_basic:
			currentTab = R.id.tab_basic;
			v.setEnabled(false);
			findViewById(R.id.tab_advance).setEnabled(true);
			findViewById(R.id.tab_byid).setEnabled(true);
			findViewById(R.id.layout_advance).setVisibility(View.GONE);
			findViewById(R.id.layout_byid).setVisibility(View.GONE);
			findViewById(R.id.layout_basic).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_ok_cancel).setVisibility(View.VISIBLE);
			break;
		case R.id.tab_advance:
			currentTab = R.id.tab_advance;
			v.setEnabled(false);
			findViewById(R.id.tab_basic).setEnabled(true);
			findViewById(R.id.tab_byid).setEnabled(true);

			findViewById(R.id.layout_basic).setVisibility(View.GONE);
			findViewById(R.id.layout_byid).setVisibility(View.GONE);
			findViewById(R.id.layout_advance).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_ok_cancel).setVisibility(View.VISIBLE);
			break;
		case R.id.tab_byid:
			currentTab = R.id.tab_byid;
			v.setEnabled(false);
			findViewById(R.id.tab_basic).setEnabled(true);
			findViewById(R.id.tab_advance).setEnabled(true);

			findViewById(R.id.layout_basic).setVisibility(View.GONE);
			findViewById(R.id.layout_advance).setVisibility(View.GONE);
			findViewById(R.id.layout_byid).setVisibility(View.VISIBLE);
			findViewById(R.id.layout_ok_cancel).setVisibility(View.GONE);
			break;
		// Basic gender buttons store 0 for male, 1 for female and 2 for both, the codes
		// refreshSelections reads back.
		case R.id.bt_gender_male:
			v.setEnabled(false);
			findViewById(R.id.bt_gender_female).setEnabled(true);
			findViewById(R.id.bt_gender_both).setEnabled(true);
			gender = 0;
			break;
		case R.id.bt_gender_female:
			v.setEnabled(false);
			findViewById(R.id.bt_gender_male).setEnabled(true);
			findViewById(R.id.bt_gender_both).setEnabled(true);
			gender = 1;
			break;
		case R.id.bt_gender_both:
			v.setEnabled(false);
			findViewById(R.id.bt_gender_female).setEnabled(true);
			findViewById(R.id.bt_gender_male).setEnabled(true);
			gender = 2;
			break;

		// Advanced gender buttons only toggle enabled state; bt_ok works out the gender from which
		// one is disabled.
		case R.id.bt_adv_female:
			v.setEnabled(false);
			findViewById(R.id.bt_adv_male).setEnabled(true);
			findViewById(R.id.bt_adv_both).setEnabled(true);
			break;
		case R.id.bt_adv_male:
			v.setEnabled(false);
			findViewById(R.id.bt_adv_female).setEnabled(true);
			findViewById(R.id.bt_adv_both).setEnabled(true);
			break;
		case R.id.bt_adv_both:
			v.setEnabled(false);
			findViewById(R.id.bt_adv_female).setEnabled(true);
			findViewById(R.id.bt_adv_male).setEnabled(true);
			break;

		case R.id.bt_ok:

			// Basic search passes the static distance, timeAppeared and gender straight through.
			if (currentTab == R.id.tab_basic) {
				IMWrap.getInstance().findMoreFilter(context,
						true, distance, timeAppeared, gender, listener,
						handler);
			} else if (currentTab == R.id.tab_advance) {
				IMWrap.getInstance();
				MyProfile mp = ServiceStub.myProfile;
				// Advanced search needs a profile, from memory or storage, with at least 80 filled
				// fields. Without one, a message is shown, the dialog closes and nothing is sent.
				if (mp == null) {
					mp = AppPrefs.getMyProfile(context);
				}
				if (mp == null) {
					AppUtils.showLongMessage(context, context.getString(R.string.please_finish_profile));
					try {
						dismiss();
					} catch (Exception ignore) {
					}
					return;
				}
				if (mp.countFilledFields(null) < 80) {
					AppUtils.showLongMessage(context, context.getString(R.string.please_finish_profile));
					try {
						dismiss();
					} catch (Exception ignore) {
					}
					return;
				}

				final int minAge = ageSlider.getSelectedMinValue();
				final int maxAge = ageSlider.getSelectedMaxValue();
				final SeekBar timeseen = findViewById(R.id.sb_last_seen);
				// Last-seen progress counts hours and is converted to milliseconds, with progress
				// 0 sent as one hour: progress 5 gives 18000000, and 0 gives 3600000.
				long lastTime = timeseen.getProgress();

				if (lastTime == 0) {
					lastTime = 3600000;
				} else {
					lastTime *= 3600000;
				}

				// This local shadows the static field. A disabled female button gives 1, a
				// disabled male button gives 0, and otherwise 2.
				int gender;
				if (!findViewById(R.id.bt_adv_female).isEnabled()) {
					gender = 1;
				} else {
					if (!findViewById(R.id.bt_adv_male).isEnabled()) {
						gender = 0;
					} else {
						gender = 2;
					}
				}
				final ArrayList<String> names = new ArrayList<>();
				final ArrayList<String> values = new ArrayList<>();
				final int minHeight = heightSlider.getSelectedMinValue();
				final int maxHeight = heightSlider.getSelectedMaxValue();
				// Height is sent only when a thumb left its bound, as "min,max" bucket indexes in
				// 5 CM steps, with -1 for a bound left at 150 or 190. For example, 162 to 172
				// gives min 2 (above 160, at most 165) and max 4 (above 170), so "2,4".
				if (minHeight != 150 || maxHeight != 190) {
					names.add("hei");
					// -1 means the bound was left at its default
					int minHeightIndex = 0;
					if (minHeight == 150) {
						minHeightIndex = -1;
					} else if (minHeight <= 155) {
						minHeightIndex = 0;
					} else if (minHeight <= 160) {
						minHeightIndex = 1;
					} else if (minHeight <= 165) {
						minHeightIndex = 2;
					} else if (minHeight <= 170) {
						minHeightIndex = 3;
					} else if (minHeight <= 175) {
						minHeightIndex = 4;
					} else if (minHeight <= 180) {
						minHeightIndex = 5;
					} else if (minHeight <= 185) {
						minHeightIndex = 6;
					} else {
						minHeightIndex = 7;
					}
					// A maxHeight of 155 or below keeps this initial 0.
					int maxHeightIndex = 0;
					if (maxHeight == 190) {
						maxHeightIndex = -1;
					} else if (maxHeight > 185) {
						maxHeightIndex = 7;
					} else if (maxHeight > 180) {
						maxHeightIndex = 6;
					} else if (maxHeight > 175) {
						maxHeightIndex = 5;
					} else if (maxHeight > 170) {
						maxHeightIndex = 4;
					} else if (maxHeight > 165) {
						maxHeightIndex = 3;
					} else if (maxHeight > 160) {
						maxHeightIndex = 2;
					} else if (maxHeight > 155) {
						maxHeightIndex = 1;
					}

					values.add(UrlBuilder.create("").append(minHeightIndex).append(",").append(maxHeightIndex)
							.toString());
				}

				// The chosen button is the disabled one; with neither chosen the country is kept.
				final boolean sameCountry = findViewById(
						R.id.bt_adv_residence_same_city).isEnabled();
				// The annal level is sent as its raw progress when above zero.
				final int annalLevel = ((SeekBar) findViewById(R.id.sb_annal)).getProgress();
				if (annalLevel > 0) {
					names.add("ai");
					values.add(String.valueOf(annalLevel));
				}

				// School and company are sent as typed text under sc and cy, and only when
				// non-empty.
				final String school = UrlBuilder.textOf((EditText) findViewById(R.id.et_school));
				if (school.length() > 0) {
					names.add("sc");
					values.add(school);
				}
				final String company = UrlBuilder.textOf((EditText) findViewById(R.id.et_company));
				if (company.length() > 0) {
					names.add("cy");
					values.add(company);
				}

				// names and values are parallel lists: each criterion appends one name and one
				// value together, so their indexes stay aligned for searchAdvance.
				addSpinnerRule(names, values, R.id.sp_interest_in, "ii");
				addSpinnerRule(names, values, R.id.sp_academic, "ad");

				// Job is sent as the selected row's text, not as an index like the other spinners.
				Spinner sp = findViewById(R.id.sp_job);
				int selected = sp.getSelectedItemPosition() ;
				if (selected > 0) {
					// 因为第0项是个占位符
					names.add("job");
					values.add(sp.getAdapter().getItem(selected).toString());
				}

				addSpinnerRule(names, values, R.id.sp_astro, "ast");
				addSpinnerRule(names, values, R.id.sp_eye, "ey");
				addSpinnerRule(names, values, R.id.sp_hair, "hr");
				addSpinnerRule(names, values, R.id.sp_body, "bod");
				addSpinnerRule(names, values, R.id.sp_blood, "blo");
				addSpinnerRule(names, values, R.id.sp_ethnicity, "ei");
				addSpinnerRule(names, values, R.id.sp_marital, "ma");
				addSpinnerRule(names, values, R.id.sp_children, "ci");
				addSpinnerRule(names, values, R.id.sp_smoking, "sk");
				addSpinnerRule(names, values, R.id.sp_drinking, "dk");
				addSpinnerRule(names, values, R.id.sp_diet, "di");
				// The two true flags and sameCountry are passed as shown; the criteria lists
				// follow in matching order.
				IMWrap.getInstance().searchAdvance( context,
						true, true, sameCountry, // searchInCountry
						gender, minAge, maxAge, lastTime, names, values,
						listener, handler);

			}
			// Reached after either search branch; exceptions from dismiss are swallowed here, as
			// on the other close paths.
			try {
				dismiss();
			} catch (Exception ignore) {
			}

			break;
		case R.id.bt_cancel:
			try {
				dismiss();
			} catch (Exception ignore) {
			}
			break;
		// Residence toggles: the disabled button is the choice, read back at bt_ok through the
		// same-city button's enabled state.
		case R.id.bt_adv_residence_same_city:
			v.setEnabled(false);
			findViewById(R.id.bt_adv_residence_same_country).setEnabled(true);
			break;
		case R.id.bt_adv_residence_same_country:
			v.setEnabled(false);
			findViewById(R.id.bt_adv_residence_same_city).setEnabled(true);
			break;
		}
	}

	/**
	 * Re-syncs the basic controls each time the dialog starts, since the shared static values may
	 * differ from what the buttons show.
	 */
	@Override
	protected void onStart() {
		super.onStart();
		refreshSelections();
	}

}
