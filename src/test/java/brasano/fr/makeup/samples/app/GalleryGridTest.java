/*
 * Opens each gallery grid and checks that every cell shows the photo named at its position in the
 * gallery's index files array. It also checks that clicking cell 1 starts that gallery's detail
 * screen at index 1. Its static helpers are shared with the other tests. startImageLoadingAfresh
 * runs before each test to drop the image cache and Glide's singletons. waitForImage drives the
 * main looper until a view gets a drawable, and assertShowsPhoto compares a shown bitmap with the
 * decoded asset.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.manager.RequestManagerRetriever;

import java.io.IOException;
import java.util.Arrays;
import java.util.Collection;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.ParameterizedRobolectricTestRunner;
import org.robolectric.ParameterizedRobolectricTestRunner.Parameters;
import org.robolectric.Robolectric;
import org.robolectric.util.ReflectionHelpers;

@RunWith(ParameterizedRobolectricTestRunner.class)
public class GalleryGridTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> grids() {
        // Rows are the gallery key and grid class; ShareTest and WallpaperTest append
        // DetailScreenTest's rows to these to cover both kinds of screen.
        return Arrays.asList(new Object[][] {
                {"80658", Gallery80658.class}, {"80659", Gallery80659.class},
                {"80660", Gallery80660.class}, {"80661", Gallery80661.class},
                {"80662", Gallery80662.class}});
    }

    private final String gallery;
    private final Class<? extends Activity> gridClass;

    public GalleryGridTest(String gallery, Class<? extends Activity> gridClass) {
        this.gallery = gallery;
        this.gridClass = gridClass;
    }

    /**
     * Empties the app's image cache and starts Glide afresh: a load that an earlier test left
     * unfinished, its result dropped with that test's main looper, would otherwise hold every
     * later load of the same image.
     */
    static void startImageLoadingAfresh() {
        // Clearing the static instance makes the next ImageCache.getInstance build a new cache.
        // tearDown and the cleared applicationManager make the next Glide request build Glide and
        // its application request manager anew. These private fields are reached by name, so a
        // renamed field fails only at run time.
        ReflectionHelpers.setStaticField(ImageCache.class, "instance", null);
        ReflectionHelpers.callStaticMethod(Glide.class, "tearDown");
        ReflectionHelpers.setField(RequestManagerRetriever.get(), "applicationManager", null);
    }

    @Before
    public void loadImagesAfresh() {
        startImageLoadingAfresh();
    }

    /** Idles the main looper until the view shows an image, as Glide's callbacks arrive there. */
    static void waitForImage(ImageView view) throws InterruptedException {
        // Polls for up to 3000 rounds of 10 ms, about 30 seconds. The sleep gives Glide's
        // background threads time to decode, and idle() then runs the callbacks they posted to the
        // main looper.
        for (int i = 0; i < 3000 && view.getDrawable() == null; i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertNotNull("no image arrived", view.getDrawable());
    }

    /**
     * Asserts that the bitmap shows the asset's photo: the colours at their centres match, but
     * for what Glide's disk cache, which keeps a photo without alpha as a JPEG, shifts.
     */
    static void assertShowsPhoto(Activity activity, String path, Bitmap shown) throws IOException {
        Bitmap photo = BitmapFactory.decodeStream(activity.getAssets().open(path));
        // Samples only the middle pixel of each bitmap, so the shown bitmap need not have the
        // asset's size.
        int expected = photo.getPixel(photo.getWidth() / 2, photo.getHeight() / 2);
        int actual = shown.getPixel(shown.getWidth() / 2, shown.getHeight() / 2);
        // Checks each 8-bit channel of the ARGB int, from blue at shift 0 up to alpha at 24, and
        // allows a gap of 4. E.g. expected 0xFF806040 against actual 0xFF826343 passes, with gaps
        // of 3, 3, 2 and 0.
        for (int shift = 0; shift < 32; shift += 8) {
            assertTrue(path + " shows " + Integer.toHexString(actual),
                    Math.abs((expected >> shift & 0xFF) - (actual >> shift & 0xFF)) <= 4);
        }
    }

    @Test
    public void showsEachCellsOwnPhotoAndOpensItsDetailScreen() throws Exception {
        Activity grid = Robolectric.buildActivity(gridClass).setup().get();
        RecyclerView recycler = grid.findViewById(R.id.recycler);
        String[] thumbnails = grid.getResources().getStringArray(grid.getResources().getIdentifier(
                "Gallery" + gallery + "_photo_index_files", "array", grid.getPackageName()));
        // One adapter item per index file, so the loop below covers every cell.
        assertEquals(thumbnails.length, recycler.getAdapter().getItemCount());

        for (int position = 0; position < thumbnails.length; position++) {
            // findViewHolderForAdapterPosition returns null for a cell that is not laid out, so
            // this relies on every cell fitting on the Robolectric screen.
            ImageView thumbnail = recycler.findViewHolderForAdapterPosition(position).itemView
                    .findViewById(R.id.thumbnail);
            waitForImage(thumbnail);
            String path = "Gallery" + gallery + "/gallery_568650_182190_" + gallery + "/" + thumbnails[position];
            assertShowsPhoto(grid, path, ((BitmapDrawable) thumbnail.getDrawable()).getBitmap());
        }

        // Position 1 is the second cell. The started intent must name the gallery's _Content class
        // and carry the same position in index_position.
        recycler.findViewHolderForAdapterPosition(1).itemView.performClick();
        Intent started = shadowOf(grid).getNextStartedActivity();
        assertEquals("brasano.fr.makeup.samples.app.Gallery" + gallery + "_Content",
                started.getComponent().getClassName());
        // The default of -1 makes a missing extra fail the check instead of reading as a valid
        // index.
        assertEquals(1, started.getIntExtra("index_position", -1));
    }
}
