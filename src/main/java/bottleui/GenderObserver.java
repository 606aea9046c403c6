package bottleui;

import android.widget.ImageView;

import androidx.lifecycle.Observer;

import com.rallemex.BottleData;
import com.velbetro.sayhi.R;

/** Shows the gender filter on the gender button. */
public final class GenderObserver implements Observer<Integer> {
    private final ImageView button;

    public GenderObserver(ImageView button) {
        this.button = button;
    }

    @Override
    public void onChanged(Integer gender) {
        if (gender == null) return;
        button.setImageResource(gender == BottleData.GENDER_MALE ? R.drawable.profile_gender_male
                : gender == BottleData.GENDER_FEMALE ? R.drawable.profile_gender_female
                : R.drawable.img_gender_filter_big);
        button.setContentDescription(button.getContext().getString(label(gender)));
    }

    /** The words for a gender filter. */
    static int label(int gender) {
        return gender == BottleData.GENDER_MALE ? R.string.gender_male
                : gender == BottleData.GENDER_FEMALE ? R.string.gender_female : R.string.gender_either;
    }
}
