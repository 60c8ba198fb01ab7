/*
 * Shows a grid of photo thumbnails bundled as app assets and lets the user open a photo in a
 * detail screen, or long-press it to set it as wallpaper or share it. The context menu stores the
 * adapter position as the menu item id and the action as the group id (1 for wallpaper, 3 for
 * share). Before setting a wallpaper the code checks write-storage permission, and it keeps the
 * photo index so onRequestPermissionsResult can resume the action. A wallpaper is set in one of
 * two ways: the asset is streamed straight into WallpaperManager, or it is copied to the public
 * pictures folder, matched to a MediaStore row and offered through an attach-data chooser. A
 * receiver registered in onCreate and unregistered in onDestroy shows a success toast only after a
 * direct WallpaperManager write has set wallpaperPending.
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

public class Gallery80661 extends AndromoActivity {

    /**
     * Shared by every instance of this activity; isParentReachable asks it with the "material"
     * argument.
     */
    private static NavigatorHelper parentChecker = new NavigatorHelper();
    /**
     * Set to 2 before any permission request, so that the rationale dialog's listener, which runs
     * later, sends the code that onRequestPermissionsResult handles.
     */
    int permissionRequestCode;
    /**
     * Adapter position of the photo waiting for a wallpaper action; it is read again when the
     * permission result arrives.
     */
    private int pendingMenuItemId;
    RecyclerView.LayoutManager layoutManager;
    protected RecyclerView recyclerView;
    GalleryAdapter adapter;
    /**
     * -1 means not yet resolved; onCreate fills it from ThemeResolver only in that case.
     */
    int toolbarColor = -1;
    private int lastSelectedIndex = -1;
    /**
     * Wallpaper actions are offered only when AdsSettings does not report wallpaper as disabled.
     */
    private boolean canSetWallpaper = !AdsSettings.isWallpaperDisabled();
    private boolean canShare = true;
    /**
     * True only between the start of a direct WallpaperManager write and either the success toast
     * or an IOException, so wallpaper changes made in other ways raise no toast.
     */
    private boolean wallpaperPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();
    /**
     * Thumbnail edge in pixels and grid column count, both derived from the display width in
     * onCreate; the holders use thumbnailSize.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    /**
     * 1 selects a grid with spacing decoration; 0 and any other value give a plain vertical list.
     */
    private int layoutStyle = 1;

    /**
     * Copies the photo asset into the public pictures folder under a name that is not yet taken,
     * asks the media scanner to index it and returns its file URI. Returns null when the asset
     * entry is blank.
     */
    private Uri exportPhoto(int menuItemIndex, boolean isWallpaper) {
        String assetFilePath = getPhotoAssetPath(menuItemIndex);
        if (assetFilePath != "") {
            Uri assetFileUri = Uri.parse(assetFilePath);
            if (assetFileUri != null) {
                String assetFileName = assetFileUri.getLastPathSegment();
                // The extension keeps its leading dot, so "rose.jpg" gives ".jpg".
                String assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                if (isWallpaper) {
                    // A wallpaper copy is renamed "wallpaper" and keeps the source extension, so
                    // repeated exports become wallpaper.jpg, wallpaper1.jpg and so on.
                    if (assetFileName != null && !"".equals(assetFileName)) {
                        assetFileExtension = assetFileName.substring(assetFileName.lastIndexOf("."));
                        assetFileName = "wallpaper";
                    } else {
                        assetFileName = "wallpaper";
                        assetFileExtension = ".jpg";
                    }
                } else {
                    // A non-wallpaper export keeps the asset's own file name; only a blank name
                    // falls back to "image.jpg".
                    if (assetFileName != null && !"".equals(assetFileName)) {
                    } else {
                        assetFileName = "image";
                        assetFileExtension = ".jpg";
                    }
                }
                File directory;
                // FROYO and later ask the platform for the public pictures folder; older builds
                // build the same Pictures path under external storage by hand.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    directory = new File(Environment.getExternalStoragePublicDirectory(Environment
                            .DIRECTORY_PICTURES), File.separator + "Free Makeup Samples");
                } else {
                    directory = new File(Environment.getExternalStorageDirectory() + File
                            .separator + "Pictures" + File.separator + "Free Makeup " +
                            "" + "Samples");
                }
                // mkdirs also creates any missing parent folders, so the uniqueness check and the
                // copy below have a folder to write into.
                if (!directory.exists()) {
                    directory.mkdirs();
                }
                String newDirectoryPath = directory.getAbsolutePath();
                if (newDirectoryPath != null) {
                    newDirectoryPath = buildUniqueFileUri(newDirectoryPath, assetFileName,
                            assetFileExtension);
                }
                Uri fileUri = (newDirectoryPath != null) ?
                        Uri.parse(newDirectoryPath) : null;
                File file = (fileUri != null) ? new File(fileUri.getPath()) : null;
                if (file != null) {
                    try {
                        copyAssetToFile(getResources().getAssets().openFd(assetFilePath),
                                file);
                        // The scan broadcast lets the new image enter MediaStore, where
                        // setAsWallpaper later searches for it by file path.
                        sendBroadcast(new Intent(Intent
                                .ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri));
                        return fileUri;
                    } catch (IOException e) {
                        e.printStackTrace();
                        file.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast
                                .LENGTH_LONG).show();
                    }
                }
                // After a failed copy the partial file is removed and the failure toast shown,
                // so the caller's check that the file exists finds nothing to offer.
                return fileUri;
            }
        }
        return null;
    }

    /**
     * Maps a photo index to its asset path by reading the photo_files array. The index comes from
     * the adapter, which lists the photo_index_files array, so both arrays must hold the photos in
     * the same order. A blank entry yields "".
     */
    private String getPhotoAssetPath(int menuItemIndex) {
        String[] fileNamesArray = getResources().getStringArray(R.array
                .Gallery80661_photo_files);
        if (!"".equals(fileNamesArray[menuItemIndex])) {
            return "Gallery80661/gallery_568650_182190_80661/" + fileNamesArray[menuItemIndex];
        } else {
            return "";
        }
    }

    private static String buildUniqueFileUri(String directoryName, String fileName, String
            fileExtension) {
        String candidateName;
        candidateName = fileName + fileExtension;
        File file = new File(directoryName, candidateName);
        int count = 0;
        while (file.exists()) {
            count++;
            candidateName = fileName + count + fileExtension;
            file = new File(directoryName, candidateName);
        }

        return "file://" + directoryName + File.separator + candidateName;
    }

    /**
     * Streams the asset into outFile through an 8 KB buffer. Buffered output reaches the file only
     * when it is flushed on close, so the close in the finally block is needed for a complete
     * copy.
     */
    private static void copyAssetToFile(AssetFileDescriptor descriptor, File outFile) throws
            IOException {
        BufferedInputStream bufferedInputStream = null;
        BufferedOutputStream bufferedOutputStream = null;
        try {
            byte[] buff = new byte[8192];
            int len;
            bufferedInputStream = new BufferedInputStream(descriptor.createInputStream());
            bufferedOutputStream = new BufferedOutputStream(new FileOutputStream
                    (outFile));
            // read returns -1 only at end of stream; a short read writes just the len bytes that
            // arrived.
            while (true) {
                len = bufferedInputStream.read(buff);
                if (len == -1) {
                    break;
                }
                bufferedOutputStream.write(buff, 0, len);
            }
        } catch (IOException e) {
            e.printStackTrace();
            // The exception is rethrown after logging so that exportPhoto deletes the partial file
            // and shows the failure toast.
            throw e;
        } finally {
            // A failure while closing replaces any earlier exception
            try {
                if (bufferedInputStream != null) {
                    bufferedInputStream.close();
                }
                if (bufferedOutputStream != null) {
                    bufferedOutputStream.close();
                }
            } catch (IOException e2) {
                e2.printStackTrace();
                throw e2;
            }
        }
    }

    /**
     * Sets the photo at menuItemIndex as wallpaper. Before GINGERBREAD, unless WallpaperSupport
     * asks for the chooser, it writes the asset directly. Otherwise it exports a copy, finds or
     * creates the MediaStore row for that copy and opens a "set as" chooser. If no activity can
     * handle the chooser, it runs WallpaperSupport's fallback or writes the asset directly.
     */
    private void setAsWallpaper(int menuItemIndex)
    {
        if (!canSetWallpaper) {
            return;
        }

        Uri imageUri;
        Intent chosenActivityIntent;
        String imageUriPathName;
        String idColumn;
        String selection;
        ContentResolver contentResolverInstance;
        Cursor cursor;
        int index;
        int imageId;

        // Direct path: the asset stream goes straight to WallpaperManager, with no copy or
        // permission needed on external storage.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useSetAsChooser()) {
            String assetFilePath = getPhotoAssetPath(menuItemIndex);
            if (assetFilePath != "") {
                try {
                    // Set before setStream so that the WALLPAPER_CHANGED broadcast this write
                    // causes finds the flag and shows the success toast.
                    wallpaperPending = true;
                    InputStream inputStream = getResources().getAssets().open(assetFilePath);
                    WallpaperManager manager = WallpaperManager.getInstance(this);
                    try {
                        manager.setStream(inputStream);
                    } finally {
                        inputStream.close();
                    }
                } catch (IOException e) {
                    wallpaperPending = false;
                    Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast
                            .LENGTH_LONG).show();
                }
            }
        } else if (canSetWallpaper) {
            String assetFilePath = getPhotoAssetPath(menuItemIndex);
            if (assetFilePath != "") {
                // canSetWallpaper is true here, so the exported copy uses the "wallpaper" file
                // name.
                Uri assetFileUri = exportPhoto(menuItemIndex, canSetWallpaper);
                File file = new File(assetFileUri.getPath());
                imageUriPathName = file.getAbsolutePath();
                imageId = -1;
                // The row is matched by its _data file path.
                idColumn = "_id";
                contentResolverInstance = getContentResolver();
                selection = "_data=? ";
                String[] projectionArray = new String[]{idColumn};
                String[] selectionArgs = new String[]{imageUriPathName};
                Uri uri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
                String sortOrder = null;
                // Looks up an existing MediaStore image whose _data column equals the exported
                // file's absolute path and fetches only its _id.
                cursor = contentResolverInstance.query(uri, projectionArray, 
                        selection, selectionArgs, sortOrder);
                // A found row becomes a content URI such as EXTERNAL_CONTENT_URI/42 when _id is
                // 42.
                if (cursor != null && cursor.moveToFirst()) {
                    index = cursor.getColumnIndex(idColumn);
                    imageId = cursor.getInt(index);
                    imageUri = Uri.withAppendedPath(MediaStore.Images.Media
                            .EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                } else if (file.exists()) {
                    ContentValues values = new ContentValues();
                    values.put(MediaStore.MediaColumns.DATA, imageUriPathName);
                    imageUri = getContentResolver().insert(MediaStore.Images.Media
                            .EXTERNAL_CONTENT_URI, values);
                } else {
                    imageUri = null;
                }
                if (cursor != null) {
                    cursor.close();
                }
                if (imageUri != null) {
                    // ATTACH_DATA with an image content URI lets the user pick an app to use the
                    // image; the grant flags let that app open the URI.
                    Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
                    intent.setDataAndType(imageUri, "image/*");
                    intent.putExtra("mimeType", "image/*");
                    intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent
                            .FLAG_GRANT_WRITE_URI_PERMISSION);
                    chosenActivityIntent = Intent.createChooser(intent, getString(R.string
                            .set_as_chooser_title));
                    // NEW_TASK lets the chosen app start in its own task.
                    chosenActivityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    try {
                        startActivity(chosenActivityIntent);
                    } catch (ActivityNotFoundException e2) {
                        // No activity accepted the chooser, so the wallpaper is set without it:
                        // WallpaperSupport's fallback when one exists, otherwise a direct stream
                        // write like the older-platform path.
                        if (WallpaperSupport.hasFallback()) {
                            WallpaperSupport.runFallback(this);
                        } else {
                            try {
                                if (assetFilePath != "") {
                                    wallpaperPending = true;
                                    InputStream inputStream = getResources().getAssets().open(assetFilePath);
                                    WallpaperManager manager = WallpaperManager.getInstance(this);
                                    try {
                                        manager.setStream(inputStream);
                                    } finally {
                                        inputStream.close();
                                    }
                                    return;
                                }
                                return;
                            } catch (NullPointerException npe) {
                                return;
                            } catch (IOException e) {
                                wallpaperPending = false;
                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast
                                        .LENGTH_LONG).show();
                                return;
                            }
                        }
                    }
                } else {
                    return;
                }
            } else {
                return;
            }
        } else {
            return;
        }
    }

    @Override
    protected String getActivityTitleForAnalytics() {
        return getString(R.string.Gallery80661_activity_title);
    }

    @Override
    protected String getActivityTypeForAnalytics() {
        // Fixed type label reported to analytics for this screen.
        return "Photo Index";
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
        return false;
    }

    @Override
    protected boolean isParentReachable() {
        return parentChecker.isReachable(this, "material");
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
    public boolean onContextItemSelected(final MenuItem item) {
        boolean handled;

        handled = true;
        final int menuItemIndex = item.getItemId();
        // NO_POSITION (-1) means the holder had no adapter position when the menu was built, so
        // there is no photo to act on.
        if (menuItemIndex != RecyclerView.NO_POSITION) {
            switch (item.getGroupId()) {
                case 1:
                    if (canSetWallpaper) {
                        // Request code 2 is the case that onRequestPermissionsResult handles by
                        // resuming setAsWallpaper with pendingMenuItemId.
                        permissionRequestCode = 2;
                        pendingMenuItemId = menuItemIndex;
                        if (ContextCompat.checkSelfPermission(this, 
                                Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager
                                .PERMISSION_GRANTED) {
                            // After an earlier denial, an OK/Cancel dialog explains why file
                            // access is needed before the system prompt appears.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(
                                    this,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface
                                        .OnClickListener() {

                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which) {
                                            // Only the positive button requests the permission;
                                            // any other button ends the flow silently.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery80661
                                                                .this,
                                                        new String[]{Manifest.permission
                                                                .WRITE_EXTERNAL_STORAGE},
                                                        permissionRequestCode);
                                                return;
                                            default:
                                                return;
                                        }
                                    }
                                };
                                // The OK and Cancel buttons share one listener; the switch inside
                                // it tells them apart by the button code.
                                new android.support.v7.app.AlertDialog.Builder(this).setMessage(message).setPositiveButton(android.R.string.ok, listener).setNegativeButton(android.R.string.cancel, listener).create().show();
                                break;
                            } else {
                                // The literal 2 equals permissionRequestCode, so this result
                                // reaches the same case in onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(this,
                                        new String[]{Manifest.permission
                                        .WRITE_EXTERNAL_STORAGE},
                                        2);
                            }
                        } else {
                            // The permission is already held, so the wallpaper is set at once for
                            // the index stored just above.
                            setAsWallpaper(pendingMenuItemId);
                        }
                    }
                    break;
                // No menu item of group 2 is added by this class, so the case has nothing to do.
                case 2:
                    break;
                    case 3:
                        if (canShare) {
                            Intent intent = null;
                            if (canShare) {
                                // The share sends a content URI made of the app's asset provider
                                // authority and the asset path, always typed image/jpeg, so no
                                // file copy or storage permission is needed.
                                Intent shareIntent = new Intent(Intent.ACTION_SEND);
                                shareIntent.setType("image/jpeg");
                                String assetFilePath = getPhotoAssetPath(menuItemIndex);
                                if (assetFilePath != "") {
                                    shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse(
                                        "content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/"
                                        + assetFilePath));
                                    intent = Intent.createChooser(shareIntent, 
                                            getString(R.string.share_using));
                                } else {
                                    intent = null;
                                }
                                // A blank asset entry leaves intent null, and then nothing is
                                // started.
                                if (intent != null) {
                                    startActivity(intent);
                                }
                            }
                        }
                        break;
                    default:
                        handled = super.onContextItemSelected(item);
                }
        } else {
            handled = super.onContextItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The receiver is registered for the whole life of the activity and paired with the
        // unregister call in onDestroy.
        registerReceiver(wallpaperReceiver, new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED));
        if (toolbarColor == -1) {
            toolbarColor = ThemeResolver.getToolbarColor(this);
        }
        setToolbarTitle(R.string.Gallery80661_activity_title);
        recyclerView = (RecyclerView) findViewById(R.id.recycler);
        if (recyclerView != null) {
            WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
            Display display = windowManager.getDefaultDisplay();
            // Starts from a third of the smaller screen side. Example 1000x1800: min(333, 600) =
            // 333; columnCount = 1000/333 = 3; 3 < 3.003, so the column count rounds up to 4; the
            // final thumbnailSize = 1000/4 = 250.
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            // Integer division rounds down, and this comparison with the exact quotient rounds the
            // column count up whenever there is a remainder.
            if (columnCount < ((double) display.getWidth()) / thumbnailSize) {
                columnCount++;
            }
            // Recomputes the edge from the final column count so the columns fill the screen width
            // to within integer rounding.
            thumbnailSize = display.getWidth() / columnCount;
            recyclerView.setHasFixedSize(true);
            switch (layoutStyle) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
                    break;
            }
            recyclerView.setLayoutManager(layoutManager);
            adapter = new GalleryAdapter(this);
            if (layoutStyle == 1) {
                // Spacing is added only in grid mode; the list layout shows entries without it.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
            }
            recyclerView.setAdapter(adapter);
        }
        // Loads an ad into the contentAdLayout container after the grid is set up.
        AdLoader.loadAd(this, (LinearLayout) findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters the receiver registered in onCreate, so it does not outlive the activity.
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
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        switch (requestCode) {
            case 2:
                if (grantResults.length > 0 && grantResults[0] == PackageManager
                        .PERMISSION_GRANTED) {
                    setAsWallpaper(pendingMenuItemId);
                    return;
                }
                return;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                return;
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
        // Inflates the index layout, which holds the recycler and the ad container that onCreate
        // looks up.
        setContentView(R.layout.photo_index_main);
    }

    /**
     * Listens for every wallpaper change, but shows the toast only while wallpaperPending is set.
     * It then clears the flag so that one write gives one toast.
     */
    private final class WallpaperReceiver extends BroadcastReceiver {

        @Override
        public final void onReceive(Context context, Intent intent) {
            if (wallpaperPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast
                        .LENGTH_LONG).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * Binds one square thumbnail per entry of the photo_index_files array and builds the per-photo
     * context menu.
     */
    public final class GalleryAdapter extends RecyclerView.Adapter {

        private ImageCache imageLoader = null;
        String[] photoFileNames;
        private Context context;
        int photoFilesArrayId = R.array.Gallery80661_photo_index_files;
        /**
         * Field initializers run before the constructor body, so resources is ready when the
         * constructor reads the file-name array.
         */
        Resources resources = getResources();
        private final LayoutInflater inflater;

        public final class ThumbnailHolder extends RecyclerView.ViewHolder implements View.OnClickListener,
                View.OnCreateContextMenuListener {

            ImageView thumbnailView = null;

            public ThumbnailHolder(View view) {
                super(view);
                view.setOnClickListener(this);
                // The long-press menu is registered only when at least one of its actions is
                // enabled.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }
                thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
                // Forces each thumbnail to the square edge computed in onCreate, so the grid
                // columns line up.
                if (thumbnailView != null) {
                    thumbnailView.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize,
                            thumbnailSize));
                }
            }

            @Override
            public final void onClick(View view) {
                int index = getAdapterPosition();
                Intent intent;
                try {
                    String detailActivityClassName = "brasano.fr.makeup.samples.app." +
                            "Gallery80661_Content";
                    Class<?> detailActivityClass = Class.forName(detailActivityClassName);
                    intent = new Intent(Gallery80661.this, detailActivityClass);
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    intent.putExtra("index_position", index);
                    ActivityLauncher.launch(Gallery80661.this, intent);
                } catch (ClassNotFoundException e) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu
                    .ContextMenuInfo contextMenuInfo) {
                // The adapter position becomes the menu item id, which onContextItemSelected reads
                // back as the photo index; the group id (1 or 3) names the action.
                int index = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);
                if (canSetWallpaper) {
                    menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                }
                if (canShare) {
                    menu.add(3, index, 0, R.string.photo_context_menu_share);
                }
            }
        }

        public GalleryAdapter(Context c) {
            photoFileNames = resources.getStringArray(photoFilesArrayId);
            context = c;
            inflater = LayoutInflater.from(context);
            // The shared ImageCache instance serves drawables that were already loaded and takes a
            // load task for those that were not.
            imageLoader = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoFileNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int index) {
            ThumbnailHolder thumbnailHolder = (ThumbnailHolder) viewHolder;
            if (thumbnailHolder != null && thumbnailHolder.thumbnailView != null) {
                String assetFilePath = "Gallery80661/gallery_568650_182190_80661/" + photoFileNames
                        [index];
                ImageLoadTask task = new ImageLoadTask(thumbnailHolder.thumbnailView, 
                        assetFilePath);
                thumbnailHolder.thumbnailView.setTag(assetFilePath);
                BitmapDrawable drawable = imageLoader.getDrawable(assetFilePath, task);
                if (drawable != null) {
                    thumbnailHolder.thumbnailView.setImageDrawable(drawable);
                    thumbnailHolder.thumbnailView.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // attachToRoot is false because RecyclerView attaches item views itself; the parent is
            // still passed so the layout parameters are resolved.
            return new ThumbnailHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout
                    .index_grid_entry, parent, false));
        }
    }
}
