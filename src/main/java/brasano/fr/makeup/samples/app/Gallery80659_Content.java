/*
 * Shows a swipeable gallery of photos bundled as app assets, one PhotoViewerFragment per page. The
 * fragments come from an inner FragmentStatePagerAdapter that reads file names, titles and
 * captions from parallel string arrays and keeps weak references to live fragments by position. A
 * caption-visibility flag is restored from saved state, toggled from the options menu, and pushed
 * to fragments as pages scroll or are selected. Sharing wraps an ACTION_SEND intent for the
 * photo's content URI in a chooser. Setting wallpaper first checks storage permission, then either
 * streams the asset into WallpaperManager or exports a copy and offers an ATTACH_DATA chooser,
 * with a broadcast receiver confirming direct sets.
 */
package brasano.fr.makeup.samples.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.AssetFileDescriptor;
import android.content.res.Resources;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AlertDialog;
import android.util.TypedValue;
import android.view.ContextMenu;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Container activity for Gallery IDs 80659.
 */
public class Gallery80659_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    /**
     * A static navigator helper.
     */
    private static AndromoActivity.NavigatorHelper navigatorHelper = new AndromoActivity.NavigatorHelper();
    /**
     * A ViewPager-specific adapter for the photo Fragments.
     */
    PhotoPagerAdapter pagerAdapter;
    /**
     * The view paged that will dispaly the Fragments.
     */
    PhotoViewPager viewPager;
    /**
     * The index of the currently-selected photo;
     */
    int selectedIndex = -1;
    /**
     * If <code>true</code>, this activity will start with the ViewPager at the index passed in the launching Intent.
     */
    private boolean useIntentIndex = true;
    /**
     * If <code>true</code>, photos can be set as wallpaper directly from the Gallery activity.
     */
    private boolean wallpaperAllowed = !AdsSettings.isWallpaperDisabled();
    /**
     * If <code>true</code>, photos can be shared directly from the Gallery activity.
     */
    private boolean shareAllowed = true;
    /**
     * Flag indicating that captions should be enabled by default or not.
     */
    private boolean captionsEnabledByDefault = true;
    /**
     * The storage permission request code.
     */
    private int storagePermissionRequestCode;
    /**
     * The BroadcastReceiver for this activity.
     */
    private final BroadcastReceiver wallpaperChangeReceiver = new WallpaperSetReceiver();
    /**
     * A flag indicating that a wallpaper set request is pending broadcast response.
     */
    private boolean wallpaperSetPending = false;
    /**
     * A flag indicating that captions is currently enabled.
     */
    private boolean captionsVisible = captionsEnabledByDefault;
    /**
     * A shared ImageCache reference.
     */
    private ImageCache imageCache = null;

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // During a swipe the current page and the one to its right are both on screen, so both get
        // the caption state; on the last page position + 1 is out of range and refreshFragment
        // ignores it. The image is not reloaded here.
        refreshFragment(position, captionsVisible, false);
        refreshFragment(position + 1, captionsVisible, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void onPageSelected(int position) {
        viewPager.currentImageView = null;
        // Only the newly selected page is refreshed; its image is not reloaded.
        refreshFragment(position, captionsVisible, false);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(brasano.fr.makeup.samples.app.R.string.Gallery80659_activity_title);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected String getActivityTypeForAnalytics() {
        // Constant type label reported to analytics for every gallery of this kind.
        return "Photo";
    }

    /**
     * Get the display resource ID for detail overrides.
     *
     * @return the display resource ID for detail overrides
     */
    @Override
    protected int getDetailOverridesResId() {
        // The superclass style is swapped for its pinned counterpart. For example,
        // DetailOverrides_UnpinnedNoImage becomes DetailOverrides_PinnedNoImage; any other style
        // is returned unchanged.
        int resourceId = super.getDetailOverridesResId();

        // Use the pinned variant of the unpinned detail styles.
        if (resourceId == brasano.fr.makeup.samples.app.R.style
                .DetailOverrides_UnpinnedWithBackgroundImage) {
            resourceId = brasano.fr.makeup.samples.app.R.style
                    .DetailOverrides_PinnedWithBackgroundImage;
        } else if (resourceId == brasano.fr.makeup.samples.app.R.style
                .DetailOverrides_UnpinnedNoImage) {
            resourceId = brasano.fr.makeup.samples.app.R.style
                    .DetailOverrides_PinnedNoImage;
        }

        return resourceId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(brasano.fr.makeup.samples.app.R.array
                .activity_000_classes);
    }

    /**
     * Returns true if this activity is a detail activity, false otherwise.
     *
     * @return true if this activity is a detail activity
     */
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean isParentReachable() {
        return navigatorHelper.isReachable(this, "material");
    }

    /**
     * Returns a flag indicating that the activity-specific Toolbar is enabled or not.
     *
     * @return <code>true</code> if the activity-specific Toolbar is enabled, <code>false</code> otherwise
     */
    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Handles the long-press menu built in onCreateContextMenu; the menu group ID, not the item
     * ID, selects the action.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Defer to the superclass if no item is selected.
        final int position = viewPager.getCurrentItem();
        // A position of -1 means there is no page to act on, so the superclass handles the item.
        if (position == -1) {
            return super.onContextItemSelected(item);
        }

        // Handle the item selection.
        switch (item.getGroupId()) {
            case 1: // wallpaper
                if (wallpaperAllowed) {
                    // The permission path re-reads the pager's current item itself rather than
                    // using position.
                    setWallpaperWithPermission();
                }
                break;
            case 2:
                break;
            case 3: // share
                if (shareAllowed) {
                    // Create the base Intent.
                    Intent shareIntent = createShareIntent(position);
                    // createShareIntent returns null when the page has no photo path, in which
                    // case nothing is started.
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;
            default:
                return super.onContextItemSelected(item);
        }

        // Return a flag indicating that the item was handled.
        return true;
    }

    /**
     * This method is called when the activity is starting.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set the toolbar title
        setToolbarTitle(brasano.fr.makeup.samples.app.R.string.Gallery80659_activity_title);

        // Restore the caption state
        if (savedInstanceState != null) {
            // A bundle without the "CaptionState" key falls back to showing captions.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsVisible = captionsEnabledByDefault;
        }

        // Set up the image cache.
        imageCache = ImageCache.getInstance(this);

        // Register receiver for wallpaper changed actions
        IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole lifetime and unregistered in onDestroy; it lets
        // WallpaperSetReceiver confirm a direct wallpaper set.
        registerReceiver(wallpaperChangeReceiver, wallpaperIntentFilter);

        // Set up adapter and get reference to ViewPager
        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        viewPager = (PhotoViewPager) findViewById(brasano.fr.makeup.samples.app.R.id.pager);
        // Converts a 16 dp gap between pages into pixels for this screen; at a density of 2.0 this
        // gives 32 px.
        int marginPixels = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(marginPixels);
        viewPager.setAdapter(pagerAdapter);
        // This activity is the listener, so its page callbacks keep the caption state of visible
        // pages up to date.
        viewPager.setOnPageChangeListener(this);

        // Start at the appropriate item if useIntentIndex is TRUE
        if (useIntentIndex) {
            Bundle extras = getIntent().getExtras();
            // "index_position" selects the starting page. A missing extra or missing extras both
            // give -1, which leaves the pager on its default first page.
            int currentIndex = (extras != null) ? extras.getInt("index_position", -1) : -1;

            if (currentIndex != -1) {
                // false jumps straight to the page without a scroll animation.
                viewPager.setCurrentItem(currentIndex, false);
            }
        }

        // Initialize the banner ads.
        LinearLayout adLayout = (LinearLayout) findViewById(brasano.fr.makeup.samples.app.R.id
                .contentAdLayout);
        AdLoader.loadAd(this, adLayout, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(final ContextMenu menu, final View view, final ContextMenu
            .ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, view, menuInfo);

        // Set the menu title.
        menu.setHeaderTitle(brasano.fr.makeup.samples.app.R.string.photo_context_menu_title);

        // Add the wallpaper item.
        if (wallpaperAllowed) {
            // Each item's group ID (1 for wallpaper, 3 for share) is what onContextItemSelected
            // switches on; both items use item ID 0.
            menu.add(1, 0, 0, brasano.fr.makeup.samples.app.R.string.photo_context_menu_wallpaper);
        }

        // Add the share item.
        if (shareAllowed) {
            menu.add(3, 0, 0, brasano.fr.makeup.samples.app.R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(brasano.fr.makeup.samples.app.R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            // The inflated menu is trimmed: the captions toggle is removed when captions are off
            // by default, and the wallpaper item is removed when wallpaper is disabled.
            if (!captionsEnabledByDefault) {
                menu.removeItem(brasano.fr.makeup.samples.app.R.id.captions);
            }

            if (!wallpaperAllowed) {
                menu.removeItem(brasano.fr.makeup.samples.app.R.id.set_as_wallpaper);
            }
        }

        if (shareAllowed) {
            // Added in code with the R.id.share ID so that the share case in onOptionsItemSelected
            // handles it. It is always shown on the toolbar with the share icon.
            MenuItem shareMenuItem = menu.add(Menu.NONE, brasano.fr.makeup.samples.app.R.id.share, Menu.NONE,
                    brasano.fr.makeup.samples.app.R.string.options_menu_share);
            if (shareMenuItem != null) {
                shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (shareMenuItem != null) {
                    shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
                    shareMenuItem.setIcon(brasano.fr.makeup.samples.app.R.drawable
                            .ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);
    }

    /**
     * Perform activity cleanup for this activity lifecycle.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        // Balances the registerReceiver call in onCreate.
        unregisterReceiver(wallpaperChangeReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean result = true;

        switch (item.getItemId()) {
            case brasano.fr.makeup.samples.app.R.id.captions:
                // Flips the shared flag. The selected page is refreshed with updateImage true, and
                // every other live fragment gets the new state without an image update.
                captionsVisible = !captionsVisible;
                final int selected = viewPager.getCurrentItem();
                refreshFragment(selected, captionsVisible, true);

                final int totalImageCount = pagerAdapter.getCount();
                for (int i = 0; i < totalImageCount; i++) {
                    // A position that was never instantiated has no entry, and a destroyed or
                    // collected page yields a null fragment; both are skipped. Such pages pick up
                    // captionsVisible from getItem when they are created again.
                    WeakReference<Fragment> fragmentReference = pagerAdapter.fragmentRefs.get(i);
                    PhotoViewerFragment fragment = fragmentReference != null ? ((PhotoViewerFragment) fragmentReference.get()) : null;
                    if (i != selected && fragment != null) {
                        fragment.setCaptionVisible(captionsVisible, false);
                    }
                }

                break;

            case brasano.fr.makeup.samples.app.R.id.set_as_wallpaper:
                setWallpaperWithPermission();

                break;

            case brasano.fr.makeup.samples.app.R.id.share:
                Intent shareIntent = createShareIntent(viewPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;

            default:
                result = super.onOptionsItemSelected(item);
                break;
        }

        // Every case handled here reports true; only unknown items use the superclass result.
        return result;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[]
            grantResults) {
        switch (requestCode) {
            // Code 2 is the request code that setWallpaperWithPermission uses, both directly and
            // from its rationale dialog.
            case 2:
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0 && (grantResults[0] == PackageManager
                        .PERMISSION_GRANTED)) {
                    // The wallpaper is applied to whichever page is current when the result
                    // arrives, not necessarily the page shown when the request was made.
                    applyWallpaper(viewPager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    /**
     * Restores the caption state before the activity state is restored.
     */
    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            // Reads the same key and default as onCreate, and does so before super so the flag is
            // set before the superclass restores state.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }

        super.onRestoreInstanceState(savedInstanceState);
    }

    /**
     * This method is called when the activity returns to the foreground.
     */
    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Saves the current activity state, including fragment states.
     */
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Written under "CaptionState", the key read back by onCreate and onRestoreInstanceState.
        if (outState != null) {
            // Store the caption state
            outState.putBoolean("CaptionState", captionsVisible);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * Set the activity content from a layout resource.  The resource will be inflated, adding all
     * top-level views to the activity.
     */
    @SuppressWarnings("deprecation")
    @Override
    protected void setContentView() {
        // onCreate casts R.id.pager to PhotoViewPager and R.id.contentAdLayout to LinearLayout, so
        // both views must come from this layout.
        setContentView(brasano.fr.makeup.samples.app.R.layout.photo_main);
    }

    /**
     * Copies the photo to the public pictures directory and returns its URI.
     *
     * @param index the photo index
     * @return the URI of the exported file
     */
    private Uri exportPhoto(int index, boolean isWallpaper) {
        Uri wallpaperUri = null;
        File file = null;
        // Get the file path.
        final String filePath = getPhotoPath(index);
        if (filePath != "") {
            Uri fileUri = Uri.parse(filePath);
            if (fileUri != null) {
                // Set up proposed file properties.
                String fileName = fileUri.getLastPathSegment();
                // The extension keeps its leading dot, taken from the last "." in the asset name,
                // for example ".png".
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName != null && !"".equals(fileName)) {
                        // Keep the photo's extension for the exported wallpaper file.
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        // For wallpaper only the base name changes: "look.png" is exported as
                        // "wallpaper.png", or as a numbered variant if that name is taken.
                        fileName = "wallpaper";
                    } else {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                } else {
                    // A non-wallpaper export keeps the asset's own file name.
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                // Determine the path.
                File path;
                // From API 8 the public pictures directory is asked for directly; older releases
                // build the same "Pictures" path under the external storage root. Both use the
                // same subfolder.
                if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.FROYO) {
                    path = new File(Environment.getExternalStoragePublicDirectory(Environment
                            .DIRECTORY_PICTURES), File.separator + "Free Makeup Samples");
                } else {
                    path = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator
                            + "Free Makeup Samples");
                }

                if (!path.exists()) { // create the Pictures directory if it doesn't exist
                    // mkdirs also creates any missing parent folders.
                    path.mkdirs();
                }

                // Look for a unique filename at the export path.
                String proposedPath = path.getAbsolutePath();
                if (proposedPath != null) {
                    proposedPath = uniqueFilePath(proposedPath, fileName, fileExtension);
                }

                // If the URI exists, create the File object for the target.
                if (proposedPath != null) {
                    wallpaperUri = Uri.parse(proposedPath);
                    if (wallpaperUri != null) {
                        file = new File(wallpaperUri.getPath());
                    }
                }

                if (file != null) {
                    try {
                        // After the bytes are copied, the media scanner is asked to index the new
                        // file so other apps can see it.
                        copyAsset(getResources().getAssets().openFd(filePath), file);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
                                wallpaperUri));
                    } catch (IOException e) {
                        // A failed copy removes the partial file and shows the failure toast, so
                        // applyWallpaper finds no file to offer.
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, brasano.fr.makeup.samples.app.R.string
                                .failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return wallpaperUri;
    }

    private static String uniqueFilePath(final String basePath, final String fileName,
                                         final String fileExtension) {
        // Repeat until a unique file is found.
        String proposedFileName = fileName + fileExtension;
        File file = new File(basePath, proposedFileName);
        int count = 0; // first instance doesn't need a number
        while (file.exists()) {
            count++;
            proposedFileName = fileName + count + fileExtension;
            file = new File(basePath, proposedFileName);
        }

        // Return the path, now that a unique filename was found.
        return "file://" + basePath + File.separator + proposedFileName;
    }

    /**
     * instantiateItem returns the fragment already attached at index, or creates one through
     * getItem, and in either case records its weak reference. Indices outside 0..count-1 are
     * ignored.
     */
    private void refreshFragment(int index, boolean captionState, boolean updateImage) {
        // Get the Fragment ; exit if null.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem
                    (viewPager,
                            index);

            if (fragment != null) { // set whether the captions are visible or not
                fragment.setCaptionVisible(captionState, updateImage);
            }
        }
    }

    /**
     * Copies the asset's bytes to target in 8 KB chunks until read returns -1. Any IOException is
     * printed and rethrown to the caller, and both streams are closed in the finally block.
     */
    private static void copyAsset(final AssetFileDescriptor asset, final File target) throws
            IOException {
        BufferedInputStream in = null;
        BufferedOutputStream out = null;

        try {
            byte[] buf = new byte[8192];
            in = new BufferedInputStream(asset.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(target));

            int read = 0;
            while ((read = in.read(buf)) != -1) {
                out.write(buf, 0, read);
            }
        } catch (final IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (in != null) {
                    in.close();
                }

                if (out != null) {
                    out.close();
                }
            } catch (final IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    private Intent createShareIntent(final int position) {
        Intent result = null;
        if (shareAllowed) {
            Intent shareIntent = null;
            if (shareAllowed) { // share
                shareIntent = new Intent(Intent.ACTION_SEND);
                shareIntent.setType("image/jpeg");

                // Add the image.
                String filePath = getPhotoPath(position);
                if (filePath != "") {
                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse
                            ("content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/" +
                                    filePath));
                } else {
                    // Dropping the intent here makes the method return null instead of a chooser
                    // with no image.
                    shareIntent = null;
                }
            }

            // Create the chooser.
            if (shareIntent != null) {
                result = Intent.createChooser(shareIntent, getString(brasano.fr.makeup.samples.app.R
                        .string.share_using));
            }
        }

        return result;
    }

    /**
     * Return the photo file path at the specified index.
     *
     * @param index the photo index
     * @return the photo file path at the specified index
     */
    private String getPhotoPath(final int index) {
        // The file name comes from the same array that sizes the adapter. An index out of range or
        // a blank entry yields "", which callers treat as "no photo".
        String result = "";
        final String[] photoAssets = getResources().getStringArray(brasano.fr.makeup.samples.app.R
                .array.Gallery80659_photo_files);
        if ((index >= 0) && (index < photoAssets.length) && !"".equals(photoAssets[index])) {
            // Asset paths are relative to the assets root, under this gallery's fixed folder.
            result = "Gallery80659/gallery_568650_182190_80659/" + photoAssets[index];
        }

        return result;
    }

    /**
     * Takes one of two routes. Below API 9, and when WallpaperSupport.useSetAsChooser() is false,
     * the asset is streamed straight into WallpaperManager. Otherwise the photo is exported, a
     * MediaStore URI is found or created for it, and an ATTACH_DATA chooser lets the user pick the
     * app that sets it.
     */
    private void applyWallpaper(int index) {
        Uri wallpaperUri = null;

        if (wallpaperAllowed) {
            if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.GINGERBREAD
                    && !WallpaperSupport.useSetAsChooser()) {
                // Set the wallpaper directly from the asset.
                String filePath = getPhotoPath(index);
                if (filePath != "") {
                    try {
                        // The flag is raised before setStream so the receiver can show the success
                        // toast when the wallpaper-changed broadcast arrives; a failure lowers it
                        // again.
                        wallpaperSetPending = true;
                        InputStream input = getResources().getAssets().open(filePath);
                        WallpaperManager wallpaperManager = WallpaperManager.getInstance
                                (this);
                        try {
                            wallpaperManager.setStream(input);
                        } finally {
                            input.close();
                        }
                    } catch (IOException ioe) {
                        wallpaperSetPending = false;
                        Toast.makeText(this, brasano.fr.makeup.samples.app.R.string
                                .failed_to_set_wallpaper,
                                Toast.LENGTH_LONG).show();
                    }
                }
            } else if (wallpaperAllowed) {
                // Build asset path relative to file:///android_asset.
                String filePath = getPhotoPath(index);
                if (filePath != "") {
                    wallpaperUri = exportPhoto(index, wallpaperAllowed);
                    File file = new File(wallpaperUri.getPath());
                    String absolutePath = file.getAbsolutePath();
                    // Looks up an existing MediaStore row whose DATA column equals the exported
                    // file's absolute path, asking only for its _ID.
                    Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ",
                            new String[]{absolutePath}, null);
                    if (cursor != null && cursor.moveToFirst()) {
                        int id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        wallpaperUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, absolutePath);
                        // sendBroadcast is asynchronous, so the scan requested in exportPhoto may
                        // not have added a row yet; the row is inserted here when the file exists.
                        wallpaperUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    } else {
                        // No row and no file (the copy failed), so nothing is offered.
                        wallpaperUri = null;
                    }
                    if (cursor != null) {
                        // The cursor is closed whether or not a row was found.
                        cursor.close();
                    }

                    if (wallpaperUri != null) {
                        // Create the Intent.
                        Intent wallpaperIntent = new Intent(Intent.ACTION_ATTACH_DATA);
                        wallpaperIntent.setDataAndType(wallpaperUri, "image/*");
                        // The type is also passed as a plain "mimeType" extra, alongside the
                        // intent's own type.
                        wallpaperIntent.putExtra("mimeType", "image/*");
                        wallpaperIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                                Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        // Start a chooser activity for the set as wallpaper intent
                        Intent chooserIntent = Intent.createChooser(wallpaperIntent,
                                getString(brasano.fr.makeup.samples.app.R.string
                                        .set_as_chooser_title));
                        // The chooser starts in a new task.
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        // Start the chooser activity; fall back if no activity can handle it.
                        try {
                            startActivity(chooserIntent);
                        } catch (ActivityNotFoundException anfe) {
                            // A failure to start the chooser is handled first by
                            // WallpaperSupport's fallback when it has one; otherwise the asset is
                            // streamed directly, as in the older-release branch above.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.runFallback(this);
                            } else {
                                try {
                                    if (filePath != "") {
                                        try {
                                            // As in the direct branch, the pending flag lets
                                            // WallpaperSetReceiver confirm the change and is
                                            // cleared again on failure.
                                            wallpaperSetPending = true;
                                            InputStream input = getResources().getAssets().open(filePath);
                                            WallpaperManager wallpaperManager = WallpaperManager.getInstance
                                                    (this);
                                            try {
                                                wallpaperManager.setStream(input);
                                            } finally {
                                                input.close();
                                            }
                                        } catch (IOException ioe) {
                                            wallpaperSetPending = false;
                                            Toast.makeText(this, brasano.fr.makeup.samples.app.R.string
                                                    .failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (NullPointerException npe) {
                                    // Ignored.
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Request code 2 links this request to the case in onRequestPermissionsResult. With permission
     * already granted, the wallpaper is applied at once to the current page. Otherwise a rationale
     * dialog is shown when the system asks for one, or permission is requested directly.
     */
    private void setWallpaperWithPermission() {
        storagePermissionRequestCode = 2;
        if (ContextCompat.checkSelfPermission(this, Manifest.permission
                .WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission
                    .WRITE_EXTERNAL_STORAGE)) {
                String requestMessage = getString(brasano.fr.makeup.samples.app.R.string
                        .file_save_permission_request);

                DialogInterface.OnClickListener permissionDialogListener = new DialogInterface
                        .OnClickListener() {
                    @Override
                    public final void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            // Only OK starts the permission request; Cancel uses the same listener
                            // but matches no case and simply closes the dialog.
                            case DialogInterface.BUTTON_POSITIVE: // OK
                                ActivityCompat.requestPermissions(Gallery80659_Content.this, new
                                                String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        storagePermissionRequestCode);
                                break;
                        }
                    }
                };

                AlertDialog.Builder builder = new AlertDialog.Builder(this).setMessage(requestMessage).setPositiveButton(android.R.string.ok, permissionDialogListener).setNegativeButton(android.R.string.cancel, permissionDialogListener);
                // Nothing further happens until the user answers the dialog and, after OK, the
                // system returns the result.
                builder.create().show();
            } else {
                ActivityCompat.requestPermissions(this, new String[]{Manifest.permission
                        .WRITE_EXTERNAL_STORAGE}, 2);
            }
        } else {
            applyWallpaper(viewPager.getCurrentItem());
        }
    }

    /**
     * Advanced adapter that integrates the photo Fragments into the gallery ViewPager.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Weak Fragment references, keyed by position.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs;

        /**
         * PhotoPagerAdapter constructor.
         *
         * @param fm the FragmentManager to associate with the adapter
         */
        public PhotoPagerAdapter(final FragmentManager fm) {
            // Pages are built on demand from the gallery's string arrays, and the adapter can save
            // and drop fragment state for pages that leave the screen.
            super(fm);
            // Maps each position to a weak reference to its live fragment, so caption updates can
            // reach pages without keeping them in memory. Entries are replaced by instantiateItem
            // and cleared, not removed, by destroyItem.
            fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final void destroyItem(final ViewGroup container, final int position, final Object object) {
            // After the fragment is removed, its reference is cleared so a lookup for this
            // position yields null.
            super.destroyItem(container, position, object);

            // Destroy the WeakReference to the Fragment.
            WeakReference fragmentReference = fragmentRefs.get(position);
            if (fragmentReference != null) {
                fragmentReference.clear();
            }
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final int getCount() {
            // The page count is the length of the photo-file array, read again on every call.
            return getResources().getStringArray(brasano.fr.makeup.samples.app.R.array
                    .Gallery80659_photo_files).length;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final Fragment getItem(int position) {
            Fragment result = null;

            Resources res = getResources();
            if (res != null) {
                String[] photoFiles = res.getStringArray(brasano.fr.makeup.samples.app.R.array
                        .Gallery80659_photo_files);
                String[] photoTitles = res.getStringArray(brasano.fr.makeup.samples.app.R.array
                        .Gallery80659_photo_titles);
                String[] photoCaptions = res.getStringArray(brasano.fr.makeup.samples.app.R.array
                        .Gallery80659_photo_captions);
                if ((photoFiles != null) && (photoTitles != null) && (photoCaptions != null)) {
                    // The title and caption arrays are indexed with the same position, so they
                    // must be at least as long as the file array. The current captionsVisible is
                    // passed in, so pages created after a toggle start in the right state.
                    result = PhotoViewerFragment.newInstance
                            ("Gallery80659/gallery_568650_182190_80659/" +
                                    photoFiles[position], photoTitles[position],
                                    photoCaptions[position], captionsVisible, imageCache
                            );
                }
            }

            return result;
        }

        /**
         * {@inheritDoc}
         */
        @Override
        public final Object instantiateItem(final ViewGroup container, final int position) {
            // The superclass returns the existing fragment for this position or creates one
            // through getItem. The result is cast to PhotoViewerFragment, so every page must be
            // one.
            Object result = super.instantiateItem(container, position);

            if (result != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) result;
                WeakReference fragmentReference = fragmentRefs.get(position);
                if (fragmentReference != null) {
                    fragmentReference.clear();
                }

                // Any older reference for the position is cleared first, then replaced with one to
                // the fragment now attached.
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }

            return result;
        }
    }

    /**
     * Photo wallpaper BroadcastReceiver.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        /**
         * {@inheritDoc}
         */
        @Override
        public final void onReceive(Context context, Intent intent) {
            // Reacts to ACTION_WALLPAPER_CHANGED. A toast is shown only when a direct set from
            // this screen is pending, and the flag is cleared so that later wallpaper changes made
            // elsewhere show nothing.
            if (wallpaperSetPending) {
                Toast.makeText(context, brasano.fr.makeup.samples.app.R.string
                        .wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();

                wallpaperSetPending = false;
            }
        }
    }
}
