/*
 * Exercises the captions menu item on the Gallery80658_Content detail screen, where each page
 * holds a textHolder panel. Each test starts the screen at a photo index through
 * DetailScreenTest's intent helper. It looks a page up by its photo file and reads the panel's
 * visibility. Each toggle clicks the menu item and then advances the main looper so a running
 * slide can finish and settle the panel's visibility.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class CaptionTest {

    private static ActivityController<Gallery80658_Content> start(int index) {
        return Robolectric.buildActivity(Gallery80658_Content.class,
                DetailScreenTest.startingAt(Gallery80658_Content.class, index)).setup();
    }

    private static int panel(Gallery80658_Content screen, String photoFile) {
        return DetailScreenTest.page(screen, photoFile).findViewById(R.id.textHolder).getVisibility();
    }

    private static void toggleCaptions(Gallery80658_Content screen) {
        shadowOf(screen).clickMenuItem(R.id.captions);
        // Lets the current page's panel finish sliding.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    @Test
    public void captionsItemHidesAndShowsThePanelsOfEveryLivePage() {
        // Indexes start at zero, so index 1 is photo2.png. The test expects photo1 and photo3 to
        // be live around it as well.
        Gallery80658_Content screen = start(1).get();
        toggleCaptions(screen);
        // Panels of the pages beside the current one must be hidden too, not just the one that
        // slid.
        assertEquals(View.GONE, panel(screen, "photo1.png"));
        assertEquals(View.GONE, panel(screen, "photo2.png"));
        assertEquals(View.GONE, panel(screen, "photo3.png"));

        toggleCaptions(screen);
        assertEquals(View.VISIBLE, panel(screen, "photo1.png"));
        assertEquals(View.VISIBLE, panel(screen, "photo2.png"));
        assertEquals(View.VISIBLE, panel(screen, "photo3.png"));
    }

    @Test
    public void hiddenCaptionsStayHiddenWhenTheScreenIsRecreated() {
        ActivityController<Gallery80658_Content> controller = start(1);
        toggleCaptions(controller.get());
        // recreate destroys the activity and builds a new one, so the hidden setting has to come
        // from the state the old instance saved. idle then runs what the new screen posted.
        controller.recreate();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.GONE, panel(controller.get(), "photo2.png"));
        assertEquals(View.GONE, panel(controller.get(), "photo3.png"));

        // A toggle on the recreated screen must show the panels again, so the restored state is
        // the current one and not stale.
        toggleCaptions(controller.get());
        assertEquals(View.VISIBLE, panel(controller.get(), "photo2.png"));
    }

    @Test
    public void pageWithNeitherTitleNorCaptionNeverOpensItsPanel() {
        // The gallery's fourth photo has an empty title and caption.
        Gallery80658_Content screen = start(3).get();
        // Already hidden at start, before any toggle.
        assertEquals(View.GONE, panel(screen, "photo4.png"));
        toggleCaptions(screen);
        // After two toggles captions are on again, yet the empty page stays hidden while its
        // neighbour photo3 shows its panel.
        toggleCaptions(screen);
        assertEquals(View.GONE, panel(screen, "photo4.png"));
        assertEquals(View.VISIBLE, panel(screen, "photo3.png"));
    }
}
