/*
 * A RelativeLayout that paints a scrim drawable over the four inset bands received through
 * fitSystemWindows. readAttributes loads the drawable, fitSystemWindows stores the insets and
 * turns drawing on when a drawable exists, and draw paints the bands after the children so the
 * scrim covers them. The drawable's callback points at this view only while it is attached to a
 * window.
 */
package brasano.fr.makeup.samples.app;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * A layout that draws something in the insets passed to {@link #fitSystemWindows(android.graphics.Rect)}, i.e. the area
 * above UI chrome (status and navigation bars, overlay action bars).
 */
public class ScrimInsetsRelativeLayout extends RelativeLayout {

    /**
     * Reused for each band on every draw, so drawing does not allocate.
     */
    private Rect tempRect = new Rect();
    private Drawable scrimDrawable;
    private InsetsCallback insetsCallback;
    /**
     * Null until the first fitSystemWindows call, so no scrim is drawn before then.
     */
    private Rect insets;

    public ScrimInsetsRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs, 0);
    }

    public ScrimInsetsRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        readAttributes(context, attrs, defStyle);
    }

    private void readAttributes(Context context, AttributeSet attrs, int style) {
        // Reads the same styleable as the FrameLayout variant, so both take the same XML
        // attribute; index 0 is its first attribute.
        final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.ScrimInsetsFrameLayout, style, 0);
        if (array == null) return;
        scrimDrawable = array.getDrawable(0);
        array.recycle();
        // Drawing stays off until insets arrive.
        setWillNotDraw(true);
    }

    @Override
    public void draw(Canvas canvas) {
        // The children are drawn first, so the scrim lies on top of them.
        super.draw(canvas);
        int width = getWidth();
        int height = getHeight();
        if (insets != null && scrimDrawable != null) {
            int saveCount = canvas.save();
            // Translating by the scroll position keeps the bands at the visible edges while the
            // content scrolls.
            canvas.translate(getScrollX(), getScrollY());
            // Top
            tempRect.set(0, 0, width, insets.top);
            // Example: with width 1080, height 1920 and insets top 63, bottom 126, left and right
            // 0, the bands are rows 0-63 and 1794-1920, and both side bands have zero width.
            scrimDrawable.setBounds(tempRect);
            scrimDrawable.draw(canvas);

            // Bottom
            tempRect.set(0, height - insets.bottom, width, height);
            scrimDrawable.setBounds(tempRect);
            scrimDrawable.draw(canvas);

            // Left
            tempRect.set(0, insets.top, insets.left, height - insets.bottom);
            // The side bands lie between the top and bottom bands, so each corner is painted once
            // and a translucent scrim keeps an even tone.
            scrimDrawable.setBounds(tempRect);
            scrimDrawable.draw(canvas);

            // Right
            tempRect.set(width - insets.right, insets.top, width, height - insets.bottom);
            scrimDrawable.setBounds(tempRect);
            scrimDrawable.draw(canvas);

            canvas.restoreToCount(saveCount);
        }
    }

    @Override
    protected boolean fitSystemWindows(Rect insets) {
        // Copying keeps the stored insets apart from later changes to the caller's Rect.
        this.insets = new Rect(insets);
        // Drawing is enabled only when there is a drawable to paint.
        setWillNotDraw(scrimDrawable == null);
        android.support.v4.view.ViewCompat.postInvalidateOnAnimation(this);
        // Returning true marks the insets as consumed by this layout.
        return true;
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (scrimDrawable != null) {
            // Lets an animated or stateful drawable invalidate this view; the callback is cleared
            // again on detach.
            scrimDrawable.setCallback(this);
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (scrimDrawable != null) {
            scrimDrawable.setCallback(null);
        }
    }

    public void setOnInsetsCallback(InsetsCallback insetsCallback) {
        this.insetsCallback = insetsCallback;
    }

    public interface InsetsCallback {

    }

}
