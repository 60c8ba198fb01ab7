/*
 * The first screen. It builds a plain list from two parallel string arrays, titles for display and
 * class names for opening, and handles a tap by reflection on the class at the same position. An
 * Activity subclass is started through ActivityLauncher, so the interstitial helper decides when
 * it starts. Any other class is created with its no-argument constructor and its
 * runIntent(Context) is invoked. It reports no parent, so it shows no Up arrow.
 */
package brasano.fr.makeup.samples.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

/**
 * The app's start: lists the entries of activity_000_classes by title. A tap opens an activity,
 * or runs a store link's intent.
 */
public class LauncherActivity extends AndromoActivity {

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.app_name);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Launcher";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // An empty array, not null: NavigatorHelper.isReachable finds no name to try and returns
        // false.
        return new String[0];
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return false;
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        // Indexed by list position, so this array must match titles in order and length. A tap on
        // a row beyond its end throws ArrayIndexOutOfBoundsException.
        final String[] classNames = getResources().getStringArray(R.array.activity_000_classes);
        String[] titles = getResources().getStringArray(R.array.activity_000_titles);

        ListView list = new ListView(this);
        // With an id, the list's scroll position is saved and restored with the activity's view
        // state.
        list.setId(android.R.id.list);
        list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, titles));
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                open(classNames[position]);
            }
        });
        setContentView(list);
    }

    private void open(String className) {
        try {
            Class<?> entryClass = Class.forName(className);
            if (Activity.class.isAssignableFrom(entryClass)) {
                ActivityLauncher.launch(this, new Intent(this, entryClass));
            } else {
                // Needs a public no-argument constructor and a public runIntent(Context). If
                // either is missing, or runIntent throws, the failure arrives as a
                // ReflectiveOperationException.
                Object entry = entryClass.newInstance();
                entryClass.getMethod("runIntent", Context.class).invoke(entry, this);
            }
        } catch (ReflectiveOperationException e) {
            // Rethrown unchecked, so a bad entry fails loudly with the class name in the message
            // instead of the tap doing nothing.
            throw new IllegalStateException("Cannot open " + className, e);
        }
    }
}
