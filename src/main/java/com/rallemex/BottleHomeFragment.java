package com.rallemex;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import bottleui.SlotInitTask;

import com.bumptech.glide.Glide;
import com.velbetro.sayhi.AppConfig;
import com.velbetro.sayhi.bottle.R;

import java.util.Random;

/**
 * The sea: two bottle slots, each holding a bottle from its time on (a tap picks one up, by the
 * gender filter, and the slot waits PICK_WAIT for the next), and the button to throw a bottle.
 */
public final class BottleHomeFragment extends Fragment {

    /** How long a slot stays empty after its bottle was picked up. */
    public static final long PICK_WAIT = 60000L;

    private ImageView slot1;
    private ImageView slot2;
    private volatile boolean picking;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottle_fragment_home, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        Glide.with(this).load(BottleData.backgroundImage).into((ImageView) view.findViewById(R.id.iv_sea));
        slot1 = view.findViewById(R.id.slot_1);
        slot2 = view.findViewById(R.id.slot_2);
        slot1.setOnClickListener(v -> pick(1));
        slot2.setOnClickListener(v -> pick(2));
        view.findViewById(R.id.btn_throw).setOnClickListener(v -> {
            final Bundle args = new Bundle();
            args.putBoolean(Intent.EXTRA_KEY_EVENT, true);
            final Fragment edit = new BottleEditFragment();
            edit.setArguments(args);
            getParentFragmentManager().beginTransaction().addToBackStack("main")
                    .replace(R.id.main_content, edit, null).commit();
        });
        BottleActivity.readyTrigger.observe(getViewLifecycleOwner(), o -> view.post(this::placeSlots));
        // the chats are fetched so that the list button shows how many were answered
        new ViewModelProvider(requireActivity()).get(BottleActivity.BottleViewModel.class)
                .loadGroup(requireContext(), false, 1);
    }

    /** Shows each slot's bottle at its place if its time has come, and comes back when the next one's does. */
    private void placeSlots() {
        final View view = getView();
        if (view == null) return;
        final long now = System.currentTimeMillis();
        final long[] s1 = BottleActivity.readSlot1(requireContext());
        final long[] s2 = BottleActivity.readSlot2(requireContext());
        long next = Long.MAX_VALUE;
        for (Object[] slot : new Object[][]{{slot1, s1}, {slot2, s2}}) {
            final ImageView iv = (ImageView) slot[0];
            final long[] s = (long[]) slot[1];
            final boolean ready = s[0] >= 0 && s[1] <= now;
            iv.setVisibility(ready ? View.VISIBLE : View.INVISIBLE);
            final View parent = (View) iv.getParent();
            iv.setTranslationX(parent.getWidth() * s[0] / 100f);
            if (s[0] >= 0 && !ready) next = Math.min(next, s[1] - now);
        }
        if (next != Long.MAX_VALUE) view.postDelayed(this::placeSlots, next);
    }

    /** Picks up the bottle of a slot: its page opens, or "none" shows when the sea has none for the filter. */
    private void pick(final int slot) {
        final long[] s = slot == 1 ? BottleActivity.readSlot1(requireContext())
                : BottleActivity.readSlot2(requireContext());
        if (picking || s[1] > System.currentTimeMillis()) return;
        picking = true;
        final int gender = BottleData.getGender();
        AppConfig.executor.execute(() -> {
            final BottleData.BottleRequest req = new BottleData.BottleRequest("pick", "g", String.valueOf(gender));
            final int code = req.getJSONResult();
            final BottleData.Bottle bottle = code == 0 ? req.getBottle() : null;
            final View view = getView();
            if (view == null) {
                picking = false;
                return;
            }
            view.post(() -> {
                picking = false;
                if (getView() == null) return;
                if (bottle == null) {
                    Toast.makeText(requireContext(), code == 102 ? R.string.bottle_none
                            : R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
                    return;
                }
                final int place = SlotInitTask.place(new Random());
                final long next = System.currentTimeMillis() + PICK_WAIT;
                if (slot == 1) {
                    BottleActivity.writeSlot1(requireContext(), place, next);
                } else {
                    BottleActivity.writeSlot2(requireActivity(), place, next);
                }
                placeSlots();
                final Bundle result = new Bundle();
                result.putString("json", bottle.content);
                result.putString("uid", bottle.profile == null ? null : bottle.profile.id);
                getParentFragmentManager().setFragmentResult("view", result);
            });
        });
    }
}
