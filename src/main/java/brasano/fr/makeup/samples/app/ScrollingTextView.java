/*
 * A TextView that always reports itself focused, which keeps focus-driven behavior such as marquee
 * scrolling running, and passes only focus-gain events to the superclass.
 */
package brasano.fr.makeup.samples.app;

import android.content.Context;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.widget.TextView;

public class ScrollingTextView extends TextView {

	public ScrollingTextView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ScrollingTextView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public boolean isFocused() {
		// Always true, whatever view actually holds focus.
		return true;
	}

	@Override
	protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
		// Loss of focus is dropped, so TextView never reacts to losing it.
		if (focused) {
			super.onFocusChanged(focused, direction, previouslyFocusedRect);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean focused) {
		// Loss of window focus is dropped for the same reason.
		if (focused) {
			super.onWindowFocusChanged(focused);
		}
	}
}
