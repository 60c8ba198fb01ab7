/*
 * Runs for every grid and detail screen, taken from GalleryGridTest's and DetailScreenTest's
 * parameter lists. It checks that sharing photo 1 starts a chooser around a send intent whose
 * stream URI reads back the asset's bytes and reports image/png. Grids share through their
 * long-press context menu, and detail screens through the share menu item. read, startOnPhotoOne
 * and pickFromGridMenu are reused by the wallpaper tests.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.fakes.RoboMenuItem;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class ShareTest {

    /**
     * Named by the class, position {1}, because gallery keys repeat between grid rows and detail
     * rows.
     */
    @Parameters(name = "{1}")
    public static Collection<Object[]> screens() {
        // Copied into a new list because Arrays.asList is fixed-size and addAll would throw on it.
        List<Object[]> screens = new ArrayList<Object[]>(GalleryGridTest.grids());
        screens.addAll(DetailScreenTest.screens());
        return screens;
    }

    private final String gallery;
    private final Class<? extends Activity> screenClass;

    public ShareTest(String gallery, Class<? extends Activity> screenClass) {
        this.gallery = gallery;
        this.screenClass = screenClass;
    }

    /**
     * Reads to the end of the stream in 8 KB chunks and then closes it, so callers pass a freshly
     * opened stream and must not use it afterwards.
     */
    static byte[] read(InputStream input) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = input.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        input.close();
        return bytes.toByteArray();
    }

    /** Starts the screen on photo 1: the grid of a gallery, or its detail screen. */
    static Activity startOnPhotoOne(Class<? extends Activity> screenClass) {
        // Both kinds of screen get DetailScreenTest's intent with index 1, the second photo, so
        // the expected file below is photo2.png.
        return Robolectric.buildActivity(screenClass, DetailScreenTest.startingAt(screenClass, 1)).setup().get();
    }

    /** Long-presses a photo of a grid and picks a menu group, as onCreateContextMenu adds it. */
    static void pickFromGridMenu(Activity grid, int groupId, int index) {
        // The item id carries the cell's position and the group id picks the action, as
        // onContextItemSelected reads them: group 3 shares, and group 1 sets the wallpaper.
        RoboMenuItem item = new RoboMenuItem(index);
        item.setGroupId(groupId);
        grid.onContextItemSelected(item);
    }

    @Test
    public void sharedStreamServesThePhotosBytes() throws Exception {
        Activity screen = startOnPhotoOne(screenClass);
        // Detail screens are told apart from grids by the _Content suffix of their class name.
        if (screenClass.getSimpleName().endsWith("_Content")) {
            shadowOf(screen).clickMenuItem(R.id.share);
        } else {
            pickFromGridMenu(screen, 3, 1);
        }

        Intent chooser = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        String path = "Gallery" + gallery + "/gallery_568650_182190_" + gallery + "/photo2.png";
        // Byte-for-byte equality shows the stream serves the asset unchanged, not a re-encoded
        // bitmap.
        assertArrayEquals(read(screen.getAssets().open(path)),
                read(screen.getContentResolver().openInputStream(stream)));
        assertEquals("image/png", screen.getContentResolver().getType(stream));
    }
}
