/*
 * Checks, through the app's content resolver, that the file asset provider opens an asset named
 * under its authority and throws FileNotFoundException for a name with no asset behind it.
 */
package brasano.fr.makeup.samples.app;

import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.net.Uri;

import java.io.FileNotFoundException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class FileAssetProviderTest {

    private static final String PROVIDER = "content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/";

    @Test
    public void uriNamingNoAssetIsNotFound() throws Exception {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        // Opening an existing photo first proves the URI form works, so the later failure comes
        // from the missing file alone and not from a wrong authority or folder.
        resolver.openInputStream(Uri.parse(PROVIDER + "Gallery80658/gallery_568650_182190_80658/photo1.png")).close();
        try {
            resolver.openInputStream(Uri.parse(PROVIDER + "Gallery80658/gallery_568650_182190_80658/none.png"));
            fail("a missing asset opened");
        } catch (FileNotFoundException expected) {
        }
    }
}
