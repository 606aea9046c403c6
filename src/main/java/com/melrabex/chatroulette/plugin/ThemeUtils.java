/*
 * Applies colours and drawables from a theme held in another installed package, whose name comes
 * from AppPrefs, to the app's views, drawables and bitmaps. The first inflateAndApplyTheme call
 * loads the package name and the ThemeData into the two static fields, and every later helper
 * reads those fields. While themeInfo is null, most helpers return at once or fall back to the
 * app's own resources and fixed defaults, so they only take effect after a layout has been
 * inflated through this class. Drawables from the theme package are cached by resource id in
 * resourceDrawables. clearCaches resets the caches and both fields, so the next inflation loads
 * the theme again.
 */
package com.melrabex.chatroulette.plugin;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.ColorStateList;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.NinePatchDrawable;
import android.graphics.drawable.RippleDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.util.SparseArray;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.google.android.material.snackbar.Snackbar;
import com.velbetro.sayhi.AppPrefs;
import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ActivityHelper;
import com.velbetro.sayhi.ServiceStub;

import app.util.Logger;
import app.ui.widget.ChatItemHolder;
import common.customview.MagicButton;
import common.customview.PressStateDrawable;
import common.customview.RangeSlider;
import common.customview.SlidingTabLayout;
import common.utils.AppUtils;

import java.io.InputStream;
import java.util.HashMap;

/**
 * Utility class for applying themes to various UI elements.
 * Contains methods for applying, styling, and configuring UI views
 * based on theme settings.
 */
public class ThemeUtils {

    //***************************************************************
    // ==================== STATIC FIELDS ====================
    //***************************************************************

    private static final SparseArray<Drawable> resourceDrawables = new SparseArray<>();
    /**
     * Cleared by clearCaches and also exposed as drawableCache, so both names refer to this one
     * map.
     */
    public static final HashMap<String, Drawable> namedDrawables = new HashMap<>();
    /**
     * Cleared by clearCaches; getScaledDrawable does not read this field itself but fills
     * whichever map its caller passes in.
     */
    public static final HashMap<String, Drawable> scaledDrawables = new HashMap<>();

    /**
     * Null until inflateAndApplyTheme loads a theme, after clearCaches, and after a load error;
     * almost every method below returns early or uses a default while it is null.
     */
    private static ThemeData themeInfo;
    /**
     * Has three states: null means not loaded yet, so the next inflateAndApplyTheme reads AppPrefs
     * again; the empty string means no theme package, so the built-in resources are used; any
     * other value is the package that drawables are looked up in.
     */
    private static String themePackage;

    //***************************************************************
    // ==================== PUBLIC API ====================
    //***************************************************************

    /**
     * Clears all cached drawables, theme package, theme info, etc.
     */
    public static void clearCaches() {
        // Setting themePackage back to null below makes the next inflateAndApplyTheme call read
        // the saved package and call ThemeData.loadTheme again, not just reuse the old theme.
        namedDrawables.clear();
        scaledDrawables.clear();
        resourceDrawables.clear();
        themeInfo = null;
        themePackage = null;
        // reset tab color caches in SlidingTabLayout
        SlidingTabLayout.tabTintColor = 0;
        // A zero value here is the same "no colour" marker that the rest of this class uses.
        SlidingTabLayout.tabTextColor = 0;
        // "chat_bkg" is also the drawable name that applyChatBackground looks up in the theme
        // package, so this entry is dropped together with the drawable caches.
        ServiceStub.removeCachedBitmap("chat_bkg");
    }

