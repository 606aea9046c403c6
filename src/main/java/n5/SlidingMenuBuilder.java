package n5;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.slidingmenu.lib.SlidingMenu;
import com.velbetro.sayhi.messageboard.R;

/** Puts the board's side menu (its list is R.id.listmenu) over a screen, hidden. */
public final class SlidingMenuBuilder {

    private final Activity activity;

    public SlidingMenuBuilder(Activity activity) {
        this.activity = activity;
    }

    public SlidingMenu build() {
        SlidingMenu menu = new SlidingMenu(activity);
        LayoutInflater.from(activity).inflate(R.layout.bbs_sliding_menu, menu, true);
        activity.addContentView(menu, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        return menu;
    }
}
