/*
 * Routes screen starts through one shared interstitial helper, giving it a Runnable that starts
 * the intent; the helper decides when that Runnable runs.
 */
package brasano.fr.makeup.samples.app;

import android.app.Activity;
import android.content.Intent;

/** Starts activities behind the interstitial ad, when one shows. */
public final class ActivityLauncher {

    /**
     * Package-visible and mutable: tests put another helper here and restore the default
     * afterwards.
     */
    static InterstitialHelperBase interstitialHelper = new NoAdsInterstitialHelper();

    private ActivityLauncher() {
    }

    public static void launch(final Activity activity, final Intent intent) {
        interstitialHelper.show(new Runnable() {
            @Override
            public void run() {
                activity.startActivity(intent);
            }
        });
    }
}
