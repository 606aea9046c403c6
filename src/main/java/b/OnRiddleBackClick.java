package b;

import android.view.View;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import ai.enigma.EnigmaViewModel;

/** Action 0, the title bar's back icon: from a riddle back to the list; from the list, out of the game. */
public final class OnRiddleBackClick implements View.OnClickListener {
    private final int action;
    private final FragmentActivity activity;
    private final EnigmaViewModel vm;

    public OnRiddleBackClick(int action, FragmentActivity activity, EnigmaViewModel vm) {
        this.action = action;
        this.activity = activity;
        this.vm = vm;
    }

    @Override
    public void onClick(View v) {
        if (action != 0) return;
        if (vm.getState() == EnigmaViewModel.STATE_LIST) {
            activity.finish();
        } else {
            activity.getSupportFragmentManager().popBackStack("game", FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }
    }
}
