package brasano.fr.makeup.samples.app;

import android.content.Context;
import android.util.TypedValue;

public final class ThemeResolver {

    private ThemeResolver() {
    }

    /** The theme's primary colour, which the action bar shows. */
    public static int getToolbarColor(Context context) {
        TypedValue value = new TypedValue();
        context.getTheme().resolveAttribute(R.attr.colorPrimary, value, true);
        return value.data;
    }
}
