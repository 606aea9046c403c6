package com.renlevik.mbti;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.mbti.R;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The quiz's questions, one at a time. A question's name starts with its pair of letters ("EI1"):
 * agreeing counts for the first letter, disagreeing for the second; after the last one the type
 * (the letter with more votes of each pair, the first on a tie) goes to the host as "result".
 */
public class QuestionFragment extends Fragment {

    private static final String[] PAIRS = {"EI", "SN", "TF", "JP"};
    private final int[] votes = new int[PAIRS.length];
    private int index;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mbti_fragment_question, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final MainActivity.QuizViewModel vm = MainActivity.QuizViewModel.getInstance(requireActivity());
        final ArrayList<String> items = vm.items.getValue();
        final HashMap<String, String> texts = vm.itemMap.getValue();
        final TextView question = view.findViewById(android.R.id.text1);
        final ProgressBar progress = view.findViewById(android.R.id.progress);
        progress.setProgressDrawable(MainActivity.createProgressDrawable(requireContext(),
                android.R.color.holo_green_light, android.R.color.darker_gray));
        progress.setMax(items.size());
        final Runnable show = () -> {
            question.setText(texts.get(items.get(index)));
            progress.setProgress(index);
        };
        final View.OnClickListener answer = v -> {
            final String name = items.get(index);
            for (int i = 0; i < PAIRS.length; i++) {
                if (name.startsWith(PAIRS[i])) {
                    votes[i] += v.getId() == android.R.id.button1 ? 1 : -1;
                }
            }
            if (++index < items.size()) {
                show.run();
                return;
            }
            final StringBuilder type = new StringBuilder();
            for (int i = 0; i < PAIRS.length; i++) {
                type.append(PAIRS[i].charAt(votes[i] >= 0 ? 0 : 1));
            }
            final Bundle b = new Bundle();
            b.putString("r", type.toString());
            getParentFragmentManager().setFragmentResult("result", b);
        };
        view.findViewById(android.R.id.button1).setOnClickListener(answer);
        view.findViewById(android.R.id.button2).setOnClickListener(answer);
        show.run();
    }
}
