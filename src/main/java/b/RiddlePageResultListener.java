package b;

import android.os.Bundle;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentResultListener;

import ai.enigma.EnigmaPlayFragment;
import ai.enigma.EnigmaResultFragment;
import ai.enigma.EnigmaViewModel;
import ai.enigma.Riddle;

import com.velbetro.sayhi.R;

import java.util.ArrayList;

import ui.FullScreenFragment;

/**
 * What the riddle pages answer: "start" (a riddle "i" of the list: its title), "launcher" (its
 * story), "intro" (the game), "img_mask" (its picture full size), "complete" (solved: the truth).
 */
public final class RiddlePageResultListener implements FragmentResultListener {
    private final FragmentActivity activity;
    private final EnigmaViewModel vm;
    private final View bkg;
    private final View titleLayout;

    public RiddlePageResultListener(FragmentActivity activity, EnigmaViewModel vm, View bkg, View titleLayout) {
        this.activity = activity;
        this.vm = vm;
        this.bkg = bkg;
        this.titleLayout = titleLayout;
    }

    @Override
    public void onFragmentResult(@NonNull String key, @NonNull Bundle result) {
        final Riddle riddle = vm.getRiddle();
        switch (key) {
            case "start": {
                final ArrayList<Riddle> riddles = vm.getRiddles().getValue();
                final int i = result.getInt("i", -1);
                if (riddles == null || i < 0 || i >= riddles.size()) return;
                final Riddle r = riddles.get(i);
                vm.setState(EnigmaViewModel.STATE_LAUNCHER, r);
                bkg.setAlpha(ShowAnswerObserver.DIM);
                open(FullScreenFragment.newInstance("launcher", r.title, FullScreenFragment.EFFECT_SCALE));
                break;
            }
            case "launcher":
                vm.setState(EnigmaViewModel.STATE_INTRO, riddle);
                open(FullScreenFragment.newInstance("intro", riddle.story, FullScreenFragment.EFFECT_TYPER));
                break;
            case "intro":
                vm.setState(EnigmaViewModel.STATE_PLAY, riddle);
                open(new EnigmaPlayFragment());
                break;
            case "img_mask":
                vm.openImage();
                break;
            case "complete":
                vm.setState(EnigmaViewModel.STATE_SOLVED, riddle);
                // solved, the picture behind the truth is no longer dimmed
                bkg.setAlpha(1f);
                titleLayout.announceForAccessibility(activity.getString(R.string.enigma_solved));
                open(new EnigmaResultFragment());
                break;
            default:
        }
    }

    /** The next page of a riddle; back from any of them to the list pops all ("game"). */
    private void open(Fragment page) {
        activity.getSupportFragmentManager().beginTransaction().addToBackStack("game")
                .replace(android.R.id.primary, page, null).commit();
    }
}
