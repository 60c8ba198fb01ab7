/*
 * Tests ImageCache with the ImageLoadTask it is handed. A first request for a path returns null,
 * and the loaded image goes only to views whose tag still names that path. Once loaded, the same
 * drawable is served at once to any later request. A second test checks that the decoded bitmap
 * keeps the ARGB_8888 config.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class ImageCacheTest {

    private static final String PATH = "Gallery80659/gallery_568650_182190_80659/photo1.png";

    private final Context context = RuntimeEnvironment.getApplication();

    @Before
    public void loadImagesAfresh() {
        GalleryGridTest.startImageLoadingAfresh();
    }

    /**
     * Tags the view with the path, since the image is set only while the tag still names it. The
     * null result shows the path was not yet in the cache.
     */
    private ImageView waitingFor(String path) {
        ImageView view = new ImageView(context);
        view.setTag(path);
        assertNull(ImageCache.getInstance(context).getDrawable(path, new ImageLoadTask(view, path)));
        return view;
    }

    @Test
    public void imageIsSetOnlyWhileTheTagNamesItsPathAndIsThenServedAtOnce() throws Exception {
        ImageView movedOn = waitingFor(PATH);
        ImageView waiting = waitingFor(PATH);
        // Retagging one view before the load ends must leave it without the image while keeping
        // its new tag.
        movedOn.setTag("Gallery80659/gallery_568650_182190_80659/photo2.png");

        GalleryGridTest.waitForImage(waiting);
        // One more idle lets any callback still queued for movedOn run before the checks, so its
        // missing drawable is not merely a late arrival.
        shadowOf(Looper.getMainLooper()).idle();
        // The served view's tag is cleared once it has its image.
        assertNull(waiting.getTag());
        assertNull(movedOn.getDrawable());
        assertEquals("Gallery80659/gallery_568650_182190_80659/photo2.png", movedOn.getTag());

        ImageView another = new ImageView(context);
        // The very drawable object already shown comes back, with no new load and no null.
        assertSame(waiting.getDrawable(),
                ImageCache.getInstance(context).getDrawable(PATH, new ImageLoadTask(another, PATH)));
    }

    @Test
    public void imagesAreDecodedAsGlideConfigurationAsks() throws Exception {
        // The photos are PNGs with no alpha, which Glide decodes as RGB_565 unless told otherwise.
        ImageView view = waitingFor(PATH);
        GalleryGridTest.waitForImage(view);
        assertEquals(Bitmap.Config.ARGB_8888, ((BitmapDrawable) view.getDrawable()).getBitmap().getConfig());
    }
}
