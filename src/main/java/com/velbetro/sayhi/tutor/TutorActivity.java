/*
 * Shows a four-page swipeable tutorial whose pages play scripted animations. Each page object
 * creates its view whenever the pager instantiates it, starts its animation chain in
 * onViewAttached and undoes it in onViewDetached. The adapter keeps the live views by position.
 * When the pager comes to rest on a different page, the other live pages are reset and the current
 * one is started; the first page is started once by a posted runnable. The back key needs two
 * presses within six seconds, while the skip menu item and the last page's start button finish at
 * once.
 */
package com.velbetro.sayhi.tutor;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.util.SparseArray;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.TextSwitcher;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import androidx.appcompat.widget.Toolbar;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import app.ui.widget.ItemViewLifecycle;

import com.melrabex.chatroulette.plugin.ThemeUtils;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.SwipeActionBarActivity;

import common.customview.ActionBarView;
import common.customview.MenuView;
import common.customview.PagerIndicatorWaterView;
import common.customview.SpeakerImageView;
import common.utils.AppUtils;
import common.utils.Navigator;

public class TutorActivity extends SwipeActionBarActivity {

    /**
     * Time of the last back press that showed the quit toast, in ms since the epoch; 0 means none
     * is pending, so the next press counts as a first press.
     */
    private long lastBackPressTime = 0;

    /**
     * Adapter that builds each page from its ItemViewLifecycle object and remembers the views
     * currently in the pager, so the activity can start and reset pages by position.
     */
    private static class GuidePagerAdapter extends PagerAdapter {

        /**
         * Indexed by pager position: 0 map, 1 voice, 2 group, 3 identity; the order here is the
         * order the user swipes through.
         */
        private final ItemViewLifecycle[] pages;
        /**
         * Views currently instantiated, keyed by position; instantiateItem adds entries and
         * destroyItem removes them, so only pages the pager keeps alive are present.
         */
        private final SparseArray<View> views;
        private final LayoutInflater inflater;
        /**
         * Listener wired to the last page's start button in instantiateItem.
         */
        private final View.OnClickListener clickListener;

        public GuidePagerAdapter(Context ctx, View.OnClickListener listener) {
            inflater = LayoutInflater.from(ctx);
            views = new SparseArray<View>(5);
            pages = new ItemViewLifecycle[]{
                    new MapPage(),
                    new VoicePage(),
                    new GroupPage(),
                    new IdentityPage()
            };
            this.clickListener = listener;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Dropping the entry keeps later resets and starts from touching a view the pager has
            // discarded.
            container.removeView((View) object);
            views.delete(position);
        }

        @Override
        public int getCount() {
            return pages.length;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // A new view is inflated each time the pager instantiates this position, while the
            // page object itself is reused.
            final View view = pages[position].createView(inflater, container);
            views.append(position, view);
            container.addView(view);
            final int count = pages.length;
            // With four pages only position 3, the identity page, gets the listener, so its layout
            // must contain R.id.start_btn.
            if (position == count - 1) {
                view.findViewById(R.id.start_btn).setOnClickListener(clickListener);
            }
            // The view itself is the pager's key object, which isViewFromObject matches by
            // identity.
            return view;
        }

        @Override
        public boolean isViewFromObject(View arg0, Object arg1) {
            return (arg0 == arg1);
        }

        /**
         * Calls onViewDetached for every live page except selectedPage, so views the pager keeps
         * alive beside the current page replay from the start when shown again. Example: live keys
         * 0, 1, 2 with selectedPage 1 resets pages 0 and 2.
         */
        public void resetOtherPages(int selectedPage) {
            final int size = views.size();
            for (int i = 0; i < size; i++) {
                final int pos = views.keyAt(i);
                if (pos != selectedPage) {
                    final View view = views.get(pos);
                    pages[pos].onViewDetached(view);
                }
            }
        }

        /**
         * pos must currently be instantiated; otherwise SparseArray.get yields null and that null
         * is what the page receives.
         */
        public void startPageAnimation(int pos) {
            final View view = views.get(pos);
            pages[pos].onViewAttached(view);
        }

    }

    /**
     * No-op Animation.AnimationListener, so the page listeners override only the callbacks they
     * need.
     */
    static class SimpleAnimationListener implements Animation.AnimationListener {

        @Override
        public void onAnimationEnd(Animation animation) {
        }

        @Override
        public void onAnimationRepeat(Animation animation) {

        }

        @Override
        public void onAnimationStart(Animation animation) {

        }

    }

