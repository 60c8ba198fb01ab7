/*
 * Shows a grid of bundled image assets and lets the user open, share or set each one as wallpaper.
 * onCreate sizes square thumbnails from the display, builds the grid and registers a
 * wallpaper-changed receiver. PhotoAdapter binds each row from one asset-name array, and the same
 * position indexes a second array of full images used for export and sharing. A long press puts
 * the adapter position in the context menu item id; onContextItemSelected shares at once or, for
 * wallpaper, gets storage permission first, remembering the position in pendingItemId so
 * onRequestPermissionsResult can resume setImageAs.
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

public class Gallery80659 extends AndromoActivity  {
	/* Define the adapter */
	PhotoAdapter adapter;
	/**
	 * Static helper shared by every instance; isParentReachable asks it whether the parent screen
	 * can be reached.
	 */
	private static AndromoActivity.NavigatorHelper parentChecker = new AndromoActivity.NavigatorHelper();
	/* Storage permission request code */
	int permissionRequestCode;
	protected RecyclerView recyclerView;
	protected RecyclerView.LayoutManager layoutManager;
	// Toolbar colour, resolved on creation
	int toolbarColor = -1;
	private int selectedPosition = -1;
	/*
	 * Whether photos in this gallery can be set as wallpaper
	 */
	private boolean canSetWallpaper = !AdsSettings.isWallpaperDisabled();
	/*
	 * Whether photos in this gallery can be shared
	 */
	private boolean canShare = true;
	/*
	 * Flag denoting whether a wallpaper is currently being set
	 */
	private boolean wallpaperPending = false;
	/*
	 * Receiver notified when the wallpaper has changed
	 */
	private final BroadcastReceiver wallpaperReceiver = new WallpaperReceiver();

    /**
     * Side of each square thumbnail in pixels; stays 0 until onCreate computes it, and
     * PhotoViewHolder reads it, so the adapter must be created after that step.
     */
    private int thumbnailSize = 0;
	/**
	 * Number of grid columns; onCreate derives it together with thumbnailSize.
	 */
	private int columnCount = 0;
	// Layout type: 0 for a list, 1 for a grid
	private int layoutType = 1;
    
	@Override
	protected String getActivityTitleForAnalytics() {
		return this.getString(R.string.Gallery80659_activity_title);
	}

	@Override
    protected String getActivityTypeForAnalytics() {
    	return "Photo Index";
    }

    @Override
    protected boolean getHandleCustomWindowColor() {
      return false;  
    }

	@Override
	protected boolean isToolbarEnabled() {
		return true;
	}

	@Override
	protected boolean isDetailActivity() {
		return false;
	}

	/**
     * Class that provides views for adapter data after being inflated
     */
    public final class PhotoAdapter extends RecyclerView.Adapter {
        private final LayoutInflater inflater;
        
        private ImageCache imageCache = null;
        private Context context;
        
        int photoIndexResId = R.array.Gallery80659_photo_index_files;
        Resources resources = getResources();
        /**
         * Read once when the adapter is built; its length is the item count. Position n here and
         * position n of the full-image array read by getAssetPath refer to the same photo, so the
         * two arrays must line up index for index.
         */
        String[] photoIndexFiles = resources.getStringArray(photoIndexResId);
            
        public PhotoAdapter(Context context) {
        	this.context = context;
            inflater = LayoutInflater.from(context);
            // Shared cache that returns a thumbnail drawable at once when it has one.
            imageCache = ImageCache.getInstance(context);
        }
        
        @Override
        public final int getItemCount() {
			return photoIndexFiles.length;
		}

        public final class PhotoViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener, View.OnCreateContextMenuListener {

            ImageView thumbnail = null;
            
            public PhotoViewHolder(View view) {
                super(view);
                view.setOnClickListener(this);

                // With both wallpaper and share turned off, no menu listener is set, so a long
                // press never opens an empty menu.
                if (canSetWallpaper || canShare) {
                    view.setOnCreateContextMenuListener(this);
                }

                thumbnail = (ImageView) view.findViewById(R.id.thumbnail);

                if (thumbnail != null) {
                    // Forces a square cell of the computed size whatever the inflated layout
                    // declares.
                    thumbnail.setLayoutParams(new LinearLayout.LayoutParams(thumbnailSize, thumbnailSize));
                }
            }
            
            @Override
            public final void onClick(View v) {
                final int position = getAdapterPosition();
                Class<?> contentActivityClass = null;
                try {
                    // The detail screen is looked up by name; if that class cannot be found, the
                    // exception is swallowed and the tap does nothing.
                    contentActivityClass = Class.forName("brasano.fr.makeup.samples.app.Gallery80659_Content");
                    Intent intent = new Intent(brasano.fr.makeup.samples.app.Gallery80659.this, contentActivityClass);
                    // If the detail screen is already in the task, the screens above it are
                    // cleared instead of a second copy being stacked.
                    intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                    // The detail screen receives only the tapped position and must resolve the
                    // image itself.
                    intent.putExtra("index_position", position);
                    ActivityLauncher.launch(brasano.fr.makeup.samples.app.Gallery80659.this, intent);
                } catch (ClassNotFoundException cnfe) {
                }
            }

            @Override
            public final void onCreateContextMenu(ContextMenu menu, View view, ContextMenu.ContextMenuInfo menuInfo) {
                final int position = getAdapterPosition();
                menu.setHeaderTitle(R.string.photo_context_menu_title);

                if (canSetWallpaper) {
                    // Group 1 means wallpaper and group 3 means share; the item id carries the
                    // adapter position, which onContextItemSelected reads back.
                    menu.add(1, position, 0, R.string.photo_context_menu_wallpaper);
                }

                if (canShare) {
                    menu.add(3, position, 0, R.string.photo_context_menu_share);
                }
            }
        }

		@Override
		public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			// attachToRoot is false because RecyclerView adds the view to its parent itself.
			final View view = LayoutInflater.from(parent.getContext())
									.inflate(R.layout.index_grid_entry, parent, false);

			return new PhotoViewHolder(view);
		}

		@Override
		public final void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			final ImageView iView;
			final PhotoViewHolder myViewHolder = (PhotoViewHolder)holder;

			if (myViewHolder != null) {
				iView = myViewHolder.thumbnail;

				if (iView != null) {
		            final BitmapDrawable viewBm;
		            final String objectName = "Gallery80659/gallery_568650_182190_80659/" + photoIndexFiles[position];
		            ImageLoadTask task = new ImageLoadTask(iView, objectName);
		            // The tag records which asset this view is waiting for and is cleared when a
		            // cached drawable is shown directly, as when a recycled view is rebound to a
		            // new position.
		            iView.setTag(objectName);
		            viewBm = imageCache.getDrawable(objectName, task);
		            if (viewBm != null) {
		            	iView.setImageDrawable(viewBm);
		                iView.setTag(null);
		            }
				}
			}
		}
    }

	// Export the image asset to a file in the pictures directory
	private Uri exportImage(int position, boolean isTemp) {
		Uri fileUri = null;
		File dest = null;
		// An empty entry in the full-image array yields "", and the export is skipped with a null
		// result.
		String assetName = getAssetPath(position);
		if (assetName != "") {
			fileUri = Uri.parse(assetName);
			if (fileUri != null) {
				String fileName = fileUri.getLastPathSegment();
				String extension = fileName.substring(fileName.lastIndexOf("."));
				// A temporary export is always renamed "wallpaper" and keeps the asset's
				// extension; any other export keeps the asset's own file name.
				if (isTemp) {
					if (fileName == null || "".equals(fileName)) {
						// Default name
						fileName = "wallpaper";
						extension = ".jpg";
					} else {
						extension = fileName.substring(fileName.lastIndexOf("."));
						fileName = "wallpaper";
					}
				} else if (fileName == null || "".equals(fileName)) {
					// Default name
					fileName = "image";
					extension = ".jpg";
				}

				// Pictures path
				File localDir = null;
				// From API 8 the public Pictures directory is asked for; earlier versions build
				// the same path by hand under external storage.
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.FROYO) {
					localDir = new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), File.separator + "Free Makeup Samples");
				} else {
					localDir = new File(Environment.getExternalStorageDirectory() + File.separator + "Pictures" + File.separator + "Free Makeup Samples");
				}

				// A failed mkdirs is not checked here; the later copy then fails and takes the
				// IOException branch.
				if (!localDir.exists()) {
					localDir.mkdirs();
				}

				String localStoreFilePath = localDir.getAbsolutePath();
				if (localStoreFilePath != null) {
					localStoreFilePath = uniqueFilePath(localStoreFilePath, fileName, extension);
				}

				if (localStoreFilePath != null) {
					fileUri = Uri.parse(localStoreFilePath);
					if (fileUri != null) {
						dest = new File(fileUri.getPath());
					}
				} else {
					fileUri = null;
				}

				if (dest != null) {
					// Export the asset as a file
					try {
						// The asset is opened through a file descriptor, which only works for
						// assets stored uncompressed in the package.
						copyAsset(this.getResources().getAssets().openFd(assetName), dest);
						// Asks the media scanner to index the new file so gallery apps and
						// MediaStore queries can see it.
						Intent intent = new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, fileUri);
						sendBroadcast(intent);
					} catch (IOException e) {
						// A failed copy removes the partial file and shows the failure toast, so
						// setImageAs finds no file to offer.
						e.printStackTrace();
						dest.delete();
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			}
		}
		return fileUri;
	}

	//Get asset file path
	private String getAssetPath(int position) {
		String imageList[] = getResources().getStringArray(R.array.Gallery80659_photo_files);
		// Full-size images live in the same asset folder as the thumbnails, and an empty entry
		// gives "" instead of a path.
		return (!"".equals(imageList[position]) ? "Gallery80659/gallery_568650_182190_80659/" + imageList[position] : "");
	}

	// Generate a unique file name that is not already in use
	private static String uniqueFilePath(String path, String baseName, String ext) {
		String file_name = baseName + ext;
		File file = new File(path, file_name);
		int i = 0;
		// Appends a counter until the name is free: with wallpaper.jpg and wallpaper1.jpg present,
		// wallpaper2.jpg is returned. An existing file is never overwritten.
		while (file.exists()) {
			i++;
			file_name = baseName + i + ext;
			file = new File(path, file_name);
		}
		return "file://" + (path + File.separator + file_name);
	}

	// Copy an asset from the assets file to the given destination file
	private static void copyAsset(AssetFileDescriptor sourceFd, File destFile) throws IOException {
		InputStream in = null;
		OutputStream out = null;
		try {
			// Copies in 8 KB chunks, so memory use stays fixed whatever the image size.
			byte[] buf = new byte[8192];
			in = new BufferedInputStream(sourceFd.createInputStream());
			out = new BufferedOutputStream(new FileOutputStream(destFile));

			int len;
			while ((len = in.read(buf)) != -1) {
				out.write(buf, 0, len);
			}
		} catch (IOException e) {
			e.printStackTrace();
			throw e;
		} finally {
			// Both streams are closed whether or not the copy succeeded; close errors are logged
			// and rethrown to the caller.
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
				throw e;
			}
		}
	}

	// Set the photo as wallpaper, directly or through an ACTION_ATTACH_DATA chooser
	private void setImageAs(int position) {
		if (canSetWallpaper) {
			// Direct route: below API 9, unless the chooser is forced, the asset stream goes
			// straight to WallpaperManager with no file export or permission-dependent write.
			if (Build.VERSION.SDK_INT < Build.VERSION_CODES.GINGERBREAD && !WallpaperSupport.useSetAsChooser()) {
				String assetName = getAssetPath(position);
				if (assetName != "") {
					try {
						// Set before setStream so the wallpaper-changed broadcast can tell this
						// request apart; reset when the write fails so no success toast follows.
						wallpaperPending = true;
						InputStream wis = this.getResources().getAssets().open(assetName);
						try {
							WallpaperManager.getInstance(this).setStream(wis);
						} finally {
							wis.close();
						}
					} catch (IOException e) {
						wallpaperPending = false;
						Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
					}
				}
			} else if (canSetWallpaper) {
				String assetName = getAssetPath(position);
				if (assetName != "") {
					Uri fileUri = null;
					// Export the asset to a file
					fileUri = exportImage(position, canSetWallpaper);
					//Convert the fileUri path to a string
					File imageFile = new File(fileUri.getPath());
					String filePath = imageFile.getAbsolutePath();
					// Find or register a media content URI for the exported file
					Uri contentUri = null;
					// Looks the exported file up in MediaStore by its absolute path to reuse an
					// existing content URI.
					Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, new String[]{MediaStore.Images.Media._ID}, MediaStore.Images.Media.DATA + "=? ", new String[] {filePath}, null);
					if (cursor != null && cursor.moveToFirst()) {
						int id = cursor.getInt(cursor.getColumnIndex(MediaStore.Images.Media._ID));
						contentUri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, String.valueOf(id));
					} else if (imageFile.exists()) {
						ContentValues values = new ContentValues();
						values.put(MediaStore.Images.Media.DATA, filePath);
						contentUri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
					}
					// The cursor is closed on both branches, after the id has been read.
					if (cursor != null) {
						cursor.close();
					}
					if (contentUri != null) {
						// ACTION_ATTACH_DATA lets the user choose a "set as" handler, such as a
						// launcher's wallpaper picker, for the content URI.
						final Intent intent = new Intent(Intent.ACTION_ATTACH_DATA).setDataAndType(contentUri, "image/*");
						intent.putExtra("mimeType", "image/*");
						// Gives the chosen app temporary read and write access to the content URI.
						intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION | Intent.FLAG_GRANT_WRITE_URI_PERMISSION);
						final Intent chooserIntent = Intent.createChooser(intent, getString(R.string.set_as_chooser_title));
						chooserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						try {
							startActivity(chooserIntent);
						} catch (ActivityNotFoundException e) {
							// try to set the wallpaper if ACTION_ATTACH_DATA failed
							if (WallpaperSupport.hasFallback()) {
								WallpaperSupport.runFallback(this);
							} else {
							    // Otherwise set it directly with the WallpaperManager
							    try {
									if (assetName != "") {
										try {
											// Last resort when no app handles ACTION_ATTACH_DATA
											// and no fallback exists: write the original asset
											// directly, as on the pre-API 9 path.
											wallpaperPending = true;
											InputStream wis = this.getResources().getAssets().open(assetName);
											try {
												WallpaperManager.getInstance(this).setStream(wis);
											} finally {
												wis.close();
											}
										} catch (IOException ex) {
											wallpaperPending = false;
											Toast.makeText(this, R.string.failed_to_set_wallpaper, Toast.LENGTH_LONG).show();
										}
									}
							    } catch (NullPointerException ex) {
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
	public String[] getParentClassNamesArray() {
		// Names of the screens treated as parents of this one, read from resources.
		return getResources().getStringArray(R.array.activity_000_classes);
	}
	
	public void onBackPressed() {
		super.onBackPressed();
	}

	public boolean onContextItemSelected(MenuItem item) {
		final int itemId = item.getItemId();
		final boolean returnValue;
		// The item id carries the adapter position set in onCreateContextMenu. NO_POSITION
		// means the holder was not bound, and goes to the superclass.
		if (itemId != RecyclerView.NO_POSITION) {
			// Group ids match onCreateContextMenu; group 2 is never added there and is only
			// consumed.
			switch (item.getGroupId()) {
				case 1: {
					if (canSetWallpaper) {
						//Request for WRITE_EXTERNAL_STORAGE if we don't have android permission
						permissionRequestCode = WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST;
						
						// Kept so the permission result callback can finish the same photo after
						// the system dialog returns.
						pendingItemId = itemId;
						int hasStoragePermission = ContextCompat.checkSelfPermission(
								this,
								Manifest.permission.WRITE_EXTERNAL_STORAGE);
						if (hasStoragePermission != PackageManager.PERMISSION_GRANTED) {
								// When the system says an explanation is due, a dialog asks first,
								// and only its OK button starts the request; Cancel does nothing.
								if (ActivityCompat.shouldShowRequestPermissionRationale(this,
							Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
									String message = getString(R.string.file_save_permission_request);
									DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener() {
									    public final void onClick(DialogInterface dialog, final int which) {
									    	switch (which) {
										        case DialogInterface.BUTTON_POSITIVE:
										        	ActivityCompat.requestPermissions(brasano.fr.makeup.samples.app.Gallery80659.this,
													new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
														permissionRequestCode);
												break;
										        default:
										        	break;
									    	}
									    }
									};
							
									android.support.v7.app.AlertDialog dialog = new android.support.v7.app.AlertDialog.Builder(this)
									.setMessage(message)
									.setPositiveButton(android.R.string.ok, listener)
									.setNegativeButton(android.R.string.cancel, listener)
									.create();
								dialog.show();
							} else {
								// Storage permission has not been granted yet. Request it directly.
								ActivityCompat.requestPermissions(this, new String[] {android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
								WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST);
							}
						} else {
							//The action requires external storae permission and we already have it
							setImageAs(pendingItemId);
						}
					}
					// The event counts as handled even when permission is still pending or
					// wallpaper is disabled.
					returnValue = true;
				}
				break;

				case 3: {
					if (canShare) {
						final Intent shareIntent;
						if (canShare) {
							Intent sendIntent = new Intent(Intent.ACTION_SEND);
							sendIntent.setType("image/jpeg");
							String assetName = getAssetPath(itemId);
							if (assetName != "") {
							// Shares a content URI served by the app's asset provider for the
							// full-size asset, so no file needs to be exported or permission asked
							// for.
							sendIntent.putExtra(Intent.EXTRA_STREAM, 
								Uri.parse("content://brasano.fr.makeup.samples.app.provider.FileAssetProvider/" + assetName));
								shareIntent = Intent.createChooser(sendIntent, this.getString(R.string.share_using));
							} else {
								shareIntent = null;
							}
						} else {
							shareIntent = null;
						}
						if (null != shareIntent) {
						    startActivity(shareIntent);
						}
					}
					returnValue = true;
				}
				break;

				case 2: {
					returnValue = true;
				}
				break;

				default: {
					// Any other group is passed to the superclass.
					returnValue = super.onContextItemSelected(item);
				}
				break;
			}
		} else {
			returnValue = super.onContextItemSelected(item);
		}
		return returnValue;
	}

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

   		final IntentFilter wallpaperIntentFilter = new IntentFilter(Intent.ACTION_WALLPAPER_CHANGED);
   		// Registered here and unregistered in onDestroy; the two calls must stay paired, because
   		// unregistering a receiver that was never registered throws.
   		this.registerReceiver(this.wallpaperReceiver, wallpaperIntentFilter);
		if (toolbarColor == -1) {
		    toolbarColor = ThemeResolver.getToolbarColor(this);
		}

		this.setToolbarTitle(R.string.Gallery80659_activity_title);
		this.recyclerView = (RecyclerView) findViewById(R.id.recycler);
		if (recyclerView != null) {
			WindowManager wm = (WindowManager) getSystemService(WINDOW_SERVICE);
			Display display = wm.getDefaultDisplay();
			// Size thumbnails to a third of the smaller display dimension, then fit them to whole columns
			thumbnailSize = Math.min(display.getWidth() / 3, display.getHeight() / 3);
			// Worked example for a 1000x1800 display: the size starts at min(333, 600) = 333,
			// which gives 3 columns; 3 < 1000/333.0, so columns become 4 and the size becomes
			// 1000/4 = 250. Thumbnails are shrunk so whole columns fill the width.
			columnCount = display.getWidth() / thumbnailSize;
			if (columnCount < (double)display.getWidth() / thumbnailSize) {
				columnCount += 1;
			}
			thumbnailSize = display.getWidth() / columnCount;
			recyclerView.setHasFixedSize(true);
            // Set the layout manager for this activity
            switch (layoutType) {
            case 1:
                // The grid uses the computed column count; list layout, or any unknown type, falls
                // back to a vertical list.
                layoutManager = new GridLayoutManager(this, columnCount);
                break;
            case 0:
                layoutManager = new LinearLayoutManager(this);
                break;
            default:
                layoutManager = new LinearLayoutManager(this);
                break;
            }

			recyclerView.setLayoutManager(layoutManager);

			adapter = new PhotoAdapter(this);

			//If using the grid layout, add a decoration to it
			if (layoutType == 1) {
                // Spacing is added only in grid mode, between cells.
                recyclerView.addItemDecoration(new GridSpacingDecoration(this, 4.0F));
			}

			recyclerView.setAdapter(adapter);
		}

        // Loads an ad into the content area's ad container.
        AdLoader.loadAd(this, (LinearLayout)findViewById(R.id.contentAdLayout));
	}
	
    public boolean onCreateOptionsMenu(Menu menu) {
        return super.onCreateOptionsMenu(menu);
    }
    
	public void onDestroy() {
    	super.onDestroy();
    	// Matches the registration in onCreate.
    	this.unregisterReceiver(this.wallpaperReceiver);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	protected void onPause() {
		super.onPause();
	}
	
	/* Callback received when a permissions request has been completed. */
	@Override
	public void onRequestPermissionsResult(int requestCode,
	        String permissions[], int[] grantResults) {
	    switch (requestCode) {
	        case WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST: {
	            // If request is cancelled, the result arrays are empty.
	            if (grantResults.length > 0
	                && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// Resumes the wallpaper action for the position saved before the request.
			setImageAs(pendingItemId);
	            }
	            return;
	        }
	
	        default:
	            super.onRequestPermissionsResult(requestCode, permissions, grantResults);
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
        setContentView(R.layout.photo_index_main);
	}

	@Override
	protected boolean isParentReachable() {
		// The parent is reachable when the helper finds it for this screen with the "material"
		// key.
		return parentChecker.isReachable(this, "material");
	}

	private int pendingItemId;

	/**
	 * Request code shared by both permission request paths and matched in
	 * onRequestPermissionsResult.
	 */
	final static int WRITE_EXTERNAL_STORAGE_PERMISSIONS_REQUEST = 2;

    /*
     * BroadcastReceiver that reports a successfully set wallpaper
     */
    private final class WallpaperReceiver extends BroadcastReceiver {
        WallpaperReceiver() {}
			    
	    /**
	     * Registered to receive the "wallpaper changed" broadcast
	     */
        @Override
	    public final void onReceive(Context context, Intent intent) {
	        /**
	         * Display a message that the wallpaper was set
	         */
	        if (brasano.fr.makeup.samples.app.Gallery80659.this.wallpaperPending) {
	            // Wallpaper changes made elsewhere arrive here too; the toast shows only while
	            // this screen's own request is pending, and the flag is cleared so one change
	            // gives one toast.
	            Toast.makeText(context, R.string.wallpaper_set_successfully, Toast.LENGTH_LONG).show();
	            brasano.fr.makeup.samples.app.Gallery80659.this.wallpaperPending = false;
	        }
	    }
	}
}
