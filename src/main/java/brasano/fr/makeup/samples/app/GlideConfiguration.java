/*
 * Makes Glide prefer 32-bit ARGB_8888 bitmaps when decoding, trading memory for colour depth and
 * alpha; registerComponents adds nothing.
 */
package brasano.fr.makeup.samples.app;

import android.content.Context;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.module.GlideModule;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements GlideModule {
    @Override
    public final void applyOptions( Context context, GlideBuilder builder ) {
        builder.setDecodeFormat( DecodeFormat.PREFER_ARGB_8888 );
    }

    @Override
    public void registerComponents( Context context, Glide glide ) {
    }
}
