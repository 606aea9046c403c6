/*
 * Hosts the voice mate screen. It draws edge to edge, with window insets handled by listeners on
 * the root layout, and places the main list fragment in the container. Fragment results and back
 * stack changes are wired back to the activity. onCreate arms pendingHistoryClear and, when the
 * shared state has no value yet, starts a load task on the app executor whose LiveData is observed
 * here. The static clearHistoryIfChanged takes the activity as an argument, shows a one-time
 * notice when the entry's owner differs from the current user, and always updates the toolbar
 * title.
 */
package com.renlevik.plugin.voicemate;

import android.content.Context;
import android.content.DialogInterface;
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
import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.utils.AppUtils;

import data.ListEntry;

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
    /**
     * Set true in onCreate and cleared the first time clearHistoryIfChanged shows its dialog, so
     * the notice appears at most once per activity instance.
     */
    private boolean pendingHistoryClear;

    static {
        DEFAULT_FLAG = 0;
    }

    /**
     * entry.first must be a HistoryEntry and entry.second a ClearAction, or the casts throw. The
     * dialog shows only while the flag is set and the owner id is not the current user's;
     * TextUtils.equals treats two nulls as equal, so a null owner with a null user id shows
     * nothing.
     */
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
            // the buttons go on before showing: a builder's buttons set after show() never appear
            final AlertDialog dialog = rc2.create();
            dialog.setButton(DialogInterface.BUTTON_NEGATIVE, activity.getString(com.velbetro.sayhi.R.string.cancel), new DialogDismissListener(dialog, 1));

            dialog.setButton(DialogInterface.BUTTON_POSITIVE, activity.getString(com.velbetro.sayhi.R.string.ok),
                    new HistoryClearListener(0, activity, dialog));
            dialog.show();
        }
        // Runs whether or not the dialog was shown; the title comes from the ClearAction applied
        // to this activity.
        activity.getSupportActionBar().setTitle(((VoiceMateState.ClearAction)entry.second).apply(activity));
    }

    @Override
    protected final void attachBaseContext(final Context c) {
        super.attachBaseContext(c);
        // Called after super, so the activity already has its base context when
        // LanguageHelper.apply runs.
        LanguageHelper.apply(this);
    }

    @Override
    protected final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        AppUtils.setLightStatusBar(this, false);
        // The no-limits flag plus decorFitsSystemWindows false lets content draw under the system
        // bars, and the insets listeners installed below receive the insets instead.
        this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        WindowCompat.setDecorFitsSystemWindows(this.getWindow(), false);

        this.setContentView(com.velbetro.sayhi.voicemate.R.layout.activity_voice_mate);

        this.setSupportActionBar((Toolbar) this.findViewById(com.velbetro.sayhi.voicemate.R.id.toolbar));
        this.getSupportActionBar().setDisplayHomeAsUpEnabled(true);

        final View v = this.findViewById(com.velbetro.sayhi.voicemate.R.id.layout_total);
        v.setBackgroundColor(ViewHelper.getBackgroundColor(this));
        ViewHelper.setupContainer(this.findViewById(com.velbetro.sayhi.voicemate.R.id.container));
        final InsetsHelper ih = new InsetsHelper(v);

        // The insets animation callback is installed only on VERSION_CODES.R and later, and the
        // same flag goes to WindowInsetsHandler. Both share the ViewModel from this activity's
        // provider, which returns the same instance across recreation.
        final boolean isTiramisu = Build.VERSION.SDK_INT >= Build.VERSION_CODES.R;
        final RedeemConfirmListener w = new ViewModelProvider(this).get(RedeemConfirmListener.class);
        if (isTiramisu) {
            ViewCompat.setWindowInsetsAnimationCallback(v, new ViewInsetsListener(w, v));
        }
        ViewCompat.setOnApplyWindowInsetsListener(v, new WindowInsetsHandler(isTiramisu, w, ih));

        // After recreation the fragment manager restores the fragment, so the fragment is added
        // only when the container is empty; adding it again would stack a second list.
        if (this.getSupportFragmentManager().findFragmentById(com.velbetro.sayhi.voicemate.R.id.container) == null) {
            final FragmentTransaction fm = this.getSupportFragmentManager().beginTransaction();

            fm.add(com.velbetro.sayhi.voicemate.R.id.container, new BuddyListObserver(), "mainList");

            fm.commit();
        }

        this.getSupportFragmentManager().setFragmentResultListener("rc", this, new ResultListener(this));
        this.getSupportFragmentManager().addOnBackStackChangedListener(new BackStackListener( this));

        // Armed before the observers below are registered, so an entry they deliver can trigger
        // the notice.
        this.pendingHistoryClear = true;
        final int initialState = VoiceMateState.initialState;
        final LiveData liveData = new MutableLiveData<>();

        // Loads only when the shared state has no value yet; otherwise no task starts and the
        // existing value is reused.
        if (VoiceMateState.stateData.getValue() == null) {
            AppConfig.executor.execute(new LoadTask(2, this, liveData));
        }

        liveData.observe(this, new StateObserver( this));
        // A fixed title is set first; clearHistoryIfChanged can replace it later.
        this.getSupportActionBar().setTitle(com.velbetro.sayhi.R.string.voice_mate_name);
        VoiceMateState.stateData.observe(this, new ToggleObserver(this, 1));
    }

    @Override
    public final boolean onOptionsItemSelected(MenuItem item) {
        // Up pops a fragment off the back stack when there is one. Otherwise it acts as back and
        // picks the slide animation by layout direction, with right-to-left layouts sliding in
        // from the right. The item counts as handled in both cases.
        if (item.getItemId() == android.R.id.home) {
            if (this.getSupportFragmentManager().getBackStackEntryCount() > 0) {
                this.getSupportFragmentManager().popBackStack();
            } else {
                this.getOnBackPressedDispatcher().onBackPressed();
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
