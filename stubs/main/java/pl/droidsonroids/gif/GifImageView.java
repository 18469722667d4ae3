// Stand-in for android-gif-drawable's GifImageView, whose native decoder is built for devices only:
// a plain ImageView that shows the image it is given.
package pl.droidsonroids.gif;

import android.content.Context;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }
}
