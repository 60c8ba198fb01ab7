/*
 * Shows the bundled gallery images as a grid of square thumbnails. Tapping a thumbnail opens a
 * detail screen. A long press offers to set the image as wallpaper or to share it. The context
 * menu stores the adapter position as the item id and the action as the group. The wallpaper
 * action first checks external-storage write permission and keeps the position in
 * pendingMenuItemId, so onRequestPermissionsResult can resume it. setAsWallpaper either streams
 * the asset straight into WallpaperManager, or exports a copy with exportPhoto, registers it in
 * the Media Store and opens an ACTION_ATTACH_DATA chooser. A receiver active between onCreate and
 * onDestroy shows a success toast when the system reports a wallpaper change while
 * wallpaperPending is set.
 */
package brasano.fr.makeup.samples.app;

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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.ContextMenu;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

public class Gallery80660 extends AndromoActivity {

    /**
     * Passed to requestPermissions and matched in onRequestPermissionsResult; only this code
     * resumes the pending wallpaper action.
     */
    private static final int PERMISSION_REQUEST_CODE_SET_WALLPAPER = 2;

    /**
     * Static, so one helper is shared by all instances; here it is used only by isParentReachable.
     */
    private static AndromoActivity.NavigatorHelper navigatorHelper = new AndromoActivity.NavigatorHelper();

    /**
     * Adapter position of the photo whose wallpaper action waits on a permission result. It is
     * written in onContextItemSelected before any request, so the callback can read it.
     */
    private int pendingMenuItemId;

    /**
     * When AdsSettings.isWallpaperDisabled() is true, the wallpaper menu entry is never added and
     * setAsWallpaper() does nothing.
     */
    private boolean canSetWallpaper = !AdsSettings.isWallpaperDisabled();

    /**
     * Gates both the share entry in the context menu and the group 3 handling in
     * onContextItemSelected.
     */
    private boolean canShare = true;

    /**
     * Final, so the instance registered in onCreate is the same one unregistered in onDestroy.
     */
    private final WallpaperChangedReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    /**
     * Receives every system wallpaper-change broadcast. The flag check keeps changes not started
     * by this activity silent.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            // The flag is cleared after the toast, so one set action shows at most one success
            // toast.
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * True while a wallpaper change started by this activity is awaited.
     */
    private boolean wallpaperPending = false;

    protected RecyclerView recyclerView;

    protected RecyclerView.LayoutManager layoutManager;

    /**
     * Side length in pixels of each square thumbnail. Computed in onCreate and read by every
     * ThumbnailHolder when it sizes its image view.
     */
    private int thumbnailSize = 0;

    /**
     * Grid column count computed in onCreate together with thumbnailSize, so that columns times
     * thumbnailSize fills the display width.
     */
    private int columns = 0;

    private int layoutType = 1; // Layout Type: 0=List 1=Grid

    /**
     * Created in onCreate only when the layout contains the recycler view.
     */
    PhotoAdapter adapter;

    /**
     * Read later by the rationale dialog's positive button. It is set to
     * PERMISSION_REQUEST_CODE_SET_WALLPAPER before the dialog is shown.
     */
    int permissionRequestCode;

