package brasano.fr.makeup.samples.app;

import android.app.Activity;
import android.widget.LinearLayout;

/**
 * Stand-in for the ad network's banner loader: this build has no ad network, so no banner comes
 * and the ad slot stays empty.
 */
public final class AdLoader {

    private AdLoader() {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout) {
    }

    public static void loadAd(Activity activity, LinearLayout adLayout, AdConfig.Placement placement) {
    }

    /** Called when an interstitial is done with; no banner waits on it here. */
    public static void onInterstitialDone() {
    }
}