    /**
     * Map page: the menu fades in, the menu runs its own animation, then the map appears and two
     * dots slide in, ending with the alternating hint.
     */
    static class MapPage implements ItemViewLifecycle {

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            // attachToRoot is false because instantiateItem adds the view to the container itself.
            final View view = inflater.inflate(R.layout.tutor_map, container, false);
            final TextSwitcher textSwitcher = (TextSwitcher) view.findViewById(R.id.tv_map_hint);
            // The factory creates the switcher's child TextViews, white, 12 sp and centred
            // horizontally; setText on the switcher shows text in the next of them.
            textSwitcher.setFactory(new ViewSwitcher.ViewFactory() {
                @Override
                public View makeView() {
                    TextView textView = new TextView(container.getContext());
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    textView.setTextColor(Color.WHITE);
                    textView.setTextSize(12);
                    return textView;
                }
            });
            Context context = container.getContext();
            // These fades play each time the hint toggle swaps the text.
            textSwitcher.setInAnimation(context, android.R.anim.fade_in);
            textSwitcher.setOutAnimation(context, android.R.anim.fade_out);
            return view;
        }

        /**
         * Hides the hint and the menu, then fades the menu in after a 500 ms offset;
         * MapMenuAnimListener continues the chain when that fade ends.
         */
        @Override
        public void onViewAttached(final View me) {
            final ImageView red = (ImageView) me.findViewById(R.id.iv_map_red);
            final ImageView blue = (ImageView) me.findViewById(R.id.iv_map_blue);
            final MenuView menuView = (MenuView) me.findViewById(R.id.menu_view);
            final View bkgMap = me.findViewById(R.id.bkg_map);

            final TextSwitcher hintSwitcher = (TextSwitcher) me.findViewById(R.id.tv_map_hint);
            hintSwitcher.setVisibility(View.INVISIBLE);
            menuView.setVisibility(View.INVISIBLE);
            final Animation closeMenuAnim = AnimationUtils.loadAnimation(me.getContext(), android.R.anim.fade_in);
            closeMenuAnim.setStartOffset(500);
            closeMenuAnim.setAnimationListener(new MapMenuAnimListener(
                    this, menuView, me, bkgMap, red, blue, hintSwitcher));
            menuView.startAnimation(closeMenuAnim);
        }

        /**
         * Returns the page to its state before attach: dots without drawables, map views and menu
         * hidden, and the repeating hint stopped.
         */
        @Override
        public void onViewDetached(View me) {
            final ImageView red = (ImageView) me.findViewById(R.id.iv_map_red);
            final ImageView blue = (ImageView) me.findViewById(R.id.iv_map_blue);
            final ImageView mapBkg = (ImageView) me.findViewById(R.id.iv_map_bkg);
            red.setImageDrawable(null);
            blue.setImageDrawable(null);
            mapBkg.setVisibility(View.INVISIBLE);

            me.findViewById(R.id.bkg_map).setVisibility(View.INVISIBLE);
            me.findViewById(R.id.menu_view).setVisibility(View.INVISIBLE);
            final View hintSwitcher = me.findViewById(R.id.tv_map_hint);
            // the tag holds the repeating hint toggle; stop it
            Runnable r = (Runnable) hintSwitcher.getTag();
            hintSwitcher.removeCallbacks(r);
            // The switcher is hidden now and once more after the messages already queued on it
            // have run.
            hintSwitcher.post(new Runnable() {

                @Override
                public void run() {
                    hintSwitcher.setVisibility(View.INVISIBLE);
                }

            });
            // Hidden here at once as well, without waiting for the posted runnable.
            hintSwitcher.setVisibility(View.INVISIBLE);
        }

        /**
         * Builds a new 700 ms slide from one parent height above the view down to its place. A
         * fresh object per call lets the blue dot carry its own start offset and listener without
         * changing red's.
         */
        static Animation createSlideAnimation(MapPage page) {
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f,
                    Animation.RELATIVE_TO_PARENT, -1.0f,
                    Animation.RELATIVE_TO_SELF, 0.0f);
            ta.setDuration(700);

