/*
 * ImageCache.getDrawable calls load on a cache miss. The task keeps the view and the asset path it
 * was asked for, so the callback can tell whether the view still wants this image.
 */
package brasano.fr.makeup.samples.app;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

/**
 * Loads an asset image through Glide, no larger than TextureLimits, into the cache, and shows it
 * in the view if the view's tag still names the asset.
 */
public class ImageLoadTask {

    private final ImageView view;
    private final String path;

    public ImageLoadTask(ImageView view, String path) {
        this.view = view;
        this.path = path;
    }

    void load(final ImageCache cache) {
        // atMost lets Glide shrink the decoded bitmap to fit the target size but never enlarge it.
        // TextureLimits is read each time load runs, so a later change to its fields affects only
        // later loads.
        Glide.with(cache.context)
                .load("file:///android_asset/" + path)
                .asBitmap()
                .atMost()
                .into(new SimpleTarget<Bitmap>(TextureLimits.maxBitmapWidth, TextureLimits.maxBitmapHeight) {
                    @Override
                    public void onResourceReady(Bitmap bitmap, GlideAnimation<? super Bitmap> animation) {
                        BitmapDrawable drawable = new BitmapDrawable(cache.context.getResources(), bitmap);
                        // The drawable is cached even when the view has moved on, so the next
                        // request for this path is a hit.
                        cache.put(path, drawable);
                        // A recycled view now tagged with another path is left alone. Clearing the
                        // tag afterwards means a second load of the same path finds a null tag and
                        // does not set the view again.
                        if (path.equals(view.getTag())) {
                            view.setImageDrawable(drawable);
                            view.setTag(null);
                        }
                    }
                });
    }
}
