/*
 * Shows a swipeable pager of photos whose asset file names, titles and captions come from parallel
 * string-array resources, and lets the user toggle captions, share a photo, or set one as
 * wallpaper. The adapter builds one viewer fragment per position and keeps weak references to the
 * live ones, so a caption toggle can reach every page on screen. Setting a wallpaper first checks
 * the storage write permission. It then copies the asset into the public pictures folder, finds or
 * inserts a media-store row for it, and offers an attach-data chooser; on older systems, or when
 * no chooser activity exists, it writes the asset straight to the wallpaper manager. A receiver
 * registered in onCreate and unregistered in onDestroy shows a success toast only while a direct
 * wallpaper set is pending.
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
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.BaseColumns;
import android.provider.MediaStore.Images;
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

public class Gallery80660_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {
	/**
	 * Static, so all instances of this activity share it; it is used only by isParentReachable.
	 */
	private static AndromoActivity.NavigatorHelper activityHelper = new AndromoActivity.NavigatorHelper();
	
	// The pager adapter, which provides the pages to the view pager widget.
	PhotoPagerAdapter pagerAdapter;
	
	// The swiping view pager widget, contained within this activity content
	PhotoViewPager pager;

	/**
	 * Set to 2 by requestStoragePermissionAndSet before the rationale dialog can use it, matching
	 * the case 2 handled in onRequestPermissionsResult.
	 */
	private int permissionRequestCode;
	int pendingIndex = -1;
	
	/**
	 * When true, onCreate opens on the page given by the "index_position" intent extra.
	 */
	private boolean restorePosition = true;
	/**
	 * Wallpaper actions are disabled whenever AdsSettings reports wallpaper as disabled. The flag
	 * is fixed when the activity is constructed.
	 */
	private boolean canSetWallpaper = ! AdsSettings.isWallpaperDisabled();
	/**
	 * Gates the share entries in both menus and createShareIntent itself.
	 */
	private boolean canShare = true;
	/**
	 * Initial caption state when nothing was saved; when false, onCreateOptionsMenu also removes
	 * the captions item.
	 */
	private boolean captionsDefault = true;
	
	private final BroadcastReceiver wallpaperReceiver = new WallpaperSetReceiver();
	/**
	 * Set to true only by the direct WallpaperManager paths, and reset on failure or when the
	 * receiver shows its toast. The chooser path leaves it false, so no toast appears for it.
	 */
	private boolean wallpaperPending = false;
	
	/**
	 * Current caption visibility, saved and restored under "CaptionState" and passed to each new
	 * fragment in getItem.
	 */
	private boolean captionsShown = captionsDefault;

	/**
	 * Obtained in onCreate and handed to every fragment the adapter creates.
	 */
	private ImageCache imageCache = null;
	
	
	// Routines

    private Uri exportPhoto(int index, boolean isWallpaper) {
    	Uri retVal = null;
    	
		File photoFile = null;
		String assetPath = getPhotoPath(index);
		if (assetPath != "") {
			Uri inUri = null;
			inUri = Uri.parse(assetPath);
			if (inUri != null) {
				String fileName = inUri.getLastPathSegment();

				String base = fileName;
				// ext keeps the dot, so "rose.png" gives ".png". The wallpaper branch then
				// replaces the base, making the first copy "wallpaper.png".
				String ext = fileName.substring(fileName.lastIndexOf("."));
				
				if (isWallpaper) {
					base = "wallpaper";
					if (fileName != null && ! "".equals(fileName)) {
						ext = fileName.substring(fileName.lastIndexOf("."));
					}
					else {
						ext = ".jpg";
					}
				}
				else if (fileName == null || "".equals(fileName)) {
					base = "image";
					ext = ".jpg";
				}

				File mediaFolder = null;
				// From FROYO on, the platform supplies the public Pictures directory; older builds
				// assemble the same path under external storage by hand.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					mediaFolder = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Free Makeup Samples");
				}
				else {
					mediaFolder = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Free Makeup Samples");
				}
				if (! mediaFolder.exists()) {
					mediaFolder.mkdirs();
				}
				String folderPath = mediaFolder.getAbsolutePath();

				String photoUri = null;
				if (folderPath != null) {
					// Yields a name no existing file uses, so earlier exports are never
					// overwritten.
					photoUri = uniqueFileUri(folderPath, base, ext);
				}

				Uri outUri = null;
				if (photoUri != null) {
					outUri = Uri.parse(photoUri);
					if (outUri != null) {
						photoFile = new File(outUri.getPath());
					}
					retVal = outUri;
				}
				
				if (photoFile != null) {

					try {
						copyAssetToFile(getResources().getAssets().openFd(assetPath), photoFile);
						
						// The scan makes the new file appear in the media store, where
						// setPhotoAsWallpaper looks it up by path.
						Intent scanIntent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, outUri);
						sendBroadcast(scanIntent);						
					} catch (IOException e) {
						// A failed copy removes the partial file and shows the failure toast, so
						// setPhotoAsWallpaper finds no file to offer.
						e.printStackTrace();
						photoFile.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
					
				}
			}
		}
    	
    	return retVal;
    }

    
    private static String uniqueFileUri(String folderPath, String fileBase, String fileExt) {
    	String fname = fileBase + fileExt;
        File file = new File(folderPath, fname);
        if (file.exists()) {
            int i = 0;
            fname = fileBase + String.valueOf(++i) + fileExt;
            file = new File(folderPath, fname);
            while (file.exists()) {
                fname = fileBase + String.valueOf(++i) + fileExt;
                file = new File(folderPath, fname);
            }
        }
        return "file://" + folderPath + File.separator + fname;
    }

    
    private static void copyAssetToFile(AssetFileDescriptor sourceAsset, File targetFile) throws IOException {
    	BufferedInputStream bin = null;
        BufferedOutputStream bos = null;
        try {
            // Copies in 8 KB chunks until read returns -1. Closing again in finally covers the
            // failure path, and the exception is rethrown so exportPhoto's catch can delete the
            // partial file.
            byte buffer[] = new byte[8192];
            bin = new BufferedInputStream(sourceAsset.createInputStream());
            bos = new BufferedOutputStream(new FileOutputStream(targetFile));
            for (int len; (len = bin.read(buffer)) != -1; ) {
                bos.write(buffer, 0, len);
            }
            bin.close();
            bos.close();
        }
        catch (IOException ioe) {
        	ioe.printStackTrace();
        	throw ioe;
        }
        finally {
        	try {
        		if (bin != null) {
        			bin.close();
        		}
        		if (bos != null) {
        			bos.close();
        		}
        	} catch (IOException ioe) {
        		ioe.printStackTrace();
        		throw ioe;
        	}
        }
    }



	/**
	 * Listens for ACTION_WALLPAPER_CHANGED. Because it checks wallpaperPending, wallpaper changes
	 * made outside this activity's direct path show no toast.
	 */
	private final class WallpaperSetReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (wallpaperPending) {
				Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	
	private Intent createShareIntent(int targetIndex) {
		Intent retVal = null;
		
		if (canShare) {
			Intent shareIntent = null;
			if (canShare) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String targetPath = getPhotoPath(targetIndex);
				if (targetPath != "") {
					Uri targetUri = Uri.parse("content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/" + targetPath);
					shareIntent.putExtra(Intent.EXTRA_STREAM, targetUri);
				}		
				else {
					shareIntent = null;
				}
			}
			if (shareIntent != null) {
				retVal = Intent.createChooser(shareIntent, getString(R.string.share_using));
			}
		}
		
		return retVal;
	}

	
	private String getPhotoPath(int targetPosition) {
		// Maps a page position to its asset path, or "" when the position is out of range or its
		// array entry is empty. Example: position 0 with entry "x.jpg" gives
		// "Gallery80660/gallery_568650_182190_80660/x.jpg".
		String retVal = "";
		String parentName = "Gallery80660";
		String galleryName = "gallery_568650_182190_80660";
		
		Resources localRes = getResources();
		String[] localFiles = localRes.getStringArray(R.array.Gallery80660_photo_files);
		if (targetPosition >= 0 && targetPosition < localFiles.length && !"".equals(localFiles[targetPosition])) {
			retVal = parentName + "/" + galleryName + "/" + localFiles[targetPosition];
		}
		
		return retVal;
	}

	private void requestStoragePermissionAndSet() {
		// With the permission already granted, it goes straight to setPhotoAsWallpaper for the
		// current page. Otherwise it requests the permission with code 2, first showing a
		// rationale dialog when the system asks for one. Cancel does nothing; a grant continues in
		// onRequestPermissionsResult.
		permissionRequestCode = 2;
		int permissionCheck = PackageManager.PERMISSION_GRANTED;
		permissionCheck = ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE);
		if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
			if (ActivityCompat.shouldShowRequestPermissionRationale(this, Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
				    @Override
				    public void onClick(DialogInterface dialog, int which) {
				        switch (which){
				        case DialogInterface.BUTTON_POSITIVE:
							ActivityCompat.requestPermissions(Gallery80660_Content.this, new String[] {Manifest.permission.WRITE_EXTERNAL_STORAGE}, permissionRequestCode);
				            break;
				        case DialogInterface.BUTTON_NEGATIVE:
				            break;
				        }
				    }
				};

				android.support.v7.app.AlertDialog.Builder builder = new android.support.v7.app.AlertDialog.Builder(this);
				builder.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener).create().show();
			}
			else {
				ActivityCompat.requestPermissions(this, new String[] { Manifest.permission.WRITE_EXTERNAL_STORAGE }, 2);
			}
		}
		else {
			setPhotoAsWallpaper(pager.getCurrentItem());
		}
	}
	
	private void setPhotoAsWallpaper(int position) {
		// When wallpaper is disabled, nothing happens. From GINGERBREAD on, or when
		// WallpaperSupport asks for the chooser, the photo goes through a media-store Uri and an
		// attach-data chooser. Otherwise the asset stream is written directly to WallpaperManager.
		Uri wallpaperUri = null;
		
		if (! canSetWallpaper) {
			
		}
		else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD || WallpaperSupport.useSetAsChooser()) {
			if (canSetWallpaper) {
				String targetPath = getPhotoPath(position);
				if (targetPath != "") {
					// Passing true makes the exported copy use the "wallpaper" base name.
					Uri sourceUri = exportPhoto(position, canSetWallpaper);

					File photoFile = new File(sourceUri.getPath());
					String photoPath = "";
					if (photoFile != null) {
						photoPath = photoFile.getAbsolutePath();
					}
					
					Cursor cur = null;
					if (photoFile != null) {
						// Looks for an existing media-store row whose _data column equals the
						// exported path. If one exists, its _ID becomes the content Uri; if not,
						// and the file exists, a new row is inserted.
						cur = getContentResolver().query(Images.Media.EXTERNAL_CONTENT_URI, new String[] {BaseColumns._ID}, "_data=? ", new String[] {photoPath}, null);
					}
					if (cur != null && cur.moveToFirst()) {
						int imageId = cur.getInt(cur.getColumnIndex(BaseColumns._ID));
						wallpaperUri = Uri.withAppendedPath(Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(imageId));
					}
					else if (photoFile != null && photoFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(Images.Media.DATA, photoPath);

						wallpaperUri = getContentResolver().insert(Images.Media.EXTERNAL_CONTENT_URI, values);						
					}
					// Closed on both branches once the Uri has been derived.
					if (cur != null) {
						cur.close();
					}
				}

				if (wallpaperUri != null) {
					final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);

					intent.setDataAndType(wallpaperUri, "image/*");
					intent.putExtra("mimeType", "image/*");
					// Lets the chosen app read the content Uri it receives.
					intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

					final Intent chooser = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
					// Needed because the chooser may be started in a new task.
					chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

					try {
						startActivity(chooser);
					}
					catch (ActivityNotFoundException anfe) {
						if (WallpaperSupport.hasFallback()) {
							WallpaperSupport.runFallback(this);
						}
						else {
							// No chooser available: set the wallpaper directly from the asset
							for (;;) {
								try {
									targetPath = getPhotoPath(position);
									if (targetPath != "") {
										try {
											// Set before setStream so the resulting
											// wallpaper-changed broadcast produces the success
											// toast.
											wallpaperPending = true;
											InputStream assetStream = getResources().getAssets().open(targetPath);
											try {
												WallpaperManager.getInstance(this).setStream(assetStream);
											} finally {
												assetStream.close();
											}
										}
										catch (IOException ioe) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								}
								catch (NullPointerException npe1) {
									break;
								}

								break;
							}
						}						
					}					
				}
			}
			
		}
		else {
			// Older systems without the chooser route skip the export and media-store steps
			// entirely.
			String targetPath = getPhotoPath(position);
			if (targetPath != "") {
				try {
					wallpaperPending = true;
					InputStream assetStream = getResources().getAssets().open(targetPath);
					try {
						WallpaperManager.getInstance(this).setStream(assetStream);
					} finally {
						assetStream.close();
					}
				}
				catch (IOException ioe) {
					wallpaperPending = false;
					Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
				}
			}
		}
	}

	
	/**
	 * Positions outside 0..count-1 are ignored, so callers may pass position + 1 for the last page.
	 * instantiateItem returns the adapter's fragment for the position, creating it if needed.
	 */
	private void applyCaptionState(int targetPosition, boolean isVisible, boolean animate) {
		if (targetPosition >= 0 && targetPosition < pagerAdapter.getCount()) {
			PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(pager, targetPosition);
			if (fragment != null) {
				fragment.setCaptionVisible(isVisible, animate);
			}
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Missing key defaults to captions shown; onCreate reads the same key as well.
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);		
		}
		
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Stored after super so the caption flag travels with the rest of the saved state.
			outState.putBoolean("CaptionState", captionsShown);
		}
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
		switch (requestCode) {
		case 2:
			// Uses the page that is current when the result arrives, which may differ from the
			// page current at request time.
			if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
				setPhotoAsWallpaper(pager.getCurrentItem());
			}
			break;
		default:
			super.onRequestPermissionsResult(requestCode, permissions, grantResults);
			break;
		}
	}

	
	/**
	 * Android Activity methods
	 */    
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(R.string.Gallery80660_activity_title);
		
		if (savedInstanceState != null) {
			captionsShown = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsShown = captionsDefault;
		}

		imageCache = ImageCache.getInstance(this);

		IntentFilter intentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Paired with unregisterReceiver in onDestroy; registering here keeps the receiver live
		// across pause and resume.
		registerReceiver(wallpaperReceiver, intentFilter);

		// Instantiate a PhotoPagerAdapter.
		pagerAdapter = new PhotoPagerAdapter(getSupportFragmentManager());
		
		// Set up the PhotoViewPager with the adapter.
		pager = (PhotoViewPager) findViewById(R.id.pager);
		// Converts 16 dp to pixels for the gap between pages; at density 2.0 that is 32 px.
		pager.setPageMargin((int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16, getResources().getDisplayMetrics()));
		pager.setAdapter(pagerAdapter);
		// This activity receives the scroll and selection callbacks that keep captions in sync.
		pager.setOnPageChangeListener(this);

		if (restorePosition) {
			int targetIndex = -1;
			Bundle intentExtras = getIntent().getExtras();
			if (intentExtras != null) {
				// -1 means no extra was given, so the pager stays on its first page; otherwise it
				// jumps there without animation.
				targetIndex = intentExtras.getInt("index_position", -1);
			}
			if (targetIndex != -1) {
				pager.setCurrentItem(targetIndex, false);
			}
		}
		
		LinearLayout adLayout = (LinearLayout) findViewById(R.id.contentAdLayout);
		AdLoader.loadAd(this, adLayout, brasano.fr.makeup.samples.app.AdConfig.Placement.CONTENT);
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}
	
	@Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels)
    {
		// Both the page at position and the page after it get the current caption state.
		applyCaptionState(position, captionsShown, false);
		applyCaptionState(position + 1, captionsShown, false);
    }	
	
	@Override
    public void onPageSelected(int position)
    {
		// Resets the pager's currentImageView before the newly selected page gets the caption
		// state.
		pager.currentImageView = null;
		applyCaptionState(position, captionsShown, false);
    }

	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	    
	@Override
	public boolean onContextItemSelected(MenuItem item) {
	    final int index = pager.getCurrentItem();

	    // Group ids match those added in onCreateContextMenu: 1 for wallpaper and 3 for share.
	    // Group 2 adds no item but is consumed if seen.
	    if (index != -1) {
			switch (item.getGroupId()) {
			case 1:
				if (canSetWallpaper) {
					requestStoragePermissionAndSet();
				}
				break;
			case 2:
				break;
			case 3:
				if (canShare) {
					Intent shareIntent = createShareIntent(index);
					if (shareIntent != null) {
						startActivity(shareIntent);
					}
				}
				break;
			default:
				return super.onContextItemSelected(item);
			}
			return true;
	    }
	    else {
	    	return super.onContextItemSelected(item);
	    }
	}

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(R.string.photo_context_menu_title);
		// The group id, not the item id, identifies the action in onContextItemSelected.
		if (canSetWallpaper) {
			menu.add(1, 0, 0, R.string.photo_context_menu_wallpaper);
		}
		if (canShare) {
			menu.add(3, 0, 0, R.string.photo_context_menu_share);
		}
	}

    @Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.photo_viewer_options_menu, menu);

		if (menu != null) {
			// With captions off by default, the toggle item is removed from the inflated menu.
			if (! captionsDefault) {
				menu.removeItem(R.id.captions);
			}

			if (! canSetWallpaper) {
				menu.removeItem(R.id.set_as_wallpaper);
			}
		}

		if (canShare) {
			// Share is added in code rather than inflated, and is always shown as an action with
			// its icon.
			MenuItem shareMenu = menu.add(Menu.NONE, R.id.share, Menu.NONE, R.string.options_menu_share);
			if (shareMenu != null) {
				shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenu.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
				shareMenu.setIcon(R.drawable.ic_share_black_24dp);
			}
		}
		
		return super.onCreateOptionsMenu(menu);
	}
    
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case R.id.captions:
			// Only the current page animates its change; the loop updates every other page still
			// referenced without animation. Entries whose fragments were destroyed or collected
			// yield null and are skipped.
			captionsShown = ! captionsShown;
			final int index = pager.getCurrentItem();
			applyCaptionState(index, captionsShown, true);
			for (int i = 0; i < pagerAdapter.getCount(); i++) {
				PhotoViewerFragment fragment = null;
				
				WeakReference<Fragment> weakRef = pagerAdapter.fragmentRefs.get(i);
				if (weakRef != null) {
					fragment = (PhotoViewerFragment) weakRef.get();
				}
				if (i != index && fragment != null) {
					fragment.setCaptionVisible(captionsShown, false);
				}
			}
			break;

		case R.id.share:
			final Intent shareIntent = createShareIntent(pager.getCurrentItem());
			if (shareIntent != null) {
				startActivity(shareIntent);
			}
			break;

		case R.id.set_as_wallpaper:
			requestStoragePermissionAndSet();
			break;

		default:
			return super.onOptionsItemSelected(item);
		}
		
		return true;
	}


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the registration in onCreate.
        unregisterReceiver(wallpaperReceiver);
    }

    @Override
    protected void onPause() {
        super.onPause();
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

	
    /**
     * fragmentRefs maps a position to a weak reference to its live fragment. The map never holds a
     * fragment alive, so callers must check for null.
     */
    public final class PhotoPagerAdapter extends FragmentStatePagerAdapter
    {
    	// Data
    	Map<Integer, WeakReference<Fragment>> fragmentRefs = new HashMap<Integer, WeakReference<Fragment>>();
    	
    	
    	// Constructors
    	public PhotoPagerAdapter(FragmentManager fm)
    	{
    		super(fm);
    	}

    	
		@Override
		public final Fragment getItem(int position) {
			// Called by FragmentStatePagerAdapter when no saved fragment exists for a position. It
			// indexes all three arrays with the same position, so the titles and captions arrays
			// must be at least as long as the files array that defines getCount.
			PhotoViewerFragment fragment = null;

			Resources localRes = getResources();
			if (localRes != null) {
				String[] localFiles = localRes.getStringArray(R.array.Gallery80660_photo_files);
				String[] localTitles = localRes.getStringArray(R.array.Gallery80660_photo_titles);
				String[] localCaptions = localRes.getStringArray(R.array.Gallery80660_photo_captions);
				if (localFiles != null && localTitles != null && localCaptions != null) {
					fragment = PhotoViewerFragment.newInstance("Gallery80660" + "/" + "gallery_568650_182190_80660" + "/" + localFiles[position], localTitles[position], localCaptions[position], captionsShown, imageCache);
				}
			}
			
			return fragment;
		}
        
		@Override
        public final int getCount() {
            // Read from resources on each call; the file array alone decides the page count.
            return getResources().getStringArray(R.array.Gallery80660_photo_files).length;
        }

		@Override
        public Object instantiateItem(ViewGroup container, int position) {
			// Also used by applyCaptionState to fetch a page's fragment. Any older reference for
			// the position is cleared and replaced.
			Object item = super.instantiateItem(container, position);
			if (item != null) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) item;
				WeakReference<Fragment> weakRef = fragmentRefs.get(position);
				if (weakRef != null) {
					weakRef.clear();
				}
				fragmentRefs.put(position, new WeakReference<Fragment>(fragment));
			}
			
			return item;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			// Clears the reference but keeps the map key, so later lookups see a null fragment
			// rather than a missing entry.
			super.destroyItem(container, position, object);

			WeakReference<Fragment> weakRef = fragmentRefs.get(position);
			if (weakRef != null) {
				weakRef.clear();
			}
		}
    }

    
	@Override
	protected void setContentView() {
	        setContentView(R.layout.photo_main);
	}

	
	@Override
	protected int getDetailOverridesResId() {
		// Swaps each unpinned detail style for its pinned counterpart; any other style passes
		// through unchanged.
		int resId = super.getDetailOverridesResId();
		
		if (resId == R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			resId = R.style.DetailOverrides_PinnedWithBackgroundImage;
		}
		else if (resId == R.style.DetailOverrides_UnpinnedNoImage) {
			resId = R.style.DetailOverrides_PinnedNoImage;
		}
		
		return resId;
	}

	
	// AndromoActivity methods
	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(R.string.Gallery80660_activity_title);
	}

	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}
	
	@Override
	protected boolean isParentReachable() {
		// Checks through the shared static helper with the "material" key.
		return activityHelper.isReachable(this, "material");
	}

	@Override
	public String[] getParentClassNamesArray() {
		// Parent activity class names come from a resource array rather than code.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	@Override
	protected boolean isDetailActivity() {
		return true;
	}
	
	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

}
