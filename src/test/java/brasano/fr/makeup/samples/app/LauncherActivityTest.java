package brasano.fr.makeup.samples.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {

    @Test
    public void listsEveryEntryByTitleAndOpensGalleriesAndStoreLinks() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        ListView list = launcher.findViewById(android.R.id.list);
        String[] titles = launcher.getResources().getStringArray(R.array.activity_000_titles);
        // The count is fixed separately from the titles array, so a titles array shorter than the
        // list is caught only here.
        assertEquals(12, list.getAdapter().getCount());
        for (int i = 0; i < titles.length; i++) {
            assertEquals(titles[i], list.getAdapter().getItem(i));
        }
        assertEquals("Lipsticks", list.getAdapter().getItem(0));

        list.performItemClick(null, 0, 0);
        Intent started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Gallery80658.class.getName(), started.getComponent().getClassName());

        list.performItemClick(null, 7, 7);
        started = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("market://" + launcher.getString(R.string.Market219001_sublink)),
                started.getData());
    }
}
