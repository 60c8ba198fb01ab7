/*
 * Shows a swipeable full-screen gallery whose photos are asset files listed in a string-array
 * resource, with one viewer fragment per page and a captions toggle, share and set-as-wallpaper
 * actions. onCreate wires PhotoPagerAdapter into the pager and can jump to a starting index from
 * the intent. Wallpaper requests pass through checkStoragePermission and, once write access is
 * granted, reach setAsWallpaper. That method either streams the asset straight to WallpaperManager
 * or exports it to the public Pictures folder and offers an ATTACH_DATA chooser. captionsVisible
 * is shared by the menu, the page listener and new fragments, and it survives instance-state
 * saves. wallpaperPending links setAsWallpaper to the receiver registered in onCreate and
 * unregistered in onDestroy.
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

public class Gallery80661_Content extends AndromoActivity implements ViewPager.OnPageChangeListener {


	/**
	 * Shared across all instances of this activity; only isParentReachable uses it.
	 */
	private static AndromoActivity.NavigatorHelper activityHelper = new AndromoActivity.NavigatorHelper();
	int currentIndex = -1;
	/**
	 * Set to 2 by checkStoragePermission and used as the request code when the user accepts the
	 * rationale dialog, so the result lands in the same case as a direct request.
	 */
	private int permissionRequestCode;
	private boolean restoreIndexFromIntent = true;
	/**
	 * Fixed when the activity is constructed; it gates the wallpaper menu item, the context-menu
	 * entry and setAsWallpaper itself.
	 */
	private boolean wallpaperEnabled = !AdsSettings.isWallpaperDisabled();
	private boolean shareEnabled = true;
	/**
	 * Final so that the instance registered in onCreate is the same one unregistered in onDestroy.
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperChangeReceiver();
	/**
	 * True only between starting a direct WallpaperManager.setStream and the next
	 * wallpaper-changed broadcast, so the success toast appears only for wallpapers this screen
	 * set.
	 */
	private boolean wallpaperPending = false;
	/**
	 * Also decides whether the captions menu item is kept; captionsVisible is the live state
	 * copied into each newly created fragment.
	 */
	private boolean captionsDefault = true;
	private boolean captionsVisible = captionsDefault;
	PhotoViewPager viewPager;
	PhotoPagerAdapter pagerAdapter;

	/**
	 * One shared cache instance, handed to every PhotoViewerFragment that getItem creates.
	 */
	private ImageCache imageCache = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setToolbarTitle(brasano.fr.makeup.samples.app.R.string.Gallery80661_activity_title);

		if (null != savedInstanceState) {
			// A missing key falls back to showing captions.
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		} else {
			captionsVisible = captionsDefault;
		}

		this.imageCache = ImageCache.getInstance(this);

		final IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
		// Registered for the whole activity lifetime, not just while resumed, so a wallpaper set
		// while another app's chooser is in front still clears wallpaperPending.
		this.registerReceiver(wallpaperReceiver, wallpaperIntentFilter);

		this.pagerAdapter = new PhotoPagerAdapter(this.getSupportFragmentManager());

		this.viewPager = (PhotoViewPager) findViewById(brasano.fr.makeup.samples.app.R.id.pager);
		// Converts 16dp to pixels for the gap between pages, e.g. 32px at a display density of
		// 2.0.
		int pageMarginPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 16,
				this.getResources().getDisplayMetrics());
		this.viewPager.setPageMargin(pageMarginPx);
		this.viewPager.setAdapter(pagerAdapter);

		this.viewPager.setOnPageChangeListener(this);

		if (restoreIndexFromIntent) {
			// get the initial page index to display
			Bundle extras = getIntent().getExtras();
			int initPosition = -1;
			if (extras != null) {
				// -1 marks an absent extra; in that case setCurrentItem is skipped and the pager
				// stays on page 0, and a real index jumps there without a scroll animation.
				initPosition = extras.getInt("index_position", -1);
			}

			if (initPosition != -1)
				viewPager.setCurrentItem(initPosition, false);
		}

		AdLoader.loadAd(this,
				(LinearLayout) findViewById(brasano.fr.makeup.samples.app.R.id.contentAdLayout),
				AdConfig.Placement.CONTENT);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuInflater menuInflater = getMenuInflater();
		menuInflater.inflate(brasano.fr.makeup.samples.app.R.menu.photo_viewer_options_menu, menu);
		if (null != menu) {
			// The captions item is shown only when captions start enabled.
			if (!captionsDefault) {
				menu.removeItem(brasano.fr.makeup.samples.app.R.id.captions);
			}
			if (!wallpaperEnabled) {
				menu.removeItem(brasano.fr.makeup.samples.app.R.id.set_as_wallpaper);
			}
		}
		if (shareEnabled) {
			// Share is added in code rather than inflated, pinned to the action bar with its own
			// icon.
			MenuItem shareMenuItem =
					menu.add(Menu.NONE, brasano.fr.makeup.samples.app.R.id.share, Menu.NONE, brasano.fr.makeup.samples.app.R.string.options_menu_share);
			if (null != shareMenuItem) {
				shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
					if (null != shareMenuItem) {
						shareMenuItem.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
						shareMenuItem.setIcon(brasano.fr.makeup.samples.app.R.drawable.ic_share_black_24dp);
					}
			}
		}
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		boolean handled = true;
		switch (item.getItemId()) {
			case brasano.fr.makeup.samples.app.R.id.captions:
				captionsVisible = !captionsVisible;
				// The current page animates its caption change; every other cached page is
				// switched without animation.
				final int currentIndex = viewPager.getCurrentItem();
				updateFragmentCaptions(currentIndex, captionsVisible, true);

				// Make sure that the captions visibility is consistant across all
				// of the fragments.
				final int numFragments = pagerAdapter.getCount();
				for (int i = 0; i < numFragments; i++) {
					// Entries may be missing or cleared weak references, and those pages are
					// skipped; a fragment created later by getItem picks up captionsVisible at
					// creation.
					WeakReference<Fragment> weakRef = pagerAdapter.fragmentCache.get(i);
					final PhotoViewerFragment fragment = (PhotoViewerFragment) ((weakRef != null) ? weakRef.get() : null);
					if ( (i != currentIndex) && (fragment != null)) {
						fragment.setCaptionVisible(captionsVisible, false);
					}
				}
				break;
			case brasano.fr.makeup.samples.app.R.id.set_as_wallpaper:
				// Setting a wallpaper always goes through the storage-permission check first.
				checkStoragePermission();
				break;
			case brasano.fr.makeup.samples.app.R.id.share:
				Intent shareIntent = createShareIntent(this.viewPager.getCurrentItem());
				// A null intent means the current index has no photo path, so nothing is started.
				if (shareIntent != null) {
					startActivity(shareIntent);
				}
				break;
			default:
				handled = super.onOptionsItemSelected(item);
				break;
		}
		return handled;
	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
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

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Pairs with registerReceiver in onCreate; without it the receiver would outlive the
		// activity.
		this.unregisterReceiver(wallpaperReceiver);
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (null != outState) {
			outState.putBoolean("CaptionState", captionsVisible);
		}
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		// Runs after onCreate has already read the same key, so both paths agree on the restored
		// caption state.
		if (null != savedInstanceState) {
			captionsVisible = savedInstanceState.getBoolean("CaptionState", true);
		}
		super.onRestoreInstanceState(savedInstanceState);
	}

	/**
	 * These are group ids, not item ids: every context item is added with item id 0, and
	 * onContextItemSelected tells them apart by getGroupId.
	 */
	private final static int MENU_WALLPAPER = 1;
	private final static int MENU_SHARE = 3;

	@Override
	public void onCreateContextMenu(ContextMenu menu, View v, ContextMenu.ContextMenuInfo menuInfo) {
		super.onCreateContextMenu(menu, v, menuInfo);
		menu.setHeaderTitle(brasano.fr.makeup.samples.app.R.string.photo_context_menu_title);

		if (wallpaperEnabled) {
			menu.add(MENU_WALLPAPER, 0, 0, brasano.fr.makeup.samples.app.R.string.photo_context_menu_wallpaper);
		}

		if (shareEnabled) {
			menu.add(MENU_SHARE, 0, 0, brasano.fr.makeup.samples.app.R.string.photo_context_menu_share);
		}
	}

	@Override
	public boolean onContextItemSelected(MenuItem item) {
		boolean rval;

		int index = viewPager.getCurrentItem();
		if (index != -1) {
			switch(item.getGroupId()) {
				case MENU_WALLPAPER: {
					if (wallpaperEnabled) {
						checkStoragePermission();
					}
					rval = true;
					break;
				}
				// Group 2 is consumed without any action.
				case 2: {
					rval = true;
					break;
				}
				case MENU_SHARE: {
					if (shareEnabled) {
						Intent shareIntent = createShareIntent(index);
						if (null != shareIntent) {
							startActivity(shareIntent);
						}
					}
					rval = true;
					break;
				}
				default:
					rval = super.onContextItemSelected(item);
					break;
			}
		} else {
			rval = super.onContextItemSelected(item);
		}
		return rval;
	}


	@Override
	public final void onPageScrollStateChanged(int state) {
	}

	@Override
	public final void onPageScrolled(int position, float offset, int positionOffsetPixels) {
		// position is the page on the left of the swipe and position+1 the one coming in, so both
		// show the current caption state mid-swipe; an index past the last page is ignored by
		// updateFragmentCaptions.
		updateFragmentCaptions(position, captionsVisible, false);
		updateFragmentCaptions(position+1, captionsVisible, false);
	}

	@Override
	public final void onPageSelected(int position) {
			viewPager.currentImageView = null;
		// The newly selected page gets the caption state without animation.
		updateFragmentCaptions(position, captionsVisible, false);
	}


	@Override
	protected String getActivityTypeForAnalytics() {
		return "Photo";
	}

	@Override
	protected String getActivityTitleForAnalytics() {
		return getString(brasano.fr.makeup.samples.app.R.string.Gallery80661_activity_title);
	}


	/**
	 * Two routes: below Gingerbread, when no chooser is configured, the asset is streamed directly
	 * to WallpaperManager; otherwise the photo is exported to shared storage and handed to a "set
	 * as" chooser.
	 */
	private void setAsWallpaper(int index) {
		if (wallpaperEnabled) {
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useSetAsChooser()) {
				// Set the wallpaper directly from the asset.
				String path = getPhotoPath(index);
				if (path != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast triggers the
						// success toast; reset on failure so a later unrelated change shows none.
						wallpaperPending = true;
						InputStream wallpaperInputStream = getResources().getAssets().open(path);
						try {
							WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
						} finally {
							wallpaperInputStream.close();
						}
					} catch (IOException ignore) {
						wallpaperPending = false;
						Toast.makeText(this, brasano.fr.makeup.samples.app.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (wallpaperEnabled) {
				// Export the image to the pictures folder and let the user pick
				// an app to set it with.
				String path = getPhotoPath(index);
				if (path != "") {
					Uri wallpaperUri = exportPhotoToStorage(index, wallpaperEnabled);
					File wallpaperTempFile = new File(wallpaperUri.getPath());
					final String wallpaperPath = wallpaperTempFile.getAbsolutePath();
					Uri wallpaperContentUri = null;
					// Looks for an existing MediaStore row for the exported file by its DATA path;
					// a found _ID such as 42 becomes EXTERNAL_CONTENT_URI with "/42" appended.
					Cursor cursor =
							getContentResolver()
									.query(
											MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
											new String[]{MediaStore.Images.Media._ID},
											MediaStore.Images.Media.DATA + "=? ",
											new String[]{wallpaperPath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						final int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						wallpaperContentUri =
								Uri.withAppendedPath(
										MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
										"" + id);
					} else if (wallpaperTempFile.exists()) {
						// Add a new media record for the exported file.
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, wallpaperPath);
						wallpaperContentUri =
								getContentResolver()
										.insert(
												MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
												values);
					}
					// Closed whether or not a row was found.
					if (cursor != null) {
						cursor.close();
					}
					if (null != wallpaperContentUri) {
						final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA);
						intent.setDataAndType(wallpaperContentUri, "image/*");
						intent.putExtra("mimeType", "image/*");

						// Lets the app the user picks read the content URI it receives.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION
								| Intent.FLAG_GRANT_WRITE_URI_PERMISSION);

						final Intent chooserIntent =
								Intent.createChooser(
										intent,
										getString(brasano.fr.makeup.samples.app.R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException activityNotFound) {
							if (WallpaperSupport.hasFallback())
								WallpaperSupport.runFallback(this);
							else {
								try {
									if (path != "") {
										try {
											wallpaperPending = true;
											InputStream wallpaperInputStream = getResources().getAssets().open(path);
											try {
												WallpaperManager.getInstance(this).setStream(wallpaperInputStream);
											} finally {
												wallpaperInputStream.close();
											}
										} catch (IOException ignore) {
											wallpaperPending = false;
											Toast.makeText(this, brasano.fr.makeup.samples.app.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
								} catch (NullPointerException e) {
								}
							}
						}
					}
				}
			}
		}
	}

	/**
	 * instantiateItem returns the already-attached fragment for that page or creates one through
	 * getItem, and records it in fragmentCache; indexes such as -1 or getCount() are ignored.
	 */
	private void updateFragmentCaptions(int index, boolean visible, boolean animate) {
		if ((index >= 0) && (index < pagerAdapter.getCount())) {
			final PhotoViewerFragment fragment = (PhotoViewerFragment) pagerAdapter.instantiateItem(viewPager, index);
			if (null != fragment) {
				fragment.setCaptionVisible(visible, animate);
			}
		}
	}

	@Override
	protected boolean getHandleCustomWindowColor() {
		return false;
	}

	/**
	 * Three outcomes: permission already held calls setAsWallpaper at once; a needed rationale
	 * shows a dialog whose OK button requests permission; otherwise permission is requested
	 * directly, and both requests end in onRequestPermissionsResult.
	 */
	private void checkStoragePermission() {
		permissionRequestCode = 2;
		if (ContextCompat.checkSelfPermission(this,
				android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {

			// Should we show an explanation?
			if (ActivityCompat.shouldShowRequestPermissionRationale(this,
					android.Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
				String message = getString(R.string.file_save_permission_request);

				DialogInterface.OnClickListener dialogClickListener =
						new DialogInterface.OnClickListener() {

							@Override
							public final void onClick(DialogInterface dialogInterface, int which) {
								// Only the positive button acts; cancel just dismisses the dialog.
								switch(which) {
								case DialogInterface.BUTTON_POSITIVE:
									ActivityCompat.requestPermissions(Gallery80661_Content.this,
											new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
											permissionRequestCode);
									break;
								}
							}
						};
				final android.support.v7.app.AlertDialog.Builder permissionDialogBuilder = new android.support.v7.app.AlertDialog.Builder(this)
						.setMessage(message).setPositiveButton(android.R.string.ok, dialogClickListener).setNegativeButton(android.R.string.cancel, dialogClickListener);
				permissionDialogBuilder.create().show();
			} else {

				ActivityCompat.requestPermissions(this,
						new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
						MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE);
			}
		} else {
			setAsWallpaper(this.viewPager.getCurrentItem());
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode,
										   String permissions[], int[] grantResults) {
		// Any other request code is passed to the base activity.
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE: {
				// If request is cancelled, the result arrays are empty.
				if (grantResults.length > 0
						&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
					setAsWallpaper(this.viewPager.getCurrentItem());
				}
				break;
			}
			default:
				super.onRequestPermissionsResult(requestCode, permissions, grantResults);
				break;
		}
	}

	private Uri exportPhotoToStorage(int index, boolean forWallpaper) {
		File wallpaperTempFile = null;

		final String path = getPhotoPath(index);
		if (path != "") {
			Uri uri = Uri.parse(path);

			if (null != uri) {
				// e.g. for the asset ".../lips.png" the name is "lips.png" and the extension
				// ".png"; for a wallpaper it becomes "wallpaper" + ".png".
				String fileName = uri.getLastPathSegment();
				String fileExtension = fileName.substring(fileName.lastIndexOf("."));
				if (forWallpaper) {
					if (null != fileName && !"".equals(fileName)) {
						fileExtension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					} else {
						fileName = "wallpaper";
						fileExtension = ".jpg";
					}
				} else if (null == fileName || "".equals(fileName)) {
					fileName = "image";
					fileExtension = ".jpg";
				}

				File picturesDirectory = null;
				// From Froyo on, the platform's public Pictures directory is used; earlier builds
				// build the same layout by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					picturesDirectory =
							new File(
									Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES),
									File.separator + "Free Makeup Samples");
				} else {
					picturesDirectory =
							new File(
									Environment.getExternalStorageDirectory() + File.separator + "Pictures"
											+ File.separator + "Free Makeup Samples");
				}

				if (!picturesDirectory.exists()) {
					// Created on the first export.
					picturesDirectory.mkdirs();
				}

				String exportDir = picturesDirectory.getAbsolutePath();
				String newUri = null;
				if (null != exportDir) {
					newUri = uniqueFilePath(exportDir, fileName, fileExtension);
				}

				Uri exportUri;
				if (null != newUri) {
					exportUri = Uri.parse(newUri);
					if (null != exportUri) {
						wallpaperTempFile = new File(exportUri.getPath());
					}
				} else exportUri = null;

				// wallpaperTempFile is non-null only when a target path was produced. If the copy
				// throws, the partial file is removed and the failure toast shown; exportUri is
				// still returned, and setAsWallpaper then inserts no media row for the missing file.
				if (null != wallpaperTempFile) {
					try {
						AssetFileDescriptor assetFd = getResources().getAssets().openFd(path);

						copyAssetToFile(assetFd, wallpaperTempFile);

						// Asks the media scanner to index the new file so galleries can see it.
						Intent scanIntent =
								new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, exportUri);
						sendBroadcast(scanIntent);

					} catch (IOException ioEx) {
						ioEx.printStackTrace();
						wallpaperTempFile.delete();
						Toast.makeText(this, brasano.fr.makeup.samples.app.R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
				return exportUri;
			}
		}
		return null;
	}

	/**
	 * Creates a unique file path of the form:<br/>
	 * <code>file://<i>parentPath</i>/<i>fileNameWithoutExtension</i><i>fileExtension</i></code><br/>
	 * or<br/>
	 * <code>file://<i>parentPath</i>/<i>fileNameWithoutExtension</i>&lt;counter&gt;<i>fileExtension</i></code>
	 * @param parentPath The directory the file should be created under.
	 * @param fileNameWithoutExtension The file name, without an extension.
	 * @param fileExtension The extension for the file, including the period, such as ".jpg".
	 * @return a "file://" path to a file that does not exist yet.
	 */
	private static String uniqueFilePath(final String parentPath,
										 final String fileNameWithoutExtension,
										 final String fileExtension) {
		String testFileName = fileNameWithoutExtension + fileExtension;
		File testFile = new File(parentPath, testFileName);
		int counter = 0;
		while (testFile.exists()) {
			counter += 1;
			testFileName = fileNameWithoutExtension + counter + fileExtension;
			testFile = new File(parentPath, testFileName);
		}
		return "file://" + parentPath + File.separator + testFileName;
	}

	/**
	 * Streams the asset into targetFile in 8 KB chunks; errors are printed and rethrown so the
	 * caller can delete the partial file.
	 */
	private static void copyAssetToFile(AssetFileDescriptor fd, File targetFile)
			throws IOException {
		BufferedInputStream input = null;
		BufferedOutputStream output = null;
		try {
			final long COPY_BUFFER_SIZE = 1024 * 8;
			final byte data[] = new byte[(int) COPY_BUFFER_SIZE];
			int bytesRead;

			input = new BufferedInputStream(fd.createInputStream());
			output = new BufferedOutputStream(new FileOutputStream(targetFile));

			while ((bytesRead = input.read(data)) != -1) {
				// Only bytesRead bytes are written, so the last short chunk is not padded.
				output.write(data, 0, bytesRead);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed here whether the copy finished or threw; a close error is
			// also rethrown.
			try {
				if (null != input)
					input.close();

				if (null != output)
					output.close();
			} catch (IOException closeExc) {
				closeExc.printStackTrace();
				throw closeExc;
			}
		}
	}

	/**
	 * Builds an image/jpeg ACTION_SEND whose stream is the asset path under the app's
	 * FileAssetProvider authority, wrapped in a chooser; returns null when sharing is off or the
	 * index has no photo.
	 */
	private Intent createShareIntent(int index) {
		Intent rval = null;
		if (shareEnabled) {
			Intent shareIntent = null;
			if (shareEnabled) {
				shareIntent = new Intent(Intent.ACTION_SEND);
				shareIntent.setType("image/jpeg");
				String path = getPhotoPath(index);
				if (path != "") {
					shareIntent.putExtra(
							Intent.EXTRA_STREAM,
							Uri.parse("content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/" + path));
				} else shareIntent = null;
			}
			if (null != shareIntent) {
				rval = Intent.createChooser(shareIntent, getString(brasano.fr.makeup.samples.app.R.string.share_using));
			}
		}
		return rval;
	}

	private String getPhotoPath(int index) {
		// "" is the no-photo result, returned for an index out of range or a blank array entry;
		// callers test for it before using the path.
		String photoPath = "";
		String[] photoPaths = getResources().getStringArray(brasano.fr.makeup.samples.app.R.array.Gallery80661_photo_files);

		if (index >= 0 && index < photoPaths.length && !"".equals(photoPaths[index])) {
			// Asset paths are this fixed folder plus the file name, e.g. entry "a.jpg" at index 0
			// gives "Gallery80661/gallery_568650_182190_80661/a.jpg".
			photoPath = "Gallery80661/gallery_568650_182190_80661/" + photoPaths[index];
		}

		return photoPath;
	}

	private final class WallpaperChangeReceiver extends BroadcastReceiver {
		@Override
		public final void onReceive(Context context, Intent intent) {
			// Wallpaper changes not started here leave the flag false and show nothing.
			if (wallpaperPending) {
				Toast.makeText(context, brasano.fr.makeup.samples.app.R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
				wallpaperPending = false;
			}
		}
	}

	@Override
	protected boolean isDetailActivity() {
		return true;
	}

	@Override
	public String[] getParentClassNamesArray() {
		return getResources().getStringArray(brasano.fr.makeup.samples.app.R.array.activity_000_classes);
	}

	@Override
	protected boolean isParentReachable() {
		return activityHelper.isReachable(this, "material");
	}

	/**
	 * fragmentCache maps each page position to the fragment last instantiated there; weak
	 * references do not keep fragments reachable once the adapter drops them.
	 */
	public final class PhotoPagerAdapter extends FragmentStatePagerAdapter {

		Map<Integer, WeakReference<Fragment>> fragmentCache;

		public PhotoPagerAdapter(FragmentManager fm) {
			super(fm);
			fragmentCache = new HashMap<Integer, WeakReference<Fragment>>();
		}

		@Override
		public final int getCount() {
			// The files array alone sets the page count; the titles and captions arrays are read
			// at the same positions and must be at least as long.
			return getResources().getStringArray(brasano.fr.makeup.samples.app.R.array.Gallery80661_photo_files).length;
		}

		@Override
		public final Fragment getItem(int position) {
			final Resources res = getResources();

			Fragment rval = null;
			if (null != res) {
				String[] photoFiles = res.getStringArray(brasano.fr.makeup.samples.app.R.array.Gallery80661_photo_files);
				String[] photoTitles = res.getStringArray(brasano.fr.makeup.samples.app.R.array.Gallery80661_photo_titles);
				String[] photoCaptions = res.getStringArray(brasano.fr.makeup.samples.app.R.array.Gallery80661_photo_captions);

				if (null != photoFiles  &&
						null != photoTitles &&
						null != photoCaptions)
				{
					rval = PhotoViewerFragment.newInstance("Gallery80661/gallery_568650_182190_80661/" + photoFiles[position],
							photoTitles[position], photoCaptions[position], captionsVisible, imageCache);
				}
			}
			return rval;
		}

		@Override
		public final Object instantiateItem(ViewGroup container, int position) {
			Object rval = super.instantiateItem(container, position);
			if (null != rval) {
				PhotoViewerFragment fragment = (PhotoViewerFragment) rval;
				// A reference already stored for this position is cleared before the new fragment
				// replaces it.
				WeakReference<Fragment> existingRef = fragmentCache.get(position);
				if (null != existingRef) {
					existingRef.clear();
				}
				fragmentCache.put(position, new WeakReference<Fragment>(fragment));
			}
			return rval;
		}

		@Override
		public final void destroyItem(ViewGroup container, int position, Object object) {
			super.destroyItem(container, position, object);
			// The map entry is kept but its reference is cleared, so later readers get null from
			// get() and skip that page.
			WeakReference<Fragment> existingRef = fragmentCache.get(position);
			if (null != existingRef) {
				existingRef.clear();
			}
		}

	}

	@Override
	protected void setContentView() {
		setContentView(brasano.fr.makeup.samples.app.R.layout.photo_main);
	}

	@Override
	protected int getDetailOverridesResId() {
		// Unpinned detail styles are swapped for their pinned counterparts; any other style is
		// returned unchanged.
		int rval = super.getDetailOverridesResId();
		if (rval == brasano.fr.makeup.samples.app.R.style.DetailOverrides_UnpinnedWithBackgroundImage) {
			rval = brasano.fr.makeup.samples.app.R.style.DetailOverrides_PinnedWithBackgroundImage;
		} else if (rval == R.style.DetailOverrides_UnpinnedNoImage) {
			rval = R.style.DetailOverrides_PinnedNoImage;
		}
		return rval;
	}

	@Override
	protected boolean isToolbarEnabled() { return true; }

	/**
	 * Equals the value checkStoragePermission stores in permissionRequestCode, so the direct
	 * request and the rationale-dialog request are handled by the same case.
	 */
	private static final int MY_PERMISSIONS_REQUEST_WRITE_EXTERNAL_STORAGE = 2;
}
