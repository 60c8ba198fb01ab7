package brasano.fr.makeup.samples.app;

import android.widget.ListAdapter;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Starts the launcher under Robolectric, this machine's Android host, and prints what it lists
 * (README: the start command). Not a test: its name keeps it out of the test run.
 */
@RunWith(RobolectricTestRunner.class)
public class StartLauncher {

    @Test
    public void start() {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        ListAdapter entries = ((ListView) launcher.findViewById(android.R.id.list)).getAdapter();
        System.out.println(launcher.getSupportActionBar().getTitle());
        for (int i = 0; i < entries.getCount(); i++) {
            System.out.println("  " + entries.getItem(i));
        }
    }
}
