package b;

import android.view.View;

import androidx.lifecycle.MutableLiveData;

/** The riddle game's picture, tapped (action 1): the page comes back over it. */
public final class OnRiddlePictureClick implements View.OnClickListener {
    private final MutableLiveData<Boolean> showAnswer;
    private final int action;

    public OnRiddlePictureClick(MutableLiveData<Boolean> showAnswer, int action) {
        this.showAnswer = showAnswer;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 1 && Boolean.TRUE.equals(showAnswer.getValue())) showAnswer.setValue(false);
    }
}
