/*
 * A ViewPager of PhotoViewerFragment pages that finds the current page's PhotoView through its
 * adapter and swallows IllegalArgumentException from the superclass's touch interception.
 */
package brasano.fr.makeup.samples.app;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

import com.github.chrisbanes.photoview.PhotoView;

import java.lang.ref.WeakReference;

public class PhotoViewPager extends ViewPager {

	/**
	 * Held weakly so the pager does not keep a destroyed page's view alive; no code in this class
	 * resets it once set.
	 */
	WeakReference<PhotoView> currentImageView = null;

	public PhotoViewPager(Context context) {
		super(context);
	}

	public PhotoViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public PhotoView getCurrentImageView() {
		if (currentImageView == null) {
			// The adapter must return a PhotoViewerFragment for the current index, or the cast
			// throws ClassCastException.
			PhotoViewerFragment fragment = (PhotoViewerFragment) getAdapter()
					.instantiateItem(this, getCurrentItem());
			if (fragment.photoView != null) {
				currentImageView = new WeakReference<PhotoView>(fragment.photoView);
			}
		}
		// Null when the fragment had no view yet or the referenced view has been
		// garbage-collected.
		return currentImageView != null ? currentImageView.get() : null;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		boolean result = false;
		try {
			result = super.onInterceptTouchEvent(ev);
		} catch (IllegalArgumentException ex) {
			// swallowed: the event is then not intercepted
		}
		return result;
	}
}
