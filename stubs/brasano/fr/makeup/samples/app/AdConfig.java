package brasano.fr.makeup.samples.app;

/** Stand-in for the ad network's configuration: the places a banner can go. */
public final class AdConfig {

    public enum Placement {
        CONTENT
    }

    private AdConfig() {
    }
}
