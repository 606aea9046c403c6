/*
 * Draws the prize wheel: the base image with prize icons placed around it is painted into
 * rotatedBitmap, and onDraw rotates that bitmap by the drag angle plus the rest angle. Drags add
 * to spinAngle, settle moves it into restAngle before the activity's spin animation, and reset2
 * zeroes both.
 */
package com.teldavex.luckyrotatetest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velbetro.sayhi.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class ZhuanpanView extends AppCompatImageView {
	private Canvas canvas;
	Context context;
    Bitmap rotatedBitmap;
    Bitmap wheelBitmap;
    private final Matrix rotationMatrix = new Matrix();
    private float spinAngle = 0;
    /**
     * Degrees kept from earlier drags; spinAngle holds the current drag's degrees.
     */
    private float restAngle = 0;
    private final Paint paint = new Paint();
    private int centerY, centerX;
    public ZhuanpanView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_4444;
        try (InputStream in = this.context.getResources().openRawResource(R.drawable.zdailybonus_zhuanpan)) {
            wheelBitmap = BitmapFactory.decodeStream(in, null, options);
        } catch (IOException ignored) {
        }
        // Half the decoded image size, taken before the activity rescales wheelBitmap.
        centerY = wheelBitmap.getHeight() >> 1;
        centerX = wheelBitmap.getWidth() >> 1;
        paint.setFilterBitmap(true);
    }
    public float getRestAngle() {
        return restAngle;
    }
    public int getCenterY() {return centerY;}
    public int getCenterX() {return centerX;}
    public void reset2() {
        if (canvas != null) {
            final Matrix matrix = canvas.getMatrix();
            matrix.reset();
        }
        spinAngle = 0;
        restAngle = 0;
    }
    @Override
    protected void onDraw(final Canvas canvas) {
        // Needs drawSegments to have run first, since rotatedBitmap is created there.
        rotationMatrix.setRotate(spinAngle + restAngle, wheelBitmap.getWidth() >> 1, wheelBitmap.getHeight() >> 1);
        canvas.drawBitmap(rotatedBitmap, rotationMatrix, paint);
    }

	public void settle() {
        restAngle += spinAngle;
        spinAngle = 0;
	}
	public void drawSegments(ArrayList<Integer> segments) {
        float xx ;
        double yy ;
        int wd;
        int ht;
        wd = wheelBitmap.getWidth();
        ht = wheelBitmap.getHeight();
        if (canvas == null) {
        	rotatedBitmap = Bitmap.createBitmap(wd, ht, Bitmap.Config.ARGB_4444);
			canvas = new Canvas(rotatedBitmap);
		} else {
        	rotatedBitmap.eraseColor(Color.TRANSPARENT);
			canvas = new Canvas(rotatedBitmap);
		}
        canvas.drawBitmap(wheelBitmap, 0, 0, null);
        // tp is 1/tan(18°)/2 + 1, about 2.539, so for a 972-pixel wheel diamond is about 191 and
        // each icon is 172 pixels square.
        final double tp = 1.0d / Math.tan(0.1 * Math.PI) / 2.0d + 1;
        final double diamond = (wd / 2.0) / Math.sqrt(tp * tp + 0.0);
         xx = wd / 2.0f - (float) diamond / 2.0f;

        yy = diamond * 0.90;
        Matrix matrix = canvas.getMatrix();
        final Paint paint2 = new Paint();
        paint2.setFilterBitmap(true);

        // add bitmaps
        matrix.postRotate(18, (float) (wd / 2f), (float) (ht / 2f));
        int len = segments.size();
        for(int cx = 0; cx < len; ++cx) {
        	int resId = segments.get(cx);
        	Bitmap bm = BitmapFactory.decodeResource(getResources(), resId);
        	if (bm == null) {
        		continue;
        	}
			int len2 = (int)yy;
			Bitmap tmp= Bitmap.createScaledBitmap(bm, len2,len2, false) ;
        	matrix.postRotate(36, (float) (wd / 2f), (float) (ht / 2f));
        	canvas.setMatrix(matrix);
			canvas.drawBitmap(tmp, xx+wd/60.0f, ht/10.0f, paint2);
        	bm.recycle();
			tmp.recycle();
        }
        canvas.save();
    }

    public void addRotation(final float speed) {
    	// Adds the drag's degrees and schedules a redraw, which may come from any thread.
    	this.spinAngle += speed;
    	postInvalidate();
    }
}
