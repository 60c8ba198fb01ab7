/*
 * Holds an action to run once an interstitial ad is dealt with, while subclasses supply ad state,
 * readiness and loading through abstract hooks. show stores the action and runs it at once when
 * getState is STATE_NONE, or when isReady is false or the state is STATE_LOADED. Otherwise
 * onAdShown, in STATE_SHOWN or STATE_CLOSED, or onAdClosed, in STATE_CLOSED, runs it later. Each
 * path also calls AdLoader.onInterstitialDone. The static audio fields and AudioServiceReceiver
 * share playback details across all instances.
 */
package brasano.fr.makeup.samples.app;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public abstract class InterstitialHelperBase {
    static Context context;
    static boolean awaitingAudio;
    static AudioItem audioItem;
    static AudioServiceReceiver audioReceiver;
    boolean enabled = true;
    private Runnable pendingAction;

    /**
     * The action is nulled after it runs, so it runs at most once per show call, whichever path
     * reaches it first.
     */
    private void runPendingAction()
    {
        if ( pendingAction != null ) {
            pendingAction.run();
            pendingAction = null;
        }
    }

    protected void onDismissed()
    {
    }

    protected final void onAdShown()
    {
        if ( getState() == AdState.STATE_SHOWN || getState() == AdState.STATE_CLOSED )
            runPendingAction();

        AdLoader.onInterstitialDone();
    }

    protected final void onAdClosed()
    {
        if ( getState() == AdState.STATE_CLOSED )
            runPendingAction();

        AdLoader.onInterstitialDone();
    }

    protected abstract int getState();

    protected abstract boolean canShowIn( Activity activity );

    protected abstract boolean canLoad();

    protected abstract boolean isReady();

    protected abstract void load();

    public final boolean show( Runnable action ) {
        pendingAction = action;

        if ( getState() == AdState.STATE_NONE ) {
            runPendingAction();
            AdLoader.onInterstitialDone();
        }

        // The return value is isReady's answer even when the action has already run above.
        boolean result = isReady();

        if ( !result || getState() == AdState.STATE_LOADED ) {
            runPendingAction();
            AdLoader.onInterstitialDone();
        }

        return result;
    }

    /**
     * For an intent whose action and status extra match, a Paused status while awaitingAudio is
     * set stores the intent's audio item and clears the flag, so only the first such pause is
     * kept.
     */
    public static class AudioServiceReceiver extends BroadcastReceiver
    {
        @Override
        public void onReceive( Context context, Intent intent )
        {
            if ( intent != null ) {
                String action = intent.getAction();

                if ( "".equals( action ) ) {
                    String status = intent.getStringExtra( "" );

                    switch ( PlaybackEvents.PlaybackState.valueOf( status ) ) {
                        case Paused:
                            if ( awaitingAudio ) {
                                audioItem = intent.getParcelableExtra( "" );
                                awaitingAudio = false;
                            }
                            break;
                    }
                }
            }
        }
    }
}
