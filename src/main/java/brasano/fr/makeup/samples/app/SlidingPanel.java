package brasano.fr.makeup.samples.app;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/** The panel under a photo that holds its title and caption; it slides down to hide. */
public class SlidingPanel extends LinearLayout {

    public SlidingPanel(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows the panel when open is true, else hides it; it slides when animate is true. */
    public void setOpen(final boolean open, boolean animate) {
        animate().cancel();
        if (!animate) {
            setTranslationY(0);
            setVisibility(open ? VISIBLE : GONE);
            return;
        }
        if (open) {
            if (getVisibility() != VISIBLE) {
                setTranslationY(getHeight());
                setVisibility(VISIBLE);
            }
            animate().translationY(0).setListener(null);
        } else {
            animate().translationY(getHeight()).setListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    setVisibility(GONE);
                    setTranslationY(0);
                }
            });
        }
    }
}