    /**
     * Tints the foreground of a view (API 23+).
     */
    @TargetApi(23)
    public static void applyForegroundTint(View view) {
        // View.getForeground exists only from API 23, so older devices return before the method is
        // called.
        if (Logger.getSdkVersion() < 23) return;
        if (themeInfo == null) return;
        try {
            // listSeparatorColor is the same value that getTintColor returns; 0 means the theme
            // defines no tint, so the foreground is left as it is.
            int color = themeInfo.listSeparatorColor;
            if (color != 0) {
                // For a Spinner only a StateListDrawable foreground is tinted, with SRC_ATOP so
                // its transparent parts stay transparent; then the method returns.
                if (view instanceof Spinner) {
                    Drawable fg = view.getForeground();
                    if (fg instanceof StateListDrawable) {
                        fg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                    return;
                }
                Drawable fg = view.getForeground();
                if (fg instanceof StateListDrawable) {
                    // SRC replaces every pixel with the colour, so each state of the selector is
                    // shown as a flat block of that colour.
                    fg.setColorFilter(color, PorterDuff.Mode.SRC);
                } else if (Logger.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH && fg instanceof RippleDrawable) {
                    RippleDrawable rd = (RippleDrawable) fg;
                    rd.setColor(new ColorStateList(
                            new int[][]{
                                    {android.R.attr.state_pressed},
                                    {android.R.attr.state_enabled},
                                    {-android.R.attr.state_enabled}
                            },
                            new int[]{
                                    color,
                                    color,
                                    color
                            }));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyViewTint(View view) {
        // The themed colour here is actionCount, not listSeparatorColor, which is what sets this
        // method apart from applyForegroundTint.
        if (themeInfo == null) return;
        Drawable bg = view.getBackground();
        int tint = themeInfo.actionCount;
        if (bg instanceof StateListDrawable) {
            if (tint != 0) {
                StateListDrawable sld = (StateListDrawable) bg;
                GradientDrawable gd;

                // The background's state children must be GradientDrawables, or the cast throws;
                // nothing here catches that exception.
                gd = (GradientDrawable) sld.getCurrent();
                // The OR forces the alpha to 0xFF, so 0x00336699 becomes 0xFF336699.
                gd.setColor(0xFF000000 | tint);

                // Index 2 of the selector is selected and recoloured as well, and it stays the
                // shown child until the view's state changes the selection.
                sld.selectDrawable(2);
                gd = (GradientDrawable) sld.getCurrent();

                gd.setColor(0xFF000000 | tint);
            }
        } else {
            // This branch also runs when tint is 0, which gives the opaque value 0xFF000000.
            view.setBackgroundColor(0xFF000000 | tint);
        }
    }

    public static void applyAddPhotoButtonTint(Context context, View view) {
        if (themeInfo == null) return;
        try {
            // The view must be a Button; a ClassCastException is caught below and leaves the view
            // unchanged.
            Button button = (Button) view;
            int color = themeInfo.listSeparatorColor;
            if (color != 0) {
                // The OR only raises alpha bits: 0x00123456 becomes 0x9F123456, while 0xFF123456
                // stays 0xFF123456.
                int tint = color | 0x9F000000;
                // When getBubblePx returns 1, the layout's own background is kept; any other value
                // swaps in the square resource before the tint is applied.
                if (AppPrefs.getBubblePx(context, false) != 1) {
                    button.setBackgroundResource(R.drawable.bkg_add_photo_square);
                }
                // SRC_IN keeps the drawable's shape and fills it with the tint, scaled by the
                // drawable's own alpha.
                button.getBackground().setColorFilter(tint, PorterDuff.Mode.SRC_IN);
                // ColorStateList picks the first state set that matches, so a pressed button shows
                // 0xBFFFFFFF even though it is also enabled.
                button.setTextColor(new ColorStateList(
                        new int[][]{
                                {android.R.attr.state_pressed},
                                {android.R.attr.state_enabled},
                                {-android.R.attr.state_enabled}
                        },
                        new int[]{
                                0xBFFFFFFF,
                                tint,
                                tint
                        }));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void styleSnackbar(Snackbar snackbar) {
        View v = snackbar.getView();
        // Both branches set the same background resource; only a theme with a non-zero actionCount
        // then recolours it through applyDarkBackground.
        if (themeInfo == null || themeInfo.actionCount == 0) {
            v.setBackgroundResource(R.drawable.bt_sys_bottom);
        } else {
            v.setBackgroundResource(R.drawable.bt_sys_bottom);
            applyDarkBackground(v);
        }
    }

    /**
     * Returns null for id 0; with no theme package it loads the id from the app's resources
     * unchanged. A few ids get special handling, checked in order: the default avatar comes from
     * the theme package by name, the gender corner badges get colours from the theme config, the
     * gender icons are cached and tinted, and the send and voice icons get the checked box colour.
     */
    public static Drawable getThemedDrawable(Context context, int drawableId) {
        if (drawableId == 0) return null;

        if (themePackage == null || themePackage.length() == 0) {
            return context.getResources().getDrawable(drawableId);
        }
        if (drawableId == R.drawable.avatar_unknown_default) {
            // Caching is off here, so every call asks the theme package for the drawable again.
            return getDrawableFromPackage(context, "avatar_unknown_default", drawableId, false);
        }
        if (drawableId == R.drawable.profile_gender_corner_male) {
            Drawable d = getDrawableOrNull(context, drawableId);
            if (themeInfo == null) return d;
            int color = 0;
            try {
                // A config value that cannot be read as an int is logged and leaves color at 0,
                // and 0 means the drawable is returned without a filter.
                if (themeInfo.config.has("lgmbc")) {
                    color = themeInfo.config.getInt("lgmbc");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (color != 0) {
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            return d;
        }
        if (drawableId == R.drawable.profile_gender_corner_female) {
            Drawable d = getDrawableOrNull(context, drawableId);
            if (themeInfo == null) return d;
            int color = 0;
            try {
                if (themeInfo.config.has("lgfbc")) {
                    color = themeInfo.config.getInt("lgfbc");
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            if (color != 0) {
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            return d;
        }

        if (drawableId == R.drawable.profile_gender_male || drawableId == R.drawable.profile_gender_female) {
            // The cache key is the resource id, the same key that getDrawableFromPackage uses for
            // its default ids, so both share one SparseArray slot per id.
            Drawable d = resourceDrawables.get(drawableId);
            if (d != null) return d;
            d = getDrawableOrNull(context, drawableId);
            // The drawable is stored before the filter is applied, but it is the same object, so a
            // cache hit returns it with the filter from its first load until clearCaches.
            resourceDrawables.put(drawableId, d);
            if (themeInfo == null) return d;
            int color = themeInfo.getLabelTextColor();
            if (color != 0) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            return d;
        }

        if (drawableId == R.drawable.img_send || drawableId == R.drawable.img_voice) {
            Drawable d = getDrawableOrNull(context, drawableId);
            if (themeInfo == null) return d;
            // Both the send and the voice icon use getCheckedBoxColor; 0 leaves them untinted.
            int color = themeInfo.getCheckedBoxColor();
            if (color != 0) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            return d;
        }

        // Any other id is loaded from the app's own resources with no theme change.
        return context.getResources().getDrawable(drawableId);
    }

    public static Drawable getDrawableOrNull(Context context, int drawableId) {
        // Id 0 gives null instead of the exception that Resources.getDrawable throws for an
        // invalid id.
        return drawableId == 0 ? null : context.getResources().getDrawable(drawableId);
    }

    public static View inflateThemedLayout(Activity activity, int layoutId) {
        // Sets the inflated view as the activity's content view.
        return inflateThemedLayout(activity, layoutId, true);
    }

    public static View inflateThemedLayout(Activity activity, int layoutId, boolean shouldSetContentView) {
        // Passes false as the last flag, so the toolbar gets a theme colour and never the shadow
        // resource.
        return inflateAndApplyTheme(activity, layoutId, shouldSetContentView, false);
    }

    public static void tintMenuIcons(Menu menu) {
        // Runs even with no theme loaded and applies the fixed value 0xFFFFFFFF to every icon;
        // items with no icon are skipped.
        int count = menu.size();
        for (int i = 0; i < count; i++) {
            MenuItem menuItem = menu.getItem(i);
            Drawable d = menuItem.getIcon();
            if (d != null) {
                d.setColorFilter(0xFFFFFFFF, PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    public static Drawable getTintedDrawable(Context context, int id) {
        // Id 0 gives a null drawable; with a theme loaded, the setColorFilter call then throws,
        // the exception is logged below, and null is returned.
        Drawable d = getDrawableOrNull(context, id);
        if (themeInfo == null) return d;
        try {
            int color = themeInfo.getActiveItemColor();
            if (color != 0) {
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            Logger.logException("ThemeInfo", e);
        }
        return d;
    }

    public static Drawable getActionBarIcon(Context c) {
        if (themePackage == null || themePackage.length() == 0) {
            return c.getResources().getDrawable(R.drawable.actionbar_icon);
        }
        // Cached under R.drawable.actionbar_icon, so later calls return the same drawable until
        // clearCaches, and the built-in icon is used when the theme package has none.
        return getDrawableFromPackage(c, "actionbar_icon", R.drawable.actionbar_icon, true);
    }

    public static ThemeData getThemeInfo() {
        return themeInfo;
    }

    public static void applyTextColors(TextView name, TextView text) {
        if (themeInfo == null) return;
        // The sibling colours are applied one at a time, so a theme that sets only the name colour
        // leaves the message text colour as it is.
        ThemeData.ThemeColors colors = themeInfo.getColors();
        if (colors == null) return;

        if (colors.siblingMsgColor != 0) text.setTextColor(colors.siblingMsgColor);
        if (colors.siblingNameColor != 0) name.setTextColor(colors.siblingNameColor);
    }

    public static void applyPanelTheme(ViewGroup rv, TextView text, TextView textButton, TextView buttonYes, TextView buttonNo) {
        if (themeInfo == null) return;
        try {
            int bgColor = themeInfo.getGroupHeaderBgColor();
            if (bgColor != 0) {
                Drawable bg = rv.getBackground();
                if (bg != null) bg.setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
            }
            int color = themeInfo.getGroupHeaderTextColor();
            if (color != 0) {
                text.setTextColor(color);
                textButton.setTextColor(color);
                buttonYes.setTextColor(color);
                buttonNo.setTextColor(color);
            }
            // The yes and no buttons get the header background colour as a filter on their own
            // backgrounds; a button with no background throws, and the catch below ends the method
            // at that point.
            if (bgColor != 0) {
                buttonYes.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
                buttonNo.getBackground().setColorFilter(bgColor, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyTextStyle(TextView text) {
        if (themeInfo == null) return;
        try {
            // Uses the same header colour pair as applyPanelTheme, but on a single label.
            int color = themeInfo.getGroupHeaderBgColor();
            if (color != 0) {
                Drawable bg = text.getBackground();
                if (bg != null) bg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            color = themeInfo.getGroupHeaderTextColor();
            if (color != 0) text.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyGroupTheme(View rv) {
        if (themeInfo == null) return;
        // The view must be a ViewGroup; the cast is not guarded.
        themeInfo.applyTextColors((ViewGroup) rv);
    }

    /**
     * Tints the icon with the config value "sp" and returns the config value "sph" converted from
     * dp to px; it returns 1 when there is no theme, no "sph" value or any read error.
     */
    public static int tintDrawableAndGetSize(Context context, Drawable icon) {
        try {
            if (themeInfo == null) return 1;
            if (themeInfo.config.has("sp")) {
                // The tint is applied before the size is read, so a failure reading "sph" still
                // leaves the icon tinted.
                icon.setColorFilter(themeInfo.config.getInt("sp"), PorterDuff.Mode.SRC_ATOP);
            }
            if (themeInfo.config.has("sph")) {
                return AppUtils.dpToPx(context, themeInfo.config.getInt("sph"));
            }
        } catch (Exception e) {
            // ignore
        }
        return 1;
    }

    public static void setToolbarShadow(Activity atv) {
        ((Toolbar) atv.findViewById(R.id.toolbar)).setBackgroundResource(R.drawable.shadow);
    }

    public static void setViewBackgroundColor(View v) {
        if (themeInfo == null) return;
        // The theme colour's alpha is replaced with 0xE0: 0xFF336699 becomes 0xE0336699, and a
        // buttonCount of 0 gives 0xE0000000.
        v.setBackgroundColor(0xE0000000 | (themeInfo.buttonCount & 0x00FFFFFF));
    }

    public static void applyBackgroundColor(View v) {
        if (themeInfo == null || v == null) return;
        try {
            int color = themeInfo.buttonCount;
            // Unlike setViewBackgroundColor, the colour is used with its own alpha, and 0 leaves
            // the background as it is.
            if (color != 0) v.setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyChatBackground(Activity activity, View rv, View ivBkg) {
        // Shows the theme's "chat_bkg" drawable in the ImageView R.id.iv_bkg under rv, or fills
        // ivBkg with buttonCount when the theme has no such drawable.
        if (themeInfo == null || ivBkg == null) return;

        try {
            // A default id of 0 means no fallback, so null comes back when the theme lacks
            // "chat_bkg"; the cache slot used is key 0.
            Drawable d = getDrawableFromPackage(activity, "chat_bkg", 0, true);
            if (d == null) {
                int color = themeInfo.buttonCount;
                if (color != 0) ivBkg.setBackgroundColor(color);
            } else {
                // ivBkg is made transparent so that the themed drawable behind or inside iv_bkg
                // shows through.
                ivBkg.setBackgroundColor(Color.TRANSPARENT);
                if (d instanceof NinePatchDrawable) {
                    ((ImageView) rv.findViewById(R.id.iv_bkg)).setBackgroundDrawable(d);
                } else if (d instanceof BitmapDrawable) {
                    // Bitmaps narrower or shorter than 360 px are tiled as a repeating background;
                    // for example 200x800 tiles, while 400x800 is set as the image.
                    int min = 360;
                    BitmapDrawable bd = (BitmapDrawable) d;
                    Bitmap b = bd.getBitmap();
                    int w = b.getWidth();
                    if (b.getWidth() < min || b.getHeight() < min) {
                        bd.setTileModeXY(Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
                        ((ImageView) rv.findViewById(R.id.iv_bkg)).setBackgroundDrawable(d);
                        return;
                    }
                    ((ImageView) rv.findViewById(R.id.iv_bkg)).setImageDrawable(d);
                } else {
                    ((ImageView) rv.findViewById(R.id.iv_bkg)).setImageDrawable(d);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyIconTint(ImageView aIvLeft, ImageView aIvRight, EditText aEtBadge) {
        // With no theme, any colour filter left on the two icons is removed, so they show their
        // plain drawables.
        if (themeInfo == null) {
            aIvLeft.getDrawable().clearColorFilter();
            aIvRight.getDrawable().clearColorFilter();
            return;
        }

        try {
            // The badge and the two icons use different theme colours: the error badge colour for
            // the first, the checked box colour for the others.
            int color = themeInfo.getErrorBadgeColor();
            if (color != 0) {
                aEtBadge.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
            color = themeInfo.getCheckedBoxColor();
            if (color != 0) {
                aIvLeft.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                aIvRight.getDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            } else {
                aIvLeft.getDrawable().clearColorFilter();
                aIvRight.getDrawable().clearColorFilter();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyEditTextTint(EditText edittext) {
        if (themeInfo == null) return;
        try {
            // Only the background's filter changes; the text colour is set separately by
            // applyEditTextColor.
            int color = themeInfo.getErrorBadgeColor();
            if (color != 0) {
                edittext.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyEditTextColor(TextView tv) {
        if (themeInfo == null) return;
        try {
            int color;
            // The inner try turns a config read failure into 0, and 0 leaves the text colour
            // unchanged.
            try {
                if (themeInfo.config.has("etitc")) {
                    color = themeInfo.config.getInt("etitc");
                } else {
                    color = 0;
                }
            } catch (Exception e) {
                e.printStackTrace();
                color = 0;
            }
            if (color != 0) tv.setTextColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyMagicButtonTint(View v) {
        if (themeInfo == null) return;
        try {
            int color = themeInfo.buttonCount;
            if (color != 0) {
                // The AND can only lower the alpha: 0xFF123456 becomes 0x8F123456, and 0x7F123456
                // becomes 0x0F123456.
                color = color & 0x8FFFFFFF;
                ((MagicButton) v).getIcon().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyCompoundDrawableTint(TextView tv) {
        if (themeInfo == null) return;
        int color = themeInfo.getLabelTextColor();
        if (color != 0) {
            tv.setTextColor(color);
            // getCompoundDrawables returns four slots, start or left, top, end or right, and
            // bottom; empty slots are null and are skipped.
            Drawable[] ds = tv.getCompoundDrawables();
            if (ds != null) {
                for (Drawable d : ds) {
                    if (d != null) d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                }
            }
        }
    }

    public static void applyAvatarBackground(Activity activity, View v) {
        // The round resource is chosen when getBubblePx returns 1, and the square one otherwise.
        boolean sq = AppPrefs.getBubblePx(activity, false) == 1;
        int color = getTintColor();
        // With no tint, 0x3F303030 is used; otherwise the alpha is capped by the AND, so
        // 0xFF123456 becomes 0x3F123456.
        color = color == 0 ? 0x3F303030 : (color & 0x3FFFFFFF);

        Resources r = activity.getResources();
        // The colour is worked out even when v is null, but nothing is changed in that case.
        if (v != null) {
            Drawable cover;
            if (sq) {
                cover = r.getDrawable(R.drawable.avatar_bkg_round);
            } else {
                cover = r.getDrawable(R.drawable.avatar_bkg_square);
            }
            cover.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            v.setBackgroundDrawable(cover);
        }
    }

    @SuppressLint("NewApi")
    public static void applyDarkBackground(View view) {
        // Does nothing until a theme is loaded; the background's type decides how the actionCount
        // colour is applied.
        if (themeInfo == null) return;
        Drawable bg = view.getBackground();
        int tint = themeInfo.actionCount;
        if (bg instanceof StateListDrawable) {
            // A tint of 0 leaves a selector background untouched, while the other branch below
            // still applies 0xDD000000.
            if (tint != 0) {
                StateListDrawable sld = (StateListDrawable) bg;
                GradientDrawable gd;
                gd = (GradientDrawable) sld.getCurrent();
                // The current state gets alpha 0xDD and index 2 gets alpha 0xF7: a tint of
                // 0x80123456 gives 0xDD123456 and 0xF7123456.
                gd.setColor(0xDD000000 | (tint & 0x00FFFFFF));
                sld.selectDrawable(2);

                gd = (GradientDrawable) sld.getCurrent();
                gd.setColor(0xF7000000 | (tint & 0x00FFFFFF));
            }
        } else {
            // RippleDrawable only exists from API 21, so older devices always use a plain
            // background colour.
            boolean lowApi = Logger.getSdkVersion() <= Build.VERSION_CODES.KITKAT_WATCH;
            if (lowApi) {
                view.setBackgroundColor(0xDD000000 | (tint & 0x00FFFFFF));
            } else {
                if (bg instanceof RippleDrawable) {
                    RippleDrawable rd = (RippleDrawable) bg;
                    // Only the first layer of the ripple is recoloured, and only when it is a
                    // GradientDrawable; that layer gets the tint with its own alpha.
                    Drawable inside = rd.getDrawable(0);
                    if (inside instanceof GradientDrawable) {
                        GradientDrawable gd = (GradientDrawable) inside;
                        gd.setColor(tint);
                    }
                } else view.setBackgroundColor(0xDD000000 | (tint & 0x00FFFFFF));
            }
        }
    }

    public static void applyBackgroundToViews(View rv, int[] viewIds) {
        // The child views are coloured even with no theme, because getTintColor then returns 0 and
        // selects the fixed 0x3FCCCCCC.
        int color = getTintColor();
        for (int id : viewIds) {
            if (color == 0) {
                // Each id must exist under rv; the loop runs outside the try, so a missing view
                // throws to the caller.
                rv.findViewById(id).setBackgroundColor(0x3FCCCCCC);
            } else rv.findViewById(id).setBackgroundColor(0x3FFFFFFF & color);
        }

        if (themeInfo == null) return;
        try {
            // The root background is set only when a theme is loaded and buttonCount is not 0.
            color = themeInfo.buttonCount;
            if (color != 0) rv.setBackgroundColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyBackgroundAlpha(View rv, boolean no_theme_with_bkg) {
        int color = getTintColor();
        // With no tint, the flag decides whether rv gets 0x3FCCCCCC or keeps its current
        // background.
        if (color == 0) {
            if (no_theme_with_bkg) rv.setBackgroundColor(0x3FCCCCCC);
        } else {
            rv.setBackgroundColor(0x3FFFFFFF & color);
        }
    }

    public static void applyRefreshColors(SwipeRefreshLayout srl) {
        if (themeInfo == null) return;
        try {
            // "pbc" and "ppc" become the refresh spinner's colour sequence: both set gives two
            // colours in that order, one set gives that colour alone, and neither set leaves the
            // scheme unchanged.
            if (themeInfo.config.has("pbc")) {
                if (themeInfo.config.has("ppc")) {
                    srl.setColorSchemeColors(themeInfo.config.getInt("pbc"), themeInfo.config.getInt("ppc"));
                } else {
                    srl.setColorSchemeColors(themeInfo.config.getInt("pbc"));
                }
            } else {
                if (themeInfo.config.has("ppc")) {
                    srl.setColorSchemeColors(themeInfo.config.getInt("ppc"));
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyTintToView(View view) {
        if (themeInfo == null) return;
        try {
            int color = themeInfo.listSeparatorColor;
            if (color != 0) {
                // The checks depend on order: Button and EditText are both TextView subclasses, so
                // Button is tested first and EditText is kept out of the TextView branch.
                if (view instanceof ImageView) {
                    ((ImageView) view).setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else if (view instanceof Button) {
                    Drawable bd = view.getBackground();
                    // A null background reaches tintDrawable and throws there; the catch below
                    // absorbs it and nothing changes.
                    tintDrawable(bd, color, false);
                } else if (view instanceof TextView && !(view instanceof EditText)) {
                    Drawable bd = view.getBackground();
                    tintDrawable(bd, color, false);
                } else if (view instanceof EditText) {
                    // An EditText uses the error badge colour in place of the list separator tint,
                    // and 0 skips it.
                    color = themeInfo.getErrorBadgeColor();
                    if (color != 0) view.getBackground().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                } else {
                    Drawable bg = view.getBackground();
                    if (bg != null) {
                        if (bg instanceof StateListDrawable) {
                            // A selector background is filled with SRC; any other background keeps
                            // its alpha through SRC_ATOP.
                            bg.setColorFilter(color, PorterDuff.Mode.SRC);
                        } else {
                            bg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @SuppressLint("NewApi")
    public static void applySpinnerTint(ViewGroup view) {
        if (themeInfo == null) return;
        try {
            int color = themeInfo.listSeparatorColor;
            if (color != 0) {
                // Spinner is itself a ViewGroup, so it is handled here apart from other
                // containers, whose selector or ripple backgrounds are recoloured instead.
                if (view instanceof Spinner) {
                    Drawable bd = view.getBackground();
                    if (bd instanceof StateListDrawable) {
                        bd.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                } else {
                    Drawable bg = view.getBackground();
                    if (bg instanceof StateListDrawable) {
                        bg.setColorFilter(color, PorterDuff.Mode.SRC);
                    } else if (Logger.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH && bg instanceof RippleDrawable) {
                        RippleDrawable rd = (RippleDrawable) bg;
                        rd.setColor(new ColorStateList(
                                new int[][]{
                                        {android.R.attr.state_pressed},
                                        {android.R.attr.state_enabled},
                                        {-android.R.attr.state_enabled}
                                },
                                new int[]{
                                        color,
                                        color,
                                        color
                                }));
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applySelectorTint(AbsListView lv) {
        if (themeInfo == null) return;
        if (lv == null) return;
        try {
            int color = themeInfo.listSeparatorColor;
            if (color != 0) {
                // Passing true picks SRC for non-ripple selectors on any API level, so the
                // selector is drawn as a solid block of the tint.
                tintDrawable(lv.getSelector(), color, true);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyRadioButtonTint(RadioGroup rg) {
        if (themeInfo == null) return;
        // Needs both a loaded theme and a non-zero tint; otherwise the buttons keep their current
        // drawables.
        int color = getTintColor();
        if (color != 0) {
            StateListDrawable d;
            int count = rg.getChildCount();
            for (int i = 0; i < count; i++) {
                // Every child of the group must be a RadioButton, because the cast is not guarded.
                RadioButton rb = (RadioButton) rg.getChildAt(i);
                // A new drawable instance is loaded for each button, and the platform btn_radio
                // resource must be a StateListDrawable for the cast to work.
                d = (StateListDrawable) rg.getContext().getResources().getDrawable(android.R.drawable.btn_radio);
                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                rb.setButtonDrawable(d);
            }
        }
    }

    public static void applySeekBarTint(SeekBar sb) {
        if (themeInfo == null) return;
        // SeekBar.getThumb exists only from API 16, so older devices return before it is called.
        if (Logger.getSdkVersion() < Build.VERSION_CODES.JELLY_BEAN) return;
        try {
            int color = themeInfo.listSeparatorColor;
            if (color != 0) {
                sb.getProgressDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                // The progress, indeterminate and thumb drawables all get the same tint.
                sb.getIndeterminateDrawable().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                sb.getThumb().setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyCustomViewTint(RangeSlider sb) {
        if (themeInfo == null) return;
        try {
            int color = themeInfo.listSeparatorColor;
            // RangeSlider handles the tint through its own setTintColor; 0 leaves it unchanged.
            if (color != 0) sb.setTintColor(color);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyBackgroundTint(View sb) {
        if (themeInfo == null) return;
        try {
            int color = themeInfo.listSeparatorColor;
            if (color != 0) {
                Drawable bkg = sb.getBackground();
                // A view with no background is skipped, not treated as an error.
                if (bkg != null) bkg.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public static void applyDisplayOptions(ChatItemHolder vh) {
        if (themeInfo == null) return;
        // ThemeData.applyColors does the colouring for the holder; this method only adds the null
        // check.
        themeInfo.applyColors(vh);
    }

    public static Bitmap getAvatarBitmap(Context c, int size) {
        try {
            Resources res;
            Bitmap src;
            Bitmap bm;
            // The size argument is in dp; a size of 48 becomes 48 times the screen density in
            // pixels, and the bitmap is scaled to that size on both sides.
            int pxSize = AppUtils.dpToPx(c, size);
            // With no theme package the app's default avatar is decoded; otherwise the drawable of
            // the same name is looked up in the theme package's resources.
            if (themePackage == null || themePackage.length() == 0) {
                res = c.getResources();
                src = BitmapFactory.decodeResource(res, R.drawable.avatar_unknown_default);
                bm = Bitmap.createScaledBitmap(src, pxSize, pxSize, true);
                if (bm != src) {
                    // Once the scaled copy has been made, the decoded source is no longer needed,
                    // so it is recycled.
                    src.recycle();
                }
                return bm;
            }
            PackageManager pm = c.getPackageManager();
            res = pm.getResourcesForApplication(themePackage);
            int id = res.getIdentifier("avatar_unknown_default", "drawable", themePackage);
            src = BitmapFactory.decodeResource(res, id);
            bm = Bitmap.createScaledBitmap(src, pxSize, pxSize, true);
            // a picture already at pxSize comes back as the same bitmap, which is returned
            if (bm != src) {
                src.recycle();
            }
            return bm;
        } catch (Exception e) {
            // A missing theme package, a missing drawable or a failed decode all end here and give
            // null.
            Logger.logException("ThemeInfo", e);
            return null;
        }
    }

    public static Drawable getScaledDrawable(
            Context context, String pkg, String filename, int defResId,
            HashMap<String, Drawable> list) {
        // The map is keyed by file name only, so an entry found here is returned whatever pkg the
        // caller passes.
        if (list.containsKey(filename)) {
            return list.get(filename);
        }
        InputStream ais = null;
        try {
            // CONTEXT_IGNORE_SECURITY lets this method build a Context for the other package so
            // that its assets can be read.
            Context ctx = context.createPackageContext(pkg, Context.CONTEXT_IGNORE_SECURITY);
            Resources resources = ctx.getResources();
            AssetManager assetManager = resources.getAssets();
            // The file is read from that package's assets under the "scale/" folder.
            ais = assetManager.open("scale/" + filename);
            Bitmap bm = BitmapFactory.decodeStream(ais);
            BitmapDrawable bd = new BitmapDrawable(resources, bm);
            // Only successful loads are stored; after a failure the default resource is returned,
            // and each later call tries the asset again.
            list.put(filename, bd);
            return bd;
        } catch (Exception e) {
            Logger.logError("ThemeInfo", "ERROR in getAnimDrawable", e);
        } finally {
            if (ais != null) {
                try {
                    // The stream is closed on both paths; a failure while closing is ignored, so
                    // it cannot hide the result.
                    ais.close();
                } catch (Exception excp) {
                    //Close the stream silently.
                }
            }
        }
        return context.getResources().getDrawable(defResId);
    }

    public static int getMainTabBgColor() {
        // Returns the config value "mptbuc", or the fixed default 0xFFEE524D when no theme is
        // loaded, the key is absent or it cannot be read.
        if (themeInfo == null) return 0xFFEE524D;
        try {
            if (themeInfo.config.has("mptbuc")) {
                return themeInfo.config.getInt("mptbuc");
            }
            return 0xFFEE524D;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xFFEE524D;
    }

    public static int getMainTabTextColor() {
        // Returns the config value "smtc" or the fixed default, following the same pattern as
        // getMainTabBgColor.
        if (themeInfo == null) return 0xFF000000;
        try {
            if (themeInfo.config.has("smtc")) {
                return themeInfo.config.getInt("smtc");
            }
            return 0xFF000000;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xFF000000;
    }

    public static int getMainTabSelectedColor() {
        // Returns the config value "mptbut" or 0xFFFFFFFF; getIconColor uses this value only when
        // a theme is loaded.
        if (themeInfo == null) return 0xFFFFFFFF;
        try {
            if (themeInfo.config.has("mptbut")) {
                return themeInfo.config.getInt("mptbut");
            }
            return 0xFFFFFFFF;
        } catch (Exception e) {
            e.printStackTrace();
        }
        return 0xFFFFFFFF;
    }

    public static int getBackgroundColor() {
        if (themeInfo == null) return 0xFFFFFFFF;
        int color = themeInfo.buttonCount;
        // 0 is treated as unset: a buttonCount of 0 gives 0xFFFFFFFF, and 0xFF336699 is returned
        // as it is.
        return color == 0 ? 0xFFFFFFFF : color;
    }

    /** The badge colour: the theme's error badge colour, else red. */
    public static int getBadgeBackgroundColor() {
        if (themeInfo == null) return 0xFFE53935;
        try {
            final int color = themeInfo.getErrorBadgeColor();
            return color == 0 ? 0xFFE53935 : color;
        } catch (Exception e) {
            return 0xFFE53935;
        }
    }

    // ---- The names other versions of the screens give these members. ----

    /** The named drawable cache under the name the tab layouts use. */
    public static final HashMap<String, Drawable> drawableCache = namedDrawables;

    public static void applyTheme(ChatItemHolder holder) {
        // Calls applyDisplayOptions, which does nothing while no theme is loaded.
        applyDisplayOptions(holder);
    }

    public static int getButtonColor() {
        // Returns the same value as getMainTabBgColor, including its default.
        return getMainTabBgColor();
    }

    /** The theme's icon tint; 0 (no tint, as ArcMenuFlat reads it) while no theme is set. */
    public static int getIconColor() {
        return themeInfo == null ? 0 : getMainTabSelectedColor();
    }

    public static Drawable getDrawable(Context context, int drawableId) {
        // Returns the same result as getThemedDrawable, including null for id 0.
        return getThemedDrawable(context, drawableId);
    }

    public static Drawable getIconDrawable(Context context, int drawableId) {
        // Returns the same result as getTintedDrawable, tinted with the active item colour.
        return getTintedDrawable(context, drawableId);
    }

    public static View setContentLayout(Activity activity, int layoutId) {
        // Sets the inflated view as the content view, and the toolbar gets no shadow.
        return inflateThemedLayout(activity, layoutId);
    }

    public static View setThemedContentView(Activity activity, int layoutId) {
        // Behaves the same as setContentLayout: both call the same overload.
        return inflateThemedLayout(activity, layoutId);
    }

    public static void styleButton(View button) {
        // v must be a MagicButton for the tint to apply.
        applyMagicButtonTint(button);
    }

    public static void styleButton(Activity activity, View addPhotoButton) {
        // The view must be a Button; this calls applyAddPhotoButtonTint.
        applyAddPhotoButtonTint(activity, addPhotoButton);
    }

    public static void styleEditText(EditText editText) {
        applyEditTextTint(editText);
    }

    public static void styleLabel(TextView label) {
        applyTextStyle(label);
    }

    public static void styleMenu(Menu menu) {
        tintMenuIcons(menu);
    }

    public static int getTintColor() {
        // 0 means no tint; helpers such as applyBackgroundAlpha and applyAvatarBackground pick
        // their fixed fallback colours on 0.
        return themeInfo == null ? 0 : themeInfo.listSeparatorColor;
    }

    public static int getThemeValue() {
        if (themeInfo == null) return 0;
        try {
            // Returns getCheckedBoxColor, and 0 when there is no theme or the read throws.
            return themeInfo.getCheckedBoxColor();
        } catch (Exception e) {
            Logger.logException("ThemeInfo", e);
        }
        return 0;
    }

    public static int getThemeState() {
        // With no theme this returns 1, but a failed read returns 0, so callers see different
        // values for the two cases.
        if (themeInfo == null) return 1;
        try {
            return themeInfo.iconCount;
        } catch (Exception e) {
            return 0;
        }
    }

    public static void applyChatBubble(Activity context, ActivityHelper.ViewHolder vh, boolean isMine) {
        // Without a theme package the built-in bubble drawables are used; only the own-message
        // bubble also sets the time text colour to 0xFFFFFFFF.
        if (themePackage == null || themePackage.length() == 0) {
            if (isMine) {
                vh.timeView.setTextColor(0xFFFFFFFF);
                // PressStateDrawable wraps the bubble drawable.
                vh.timeView.setBackgroundDrawable(new PressStateDrawable(
                        getDrawableOrNull(context, R.drawable.chat_bubble_me)));
            } else {
                vh.timeView.setBackgroundDrawable(new PressStateDrawable(
                        getDrawableOrNull(context, R.drawable.chat_bubble_others)));
            }
            return;
        }
        Drawable cb;
        TextView tv = vh.timeView;
        if (isMine) {
            // No default id and no caching: a theme that lacks the bubble gives null, and the view
            // keeps its current background.
            cb = getDrawableFromPackage(context, "chat_bubble_me", 0, false);
        } else {
            cb = getDrawableFromPackage(context, "chat_bubble_others", 0, false);
        }
        if (cb != null) {
            tv.setBackgroundDrawable(new PressStateDrawable(cb));
        }
    }

    /**
     * Looks up name as a drawable in the theme package and falls back to defDrawable from the app;
     * with enableCache on, the result is stored and looked up under defDrawable, not under name.
     */
    public static Drawable getDrawableFromPackage(Context context, String name, int defDrawable, boolean enableCache) {
        if (enableCache) {
            // Because the key is the default id, every cached call with defDrawable 0 shares the
            // single slot 0.
            Drawable d = resourceDrawables.get(defDrawable);
            if (d != null) return d;
        }
        try {
            PackageManager pm = context.getPackageManager();
            Resources res = pm.getResourcesForApplication(themePackage);
            int resId = res.getIdentifier(name, "drawable", themePackage);
            if (resId == 0) { // If resource is not in the theme package then lets fall back to present package
                // A default of 0 means there is no fallback, so null is returned without touching
                // the app's resources.
                if (defDrawable == 0) return null;
                Drawable d = context.getResources().getDrawable(defDrawable);
                if (enableCache) resourceDrawables.put(defDrawable, d);
                return d;
            }
            // Resources from the theme package are used directly, so the drawable comes from that
            // package's resource table.
            Drawable d = res.getDrawable(resId);
            if (enableCache) resourceDrawables.put(defDrawable, d);
            return d;
        } catch (PackageManager.NameNotFoundException nnfe) {
            // A package that is no longer installed is handled the same way as a missing drawable:
            // the default is used, or null when the default is 0.
            if (defDrawable == 0) return null;
            Drawable d = context.getResources().getDrawable(defDrawable);
            if (enableCache) resourceDrawables.put(defDrawable, d);
            return d;
        }
    }

    //***************************************************************
    // ==================== LAYOUT AND TINT HELPERS ====================
    //***************************************************************

    /**
     * Core theme inflation method that handles both themed and default layouts.
     *
     * @param activity The activity context
     * @param layoutId The layout resource ID
     * @param shouldSetContentView Whether to call setContentView
     * @param forceRefreshTheme Whether the toolbar gets the shadow background
     * @return The inflated view with theme applied (if applicable)
     */
    @SuppressLint("NewApi")
    public static View inflateAndApplyTheme(Activity activity, int layoutId, boolean shouldSetContentView, boolean forceRefreshTheme) {
        // Stays null only if inflating throws, and the code after the catch checks for that.
        View view = null;

        try {
            // Load theme if not already loaded
            if (themePackage == null) {
                // This runs only when themePackage is null, which is the first call or the first
                // call after clearCaches; an empty string already counts as loaded.
                String savedPackage = AppPrefs.getSavedPassKey(activity);
                // A missing saved value becomes the empty string, so later calls take the no-theme
                // path instead of reading the preference again.
                themePackage = (savedPackage != null) ? savedPackage : "";
                themeInfo = ThemeData.loadTheme(activity, themePackage);
            }

            // Inflate the base layout
            view = activity.getLayoutInflater().inflate(layoutId, null);
            // Runs before the theme check, so with no theme the root still gets the
            // background_total resource on API 21+ when fitsSystemWindows is set.
            applyWindowBackground(view);

            // If no special theme, return early with base setup
            if (themePackage == null || themePackage.length() == 0 || themeInfo == null) {
                // The no-theme path returns here, so the setup code after the catch runs only for
                // themed layouts or after an error.
                if (shouldSetContentView) {
                    activity.setContentView(view);
                }
                // main_new and first_time_login are the only layouts whose toolbar does not get
                // the home-as-up arrow.
                boolean setupOption = (layoutId != R.layout.main_new && layoutId != R.layout.first_time_login);
                setupToolbar(activity, view, setupOption, forceRefreshTheme);
                return view;
            }

            // Apply theme-specific backgrounds based on layout

            if (themeInfo.buttonCount != 0) {
                // Per-layout changes run only when buttonCount is not 0; each layout is matched
                // against the ids in order, and the first match wins.
                if (layoutId == R.layout.main_new) {
                    view.findViewById(R.id.viewpager).setBackgroundColor(themeInfo.buttonCount);
                } else if (layoutId == R.layout.profile_others_new) {
                } else if (layoutId == R.layout.profile_group_new) {
                } else if (layoutId == R.layout.my_profile) {
                } else if (layoutId == R.layout.chat) {
                    // Chat layout
                    ViewGroup rg = (ViewGroup) view.findViewById(R.id.tmp3);
                    // The children of tmp3 get the list separator tint, and tmp3's own background
                    // gets the bubble colour; each is skipped when its colour is 0.
                    int color = themeInfo.listSeparatorColor;
                    if (color != 0) {
                        int count = rg.getChildCount();
                        for (int i = 0; i < count; i++) {
                            Drawable d = rg.getChildAt(i).getBackground();
                            if (d != null) {
                                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    }
                    Drawable d = rg.getBackground();
                    if (d != null) {
                        color = themeInfo.getBubbleColor();
                        if (color != 0) {
                            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                } else if (layoutId == R.layout.chat_official) {
                    // android.R.id.primary may be missing from the layout, in which case its
                    // bubble background and its two buttons are left as they are.
                    View rv = view.findViewById(android.R.id.primary);
                    if (rv != null) {
                        Drawable d = rv.getBackground();
                        if (d != null) {
                            int color = themeInfo.getBubbleColor();
                            if (color != 0) {
                                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            }
                        }

                        View v1 = rv.findViewById(android.R.id.button1);
                        View v2 = rv.findViewById(android.R.id.button2);
                        // The two buttons get the same type-based tint that applyTintToView gives
                        // any view.
                        applyTintToView(v1);
                        applyTintToView(v2);
                    }
                } else if (layoutId == R.layout.chatroom) {
                    int color = themeInfo.getBubbleColor();
                    if (color != 0) {
                        // layout_bottom must have a background, because the filter is applied
                        // without a null check.
                        Drawable d = view.findViewById(R.id.layout_bottom).getBackground();
                        d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                    }
                } else if (layoutId == R.layout.chat_group) {
                    ViewGroup rg = (ViewGroup) view.findViewById(R.id.tmp3);

                    int color = themeInfo.listSeparatorColor;
                    if (color != 0) {
                        int count = rg.getChildCount();
                        for (int i = 0; i < count; i++) {
                            Drawable d = rg.getChildAt(i).getBackground();
                            if (d != null) {
                                d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                            }
                        }
                    }

                    Drawable d = rg.getBackground();
                    if (d != null) {
                        color = themeInfo.getBubbleColor();
                        if (color != 0) {
                            d.setColorFilter(color, PorterDuff.Mode.SRC_ATOP);
                        }
                    }
                } else if (layoutId == R.layout.first_time_login) {
                    // first_time_login colours layout_total, while main_new and gift_list colour
                    // their viewpager, all with buttonCount.
                    view.findViewById(R.id.layout_total).setBackgroundColor(themeInfo.buttonCount);
                } else if (layoutId == R.layout.gift_list) {
                    view.findViewById(R.id.viewpager).setBackgroundColor(themeInfo.buttonCount);
                }
            }
        } catch (Exception e) {
            // Clear theme on error
            themePackage = "";
            // On any error the theme is dropped and themePackage is set to empty, so no reload is
            // tried until clearCaches; the saved value is cleared as well.
            themeInfo = null;
            AppPrefs.saveBackupKey(activity, "");
            Logger.logException("ThemeInfo", e);
        }

        // Handle setContentView
        if (view != null) {
            // An error after inflation still leaves view set, so the layout is shown untinted with
            // the normal toolbar setup.
            if (shouldSetContentView) {
                activity.setContentView(view);
            }
            boolean setupOption = (layoutId != R.layout.main_new && layoutId != R.layout.first_time_login);
            setupToolbar(activity, view, setupOption, forceRefreshTheme);
        } else {
            // Inflation failed inside the try, so it is tried once more here with the theme
            // already cleared.
            view = activity.getLayoutInflater().inflate(layoutId, null);
            if (shouldSetContentView) {
                activity.setContentView(view);
            }
            boolean setupOption = (layoutId != R.layout.main_new && layoutId != R.layout.first_time_login);
            setupToolbar(activity, view, setupOption, forceRefreshTheme);
        }


        return view;
    }

    /**
     * Tints a drawable with the specified color.
     * If forNotification is true, uses SRC mode instead of SRC_ATOP.
     * Handles RippleDrawable for API > 20.
     */
    @SuppressLint("NewApi")
    static public void tintDrawable(Drawable drawable, int color, boolean forNotification) {
        // On API 20 and below there is no RippleDrawable, so only the selector and plain cases are
        // checked there.
        boolean lowApi = Logger.getSdkVersion() <= Build.VERSION_CODES.KITKAT_WATCH;

        if (lowApi) {
            if (drawable instanceof StateListDrawable) {
                // A StateListDrawable always gets SRC whatever the flag says; the flag only
                // switches other drawables between SRC and SRC_ATOP.
                drawable.setColorFilter(color, PorterDuff.Mode.SRC);
            } else {
                drawable.setColorFilter(color, forNotification ? PorterDuff.Mode.SRC : PorterDuff.Mode.SRC_ATOP);
            }
        } else {
            if (drawable instanceof RippleDrawable) {
                RippleDrawable rd = (RippleDrawable) drawable;
                // A ripple is recoloured through its ripple colour instead of a filter, with the
                // same colour for pressed, enabled and disabled states.
                rd.setColor(new ColorStateList(
                        new int[][]{
                                {android.R.attr.state_pressed},
                                {android.R.attr.state_enabled},
                                {-android.R.attr.state_enabled}
                        },
                        new int[]{
                                color,
                                color,
                                color
                        }));
            } else if (drawable instanceof StateListDrawable) {
                drawable.setColorFilter(color, PorterDuff.Mode.SRC);
            } else {
                // A null drawable reaches this line and throws a NullPointerException, so callers
                // either check for null first or catch the exception.
                drawable.setColorFilter(color, forNotification ? PorterDuff.Mode.SRC : PorterDuff.Mode.SRC_ATOP);
            }
        }
    }

    /**
     * Sets up the toolbar with or without shadow.
     * Also configures navigation as home/up.
     */
    private static Toolbar setupToolbar(Activity activity, View view,
                                        boolean setNavigationAsHomeUp, boolean hasShadow) {
        // Layouts without R.id.toolbar are allowed: nothing is set up and null is returned.
        Toolbar toolbar = (Toolbar) view.findViewById(R.id.toolbar);
        if (toolbar != null) {
            if (activity instanceof AppCompatActivity) {
                ((AppCompatActivity) activity).getDelegate().setSupportActionBar(toolbar);
            }
            if (setNavigationAsHomeUp && (activity instanceof AppCompatActivity)) {
                ((AppCompatActivity) activity).getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            }
            // When hasShadow is true the shadow resource replaces any theme colour.
            if (hasShadow) {
                toolbar.setBackgroundResource(R.drawable.shadow);
            } else {
                // In this branch hasShadow is false, so the toolbar gets actionCount unchanged
                // when it is not 0 and otherwise keeps the background from its layout.
                if (themeInfo != null) {
                    int color = themeInfo.actionCount;
                    if (color != 0) {
                        toolbar.setBackgroundColor(hasShadow ? (color & 0xCFFFFFFF) : color);
                    } else if (hasShadow) {
                        toolbar.setBackgroundColor(0xCF303030);
                    }
                } else if (hasShadow) {
                    toolbar.setBackgroundColor(0xCF303030);
                }
            }
        }
        return toolbar;
    }

    /**
     * Applies window background with slight darkening effect.
     * Only works on API 21+ (Lollipop).
     */
    @SuppressLint("NewApi")
    public static void applyWindowBackground(View view) {
        // Only a root with fitsSystemWindows on API 21+ is changed; other views keep the
        // background from their layout.
        if (Logger.getSdkVersion() > Build.VERSION_CODES.KITKAT_WATCH && view.getFitsSystemWindows()) {
            if (themeInfo == null) {
                view.setBackgroundResource(R.drawable.background_total);
            } else {
                int color = themeInfo.actionCount;
                if (color != 0) {
                    // The alpha is dropped and each channel is moved 15% toward 0 with rounding:
                    // 0x336699 becomes r 51 to 43, g 102 to 87, b 153 to 130, which gives
                    // 0xFF2B5782.
                    color &= 0x00FFFFFF;
                    int r = (int) (color >> 16);
                    int g = (int) (color >> 8 & 0xFF);
                    int b = (int) (color & 0xFF);
                    r = Math.round(0.15f * (0 - r)) + r;
                    g = Math.round(0.15f * (0 - g)) + g;
                    b = Math.round(0.15f * (0 - b)) + b;
                    // The channels are put back together as r*65536 + g*256 + b, with the alpha
                    // forced to 0xFF.
                    view.setBackgroundColor(0xFF000000 | (r * 0x10000 + g * 0x100 + b));
                }
            }
        }
    }
}
