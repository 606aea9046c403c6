package b;

import android.view.View;

import androidx.lifecycle.Observer;

import ai.enigma.EnigmaViewModel;

/** Action 0: the title bar's icons, back and report (the latter only while a riddle is on). */
public final class RiddleIconsObserver implements Observer<Integer> {
    private final EnigmaViewModel vm;
    private final View back;
    private final View report;
    private final int action;

    public RiddleIconsObserver(EnigmaViewModel vm, View back, View report, int action) {
        this.vm = vm;
        this.back = back;
        this.report = report;
        this.action = action;
    }

    @Override
    public void onChanged(Integer icons) {
        if (action != 0 || icons == null) return;
        back.setVisibility((icons & EnigmaViewModel.ICON_BACK) != 0 ? View.VISIBLE : View.INVISIBLE);
        report.setVisibility((icons & EnigmaViewModel.ICON_REPORT) != 0 && vm.getRiddle() != null
                ? View.VISIBLE : View.INVISIBLE);
    }
}
