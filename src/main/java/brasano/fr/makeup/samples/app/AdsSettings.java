package brasano.fr.makeup.samples.app;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;
import android.widget.Toast;

/** The build's settings, and the store links that the Market classes open. */
public final class AdsSettings {

    /** Whether this build turns the set-as-wallpaper actions off. */
    private static final boolean WALLPAPER_DISABLED = false;

    /** The link prefix of the store this build is bound to; empty when it is bound to none. */
    private static final String BOUND_MARKET_LINK = "";

    private AdsSettings() {
    }

    public static boolean isWallpaperDisabled() {
        return WALLPAPER_DISABLED;
    }

    public static boolean isTouchDevice() {
        return Resources.getSystem().getConfiguration().touchscreen
                != Configuration.TOUCHSCREEN_NOTOUCH;
    }

    public static boolean isAmazonDevice() {
        return "Amazon".equalsIgnoreCase(Build.MANUFACTURER);
    }

    /**
     * The Amazon store path for a Play sublink: an app's page for details?id=, a developer's apps
     * for developer?id=, and "" for any other form, which Amazon has no page for.
     */
    public static String getAmazonId(String sublink) {
        if (sublink.startsWith("details?id=")) {
            return "android?p=" + sublink.substring("details?id=".length());
        }
        if (sublink.startsWith("developer?id=")) {
            return "android?s=" + sublink.substring("developer?id=".length()) + "&showAll=1";
        }
        return "";
    }

    public static boolean isMarketInstalled() {
        return BOUND_MARKET_LINK.length() > 0;
    }

    /** The bound store's link for a sublink. */
    public static String getMarketId(Context context, String sublink) {
        return BOUND_MARKET_LINK + sublink;
    }

    /** Views uri, or backupUri when no app takes uri. */
    public static void openLink(Context context, String uri, String backupUri) {
        try {
            context.startActivity(viewIntent(context, uri));
        } catch (ActivityNotFoundException e) {
            try {
                context.startActivity(viewIntent(context, backupUri));
            } catch (ActivityNotFoundException backupNotFound) {
                Toast.makeText(context, R.string.unable_to_open_market_link, Toast.LENGTH_SHORT).show();
            }
        }
    }

    private static Intent viewIntent(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return intent;
    }
}
