package brasano.fr.makeup.samples.app;

/** The states of an interstitial ad. */
public final class AdState {
    public static final int STATE_NONE = 0;
    public static final int STATE_LOADED = 1;
    public static final int STATE_SHOWN = 2;
    public static final int STATE_CLOSED = 3;

    private AdState() {
    }
}
