package com.renlevik.plugin.voicemate;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.fragment.app.Fragment;

import java.util.ArrayList;

/** The voice mate's main page: the chat history's lines, or a word that there are none. */
public class BuddyListObserver extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(com.velbetro.sayhi.voicemate.R.layout.voice_mate_list, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        final ListView list = view.findViewById(android.R.id.list);
        list.setEmptyView(view.findViewById(android.R.id.empty));
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(), android.R.layout.simple_list_item_1);
        list.setAdapter(adapter);
        VoiceMateState.stateData.observe(getViewLifecycleOwner(), (ArrayList<String> lines) -> {
            adapter.clear();
            if (lines != null) {
                adapter.addAll(lines);
            }
        });
    }
}
