package b;

import android.view.View;

import ai.enigma.EnigmaViewModel;

/** Action 0, the title bar's report icon: the riddle played is reported. */
public final class OnRiddleReportClick implements View.OnClickListener {
    private final EnigmaViewModel vm;
    private final int action;

    public OnRiddleReportClick(EnigmaViewModel vm, int action) {
        this.vm = vm;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 0) vm.report();
    }
}
