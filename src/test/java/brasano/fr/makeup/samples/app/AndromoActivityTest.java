/*
 * Checks the action bar that AndromoActivity sets up: a gallery screen shows its title and an Up
 * arrow that finishes it, while the launcher shows no Up. It also checks that NavigatorHelper
 * counts a parent as reachable only for a listed class, other than the screen's own, that loads.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v7.app.ActionBar;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AndromoActivityTest {

    private static boolean showsUp(ActionBar actionBar) {
        // The Up arrow is one bit among the display options, so it is read by masking.
        return (actionBar.getDisplayOptions() & ActionBar.DISPLAY_HOME_AS_UP) != 0;
    }

    @Test
    public void gridShowsItsTitleAndUpWhichLeavesItWhileTheLauncherHasNoUp() {
        Gallery80660 grid = Robolectric.setupActivity(Gallery80660.class);
        assertEquals(grid.getString(R.string.Gallery80660_activity_title),
                grid.getSupportActionBar().getTitle());
        assertTrue(showsUp(grid.getSupportActionBar()));
        // True because onOptionsItemSelected handles home by calling finish and returning true.
        assertTrue(shadowOf(grid).clickMenuItem(android.R.id.home));
        assertTrue(grid.isFinishing());

        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        assertFalse(showsUp(launcher.getSupportActionBar()));
    }

    /** A screen whose parent class names are given. */
    public static class ScreenWithParents extends LauncherActivity {
        String[] parentClassNames;

        @Override
        public String[] getParentClassNamesArray() {
            return parentClassNames;
        }
    }

    @Test
    public void parentIsReachableOnlyThroughAnotherClassThatLoads() {
        AndromoActivity.NavigatorHelper navigator = new AndromoActivity.NavigatorHelper();
        // Built with new, not through Robolectric, so onCreate never runs. isReachable needs only
        // getParentClassNamesArray and getClass.
        ScreenWithParents screen = new ScreenWithParents();

        // The test relies on no class of this name existing, so Class.forName fails and the loop
        // ends with false.
        screen.parentClassNames = new String[] {"brasano.fr.makeup.samples.app.Gallery99999"};
        assertFalse(navigator.isReachable(screen, "material"));
        // The screen's own class is skipped, leaving nothing to load.
        screen.parentClassNames = new String[] {ScreenWithParents.class.getName()};
        assertFalse(navigator.isReachable(screen, "material"));
        // The own class is skipped, the unloadable name is passed over, and the third name loads,
        // so the result is true.
        screen.parentClassNames = new String[] {ScreenWithParents.class.getName(),
                "brasano.fr.makeup.samples.app.Gallery99999", Gallery80658.class.getName()};
        assertTrue(navigator.isReachable(screen, "material"));
    }
}
