package quiz;

import android.os.Bundle;
import android.view.View;

import androidx.fragment.app.Fragment;

import com.renlevik.mbti.MainActivity;

import java.util.ArrayList;

/** The intro page's start button: once the questions are there, asks the host to start ("start"). */
public final class StartClickListener implements View.OnClickListener {

    private final Fragment fragment;
    private final MainActivity.QuizViewModel vm;

    public StartClickListener(Fragment fragment, MainActivity.QuizViewModel vm) {
        this.fragment = fragment;
        this.vm = vm;
    }

    @Override
    public void onClick(View v) {
        final ArrayList<String> items = vm.items.getValue();
        if (items != null && !items.isEmpty()) {
            fragment.getParentFragmentManager().setFragmentResult("start", new Bundle());
        }
    }
}
