package com.rallemex;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import com.velbetro.sayhi.bottle.R;

import java.util.ArrayList;

import org.json.JSONArray;

import storage.BottleStore;

/**
 * The bottle chats: the bottles this account picked up and its own bottles that were answered,
 * newest first, fetched anew each time the page shows (more as the list reaches its end). A tap
 * answers "blist" with the bottle selected in the view model.
 */
public final class BottleChatsFragment extends Fragment {

    private final ArrayList<BottleData.Bottle> items = new ArrayList<>();
    private BottleActivity.BottleViewModel vm;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.bottle_fragment_chats, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        vm = new ViewModelProvider(requireActivity()).get(BottleActivity.BottleViewModel.class);
        final ListView list = view.findViewById(android.R.id.list);
        final View empty = view.findViewById(android.R.id.empty);
        final View progress = view.findViewById(android.R.id.progress);
        final Adapter adapter = new Adapter();
        list.setAdapter(adapter);
        list.setOnItemClickListener((parent, v, position, id) -> {
            vm.setSelected(items.get(position));
            final Bundle result = new Bundle();
            result.putString("k", items.get(position).id);
            getParentFragmentManager().setFragmentResult("blist", result);
        });
        list.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView v, int state) {
            }

            @Override
            public void onScroll(AbsListView v, int first, int visible, int total) {
                if (total > 0 && first + visible >= total) vm.loadGroup(requireContext(), true, 1);
            }
        });
        vm.clear();
        vm.getItems().observe(getViewLifecycleOwner(), bottles -> {
            items.clear();
            items.addAll(bottles);
            adapter.notifyDataSetChanged();
        });
        vm.getStatus().observe(getViewLifecycleOwner(), status -> {
            progress.setVisibility(status[0] == 1 ? View.VISIBLE : View.GONE);
            empty.setVisibility(status[0] == 0 && items.isEmpty() ? View.VISIBLE : View.GONE);
        });
        vm.loadGroup(requireContext(), false, 1);
    }

    /** The last words of a bottle: its last answer, or its own text while unanswered. */
    static String lastWords(BottleData.Bottle b) {
        final JSONArray m = b.messages();
        return m.length() > 0 ? m.optJSONObject(m.length() - 1).optString("t") : b.text();
    }

    private final class Adapter extends BaseAdapter {
        @Override
        public int getCount() {
            return items.size();
        }

        @Override
        public Object getItem(int position) {
            return items.get(position);
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            final View row = convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                    .inflate(android.R.layout.simple_list_item_2, parent, false);
            final BottleData.Bottle b = items.get(position);
            final BottleData.Profile p = b.profile;
            final TextView name = row.findViewById(android.R.id.text1);
            final TextView words = row.findViewById(android.R.id.text2);
            final boolean unread = BottleStore.getInstance(parent.getContext()).isUnread(b.id);
            name.setText((unread ? "\u25CF " : "") + (p == null ? "" : p.name));
            words.setText(lastWords(b));
            return row;
        }
    }
}
