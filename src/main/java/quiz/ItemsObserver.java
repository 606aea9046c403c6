package quiz;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;

import java.util.ArrayList;

/**
 * On the quiz's intro page: once the questions arrive the progress view goes; with a result given by
 * the launching intent ("r") the page asks at once to show it ("show").
 */
public final class ItemsObserver implements Observer<ArrayList<String>> {

    private final Fragment fragment;
    private final View progress;
    private final String result;

    public ItemsObserver(Fragment fragment, View progress, String result) {
        this.fragment = fragment;
        this.progress = progress;
        this.result = result;
    }

    @Override
    public void onChanged(ArrayList<String> items) {
        if (items == null) {
            return;
        }
        progress.setVisibility(View.GONE);
        if (items.isEmpty()) {
            Toast.makeText(fragment.requireContext(), com.velbetro.sayhi.R.string.error_network_not_available, Toast.LENGTH_SHORT).show();
        } else if (result != null) {
            final Bundle b = new Bundle();
            b.putString("r", result);
            fragment.getParentFragmentManager().setFragmentResult("show", b);
        }
    }
}
