/*
 * Records the canvas's maximum bitmap size into the static TextureLimits fields during its first
 * draw, then turns its own drawing off.
 */
package brasano.fr.makeup.samples.app;

import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

public class MaxTextureSizeLinearLayout extends LinearLayout {

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		// Drawing must be enabled or a LinearLayout skips onDraw, and the limits would never be
		// read.
		this.setWillNotDraw(false);
	}

	public MaxTextureSizeLinearLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.setWillNotDraw(false);
	}

	@Override
	public void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only a hardware-accelerated canvas on API 14 or later is queried; other canvases leave
		// TextureLimits unchanged.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH
				&& canvas.isHardwareAccelerated()) {
			TextureLimits.maxBitmapWidth = canvas.getMaximumBitmapWidth();
			TextureLimits.maxBitmapHeight = canvas.getMaximumBitmapHeight();
		}
		// Drawing is disabled after the first pass even when nothing was recorded, so onDraw does
		// not run again.
		this.setWillNotDraw(true);
	}
}
