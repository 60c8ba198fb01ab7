package brasano.fr.makeup.samples.app;

/**
 * The largest bitmap the screen can draw. A safe default until MaxTextureSizeLinearLayout records
 * a hardware canvas's limits.
 */
public final class TextureLimits {
    public static int maxBitmapWidth = 2048;
    public static int maxBitmapHeight = 2048;

    private TextureLimits() {
    }
}
