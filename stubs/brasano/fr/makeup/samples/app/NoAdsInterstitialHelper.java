package brasano.fr.makeup.samples.app;

import android.app.Activity;

/**
 * Stand-in for the ad network's interstitial helper, for a build with no ad network: no ad loads
 * or is ready, so show runs its action at once.
 */
public class NoAdsInterstitialHelper extends InterstitialHelperBase {

    @Override
    protected int getState() {
        return AdState.STATE_NONE;
    }

    @Override
    protected boolean canShowIn(Activity activity) {
        return false;
    }

    @Override
    protected boolean canLoad() {
        return false;
    }

    @Override
    protected boolean isReady() {
        return false;
    }

    @Override
    protected void load() {
    }
}
