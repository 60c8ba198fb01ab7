/*
 * Shows a grid of photo thumbnails stored as app assets, opens a detail screen when one is tapped,
 * and offers a long-press menu to set a photo as wallpaper or to share it. PhotoAdapter reads
 * thumbnail names from a string array, and each ThumbnailViewHolder gets its image from
 * ImageCache, passing an ImageLoadTask for the case where the image is not cached. The wallpaper
 * action first checks the storage write permission and keeps the chosen position in
 * pendingMenuItemId until setAsWallpaper runs, either at once or from onRequestPermissionsResult.
 * Below Gingerbread, unless WallpaperSupport.useSetAsChooser() is true, the asset stream goes
 * straight to WallpaperManager; otherwise the asset is copied into a public pictures folder,
 * registered with MediaStore and offered through an ATTACH_DATA chooser. A receiver registered in
 * onCreate and removed in onDestroy shows a success toast only after this activity has written the
 * wallpaper itself.
 */
package brasano.fr.makeup.samples.app;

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

public class Gallery80658 extends AndromoActivity
{
    /**
     * Shared by every instance of this activity and used only by isParentReachable, which passes
     * the "material" key.
     */
    private static NavigatorHelper parentLookup = new NavigatorHelper();
    /**
     * The adapter, recycler view and layout manager are created in onCreate only when the layout
     * has a recycler view; otherwise they stay null.
     */
    PhotoAdapter photoAdapter = null;
    protected RecyclerView recyclerView = null;
    protected RecyclerView.LayoutManager layoutManager = null;

    /**
     * -1 means no color has been resolved yet, so onCreate reads it from ThemeResolver the first
     * time.
     */
    int toolbarColor = -1;

    /**
     * Adapter position of the photo whose wallpaper action is waiting. It must be stored before
     * requesting the permission, because the grant arrives later in onRequestPermissionsResult.
     */
    private int pendingMenuItemId;
    private int selectedIndex = -1;
    /**
     * Fixed when the activity is constructed. When false, no wallpaper menu item is added and
     * setAsWallpaper does nothing.
     */
    private boolean wallpaperSupported = !AdsSettings.isWallpaperDisabled();
    /**
     * Controls whether the share item is added to the context menu and whether the share action
     * builds an intent.
     */
    private boolean shareEnabled = true;
    /**
     * Set to true just before a direct WallpaperManager write and cleared on failure or after the
     * toast, so wallpaper changes made elsewhere while it is false show no toast.
     */
    private boolean wallpaperSetPending = false;
    private final BroadcastReceiver wallpaperReceiver = new WallpaperChangedReceiver();

    /**
     * thumbnailSize and columnCount are computed in onCreate. layoutMode 1 selects a grid with
     * spacing; 0 or any other value selects a vertical list.
     */
    private int thumbnailSize = 0;
    private int columnCount = 0;
    private int layoutMode = 1;

    /**
     * Request code used by the rationale dialog. It is set to 2, the only code that
     * onRequestPermissionsResult handles itself.
     */
    int storagePermissionRequest;

    /**
     * Listens for the wallpaper-changed broadcast and turns the pending flag into a single success
     * toast, clearing the flag so later changes stay silent.
     */
    private final class WallpaperChangedReceiver extends BroadcastReceiver
    {
        @Override
        public final void onReceive(Context context, Intent intent) {
            if (Gallery80658.this.wallpaperSetPending) {
                Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
                Gallery80658.this.wallpaperSetPending = false;
            }
        }
    }

    protected String getActivityTitleForAnalytics ()
    {
        return getString (R.string.Gallery80658_activity_title);
    }

    protected String getActivityTypeForAnalytics  ()
    {
        return "Photo Index";
    }

    protected boolean getHandleCustomWindowColor ()
    {
        return false;
    }

    /**
     * The parent class names come from a string resource array rather than from code.
     */
    @Override
    public String [] getParentClassNamesArray ()
    {
        return getResources().getStringArray(R.array.activity_000_classes);
    }

    protected boolean isDetailActivity ()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable ()
    {
        return parentLookup.isReachable(this, "material");
    }

    protected boolean isToolbarEnabled ()
    {
        return true;
    }

    @Override
    public void onBackPressed ()
    {
        super.onBackPressed();
    }

