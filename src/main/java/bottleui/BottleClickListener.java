package bottleui;

import android.app.Activity;
import android.view.View;

import androidx.appcompat.widget.Toolbar;
import androidx.core.graphics.Insets;
import androidx.lifecycle.Observer;

import com.velbetro.sayhi.bottle.R;

/**
 * Keeps the screen's views clear of the system bars and the keyboard as the insets change: the
 * toolbar below the status bar, the pages and the three buttons above the navigation bar or keyboard.
 */
public final class BottleClickListener implements Observer<Insets> {
    private final View[] buttons;
    private final Toolbar toolbar;
    private final View content;

    public BottleClickListener(Activity activity, View listButton, View exitButton, View genderButton,
            Toolbar toolbar, View root) {
        this.buttons = new View[]{listButton, exitButton, genderButton};
        this.toolbar = toolbar;
        this.content = root.findViewById(R.id.main_content);
    }

    @Override
    public void onChanged(Insets insets) {
        if (insets == null) return;
        toolbar.setPadding(toolbar.getPaddingLeft(), insets.top, toolbar.getPaddingRight(),
                toolbar.getPaddingBottom());
        content.setPadding(insets.left, 0, insets.right, insets.bottom);
        for (View b : buttons) b.setTranslationY(-insets.bottom);
    }
}
