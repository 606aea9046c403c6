package com.rallemex;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.bottle.R;

/**
 * Writing a bottle: its text (EXTRA_TEXT fills it) is thrown into the sea; empty text is refused.
 * Thrown, it answers "edit" (back to the sea) when EXTRA_KEY_EVENT is set (opened from the sea),
 * else "exit" (the screen was opened to throw a shared text).
 */
public final class BottleEditFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottle_fragment_edit, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final Bundle args = getArguments();
        final EditText text = view.findViewById(R.id.edit_text);
        if (savedInstanceState == null && args != null && args.getString(Intent.EXTRA_TEXT) != null) {
            text.setText(args.getString(Intent.EXTRA_TEXT));
        }
        final boolean fromSea = args != null && args.getBoolean(Intent.EXTRA_KEY_EVENT);
        final View send = view.findViewById(R.id.btn_send);
        send.setOnClickListener(v -> {
            final String t = text.getText().toString().trim();
            if (TextUtils.isEmpty(t)) {
                Toast.makeText(requireContext(), R.string.bottle_empty, Toast.LENGTH_SHORT).show();
                return;
            }
            send.setEnabled(false);
            AppConfig.executor.execute(() -> {
                final int code = new BottleData.BottleRequest("throw", "t", t).getJSONResult();
                send.post(() -> {
                    if (getView() == null) return;
                    send.setEnabled(true);
                    if (code != 0) {
                        Toast.makeText(requireContext(), R.string.error_network_not_available,
                                Toast.LENGTH_SHORT).show();
                        return;
                    }
                    final Bundle result = new Bundle();
                    result.putInt("r", code);
                    getParentFragmentManager().setFragmentResult(fromSea ? "edit" : "exit", result);
                });
            });
        });
    }
}
