package match;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.view.View;
import android.view.ViewGroup;

import com.velbetro.sayhi.R;

import java.util.Random;

/** The look of the flip screen's pages: their theme colours, their gradient and their room for the bars. */
public final class MainThreadEvent {

    /** Background, the gradient's two ends and the text colour of each theme. */
    private static final int[][] THEMES = {
            {0xFF263238, 0xFF37474F, 0xFF102027, Color.WHITE},
            {0xFF4A148C, 0xFF6A1B9A, 0xFF38006B, Color.WHITE},
            {0xFF0D47A1, 0xFF1565C0, 0xFF002171, Color.WHITE},
            {0xFFFFF3E0, 0xFFFFE0B2, 0xFFFFCC80, 0xFF3E2723},
    };
    private static final Random RANDOM = new Random();

    private MainThreadEvent() {
    }

    /** One theme's colours, picked at random: [0] background, [1] and [2] the gradient, [3] the text. */
    public static int[] getThemeColors() {
        return THEMES[RANDOM.nextInt(THEMES.length)].clone();
    }

    /** Keeps the page's content clear of the screen's top bar and bottom bar. */
    public static void applyLayout(Activity activity, ViewGroup page) {
        final View top = activity.findViewById(R.id.layout_topbar);
        final View bottom = activity.findViewById(R.id.layout_bottom);
        page.setPadding(0, top == null ? 0 : top.getHeight(), 0, bottom == null ? 0 : bottom.getHeight());
    }

    /** The selected page's background fades from one colour to the other, top to bottom. */
    public static void applyGradient(Activity activity, ViewGroup page, int from, int to) {
        page.setBackground(new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, new int[]{from, to}));
    }
}
