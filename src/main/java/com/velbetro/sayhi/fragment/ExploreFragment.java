package com.velbetro.sayhi.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;

import app.adapter.PluginListAdapter;

/**
 * The explore page of ExploreMainActivity: the grid of common plug-ins from the server; a tap
 * opens the plug-in, or asks to download it when it is not installed.
 */
public class ExploreFragment extends Fragment {

    private PluginListAdapter adapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final AppCompatActivity activity = (AppCompatActivity) getActivity();
        final GridView grid = new GridView(activity);
        grid.setNumColumns(GridView.AUTO_FIT);
        grid.setColumnWidth((int) (96 * getResources().getDisplayMetrics().density));
        // tab 0: the common plug-ins, with nothing held back
        adapter = new PluginListAdapter(activity, 0, null);
        grid.setAdapter(adapter);
        grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                adapter.getPlugin(position).openPlugin(getActivity());
            }
        });
        return grid;
    }
}