    /**
     * The group id selects the action (1 wallpaper, 3 share), and the item id carries the adapter
     * position that onCreateContextMenu put there. The method returns true for both actions even
     * when nothing is launched.
     */
    @Override
    public boolean onContextItemSelected(MenuItem item)
    {
        int index;

        boolean result = true;

        index = item.getItemId();
        // An item id of NO_POSITION has no photo position behind it, so it goes to the base class.
        if (index != RecyclerView.NO_POSITION)
        {
            switch (item.getGroupId())
            {
                case 1: // Set As Wallpaper...
                    if (wallpaperSupported)
                    {
                        // Both the request code and the position are saved before the permission
                        // check, because the dialog listener and the permission callback read them
                        // later.
                        storagePermissionRequest = 2;
                        pendingMenuItemId = index;
                        if (ContextCompat.
                                checkSelfPermission(Gallery80658.this, "android.permission.WRITE_EXTERNAL_STORAGE") != PackageManager.PERMISSION_GRANTED)
                        {
                            // When the user has denied the permission before, an explanation
                            // dialog comes first; otherwise the request is made at once.
                            if (ActivityCompat.shouldShowRequestPermissionRationale(Gallery80658.this, "android.permission.WRITE_EXTERNAL_STORAGE"))
                            {
                                String message = getString(R.string.file_save_permission_request);
                                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                                    @Override
                                    public final void onClick(DialogInterface dialog, int which) {
                                        switch (which)
                                        {
                                            // Only the positive button goes on to request the
                                            // permission; the negative button drops the action.
                                            case DialogInterface.BUTTON_POSITIVE:
                                                ActivityCompat.requestPermissions(Gallery80658.this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, storagePermissionRequest);
                                                break;

                                            case DialogInterface.BUTTON_NEGATIVE:
                                            default:
                                                break;
                                        }
                                    }
                                };
                                new android.support.v7.app.AlertDialog.Builder(Gallery80658.this)
                                        .setMessage(message)
                                        .setPositiveButton(android.R.string.ok, listener)
                                        .setNegativeButton(android.R.string.cancel, listener).create().show();
                            }
                            else
                            {
                                // The literal 2 here matches storagePermissionRequest, so both
                                // paths end in the same case of onRequestPermissionsResult.
                                ActivityCompat.requestPermissions(Gallery80658.this, new String[] {"android.permission.WRITE_EXTERNAL_STORAGE"}, 2);
                            }

                        }
                        else
                        {
                            // The permission is already held, so the wallpaper is set without
                            // waiting for a callback.
                            setAsWallpaper(pendingMenuItemId);
                        }
                    }
                    break;
                // Group 2 has no action but is still reported as handled.
                case 2: // not used
                   break;

                case 3: // Share...
                {
                    Intent shareIntent = null;

                    if (shareEnabled)
                    {
                        // The share intent sends the full photo, not the thumbnail, as a JPEG
                        // stream taken from the photo-files array.
                        shareIntent = new Intent(Intent.ACTION_SEND);
                        shareIntent.setType("image/jpeg");
                        String fileName = getPhotoAssetPath (index);
                        // An empty path means the array entry at this position is blank, so no
                        // chooser is built and nothing starts.
                        if (fileName != "")
                        {
                            // The stream URI points at the app's own asset provider, with the
                            // asset-relative path appended.
                            shareIntent.putExtra(Intent.EXTRA_STREAM, Uri.parse("content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/" + fileName));
                            shareIntent = Intent.createChooser(shareIntent, getString(R.string.share_using));
                        }
                        else
                        {
                            shareIntent = null;
                        }
                    }
                    if (shareIntent != null) {
                        startActivity(shareIntent);
                    }
                }
                break;

                default:
                    result = super.onContextItemSelected(item);
                    break;
            }
        }
        else
        {
            result = super.onContextItemSelected(item);
        }

