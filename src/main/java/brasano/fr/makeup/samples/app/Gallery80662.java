/*
 * Shows the gallery's bundled photo assets as square thumbnails in a grid and opens a detail
 * screen for a tapped photo. A long press builds a context menu whose group id picks the action
 * and whose item id carries the adapter position; onContextItemSelected dispatches on both.
 * Setting a wallpaper may first need the storage permission, so the chosen index is kept in
 * pendingItemId until onRequestPermissionsResult resumes the flow. Wallpaper export copies the
 * asset to public storage, registers it with the media store and offers it to other apps, falling
 * back to WallpaperManager. The wallpaperPending flag is shared with a broadcast receiver that
 * reports a completed change.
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
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.ActivityCompat;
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

public class Gallery80662 extends AndromoActivity {

    // Navigation help for the activities
    private static NavigatorHelper navHelper = new NavigatorHelper();
    /**
     * Final so the same instance is registered in onCreate and unregistered in onDestroy;
     * unregistering a different instance would throw.
     */
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Set to 2 just before a permission request; onRequestPermissionsResult only resumes the
     * wallpaper flow for case 2.
     */
    int permissionRequestCode;
    /**
     * Toolbar color.
     */
    int toolbarColor = -1;
    private int selectedIndex = -1;
    /**
     * Wallpaper actions are offered only when wallpaper is not disabled.
     */
    private boolean wallpaperEnabled = !AdsSettings.isWallpaperDisabled();
    /**
     * Controls both the share entry in the context menu and whether a holder registers for context
     * menus at all.
     */
    private boolean shareEnabled = true;
    /**
     * Raised just before WallpaperManager.setStream and cleared either by the receiver after a
     * WALLPAPER_CHANGED broadcast or by a failed stream, so only a change started here shows the
     * success toast.
     */
    private boolean wallpaperPending = false;
    /**
     * Zero until onCreate measures the display; holders read it when they are created, which is
     * why the adapter is created after the measurement.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * Grid or list.
     */
    private int layoutMode = 1;
    /**
     * Recycler view.
     */
    protected RecyclerView recyclerView;
    /**
     * The layout manager.
     */
    protected RecyclerView.LayoutManager layoutManager;
    /**
     * Recycler view grid adapter.
     */
    PhotoAdapter adapter;
    /**
     * Adapter position of the photo awaiting the storage permission, kept across the asynchronous
     * request so the result callback knows which photo to use.
     */
    private int pendingItemId;

    @Override
    protected String getActivityTitleForAnalytics(){
        return getString(R.string.Gallery80662_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics(){
        return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor(){
        return false;
    }

    @Override
    public String[] getParentClassNamesArray(){
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    @Override
    protected boolean isDetailActivity(){
        return false;
    }

    @Override
    protected boolean isParentReachable(){
        return navHelper.isReachable(this, "material");
    }

    @Override
    protected boolean isToolbarEnabled(){
        return true;
    }

    @Override
    protected void setContentView(){
        setContentView(R.layout.photo_index_main);
    }

    @Override
    public void onBackPressed(){
        super.onBackPressed();
    }

    @Override
    public boolean onContextItemSelected(final MenuItem item){
        boolean result = true;
        // The item id is not a menu resource id but the adapter position that onCreateContextMenu
        // passed to menu.add.
        final int itemIndexSelected = item.getItemId();

        // NO_POSITION is returned when the holder was not bound when the menu was built.
        if (itemIndexSelected != RecyclerView.NO_POSITION) {
            // Group ids match the ones added in onCreateContextMenu: 1 for wallpaper, 3 for share.
            // Case 2 consumes the item without doing anything.
            switch (item.getGroupId()) {
                case 1: //wallpaper
                    // Leaves result true, so the item counts as handled even though nothing
                    // happens.
                    if (!wallpaperEnabled) break;

                    permissionRequestCode = 2;
                    pendingItemId = itemIndexSelected;

                    // Should we ask for permission
                    if (android.support.v4.content.ContextCompat.checkSelfPermission(this,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE)
                            != PackageManager.PERMISSION_GRANTED) {

                        // Should we show an explanation?
                        if (ActivityCompat.shouldShowRequestPermissionRationale(this,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            // Show an explanation to the user; the permission is requested again
                            // once the user confirms it.

                            String message = getString(R.string.file_save_permission_request);

                            // One listener serves both buttons; only the positive button requests
                            // the permission, so cancel just dismisses the dialog and the
                            // wallpaper is not set.
                            final DialogInterface.OnClickListener alertButtonClickListener = new DialogInterface.OnClickListener() {
                                public final void onClick(final DialogInterface dialog, final int which) {
                                    switch (which) {

                                        // OK
                                        case DialogInterface.BUTTON_POSITIVE:
                                            ActivityCompat.requestPermissions(Gallery80662.this,
                                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                                    permissionRequestCode);
                                            break;
                                    }
                                }
                            };

                            new android.support.v7.app.AlertDialog.Builder(this).setMessage(message)
                                .setPositiveButton(android.R.string.ok, alertButtonClickListener)
                                .setNegativeButton(android.R.string.cancel, alertButtonClickListener)
                                .create()
                                .show();
                        }
                        else {
                            // No explanation needed, we can request the permission.
                            ActivityCompat.requestPermissions(this,
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    permissionRequestCode);
                        }
                    }
                    else {
                        // Permission already granted, so the flow goes straight on with the saved
                        // index.
                        setPhotoAsWallpaper(pendingItemId);
                    }
                    break;
                case 2: //delete
                    break;
                case 3: //share
                    if (shareEnabled) {
                        Intent chooserIntent = null;
                        Intent shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        // Asset-relative path, for example
                        // "Gallery80662/gallery_568650_182190_80662/" plus the array entry, or ""
                        // for a blank entry.
                        String photoFilePath = getPhotoAssetPath(itemIndexSelected);
                        // For a blank entry no chooser is built, so the null check below starts
                        // nothing.
                        if (photoFilePath != "") {
                            // The stream URI is the asset path appended to the provider's content
                            // URI, so the receiving app reads the photo through that provider
                            // rather than from a file.
                            shareIntent.putExtra(Intent.EXTRA_STREAM,
                                    Uri.parse("content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/"
                                            + photoFilePath));
                            chooserIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        if (chooserIntent != null) {
                            startActivity(chooserIntent);
                        }
                    }
                    break;
                default:
                    // Any other group is left to the base activity.
                    result = super.onContextItemSelected(item);
            }
        }
        else {
            // A position of NO_POSITION cannot identify a photo, so the item is passed to the base
            // activity.
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    private Uri exportPhoto(int photoIndex, boolean wallpaper) {
        Uri uri = null;

        final String photoFilePath = getPhotoAssetPath(photoIndex);
        if (photoFilePath != "") {
            uri = Uri.parse(photoFilePath);
            if (uri != null) {
                // The last segment of the asset path, for example "rose.jpg" from
                // "Gallery80662/.../rose.jpg".
                String filename = uri.getLastPathSegment();
                // Keeps the dot, so "rose.jpg" gives ".jpg".
                String extension = filename.substring(filename.lastIndexOf("."));
                if (wallpaper) {
                    if ((filename != null) && (!"".equals(filename))) {
                        extension = filename.substring(filename.lastIndexOf("."));
                        // Wallpaper exports are always named "wallpaper" plus the asset's
                        // extension; uniqueFileUri then adds a counter when an earlier export
                        // already exists.
                        filename = "wallpaper";
                    }
                    else {
                        filename = "wallpaper";
                        extension = ".jpg";
                    }
                } else {
                    if ((filename != null) && (!"".equals(filename))) {
                    } else {
                        filename = "image";
                        extension = ".jpg";
                    }
                }

                File photoFile = null;
                File photosFolder;
                // Both branches end in the same named subfolder under Pictures; the first uses the
                // platform's public pictures directory, the second builds the path by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    photosFolder = new File(Environment.getExternalStoragePublicDirectory(
                            Environment.DIRECTORY_PICTURES), File.separator + "Free Makeup Samples");
                }
                else {
                    photosFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures"
                            + File.separator + "Free Makeup Samples");
                }
                // Creates the folder and any missing parents on the first export.
                if (!photosFolder.exists()) photosFolder.mkdirs();

                String photoFilePathName = photosFolder.getAbsolutePath();
                if (photoFilePathName != null) {
                    photoFilePathName = uniqueFileUri(photoFilePathName, filename, extension);
                }

                if (photoFilePathName != null) {
                    uri = Uri.parse(photoFilePathName);
                    if (uri != null) photoFile = new File(uri.getPath());
                }
                else {
                    uri = null;
                }

                if (photoFile != null) {
                    // copy the asset into the new file and let the media scanner pick it up
                    try {
                        // openFd only works for assets stored uncompressed in the package. A
                        // compressed asset throws FileNotFoundException; a failed copy removes
                        // the partial file and shows the failure toast, so nothing is offered.
                        copyStream(getResources().getAssets().openFd(photoFilePath), photoFile);
                        sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, uri));
                    } catch (IOException e) {
                        e.printStackTrace();
                        photoFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }

    /**
     * Reads the photo array on every call. The index must be inside the array or an
     * ArrayIndexOutOfBoundsException is thrown; a blank entry yields "", which callers test for.
     */
    private String getPhotoAssetPath(int photoIndex) {
        final String[] photoFiles =
                getResources().getStringArray(R.array.Gallery80662_photo_files);

        return (!"".equals(photoFiles[photoIndex])) ?
                "Gallery80662/gallery_568650_182190_80662/" + photoFiles[photoIndex] : "";
    }

    private static String uniqueFileUri(final String folder, String fileName, final String extension) {
        String uniqueName = fileName + extension;
        File file = new File(folder, uniqueName);
        for (int index = 1; file.exists(); index ++) {
            uniqueName = fileName + index + extension;
            file = new File(folder, uniqueName);
        }

        return "file://" + folder + File.separator + uniqueName;
    }

    /**
     * Streams the asset into dst in 8192-byte chunks until read returns -1, then closes both
     * streams in finally. Any IOException, from copying or from closing, is logged and rethrown to
     * the caller.
     */
    private static void copyStream(AssetFileDescriptor assetFileDescriptor, File dst) throws IOException {

        byte[] buf = new byte[8192];
        BufferedInputStream in = null;
        BufferedOutputStream out = null;
        try {
            in = new BufferedInputStream(assetFileDescriptor.createInputStream());
            out = new BufferedOutputStream(new FileOutputStream(dst));
            int len = 0;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // Rethrown so exportPhoto can delete the partial file and show the failure toast.
            throw e;
        } finally {
            try {
                if (in != null) in.close();
                // Closing the buffered output flushes its last chunk; without it the end of the
                // file could be missing.
                if (out != null) out.close();
            } catch (IOException e) {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Takes one of two paths. When the platform check or WallpaperSupport.useSetAsChooser() holds,
     * it exports a copy, finds or creates its media store row and offers it through an
     * ACTION_ATTACH_DATA chooser. Otherwise it streams the asset straight into WallpaperManager.
     * Nothing happens when wallpaper is disabled or the asset path is empty.
     */
    private void setPhotoAsWallpaper(int photoIndex) {

        // Export the photo and register it in the media store so it can be offered to a wallpaper handler
        if (!wallpaperEnabled) return;

        if ((Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD)
                || WallpaperSupport.useSetAsChooser()) {
            if (wallpaperEnabled) {
                String photoFilePathName = getPhotoAssetPath(photoIndex);
                if (photoFilePathName != "") {
                    // wallpaperEnabled is true here, so the copy is named "wallpaper" plus the
                    // extension.
                    Uri uri = exportPhoto(photoIndex, wallpaperEnabled);
                    File file = new File(uri.getPath());
                    String filePath = file.getAbsolutePath();
                    Uri imageUri = null;
                    // Looks for an existing media store row whose DATA column equals the absolute
                    // path of the exported copy.
                    Cursor cursor = getContentResolver().query(
                            MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                            new String[]{MediaStore.Images.ImageColumns._ID},
                            MediaStore.Images.ImageColumns.DATA + "=? ",
                            new String[]{filePath},
                            null);
                    if (cursor != null && cursor.moveToFirst()) {
                        // Appending the row id to EXTERNAL_CONTENT_URI gives the content URI of
                        // that image, for example ".../images/media/42" for id 42.
                        int id = cursor.getInt(cursor
                                .getColumnIndex(MediaStore.MediaColumns._ID));
                        imageUri = Uri.withAppendedPath(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
                                String.valueOf(id));
                    } else if (file.exists()) {
                        ContentValues values = new ContentValues();
                        values.put(MediaStore.Images.ImageColumns.DATA,
                                filePath);
                        imageUri = getContentResolver().insert(
                                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
                    }
                    // The cursor is closed on both the found and the not-found paths.
                    if (cursor != null) {
                        cursor.close();
                    }
                    // Without a media store URI the request ends silently.
                    if (imageUri != null) {
                        final Intent intent = new Intent(
                                Intent.ACTION_ATTACH_DATA);
                        intent.setDataAndType(imageUri, "image/*");
                        intent.putExtra("mimeType", "image/*");
                        // The grant flags let whichever app is picked read the media URI.
                        intent.addFlags(
                                Intent.FLAG_GRANT_READ_URI_PERMISSION
                                        | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

                        Intent chooserIntent = Intent.createChooser(intent,
                                getString(R.string.set_as_chooser_title));
                        chooserIntent
                                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        try {
                            startActivity(chooserIntent);
                        }
                        catch (final ActivityNotFoundException e) {
                            // Reached when no activity can handle the chooser intent: the
                            // WallpaperSupport fallback is used when it exists, otherwise the
                            // asset is streamed directly to WallpaperManager.
                            if (WallpaperSupport.hasFallback()) {
                                WallpaperSupport.runFallback(this);
                            }
                            else {
                                try {
                                    if (photoFilePathName != "") {
                                        try {
                                            // Raised before setStream so the WALLPAPER_CHANGED
                                            // broadcast caused by this call shows the success
                                            // toast.
                                            wallpaperPending = true;
                                            InputStream assetStream = getResources()
                                                    .getAssets().open(
                                                            photoFilePathName);

                                            WallpaperManager manager = WallpaperManager
                                                    .getInstance(this);
                                            try {
                                                manager.setStream(assetStream);
                                            } finally {
                                                // The asset stream is closed even when setStream
                                                // throws.
                                                assetStream.close();
                                            }
                                        } catch (final IOException e1) {
                                            // Cleared so a later wallpaper change made elsewhere
                                            // does not show the success toast.
                                            wallpaperPending = false;
                                            Toast.makeText(this,
                                                    R.string.failed_to_set_wallpaper,
                                                    Toast.LENGTH_LONG).show();
                                        }
                                    }
                                } catch (final NullPointerException e1) {
                                }
                            }
                        }
                    }
                }
            }
        }
        else {
            // Other path: no export or chooser; the bundled asset becomes the wallpaper directly.
            String photoFilePathName = getPhotoAssetPath(photoIndex);
            if (photoFilePathName != "") {
                try {
                    wallpaperPending = true;
                    InputStream assetStream = getResources()
                            .getAssets().open(
                                    photoFilePathName);

                    WallpaperManager manager = WallpaperManager.getInstance(this);

                    try {
                        manager.setStream(assetStream);
                    } finally {
                        assetStream.close();
                    }
                } catch (final IOException e1) {
                    wallpaperPending = false;
                    Toast.makeText(this,
                            R.string.failed_to_set_wallpaper,
                            Toast.LENGTH_LONG).show();
                }
            }
        }
    }

    // Photo Adapter
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        private ImageCache imageCache = null;
        private Context context;
        /**
         * Thumbnails come from photo_index_files, while share and export use photo_files; the same
         * adapter position indexes both arrays.
         */
        int photoFilesArrayId = R.array.Gallery80662_photo_index_files;
        Resources resources = getResources();
        /**
         * Read once when the adapter is built, so the item count stays fixed for the adapter's
         * lifetime.
         */
        String[] photoFiles = resources.getStringArray(photoFilesArrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            // One item per entry in the thumbnail array, blank entries included.
            return photoFiles.length;
        }

        @Override
        public final void onBindViewHolder(final android.support.v7.widget.RecyclerView.ViewHolder holder, int position) {
            Gallery80662.PhotoAdapter.ThumbnailHolder thumbnailHolder = (Gallery80662.PhotoAdapter.ThumbnailHolder)holder;
            if ((thumbnailHolder != null) && (thumbnailHolder.thumbnail != null)) {
                // Same asset folder that getPhotoAssetPath uses, built from separate parts.
                final String path = "Gallery80662" + "/" + "gallery_" + "568650_182190_80662" + "/" + photoFiles[position];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnail, path);
                // The view is tagged with the path before the lookup; on a cache hit the drawable
                // is set at once and the tag cleared. On a miss the view keeps its tag, and the
                // task given to getDrawable holds this view and the same path.
                thumbnailHolder.thumbnail.setTag(path);

                BitmapDrawable bitmapDrawable = imageCache.getDrawable(path, task);
                if (bitmapDrawable != null) {
                    thumbnailHolder.thumbnail.setImageDrawable(bitmapDrawable);
                    thumbnailHolder.thumbnail.setTag(null);
                }
            }
        }

        @Override
        public final android.support.v7.widget.RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The same entry layout is used whatever layout mode is chosen.
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.index_grid_entry, parent, false);
            return new Gallery80662.PhotoAdapter.ThumbnailHolder(view);
        }

        /**
         * RecyclerView ThumbnailHolder.
         */
        public final class ThumbnailHolder extends android.support.v7.widget.RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {
            ImageView thumbnail = null;

            public ThumbnailHolder(View itemView) {
                super(itemView);

                // Every holder handles taps; context menus are added only when there is an action
                // to offer.
                itemView.setOnClickListener(this);

                // The context menu is offered only when wallpaper or share is enabled
                if ((wallpaperEnabled) || (shareEnabled))
                    itemView.setOnCreateContextMenuListener(this);

                // Each thumbnail is forced to a square of thumbnailSize, the size onCreate
                // computed from the display width.
                thumbnail = (ImageView) itemView.findViewById(R.id.thumbnail);
                if (thumbnail != null)
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(/*width*/thumbnailSize, /*height*/thumbnailSize));
            }

            @Override
            public final void onClick(View view) {
                // Position at the time of the tap, passed to the detail activity as
                // "index_position".
                int position = getAdapterPosition();

                try {
                    // The detail activity is looked up by name; if the class cannot be found, the
                    // tap does nothing.
                    Class<?> contentActivity = Class.forName("brasano.fr.makeup.samples.app.Gallery80662_Content");
                    Intent contentIntent = new Intent(Gallery80662.this, contentActivity);
                    contentIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    contentIntent.putExtra("index_position", position);
                    ActivityLauncher.launch(Gallery80662.this, contentIntent);
                } catch (final ClassNotFoundException e) {
                    // do nothing
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View v,
                                                  ContextMenu.ContextMenuInfo menuInfo) {
                // The position becomes each entry's item id, which is how onContextItemSelected
                // knows which photo was chosen.
                int position = getAdapterPosition();

                // view
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                // wallpaper
                if (wallpaperEnabled)
                    menu.add(1/*group*/, position/*itemId*/, 0, R.string.photo_context_menu_wallpaper);

                // share
                if (shareEnabled)
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
            }
        }
    }

    /**
     * Listens for WALLPAPER_CHANGED and shows the success toast only while a change started by
     * this activity is pending, then clears the flag so each change shows one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully,
                        Toast.LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);

        IntentFilter filter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);

        // Registered before any wallpaper action can run; onDestroy unregisters the same instance.
        registerReceiver(wallpaperReceiver, filter);

        // The theme's toolbar color is resolved only if no color has been set yet.
        if (toolbarColor == -1)
            toolbarColor = ThemeResolver.getToolbarColor(this);

        setToolbarTitle(R.string.Gallery80662_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            Display display = ((WindowManager)getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            // Starts from a third of the shorter display side, then rounds the column count up so
            // the thumbnails fill the width. Example: 1000×1800 gives min(333, 600) = 333 and
            // 1000/333 = 3, but 1000/333.0 ≈ 3.003 > 3, so 4 columns and a final size of 1000/4 =
            // 250. For 1080×1920 it stays at 3 columns of 360.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;

            // compensate the slight overflow
            if (columnCount < (double) display.getWidth() / thumbnailSize)
                columnCount ++;

            // update the thumbnail size
            thumbnailSize = display.getWidth() / columnCount;

            recyclerView.setHasFixedSize(true);
            // layoutMode is 1 here, so the grid branch is taken with the computed column count.
            switch (layoutMode) {
                //  list
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;

                //  grid
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;

                //  default == list
                default:
                    layoutManager = new LinearLayoutManager(this);
            }
            recyclerView.setLayoutManager(layoutManager);
            // Created after thumbnailSize is final, because each holder sizes its image from it.
            adapter = new PhotoAdapter(this);

            if (layoutMode == 1) {
                // Spacing is added only between grid cells; list mode gets none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }

        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu){
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy(){
        super.onDestroy();

        // Pairs with the registration in onCreate; skipping it would leak the receiver past the
        // activity's life.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item){
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause(){
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(final int requestCode, final String[] permissions,
                                           final int[] grantResults) {
        switch (requestCode) {
            // Matches the code set before the request in onContextItemSelected.
            case 2:
                // if request is cancelled, the result arrays are empty
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Resumes with the index saved before the asynchronous request.
                    setPhotoAsWallpaper(pendingItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume(){
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }
}