            return ta;
        }

    }

    /**
     * Group page: the background fades in, the custom action bar runs its animation, and
     * GroupSlideEndCallback carries on from its end.
     */
    static class GroupPage implements ItemViewLifecycle {

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.tutor_group, container, false);
        }

        @Override
        public void onViewAttached(View me) {
            final ImageView leftIcon = (ImageView) me.findViewById(R.id.iv_group_left);
            final ImageView rightIcon = (ImageView) me.findViewById(R.id.iv_group_right);
            final ImageView bottomIcon = (ImageView) me.findViewById(R.id.iv_group_bottom);
            final ActionBarView actionBarView = (ActionBarView) me.findViewById(R.id.action_bar_view);
            final View bkg = me.findViewById(R.id.group_bkg);
            Animation viewFadeIn = AnimationUtils.loadAnimation(me.getContext(), android.R.anim.fade_in);
            // The background becomes visible only as its fade starts, since onViewDetached hid it.
            viewFadeIn.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    bkg.setVisibility(View.VISIBLE);
                }

            });
            bkg.startAnimation(viewFadeIn);
            actionBarView.setVisibility(View.VISIBLE);
            GroupSlideEndCallback gsec = new GroupSlideEndCallback(this, leftIcon, rightIcon, actionBarView, me, bottomIcon);
            // ActionBarView's own startAnimation takes the end callback that launches the three
            // icon slides.
            actionBarView.startAnimation(gsec);
        }

        /**
         * Clears the icons so their start listeners refill them on the next attach, and hides the
         * action bar, background and hint text.
         */
        @Override
        public void onViewDetached(View me) {
            ActionBarView actionBarView = (ActionBarView) me.findViewById(R.id.action_bar_view);
            ImageView leftIcon = (ImageView) me.findViewById(R.id.iv_group_left);
            final ImageView rightIcon = (ImageView) me.findViewById(R.id.iv_group_right);
            final ImageView bottomIcon = (ImageView) me.findViewById(R.id.iv_group_bottom);
            final View bkg = me.findViewById(R.id.group_bkg);
            leftIcon.setImageDrawable(null);
            rightIcon.setImageDrawable(null);
            bottomIcon.setImageDrawable(null);
            actionBarView.setVisibility(View.INVISIBLE);
            bkg.setVisibility(View.INVISIBLE);
            me.findViewById(R.id.tv_group_hint).setVisibility(View.INVISIBLE);
        }

    }

    /**
     * Identity page: 300 ms after attach, the background fades in and four icons slide down,
     * staggered 100 ms apart.
     */
    static class IdentityPage implements ItemViewLifecycle {

        /**
         * The pending delayed start, kept so onViewDetached can remove it.
         */
        private Runnable showStep;

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.tutor_identity, container, false);
        }

        @Override
        public void onViewAttached(View me) {
            // Assigned in the same expression that posts it, so showStep always names the most
            // recently scheduled start.
            me.postDelayed(showStep = new Runnable() {

                @Override
                public void run() {
                    showIdentityPage(IdentityPage.this, me);
                }

            }, 300);
        }

        /**
         * Run by showStep: fades in the identity background with an IdentityBackgroundListener. It
         * slides the three first-row icons in at 0, 100 and 200 ms with their drawables, and
         * slides the second-row icon in at 300 ms with an IdentityIconListener.
         */
        static void showIdentityPage(IdentityPage page, final View me) {

            final View bkg = me.findViewById(R.id.identity_bkg);
            final Animation fadeIn = AnimationUtils.loadAnimation(me.getContext(), android.R.anim.fade_in);
            fadeIn.setAnimationListener(new IdentityBackgroundListener(page, bkg));
            bkg.startAnimation(fadeIn);
            page.animateIcon(me, R.id.identy_r1c1, 0, R.drawable.zprofile_bind_mobile_normal);
            page.animateIcon(me, R.id.identy_r1c2, 100, R.drawable.zprofile_bind_weixin_normal);
            page.animateIcon(me, R.id.identy_r1c3, 200, R.drawable.zprofile_bind_weibo_normal);

            final ImageView iconView = (ImageView) me.findViewById(R.id.identy_r2c1);
            Animation anim = page.createSlideInAnimation(300);

            anim.setAnimationListener(new IdentityIconListener(page, iconView, me));
            iconView.startAnimation(anim);

            me.invalidate();
        }

        /**
         * Slides from one parent height above down to place in 600 ms after delay ms; with delay
         * 200 the icon moves from 200 to 800 ms after showStep runs.
         */
        private Animation createSlideInAnimation(int delay) {
            TranslateAnimation ta = new TranslateAnimation(
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F,
                    Animation.RELATIVE_TO_PARENT, -1.0F,
                    Animation.RELATIVE_TO_SELF, 0.0F);
            ta.setStartOffset(delay);
            ta.setDuration(600);
            return ta;
        }

        /**
         * Slides the ImageView with id pos in after delay ms and sets drawableRes only when its
         * slide starts, so the icon stays empty, as clearImage left it, until it moves.
         */
        private void animateIcon(View me, int pos, int delay, final int drawableRes) {
            final ImageView icon = (ImageView) me.findViewById(pos);
            final Animation anim1 = createSlideInAnimation(delay);
            anim1.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationStart(Animation animation) {
                    icon.setImageResource(drawableRes);
                }

            });
            icon.startAnimation(anim1);
        }

        /**
         * Empties all four icons, hides the background and the start button, and drops a start
         * that has not run yet.
         */
        @Override
        public void onViewDetached(View me) {
            final View startBtn = me.findViewById(R.id.start_btn);
            startBtn.setVisibility(View.VISIBLE);
            clearImage(me, R.id.identy_r1c1);
            clearImage(me, R.id.identy_r1c2);
            clearImage(me, R.id.identy_r1c3);
            clearImage(me, R.id.identy_r2c1);
            me.findViewById(R.id.identity_bkg).setVisibility(View.INVISIBLE);
            startBtn.setVisibility(View.INVISIBLE);
            // a page left within 300 ms must not start its animations after the reset
            me.removeCallbacks(showStep);
        }

        /**
         * Removes the ImageView's drawable so the icon is blank when the next attach begins.
         */
        private void clearImage(View rootView, int id) {
            ImageView iv = (ImageView) rootView.findViewById(id);
            iv.setImageDrawable(null);
        }

    }

    /**
     * Voice page: three timed steps after attach, at 800, 1200 and 1800 ms, build up the
     * microphone scene.
     */
    private static class VoicePage implements ItemViewLifecycle {

        /**
         * Kept so onViewDetached can cancel steps that have not run yet; each attach replaces
         * them.
         */
        private Runnable step800, step1200, step1800;

        @Override
        public View createView(LayoutInflater inflater, ViewGroup container) {
            return inflater.inflate(R.layout.tutor_voice, container, false);
        }

        @Override
        public void onViewAttached(final View me) {
            final View bkgImage = me.findViewById(R.id.iv_mic_bg);
            final SpeakerImageView mic = (SpeakerImageView) me.findViewById(R.id.iv_mic);
            final View bkgVoice = me.findViewById(R.id.bkg_voice);
            final ImageView ivMicBtn = (ImageView) me.findViewById(R.id.iv_mic_btn);
            final Animation fadeIn = AnimationUtils.loadAnimation(me.getContext(), android.R.anim.fade_in);
            // bkgVoice becomes visible only as its fade-in starts in the 800 ms step.
            fadeIn.setAnimationListener(new SimpleAnimationListener() {

                @Override
                public void onAnimationEnd(Animation v) {
                }

                @Override
                public void onAnimationStart(Animation animation) {
                    bkgVoice.setVisibility(View.VISIBLE);
                }
            });
            // Both start hidden; the 1200 ms step shows them.
            bkgImage.setVisibility(View.INVISIBLE);
            mic.setVisibility(View.INVISIBLE);
            // The steps are posted out of order, but each runs by its delay: 800, then 1200, then
            // 1800 ms.
            me.postDelayed(step800 = new Runnable() {

                @Override
                public void run() {
                    ivMicBtn.setBackgroundColor(-13322524);
                    bkgVoice.startAnimation(fadeIn);
                }

            }, 800);
            // At 1800 ms the mic button is hidden and the voice hint text fades in.
            me.postDelayed(step1800 = new Runnable() {
                @Override
                public void run() {
                    ivMicBtn.setVisibility(View.INVISIBLE);
                    final TextView tv = (TextView) me.findViewById(R.id.tv_voice_hint);
                    fadeInText(tv, 0);
                }

            }, 1800);
            // At 1200 ms the background image fades in and then runs R.anim.rotate, and the mic is
            // shown and starts speaking.
            me.postDelayed(step1200 = new Runnable() {

                @Override
                public void run() {
                    bkgImage.startAnimation(AnimationUtils.loadAnimation(me.getContext(), android.R.anim.fade_in));
                    bkgImage.setVisibility(View.VISIBLE);
                    final Animation rotateAnim = AnimationUtils.loadAnimation(me.getContext(), R.anim.rotate);
                    bkgImage.startAnimation(rotateAnim);
                    mic.setVisibility(View.VISIBLE);
                    mic.startSpeaking();
                }

            }, 1200);

            me.invalidate();
        }

        /**
         * Undoes every step: hides the scene, restores the mic button's transparent background and
         * visibility, stops the mic speaking, and removes steps still pending.
         */
        @Override
        public void onViewDetached(View me) {
            final ImageView ivMicBtn = (ImageView) me.findViewById(R.id.iv_mic_btn);
            final View bkgVoice = me.findViewById(R.id.bkg_voice);
            bkgVoice.setVisibility(View.INVISIBLE);
            ivMicBtn.setBackgroundColor(Color.TRANSPARENT);
            ivMicBtn.setVisibility(View.VISIBLE);
            final View bkgImage = me.findViewById(R.id.iv_mic_bg);
            // Stops the animation the 1200 ms step left running on the background image.
            bkgImage.clearAnimation();
            bkgImage.setVisibility(View.INVISIBLE);
            final SpeakerImageView mic = (SpeakerImageView) me.findViewById(R.id.iv_mic);
            mic.stopSpeaking();
            mic.setVisibility(View.INVISIBLE);
            me.findViewById(R.id.tv_voice_hint).setVisibility(View.INVISIBLE);
            me.removeCallbacks(step800);
            me.removeCallbacks(step1200);
            me.removeCallbacks(step1800);
        }

    }

    /**
     * Fades tv from alpha 0 to 1 over 500 ms and passes delay and tv to a FadeInTextListener; both
     * callers here pass delay 0.
     */
    static void fadeInText(TextView tv, int delay) {
        final AlphaAnimation aa = new AlphaAnimation(0, 1);
        aa.setDuration(500);
        aa.setAnimationListener(new FadeInTextListener(delay, tv));
        tv.startAnimation(aa);

    }

    /**
     * Sets up the toolbar, the pager with its adapter and the page indicator; the page-change
     * listener then drives page resets and starts.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ThemeUtils.inflateThemedLayout(this, R.layout.tutor);

        Toolbar toolbar = (Toolbar) findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toolbar.setLogo(ThemeUtils.getActionBarIcon(this));
        toolbar.setTitle(R.string.slide_to_introduction);
        // No up arrow; leaving goes through back, skip or the start button.
        getSupportActionBar().setDisplayHomeAsUpEnabled(false);

        final ViewPager pager = (ViewPager) findViewById(R.id.guide_content);

        // FinishClickListener ends the activity from the last page's start button.
        final GuidePagerAdapter adapter = new GuidePagerAdapter(this, new FinishClickListener(this));
        pager.setAdapter(adapter);
        final PagerIndicatorWaterView indicator = (PagerIndicatorWaterView) findViewById(R.id.vp_indicator);
        // Must equal the adapter's four pages for the indicator to match the pager.
        indicator.setPageCount(4);
        pager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {

            // -1 means no page has been handled yet, so the first idle state always resets and
            // starts.
            private int lastSelectedPage = -1;

            @Override
            public void onPageScrollStateChanged(int position) {
                // Reset and animation run only for a 0 argument, and only when pager.getCurrentItem() differs
                // from the last run. Repeated 0 calls on the same value do nothing.
                if (position == 0) {
                    int selectedPage = pager.getCurrentItem();
                    if (selectedPage != lastSelectedPage) {
                        adapter.resetOtherPages(pager.getCurrentItem());
                        adapter.startPageAnimation(pager.getCurrentItem());
                        lastSelectedPage = selectedPage;
                    }
                }
            }

            @Override
            public void onPageScrolled(int i, float v, int i1) {
                // Passes the left page index and the offset fraction from 0 to 1, so the indicator
                // follows the drag.
                indicator.setScroll(i, v);
            }

            // Selection alone does nothing; pages are started only from the idle-state branch
            // above.
            @Override
            public void onPageSelected(int i) {
            }

        });
        // The listener fires only after scrolling, so the initial page is started here, posted to
        // run after onCreate returns. Any exception is printed and dropped rather than thrown.
        pager.post(new Runnable() {

            @Override
            public void run() {
                try {
                    adapter.startPageAnimation(pager.getCurrentItem());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        });

    }

    // Menu ------------------------------------------------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Icons are tinted after inflation so every inflated item is covered.
        getMenuInflater().inflate(R.menu.bind_phone, menu);
        ThemeUtils.tintMenuIcons(menu);
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Other keys get default handling; back is always consumed.
        if (keyCode != KeyEvent.KEYCODE_BACK) {
            return super.onKeyDown(keyCode, event);
        }
        long now = System.currentTimeMillis();
        long diff = now - lastBackPressTime;
        // Two back presses within 6000 ms quit. Example: a press at 10000 shows the toast and
        // stores 10000; one at 14000 gives 4000 and finishes, while one at 17000 would give 7000
        // and only show the toast again.
        if (diff < 6000) {
            // Reset so any later press starts the cycle afresh.
            lastBackPressTime = 0;
            Navigator.finishWithTransition(this, false);
        } else {
            lastBackPressTime = now;
            AppUtils.showToast(this, R.string.press_again_to_quit);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Only the skip item is handled here; it finishes straight away, without the double-press
        // rule.
        if (item.getItemId() != R.id.action_skip) {
            return super.onOptionsItemSelected(item);
        }
        Navigator.finishWithTransition(this, false);
        return true;

    }

}
