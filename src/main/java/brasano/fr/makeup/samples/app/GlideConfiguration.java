package brasano.fr.makeup.samples.app;

import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.d.a;
import com.bumptech.glide.load.DecodeFormat;

public class GlideConfiguration implements a {
    @Override
    public final void a( GlideBuilder builder ) {
        // ARGB_8888 costs 4 bytes per pixel: 1080×1920 takes about 8.3 MB.
        builder.g = DecodeFormat.PREFER_ARGB_8888;
    }
}
