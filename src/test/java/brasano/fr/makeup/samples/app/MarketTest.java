/*
 * Checks each market link class's runIntent against the activities Robolectric reports. By default
 * the link itself is started. After onlyWebLinksOpen, only http and https links resolve, so the
 * web page form is started instead. When the manufacturer is set on ShadowBuild, that
 * manufacturer's own store scheme is used, or a toast is shown for links that have no such form.
 * nextViewedLink takes the next intent started from the application and requires it to be a view
 * intent.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Looper;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MarketTest {

    private final Application application = RuntimeEnvironment.getApplication();

    private String nextViewedLink() {
        Intent intent = shadowOf(application).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        return intent.getDataString();
    }

    /** A device with a browser and no store app: only http and https links open. */
    private void onlyWebLinksOpen() {
        ComponentName browser = new ComponentName("org.example.browser", "org.example.browser.Browser");
        IntentFilter filter = new IntentFilter(Intent.ACTION_VIEW);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        filter.addDataScheme("http");
        filter.addDataScheme("https");
        shadowOf(application.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(application.getPackageManager()).addIntentFilterForActivity(browser, filter);
        shadowOf(application).checkActivities(true);
    }

    @Test
    public void opensTheStoreLinkOrThePlayPageWhenNothingTakesIt() {
        new Market219001().runIntent(application);
        assertEquals("market://details?id=brasano.fr.makeup.samples.app", nextViewedLink());

        onlyWebLinksOpen();
        new Market219001().runIntent(application);
        assertEquals("http://play.google.com/store/apps/details?id=brasano.fr.makeup.samples.app", nextViewedLink());
    }

    @Test
    public void playPageFallbackFollowsTheFormOfTheLink() {
        onlyWebLinksOpen();
        new Market219019().runIntent(application);
        // Each kind of link maps to its own page path: a developer name over http, a numeric
        // developer id over https, and a search whose space is encoded as %20.
        assertEquals("http://play.google.com/store/apps/developer?id=Brasano", nextViewedLink());
        new Market219013().runIntent(application);
        assertEquals("https://play.google.com/store/apps/dev?id=6400531318424190147", nextViewedLink());
        new Market218959().runIntent(application);
        assertEquals("http://play.google.com/store/search?q=makeup%20samples&c=apps", nextViewedLink());
    }

    @Test
    public void amazonDeviceOpensTheAmazonStoreOrSaysTheLinkHasNoAmazonForm() {
        ShadowBuild.setManufacturer("Amazon");
        new Market219001().runIntent(application);
        assertEquals("amzn://apps/android?p=brasano.fr.makeup.samples.app", nextViewedLink());
        new Market218959().runIntent(application);
        new Market219013().runIntent(application);
        // Toasts may be posted to the main looper, so it is idled before counting. Neither link
        // yields an intent, and each shows one toast, giving two.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(application).getNextStartedActivity());
        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals(application.getString(R.string.unable_to_open_market_link), ShadowToast.getTextOfLatestToast());
    }
}
