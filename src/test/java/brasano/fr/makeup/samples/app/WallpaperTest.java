/*
 * For every grid and detail screen in ShareTest's list, checks that set-as-wallpaper on photo 1
 * exports its bytes under the public pictures directory. It also checks that the resulting media
 * store row is offered through a chooser with an attach-data intent. Each test runs with the
 * storage permission granted and LegacyMediaStore installed as the media store. A second export of
 * the same photo must take the next free name. exported, setAsWallpaper and
 * assertChooserAttachesAMediaStoreImage are reused by WallpaperPermissionTest.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.FileInputStream;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class WallpaperTest {

    @Parameters(name = "{1}")
    public static Collection<Object[]> screens() {
        return ShareTest.screens();
    }

    private final String gallery;
    private final Class<? extends Activity> screenClass;

    public WallpaperTest(String gallery, Class<? extends Activity> screenClass) {
        this.gallery = gallery;
        this.screenClass = screenClass;
    }

    /**
     * Resolves a name inside the Free Makeup Samples folder of the public pictures directory,
     * where the screens export.
     */
    static File exported(String name) {
        return new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                "Free Makeup Samples/" + name);
    }

    /** The set-as-wallpaper action on photo 1: the grid's long-press menu or the detail screen's menu. */
    static void setAsWallpaper(Activity screen) {
        if (screen.getClass().getSimpleName().endsWith("_Content")) {
            shadowOf(screen).clickMenuItem(R.id.set_as_wallpaper);
        } else {
            // Group 1 is set-as-wallpaper, and item 1 is the second cell, the same photo2.png a
            // detail screen opened at index 1 shows.
            ShareTest.pickFromGridMenu(screen, 1, 1);
        }
    }

    static void assertChooserAttachesAMediaStoreImage(Activity screen) {
        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent attach = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_ATTACH_DATA, attach.getAction());
        // The attached URI must be a row under the external images content URI, which is the form
        // LegacyMediaStore's insert returns with the row index appended.
        assertTrue(attach.getData().toString().startsWith(MediaStore.Images.Media.EXTERNAL_CONTENT_URI + "/"));
    }

    @Before
    public void grantStorage() {
        // Granted before each test, so the action exports at once without a rationale dialog.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
    }

    @Test
    public void exportsThePhotoUnderAFreeNameAndOffersItToSetAs() throws Exception {
        Activity screen = ShareTest.startOnPhotoOne(screenClass);
        // The file is absent at the start, so the export writes wallpaper.png; the second export,
        // finding that name taken, writes wallpaper1.png.
        assertFalse(exported("wallpaper.png").exists());

        setAsWallpaper(screen);
        assertChooserAttachesAMediaStoreImage(screen);
        byte[] photo = ShareTest.read(screen.getAssets().open(
                "Gallery" + gallery + "/gallery_568650_182190_" + gallery + "/photo2.png"));
        assertArrayEquals(photo, ShareTest.read(new FileInputStream(exported("wallpaper.png"))));

        setAsWallpaper(screen);
        assertChooserAttachesAMediaStoreImage(screen);
        // Both exports hold the same photo's bytes, so only the name differs between the two
        // files.
        assertArrayEquals(photo, ShareTest.read(new FileInputStream(exported("wallpaper1.png"))));
    }
}
