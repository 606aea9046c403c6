/*
 * Stacks a full-size black View over a TextureViewImpl inside this FrameLayout, so the video
 * surface sits underneath an opaque cover.
 */
package com.ixvara.frameviedoview;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import videoview.VideoSurfaceType;

/**
 * Provide a view object for display video.
 *
 */
public class FrameVideoView extends FrameLayout {

    private Context hostContext;
    private View overlayView;
    public FrameVideoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        hostContext = context;

        View overlay = new View(context);
        overlay.setBackgroundColor(Color.BLACK);
        FrameLayout.LayoutParams fl = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        overlay.setLayoutParams(fl);

        VideoSurfaceType vType = VideoSurfaceType.TEXTURE_VIEW;

        addView(new TextureViewImpl(context, attrs));


        // FrameLayout draws later children on top, so adding the overlay after the texture view is
        // what makes it cover the video.
        addView(overlay);
    }

}
