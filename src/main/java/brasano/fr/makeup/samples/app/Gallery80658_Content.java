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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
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
import java.io.OutputStream;
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

/**
 * Detail activity to display a set of photos with captions.
 * The user can swipe between photos with a View Pager. An index_position int extra in the
 * starting intent selects the initial photo.
 *
 * This activity displays the Gallery80658 photos.
 */
public class Gallery80658_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {

    /** The pager adapter handles loading the photos and captions. */
    PhotoPagerAdapter pagerAdapter;

    /** The pager showing the photos. */
    PhotoViewPager pager;

    private static NavigatorHelper navigator = new NavigatorHelper();

    /** Request code for the export photo permission. */
    private static final int FILE_SAVE_PERMISSIONS_REQUEST = 2;

    /**
     * Whether to take the index parameter to set the initial photo.
     */
    private boolean applyIntentIndex = true;

    /** Whether the set wallpaper feature is enabled. */
    private boolean wallpaperEnabled = !AdsSettings.isWallpaperDisabled();

    /** Whether the share feature is enabled. */
    private boolean shareEnabled = true;

    /** Whether the caption display feature is enabled by default. */
    private boolean captionsEnabledDefault = true;

    /** Receiver for the wallpaper broadcast. */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();

    /** Whether a wallpaper set by this activity is awaiting confirmation. */
    private boolean wallpaperSetPending = false;

    /** The current on-screen state of displaying captions.*/
    private boolean captionsShown = captionsEnabledDefault;

