package match;

import android.app.Activity;
import android.view.View;

import androidx.viewpager.widget.ViewPager;

/** Turns the pager's sideways paging into up-and-down paging: each page slides in from below. */
public final class PageTransformer implements ViewPager.PageTransformer {

    private final Activity activity;

    public PageTransformer(Activity activity) {
        this.activity = activity;
    }

    @Override
    public void transformPage(View page, float position) {
        page.setTranslationX(page.getWidth() * -position);
        page.setTranslationY(position * page.getHeight());
        page.setAlpha(position <= -1 || position >= 1 ? 0f : 1f);
    }
}
