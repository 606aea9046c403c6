package live.aha.ui;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

/**
 * The strip of effect choices a call screen shows over its bottom bar; toggle shows or hides it.
 */
public class EffectPopup extends PopupWindow {

    private final View anchor;
    protected final LinearLayout content;

    public EffectPopup(Context context, View anchor) {
        super(context);
        this.anchor = anchor;
        content = new LinearLayout(context);
        content.setOrientation(LinearLayout.HORIZONTAL);
        setContentView(content);
        setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
        setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    public void toggle() {
        if (isShowing()) {
            dismiss();
        } else {
            showAtLocation(anchor, Gravity.BOTTOM, 0, 0);
        }
    }
}
