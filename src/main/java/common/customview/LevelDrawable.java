package common.customview;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;

import com.velbetro.sayhi.R;

/** The VIP level badge background: it blinks between the level colour and the VIP colour. */
public class LevelDrawable extends AnimationDrawable {

    public LevelDrawable(Context context) {
        addFrame(context.getResources().getDrawable(R.drawable.level_bg), 500);
        addFrame(context.getResources().getDrawable(R.drawable.status_icon_alt), 500);
        setOneShot(false);
    }
}
