package ui;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ai.enigma.TextAnimationListener;
import ai.enigma.custom.HTextView;
import ai.enigma.custom.ScaleTextView;
import ai.enigma.custom.TyperTextView;

import com.velbetro.sayhi.R;

/**
 * A riddle page without the title bar: one text ("text") told with an effect ("effect": the title
 * scaled in, the story typed out); a tap answers the page's key ("key").
 */
public final class FullScreenFragment extends Fragment {

    public static final int EFFECT_SCALE = 0, EFFECT_TYPER = 1;

    private HTextView textView;
    private boolean told;

    public static FullScreenFragment newInstance(String key, String text, int effect) {
        final Bundle args = new Bundle();
        args.putString("key", key);
        args.putString("text", text);
        args.putInt("effect", effect);
        final FullScreenFragment f = new FullScreenFragment();
        f.setArguments(args);
        return f;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enigma_fragment_full, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final Bundle args = requireArguments();
        textView = args.getInt("effect") == EFFECT_TYPER ? new TyperTextView(requireContext(), null)
                : new ScaleTextView(requireContext(), null);
        textView.setTextColor(0xFFFFFFFF);
        textView.setTextSize(args.getInt("effect") == EFFECT_TYPER ? 18 : 28);
        textView.setGravity(Gravity.CENTER);
        final ViewGroup box = view.findViewById(R.id.layout_text);
        box.addView(textView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER));
        final View hint = view.findViewById(R.id.tv_hint);
        textView.setCompletionListener((TextAnimationListener) v -> {
            told = true;
            hint.setVisibility(View.VISIBLE);
        });
        view.setOnClickListener(v -> getParentFragmentManager().setFragmentResult(args.getString("key"), new Bundle()));
        view.post(() -> textView.animateText(args.getString("text", "")));
    }

    /** Whether the text has been told in full. */
    public boolean isTold() {
        return told;
    }

    public HTextView getTextView() {
        return textView;
    }
}
