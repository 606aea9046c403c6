// Stand-in for the call plug-in's video view (a SurfaceViewRenderer that draws frames through a picture
// effect and a frame picture with OpenGL): WebRTC's native rendering can't run under Robolectric, so this
// plain SurfaceView keeps the settings (effect, frame picture, mirror, scaling) and counts the frames it gets.
package org.webrtc;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.SurfaceView;

import media.ArEffect;
import media.NoEffect;

public class AHASurfaceViewRenderer extends SurfaceView implements VideoSink {

    private ArEffect currentEffect = new NoEffect();
    private Drawable frameDrawable;
    private boolean mirror;
    private boolean initialized;
    private RendererCommon.ScalingType scalingType = RendererCommon.ScalingType.SCALE_ASPECT_BALANCED;
    private int blackScreenColor;
    private long frames;

    public AHASurfaceViewRenderer(Context context) {
        super(context);
    }

    public AHASurfaceViewRenderer(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void init(EglBase.Context sharedContext, AHAGlRectDrawer drawer, RendererCommon.RendererEvents events) {
        initialized = true;
    }

    public void release() {
        initialized = false;
        frameDrawable = null;
    }

    public ArEffect getCurrentEffect() {
        return currentEffect;
    }

    public void updateShader(ArEffect effect) {
        currentEffect = effect == null ? new NoEffect() : effect;
    }

    public void updateFrameDrawable(Drawable drawable) {
        frameDrawable = drawable;
        invalidate();
    }

    public Drawable getFrameDrawable() {
        return frameDrawable;
    }

    public void setMirror(boolean mirror) {
        this.mirror = mirror;
    }

    public boolean isMirror() {
        return mirror;
    }

    public void setScalingType(RendererCommon.ScalingType scalingType) {
        this.scalingType = scalingType;
    }

    public void setEnableHardwareScaler(boolean enabled) {
    }

    public void setBlackScreenColor(int color) {
        blackScreenColor = color;
    }

    @Override
    public void onFrame(VideoFrame frame) {
        if (initialized) {
            frames++;
        }
    }
}