    /** The activity category with respect to Analytics. */
    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery80658_activity_title);
    }

    @Override
    protected int getDetailOverridesResId() {
        int styleId = super.getDetailOverridesResId();
        // Unpinned detail styles map to their pinned counterparts; any other style is returned
        // unchanged.
        if (styleId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            styleId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        } else if (styleId == R.style.DetailOverrides_UnpinnedNoImage) {
            styleId = R.style.DetailOverrides_PinnedNoImage;
        }
        return styleId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }
    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        return navigator.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // The position of the photo to act on.
        int photoPosition = pager.getCurrentItem();
        // With no current page there is nothing to act on, so the superclass handles the item.
        if (photoPosition == -1) {
            return super.onContextItemSelected(item);
        }

        // These group ids must match the ones added in onCreateContextMenu: 1 is wallpaper and 3
        // is share. Group 2 is consumed without any action. For share, a null intent means the
        // photo has no path, and nothing is started.
        switch (item.getGroupId()) {
            case 3:
                if (shareEnabled) {
                    Intent intent = createShareIntent(photoPosition);
                    if (intent != null) {
                        startActivity(intent);
                    }
                }
                return true;
            case 1:
                if (wallpaperEnabled) {
                    requestStoragePermission();
                }
                return true;
            case 2:
                return true;
        }

        return super.onContextItemSelected(item);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setToolbarTitle(R.string.Gallery80658_activity_title);

        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        } else {
            captionsShown = captionsEnabledDefault;
        }

        // The cache is assigned before the adapter is attached so that every fragment built by
        // getItem receives it.
        mediaCache = ImageCache.getInstance(this);

        // Watch for wallpaper changes to confirm a pending wallpaper set.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // This registration is matched by the single unregisterReceiver call in onDestroy; the two
        // callbacks must stay paired.
        registerReceiver(wallpaperReceiver, filter);

        pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
        pager = (PhotoViewPager) findViewById(R.id.pager);
        // The 16dp page margin is converted to pixels; at a display density of 2.0 it is 32 px.
        int margin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
                getResources().getDisplayMetrics());
        pager.setPageMargin(margin);
        pager.setAdapter(pagerAdapter);
        pager.setOnPageChangeListener(this);

        // A missing extra gives -1 and leaves the pager on its first page. Passing false to
        // setCurrentItem jumps to the page without animating.
        if (applyIntentIndex) {
            // Get the parameter of which photo to start on.
            Bundle extras = getIntent().getExtras();
            int indexPosition = -1;
            if (extras != null) {
                indexPosition = extras.getInt("index_position", -1);
            }

            if (indexPosition != -1) {
                // Load the correct photo.
                pager.setCurrentItem(indexPosition, false);
            }
        }

        LinearLayout component = (LinearLayout) findViewById(R.id.contentAdLayout);
        AdLoader.loadAd(this, component, AdConfig.Placement.CONTENT);
    }

    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);

        menu.setHeaderTitle(R.string.photo_context_menu_title);

        // These group ids are the values onContextItemSelected switches on; change both places
        // together.
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);

        if (menu != null) {
            if (!captionsEnabledDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }

        // Share is added in code rather than from the menu resource, always as a visible action
        // with an icon.
        if (shareEnabled) {
            MenuItem item = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
            if (item != null) {
                item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                if (item != null) {
                    item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);

                    item.setIcon(R.drawable.ic_share_black_24dp);
                }
            }
        }

        return super.onCreateOptionsMenu(menu);

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case R.id.share:
                // Share using an intent.
                Intent intent = createShareIntent(pager.getCurrentItem());
                if (intent != null) {
                    startActivity(intent);
                }
                return true;
            case R.id.set_as_wallpaper:
                // Set as wallpaper using the wallpaper manager.
                requestStoragePermission();
                return true;
            case R.id.captions:
                // Toggle showing captions.
                captionsShown = !captionsShown;
                int position = pager.getCurrentItem();
                // Only the current page animates its caption change. Other live fragments update
                // without animation. Fragments whose weak references are cleared or collected are
                // skipped, and they pick up captionsShown when getItem recreates them.
                refreshFragment(position, captionsShown, true);
                for (int pageIndex = 0; pageIndex < pagerAdapter.getCount(); pageIndex++) {
                    WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(pageIndex);
                    PhotoViewerFragment fragment = (PhotoViewerFragment)
                            (weakRef != null ? weakRef.get() : null);
                    if (pageIndex != position && fragment != null) {
                        fragment.setCaptionVisible(captionsShown, false);
                    }
                }
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case FILE_SAVE_PERMISSIONS_REQUEST:
                // An empty result array means the request was interrupted, and it is treated as a
                // denial.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setPhotoAsWallpaper(pager.getCurrentItem());
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        if (savedInstanceState != null) {
            captionsShown = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState(Bundle savedInstanceState) {
        super.onSaveInstanceState(savedInstanceState);
        // The "CaptionState" key must match the reads in onCreate and onRestoreInstanceState,
        // which default to true when the key is missing.
        if (savedInstanceState != null) {
            savedInstanceState.putBoolean("CaptionState", captionsShown);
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

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }

    /**
     * Save the content of a photo to external storage.
     *
     * @param position The photo to export, by its index in the gallery photos.
     * @param useForWallpaper Whether the file is being exported for wallpaper view.
     * @return The URI of the exported file. Null if the photo has no path.
     */
    private Uri exportPhoto(int position, boolean useForWallpaper) {
        Uri uri = null;
        String photoFilePath = getPhotoPath(position);

        if (photoFilePath == "") {
            return uri;
        }
        uri = Uri.parse(photoFilePath);
        if (uri == null) {
            return uri;
        }

        // A wallpaper export always uses the base name "wallpaper" and keeps the source extension.
        // For example, "rose.png" becomes "wallpaper.png", or "wallpaper1.png" when that name is
        // taken. Other exports keep the asset's own name.
        String fileName = uri.getLastPathSegment();
        String fileNameSuffix = fileName.substring(fileName.lastIndexOf("."));
        if (useForWallpaper) {
            if (fileName == null || "".equals(fileName)) {
                fileName = "wallpaper";
                fileNameSuffix = ".jpg";
            } else {
                fileNameSuffix = fileName.substring(fileName.lastIndexOf("."));
                fileName = "wallpaper";
            }
        } else {
            if (fileName == null || "".equals(fileName)) {
                fileName = "image";
                fileNameSuffix = ".jpg";
            }
        }

        // Write the file to external storage.
        File directory = null;
        // Build.VERSION_CODES.FROYO is API 8, which added the public Pictures directory. Older
        // releases build the same path by hand under the storage root.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
            directory = new File(
                    Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
                    File.separator + "Free Makeup Samples");
        } else {
            directory = new File(Environment.getExternalStorageDirectory() + File.separator
                    + "Pictures" + File.separator + "Free Makeup Samples");
        }

        if (!directory.exists()) {
            directory.mkdirs();
        }
        String externalPath = directory.getAbsolutePath();
        if (externalPath != null) {
            externalPath = uniqueFilePath(externalPath, fileName, fileNameSuffix);
        }

        File file = null;
        if (externalPath != null) {
            uri = Uri.parse(externalPath);
            if (uri != null) {
                file = new File(uri.getPath());
            }
        } else {
            uri = null;
        }

        if (file != null) {
            try {
                // openFd works only for assets stored uncompressed in the package. A compressed
                // asset throws an IOException; a failed copy removes the partial file and shows
                // the failure toast, so setPhotoAsWallpaper finds no file to offer.
                copyAssetToFile(getResources().getAssets().openFd(photoFilePath), file);
                Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri);
                // The scan broadcast indexes the new file in MediaStore, where setPhotoAsWallpaper
                // later looks it up by path.
                sendBroadcast(intent);
            } catch (IOException e) {
                e.printStackTrace();
                file.delete();
                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
            }
        }
        return uri;
    }

    /**
     * Determines a unique file path from the given formatting of name information.
     *
     * @param externalDirectoryName The directory the file goes in.
     * @param baseName The base name of the file.
     * @param fileSuffix The format of the photo file.
     * @return The file path for a file that doesn't exist yet.
     */
    private static String uniqueFilePath(String externalDirectoryName, String baseName,
                                         String fileSuffix) {
        String fileName = baseName + fileSuffix;
        File file = new File(externalDirectoryName, fileName);
        int fileIndex = 0;
        while (file.exists()) {
            fileIndex++;
            fileName = baseName + fileIndex + fileSuffix;
            file = new File(externalDirectoryName, fileName);
        }
        return "file://" + externalDirectoryName + File.separator + fileName;
    }

    /**
     * Check whether the set wallpaper feature has the necessary permissions and proceed with action.
     */
    private void requestStoragePermission() {
        // The code is stored in a field so the dialog listener requests with the same value. It
        // must equal FILE_SAVE_PERMISSIONS_REQUEST, or onRequestPermissionsResult will not
        // continue to setPhotoAsWallpaper.
        permissionRequestCode = FILE_SAVE_PERMISSIONS_REQUEST;
        if (ContextCompat.checkSelfPermission(this,
                Manifest.permission.WRITE_EXTERNAL_STORAGE)
                != PackageManager.PERMISSION_GRANTED) {
            // The rationale dialog appears only after an earlier denial. The same listener handles
            // both dialog buttons, but it requests the permission only for BUTTON_POSITIVE; any
            // other button closes the dialog without a request.
            if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {

                String message = getString(R.string.file_save_permission_request);
                final DialogInterface.OnClickListener listener =
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                switch (which) {
                                    case DialogInterface.BUTTON_POSITIVE:
                                        ActivityCompat.requestPermissions(Gallery80658_Content.this,
                                                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                permissionRequestCode);
                                        break;
                                }
                            }
                        };

                new android.support.v7.app.AlertDialog.Builder(this)
                        .setMessage(message)
                        .setPositiveButton(android.R.string.ok, listener)
                        .setNegativeButton(android.R.string.cancel, listener)
                        .create()
                        .show();
            } else {
                ActivityCompat.requestPermissions(this,
                        new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                        permissionRequestCode);
            }
        } else {
            // When the permission is already held, the wallpaper is set at once with no permission
            // round trip.
            setPhotoAsWallpaper(pager.getCurrentItem());
        }
    }

    /** Request code of the pending permission request. */
    private int permissionRequestCode;
    int pendingIndex = -1;

    /**
     * Updates the caption state of the fragment at the index.
     *
     * @param index The index of the item to be updated.
     * @param show Whether the caption is shown.
     * @param smoothScroll Passed to the fragment along with the caption state.
     */
    private void refreshFragment(final int index, boolean show, boolean smoothScroll) {
        // Indexes outside the adapter range are ignored. instantiateItem returns the fragment the
        // pager already holds, or builds one through getItem.
        if (index >= 0 && index < pagerAdapter.getCount()) {
            PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(
                    pager, index);
            if (fragment != null) {
                fragment.setCaptionVisible(show, smoothScroll);
            }
        }
    }

    /**
     * Extract a photo asset into a file on external storage.
     *
     * @param assetFd The descriptor for the asset.
     * @param file The file for the photo to be saved to.
     * @throws IOException If reading the asset or writing the file fails.
     */
    private static void copyAssetToFile(AssetFileDescriptor assetFd, File file) throws IOException {
        InputStream assetFileInput = null;
        OutputStream outFileStream = null;
        try {
            // The copy uses an 8192-byte buffer; read returns -1 at the end of the asset. Both
            // streams are closed in finally whether or not the copy succeeds, and the exception is
            // rethrown to the caller after it is logged.
            byte buffer[] = new byte[8192];
            int read;
            assetFileInput = new BufferedInputStream(assetFd.createInputStream());
            outFileStream = new BufferedOutputStream(new FileOutputStream(file));
            while ((read = assetFileInput.read(buffer)) != -1) {
                outFileStream.write(buffer, 0, read);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (assetFileInput != null) {
                    assetFileInput.close();
                }
                if (outFileStream != null) {
                    outFileStream.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Create an intent to share the current image.
     *
     * @param position The share intent is created for this position.
     * @return The intent to share the image, wrapped in a chooser, or null.
     */
    private Intent createShareIntent(int position) {
        Intent shareIntent = null;
        if (shareEnabled) {
            Intent intent = null;
            if (shareEnabled) {
                // The MIME type is always image/jpeg, whatever the asset's extension. The stream
                // URI is the provider authority followed by the asset path, so the receiving app
                // reads the photo straight from the package assets. The method returns null when
                // the index has no photo path.
                intent = new Intent(Intent.ACTION_SEND);
                intent.setType("image/jpeg");
                // The photo is served through the app's asset provider.
                String photoFilePath = getPhotoPath(position);
                if (photoFilePath != "") {
                    Uri dataUri = Uri.parse(
                            "content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/"
                            + photoFilePath);
                    intent.putExtra(Intent.EXTRA_STREAM, dataUri);
                } else {
                    intent = null;
                }
            }
            if (intent != null) {
                shareIntent = Intent.createChooser(intent, getString(R.string.share_using));
            }
        }
        return shareIntent;
    }

    /**
     * Get the path of the photo at the index.
     *
     * @param index The index of the photo.
     * @return The asset path of the photo, or an empty string.
     */
    private String getPhotoPath(int index) {
        // Entries are prefixed with the gallery folder; for example, the entry "a.jpg" becomes
        // "Gallery80658/gallery_568650_182190_80658/a.jpg". An out-of-range index or an empty
        // entry yields "", which callers treat as "no photo".
        String[] photoFiles = getResources().getStringArray(R.array.Gallery80658_photo_files);
        if (index >= 0 && index < photoFiles.length && !"".equals(photoFiles[index])) {
            return "Gallery80658/gallery_568650_182190_80658/" + photoFiles[index];
        }
        return "";
    }

    /**
     * Set the photo as the wallpaper, directly or through a "set as" chooser.
     *
     * @param position The position of the photo to set, by its index in the gallery photos.
     */
    private void setPhotoAsWallpaper(int position) {
        if (!wallpaperEnabled) {
            return;
        }
        // The direct WallpaperManager path runs only below API 9 and only when WallpaperSupport
        // does not require a chooser. Every other case exports the photo to external storage and
        // offers it through an ACTION_SET/ATTACH_DATA chooser, which is why the menu actions ask
        // for storage permission first.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useSetAsChooser()) {
            // Set the wallpaper directly through the wallpaper manager.
            String photoFilePath = getPhotoPath(position);
            if (photoFilePath != "") {
                try {
                    // The flag is set before setStream so the ACTION_WALLPAPER_CHANGED broadcast
                    // that follows shows the success toast. It is reset on IOException so a later
                    // wallpaper change made elsewhere does not show that toast.
                    wallpaperSetPending = true;
                    final InputStream inputStream = getResources().getAssets().open(photoFilePath);
                    WallpaperManager wm = WallpaperManager.getInstance(Gallery80658_Content.this);
                    try {
                        wm.setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    wallpaperSetPending = false;
                    Toast.makeText(Gallery80658_Content.this, R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
            return;
        }
        if (wallpaperEnabled) {
            String photoFilePath = getPhotoPath(position);
            if (photoFilePath != "") {
                Uri exportedUri = exportPhoto(position, wallpaperEnabled);

                File file = new File(exportedUri.getPath());
                String path = file.getAbsolutePath();

                // The exported file is looked up in MediaStore by its absolute path. If the media
                // scanner has not indexed it yet, a row is inserted with that path as DATA, so the
                // chooser always receives a content URI and never a file path.
                Cursor cursor = getContentResolver().query(
                        MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                        new String[] { MediaStore.Images.Media._ID },
                        MediaStore.Images.Media.DATA + "=? ",
                        new String[] { path }, null);

                Uri uri = null;
                if (cursor != null && cursor.moveToFirst()) {
                    int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                    uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            String.valueOf(id));
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.Images.Media.DATA, path);
                    uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            values);
                }
                if (cursor != null) {
                    cursor.close();
                }

                if (uri != null) {
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

                    intent.setDataAndType(uri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    // The receiving app gets read and write access to the MediaStore URI only
                    // through these grants.
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION |
                            Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                    Intent chooserIntent = Intent.createChooser(intent,
                            getString(R.string.set_as_chooser_title));

                    chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                    try {
                        startActivity(chooserIntent);
                    } catch (ActivityNotFoundException ex) {
                        // This runs when no activity can handle the chooser. WallpaperSupport's
                        // fallback is preferred; otherwise the asset is streamed straight into
                        // WallpaperManager, the same way as the pre-API 9 branch.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.runFallback(this);
                        } else {
                            try {
                                // Fall back to setting the wallpaper directly.
                                if (photoFilePath != "") {
                                    try {
                                        wallpaperSetPending = true;
                                        InputStream inputStream = getResources().getAssets()
                                                .open(photoFilePath);
                                        WallpaperManager wm = WallpaperManager.getInstance(
                                                Gallery80658_Content.this);
                                        try {
                                            wm.setStream(inputStream);
                                        } finally {
                                            inputStream.close();
                                        }
                                    } catch (IOException e) {
                                        wallpaperSetPending = false;
                                        Toast.makeText(Gallery80658_Content.this, R.string.failed_to_set_wallpaper,
                                                Toast.LENGTH_LONG).show();
                                    }
                                }
                            } catch (NullPointerException e) {
                                // Ignored.
                            }
                        }
                    }
                }
            }
        }
    }

    /** Receiver for the wallpaper broadcast. */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Only a change started by this activity shows the toast. Any wallpaper change that
            // arrives while the flag is set counts as confirmation, and the flag is cleared so the
            // toast appears once.
            if (wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperSetPending = false;
            }
        }
    }

    /**
     * Adapter for displaying photos. The fragments created from this adapter display the picture and
     * its caption.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

        /**
         * References are weak so the map never keeps a destroyed fragment alive. They are keyed by
         * pager position and cleared in destroyItem.
         */
        Map<Integer, WeakReference<Fragment>> fragmentRefs =
                new HashMap<Integer, WeakReference<Fragment>>();

        /**
         * Create an instance of the adapter with a given FragmentManager.
         *
         * @param fragmentManager The fragment manager that will manage the displayed fragments
         * created by this adapter.
         */
        public PhotoPagerAdapter(FragmentManager fragmentManager) {
            super(fragmentManager);
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            WeakReference<Fragment> weakRef = fragmentRefs.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }

        @Override
        public int getCount() {
            // The titles and captions arrays are indexed at the same positions as the files array,
            // so they must be at least as long as it.
            return getResources().getStringArray(R.array.Gallery80658_photo_files).length;
        }

        @Override
        public Fragment getItem(int index) {
            Fragment fragment = null;
            Resources resources = getResources();
            if (resources != null) {
                String[] photoFiles = resources.getStringArray(R.array.Gallery80658_photo_files);
                String[] photoTitles = resources.getStringArray(R.array.Gallery80658_photo_titles);
                String[] photoCaptions =
                        resources.getStringArray(R.array.Gallery80658_photo_captions);
                if (photoFiles != null && photoTitles != null && photoCaptions != null) {
                    // captionsShown is read at creation time, so a recreated page shows the
                    // current caption state.
                    fragment = PhotoViewerFragment.newInstance(
                            "Gallery80658/gallery_568650_182190_80658/" + photoFiles[index],
                            photoTitles[index],
                            photoCaptions[index],
                            captionsShown,
                            mediaCache);
                }
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // Any older reference for this position is cleared before the new one replaces it.
            Object object = super.instantiateItem(container, position);
            if (object != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment) object;

                // Free the WeakReference if it exists.
                WeakReference<Fragment> weakRef = fragmentRefs.get(position);
                if (weakRef != null) {
                    weakRef.clear();
                }
                fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
            }
            return object;
        }
    }

    private ImageCache mediaCache = null;

    /** Page listener callback; updates the captions of the page and the next one. */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // While the user scrolls, this page and the one to its right are both visible. Position +
        // 1 past the last page is dropped by refreshFragment's range check.
        refreshFragment(position, captionsShown, false);
        refreshFragment(position + 1, captionsShown, false);
    }

    @Override
    public void onPageScrollStateChanged(int state) {}

    /** Page listener callback; updates the caption of the page at the position. */
    @Override
    public void onPageSelected(int position) {
        pager.currentImageView = null;
        refreshFragment(position, captionsShown, false);
    }
}
