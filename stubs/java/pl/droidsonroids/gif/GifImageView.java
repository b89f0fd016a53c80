// Stand-in for android-gif-drawable's GifImageView (pl.droidsonroids.gif; its native decoder cannot
// load on a JVM). GamePlayFragment finds it in its layout and sets a GifDrawable on it: a plain
// ImageView does that.
package pl.droidsonroids.gif;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    public GifImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
