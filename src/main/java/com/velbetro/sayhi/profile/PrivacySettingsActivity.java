/*
 * Shows and edits privacy options that are read from bits of ServiceStub.myProfile.serialNumber.
 * Bits 35 and 40 drive the male and female verified-only boxes, bits 36–39 and 41–44 the binding
 * icons and the mobile/VIP boxes, bit 45 the online-visibility spinner and bit 46 the
 * hide-from-nearby box. onCreate loads the profile first if needed; setupPrivacyViews then copies
 * serialNumber into savedFlags and wires each control. Requests run on ServiceStub.executor, and
 * results that touch views come back through runOnUiThread. A location change flows from
 * LocateActivityChina through onActivityResult, LocationLookupTask and its callback into
 * applyLocation. Back, home and save compare serialNumber with savedFlags to decide whether
 * SavePrivacyTask runs.
 */
package com.velbetro.sayhi.profile;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.format.DateUtils;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;

import app.ui.widget.ObjectCallback;
import app.request.JsonRequest;
import app.request.UpdateLocationRequest;
import b.d.a.c.request.ApplyFlagRequest;
import b.d.a.c.request.UpdateVisibilityRequest;
import app.util.Logger;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.melrabex.chatroulette.structs.MyLocation;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.IMWrap;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.RouletteService;
import com.velbetro.sayhi.ServiceStub;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.china.LocateActivityChina;
import common.customview.CustomAlertBuilder;
import common.customview.ExpandableCardView;
import common.utils.AppUtils;
import common.utils.Navigator;

import java.util.ArrayList;

/**
 * onClick reacts only to the set-location row; any other view passed in is ignored.
 */
public class PrivacySettingsActivity extends SwipeActionBarActivity implements View.OnClickListener
{

    public static final int NONE = 0;

    /**
     * Hint images beside the verified boxes; updateMaleBindings and updateFemaleBindings fill them
     * with combined icons or clear them.
     */
    private ImageView maleHintView;
    private ImageView femaleHintView;
    CheckBox maleVerified;
    CheckBox femaleVerified;
    /**
     * The flags as edited on this screen, copied from serialNumber in setupPrivacyViews. Back and
     * home ask to save only when serialNumber differs from it. Writes that also set serialNumber,
     * as the visibility request does, never count as unsaved.
     */
    long savedFlags;
    private Spinner gpsSpinner;
    private CheckBox hideLocationBox;
    private CheckBox hideNearbyBox;
    private Spinner onlineSpinner;


