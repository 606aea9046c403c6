/*
 * Dialog that asks for a mobile number and a country, then requests a password reset through
 * IMWrap. onCreate inflates the layout, themes the views and wires both buttons to onClick.
 * onStart sets the hint and builds the country adapter. onClick reads phoneInput, countrySpinner
 * and countryAdapter, so it depends on both having run first. Any reply to the reset request is
 * shown as a long message and closes the dialog.
 */
package com.velbetro.sayhi.wxapi;

import android.app.Dialog;
import android.os.Bundle;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.EditText;
import android.widget.Spinner;

import androidx.appcompat.app.AppCompatActivity;

import app.adapter.CountryListAdapter;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.ITaskCallback;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.R;

import app.util.UrlBuilder;

import common.utils.AppUtils;

class ForgetPasswordPhoneDialog extends Dialog implements View.OnClickListener {

    private EditText phoneInput;
    private Spinner countrySpinner;
    private CountryListAdapter countryAdapter;
    private final AppCompatActivity activity;

    public ForgetPasswordPhoneDialog(AppCompatActivity activity) {
        super(activity, R.style.dialog);
        this.activity = activity;
        AppUtils.setDialogDim(this, 0.75f);
    }

    @Override
    public void onClick(final View v) {
        final int id = v.getId();
        if (id == R.id.bt_ok) {
            String phone = UrlBuilder.getText(phoneInput);
            // Invalid input stops here with a toast and a shake of the pressed button. The dialog
            // stays open so the number can be corrected.
            if (!AppUtils.isValidNumericId(phone)) {
                AppUtils.showToast(activity, R.string.mobile_number_invalid);
                v.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.shake));
                return;
            }
            // The selected spinner position is looked up in countryAdapter, and that country name
            // is joined to the number with UrlBuilder.concat.
            phone = UrlBuilder.concat(countryAdapter.getCountryName(countrySpinner.getSelectedItemPosition()),
                    phone);
            IMWrap.getInstance().forgetPassword(activity, phone, false, new ITaskCallback.Stub() {
                @Override
                public void notifyTask(final int status, final String reason) {
                    // The reply is posted to the UI thread because handling it shows a message and
                    // dismisses the dialog.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Any exception from showing the message or dismissing the dialog is
                            // dropped here.
                            try {
                                // The status is not checked, so the reason text is shown and the
                                // dialog closed for every reply.
                                AppUtils.showLongMessage(activity, reason);
                                dismiss();
                            } catch (Exception ignored) {
                            }
                        }
                    });
                }
            });
        } else if (id == R.id.bt_cancel) {
            dismiss();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_forget_password_phone);
        View v = findViewById(R.id.total);
        if (v != null) {
            ThemeUtils.applyBackgroundColor(v);
        }
        phoneInput = findViewById(R.id.et);
        ThemeUtils.applyTintToView(phoneInput);
        countrySpinner = findViewById(R.id.sp_country_list);
        ThemeUtils.applySpinnerTint(countrySpinner);
        View btnOk = findViewById(R.id.bt_ok);
        btnOk.setOnClickListener(this);
        View btnCancel = findViewById(R.id.bt_cancel);
        btnCancel.setOnClickListener(this);
        ThemeUtils.applyTintToView(btnOk);
        ThemeUtils.applyTintToView(btnCancel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        phoneInput.setHint(R.string.mobile_number_hint);
        countrySpinner.setVisibility(View.VISIBLE);
        final Spinner sp = findViewById(R.id.sp_country_list);
        sp.setVisibility(View.VISIBLE);
        // The adapter is created only on the first start. Later starts keep the current selection
        // instead of selecting the location country again.
        if (countryAdapter == null) {
            countryAdapter = new CountryListAdapter(activity);
            sp.setAdapter(countryAdapter);
            countryAdapter.selectLocationCountry(sp);
        }
    }


}
