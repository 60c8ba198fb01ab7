/*
 * Runs each gallery's detail screen under Robolectric, once per row of screens(). It starts each
 * screen with an intent whose index_position is 2 and checks that the pager opens on that photo
 * with its title, caption and image. Each run first resets image loading through GalleryGridTest.
 * It then finds the live page by the photo's file name and reads the expected text from string
 * arrays named after the gallery key. Finally it compares the loaded bitmap with the asset at a
 * path built from that key. ShareTest reuses both startingAt and the parameter rows.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.text.Html;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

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
public class DetailScreenTest {

    @Parameters(name = "{0}")
    public static Collection<Object[]> screens() {
        // Each row is the gallery key, passed as the first constructor argument, and the detail
        // activity class; through name = "{0}" the key is also the name of the test run.
        return Arrays.asList(new Object[][] {
                {"80658", Gallery80658_Content.class}, {"80659", Gallery80659_Content.class},
                {"80660", Gallery80660_Content.class}, {"80661", Gallery80661_Content.class},
                {"80662", Gallery80662_Content.class}, {"80663", Gallery80663_Content.class}});
    }

    private final String gallery;
    private final Class<? extends AppCompatActivity> screenClass;

    public DetailScreenTest(String gallery, Class<? extends AppCompatActivity> screenClass) {
        this.gallery = gallery;
        this.screenClass = screenClass;
    }

    /**
     * Runs before every parameter run, so an image load left unfinished by the previous run cannot
     * hold the photo this run waits for.
     */
    @Before
    public void loadImagesAfresh() {
        GalleryGridTest.startImageLoadingAfresh();
    }

    /**
     * Builds the launch intent the detail screens read: the extra index_position picks the
     * starting photo, e.g. 2 for the third entry of the gallery's files array.
     */
    static Intent startingAt(Class<?> screenClass, int index) {
        return new Intent(RuntimeEnvironment.getApplication(), screenClass).putExtra("index_position", index);
    }

    /** The view of the live page that shows the given photo file. */
    static View page(AppCompatActivity screen, String photoFile) {
        // The fragment manager can hold several pages, so each one is checked. The cast assumes
        // every fragment there is a PhotoViewerFragment. Matching on "/" + photoFile keeps
        // "photo1.png" from matching a file such as "myphoto1.png".
        for (Fragment fragment : screen.getSupportFragmentManager().getFragments()) {
            if (((PhotoViewerFragment) fragment).filename.endsWith("/" + photoFile)) {
                return fragment.getView();
            }
        }
        throw new AssertionError("no live page shows " + photoFile);
    }

    /**
     * Looks up a string array by its built name, e.g. gallery 80660 with "titles" gives
     * Gallery80660_photo_titles. For an unknown name getIdentifier returns 0, and getStringArray
     * then throws Resources.NotFoundException.
     */
    private String[] array(AppCompatActivity screen, String name) {
        return screen.getResources().getStringArray(screen.getResources().getIdentifier(
                "Gallery" + gallery + "_photo_" + name, "array", screen.getPackageName()));
    }

    @Test
    public void startsAtTheGivenPhotoWithItsTitleAndCaption() throws Exception {
        // setup() drives the activity through create, start and resume, so the pager and its
        // fragments exist before they are inspected.
        AppCompatActivity screen = Robolectric.buildActivity(screenClass, startingAt(screenClass, 2)).setup().get();
        PhotoViewPager pager = screen.findViewById(R.id.pager);
        assertEquals(2, pager.getCurrentItem());

        String photoFile = array(screen, "files")[2];
        View page = page(screen, photoFile);
        assertEquals(array(screen, "titles")[2], ((TextView) page.findViewById(R.id.title)).getText().toString());
        // Captions are stored as HTML, so the expected text is that HTML rendered to plain text,
        // which is what the caption view's text holds.
        assertEquals(Html.fromHtml(array(screen, "captions")[2]).toString(),
                ((TextView) page.findViewById(R.id.caption)).getText().toString());
        assertEquals(View.VISIBLE, page.findViewById(R.id.textHolder).getVisibility());

        ImageView photo = page.findViewById(R.id.photo);
        // The photo arrives asynchronously; waitForImage idles the main looper until a drawable is
        // set or about 30 seconds pass.
        GalleryGridTest.waitForImage(photo);
        // Assets sit under a folder per gallery key, so gallery 80658 and photo1.png give
        // Gallery80658/gallery_568650_182190_80658/photo1.png.
        String path = "Gallery" + gallery + "/gallery_568650_182190_" + gallery + "/" + photoFile;
        GalleryGridTest.assertShowsPhoto(screen, path, ((BitmapDrawable) photo.getDrawable()).getBitmap());
    }
}
