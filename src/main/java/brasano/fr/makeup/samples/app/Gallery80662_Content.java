/*
 * Shows a swipeable pager of photos bundled as app assets, with one PhotoViewerFragment per page,
 * and offers caption toggling, sharing and set-as-wallpaper from the options and context menus.
 * The adapter builds each page from three parallel string arrays (file names, titles, captions)
 * indexed by page position. It keeps weak references to the fragments it has built, so a caption
 * toggle can reach pages that already exist. Setting a wallpaper first passes the storage
 * permission check. It then either streams the asset straight to WallpaperManager, or copies it
 * into the public Pictures folder, registers it with MediaStore and offers an attach-data chooser.
 * A receiver registered in onCreate and unregistered in onDestroy turns a wallpaper-changed
 * broadcast into a success toast, but only while a direct set is pending.
 */
package brasano.fr.makeup.samples.app;

import android.Manifest;
import android.app.WallpaperManager;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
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
import java.lang.ref.WeakReference;
import java.util.HashMap;
import java.util.Map;

public class Gallery80662_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter adapter;
    PhotoViewPager photoPager;
    private int storagePermissionRequestCode;
    int currentPosition = -1;
    
    /**
     * When true, onCreate opens the pager at the page named by the launching intent's
     * "index_position" extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once when the activity is constructed; it gates the wallpaper menu entries, the
     * context-menu action and setAsWallpaper itself.
     */
    private boolean wallpaperEnabled = !AdsSettings.isWallpaperDisabled();
    private boolean shareEnabled = true;
    /**
     * Starting caption state when no saved state exists; when false, onCreateOptionsMenu also
     * removes the captions toggle.
     */
    private boolean captionsDefault = true;
    
    /**
     * Static, so every instance of this activity shares one helper; used only by
     * isParentReachable.
     */
    private static AndromoActivity.NavigatorHelper sharedNavigator = new AndromoActivity.NavigatorHelper();
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperChangedReceiver();
    
    /**
     * Set true just before a direct WallpaperManager write and back to false on failure; the
     * receiver shows its toast only while this is true, then clears it.
     */
    private boolean wallpaperPending = false;
    /**
     * One caption state shared by all pages; it is saved and restored under the "CaptionState" key
     * and handed to each new fragment in getItem.
     */
    private boolean captionsVisible = captionsDefault;
    private ImageCache imageCache = null;
    
    /**
     * Positions outside 0..count-1 are ignored, so callers may pass position+1 at the last page.
     * The fragment comes from the adapter's instantiateItem, which returns the fragment already
     * held for that position or builds one through getItem, and records it in fragmentReferences.
     */
    private void updateFragmentCaptions(int position, boolean visible, boolean forceUiUpdate) {
        if (position >= 0 && position < adapter.getCount()) {
            PhotoViewerFragment frag = (PhotoViewerFragment)adapter.instantiateItem(photoPager, position);
            if (frag != null) {
                frag.setCaptionVisible(visible, forceUiUpdate);
            }
        }
    }
    
    /**
     * Registered for ACTION_WALLPAPER_CHANGED; any change that arrives while wallpaperPending is
     * false produces no toast.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }
    
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {
        /**
         * Maps page position to its fragment through weak references, so the map does not keep
         * destroyed fragments alive. Entries are cleared rather than removed, so a lookup can
         * return a reference whose get() is null.
         */
        Map<Integer, WeakReference<Fragment>> fragmentReferences = new HashMap<Integer, WeakReference<Fragment>>();
        
        public PhotoPagerAdapter(FragmentManager fm) {
            super(fm);
        }
        
        @Override
        public int getCount() {
            // The photo file array drives the page count; the title and caption arrays must be at
            // least this long, or getItem indexes past their end.
            return getResources().getStringArray(R.array.Gallery80662_photo_files).length;
        }
        
        @Override
        public Fragment getItem(int position) {
            PhotoViewerFragment fragment = null;
            Resources res = getResources();
            if (res != null) {
                // All three arrays are indexed by the same position, so entry n of each describes
                // page n.
                String[] resFilenames = res.getStringArray(R.array.Gallery80662_photo_files);
                String[] resTitles = res.getStringArray(R.array.Gallery80662_photo_titles);
                String[] resCaptions = res.getStringArray(R.array.Gallery80662_photo_captions);
                if (resFilenames != null && resTitles != null && resCaptions != null) {
                    // The path prefix must match the one in getPhotoPath, because sharing and
                    // wallpaper resolve the photo through getPhotoPath rather than through the
                    // fragment.
                    fragment = PhotoViewerFragment.newInstance("Gallery80662/gallery_568650_182190_80662/" + resFilenames[position],
                            resTitles[position], resCaptions[position], captionsVisible, imageCache);
                }
            }
            return fragment;
        }
        
        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The superclass returns the fragment it already holds for this position, or creates
            // one through getItem.
            Object item = super.instantiateItem(container, position);
            if (item != null) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)item;
                // Clear any existing map entries.
                WeakReference<Fragment> oldRef = fragmentReferences.get(position);
                if (oldRef != null) {
                    // The previous reference for this slot is cleared before the new one replaces
                    // it, so a stale fragment cannot be reached through it.
                    oldRef.clear();
                }
                // Update the map with the current instance for the specified position.
                fragmentReferences.put(position, new WeakReference<Fragment>(fragment));
            }
            return item;
        }
        
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            super.destroyItem(container, position, object);
            // The key stays in the map with a cleared reference; the caption loop in
            // onOptionsItemSelected skips it because get() then returns null.
            WeakReference<Fragment> weakRef = fragmentReferences.get(position);
            if (weakRef != null) {
                weakRef.clear();
            }
        }
    }
    
    private Uri copyPhotoToPictures(int position, boolean asWallpaper) {
        File destFile = null;
        Uri destFileUri = null;
        String currentPhotoPath = getPhotoPath(position);
        if (currentPhotoPath != "") {
            Uri currentPhotoUri = Uri.parse(currentPhotoPath);
            if (currentPhotoUri != null) {
                String currentPhotoFilename = currentPhotoUri.getLastPathSegment();
                String extension = currentPhotoFilename.substring(currentPhotoFilename.lastIndexOf("."));
                if (asWallpaper) {
                    String wallpaperFilename = "wallpaper";
                    if (currentPhotoFilename != null && !"".equals(currentPhotoFilename)) {
                        extension = currentPhotoFilename.substring(currentPhotoFilename.lastIndexOf("."));
                    } else {
                        // Couldn't figure out the image format. Providing default in case.
                        extension = ".jpg";
                    }
                    currentPhotoFilename = wallpaperFilename;
                } else {
                    if (currentPhotoFilename == null || "".equals(currentPhotoFilename)) {
                        currentPhotoFilename = "image";
                        extension = ".jpg";
                    }
                }

                File destDir;
                // From FROYO on, the platform's public Pictures directory is used; before that,
                // the same location is built by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    destDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Free Makeup Samples");
                } else {
                    destDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Free Makeup Samples");
                }
                if (!destDir.exists()) {
                    destDir.mkdirs();
                }
                String destFileBaseFilename = destDir.getAbsolutePath();
                if (destFileBaseFilename != null) {
                    destFileBaseFilename = uniqueFilePath(destFileBaseFilename, currentPhotoFilename, extension);
                }
                if (destFileBaseFilename != null) {
                    destFileUri = Uri.parse(destFileBaseFilename);
                    if (destFileUri != null) {
                        destFile = new File(destFileUri.getPath());
                    }
                }
                if (destFile != null) {
                    // Get the current image from assets and store the file as the desired new filename
                    try {
                        // AssetManager.openFd works only for assets stored uncompressed in the
                        // package; a compressed asset throws FileNotFoundException, an
                        // IOException, which lands in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(currentPhotoPath), destFile);

                        // Tell MediaScanner to pick up on the change we've made
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, destFileUri));
                    } catch (IOException e) {
                        // A failed copy removes the partial file and shows the failure toast, so
                        // setAsWallpaper finds no file to offer.
                        e.printStackTrace();
                        destFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return destFileUri;
    }

    private static String uniqueFilePath(String folderPath, String filename, String extension) {
        File testFile;
        int count = 0;
        String constructedFilename = filename + extension;
        testFile = new File(folderPath, constructedFilename);

        String newName;

        /* If fileName exists, create a new fileName with a number */
        while (testFile.exists()) {
            count++;
            newName = filename + count + extension;
            constructedFilename = newName;
            testFile = new File(folderPath, newName);
        }
        return "file://" + folderPath + File.separator + constructedFilename;
    }
    
    /**
     * Callers reach setAsWallpaper only through here. With permission already granted, it runs at
     * once. Otherwise the user first sees a rationale dialog or the system request, and the
     * outcome arrives in onRequestPermissionsResult under code 2.
     */
    private void requestStoragePermission() {
        // This field, the literal 2 in the direct request below and case 2 in
        // onRequestPermissionsResult must all stay equal, or a grant never reaches setAsWallpaper.
        storagePermissionRequestCode = 2; // Request code used by the rationale dialog
        if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                String alertMessage = getString(R.string.file_save_permission_request);
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case DialogInterface.BUTTON_POSITIVE:
                                ActivityCompat.requestPermissions(Gallery80662_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, storagePermissionRequestCode);
                                break;
                            case DialogInterface.BUTTON_NEGATIVE:
                                // Canceled - do nothing
                                break;
                        }
                    }
                };
                new android.support.v7.app.AlertDialog.Builder(this).setMessage(alertMessage).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
            }
            else {
                ActivityCompat.requestPermissions(this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, 2);
            }
        }
        else {
            setAsWallpaper(photoPager.getCurrentItem());
        }
    }
    
    /**
     * Streams the asset into the destination in 8 KB chunks. Only count bytes are written per
     * read, because the last chunk is usually partial. Errors are logged and rethrown, and the
     * finally block closes both streams; an exception thrown while closing replaces any earlier
     * one.
     */
    private static void copyAssetToFile(final AssetFileDescriptor source, final File destination) throws IOException {
        InputStream input = null;
        BufferedOutputStream output = null;
        try {
            input = new BufferedInputStream(source.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(destination));

            byte[] buffer = new byte[8192];
            int count;
            while ((count = input.read(buffer)) != -1) {
                output.write(buffer, 0, count);
            }
        } catch (IOException e) {
            e.printStackTrace();
            throw e;
        } finally {
            try {
                if (input != null) {
                    input.close();
                }
                if (output != null) {
                    output.close();
                }
            } catch (IOException ioe) {
                ioe.printStackTrace();
                throw ioe;
            }
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /**
     * Dispatches on group id, matching onCreateContextMenu: group 1 is wallpaper and group 3 is
     * share. Group 2 is consumed without action, and any other group falls through to the
     * superclass.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item) {
        boolean itemProcessed = false;
        int position = photoPager.getCurrentItem();
        if (position != -1) {
            switch (item.getGroupId()) {
                case 1:
                    // Set as wallpaper
                    if (wallpaperEnabled) {
                        requestStoragePermission();
                    }
                    itemProcessed = true;
                    break;
                case 2:
                    itemProcessed = true;
                    break;
                case 3:
                    // Share
                    if (shareEnabled) {
                        Intent intent = createShareIntent(position);
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    itemProcessed = true;
                    break;
            }
        }
        if (!itemProcessed) {
            itemProcessed = super.onContextItemSelected(item);
        }
        return itemProcessed;
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // Overrides default title text
        setToolbarTitle(R.string.Gallery80662_activity_title);
        
        // See if we have a saved state for captions; otherwise use global default
        if (savedInstanceState != null) {
            // Saved state takes precedence, with true as the default when the key is absent.
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        else {
            captionsVisible = captionsDefault;
        }

        imageCache = ImageCache.getInstance(this);
        
        // Register for broadcast that allows us to notify user about wallpaper being ready
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        // Registered for the activity's whole lifetime; onDestroy undoes it.
        this.registerReceiver(wallpaperChangedReceiver, filter);
              
        // Set the adapter and attach it
        adapter = new PhotoPagerAdapter(getSupportFragmentManager());
        photoPager = (PhotoViewPager)findViewById(R.id.pager);
        // Converts a 16 dp gap between pages into pixels for this screen, e.g. 32 px at density
        // 2.0.
        photoPager.setPageMargin((int)TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));

        photoPager.setAdapter(adapter);
        // Routes scroll and selection events to onPageScrolled and onPageSelected below, which
        // keep captions on newly shown pages in step.
        photoPager.setOnPageChangeListener(this);
        
        // Set the current position based on the launching intent, if present; otherwise, use a default
        if (useIntentIndex) {
            Intent intent = getIntent();
            Bundle extras = null;
            int index = -1;
            if (intent != null) {
                extras = intent.getExtras();
            }
            if (extras != null) {
                // -1 marks a missing extra, and in that case the pager keeps its default first
                // page; a jump that is present happens without animation.
                index = extras.getInt("index_position", -1);
            }
            if (index != -1) {
                photoPager.setCurrentItem(index, false);
            }
        }
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout), AdConfig.Placement.CONTENT);
    }

    /**
     * The group ids 1 and 3 used here are what onContextItemSelected switches on; both items use
     * item id 0.
     */
    @Override
    public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
        super.onCreateContextMenu(menu, v, menuInfo);
        menu.setHeaderTitle(R.string.photo_context_menu_title);
        if (wallpaperEnabled) {
            menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
        }
        if (shareEnabled) {
            menu.add(3, 0, 0, R.string.photo_context_menu_share);
        }
    }

    /**
     * The XML menu is trimmed to the enabled features, and the share item is added in code with
     * R.id.share so that onOptionsItemSelected handles it, always shown in the action bar.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = this.getMenuInflater();
        inflater.inflate(R.menu.photo_viewer_options_menu, menu);
        if (menu != null) {
            if (!captionsDefault) {
                menu.removeItem(R.id.captions);
            }
            if (!wallpaperEnabled) {
                menu.removeItem(R.id.set_as_wallpaper);
            }
        }
        if (shareEnabled) {
            MenuItem item = menu.add(0, R.id.share, 0, R.string.options_menu_share);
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
        // Pairs with the registration in onCreate.
        unregisterReceiver(wallpaperChangedReceiver);
    }

    /**
     * The captions toggle updates the current page with a forced UI update, then every other page
     * whose fragment is still alive without one. Pages that are not yet built pick up the new
     * state from captionsVisible when getItem creates them.
     */
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        boolean itemProcessed = true;
        int itemId = item.getItemId();
        switch(itemId) {
            case R.id.set_as_wallpaper:
                requestStoragePermission();
                break;
            case R.id.captions: {
                    captionsVisible = !captionsVisible;

                    int position = photoPager.getCurrentItem();
                    updateFragmentCaptions(position, captionsVisible, true);

                    // Propagate captions change to all adjacent fragments
                    WeakReference<Fragment> fragRef = null;
                    Fragment frag = null;
                    for (int i=0; i < adapter.getCount(); i++) {
                        fragRef = adapter.fragmentReferences.get(i);
                        frag = fragRef != null ? fragRef.get() : null;
                        if (i != position && frag != null) {
                            ((PhotoViewerFragment)frag).setCaptionVisible(captionsVisible, false);
                        }
                    }
                }
                break;
        case R.id.share:
                Intent shareIntent = createShareIntent(photoPager.getCurrentItem());
                if (shareIntent != null) {
                    startActivity(shareIntent);
                }
                break;
            default:
                itemProcessed = super.onOptionsItemSelected(item);
        }
        return itemProcessed;
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    /**
     * Only one permission is requested, so only the first result is checked; an empty result
     * array, as when the request is interrupted, leaves the wallpaper unset.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        switch (requestCode) {
        case 2: {
            if (grantResults.length > 0) {
                if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(photoPager.getCurrentItem());
                }
            }
            break;
        }
        default:
            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        // Read before the superclass restores state, so the state is already set when restored
        // fragments come back; true is the default when the key is missing.
        if (savedInstanceState != null) {
            captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
        }
        super.onRestoreInstanceState(savedInstanceState);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        if (outState != null) {
            // Paired with the reads in onCreate and onRestoreInstanceState under the same key.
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
     * Builds an ACTION_SEND intent whose stream is a content Uri formed from the asset path of
     * this position, wrapped in a chooser. It returns null when sharing is disabled or the
     * position has no photo path, and callers then start nothing.
     */
    private Intent createShareIntent(int position) {
        Intent sendIntent = null;
        if (shareEnabled) {
            sendIntent = this.shareEnabled ? new Intent(Intent.ACTION_SEND) : null;
            if (sendIntent != null) {
                sendIntent.setType("image/jpeg");
                String resPath = getPhotoPath(position);
                if (resPath != "") {
                    sendIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/" + resPath));
                }
                else {
                    sendIntent = null;
                }
            }
            if (sendIntent != null) {
                sendIntent = Intent.createChooser(sendIntent, getString(R.string.share_using));
            }
        }
        return sendIntent;
    }
    
    // Returns the asset path of the photo at the given position, or an empty string
    private String getPhotoPath(int position) {
        String resPath = "";
        String[] currentPhotoFilenameArray = getResources().getStringArray(R.array.Gallery80662_photo_files);
        // The bounds test turns -1 or any other out-of-range position, and any blank entry, into
        // the empty result; for entry "a.jpg" the result is the gallery folder prefix followed by
        // "a.jpg".
        if (position >= 0 && position < currentPhotoFilenameArray.length && !"".equals(currentPhotoFilenameArray[position])) {
            resPath = "Gallery80662/gallery_568650_182190_80662/" + currentPhotoFilenameArray[position];
        }
        return resPath;
    }
    
    /**
     * Two routes. Before GINGERBREAD, unless WallpaperSupport asks for the chooser, the asset is
     * streamed directly to WallpaperManager. Otherwise the photo is copied to Pictures, a
     * MediaStore Uri is found or created for it, and an attach-data chooser lets the user pick the
     * app that applies it.
     */
    private void setAsWallpaper(int position) {
        if (wallpaperEnabled) {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useSetAsChooser()) {
                // Set the wallpaper directly from the asset
                String currentPhotoPath = getPhotoPath(position);
                if (currentPhotoPath != "") {
                    try {
                        // Set before the write so that the wallpaper-changed broadcast it triggers
                        // produces the success toast.
                        wallpaperPending = true;
                        InputStream setWallpaperStream = getResources().getAssets().open(currentPhotoPath);
                        try {
                            WallpaperManager.getInstance(this).setStream(setWallpaperStream);
                        } finally {
                            setWallpaperStream.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (wallpaperEnabled) {
                String currentPhotoPath = getPhotoPath(position);
                if (currentPhotoPath != "") {
                    // wallpaperEnabled is true on this route, so the copy is named "wallpaper"
                    // plus the photo's extension.
                    Uri destFileUri = copyPhotoToPictures(position, wallpaperEnabled);
                    
                    File destFile = new File(destFileUri.getPath());
                    String destFilePath = destFile.getAbsolutePath();
                    ContentResolver contentResolver = getContentResolver();
                    // Looks up an existing MediaStore row whose DATA column equals the copy's
                    // absolute path.
                    Cursor cursor = contentResolver.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[] {MediaStore.Images.ImageColumns._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {destFilePath}, null);
                    int id = -1;
                    Uri newUri = null;
                    if (cursor != null && cursor.moveToFirst()) {
                        // Builds the row's content Uri from its id, e.g. id 42 gives the external
                        // images Uri followed by "/42".
                        id = cursor.getInt(cursor.getColumnIndex(MediaStore.MediaColumns._ID));
                        newUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
                    }
                    else if (destFile.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.Media.DATA, destFilePath);
                        newUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    if (cursor != null) {
                        cursor.close();
                    }

                    // Launch as intent
                    if (newUri != null) {
                        // ACTION_ATTACH_DATA with an image type lets the user choose which app
                        // receives the picture; the grant flags pass the chooser's target
                        // permission on the MediaStore Uri.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(newUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        int flags = 0;
                        flags |= Intent.FLAG_GRANT_READ_URI_PERMISSION;
                        flags |= Intent.FLAG_GRANT_WRITE_URI_PERMISSION;
                        intent.addFlags(flags);
                        Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                        chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        }
                        catch (final ActivityNotFoundException anf) {
                            // No app handles the chooser; fall back
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.runFallback(this);
                            }
                            else {
                                try {
                                    if (currentPhotoPath != "") {
                                        try {
                                            wallpaperPending = true;
                                            InputStream setWallpaperStream = getResources().getAssets().open(currentPhotoPath);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(setWallpaperStream);
                                            } finally {
                                                setWallpaperStream.close();
                                            }
                                        } catch (IOException e) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch (NullPointerException npe) {
                                    // Ignored
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {
    }

    /**
     * position is the page at the left edge while scrolling, and position+1 is the page coming
     * into view; both get the current caption state without forcing a UI update.
     */
    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
        // Update the visibility state of next or previous page's caption
        updateFragmentCaptions(position, captionsVisible, false);
        updateFragmentCaptions(position+1, captionsVisible, false);
    }

    @Override
    public void onPageSelected(int position) {
        // Clears the pager's currentImageView reference whenever a different page is selected.
        photoPager.currentImageView = null;

        // Update the visibility state of current page's caption
        updateFragmentCaptions(position, captionsVisible, false);
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery80662_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo";
    }

    /**
     * Maps each unpinned detail style to its pinned counterpart; any other style id is returned
     * unchanged.
     */
    @Override
    protected int getDetailOverridesResId() {
        int resId = super.getDetailOverridesResId();
        if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
            resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
        }
        else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
            resId = R.style.DetailOverrides_PinnedNoImage;
        }
        return resId;
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    public String[] getParentClassNamesArray() {
        // The parent activity class names come from a string resource array rather than from code.
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity() {
        return true;
    }

    @Override
    protected boolean isParentReachable() {
        // Delegates to the shared static navigator, passing the literal "material".
        return sharedNavigator.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    @Override
    protected void setContentView() {
        setContentView(R.layout.photo_main);
    }
}
