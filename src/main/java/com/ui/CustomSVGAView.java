/*
 * An SVGA image view that takes its vertical translation, uniform scale and two on/off switches
 * from XML attributes when it is created. When attached to a window it can register with the
 * default EventBus. If it has an asset name, it also has Glide load a static PNG from the app
 * assets into itself. Detaching undoes the EventBus registration. setAssetName must be called
 * before attachment for the image load to use that name.
 */
package com.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;

import com.bumptech.glide.Glide;
import com.opensource.svgaplayer.SVGAImageView;
import com.velbetro.sayhi.R;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.net.MalformedURLException;

import org.greenrobot.eventbus.ThreadMode;

import attrs.StyleableAttrs;

public class CustomSVGAView extends SVGAImageView {

    private String assetName = "";
    private boolean loadStaticImage = false;
    private boolean eventBusEnabled = false;

    public CustomSVGAView(Context context, AttributeSet attrs) throws MalformedURLException {
        this(context, attrs, 0);
    }

    public final void setAssetName(String name) {
        assetName = name;
    }

    @Override
    public final void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Registering here and unregistering in onDetachedFromWindow pair up over repeated attach
        // cycles. EventBus errors are only printed and never stop the attach.
        if (eventBusEnabled) {
            try {
                EventBus.getDefault().register(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        if (loadStaticImage && !TextUtils.isEmpty(assetName)) {
            final String nm = assetName;
            Glide.with(getContext().getApplicationContext())
                    .load("file:///android_asset/" + nm + "_static.png")
                    .listener(new StaticImageListener(this, nm))
                    .into(this);
        }
    }

    @Override
    protected final void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (eventBusEnabled) {
            try {
                EventBus.getDefault().unregister(this);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEventMainThread(MainThreadEvent event) {
        throw null;
    }

    @Override
    protected final void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
    }

    public CustomSVGAView(Context context, AttributeSet attrs, int defStyle) throws MalformedURLException {
        super(context, attrs, defStyle);
        final TypedArray a = context.obtainStyledAttributes(attrs, StyleableAttrs.CUSTOM_SVGA_VIEW);

        // csvRatio is applied as a Y translation in pixels. A single csvScale value drives both
        // axes, so the view scales uniformly. The defaults leave it unmoved and unscaled.
        final float translation = a.getFloat(R.styleable.CustomSVGAView_csvRatio, 0f);
        setTranslationY(translation);
        setScaleX(a.getFloat(R.styleable.CustomSVGAView_csvScale, 1f));
        setScaleY(a.getFloat(R.styleable.CustomSVGAView_csvScale, 1f));

        // Both default to off.
        loadStaticImage = a.getBoolean(R.styleable.CustomSVGAView_csvLoadStatic, false);
        eventBusEnabled = a.getBoolean(R.styleable.CustomSVGAView_csvEventBus, false);

        a.recycle();

        getLayerType();

    }

}
