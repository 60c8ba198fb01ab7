/*
 * Shows one image in a zoomable PhotoView, with a plain title and an HTML caption in a sliding
 * panel. newInstance packs filename, title, caption and initial caption visibility into the
 * arguments and stores the ImageCache in a static field. onCreate reads the arguments,
 * onCreateView builds the view and asks the cache for the drawable, and onSaveInstanceState keeps
 * the caption visibility across recreation. The panel opens only when visibility is on and there
 * is a title or caption.
 */
package brasano.fr.makeup.samples.app;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.chrisbanes.photoview.PhotoView;

public class PhotoViewerFragment extends Fragment {

	/**
	 * Package-private so PhotoViewPager can read it; null before onCreateView and after
	 * onDestroyView.
	 */
	PhotoView photoView = null;
	String filename;
	/**
	 * True only when AdsSettings reports a non-touch device.
	 */
	private boolean longPressEnabled = !AdsSettings.isTouchDevice();
	private boolean contextMenuEnabled = true;
	private String title = "";
	private String caption = "";
	private boolean hasCaption;
	private boolean captionVisible = true;
	private boolean captionToggled = false;
	/**
	 * Static, so every fragment uses the cache passed to the most recent newInstance call.
	 */
	private static ImageCache imageLoader = null;

	static PhotoViewerFragment newInstance(String filename,
			String title, String caption, boolean initialVisibility,
			ImageCache imageCache) {
		
	
		PhotoViewerFragment fragment = new PhotoViewerFragment();
		Bundle args = new Bundle();
		args.putString("filename", filename);
		args.putString("title", title);
		args.putString("caption", caption);
		// The same key string is used for the arguments and the saved state, so any change must be
		// made at every use.
		args.putBoolean("initial_caption_visibiliity", initialVisibility);

		fragment.setArguments(args);

		imageLoader = imageCache;
		return fragment;
	}

	public final void setCaptionVisible(boolean visible, boolean animate) {
		// The value is stored even without a view, so onCreateView applies it later.
		captionVisible = visible;

		View v = getView();
		if (v != null) {
			captionToggled = false;
			SlidingPanel textHolder = (SlidingPanel) v.findViewById(R.id.textHolder);
			if (textHolder != null) {
				boolean mustOpen = visible;
				if (mustOpen) {
					// The panel opens only for visible && hasCaption; with no title and no caption
					// it stays closed even when visible is true.
					mustOpen = mustOpen && hasCaption;
				}
				textHolder.setOpen(mustOpen, animate);
			}
		}
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Without arguments the fragment uses "missing.png", an empty title and caption, and a
		// visible caption.
		filename = getArguments() != null ? getArguments().getString(
				"filename") : "missing.png";

		title = getArguments() != null ? getArguments().getString("title")
				: "";
		caption = getArguments() != null ? getArguments()
				.getString("caption") : "";
		captionVisible = getArguments() != null ? getArguments().getBoolean(
				"initial_caption_visibiliity") : true;

		// Saved state takes precedence over the initial visibility from the arguments.
		if (savedInstanceState != null) {
			captionVisible = savedInstanceState.getBoolean(
					"initial_caption_visibiliity", captionVisible);
		}

		// The caption counts as present when either the title or the caption is non-empty.
		hasCaption = (!title.equals("") || !caption.equals(""));

	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View v = null;
		if (inflater != null) {
			v = inflater.inflate(R.layout.fragment_photo_viewer,
					container, false);
		}

		if (v != null) {
			photoView = (PhotoView) v.findViewById(R.id.photo);

			// Clears any previous image before the cache lookup, so the view starts empty.
			photoView.setBackgroundDrawable(null);
			photoView.setImageDrawable(null);

			photoView
					.setOnMatrixChangeListener(new com.github.chrisbanes.photoview.d() {
						@Override
						public void a() {
							// Let the parent intercept touch events only
							// while the image is not zoomed

							if (photoView != null) {
								// The scale is compared exactly with 1.0f, so any other scale
								// keeps edge swipes with the image.
								photoView.setAllowParentInterceptOnEdge(photoView
										.getScale() == 1.0f);
							}
						}
					});

			ImageLoadTask target = new ImageLoadTask(photoView, filename);
			// The tag holds the filename while no drawable is shown; it is cleared below when the
			// cache returns one at once.
			photoView.setTag(filename);
			BitmapDrawable drawable = (imageLoader != null) ? imageLoader.getDrawable(filename,
					target) : null;

			if (drawable != null) {
				photoView.setImageDrawable(drawable);
				photoView.setTag(null);
			}

			// contextMenuEnabled is initialized true and never changed here, so this block always
			// runs.
			if (longPressEnabled || contextMenuEnabled) {

				registerForContextMenu(v);

				photoView.setOnLongClickListener(new View.OnLongClickListener() {
					@Override
					public boolean onLongClick(View v) {
						final Activity gallery = getActivity();

						gallery.openContextMenu(v);

						return true;
					}
				});

			}

			TextView titleText = (TextView) v.findViewById(R.id.title);
			if (titleText != null) {
				titleText.setText(title);
			}

			TextView captionText = (TextView) v.findViewById(R.id.caption);
			if (captionText != null) {
				// Only the caption is parsed as HTML; the title is set as plain text.
				captionText.setText(Html.fromHtml(caption));
			}

			if (savedInstanceState != null) {
				captionVisible = savedInstanceState.getBoolean(
						"initial_caption_visibiliity", captionVisible);
			}

			SlidingPanel textHolder = (SlidingPanel) v.findViewById(R.id.textHolder);

			if (textHolder != null) {
				boolean mustOpen = captionVisible;
				if (mustOpen) {
					mustOpen = mustOpen && hasCaption;
				}
				// The first layout opens or closes the panel without animation.
				textHolder.setOpen(mustOpen, false);
			}
		}

		return v;
	}

	@Override
	public void onDestroyView() {

		// Drops the drawables and the field so the image is not held after the view is gone; the
		// zoom listener's null check then stops it.
		if (photoView != null) {
			photoView.setImageDrawable(null);
			photoView.setBackgroundDrawable(null);

			photoView = null;
		}
		super.onDestroyView();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (outState != null) {
			// Written under the key that onCreate and onCreateView read back.
			outState.putBoolean("initial_caption_visibiliity", captionVisible);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
	}

}
