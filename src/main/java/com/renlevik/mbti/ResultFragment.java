package com.renlevik.mbti;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.mbti.R;

import java.util.HashMap;

/** The quiz's result: the type ("r"), its description from the strings file, and a retry button. */
public class ResultFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.mbti_fragment_result, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final String type = requireArguments().getString("r");
        final HashMap<String, String> texts =
                MainActivity.QuizViewModel.getInstance(requireActivity()).itemMap.getValue();
        ((TextView) view.findViewById(android.R.id.text1)).setText(type);
        ((TextView) view.findViewById(android.R.id.text2)).setText(texts == null ? null : texts.get(type));
        view.findViewById(android.R.id.button1).setOnClickListener(
                v -> getParentFragmentManager().setFragmentResult("retry", new Bundle()));
    }
}
