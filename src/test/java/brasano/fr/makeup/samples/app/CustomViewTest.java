/*
 * Checks three custom views outside a full screen: a NestedScrollWebView inside a parent that
 * records nested scrolls, the three ScrimInsets layouts drawn to a bitmap before and after they
 * receive window insets, and PhotoViewPager's current image view on a started gallery screen.
 * Views are built on the Robolectric application context. Touch events go straight to
 * onTouchEvent, not through dispatch.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Insets;
import android.os.SystemClock;
import android.support.v7.app.AppCompatActivity;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.widget.FrameLayout;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CustomViewTest {

    private final Application application = RuntimeEnvironment.getApplication();

    /** A nested-scrolling parent that takes its share of each pre-scroll and records what it is told. */
    static class ScrollingParent extends FrameLayout {
        /**
         * How much of each pre-scroll's dy the parent claims, written into consumed[1]. It stays
         * zero until the test sets it.
         */
        int preScrollShare;
        final List<Integer> preScrolls = new ArrayList<Integer>();
        /**
         * Each entry is {dyConsumed, dyUnconsumed}, as the child reported them after scrolling
         * itself.
         */
        final List<int[]> scrolls = new ArrayList<int[]>();

        ScrollingParent(Application context) {
            super(context);
        }

        @Override
        public boolean onStartNestedScroll(View child, View target, int axes) {
            // Accepts vertical nested scrolls only. Returning false would leave the child with no
            // nested-scrolling parent, and nothing would be recorded.
            return (axes & View.SCROLL_AXIS_VERTICAL) != 0;
        }

        @Override
        public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
            preScrolls.add(dy);
            consumed[1] = preScrollShare;
        }

        @Override
        public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {
            scrolls.add(new int[] {dyConsumed, dyUnconsumed});
        }
    }

    private static void touch(View view, int action, int y) {
        long now = SystemClock.uptimeMillis();
        // Fixed x of 10 and no meta state, so only y changes between events. obtain takes the
        // event from a pool, which is why it is recycled after use.
        MotionEvent event = MotionEvent.obtain(now, now, action, 10, y, 0);
        // Called directly, so no parent interception or dispatchTouchEvent logic runs.
        view.onTouchEvent(event);
        event.recycle();
    }

    @Test
    public void webViewOffersEachDragToItsParentAndReportsWhatItConsumed() {
        ScrollingParent parent = new ScrollingParent(application);
        NestedScrollWebView webView = new NestedScrollWebView(application, null);
        parent.addView(webView);
        // The page starts 5 pixels from its top, so it can move back up by 5 at most.
        webView.scrollTo(0, 5);

        touch(webView, MotionEvent.ACTION_DOWN, 500);
        // The finger moves down 20 with the page 5 from its top: 5 scrolled, 15 left for the parent.
        touch(webView, MotionEvent.ACTION_MOVE, 520);
        // The finger moves up 30 and the parent takes 10 first: 20 scrolled.
        parent.preScrollShare = 10;
        touch(webView, MotionEvent.ACTION_MOVE, 490);
        touch(webView, MotionEvent.ACTION_UP, 490);

        assertEquals(2, parent.preScrolls.size());
        // The delta is the previous y minus the new y, so a finger moving down gives a negative
        // dy: 500 - 520 = -20, then 520 - 490 = 30.
        assertEquals(-20, (int) parent.preScrolls.get(0));
        assertEquals(30, (int) parent.preScrolls.get(1));
        assertArrayEquals(new int[] {-5, -15}, parent.scrolls.get(0));
        assertArrayEquals(new int[] {20, 0}, parent.scrolls.get(1));
        // The up event ends the nested scroll and releases the parent.
        assertFalse(webView.hasNestedScrollingParent());
    }

    @Test
    public void scrimInsetsLayoutsDrawTheScrimOnlyOverTheInsetsTheyAreGiven() {
        // Sets insetForeground to opaque red through attributes, the way inflation from XML would.
        AttributeSet withScrim = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.insetForeground, "#FFFF0000").build();
        ViewGroup[] layouts = {new ScrimInsetsFrameLayout(application, withScrim),
                new ScrimInsetsLinearLayout(application, withScrim),
                new ScrimInsetsRelativeLayout(application, withScrim)};
        for (ViewGroup layout : layouts) {
            layout.measure(View.MeasureSpec.makeMeasureSpec(100, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY));
            layout.layout(0, 0, 100, 200);
            // Before any insets the layouts skip drawing, so the sampled pixel stays transparent
            // (0).
            assertTrue(layout.willNotDraw());
            assertEquals(0, drawn(layout).getPixel(50, 2));

            // The window hands its insets down as the system does.
            layout.dispatchApplyWindowInsets(new WindowInsets.Builder()
                    .setSystemWindowInsets(Insets.of(0, 10, 0, 20)).build());
            // Receiving insets turns drawing on. With top 10 and bottom 20 on a 200-pixel height,
            // rows 0 to 9 and 180 to 199 are scrim, so rows 2 and 195 are red and row 100 stays
            // clear.
            assertFalse(layout.willNotDraw());
            Bitmap drawn = drawn(layout);
            assertEquals(Color.RED, drawn.getPixel(50, 2));
            assertEquals(0, drawn.getPixel(50, 100));
            assertEquals(Color.RED, drawn.getPixel(50, 195));
        }
    }

    private static Bitmap drawn(View view) {
        // Same 100 by 200 size as the layout. A new ARGB_8888 bitmap starts fully transparent, so
        // 0 means nothing was drawn at that pixel.
        Bitmap bitmap = Bitmap.createBitmap(100, 200, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap;
    }

    @Test
    public void photoPagerGivesTheCurrentPagesPhotoView() {
        // Index 2 is the third photo, photo3.png.
        AppCompatActivity screen = Robolectric.buildActivity(Gallery80661_Content.class,
                DetailScreenTest.startingAt(Gallery80661_Content.class, 2)).setup().get();
        PhotoViewPager pager = screen.findViewById(R.id.pager);
        // assertSame: the pager must return the very ImageView inside the current page, found
        // there by its photo id.
        assertSame(DetailScreenTest.page(screen, "photo3.png").findViewById(R.id.photo), pager.getCurrentImageView());

        // false skips smooth scrolling, so the current item changes at once, without the looper.
        pager.setCurrentItem(1, false);
        assertSame(DetailScreenTest.page(screen, "photo2.png").findViewById(R.id.photo), pager.getCurrentImageView());
    }
}
