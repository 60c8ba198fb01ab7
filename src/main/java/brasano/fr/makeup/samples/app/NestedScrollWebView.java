/*
 * A WebView that shares vertical touch scrolling with a nested-scrolling parent. On a down event
 * onTouchEvent starts a nested scroll. Each move is first offered to the parent, and the leftover
 * distance is reported back after the WebView's own share. Up, cancel and pointer changes end the
 * nested scroll. Every NestedScrollingChild method delegates to NestedScrollingChildHelper with
 * type 0, the touch type.
 */
package brasano.fr.makeup.samples.app;

import android.content.Context;
import android.support.v4.view.NestedScrollingChild;
import android.support.v4.view.NestedScrollingChildHelper;
import android.support.v4.view.ViewCompat;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.webkit.WebView;

public class NestedScrollWebView extends WebView implements NestedScrollingChild {
    public static final String TAG = NestedScrollWebView.class.getSimpleName();

    private NestedScrollingChildHelper childHelper;
    /**
     * Y of the previous event, corrected for how far the view moved in its window, so the next
     * delta measures finger travel only.
     */
    private int lastMotionY;
    /**
     * Total window shift since the gesture's down event; it is added to each incoming event so its
     * coordinates stay in one stable frame.
     */
    private int nestedOffsetY;
    /**
     * Both arrays are reused on every move event, so scrolling does not allocate; index 1 holds
     * the vertical value.
     */
    private final int[] scrollOffsetInWindow = new int[2];
    private final int[] scrollConsumed = new int[2];

    public NestedScrollWebView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        initialize();
    }

    public NestedScrollWebView(final Context context, final AttributeSet attrs, final int defStyle) {
        super(context, attrs, defStyle);
        initialize();
    }

    private void initialize() {
        childHelper = new NestedScrollingChildHelper(this);
        // This must come after the helper is created, because setNestedScrollingEnabled delegates
        // to childHelper.
        setNestedScrollingEnabled(true);
    }

    @Override
    public boolean dispatchNestedFling(final float velocityX, final float velocityY, final boolean consumed) {
        return childHelper.dispatchNestedFling(velocityX, velocityY, consumed);
    }

    @Override
    public boolean dispatchNestedPreFling(final float velocityX, final float velocityY) {
        return childHelper.dispatchNestedPreFling(velocityX, velocityY);
    }

    @Override
    public boolean dispatchNestedPreScroll(final int dx, final int dy, final int[] consumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    @Override
    public boolean dispatchNestedScroll(final int dxConsumed, final int dyConsumed, final int dxUnconsumed,
                                        final int dyUnconsumed, int[] offsetInWindow) {
        return childHelper.dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    @Override
    public boolean hasNestedScrollingParent() {
        return childHelper.hasNestedScrollingParent(0);
    }

    @Override
    public boolean isNestedScrollingEnabled() {
        return childHelper.isNestedScrollingEnabled();
    }

    @Override
    public boolean onTouchEvent(final MotionEvent event) {
        // The copy keeps the untranslated coordinates; on moves it is shifted only by this event's
        // window offsets before going to the WebView.
        final MotionEvent copiedEvent = MotionEvent.obtain(event);

        final int action = event.getActionMasked();
        boolean result = false;

        if (action == MotionEvent.ACTION_DOWN) {
            nestedOffsetY = 0;
        }

        // Y is read before the offset is applied, so deltas use raw positions.
        final int y = (int) event.getY();
        event.offsetLocation(0, nestedOffsetY);
        switch (action) {
            case MotionEvent.ACTION_DOWN:
                lastMotionY = y;
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                result = super.onTouchEvent(event);
                break;
            case MotionEvent.ACTION_MOVE:
                // Positive when the finger moves up: lastMotionY 500 and y 480 give deltaY 20.
                int deltaY = lastMotionY - y;
                if (dispatchNestedPreScroll(0, deltaY, scrollConsumed, scrollOffsetInWindow)) {
                    // The parent's share is removed: if it consumed 8 of 20, the remaining 12 is
                    // left for the WebView.
                    deltaY -= scrollConsumed[1];
                    copiedEvent.offsetLocation(0, scrollOffsetInWindow[1]);
                    nestedOffsetY += scrollOffsetInWindow[1];
                }
                final int oldY = getScrollY();
                // Subtracting the window shift means a view dragged along with the finger does not
                // produce a false delta on the next move.
                lastMotionY = y - scrollOffsetInWindow[1];
                // Only the top bound of 0 is applied. With oldY 5 and deltaY -12, newScrollY is 0,
                // dyConsumed is -5 and dyUnconsumed -7 goes to the parent.
                final int newScrollY = Math.max(0, oldY + deltaY);
                final int dyConsumed = newScrollY - oldY;
                final int dyUnconsumed = deltaY - dyConsumed;
                if (dispatchNestedScroll(0, dyConsumed, 0, dyUnconsumed, scrollOffsetInWindow)) {
                    lastMotionY -= scrollOffsetInWindow[1];
                    copiedEvent.offsetLocation(0, scrollOffsetInWindow[1]);
                    nestedOffsetY += scrollOffsetInWindow[1];
                }
                // The WebView scrolls its own content from the shifted copy.
                result = super.onTouchEvent(copiedEvent);
                copiedEvent.recycle();
                break;
            // Any of these actions ends the nested scroll, including a second finger going down or
            // up.
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_POINTER_DOWN:
            case MotionEvent.ACTION_POINTER_UP:
            case MotionEvent.ACTION_UP:
                stopNestedScroll();
                result = super.onTouchEvent(event);
                break;
        }
        // Actions not listed in the switch return false without reaching the WebView.
        return result;
    }

    @Override
    public void setNestedScrollingEnabled(final boolean enabled) {
        childHelper.setNestedScrollingEnabled(enabled);
    }

    @Override
    public boolean startNestedScroll(final int axes) {
        return childHelper.startNestedScroll(axes, 0);
    }

    @Override
    public void stopNestedScroll() {
        childHelper.stopNestedScroll(0);
    }
}