        return result;
    }

    @Override
    public void onCreate (Bundle bundle)
    {
        // The receiver is registered first, so a wallpaper change at any point while the activity
        // is alive can trigger the toast.
        super.onCreate (bundle);

        IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
        registerReceiver(wallpaperReceiver, intentFilter);

        if (toolbarColor == -1)
        {
            toolbarColor = ThemeResolver.getToolbarColor(this);
        }

        setToolbarTitle (R.string.Gallery80658_activity_title);

        recyclerView = (RecyclerView) findViewById(R.id.recycler);

        if (recyclerView != null)
        {
            // The tile starts at a third of the smaller screen side. Columns are rounded up to
            // cover the width, and the size is then recomputed to fill it. For example, a
            // 1000x1920 screen gives min(333, 640) = 333; 1000/333 = 3, but 3.003 > 3, so there
            // are 4 columns of 250 px. On a 1080x1920 screen there are 3 columns of 360 px.
            Display display = ((WindowManager)getSystemService(WINDOW_SERVICE)).getDefaultDisplay();
            thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
            columnCount = display.getWidth() / thumbnailSize;
            if (columnCount < (double) display.getWidth() / thumbnailSize) {
                columnCount += 1;
            }
            thumbnailSize = display.getWidth() / columnCount;
            // This tells RecyclerView that its own size does not change with the adapter's
            // contents, so content changes do not force a full relayout.
            recyclerView.setHasFixedSize(true);

            switch (layoutMode) {
                case 0:
                    layoutManager = new LinearLayoutManager(this);
                    break;
                case 1:
                    layoutManager = new GridLayoutManager(this, columnCount);
                    break;
                default:
                    layoutManager = new LinearLayoutManager(this);
            }

            recyclerView.setLayoutManager(layoutManager);

            photoAdapter = new PhotoAdapter (this);

            if (layoutMode == 1)
            {
                // The spacing decoration is added only to the grid. The list layout has none.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0f));
            }

            recyclerView.setAdapter(photoAdapter);
        }

        // The ad is loaded whether or not the recycler view was found.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
    }

    @Override
    public boolean onCreateOptionsMenu (Menu menu)
    {
        return super.onCreateOptionsMenu (menu);
    }

    @Override
    public void onDestroy ()
    {
        super.onDestroy();
        // This matches the registration in onCreate. Without it the receiver would stay registered
        // after the activity is gone.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    public boolean onOptionsItemSelected (MenuItem item)
    {
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause ()
    {
        super.onPause ();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults)
    {
        // Code 2 is the storage request for the wallpaper action. It uses the position saved
        // before the request was made.
        switch (requestCode) {
            case 2:
                // An empty result array means the request was cancelled and nothing happens.
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    setAsWallpaper(pendingMenuItemId);
                }
                break;
            default:
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        }
    }

    @Override
    protected void onResume ()
    {
        super.onResume ();
    }

    @Override
    protected void onStart ()
    {
        super.onStart ();
    }

    @Override
    protected void onStop ()
    {
        super.onStop ();
    }

    @Override
    protected void setContentView ()
    {
        setContentView (R.layout.photo_index_main);
    }

    /**
     * Serves one thumbnail per entry of the photo-index-files array. The full-size path used for
     * sharing and wallpaper comes from a different array, Gallery80658_photo_files, read by the
     * same position.
     */
    public final class PhotoAdapter extends RecyclerView.Adapter
    {
        private ImageCache imageCache = null;
        private final LayoutInflater inflater;
        private Context context;
        /**
         * These initializers run when the adapter is constructed and use the activity's resources,
         * so the item count is fixed for the adapter's lifetime.
         */
        Resources resources = getResources();
        int photoArrayId = R.array.Gallery80658_photo_index_files;
        String [] photoNames = resources.getStringArray(photoArrayId);

        public PhotoAdapter(Context context) {
            this.context = context;
            this.inflater = LayoutInflater.from(context);
            imageCache = ImageCache.getInstance(context);
        }

        @Override
        public final int getItemCount() {
            return photoNames.length;
        }

        @Override
        public final void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            ThumbnailViewHolder viewHolder = (ThumbnailViewHolder) holder;
            ImageLoadTask loadTask;
            String assetPath = null;
            BitmapDrawable thumbnailOrNull = null;

            if (viewHolder != null && viewHolder.thumbnailView != null) {
                assetPath = "Gallery80658/gallery_568650_182190_80658/" + photoNames[position];
                loadTask = new ImageLoadTask(viewHolder.thumbnailView, assetPath);
                viewHolder.thumbnailView.setTag(assetPath);

                thumbnailOrNull = imageCache.getDrawable(assetPath, loadTask);
                if (thumbnailOrNull != null) {
                    viewHolder.thumbnailView.setImageDrawable(thumbnailOrNull);
                    viewHolder.thumbnailView.setTag(null);
                }
            }
        }

        @Override
        public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The view is inflated without being attached, because RecyclerView attaches it
            // itself.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.index_grid_entry, parent, false);
            return new ThumbnailViewHolder(view);
        }

        public final class ThumbnailViewHolder extends RecyclerView.ViewHolder
                implements View.OnClickListener, View.OnCreateContextMenuListener
                {
                    ImageView thumbnailView = null;

                    public ThumbnailViewHolder(View view) {
                        super(view);
                        view.setOnClickListener (this);
                        // The long-press menu is hooked up only when at least one of its two
                        // actions is enabled.
                        if ((wallpaperSupported) || (shareEnabled)) {
                            view.setOnCreateContextMenuListener(this);
                        }
                        thumbnailView = (ImageView) view.findViewById(R.id.thumbnail);
                        if (thumbnailView != null)
                        {
                            // resize the thumbnail
                            thumbnailView.setLayoutParams(
                                    new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                        }
                    }

                    @Override
                    public final void onClick(View view) {
                        Intent intent;
                        Class<?> detailActivityClass;
                        int index = getAdapterPosition();

                        try {
                            detailActivityClass = Class.forName("brasano.fr.makeup.samples.app.Gallery80658_Content");
                            intent = new Intent(Gallery80658.this, detailActivityClass);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra("index_position", index);
                            ActivityLauncher.launch(Gallery80658.this, intent);
                        }
                        catch (ClassNotFoundException e) {
                        }
                    }

                    @Override
                    public final void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
                        // If the holder has no current position, getAdapterPosition returns
                        // NO_POSITION. That value becomes the item id, which onContextItemSelected
                        // then passes to the base class.
                        int index = getAdapterPosition();
                        menu.setHeaderTitle(R.string.photo_context_menu_title);
                        if (wallpaperSupported) {
                            // The group ids 1 and 3 are the ones onContextItemSelected switches
                            // on, and the item id carries the position.
                            menu.add(1, index, 0, R.string.photo_context_menu_wallpaper);
                        }
                        if (shareEnabled) {
                            menu.add(3, index, 0, R.string.photo_context_menu_share);
                        }
                    }
                }
    }

    /**
     * Takes one of two routes: a direct stream write to WallpaperManager, or an export into shared
     * storage followed by an ATTACH_DATA chooser. Does nothing when wallpaper support is off or
     * the photo path is empty.
     */
    private void setAsWallpaper (int index)
    {
        Intent intent;
        String path;

        if (wallpaperSupported)
        {
            if ((Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD) && (!WallpaperSupport.useSetAsChooser()))
            {
                path = getPhotoAssetPath (index);
                if (path != "")
                {
                    try
                    {
                        // The flag is raised before setStream so the broadcast that follows the
                        // write finds it set. The stream is closed in finally whether or not the
                        // write succeeds.
                        wallpaperSetPending = true;
                        InputStream stream = getResources().getAssets().open(path);
                        try {
                            WallpaperManager.getInstance(this).setStream(stream);
                        } finally {
                            stream.close();
                        }
                    }
                    catch (IOException e)
                    {
                        wallpaperSetPending = false;
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
            else
            {
                if (wallpaperSupported)
                {
                    path = getPhotoAssetPath (index);
                    if (path != "")
                    {
                        Uri uri = exportPhotoToGallery(index, wallpaperSupported);
                        Uri contentUri = null;

                        File file = new File(uri.getPath());
                        String filePath = file.getAbsolutePath();
                        // Looks for an existing MediaStore row whose DATA column equals the
                        // exported file's absolute path and reuses its id. Only if none is found
                        // and the file exists is a new row inserted.
                        Cursor query = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[]{filePath}, null);
                        if (query != null && query.moveToFirst()) {
                            int imageId = query.getInt(query.getColumnIndex(MediaStore.MediaColumns._ID));
                            contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
                        } else if (file.exists()) {
                            ContentValues contentValues = new ContentValues();
                            contentValues.put(MediaStore.MediaColumns.DATA, filePath);
                            contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                        }
                        // The cursor is closed on both branches once the URI has been resolved.
                        if (query != null) {
                            query.close();
                        }

                        // Without a content URI the user sees nothing: no chooser and no toast.
                        if (contentUri != null) {
                            intent = new Intent("android.intent.action.ATTACH_DATA");
                            intent.setDataAndType(contentUri, "image/*");
                            intent.putExtra("mimeType", "image/*");
                            // These flags grant the receiving app read and write access to the
                            // URI.
                            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                            intent.addFlags(Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
                            intent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
                            // The new-task flag is added to the chooser intent itself.
                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            try {
                                startActivity(intent);
                            } catch (ActivityNotFoundException e2) {
                                // Reached when no app can handle the chooser. WallpaperSupport's
                                // fallback is preferred; otherwise the asset is written directly,
                                // as on the older-device route.
                                if (WallpaperSupport.hasFallback()) {
                                    WallpaperSupport.runFallback(this);
                                } else {
                                    try {
                                        if (path != "") {
                                            try {
                                                wallpaperSetPending = true;
                                                InputStream stream = getResources().getAssets().open(path);
                                                try {
                                                    WallpaperManager.getInstance(this).setStream(stream);
                                                } finally {
                                                    stream.close();
                                                }
                                            } catch (IOException e) {
                                                wallpaperSetPending = false;
                                                Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                                            }
                                        }
                                    } catch (NullPointerException e3) {
                                    }
                                }
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Builds the asset-relative path of the full-size photo, or returns "" when the array entry is
     * blank. The index must lie inside the array, as it is read without a range check.
     */
    private String getPhotoAssetPath (int index)
    {
        String path = "";
        String fileName;

        String[] photoFiles = getResources().getStringArray (R.array.Gallery80658_photo_files);
        fileName = photoFiles[index];
        if (!"".equals(fileName))
        {
            path = "Gallery80658/gallery_568650_182190_80658/" + fileName;
        }

        return path;
    }

    private static String buildUniqueFilePath(String parent, String filenameprefix, String filenamesuffix)
    {
        int i = 0;
        String fileName = filenameprefix + filenamesuffix;
        File file = new File(parent, fileName);
        for (;file.exists();file = new File(parent, fileName))
        {
            i++;
            fileName = filenameprefix + i + filenamesuffix;
        }
        return "file://" + parent + File.separator + fileName;
    }

    /**
     * Copies the descriptor's input stream into the file in 8 KB chunks. Errors from copying or
     * closing are printed and rethrown to the caller.
     */
    private static void copyAsset(AssetFileDescriptor descriptor, File file) throws IOException
    {
        BufferedInputStream input;
        BufferedOutputStream output;
        byte buffer[] = new byte[8192];
        input = null;
        output = null;
        try
        {
            input = new BufferedInputStream(descriptor.createInputStream());
            output = new BufferedOutputStream(new FileOutputStream(file));
            int bytesRead;
            while ((bytesRead = input.read(buffer)) != -1)
            {
                output.write(buffer, 0, bytesRead);
            }
        }
        catch (IOException e)
        {
            e.printStackTrace();
            throw e;
        }
        finally
        {
            try
            {
                if (input != null)
                    input.close();
                // Closing the buffered output stream also flushes its last partial buffer into the
                // file.
                if (output != null)
                    output.close();
            }
            catch (IOException closeException)
            {
                closeException.printStackTrace();
                throw closeException;
            }
        }
        return;
    }

    private Uri exportPhotoToGallery(int photoIndex, boolean isWallpaper)
    {
        Uri uri;
        File destinationFile;
        uri = null;
        String path = getPhotoAssetPath(photoIndex);

        if (path != "") {
            uri = Uri.parse(path);
            if (uri != null) {
                // The extension is taken from the last dot of the asset's last path segment. In
                // wallpaper mode only the base name is replaced, so "x.png" becomes wallpaper.png
                // or a numbered variant.
                String fileName = uri.getLastPathSegment();
                String fileExtension = fileName.substring(fileName.lastIndexOf("."));
                if (isWallpaper) {
                    if (fileName == null || "".equals(fileName))
                    {
                        fileName = "wallpaper";
                        fileExtension = ".jpg";
                    }
                    else
                    {
                        fileExtension = fileName.substring(fileName.lastIndexOf("."));
                        fileName = "wallpaper";
                    }
                }
                else {
                    if (fileName == null || "".equals(fileName)) {
                        fileName = "image";
                        fileExtension = ".jpg";
                    }
                }

                File file;
                // From Froyo on, the system's public Pictures directory is used; before that the
                // same folder is built by hand under the external storage root. In both cases it
                // is created when missing.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                    file = new File(Environment.getExternalStoragePublicDirectory (Environment.DIRECTORY_PICTURES), File.separator + "Free Makeup Samples");
                }
                else {
                    file = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Free Makeup Samples");
                }

                if (!file.exists()) {
                    file.mkdirs();
                }

                String parent = file.getAbsolutePath();
                String filePath = null;
                if (parent != null) {
                    filePath = buildUniqueFilePath(parent, fileName, fileExtension);
                }

                if (filePath != null) {
                    uri = Uri.parse(filePath);
                    if (uri != null) {
                        destinationFile = new File(uri.getPath());
                    }
                    else {
                        destinationFile = null;
                    }
                }
                else {
                    uri = null;
                    destinationFile = null;
                }

                if (destinationFile != null) {
                    try {
                        copyAsset(getResources().getAssets().openFd(path), destinationFile);
                        // The media scanner is asked to index the new file so it shows up in
                        // gallery apps. A failed copy removes the partial file and shows the
                        // failure toast, so the caller finds no file to offer.
                        sendBroadcast(new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE", uri));
                    }
                    catch (IOException e) {
                        e.printStackTrace();
                        destinationFile.delete();
                        Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
                    }
                }
            }
        }
        return uri;
    }
}
