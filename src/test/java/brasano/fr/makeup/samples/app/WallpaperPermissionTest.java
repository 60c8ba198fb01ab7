/*
 * Checks the grid's set-as-wallpaper action on photo 3 of the first gallery when the storage
 * permission is missing or no app takes the chooser. Before each test, LegacyMediaStore is
 * installed as the media store, the wallpaper recorded by ShadowWallpaperStream is cleared, and a
 * fresh grid starts. askThroughTheRationaleDialog drives the rationale dialog to a permission
 * request with code 2. Tests then feed a grant or denial into onRequestPermissionsResult and check
 * whether the photo was exported and offered.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.MediaStore;
import android.support.v7.app.AlertDialog;

import java.io.FileInputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = ShadowWallpaperStream.class)
public class WallpaperPermissionTest {

    private static final String PHOTO_3 = "Gallery80658/gallery_568650_182190_80658/photo3.png";
    /**
     * The one permission asked for; the same array is compared with the request and passed back in
     * the result.
     */
    private static final String[] STORAGE = {Manifest.permission.WRITE_EXTERNAL_STORAGE};

    private final Application application = RuntimeEnvironment.getApplication();
    private Gallery80658 grid;

    @Before
    public void startGrid() {
        // The shadow keeps the wallpaper in a static field, so it is cleared here to keep one test
        // from seeing another's bitmap.
        ShadowWallpaperStream.wallpaper = null;
        // Registered before the grid starts, so every media store call the grid makes reaches
        // LegacyMediaStore.
        Robolectric.setupContentProvider(LegacyMediaStore.class, MediaStore.AUTHORITY);
        grid = Robolectric.setupActivity(Gallery80658.class);
    }

    /** Asks for photo 3 as the wallpaper without the permission; OK in the rationale dialog. */
    private void askThroughTheRationaleDialog() {
        // With the rationale flag set, the action shows a dialog first instead of requesting the
        // permission at once.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(STORAGE[0], true);
        // Group 1 with item 2 picks set-as-wallpaper on the cell at position 2, which is
        // photo3.png.
        ShareTest.pickFromGridMenu(grid, 1, 2);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idles the main looper so anything the OK click posted has run before the request is
        // read.
        shadowOf(Looper.getMainLooper()).idle();
        // The system's permission screen.
        shadowOf(grid).clearNextStartedActivities();

        ShadowActivity.PermissionsRequest request = shadowOf(grid).getLastRequestedPermission();
        // Request code 2 must match the code the tests pass back to onRequestPermissionsResult.
        assertEquals(2, request.requestCode);
        assertArrayEquals(STORAGE, request.requestedPermissions);
    }

    @Test
    public void grantAfterTheRationaleSetsThePhotoAskedFor() throws Exception {
        askThroughTheRationaleDialog();
        // As on a device, the application then holds the permission and the result arrives with
        // code 2.
        shadowOf(application).grantPermissions(STORAGE);
        grid.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_GRANTED});

        // The grant alone must finish the pending action: a chooser over a media store row, and
        // wallpaper.png holding photo 3's bytes.
        WallpaperTest.assertChooserAttachesAMediaStoreImage(grid);
        assertArrayEquals(ShareTest.read(grid.getAssets().open(PHOTO_3)),
                ShareTest.read(new FileInputStream(WallpaperTest.exported("wallpaper.png"))));
    }

    @Test
    public void denialAfterTheRationaleDoesNothing() {
        askThroughTheRationaleDialog();
        grid.onRequestPermissionsResult(2, STORAGE, new int[] {PackageManager.PERMISSION_DENIED});

        // After a denial neither a chooser nor an exported file may appear.
        assertNull(shadowOf(grid).getNextStartedActivity());
        assertFalse(WallpaperTest.exported("wallpaper.png").exists());
    }

    @Test
    public void withNoAppForTheChooserTheWallpaperIsSetDirectlyAndConfirmedOnce() throws Exception {
        shadowOf(application).grantPermissions(STORAGE);
        // No activity handles the chooser now, so the test expects the wallpaper to be set through
        // WallpaperManager, whose bitmap ShadowWallpaperStream records.
        shadowOf(application).checkActivities(true);
        ShareTest.pickFromGridMenu(grid, 1, 2);

        GalleryGridTest.assertShowsPhoto(grid, PHOTO_3, ShadowWallpaperStream.wallpaper);

        // Two wallpaper-changed broadcasts must still give one toast, so the confirmation appears
        // once per set and not once per broadcast.
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        application.sendBroadcast(new Intent(Intent.ACTION_WALLPAPER_CHANGED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, ShadowToast.shownToastCount());
        assertEquals(grid.getString(R.string.wallpaper_set_successfully), ShadowToast.getTextOfLatestToast());
    }
}
