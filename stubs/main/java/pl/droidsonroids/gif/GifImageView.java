// Stand-in for android-gif-drawable's GifImageView, whose native decoder is built for devices only:
// a plain ImageView that decodes the file it is given itself, as the library does, and shows its
// first frame.
package pl.droidsonroids.gif;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.widget.ImageView;

public class GifImageView extends ImageView {

    public GifImageView(Context context) {
        super(context);
    }

    @Override
    public void setImageURI(Uri uri) {
        // Only file URIs are decoded here, while the library also plays GIFs from content URIs.
        if (uri != null && "file".equals(uri.getScheme())) {
            setImageBitmap(BitmapFactory.decodeFile(uri.getPath()));
        } else {
            super.setImageURI(uri);
        }
    }
}
