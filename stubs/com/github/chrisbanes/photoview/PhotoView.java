package com.github.chrisbanes.photoview;

import android.content.Context;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.widget.ImageView;

/**
 * Stand-in for the PhotoView library, which no registry here serves, written from this app's
 * calls: the image is fitted to the view, a double tap toggles a 2x zoom about the tap through the
 * image matrix, and the matrix listener hears of each change. While zoomed with parent
 * interception off, the view asks its parent not to intercept its touches.
 */
public class PhotoView extends ImageView {

    private static final float ZOOMED_SCALE = 2.0f;

    private final Matrix baseMatrix = new Matrix();
    private final Matrix zoomMatrix = new Matrix();
    private float scale = 1.0f;
    private boolean allowParentInterceptOnEdge = true;
    private d matrixChangeListener;
    private final GestureDetector gestureDetector;

    public PhotoView(Context context) {
        this(context, null);
    }

    public PhotoView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setScaleType(ScaleType.MATRIX);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                return true;
            }

            @Override
            public boolean onDoubleTap(MotionEvent e) {
                zoomMatrix.reset();
                if (scale == 1.0f) {
                    scale = ZOOMED_SCALE;
                    zoomMatrix.setScale(scale, scale, e.getX(), e.getY());
                } else {
                    scale = 1.0f;
                }
                updateImageMatrix();
                return true;
            }
        });
    }

    public void setOnMatrixChangeListener(d listener) {
        matrixChangeListener = listener;
    }

    public void setAllowParentInterceptOnEdge(boolean allow) {
        allowParentInterceptOnEdge = allow;
    }

    public float getScale() {
        return scale;
    }

    @Override
    public void setImageDrawable(Drawable drawable) {
        super.setImageDrawable(drawable);
        updateImageMatrix();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        updateImageMatrix();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (scale != 1.0f && !allowParentInterceptOnEdge && getParent() != null) {
            getParent().requestDisallowInterceptTouchEvent(true);
        }
        boolean handled = gestureDetector.onTouchEvent(event);
        return super.onTouchEvent(event) || handled;
    }

    private void updateImageMatrix() {
        // Called from ImageView's constructor before this class's fields are set.
        if (zoomMatrix == null) {
            return;
        }
        Drawable drawable = getDrawable();
        baseMatrix.reset();
        if (drawable != null && drawable.getIntrinsicWidth() > 0 && drawable.getIntrinsicHeight() > 0) {
            baseMatrix.setRectToRect(
                    new RectF(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()),
                    new RectF(0, 0, getWidth(), getHeight()), Matrix.ScaleToFit.CENTER);
        }
        Matrix imageMatrix = new Matrix(baseMatrix);
        imageMatrix.postConcat(zoomMatrix);
        setImageMatrix(imageMatrix);
        if (matrixChangeListener != null) {
            matrixChangeListener.a();
        }
    }
}
