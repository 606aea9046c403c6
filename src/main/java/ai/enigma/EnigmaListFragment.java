package ai.enigma;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.velbetro.sayhi.R;

import java.util.ArrayList;

/** The riddles by title; a tap answers "start" with the riddle's place ("i"). */
public final class EnigmaListFragment extends Fragment {

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container,
            @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.enigma_fragment_list, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        final ListView list = view.findViewById(android.R.id.list);
        final ArrayAdapter<String> adapter = new ArrayAdapter<>(requireContext(),
                android.R.layout.simple_list_item_1, new ArrayList<>());
        list.setAdapter(adapter);
        EnigmaViewModel.of(requireActivity()).getRiddles().observe(getViewLifecycleOwner(), riddles -> {
            adapter.clear();
            for (Riddle r : riddles) adapter.add(r.title);
        });
        list.setOnItemClickListener((parent, v, position, id) -> {
            final Bundle result = new Bundle();
            result.putInt("i", position);
            getParentFragmentManager().setFragmentResult("start", result);
        });
    }
}