    private Uri exportPhoto(int fileNameIndex, boolean setWallpaper) {
        Uri targetUri = null;
        File targetFile = null;
        String sourceAssetName = assetPath(fileNameIndex);
        if (sourceAssetName != "") {
            Uri sourceAssetUri = Uri.parse(sourceAssetName);
            if (sourceAssetUri != null) {
                String assetName = sourceAssetUri.getLastPathSegment();
                // The extension includes the dot: for "a.png" it is ".png".
                String extension = assetName.substring(assetName.lastIndexOf("."));
                String targetFilenameBase;
                if (setWallpaper) {
                    if (assetName != null && !"".equals(assetName)) {
                        extension = assetName.substring(assetName.lastIndexOf("."));
                        targetFilenameBase = "wallpaper";
                    } else {
                        targetFilenameBase = "wallpaper";
                        extension = ".jpg";
                    }
                }
                else {
                    if (assetName != null && !"".equals(assetName)) {
                        targetFilenameBase = assetName;
                    } else {
                        targetFilenameBase = "image";
                        extension = ".jpg";
                    }
                }

                // Create the directory if it does not exist
                File photoDir;
                // getExternalStoragePublicDirectory exists from API level 8. Older systems build
                // the same Pictures path by hand under the external storage root.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photoDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Free Makeup Samples");
                }
                else {
                    photoDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Free Makeup Samples");
                }
                // Creates any missing parent directories. If that fails, opening the output stream
                // in copyAssetToFile throws, and the catch below deletes the file and shows the
                // toast.
                if (!photoDir.exists()) {
                    photoDir.mkdirs();
                }

                String targetFileName = photoDir.getAbsolutePath();
                if (targetFileName != null) {
                    targetFileName = uniqueFileUri(targetFileName, targetFilenameBase, extension);
                }
                if (targetFileName != null) {
                    targetUri = Uri.parse(targetFileName);
                    if (targetUri != null) {
                        targetFile = new File(targetUri.getPath());
                    }
                }
                if (targetFile != null) {
                    try {
                        // openFd throws for assets stored compressed in the package. That
                        // exception also lands in the catch below.
                        copyAssetToFile(getResources().getAssets().openFd(sourceAssetName), targetFile);

                        // Schedule the file scanner
                        Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, targetUri);
                        // The scan runs asynchronously, so setAsWallpaper still queries and, if
                        // needed, inserts the Media Store row itself.
                        sendBroadcast(scanIntent);
                    } catch (IOException e) {
                        // A failed copy removes the partial file and shows the failure toast, so
                        // setAsWallpaper finds no file to offer.
                        e.printStackTrace();
                        targetFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return targetUri;
    }

    /**
     * Builds the asset path by prefixing the gallery's asset folder to the entry in the
     * photo-files array. An empty entry returns the "" literal that callers compare against.
     * Positions come from the adapter, which counts a different array (photo_index_files), so both
     * arrays must list the photos in the same order and this one must be at least as long.
     */
    private String assetPath(int index) {
        String assetName = "";
        String[] sourceFileNameArray = getResources().getStringArray(R.array.Gallery80660_photo_files);
        if (!"".equals(sourceFileNameArray[index])) {
            assetName = "Gallery80660/gallery_568650_182190_80660/" + sourceFileNameArray[index];
        }
        return assetName;
    }

    private static String uniqueFileUri(String directory, String baseFileName, String extension) {
        File fileHandle = new File(directory, baseFileName + extension);
        int attempt = 0;
        String finalFileName = baseFileName + extension;
        while (fileHandle.exists()) {
            finalFileName = baseFileName + ++attempt + extension;
            fileHandle = new File(directory, finalFileName);
        }
        return "file://" + directory + File.separator + finalFileName;
    }

    /**
     * Copies in 8 KB chunks through buffered streams. Any IOException is logged and rethrown so
     * exportPhoto can delete the partial file. Closing the buffered output stream in the finally
     * block flushes the last buffered bytes, so the file is complete only after that close.
     */
    private static void copyAssetToFile(AssetFileDescriptor sourceAsset, File targetFile) throws IOException {
        InputStream assetInputStream = null;
        OutputStream fileOutputStream = null;
        try {
            byte[] buffer = new byte[8192];
            int bytesRead;
            assetInputStream = new BufferedInputStream(sourceAsset.createInputStream());
            fileOutputStream = new BufferedOutputStream(new FileOutputStream(targetFile));
            // read returns -1 at the end of the asset. Writing only bytesRead bytes keeps the
            // final short chunk from carrying stale buffer data.
            while ((bytesRead = assetInputStream.read(buffer)) != -1) {
                fileOutputStream.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e) {
            e.printStackTrace();
            throw e;
        }
        finally {
            try {
                if (assetInputStream != null) assetInputStream.close();
                if (fileOutputStream != null) fileOutputStream.close();
            }
            catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Does nothing when canSetWallpaper is false. Below API level 9 (GINGERBREAD), unless
     * WallpaperSupport.useSetAsChooser() holds, the asset is streamed directly into
     * WallpaperManager. Otherwise the image is exported to public storage and offered to other
     * apps. Callers run it only after write permission is granted.
     */
    private void setAsWallpaper(int fileNameIndex) {
        if (canSetWallpaper) {

            // On older systems set the wallpaper directly through the WallpaperManager
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useSetAsChooser()) {
                String sourceAssetName = assetPath(fileNameIndex);
                if (sourceAssetName != "") {
                    InputStream assetInputStream;
                    try {
                        // Set before setStream so the change broadcast finds it. It is cleared on
                        // failure so a later unrelated change shows no toast.
                        wallpaperPending = true;
                        assetInputStream = getResources().getAssets().open(sourceAssetName);
                        try {
                            WallpaperManager.getInstance(this).setStream(assetInputStream);
                        } finally {
                            // Closed in finally, so the asset stream is released whether setStream
                            // succeeds or throws.
                            assetInputStream.close();
                        }
                    } catch (IOException e) {
                        wallpaperPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else if (canSetWallpaper) {
                String sourceAssetName = assetPath(fileNameIndex);
                if (sourceAssetName != "") {
                    // Export the wallpaper into a file so that another application
                    // can be asked to set it
                    Uri wallpaperUri = exportPhoto(fileNameIndex, canSetWallpaper);
                    File targetFile = new File(wallpaperUri.getPath());

                    // The absolute file path is the value stored in the Media Store DATA column,
                    // which the query below matches against.
                    String data = targetFile.getAbsolutePath();
                    ContentResolver contentResolver = getContentResolver();
                    Uri targetUri = null;

                    // Query the Media Store to see if an entry has already been added for this file
                    Cursor cursor = contentResolver.query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[] { MediaStore.Images.ImageColumns._ID },
                            MediaStore.Images.Media.DATA + "=? ",
                            new String[] { data }, null);
                    // A row whose DATA equals the file path, for example one added by the scan, is
                    // reused: its id is appended to the external images URI to form a content URI.
                    if (cursor!= null && cursor.moveToFirst()) {
                        int imageID = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
                        targetUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageID));
                    }
                    else {
                        // The entry does not exist yet in the Media Store but the file itself exists in SD Card,
                        // create an entry into the Media Store
                        if (targetFile.exists()) {
                            // Only the DATA column is inserted to register the existing file.
                            // insert returns the new row's URI; if it returns null, no chooser is
                            // shown.
                            ContentValues values = new ContentValues();
                            values.put(MediaStore.Images.Media.DATA, data);
                            targetUri = contentResolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                        }
                    }
                    // Closed on both branches, after the cursor has been read.
                    if (cursor != null) {
                        cursor.close();
                    }

                    if (targetUri != null) {
                        // ACTION_ATTACH_DATA with an image type lists apps that can use the image,
                        // such as a wallpaper setter. The grant flags give the chosen app access
                        // to the Media Store URI.
                        Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(targetUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                        Intent chooser = Intent.createChooser(intent, this.getString(R.string.set_as_chooser_title));
                        // Needed when the chooser is started from a context without an existing
                        // task stack.
                        chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        try {
                            startActivity(chooser);
                        }
                        catch (ActivityNotFoundException e)
                        {
                            // Reached only when no activity can handle the chooser. The
                            // WallpaperSupport fallback runs if one exists. Otherwise the asset is
                            // streamed into WallpaperManager with the same flag and toast handling
                            // as the older-system branch.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.runFallback(this);
                            }
                            else {

                                // If there is no wallpaper chooser available, fall back to setting the wallpaper
                                // through the WallpaperManager
                                try {
                                    if (sourceAssetName != "") {
                                        InputStream assetInputStream;
                                        try {
                                            wallpaperPending = true;
                                            assetInputStream = getResources().getAssets().open(sourceAssetName);
                                            try {
                                                WallpaperManager.getInstance(this).setStream(assetInputStream);
                                            } finally {
                                                assetInputStream.close();
                                            }
                                        } catch (IOException e2) {
                                            wallpaperPending = false;
                                            Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                        }
                                    }
                                }
                                catch(NullPointerException npe) {
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Title reported to the base activity's analytics; getActivityTypeForAnalytics below supplies
     * the fixed type "Photo Index".
     */
    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery80660_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        return "Photo Index";
    }

    /**
     * Resolved once in onCreate from ThemeResolver, and only while it still holds the -1 default.
     */
    int themeId = -1;

    private int selectedIndex = -1;

    @Override
    protected boolean getHandleCustomWindowColor() {
        return false;
    }

    @Override
    protected boolean isDetailActivity() {
        return false;
    }

    /**
     * Delegates to the shared navigator helper, passing the key "material".
     */
    @Override
    protected boolean isParentReachable() {
        return navigatorHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled() {
        return true;
    }

    /**
     * Parent activity class names come from a resource array, not from code.
     */
    @Override
    public String[] getParentClassNamesArray() {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
    }

    /*
     * Support for the context menu
     */

    @Override
    public boolean onContextItemSelected(MenuItem item) {
        // Starts true, so groups 1, 2 and 3 report the event as consumed even when their flags
        // skip the action.
        boolean handled = true;
        // The item id carries the adapter position set in onCreateContextMenu(); NO_POSITION means the
        // holder had no position. The group selects the action: 1 is wallpaper and 3 is share.
        // Group 2 is consumed without any action.
        int photoIndex = item.getItemId();
        if (photoIndex != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Set before any branch, because the rationale dialog's listener runs
                        // later and requests the permission with this code.
                        permissionRequestCode = PERMISSION_REQUEST_CODE_SET_WALLPAPER;
                        pendingMenuItemId = photoIndex;
                        // The chooser route writes the export to public storage, so write
                        // permission is checked first. If it is granted, the action runs now;
                        // otherwise onRequestPermissionsResult resumes it with pendingMenuItemId.
                        if (ContextCompat.checkSelfPermission(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                                != PackageManager.PERMISSION_GRANTED)
                        {
                            // Should we show an explanation?
                            if (ActivityCompat.shouldShowRequestPermissionRationale(this, android.Manifest.permission.WRITE_EXTERNAL_STORAGE))
                            {
                                // Show an explanation to the user *asynchronously* -- don't block
                                // this thread waiting for the user's response! After the user
                                // sees the explanation, try again to request the permission.
                                String message = getString(R.string.file_save_permission_request);

                                // One listener serves both buttons, but only the positive button
                                // requests the permission. Cancel dismisses the dialog and drops
                                // the wallpaper action.
                                DialogInterface.OnClickListener onClickListener =
                                    new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int which) {
                                            switch (which) {
                                                case android.content.DialogInterface.BUTTON_POSITIVE:
                                                    ActivityCompat.requestPermissions(Gallery80660.this,
                                                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                            permissionRequestCode);
                                                    break;
                                            }
                                        }
                                    };

                                new android.support.v7.app.AlertDialog.Builder(this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, onClickListener)
                                        .setNegativeButton(android.R.string.cancel, onClickListener)
                                        .create()
                                        .show();
                            }
                            else {
                                // No explanation needed, we can request the permission.
                                ActivityCompat.requestPermissions(this,
                                        new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                        PERMISSION_REQUEST_CODE_SET_WALLPAPER);
                            }
                        }
                        else {
                            // We already have the permission:
                            setAsWallpaper(pendingMenuItemId);
                        }
                    }
                    break;

                case 3:
                    if (canShare) {
                        Intent intent = null;
                        if (canShare) {
                            // Sharing builds a content URI from the FileAssetProvider authority
                            // followed by the asset path. This branch writes no file and checks no
                            // permission. The type is declared as image/jpeg whatever the asset's
                            // extension.
                            intent = new Intent(android.content.Intent.ACTION_SEND);
                            intent.setType("image/jpeg");
                            String assetPath = assetPath(photoIndex);
                            if (assetPath != "") {
                                Uri assetUri = Uri.parse("content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/" + assetPath);
                                intent.putExtra(android.content.Intent.EXTRA_STREAM, assetUri);
                                intent = Intent.createChooser(intent, this.getString(R.string.share_using));
                            }
                            else {
                                // An empty array entry leaves no intent, so nothing is started.
                                intent = null;
                            }
                        }
                        if (intent != null) {
                            startActivity(intent);
                        }
                    }
                    break;
                case 2:
                    break;
                default:
                    // Groups other than 1, 2 and 3 belong to the base activity.
                    handled = super.onContextItemSelected(item);
            }
        }
        else {
            // Items without a valid position are also passed to the base activity.
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);

        // Registered here and unregistered in onDestroy, so the success toast can appear only
        // while the activity exists.
        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, filter);

        if (themeId == -1)
            themeId = ThemeResolver.getToolbarColor(this);

        setToolbarTitle(R.string.Gallery80660_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {

            // Compute the square size of each thumbnail based on minimum criterion
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Worked example for a 1920x1080 landscape display: min(640, 360) = 360, ratio =
            // 1920/360 = 5.33, columns = 5. Because 5 < 5.33, columns becomes 6 and thumbnailSize
            // = 1920/6 = 320. On 1080x1920, min(360, 640) = 360, ratio 3.0, and 3 columns of 360
            // stay unchanged.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            double ratio = (double) display.getWidth() / thumbnailSize;
            // Integer division truncates, so columns can be one less than the ratio; the check
            // below detects that.
            columns = display.getWidth() / thumbnailSize;

            // If the number of columns is not exactly an integer, then
            // the last column is partial, so we increment the number of
            // columns by 1 if this is the case, to compute the correct
            // thumbnail size
            if (columns < ratio) {
                columns++;
            }
            // Recomputed from the width so that the rounded-up column count fits the screen
            // exactly, apart from truncation.
            thumbnailSize = display.getWidth() / columns;

            // Item changes never resize the recycler view itself, which lets it skip full
            // relayouts.
            recyclerView.setHasFixedSize(true);

            // layoutType is 1, so a grid with the computed column count is used. Value 0 and any
            // other value give a single-column list.
            switch (layoutType) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columns);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);

            adapter = new PhotoAdapter(Gallery80660.this);
            if (layoutType == 1) {
                // Grid spacing is added only for the grid layout; the list layout gets no
                // decoration.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }
            recyclerView.setAdapter(adapter);
        }

        /*
     * Initialize ad fields
     */
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate. Without it, the system would keep a receiver
        // tied to the destroyed activity.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE_SET_WALLPAPER:
                // If request is cancelled, the result arrays are empty
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
                {
                    // Resumes with the position stored in onContextItemSelected before the
                    // permission request.
                    setAsWallpaper(pendingMenuItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(
                        requestCode,
                        permissions,
                        grantResults);
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Set the content view for the activity
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Class PhotoIndexAdapter
     *
     * This is the photo index "adapter" responsible for creating and binding
     * view holders that hold individual content items inside them.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {

        private final LayoutInflater inflater;

        private Context context;

        // Autoload LRU Cache
        private ImageCache imageCache = null;

        /**
         * The image cache comes from ImageCache.getInstance, so thumbnails are looked up through
         * that cache instance rather than one owned by this adapter.
         */
        public PhotoAdapter(Context context) {

            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        /**
         * Sizes each item's image view to a thumbnailSize square, opens the detail activity on
         * tap, and builds the long-press menu whose ids and groups onContextItemSelected decodes.
         */
        public final class ThumbnailHolder extends RecyclerView.ViewHolder
            implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {

                super(itemView);
                itemView.setOnClickListener(this);
                // The menu listener is attached only if at least one action is enabled, so with
                // both off a long press shows no menu.
                if (canSetWallpaper ||
                        canShare) {
                    itemView.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView)itemView.findViewById(R.id.thumbnail);

                // Sets the thumbnail view size according to the computed size
                if (thumbnail != null) {
                    // Forces the square size computed in onCreate, whatever size the inflated
                    // layout declares.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }

            @Override
            public final void onClick(View v) {
                // getAdapterPosition can be NO_POSITION (-1) while the item is being removed; the
                // value is passed on unchanged.
                int position = this.getAdapterPosition();
                try {
                    // The detail class is looked up by name. If it cannot be found, the tap does
                    // nothing.
                    Class cls = Class.forName("brasano.fr.makeup.samples.app.Gallery80660_Content");
                    Intent intent = new Intent(Gallery80660.this, cls);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The tapped position goes under the "index_position" key, and
                    // FLAG_ACTIVITY_CLEAR_TOP reuses an existing instance of the detail screen on
                    // the stack.
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery80660.this, intent);
                }
                catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes the menu item id, and group 1 (wallpaper) or 3 (share)
                // selects the action; both are read back in onContextItemSelected.
                int photoIndex = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, photoIndex, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, photoIndex, 0, R.string.photo_context_menu_share);
                }
            }

        }

        @Override
        public final int getItemCount() {
            // Counts the fileNames field, which is filled from the index files array when the
            // adapter is constructed.
            return fileNames.length;
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

            // The parent is passed so the inflated root gets proper layout params, and
            // attachToRoot is false because RecyclerView attaches item views itself.
            View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailHolder(itemView);
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder)holder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnail != null) {
                // The asset path is used both as the cache key and as the view's tag.
                String imageUrl = "Gallery80660/gallery_568650_182190_80660/" + fileNames[position];
                ImageLoadTask autoImageLoadTask = new ImageLoadTask(thumbnailHolder.thumbnail, imageUrl);
                // The tag records which asset this recycled view now expects. It is cleared when
                // the cache returns a drawable at once. When getDrawable returns null, the tag
                // stays and the view keeps its current image.
                thumbnailHolder.thumbnail.setTag(imageUrl);
                BitmapDrawable drawable = imageCache.getDrawable(imageUrl, autoImageLoadTask);
                if (drawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(drawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        /**
         * These initializers run when PhotoAdapter is constructed, before its constructor body,
         * and getResources here is the enclosing activity's.
         */
        int filesArrayId = R.array.Gallery80660_photo_index_files;
        Resources resources = getResources();
        String[] fileNames = resources.getStringArray(filesArrayId);
    }
}
