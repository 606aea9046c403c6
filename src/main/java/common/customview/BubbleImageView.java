/*
 * Image view that crops its bitmap to fill the view and clips it to a chat-bubble shape: a rounded
 * rectangle with a small triangular tail on the left or right side. The bubble path and a
 * BitmapShader are built lazily in onDraw. They are dropped whenever the image, the drawable state
 * or the tail side changes, so the next draw rebuilds them. The path is expressed in bitmap
 * coordinates, and shaderMatrix maps it onto the view. When there is no usable bitmap, the view
 * falls back to normal ImageView drawing.
 */
package common.customview;

import androidx.core.view.ViewCompat;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

import com.velbetro.sayhi.R;
import com.velbetro.sayhi.ServiceStub;

import common.utils.AppUtils;

public class BubbleImageView extends AppCompatImageView {

	/**
	 * The values 1 and 2 choose the tail side together with the layout direction; see
	 * buildBubblePath.
	 */
	private int bubbleDirection = 1;
	
    /**
     * Multiplies each color channel by 0xCC/0xFF (about 80%) and adds 1 to blue, darkening the
     * bubble while it is pressed.
     */
    private final ColorFilter pressedFilter = new LightingColorFilter(0xFFCCCCCC, 0x00000001);
    
	public BubbleImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public BubbleImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
        // edge is the tail length, 7 dp. tailVertex ends up at 20 dp, so the tail tip sits
        // tailVertex + edge = 27 dp below the top of the bubble.
        edge= AppUtils.dpToPx(context, 7);
        tailVertex =  edge;
        tailVertex = AppUtils.dpToPx(context, 20);
		// bitmapPaint is assigned only after the super constructor, which may already call the
		// overridden setters and drawableStateChanged; those methods check it for null.
		bitmapPaint = new Paint();
		bitmapPaint.setAntiAlias(true);
	}

	@Override
	protected void drawableStateChanged() {
		super.drawableStateChanged();

		// The current drawable can change with the view's state, so the shader is rebuilt from it
		// on the next draw.
		shader = null;
		if(bitmapPaint!=null) {
			bitmapPaint.setShader(null);
		}
		invalidate();
	}
	

    /**
     * Sets the side of the bubble tail; 0 is ignored.
     * 
     * @param bubbleDirection
     */
	public void setBubbleDirection(int bubbleDirection) {
		// Any nonzero value other than 1 or 2 puts the tail on the right side.
		if(bubbleDirection==0) {
			return;
		}
		this.bubbleDirection = bubbleDirection;
        shader = null;
		if(bitmapPaint!=null) {
			bitmapPaint.setShader(null);
		}
		invalidate();
	}

	/**
	 * Builds bubblePath and shaderMatrix for the current view size and returns the bitmap to shade
	 * with, or null.
	 */
	private Bitmap buildBubblePath() {
		Bitmap b;
		// With no drawable, a placeholder resource is decoded and reused through ServiceStub's
		// cache, keyed by its resource id.
		if (getDrawable() == null) {
			final String k = String.valueOf(R.drawable.zimg_photo);
			b = ServiceStub.getCachedBitmap(k);
			if (b == null) {
				final Bitmap bm = BitmapFactory.decodeResource(getResources(), R.drawable.zimg_photo);
				if (bm != null) {
					b = bm;
					ServiceStub.cacheBitmap(k, b);
				} else {
					b = null;
				}
			}
		} else {
			final Drawable d = getDrawable().getCurrent();
			// Only a BitmapDrawable yields a bitmap; any other drawable type leaves b null.
			if (d != null && (d instanceof android.graphics.drawable.BitmapDrawable)) {
				b = ((BitmapDrawable) d).getBitmap();
			} else {
				b = null;
			}
		}
		final int bWidth;
		final int bHeight;
		if (b != null) {
			bWidth = b.getWidth();
			bHeight = b.getHeight();
		} else {
			bWidth = bHeight = 0;
		}
		// Without a bitmap of positive size, the path is cleared and returning null tells onDraw
		// to draw normally.
		if(bWidth<=0 || bHeight<=0){
		// draw drawable as is
			bubblePath.reset();
			return null;
		}
		
		
		float scale;
		float dx = 0, dy = 0;

        final float w = getWidth();
        final float h = getHeight();
        // Center-crop: scale by the side that overflows. Example: a 200x100 bitmap in a 100x100
        // view gives 200*100 > 100*100, so scale = 1 and dx = round((100 - 200)/2) = -50, cutting
        // 50 px off each side.
        if (bWidth * h > w * bHeight)
        {
            scale = h / (float) bHeight;
            dx = Math.round((w / scale - bWidth) / 2);
        }
        else
        {
            scale = w / (float) bWidth;
            dy = Math.round((h / scale - bHeight) / 2);
        }

        // The matrix maps bitmap point x to scale*(x + dx), so with dx = -50, bitmap x 50 lands at
        // view x 0.
        shaderMatrix.setScale(scale, scale);
        shaderMatrix.preTranslate(dx, dy);
        shaderMatrix.postTranslate(0, 0);
		
        bubblePath.reset();
        // After negation, dx and dy are the visible area's offset inside the bitmap. The path is
        // drawn in bitmap units and the matrix maps it back, so view-pixel sizes are divided by
        // scale.
        dx = -dx;
        dy = -dy;
        final float pointedLength = edge;
        final float pointedVertex = dy + tailVertex / scale + pointedLength / scale;
        // Visible bitmap size; in the example, rWidth = 200 - 2*50 = 100.
        final float rWidth = bWidth - dx * 2.0f;
        final float rHeight = bHeight - dy * 2.0f;
        
        final float lAlphaRadius = pointedLength / (float)scale;
    
        bubblePath.setFillType(Path.FillType.EVEN_ODD);
        
        // tail on the left side
        if( ((1 == bubbleDirection) && ViewCompat.getLayoutDirection(this)==0)
                || ((2 == bubbleDirection) && ViewCompat.getLayoutDirection(this) == 1)  ) {
            // The body starts lAlphaRadius in from the left to leave room for the tail. The corner
            // radius is a sixteenth of the bitmap width, for example 12 for a width of 200.
            bubbleRect.set(dx + lAlphaRadius, dy, dx + lAlphaRadius + rWidth- lAlphaRadius, dy + rHeight);
            bubblePath.addRoundRect(bubbleRect, bWidth >> 4, bWidth >> 4, Path.Direction.CW);
            
            // Triangle with its tip on the visible left edge and a base 2 * lAlphaRadius tall
            // along the body's edge.
            bubblePath.moveTo(dx, pointedVertex);
        	bubblePath.lineTo(dx + lAlphaRadius, pointedVertex - lAlphaRadius);
        	bubblePath.lineTo(dx + lAlphaRadius, pointedVertex + lAlphaRadius);
        	bubblePath.lineTo(dx, pointedVertex);
        	
        	
        } else {
        	// Mirror case: the body ends lAlphaRadius short of the right edge, and the tip touches
        	// that edge.
        	bubbleRect.set(dx, dy, dx + rWidth - lAlphaRadius, dy + rHeight);
            bubblePath.addRoundRect(bubbleRect, bWidth >> 4, bWidth >> 4, Path.Direction.CW);
            bubblePath.moveTo(dx + rWidth, pointedVertex);
        	bubblePath.lineTo(dx + rWidth - lAlphaRadius, pointedVertex - lAlphaRadius);
        	bubblePath.lineTo(dx + rWidth - lAlphaRadius, pointedVertex + lAlphaRadius);
        	bubblePath.lineTo(dx + rWidth, pointedVertex);
        	
        }
        
       return b;
	}

	/* BitmapShader shader */
    protected BitmapShader shader;

    /* Matrix shaderMatrix */
    protected final Matrix shaderMatrix = new Matrix();

    /* Paint bitmapPaint */
    protected final Paint bitmapPaint;

    private int edge;
    private int tailVertex;
    private final Path bubblePath = new Path();
    private final RectF bubbleRect = new RectF();

    private void resetShader() {
        // the shader and the bubble path are rebuilt on the next draw
        shader = null;
        if(bitmapPaint!=null) bitmapPaint.setShader(null);
    }

	@Override
	protected void onDraw(Canvas canvas) {
		boolean ondraw = false;
        // The shader is built together with the path after each reset and reused until the next
        // reset.
        if(shader==null) {
        	final Bitmap obj = buildBubblePath();
			if (obj != null) {
				final int w = obj.getWidth();
				final int h = obj.getHeight();
				if (w > 0 && h > 0) {
					 shader = new BitmapShader(obj, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			         bitmapPaint.setShader(shader);
				}
			}
		}
		// The matrix is concatenated so the path and shader, both in bitmap units, land on the
		// view.
		if (shader != null && getWidth() > 0 && getHeight() > 0) {
			canvas.save();
			canvas.concat(shaderMatrix);
			
			final int[] states = this.getDrawableState();
			final int stateCount = states.length;
			boolean enabled=false;
			boolean pressed=false;
			int state;
			for (int i=0;i<stateCount;i++) {
				state = states[i];
				if (state == android.R.attr.state_enabled) {
					enabled = true;
				} else if (state == android.R.attr.state_pressed) {
					pressed = true;  
				}
			}
			// Alpha is reset on each draw because the disabled branch lowers it to 100 of 255.
			bitmapPaint.setAlpha(255);
			if(enabled && pressed) {
				bitmapPaint.setColorFilter(pressedFilter);
			} else if (!enabled) {
				bitmapPaint.setColorFilter(null);
				bitmapPaint.setAlpha(100);
			} else {
				bitmapPaint.setColorFilter(null);
			}
			
			canvas.drawPath(bubblePath, bitmapPaint);
			canvas.restore();
			ondraw = true;
		}

		// without a bubble, draw the image as is
		if (!ondraw)
			super.onDraw(canvas);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The path depends on the view size, so it is rebuilt here when a shader exists; otherwise
        // the next onDraw builds both.
        if(shader!=null) {
        	buildBubblePath();
        }
    }

	/**
	 * Each image setter drops the shader so the bubble is rebuilt from the new image.
	 */
	@Override
	public void setImageBitmap(Bitmap bm) {
		super.setImageBitmap(bm);
		resetShader();
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		resetShader();
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		resetShader();
	}
}
