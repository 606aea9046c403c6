package ai.enigma;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;

import ai.enigma.custom.HTextView;

import com.velbetro.sayhi.R;

/** A riddle solved: how many wrong guesses it took (evaporating in), then the truth (drawn in lines); back to the list. */
public final class EnigmaResultFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enigma_fragment_result, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final EnigmaViewModel vm = EnigmaViewModel.of(requireActivity());
        final Riddle riddle = vm.getRiddle();
        if (riddle == null) return;
        final HTextView summary = view.findViewById(R.id.text_summary);
        final HTextView truth = view.findViewById(R.id.text_truth);
        final int wrong = vm.getWrongGuesses();
        summary.setCompletionListener((TextAnimationListener) v -> truth.animateText(riddle.truth));
        view.post(() -> summary.animateText(getResources().getQuantityString(R.plurals.enigma_solved_after, wrong, wrong)));
        view.findViewById(R.id.btn_list).setOnClickListener(v -> getParentFragmentManager()
                .popBackStack("game", FragmentManager.POP_BACK_STACK_INCLUSIVE));
    }
}
