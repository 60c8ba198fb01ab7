package brasano.fr.makeup.samples.app;

import android.app.WallpaperManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Rect;

import java.io.InputStream;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Takes the place of Robolectric's own WallpaperManager shadow, which names a class that SDK 35
 * lacks and so fails to load there: keeps the bitmap of the stream set as the wallpaper.
 */
@Implements(WallpaperManager.class)
public class ShadowWallpaperStream {

    static Bitmap wallpaper;

    @Implementation
    protected int setStream(InputStream stream, Rect visibleCropHint, boolean allowBackup, int which) {
        wallpaper = BitmapFactory.decodeStream(stream);
        return 1;
    }
}
