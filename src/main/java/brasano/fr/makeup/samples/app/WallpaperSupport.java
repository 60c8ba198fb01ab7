package brasano.fr.makeup.samples.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;

/** The app's settings for setting a wallpaper. */
public final class WallpaperSupport {

    /** Whether the "set as" chooser is used where WallpaperManager alone would do (below API 9). */
    private static final boolean USE_SET_AS_CHOOSER = false;

    /** Whether the system's wallpaper picker is offered when no app takes the "set as" chooser. */
    private static final boolean FALLBACK_TO_WALLPAPER_PICKER = false;

    private WallpaperSupport() {
    }

    public static boolean useSetAsChooser() {
        return USE_SET_AS_CHOOSER;
    }

    public static boolean hasFallback() {
        return FALLBACK_TO_WALLPAPER_PICKER;
    }

    /** Opens the system's wallpaper picker. */
    public static void runFallback(Activity activity) {
        try {
            activity.startActivity(Intent.createChooser(new Intent(Intent.ACTION_SET_WALLPAPER),
                    activity.getString(R.string.set_as_chooser_title)));
        } catch (ActivityNotFoundException e) {
            // No picker on this device.
        }
    }
}