    private void setupPrivacyViews() {
        // Requires ServiceStub.myProfile to be loaded, which onCreate ensures before calling this.
        // The initial state of every bit-driven control below is read from this copy.
        savedFlags = ServiceStub.myProfile.serialNumber;

        // --- MALE verified ---
        maleVerified = findViewById(R.id.cb_male_only_verified);
        maleHintView = findViewById(R.id.iv_male_hint_recv);
        ExpandableCardView maleCard = findViewById(R.id.card_male);
        View layoutMale = findViewById(R.id.layout_male);
        ImageView maleArrow = layoutMale.findViewById(R.id.iv_male_silent_expand_indicator);
        layoutMale.setOnClickListener(new ExpandArrowClickListener2(this, maleCard, maleArrow));
        maleCard.inflateInto(R.id.expandable_male_content, R.layout.include_layout_receive_msg);
        // With bit 35 clear, the expand arrow is hidden and the header made unclickable, so the
        // receive-options card cannot be opened from here.
        if (((savedFlags >> 35) & 1L) == 1L) {
            maleVerified.setChecked(true);
        } else {
            maleVerified.setChecked(false);
            maleArrow.setVisibility(View.GONE);
            layoutMale.setClickable(false);
        }
        // The listener is attached after the initial setChecked, so seeding the box does not fire
        // it; the same order is kept for every box in this method.
        maleVerified.setOnCheckedChangeListener(new PrivacyExpandCheckedListener2(this, maleArrow, layoutMale, maleCard));
        CheckBox mobileBox = maleCard.findViewById(R.id.cb_mobile);
        // The male card's mobile and VIP boxes mirror bits 38 and 39.
        mobileBox.setChecked(((savedFlags >> 38) & 1L) == 1L);
        mobileBox.setOnCheckedChangeListener(new PrivacyCheckedListener4(this, maleCard));
        CheckBox vipBox = maleCard.findViewById(R.id.cb_vip);
        vipBox.setChecked(((savedFlags >> 39) & 1L) == 1L);
        vipBox.setOnCheckedChangeListener(new PrivacyCheckedListener(this, maleCard));
        // Draws the male hint icons from bits 36–39 and reapplies bits 38 and 39 to the two boxes.
        updateMaleBindings(maleCard);

        // --- FEMALE verified ---
        femaleVerified = findViewById(R.id.cb_female_only_verified);
        femaleHintView = findViewById(R.id.iv_female_hint_recv);
        ExpandableCardView femaleCard = findViewById(R.id.card_female);
        View layoutFemale = findViewById(R.id.layout_female);
        ImageView femaleArrow = layoutFemale.findViewById(R.id.iv_female_silent_expand_indicator);
        layoutFemale.setOnClickListener(new ExpandArrowClickListener(this, femaleCard, femaleArrow));
        femaleCard.inflateInto(R.id.expandable_female_content, R.layout.include_layout_receive_msg);
        // Same layout as the male block shifted by five bits: 40 is the verified box, 43 and 44
        // are the mobile and VIP boxes.
        if (((savedFlags >> 40) & 1L) == 1L) {
            femaleVerified.setChecked(true);
        } else {
            femaleVerified.setChecked(false);
            femaleArrow.setVisibility(View.GONE);
            layoutFemale.setClickable(false);
        }
        femaleVerified.setOnCheckedChangeListener(new PrivacyExpandCheckedListener(this, femaleArrow, layoutFemale, femaleCard));
        CheckBox fmobileBox = femaleCard.findViewById(R.id.cb_mobile);
        fmobileBox.setChecked(((savedFlags >> 43) & 1L) == 1L);
        fmobileBox.setOnCheckedChangeListener(new PrivacyCheckedListener2(this, femaleCard));
        CheckBox fvipBox = femaleCard.findViewById(R.id.cb_vip);
        fvipBox.setChecked(((savedFlags >> 44) & 1L) == 1L);
        fvipBox.setOnCheckedChangeListener(new PrivacyCheckedListener3(this, femaleCard));
        updateFemaleBindings(femaleCard);

        // --- Hide from nearby ---
        hideNearbyBox = findViewById(R.id.cb_hide_from_nearby_list);
        // Read from serialNumber directly; at this point it holds the same value as savedFlags.
        if (((ServiceStub.myProfile.serialNumber >> 46) & 1L) == 1L) {
            hideNearbyBox.setChecked(true);
        } else {
            hideNearbyBox.setChecked(false);
        }
        hideNearbyBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, final boolean newChecked) {
                        // Does nothing when the new state already matches bit 46. This also
                        // swallows the callbacks caused by the setChecked(false) reverts below,
                        // because false then equals a clear bit.
                        if (((ServiceStub.myProfile.serialNumber >> 46) & 1L) == 1L == newChecked) {
                            return;
                        }

                        // Non-VIP users cannot enable the option. Checking the box shows a
                        // VIP-only notice, and every way out of it (upgrade, cancel, dismiss)
                        // unchecks the box again. An uncheck by a non-VIP user reaches the return
                        // and sends nothing.
                        if (!IMWrap.getInstance().isVip()) {
                            if (newChecked) {
                                final AlertDialog.Builder builder = new CustomAlertBuilder(
                                        PrivacySettingsActivity.this,
                                        1, false).setTitle(R.string.notice);
                                builder.setMessage(R.string.vip_only);
                                builder.setPositiveButton(R.string.become_vip, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        hideNearbyBox.setChecked(false);

                                        ActivityHelper.openVip(PrivacySettingsActivity.this);
                                    }
                                });


                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        hideNearbyBox.setChecked(false);
                                    }
                                });

                                // show() returns the dialog. Its cancel listener covers a back
                                // press or outside tap, which fire neither button, so the box is
                                // reverted in that case too.
                                builder.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                                    @Override
                                    public void onCancel(DialogInterface dialog) {
                                        hideNearbyBox.setChecked(false);
                                    }
                                });

                            }
                            return;
                        }
                        // A VIP turning the option off is sent at once, without confirmation.
                        if (!newChecked) {
                            updateHideFromNearby(PrivacySettingsActivity.this, newChecked);
                            return;
                        }

                        // Turning it on is confirmed first. Only Yes sends the request; Cancel or
                        // dismissing the dialog unchecks the box, which the guard above then
                        // ignores.
                        final AlertDialog.Builder builder = new CustomAlertBuilder(
                                PrivacySettingsActivity.this,
                                1, false).setTitle(R.string.notice);
                        builder.setMessage(R.string.status_hide_from_nearby_list_hint);
                        builder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                updateHideFromNearby(PrivacySettingsActivity.this, newChecked);
                            }
                        });

                        builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(final DialogInterface dialog, final int which) {
                                hideNearbyBox.setChecked(false);
                            }
                        });

                        builder.show().setOnCancelListener(new DialogInterface.OnCancelListener() {
                            @Override
                            public void onCancel(DialogInterface dialog) {
                                hideNearbyBox.setChecked(false);
                            }
                        });

                    }
                }
        );

        // hide location
        hideLocationBox = findViewById(R.id.cb_hide_loaciton);
        // This box mirrors IMWrap's isVipFlagSet rather than a serialNumber bit.
        if (IMWrap.getInstance().isVipFlagSet()) {
            hideLocationBox.setChecked(true);
        } else {
            hideLocationBox.setChecked(false);
        }
        hideLocationBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton compoundButton, final boolean flag) {
                        // Skips the request when the box already matches the flag. This also keeps
                        // the setChecked calls in the result handler from sending a second
                        // request.
                        if (flag == IMWrap.getInstance().isVipFlagSet()) {
                            return;
                        }
                        ActivityHelper.showWaitingDialog(PrivacySettingsActivity.this, R.string.please_wait);
                        // The request blocks on the executor thread; the result is posted back
                        // with runOnUiThread because the dialog and checkbox are UI objects.
                        ServiceStub.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                try {
                                    // 1 asks to set the flag and 0 to clear it; a result of 0
                                    // counts as success.
                                    int result = new ApplyFlagRequest(flag ? 1 : 0).execute();
                                    runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ActivityHelper.dismissWaitingDialog();
                                                // Both branches resync the box from isVipFlagSet
                                                // instead of keeping the tapped value, so the
                                                // checkbox shows whatever the flag holds after the
                                                // request; only the toast differs.
                                                if (result == 0) {
                                                    if (IMWrap.getInstance().isVipFlagSet()) {
                                                        hideLocationBox.setChecked(true);
                                                    } else {
                                                        hideLocationBox.setChecked(false);
                                                    }
                                                    AppUtils.showToast(PrivacySettingsActivity.this,
                                                            R.string.action_succeed);
                                                } else {
                                                    hideLocationBox.setChecked(IMWrap.getInstance().isVipFlagSet());
                                                    AppUtils.showToast(
                                                            PrivacySettingsActivity.this,
                                                            R.string.msg_status_send_failed);
                                                }
                                            } catch (Exception e) {
                                                Logger.logException("PrivacySettingsAct", e);
                                            }
                                        }
                                    });
                                } catch (Exception e1) {
                                    Logger.logException("PrivacySettingsAct", e1);

                                }

                            }
                        });
                    }
                }

        );


        // GPS Deviation

        gpsSpinner = findViewById(R.id.sp_gps_devation);

        final String[] gpsoptions = getResources().getStringArray(R.array.filter_gps_devation);
        IMWrap.getInstance();
        // The initial GPS-deviation position comes from AppPrefs.getGpsDevice, and the labels come
        // from the filter_gps_devation array.
        final int g = AppPrefs.getGpsDevice(this);

        populateSpinner(this, gpsSpinner, gpsoptions,
                new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                        IMWrap.getInstance();
                        try {
                            // Stores the chosen position as gpsDev in the srxRmt preferences;
                            // nothing is sent to the server here.
                            PrivacySettingsActivity.this.getSharedPreferences("srxRmt", Context.MODE_PRIVATE).edit()
                                    .putInt("gpsDev", i).apply();
                        } catch (Exception e) {
                            // a failed preference write is ignored
                        }

                        getResources().getStringArray(R.array.filter_gps_devation);
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {

                    }
                }, g);


        // --- Online visibility ---
        onlineSpinner = findViewById(R.id.sp_online_status);

        // Position 0 is last-seen-online and position 1 is invisible. The initial position is bit
        // 45 itself, so a set bit selects invisible.
        final String[] options3 = {getString(R.string.last_seen_online), getString(R.string.status_invisible)};

        final int printIdx = (int) ((ServiceStub.myProfile.serialNumber >> 45) & 1L);

        populateSpinner(this, onlineSpinner, options3,
                new AdapterView.OnItemSelectedListener() {

                    @Override
                    public void onItemSelected(final AdapterView<?> arg0, final View arg1,
                                               final int position, final long id) {
                        // newOnline is true for position 1, the same sense as a set bit 45. The
                        // guard then drops selections that match the stored bit, including the
                        // callback caused by the reset to position 0 below.
                        final boolean newOnline = position == 1;
                        if (((ServiceStub.myProfile.serialNumber >> 45) & 1L) == 1L == newOnline) {
                            return;
                        }
                        if (!IMWrap.getInstance().isVip()) {
                            // A non-VIP user choosing invisible is moved back to position 0 before
                            // the VIP notice appears; the notice's buttons change nothing further.
                            if (position != 0) {
                                onlineSpinner.setSelection(0);

                                final AlertDialog.Builder builder = new CustomAlertBuilder(
                                        PrivacySettingsActivity.this,
                                        1, false).setTitle(R.string.notice);
                                builder.setMessage(R.string.vip_only);
                                builder.setPositiveButton(R.string.become_vip, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {
                                        ActivityHelper.openVip(PrivacySettingsActivity.this);
                                    }
                                });

                                builder.setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

                                    @Override
                                    public void onClick(final DialogInterface dialog, final int which) {

                                    }
                                });
                                builder.show();

                            }
                            return;
                        }
                        // The request carries the current bit 46 unchanged, so only visibility
                        // changes; the visibility value sent is the negation of newOnline.
                        final boolean newHide = ((ServiceStub.myProfile.serialNumber >> 46) & 1L) == 1L;

                        // Unlike the hide-from-nearby change, no waiting dialog is shown for this
                        // request.
                        ServiceStub.executor.execute(new Runnable() {
                            @Override
                            public void run() {
                                JsonRequest request = new UpdateVisibilityRequest(ServiceStub.hiNo, !newOnline, newHide);
                                // On success the spinner keeps the chosen position, and the flags
                                // in field d of the response become the profile's flags.
                                if (request.execute() == 0) {
                                    try {
                                        // If reading d throws, neither field changes and no
                                        // success toast is shown.
                                        ServiceStub.myProfile.serialNumber = savedFlags = request.response.getLong("d");
                                        AppUtils.showToast(PrivacySettingsActivity.this,
                                                R.string.action_succeed);
                                    } catch (Exception e) {
                                        e.printStackTrace();
                                    }
                                } else {
                                    // Not applied: the spinner goes back to the stored bit.
                                    runOnUiThread(() -> onlineSpinner.setSelection(
                                            (int) ((ServiceStub.myProfile.serialNumber >> 45) & 1L)));
                                }
                            }
                        });
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> arg0) {
                    }
                }, printIdx);

        // Set Location
        final TextView setLocationBtn = findViewById(R.id.tv_set_location);

        // Puts the arrow on the trailing side: the left in right-to-left layouts, the right
        // otherwise.
        if (AppUtils.isRtlLayout(this)) {
            setLocationBtn.setCompoundDrawablesWithIntrinsicBounds(R.drawable.arrow_right, 0, 0, 0);
        } else {
            setLocationBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.arrow_right, 0);

        }
        ThemeUtils.applyTintToView(setLocationBtn);
        // Clicks go to this activity's onClick, which opens the location picker.
        setLocationBtn.setOnClickListener(this);

    }

    /**
     * Fills a spinner with the given labels and preselects printIdx before attaching the listener.
     * printIdx must be a valid position in options, and activiy is used only as the adapter's
     * context.
     */
    private void populateSpinner(AppCompatActivity activiy, Spinner spinner, String[] options,
                                 AdapterView.OnItemSelectedListener listener, int printIdx) {

        ThemeUtils.applySpinnerTint(spinner);
        final ArrayList<String> list = new ArrayList<>();
        for (String s : options) {
            list.add(s);
        }

        final ArrayAdapter<String> dataAdapter = new ArrayAdapter<>(
                activiy,
                android.R.layout.simple_spinner_item, list);
        spinner.setAdapter(dataAdapter);

        // Drop down layout style - list view with radio button
        dataAdapter
                .setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setSelection(printIdx);
        spinner.setOnItemSelectedListener(listener);
    }

    /**
     * Rebuilds the female hint icon from bits 41–44 while the verified box is checked and clears
     * it otherwise, then sets the card's mobile and VIP boxes from bits 43 and 44. It reads
     * savedFlags, not serialNumber, so it shows the edited state.
     */
    final void updateFemaleBindings(View card) {
        if (femaleVerified.isChecked()) {
            femaleHintView.setImageDrawable(buildBindingDrawable(this,
                    ((savedFlags >> 41) & 1L) == 1L, ((savedFlags >> 42) & 1L) == 1L,
                    ((savedFlags >> 43) & 1L) == 1L, ((savedFlags >> 44) & 1L) == 1L));
        } else {
            femaleHintView.setImageDrawable(null);
        }
        ((CheckBox) card.findViewById(R.id.cb_mobile)).setChecked(((savedFlags >> 43) & 1L) == 1L);
        ((CheckBox) card.findViewById(R.id.cb_vip)).setChecked(((savedFlags >> 44) & 1L) == 1L);
    }

    /**
     * Male counterpart of updateFemaleBindings, using bits 36–39 for the icon and 38 and 39 for
     * the boxes.
     */
    final void updateMaleBindings(View card) {
        if (maleVerified.isChecked()) {
            maleHintView.setImageDrawable(buildBindingDrawable(this,
                    ((savedFlags >> 36) & 1L) == 1L, ((savedFlags >> 37) & 1L) == 1L,
                    ((savedFlags >> 38) & 1L) == 1L, ((savedFlags >> 39) & 1L) == 1L));
        } else {
            maleHintView.setImageDrawable(null);
        }
        ((CheckBox) card.findViewById(R.id.cb_mobile)).setChecked(((savedFlags >> 38) & 1L) == 1L);
        ((CheckBox) card.findViewById(R.id.cb_vip)).setChecked(((savedFlags >> 39) & 1L) == 1L);
    }


    /**
     * Used when back or home is pressed while serialNumber differs from savedFlags. Save starts
     * SavePrivacyTask behind a cancelable waiting dialog without closing the screen here; Back
     * closes the screen and drops the edits.
     */
    private void confirmDiscardChanges() {
        final AlertDialog.Builder b = new CustomAlertBuilder(this,
                1, false).setTitle(R.string.notice);
        b.setMessage(R.string.quit_without_saving);

        b.setPositiveButton(R.string.save, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                final PrivacySettingsActivity activity = PrivacySettingsActivity.this;

                ActivityHelper.showCancelableWaiting(activity, R.string.please_wait);
                ServiceStub.executor.execute(new SavePrivacyTask(activity));
            }
        });
        b.setNegativeButton(R.string.back, new DialogInterface.OnClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, final int which) {
                Navigator.finishWithTransition(PrivacySettingsActivity.this, false);
            }
        });
        b.show();

    }

    static void applyLocation(PrivacySettingsActivity activity, AppCompatActivity context, MyLocation location, boolean changeRegion,
                              boolean fromChina) {
        // The blocking request's result picks the branch: 0 is success; 44 with fromChina
        // registers a PrivacyCallback on IMWrap carrying the same arguments; anything else shows a
        // failure toast.
        int result = new UpdateLocationRequest(context, location, false, changeRegion).execute();
        if (result == 0) {
            // This success time, stored as loCtS in the rxs preferences, is what onActivityResult
            // checks for its once-a-day limit.
            context.getSharedPreferences("rxs", Context.MODE_PRIVATE).edit().putLong("loCtS", System.currentTimeMillis()).apply();
            RouletteService.currentLocation = location;
            AppPrefs.saveLocation(context, location);
            AppUtils.showToast(context, R.string.action_succeed);
        } else if (result == 44 && fromChina) {
            IMWrap.getInstance().registerCallback(new PrivacyCallback(activity, context, location, changeRegion));
        } else {
            AppUtils.showToast(context, R.string.msg_status_send_failed);
        }
        // The region timestamp is written whenever changeRegion was requested, whatever the
        // result, so the three-hour window checked in LocationResultCallback restarts even after a
        // failed request.
        if (changeRegion) {
            AppPrefs.saveUpdateTime(context, System.currentTimeMillis());
        }

    }

    /**
     * Must be called on the UI thread, since it shows the waiting dialog before LoadPrivacyTask
     * runs on the executor.
     */
    static void updateHideFromNearby(PrivacySettingsActivity activity, boolean newChecked) {
        ActivityHelper.showWaitingDialog(activity, R.string.please_wait);
        // Keeps the current visibility: a clear bit 45 gives true and a set bit gives false, the
        // same value the visibility spinner sends as !newOnline.
        final boolean newOnline = ((ServiceStub.myProfile.serialNumber >> 45) & 1L) == 0L;
        ServiceStub.executor.execute(new LoadPrivacyTask(activity, newOnline, newChecked));

    }

    /**
     * Returns null when no flag is set, the single drawable for one flag, or a LayerDrawable that
     * lays the icons left to right in parameter order.
     */
    public static Drawable buildBindingDrawable(
            Context context, boolean weixin, boolean weibo, boolean mobile, boolean vip
    ) {
        ArrayList<Drawable> layers = new ArrayList<>();
        if (weixin) layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zbind_weixin));
        if (weibo) layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zbind_weibo));
        if (mobile) layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.zbind_mobile));
        if (vip) layers.add(ThemeUtils.getDrawableOrNull(context, R.drawable.z_diamond_normal));

        int n = layers.size();
        if (n == 0) {
            return null;
        } else if (n == 1) {
            return layers.get(0);
        } else {
            Drawable[] d = new Drawable[n];
            for (int i = 0; i < n; i++) d[i] = layers.get(i);
            LayerDrawable layerDrawable = new LayerDrawable(d);

            // Every icon except the last is assumed to have the first icon's width; the total is
            // that width for each earlier icon plus the last icon's own width.
            int size = layers.get(0).getIntrinsicWidth();
            int totalSize = d[n - 1].getIntrinsicWidth() + (layers.size() - 1) * size;

            // Worked case with three 20-px icons: size is 20 and totalSize 60. Layer 0 gets left 0
            // and right 40, layer 1 left 20 and right 20, layer 2 left 40 and right 0, so the
            // icons sit side by side in a 60-px strip.
            for (int i = 0; i < n; i++) {
                if (i < n - 1) {
                    layerDrawable.setLayerInset(i, i * size, 0, totalSize - (i + 1) * size, 0);
                } else {
                    // Here n ≥ 2, so i is at least 1 and the left inset equals i * size.
                    layerDrawable.setLayerInset(i, Math.max(i, 1) * size, 0, 0, 0);
                }
            }
            return layerDrawable;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // 1235 is the request code onClick uses for LocateActivityChina; other codes go to the
        // superclass.
        if (requestCode == 1235) {
            if (resultCode == RESULT_OK) {
                // chrl.dt and chrl.dt2 become latitude and longitude, in LocationLookupTask's
                // constructor order; each defaults to -1 when absent.
                final double d = data.getDoubleExtra("chrl.dt", -1);
                final double d2 = data.getDoubleExtra("chrl.dt2", -1);
                final long lastUpdateTime = getSharedPreferences("rxs", Context.MODE_PRIVATE).getLong("loCtS", 0);
                // Allows one change per day, counted from the last success that applyLocation
                // stored. E.g. a change 10 h ago blocks and one 25 h ago passes; with no stored
                // time the default 0 always passes.
                if (System.currentTimeMillis() - lastUpdateTime < DateUtils.DAY_IN_MILLIS) {
                    AppUtils.showToast(this, R.string.error_daily_limit_reached);
                    return;
                }
                // The same activity is passed as both owner and context.
                ServiceStub.executor.execute(new LocationLookupTask(this, d, d2, this));
            }

        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.tv_set_location) {
            MyLocation l = IMWrap.getInstance().getMyLocation();
            // With no known location, a zeroed MyLocation is sent so the picker always receives
            // the chrl.dt8 extra.
            if (l == null) {
                l = new MyLocation(0, 0, "", "", "");
            }

            String str = ActivityHelper.cachedPath;
            Intent intent = new Intent(this, LocateActivityChina.class);
            intent.putExtra("chrl.dt8", (Parcelable) l);
            // The picker's result comes back to onActivityResult under request code 1235.
            startActivityForResult(intent, 1235);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        ThemeUtils.inflateThemedLayout(this, R.layout.privacy_settings);

        // setupPrivacyViews reads serialNumber, so a missing profile is fetched first. The views
        // are built only on code 0; any other code shows a try-later toast and closes the screen.
        if (ServiceStub.myProfile == null) {
            ActivityHelper.showCancelableWaiting(this, R.string.please_wait);
            ProfileViewController.fetchMyProfile(
                    this,
                    true,
                    new ObjectCallback() {
                        @Override
                        public void onItem(final int code, Object data) {
                            // The callback's work is posted with runOnUiThread because it touches
                            // views and dialogs.
                            runOnUiThread(
                                    new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                ActivityHelper.dismissWaitingDialog();
                                                if (code == 0) {
                                                    setupPrivacyViews();
                                                } else {
                                                    AppUtils.showToast(
                                                            PrivacySettingsActivity.this,
                                                            R.string.error_try_later);
                                                    finish();
                                                }
                                            } catch (Exception e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                        }
                    });
        }else {
            setupPrivacyViews();
        }

    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.group_edit, menu);
        return true;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks to save only when a profile is loaded and its flags differ from savedFlags;
        // otherwise default back handling applies.
        if (keyCode == KeyEvent.KEYCODE_BACK && ServiceStub.myProfile != null && ServiceStub.myProfile.serialNumber != savedFlags) {
            confirmDiscardChanges();
            return true;
        } else {
            return super.onKeyDown(keyCode, event);
        }
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        int id = item.getItemId();
        // Home behaves like back: unsaved differences bring up the save prompt, otherwise the
        // screen closes with the same transition as the prompt's Back button.
        if (id == android.R.id.home) {
            IMWrap.getInstance();
            if (ServiceStub.myProfile != null && savedFlags != ServiceStub.myProfile.serialNumber) {
                confirmDiscardChanges();
            } else {
                Navigator.finishWithTransition(this, false);
            }
            return true;
        } else if (id == R.id.action_group_edit_save) {
            IMWrap.getInstance();
            if (ServiceStub.myProfile != null) {
                IMWrap.getInstance();
                if (savedFlags != ServiceStub.myProfile.serialNumber) {
                    ActivityHelper.showCancelableWaiting(this, R.string.please_wait);
                    ServiceStub.executor.execute(new SavePrivacyTask(this));
                    return true;
                }
            }

            Navigator.finishWithTransition(this, false);
            return true;
        }
        return super.onOptionsItemSelected(item);


    }


}
