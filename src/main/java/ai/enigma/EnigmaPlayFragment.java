package ai.enigma;

import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import ai.enigma.custom.HTextView;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.R;

/**
 * Playing a riddle: its story and picture (a tap answers "img_mask") and a box for the guess. A
 * right guess answers "complete"; a wrong one is counted and the host answers it (faded in) with
 * "no" and the next hint, or "no" alone once the hints are spent.
 */
public final class EnigmaPlayFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enigma_fragment_play, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final EnigmaViewModel vm = EnigmaViewModel.of(requireActivity());
        final Riddle riddle = vm.getRiddle();
        if (riddle == null) return;
        ((TextView) view.findViewById(android.R.id.text1)).setText(riddle.story);
        final ImageView picture = view.findViewById(R.id.iv_picture);
        // as a Uri: Glide's own loaders read the bundled picture, the app's String loader takes web addresses only
        Glide.with(this).load(riddle.image == null ? null : Uri.parse(riddle.image)).into(picture);
        picture.setOnClickListener(v -> getParentFragmentManager().setFragmentResult("img_mask", new Bundle()));
        final EditText guess = view.findViewById(R.id.edit_text);
        final String shared = vm.takeText();
        if (shared != null) guess.setText(shared);
        final HTextView reply = view.findViewById(R.id.text_reply);
        view.findViewById(R.id.btn_guess).setOnClickListener(v -> {
            final String g = guess.getText().toString().trim();
            if (TextUtils.isEmpty(g)) return;
            if (riddle.isSolvedBy(g)) {
                getParentFragmentManager().setFragmentResult("complete", new Bundle());
                return;
            }
            final String hint = riddle.hint(vm.addWrongGuess());
            reply.animateText(hint == null ? getString(R.string.enigma_no)
                    : getString(R.string.enigma_no_hint, hint));
            guess.setText("");
        });
    }
}
