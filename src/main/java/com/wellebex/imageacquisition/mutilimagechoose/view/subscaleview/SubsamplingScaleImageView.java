/*
 * Keeps a scale and a source point sCenter. vTranslate turns them into the canvas offset that
 * onDraw uses, and onScale turns a pinch back into new values of both. setImage must come before
 * any pinch, since onScale reads the bitmap's size.
 */
package com.wellebex.imageacquisition.mutilimagechoose.view.subscaleview;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

/**
 * Shows a bitmap at a scale around a source point, the point drawn at the view's centre as far as
 * the image still covers the view (an image smaller than the view is centred). A pinch zooms
 * between fitting the view and the maximum scale, keeping the point between the fingers in place.
 */
public class SubsamplingScaleImageView extends View {
    private final Paint bitmapPaint = new Paint(Paint.FILTER_BITMAP_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private Bitmap bitmap;
    private float scale = 1F;
    private PointF sCenter = new PointF();
    private float maxScale = 2F;

    public SubsamplingScaleImageView(Context context) {
        super(context);
        scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                PointF vTranslate = vTranslate();
                // The focus is converted from view to source coordinates with the offset and scale
                // in effect before this step.
                float sFocusX = (detector.getFocusX() - vTranslate.x) / scale;
                float sFocusY = (detector.getFocusY() - vTranslate.y) / scale;
                // The lowest scale fits the whole bitmap in the view: a 200 by 200 bitmap in a 100
                // by 100 view gives 0.5.
                float minScale = Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
                scale = Math.min(maxScale, Math.max(minScale, scale * detector.getScaleFactor()));
                // The new centre keeps the source point under the fingers at the same view
                // position; with view 100, focus 50, source focus 100 and new scale 0.5, the
                // centre becomes 100 + (50 - 50) / 0.5 = 100.
                sCenter = new PointF(sFocusX + (getWidth() / 2F - detector.getFocusX()) / scale,
                        sFocusY + (getHeight() / 2F - detector.getFocusY()) / scale);
                invalidate();
                return true;
            }
        });
    }

    public void setImage(ImageSource imageSource) {
        bitmap = imageSource.getBitmap();
        invalidate();
    }

    public void setScaleAndCenter(float scale, PointF sCenter) {
        // Values are applied as given; only onScale clamps the scale.
        this.scale = scale;
        this.sCenter = sCenter;
        invalidate();
    }

    public void setMaxScale(float maxScale) {
        this.maxScale = maxScale;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // During a multi-finger gesture the parent, such as a ViewPager, is told not to take over,
        // so a pinch is not read as a swipe.
        if (event.getPointerCount() > 1) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        scaleDetector.onTouchEvent(event);
        // Always true, so the view keeps receiving the whole gesture.
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (bitmap == null) {
            return;
        }
        PointF vTranslate = vTranslate();
        canvas.save();
        canvas.translate(vTranslate.x, vTranslate.y);
        canvas.scale(scale, scale);
        canvas.drawBitmap(bitmap, 0, 0, bitmapPaint);
        canvas.restore();
    }

    private PointF vTranslate() {
        return new PointF(translate(getWidth(), bitmap.getWidth(), sCenter.x),
                translate(getHeight(), bitmap.getHeight(), sCenter.y));
    }

    private float translate(int vSize, int sSize, float sCenter) {
        float scaledSize = sSize * scale;
        // When the scaled image fits on this axis it is centred: 100 px at scale 0.5 in a 100 px
        // view gives an offset of 25.
        if (scaledSize <= vSize) {
            return (vSize - scaledSize) / 2;
        }
        // Otherwise the offset puts sCenter at the view centre, kept between vSize - scaledSize
        // and 0 so no gap shows at either edge; a 200 px image at scale 1 in a 100 px view with
        // sCenter 20 gives 50 - 20 = 30, clamped to 0.
        return Math.min(0, Math.max(vSize - scaledSize, vSize / 2F - sCenter * scale));
    }
}
