/*
 * Checks when ActivityLauncher starts an activity, first with the default no-ads helper and then
 * with a stub helper whose ad is ready and shown. Robolectric's shadow records each started
 * intent, and each getNextStartedActivity call removes one. A following null therefore shows that
 * the start happened once. The helper is a static field, so the @After method restores the default
 * for later tests.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ActivityLauncherTest {

    /** An ad network's helper whose ad is ready and on screen. */
    static class ReadyAdHelper extends InterstitialHelperBase {
        /**
         * Mutable so a test can move the ad between shown and closed before calling the base
         * class's callbacks.
         */
        int state = AdState.STATE_SHOWN;

        @Override
        protected int getState() {
            return state;
        }

        @Override
        protected boolean canShowIn(Activity activity) {
            return true;
        }

        @Override
        protected boolean canLoad() {
            return true;
        }

        @Override
        protected boolean isReady() {
            return true;
        }

        @Override
        protected void load() {
        }
    }

    /**
     * Field initializers run for each test method, so every test gets a fresh launcher and its own
     * record of started intents.
     */
    private final Activity launcher = Robolectric.setupActivity(LauncherActivity.class);
    private final Intent grid = new Intent(launcher, Gallery80658.class);

    @After
    public void noAdNetwork() {
        ActivityLauncher.interstitialHelper = new NoAdsInterstitialHelper();
    }

    @Test
    public void withNoAdTheActivityStartsOnceAtOnce() {
        ActivityLauncher.launch(launcher, grid);
        assertEquals(grid, shadowOf(launcher).getNextStartedActivity());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }

    @Test
    public void withAReadyAdTheActivityWaitsForTheAdToReportShownOrClosedAndStartsOnce() {
        ReadyAdHelper ad = new ReadyAdHelper();
        ActivityLauncher.interstitialHelper = ad;

        ActivityLauncher.launch(launcher, grid);
        // The test expects nothing to start at launch while the ad is up. The start comes on
        // onAdShown, and the later close does not start the activity again.
        assertNull(shadowOf(launcher).getNextStartedActivity());
        ad.onAdShown();
        assertEquals(grid, shadowOf(launcher).getNextStartedActivity());
        ad.state = AdState.STATE_CLOSED;
        ad.onAdClosed();
        assertNull(shadowOf(launcher).getNextStartedActivity());

        ad.state = AdState.STATE_SHOWN;
        ActivityLauncher.launch(launcher, grid);
        // Callbacks in reverse order, close before shown. Across both callbacks the activity must
        // still start exactly once.
        ad.state = AdState.STATE_CLOSED;
        ad.onAdClosed();
        ad.onAdShown();
        assertEquals(grid, shadowOf(launcher).getNextStartedActivity());
        assertNull(shadowOf(launcher).getNextStartedActivity());
    }
}
