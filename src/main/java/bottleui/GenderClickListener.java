package bottleui;

import android.app.Activity;
import android.view.View;
import android.widget.Toast;

import androidx.lifecycle.MutableLiveData;

import com.rallemex.BottleData;

/** The gender button: whose bottles are picked up next, in turn either, men's, women's; kept per account. */
public final class GenderClickListener implements View.OnClickListener {
    private final Activity activity;
    private final MutableLiveData<Integer> gender;

    public GenderClickListener(Activity activity, MutableLiveData<Integer> gender) {
        this.activity = activity;
        this.gender = gender;
    }

    @Override
    public void onClick(View v) {
        final int next;
        switch (BottleData.getGender()) {
            case BottleData.GENDER_EITHER:
                next = BottleData.GENDER_MALE;
                break;
            case BottleData.GENDER_MALE:
                next = BottleData.GENDER_FEMALE;
                break;
            default:
                next = BottleData.GENDER_EITHER;
        }
        BottleData.setGender(activity, next);
        gender.setValue(next);
        Toast.makeText(activity, GenderObserver.label(next), Toast.LENGTH_SHORT).show();
    }
}
