package gf;

import android.view.View;

import androidx.camera.core.ImageCapture;
import androidx.lifecycle.MutableLiveData;

import com.velbetro.sayhi.profile.MatchActivity;

import common.utils.NavigationUtils;

/**
 * A screen's button by action: 1 switches the dynamic avatar's flash on or off, 3 closes the match
 * screen without sending.
 */
public final class ScreenButtonClickListener implements View.OnClickListener {

    private final MatchActivity activity;
    private final MutableLiveData<Integer> flashMode;
    private final int action;

    public ScreenButtonClickListener(MatchActivity activity, int action) {
        this.activity = activity;
        this.flashMode = null;
        this.action = action;
    }

    public ScreenButtonClickListener(MutableLiveData<Integer> flashMode, int action) {
        this.activity = null;
        this.flashMode = flashMode;
        this.action = action;
    }

    @Override
    public void onClick(View v) {
        if (action == 1) {
            final Integer mode = flashMode.getValue();
            flashMode.setValue(mode != null && mode == ImageCapture.FLASH_MODE_ON
                    ? ImageCapture.FLASH_MODE_OFF : ImageCapture.FLASH_MODE_ON);
        } else if (action == 3) {
            NavigationUtils.finishActivity(activity);
        }
    }
}
