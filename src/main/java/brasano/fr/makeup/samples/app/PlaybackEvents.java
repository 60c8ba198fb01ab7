package brasano.fr.makeup.samples.app;

/** Events of the audio player. */
public final class PlaybackEvents {

    public enum PlaybackState {
        Paused
    }

    private PlaybackEvents() {
    }
}
