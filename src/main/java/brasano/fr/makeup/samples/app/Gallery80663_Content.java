/*
 * Shows the gallery's bundled asset photos in a swipeable pager with titles and captions, and lets
 * the user toggle captions, share the current photo or set it as wallpaper. onCreate builds
 * PhotoPagerAdapter, which creates one PhotoViewerFragment per position from three parallel string
 * arrays and keeps weak references so a caption toggle can reach every loaded page. The wallpaper
 * path runs from either menu through requestWallpaperPermission, possibly via
 * onRequestPermissionsResult, into setAsWallpaper. setAsWallpaper copies the asset out with
 * exportImage, finds or adds a MediaStore row and offers an ACTION_ATTACH_DATA chooser, falling
 * back to WallpaperManager. A receiver registered in onCreate and unregistered in onDestroy toasts
 * success only while wallpaperPending is set, and caption state survives recreation under the
 * "CaptionState" bundle key.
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
 * The caption state lives in captionsVisible, and the ImageCache in imageCache. The fields
 * wallpaperEnabled and shareEnabled decide which of the wallpaper and share actions appear.
 */
public class Gallery80663_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
    PhotoPagerAdapter adapter;
    PhotoViewPager photoPager;
    /**
     * Set to 2 before each request, while onRequestPermissionsResult and the direct request both
     * use the literal 2, so the value must stay 2 for the result to be recognised.
     */
    private int storagePermissionRequestCode;
    int themeId = -1;
    /**
     * When true, onCreate opens the pager on the page named by the launching intent's
     * index_position extra.
     */
    private boolean useIntentIndex = true;
    /**
     * Read once per instance from AdsSettings; it decides whether both menus offer the wallpaper
     * item and whether setAsWallpaper does anything, and it is also passed to exportImage as
     * useDefaultName.
     */
    private boolean wallpaperEnabled = !AdsSettings.isWallpaperDisabled();
    /**
     * Gates only sharing: the share menu items and createShareIntent.
     */
    private boolean shareEnabled = true;
    /**
     * Both the caption state used when there is no saved state and the switch that keeps or
     * removes the captions options item.
     */
    private boolean captionsDefault = true;
    /**
     * Static, so one helper serves every instance; isParentReachable queries it.
     */
    private static AndromoActivity.NavigatorHelper navigator = new AndromoActivity.NavigatorHelper();
    private final BroadcastReceiver wallpaperChangedReceiver = new WallpaperSetReceiver();
    /**
     * Set just before a direct WallpaperManager.setStream and cleared when that fails or once the
     * receiver has toasted, so wallpaper changes made by other apps or by the chooser path show no
     * toast.
     */
    private boolean wallpaperPending = false;
    /**
     * The initializer only covers the time before onCreate, which overwrites it from saved state
     * or captionsDefault.
     */
    private boolean captionsVisible = captionsDefault;
    /**
     * Null until onCreate obtains the shared instance; getItem hands it to every new fragment, so
     * no fragment may be created before onCreate.
     */
    private ImageCache imageCache = null;

    private static String uniqueFilePath( String directoryPath, String fileName, String fileExtension )
    {
        String candidateName = fileName + fileExtension;
        File candidate = new File( directoryPath, candidateName );

        for ( int suffix = 1; candidate.exists(); ++suffix ) {
            candidateName = fileName + suffix + fileExtension;
            candidate = new File( directoryPath, candidateName );
        }

        return "file://" + directoryPath + File.separator + candidateName;
    }

    private Uri exportImage( int index, boolean useDefaultName )
    {
        Uri internalUri = null;
        File externalFile = null;
        String assetPath = getAssetPath( index );

        if( assetPath != "" )
            internalUri = Uri.parse( assetPath );

        if ( internalUri != null ) {
            String lastFileName = internalUri.getLastPathSegment();
            String actualFileName = lastFileName;
            // The extension includes the dot, e.g. an asset named rose.png yields .png.
            String actualFileExtension = lastFileName.substring( lastFileName.lastIndexOf( "." ) );

            // setAsWallpaper passes wallpaperEnabled here, which is true on that path, so
            // wallpaper exports are named wallpaper.png, wallpaper1.png and so on, keeping the
            // asset's own extension.
            if ( useDefaultName ) {
                actualFileName = "wallpaper";

                if ( lastFileName == null || "".equals( lastFileName ) )
                    actualFileExtension = ".jpg";
            } else if ( lastFileName == null || "".equals( lastFileName ) ) {
                actualFileName = "image";
                actualFileExtension = ".jpg";
            }

            File photoDirectory = null;
            // getExternalStoragePublicDirectory exists only from API 8, so older systems build the
            // same Pictures path under the storage root by hand.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
                photoDirectory = new File( Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Free Makeup Samples" );
            } else
                photoDirectory = new File( Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Free Makeup Samples" );

            // Creates the folder and any missing parents, so the name search and the
            // FileOutputStream in copyAsset have a directory to work in.
            if ( !photoDirectory.exists() )
                photoDirectory.mkdirs();

            externalFile = null;
            String externalUriString = photoDirectory.getAbsolutePath();

            if ( externalUriString != null )
                externalUriString = uniqueFilePath( externalUriString, actualFileName, actualFileExtension );

            if ( externalUriString != null )
            {
                internalUri = Uri.parse( externalUriString );

                if ( internalUri != null )
                    externalFile = new File( internalUri.getPath() );
            } else
                internalUri = null;

            if ( externalFile != null ) {
                try {
                    AssetFileDescriptor openAssetFileDescriptor = getResources().getAssets().openFd( assetPath );
                    copyAsset( openAssetFileDescriptor, externalFile );

                    // Asks the media scanner to index the new file so MediaStore can list it.
                    // Because the scan is asynchronous, setAsWallpaper also handles the case where
                    // the row is not there yet.
                    Intent mediaScanIntent = new Intent( Intent.ACTION_MEDIA_SCANNER_SCAN_FILE );

                    mediaScanIntent.setData( internalUri );
                    this.sendBroadcast( mediaScanIntent );
                } catch ( IOException e ) {
                    // A failed copy removes the partial file and shows the failure toast, so
                    // setAsWallpaper finds no file to offer.
                    e.printStackTrace();
                    externalFile.delete();
                    Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                }
            }
        }

        return internalUri;
    }

    /**
     * Registered for ACTION_WALLPAPER_CHANGED. It toasts only for a change this activity started
     * through WallpaperManager, then clears the flag so later changes stay silent.
     */
    private final class WallpaperSetReceiver extends BroadcastReceiver {
        @Override
        public final void onReceive( Context context, final Intent intent )
        {
            if ( wallpaperPending ) {
                Toast.makeText( context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG ).show();
                wallpaperPending = false;
            }
        }
    }

    /**
     * If storage writing is already granted, sets the current page as wallpaper at once. Otherwise
     * it requests the permission, first showing an explanation dialog when the platform says one
     * is due, and the answer arrives in onRequestPermissionsResult.
     */
    private void requestWallpaperPermission()
    {
        storagePermissionRequestCode = 2;
        int permissionCheck = ContextCompat.checkSelfPermission( this, Manifest.permission.WRITE_EXTERNAL_STORAGE );

        switch ( permissionCheck ) {
            case PackageManager.PERMISSION_GRANTED:
                setAsWallpaper( photoPager.getCurrentItem() );
                break;
            default:
                boolean shouldShowRequest = ActivityCompat.shouldShowRequestPermissionRationale( this, Manifest.permission.WRITE_EXTERNAL_STORAGE );

                if ( shouldShowRequest ) {
                    String message = getString( R.string.file_save_permission_request );
                    // One listener serves both buttons: only the positive button issues the
                    // request, and cancel just dismisses the dialog with nothing set.
                    DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick( DialogInterface dialog, int which )
                        {
                            switch ( which ) {
                                case DialogInterface.BUTTON_POSITIVE:
                                    ActivityCompat.requestPermissions( Gallery80663_Content.this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, storagePermissionRequestCode );
                                    break;
                            }
                        }
                    };
                    new android.support.v7.app.AlertDialog.Builder( this )
                            .setMessage( message )
                            .setPositiveButton( android.R.string.ok, listener )
                            .setNegativeButton( android.R.string.cancel, listener )
                            .create()
                            .show();
                } else
                    ActivityCompat.requestPermissions( this, new String[]{ Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2 );
        }
    }

    /**
     * Code 2 is the storage request made above. An empty grantResults, as for an interrupted
     * request, or a denial sets nothing. The page is read when the result arrives, so a swipe in
     * between changes which photo is used.
     */
    @Override
    public void onRequestPermissionsResult( int requestCode, String permissions[], int[] grantResults )
    {
        switch ( requestCode ) {
            case 2: {
                if ( grantResults.length > 0 && grantResults[ 0 ] == PackageManager.PERMISSION_GRANTED ) {
                    setAsWallpaper( photoPager.getCurrentItem() );
                }

                break;
            }
            default:
                super.onRequestPermissionsResult( requestCode, permissions, grantResults );
                break;
        }
    }

    /**
     * Indexes outside 0..count-1 are ignored, which lets onPageScrolled pass position + 1 on the
     * last page. instantiateItem returns the live fragment or creates one, and either way records
     * it in adapter.fragments.
     */
    private void setFragmentCaptionVisible( int index, boolean visible, boolean animated )
    {
        if ( index >= 0 && index < adapter.getCount() ) {
            PhotoViewerFragment fragment = (PhotoViewerFragment)adapter.instantiateItem( photoPager, index );

            if ( fragment != null )
                fragment.setCaptionVisible( visible, animated );
        }
    }

    @Override
    public final void onPageScrolled( int position, float positionOffset, int positionOffsetPixels )
    {
        // During a drag the two partly visible pages, position and position + 1, get the current
        // caption state without animation, so a newly created neighbour matches the page being
        // left.
        setFragmentCaptionVisible( position, captionsVisible, false );
        setFragmentCaptionVisible( position + 1, captionsVisible, false );
    }

    @Override
    public final void onPageScrollStateChanged( int position )
    {
    }

    @Override
    public final void onPageSelected( int position )
    {
        photoPager.currentImageView = null;
        setFragmentCaptionVisible( position, captionsVisible, false );
    }

    /**
     * Streams the descriptor's bytes into dst in 8 KB chunks, replacing any existing content, and
     * closes both streams. Any IOException is printed and rethrown, so exportImage's catch can
     * delete the partial file and toast.
     */
    private static void copyAsset( AssetFileDescriptor fd, File dst ) throws IOException
    {
        InputStream in = null;
        OutputStream out = null;

        try
        {
            byte[] buffer = new byte[ 8192 ];
            in = new BufferedInputStream( fd.createInputStream() );
            out = new BufferedOutputStream( new FileOutputStream( dst ) );
            int bytesRead;

            // read returns -1 at end of stream; writing only bytesRead bytes keeps a short last
            // chunk from copying stale buffer bytes.
            while ( ( bytesRead = in.read( buffer ) ) != -1 )
            {
                out.write( buffer, 0, bytesRead );
            }
        } catch ( IOException e )
        {
            e.printStackTrace();
            throw e;
        } finally
        {
            try
            {
                if ( in != null )
                {
                    in.close();
                }
                if ( out != null )
                {
                    out.close();
                }
            } catch ( IOException e )
            {
                e.printStackTrace();
                throw e;
            }
        }
    }

    /**
     * Returns a chooser around an ACTION_SEND intent whose stream points at the app's
     * FileAssetProvider content URI for the asset path. It returns null when sharing is off or the
     * index has no asset, and both callers check for null before startActivity. The type is
     * image/jpeg whatever the file's extension.
     */
    private Intent createShareIntent( int index )
    {
        Intent resultIntent = null;

        if ( shareEnabled ) {
            Intent shareIntent = null;

            if ( shareEnabled )
            {
                shareIntent = new Intent( android.content.Intent.ACTION_SEND );
                shareIntent.setType( "image/jpeg" );

                String assetPath = getAssetPath( index );

                if ( assetPath != "" )
                    shareIntent.putExtra( Intent.EXTRA_STREAM, Uri.parse( "content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/" + assetPath ) );
                else
                    shareIntent = null;
            }

            if ( shareIntent != null )
            {
                resultIntent = Intent.createChooser( shareIntent, getString( R.string.share_using ) );
            }
        }

        return resultIntent;
    }

    /**
     * Maps a pager index to its path under the gallery's asset folder, e.g. index 0 with first
     * entry p1.jpg gives the folder prefix followed by p1.jpg. Indexes out of range, or with a
     * blank entry, return "".
     */
    private String getAssetPath( int index )
    {
        String assetPath = "";
        String[] assetNames = getResources().getStringArray( R.array.Gallery80663_photo_files );

        if ( index >= 0 && index < assetNames.length && !"".equals( assetNames[ index ] ) )
            assetPath = "Gallery80663/gallery_568650_182190_80663/" + assetNames[ index ];

        return assetPath;
    }

    /**
     * A state-saving pager adapter over the photo files array. Its fragments map ties each
     * position to a weak reference to the live fragment, so a caption toggle can reach loaded
     * pages without keeping destroyed ones in memory.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
        /**
         * Keyed by page position; entries are cleared but never removed, so a stale entry reads as
         * null.
         */
        Map<Integer, WeakReference<Fragment>> fragments = new HashMap<Integer, WeakReference<Fragment>>();

        public PhotoPagerAdapter( FragmentManager fm )
        {
            super( fm );
        }

        @Override
        public final void destroyItem( ViewGroup container, int position, Object object )
        {
            // Clearing the reference makes the caption loop in onOptionsItemSelected skip this
            // destroyed page.
            super.destroyItem( container, position, object );
            WeakReference<Fragment> weakFragment = fragments.get( position );

            if ( weakFragment != null )
            {
                weakFragment.clear();
            }
        }

        @Override
        public final int getCount()
        {
            // Re-read from resources on each call; the page count is the length of the files
            // array.
            return getResources().getStringArray( R.array.Gallery80663_photo_files ).length;
        }

        /**
         * Uses position as an index into all three arrays, so titles and captions need at least as
         * many entries as the files array. The current captionsVisible is passed so a page created
         * later starts in the current state.
         */
        @Override
        public final Fragment getItem( int position )
        {
            Fragment result = null;
            Resources resources = getResources();

            if ( resources != null )
            {
                String[] photoList = resources.getStringArray( R.array.Gallery80663_photo_files );
                String[] titles = resources.getStringArray( R.array.Gallery80663_photo_titles );
                String[] captions = resources.getStringArray( R.array.Gallery80663_photo_captions );

                if ( photoList != null && titles != null && captions != null )
                    result = PhotoViewerFragment.newInstance( "Gallery80663/gallery_568650_182190_80663/" + photoList[ position ], titles[ position ], captions[ position ], captionsVisible, imageCache );
            }

            return result;
        }

        @Override
        public final Object instantiateItem( ViewGroup container, int position )
        {
            // super returns the existing fragment for this position or one built by getItem; any
            // earlier reference for the position is cleared and replaced.
            Object result = super.instantiateItem( container, position );

            if ( result != null ) {
                PhotoViewerFragment fragment = (PhotoViewerFragment)result;
                WeakReference<Fragment> weakFragment = fragments.get( position );

                if ( weakFragment != null )
                    weakFragment.clear();

                fragments.put( position, new WeakReference<Fragment>( fragment ) );
            }

            return result;
        }
    }

    @Override
    public void onBackPressed()
    {
        super.onBackPressed();
    }

    @Override
    protected boolean isDetailActivity()
    {
        return true;
    }

    @Override
    protected String getActivityTitleForAnalytics()
    {
        return getString( R.string.Gallery80663_activity_title );
    }

    @Override
    protected String getActivityTypeForAnalytics()
    {
        return "Photo";
    }

    /**
     * Caption state is restored and imageCache obtained before the adapter is attached, because
     * the first fragments are created with both values. The receiver registered here is released
     * in onDestroy.
     */
    @Override
    public void onCreate( Bundle savedInstanceState )
    {
        super.onCreate( savedInstanceState );
        setToolbarTitle( R.string.Gallery80663_activity_title );

        // A saved bundle without the key falls back to showing captions.
        if ( savedInstanceState != null )
            captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );
        else
            captionsVisible = captionsDefault;

        imageCache = ImageCache.getInstance( this );

        // register the wallpaper receiver
        IntentFilter filter = new IntentFilter( Intent.ACTION_WALLPAPER_CHANGED );
        registerReceiver( wallpaperChangedReceiver, filter );

        adapter = new PhotoPagerAdapter( getSupportFragmentManager() );
        photoPager = (PhotoViewPager)findViewById( R.id.pager );
        // Converts 16 dp to pixels for the screen density, e.g. 32 px at density 2.0.
        photoPager.setPageMargin( (int)TypedValue.applyDimension( TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics() ) );
        photoPager.setAdapter( adapter );
        photoPager.setOnPageChangeListener( this );

        // A missing extra or one equal to -1 leaves the pager on page 0; otherwise it jumps there
        // without a scroll animation.
        if ( useIntentIndex ) {
            Bundle bundle = getIntent ().getExtras();
            int itemIndex = -1;

            if ( bundle != null )
                itemIndex = bundle.getInt( "index_position", -1 );

            if ( itemIndex != -1 )
                photoPager.setCurrentItem( itemIndex, false );
        }

        // banner ad
        AdLoader.loadAd( this, (LinearLayout)findViewById( R.id.contentAdLayout ), AdConfig.Placement.CONTENT );
    }

    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // Pairs with the registerReceiver call in onCreate.
        unregisterReceiver( wallpaperChangedReceiver );
    }

    @Override
    protected void onPause()
    {
        super.onPause();
    }

    @Override
    protected void onResume()
    {
        super.onResume();
    }

    @Override
    public void onSaveInstanceState( Bundle outState )
    {
        super.onSaveInstanceState( outState );

        // The same key is read back in onCreate and onRestoreInstanceState.
        if ( outState != null )
            outState.putBoolean( "CaptionState", captionsVisible );
    }

    @Override
    protected void onRestoreInstanceState( Bundle savedInstanceState )
    {
        if ( savedInstanceState != null )
            captionsVisible = savedInstanceState.getBoolean( "CaptionState", true );

        super.onRestoreInstanceState( savedInstanceState );
    }

    @Override
    protected void onStart()
    {
        super.onStart();
    }

    @Override
    protected void onStop()
    {
        super.onStop();
    }

    /**
     * Swaps the two unpinned detail styles for their pinned counterparts and passes any other
     * style through unchanged.
     */
    @Override
    protected int getDetailOverridesResId()
    {
        int result = super.getDetailOverridesResId();

        if ( result == R.style.DetailOverrides_UnpinnedWithBackgroundImage )
            result = R.style.DetailOverrides_PinnedWithBackgroundImage;
        else if ( result == R.style.DetailOverrides_UnpinnedNoImage )
            result = R.style.DetailOverrides_PinnedNoImage;

        return result;
    }

    @Override
    protected boolean getHandleCustomWindowColor()
    {
        return false;
    }

    @Override
    protected boolean isParentReachable()
    {
        // check if we can reach the parent activities using the specifically named navigator
        return navigator.isReachable( this, "material" );
    }

    @Override
    public String[] getParentClassNamesArray()
    {
        return getResources().getStringArray( R.array.activity_000_classes );
    }

    @Override
    protected boolean isToolbarEnabled()
    {
        return true;
    }

    @Override
    protected void setContentView()
    {
        setContentView( R.layout.photo_main );
    }

    /**
     * Context items are told apart by group id, 1 for wallpaper and 3 for share, while every item
     * id is 0; onContextItemSelected switches on the group.
     */
    @Override
    public void onCreateContextMenu( ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo )
    {
        super.onCreateContextMenu( menu, v, menuInfo );
        menu.setHeaderTitle( R.string.photo_context_menu_title );

        if ( wallpaperEnabled )
            menu.add( 1, 0, 0, R.string.photo_context_menu_wallpaper );

        if ( shareEnabled )
            menu.add( 3, 0, 0, R.string.photo_context_menu_share );
    }

    /**
     * Group 1 asks for permission before setting the wallpaper, group 3 starts the share chooser,
     * and group 2 is consumed without action. All three return true, and any other group goes to
     * the superclass.
     */
    @Override
    public boolean onContextItemSelected( MenuItem item )
    {
        boolean result;
        int currentPhoto = photoPager.getCurrentItem();

        if ( currentPhoto != -1 ) {
            switch ( item.getGroupId() ) {
                case 1:
                    result = true;

                    if ( wallpaperEnabled )
                        requestWallpaperPermission();

                    break;
                case 2:
                    result = true;
                    break;
                case 3:
                {
                    result = true;

                    if ( shareEnabled ) {
                        Intent share = createShareIntent( currentPhoto );

                        if ( share != null )
                            startActivity( share );
                    }
                    break;
                }
                default:
                    result = super.onContextItemSelected( item );
                    break;
            }
        } else
            result = super.onContextItemSelected( item );

        return result;
    }

    /**
     * Does nothing when wallpaper is disabled. On API 9 and later, or when
     * WallpaperSupport.useSetAsChooser allows it, it exports the photo, finds or inserts its
     * MediaStore row and starts an ACTION_ATTACH_DATA chooser. If no app handles the chooser,
     * WallpaperSupport's fallback runs or the asset is written with WallpaperManager.setStream;
     * older systems go straight to setStream.
     */
    private void setAsWallpaper( int currentPhoto )
    {
        if ( wallpaperEnabled ) {
            if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useSetAsChooser() ) {
                if ( wallpaperEnabled ) {
                    String assetPath = getAssetPath( currentPhoto );

                    if ( assetPath != "" )
                    {
                        Uri wallpaperUri = exportImage( currentPhoto, wallpaperEnabled );
                        File wallpaperFile = new File( wallpaperUri.getPath() );
                        String filePath = wallpaperFile.getAbsolutePath();
                        final ContentResolver resolver = getContentResolver();
                        // Looks up the exported file by its DATA path. When the media scan has not
                        // added a row yet, one is inserted pointing at the file, but only if the
                        // copy succeeded and the file exists.
                        Cursor cursor = resolver.query( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{ MediaStore.Images.Media._ID }, MediaStore.Images.Media.DATA + "=? ", new String[]{ filePath }, null );
                        Uri contentUri = null;

                        if ( cursor != null && cursor.moveToFirst() ) {
                            int id = cursor.getInt( cursor.getColumnIndex( MediaStore.Images.Media._ID ) );
                            contentUri = Uri.withAppendedPath( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf( id ) );
                        } else if ( wallpaperFile.exists() ) {
                            ContentValues values = new ContentValues();
                            values.put( MediaStore.Images.Media.DATA, filePath );
                            contentUri = resolver.insert( MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values );
                        }

                        if ( cursor != null )
                            cursor.close();

                        // With no content URI, meaning no row and no exported file, nothing is
                        // launched; exportImage has already shown the failure toast.
                        if ( contentUri != null ) {
                            // build intent to launch wallpaper picker
                            Intent setWallpaperIntent = new Intent( Intent.ACTION_ATTACH_DATA );
                            setWallpaperIntent.setDataAndType( contentUri, "image/*" );
                            setWallpaperIntent.putExtra( "mimeType", "image/*" );
                            // The grant flags let the app picked in the chooser open the
                            // MediaStore URI.
                            setWallpaperIntent.addFlags( Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION );

                            Intent chooser = Intent.createChooser( setWallpaperIntent, getString( R.string.set_as_chooser_title ) );

                            chooser.addFlags( Intent.FLAG_ACTIVITY_NEW_TASK );

                            try {
                                startActivity( chooser );
                            } catch ( ActivityNotFoundException ann_ex ) {
                                // We weren't able to set the wallpaper.
                                if ( WallpaperSupport.hasFallback() )
                                    WallpaperSupport.runFallback( this );
                                else {
                                    try {
                                        if ( assetPath != "" ) {
                                            try {
                                                // Set before setStream so the
                                                // ACTION_WALLPAPER_CHANGED broadcast that follows
                                                // finds it true and shows the success toast.
                                                wallpaperPending = true;
                                                InputStream wallpaper = getResources().getAssets().open( assetPath );
                                                WallpaperManager manager = WallpaperManager.getInstance( this );
                                                try {
                                                    manager.setStream( wallpaper );
                                                } finally {
                                                    wallpaper.close();
                                                }
                                            } catch ( java.io.IOException e ) {
                                                wallpaperPending = false;
                                                Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                                            }
                                        }
                                    } catch ( NullPointerException e ) {
                                        // ignored
                                    }
                                }
                            }
                        }
                    }
                }
            } else {
                // dealing with legacy vers
                try {
                    String assetPath = getAssetPath( currentPhoto );

                    if ( assetPath != "" ) {
                        // As on the chooser path, the flag must be set before setStream so the
                        // receiver recognises the change.
                        wallpaperPending = true;
                        InputStream wallpaper = getResources().getAssets().open( assetPath );
                        WallpaperManager manager = WallpaperManager.getInstance( this );
                        try {
                            manager.setStream( wallpaper );
                        } finally {
                            wallpaper.close();
                        }
                    }
                } catch ( java.io.IOException e ) {
                    wallpaperPending = false;
                    Toast.makeText( this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG ).show();
                }
            }
        }
    }

    /**
     * Inflates the options menu, removes the items whose features are off, then adds the share
     * item under R.id.share, which onOptionsItemSelected matches.
     */
    @Override
    public boolean onCreateOptionsMenu( Menu menu )
    {
        getMenuInflater().inflate( R.menu.photo_viewer_options_menu, menu );

        if ( menu != null ) {
            // The captions item stays only when captionsDefault is true; the wallpaper item only when
            // wallpaperEnabled is true.
            if ( !captionsDefault )
                menu.removeItem( R.id.captions );

            if ( !wallpaperEnabled )
                menu.removeItem( R.id.set_as_wallpaper );
        }

        if ( shareEnabled )
        {
            // Share is added in code rather than inflated, and only when shareEnabled is true.
            MenuItem shareItem = menu.add( 0, R.id.share, 0, R.string.options_menu_share );

            if ( shareItem != null )
            {
                shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );

                if ( shareItem != null )
                {
                    shareItem.setShowAsAction( MenuItem.SHOW_AS_ACTION_ALWAYS );
                    shareItem.setIcon( R.drawable.ic_share_black_24dp );
                }
            }
        }

        return super.onCreateOptionsMenu( menu );
    }

    @Override
    public boolean onOptionsItemSelected( MenuItem item )
    {
        boolean result;

        switch ( item.getItemId() ) {
            case R.id.share:
                result = true;
                // createShareIntent returns null when the page has no asset, in which case the
                // item is consumed without launching anything.
                Intent shareIntent = createShareIntent( photoPager.getCurrentItem() );
                if ( shareIntent != null )
                {
                    startActivity( shareIntent );
                }
                break;
            case R.id.captions:
            {
                result = true;
                // The current page animates to the new state, and every other page still held by
                // the adapter updates instantly. Pages not yet created pick up the state from
                // getItem later.
                captionsVisible = !captionsVisible;
                int currentItem = photoPager.getCurrentItem();
                setFragmentCaptionVisible( currentItem, captionsVisible, true );

                // apply the new caption state to the other loaded pages as well

                for ( int index = 0; index < adapter.getCount(); ++index ) {
                    WeakReference<Fragment> weakReference = adapter.fragments.get( index );
                    PhotoViewerFragment fragment = null;

                    if ( weakReference != null )
                        fragment = (PhotoViewerFragment)weakReference.get();

                    // The current page is skipped because it was already updated, with animation,
                    // just above.
                    if ( index != currentItem && fragment != null )
                        fragment.setCaptionVisible( captionsVisible, false );
                }

                break;
            }
            case R.id.set_as_wallpaper:
                result = true;
                requestWallpaperPermission();
                break;
            default:
                result = super.onOptionsItemSelected( item );
                break;
        }

        return result;
    }
}
