package com.renlevik.plugin.voicemate;

import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.Toolbar;
import androidx.core.view.ViewCompat;
import androidx.core.view.WindowCompat;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.u_2;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.AppUtils;

import d1.ListEntry;

import i5.ViewHelper;

import locale.LanguageHelper;

import le.BackStackListener;
import le.DialogDismissListener;
import le.HistoryClearListener;
import le.InsetsHelper;
import le.RedeemConfirmListener;
import le.ResultListener;
import le.StateObserver;
import le.WindowInsetsHandler;

import common.customview.CustomAlertBuilder;

public class VoiceMateActivity extends SwipeActionBarActivity {

    public static final int DEFAULT_FLAG;
    private boolean pendingHistoryClear;

    static {
        DEFAULT_FLAG = 0;
    }

    public static void clearHistoryIfChanged(VoiceMateActivity activity, ListEntry entry) {
        final VoiceMateState.HistoryEntry newEntry = (VoiceMateState.HistoryEntry) entry.first;
        if (activity.pendingHistoryClear
                && !TextUtils.equals(newEntry.ownerId, AppUtils.getMyUserId())) {
            activity.pendingHistoryClear = false;
            CustomAlertBuilder rc2 = new CustomAlertBuilder(0, activity);
            rc2.applyDefaultStyle();
            rc2.setIcon(com.velbetro.sayhi.R.drawable.img_edit_big);
            rc2.setMessage(com.velbetro.sayhi.voicemate.R.string.voice_mate_chat_history_will_be_cleared);

            rc2.setTitle(com.velbetro.sayhi.R.string.notice);
            final AlertDialog dialog = rc2.show();
            rc2.setNegativeButton(com.velbetro.sayhi.R.string.cancel, new DialogDismissListener(dialog, 1));

            rc2.setPositiveButton(com.velbetro.sayhi.R.string.ok,
                    new HistoryClearListener(0, activity, dialog));
        }
        activity.k0().A(((VoiceMateState.ClearAction)entry.second).apply(activity));
    }

    @Override
    protected final void attachBaseContext(final Context c) {
        super.attachBaseContext(c);
        LanguageHelper.apply(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, false);
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);

        this.setContentView(com.velbetro.sayhi.voicemate.R.layout.activity_voice_mate);

        this.m0((Toolbar) this.findViewById(com.velbetro.sayhi.voicemate.R.id.toolbar));
        this.k0().p(true);

        final View v = this.findViewById(com.velbetro.sayhi.voicemate.R.id.layout_total);
        v.setBackgroundColor(ViewHelper.getBackgroundColor(this));
        ViewHelper.setupContainer(this.findViewById(com.velbetro.sayhi.voicemate.R.id.container));
        final InsetsHelper ih = new InsetsHelper(v);

        final boolean isTiramisu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        final RedeemConfirmListener w = new ViewModelProvider(this).get(RedeemConfirmListener.class);
        if (isTiramisu) {
            ViewCompat.X(v, new ViewInsetsListener(w, v));
        }
        ViewCompat.P(v, new WindowInsetsHandler(isTiramisu, w, ih));

        if (this.f0().Z(com.velbetro.sayhi.voicemate.R.id.container) == null) {
            final FragmentTransaction fm = this.f0().n();

            fm.c(com.velbetro.sayhi.voicemate.R.id.container, new BuddyListObserver(), "mainList");

            fm.h();
        }

        this.f0().Q0("rc", this, new ResultListener(this));
        this.f0().i(new BackStackListener( this));

        this.pendingHistoryClear = true;
        final int initialState = VoiceMateState.initialState;
        final LiveData liveData = new u_2<>();

        if (VoiceMateState.stateData.e() == null) {
            AppConfig.executor.execute(new LoadTask(2, this, liveData));
        }

        liveData.i(this, new StateObserver( this));
        this.k0().B(com.velbetro.sayhi.R.string.voice_mate_name);
        VoiceMateState.stateData.i(this, new ToggleObserver(this, 1));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            if (this.f0().c0() > 0) {
                this.f0().C0();
            } else {
                this.g().k();
                if (AppUtils.isRtlLayout(this)) {
                    this.overridePendingTransition(com.velbetro.sayhi.R.anim.slide_in_right, com.velbetro.sayhi.R.anim.slide_out_left);
                } else {
                    this.overridePendingTransition(com.velbetro.sayhi.R.anim.slide_in_left, com.velbetro.sayhi.R.anim.slide_out_right);
                }
            }
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
