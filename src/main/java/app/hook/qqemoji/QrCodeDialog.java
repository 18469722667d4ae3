/*
 * Builds a title-less dialog whose only view is an image decoded from the "qrcode" drawable. The
 * image is read through a package context for the module, because the dialog runs with the host
 * app's context.
 */
package app.hook.qqemoji;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.view.Window;
import android.widget.ImageView;

/**
 * Shows the module's donate code, taken from the module's own package as EmojiDialog does.
 */
public class QrCodeDialog extends Dialog {

    public QrCodeDialog(Context context) throws PackageManager.NameNotFoundException {
        super(context);
        // This throws NameNotFoundException, and the dialog is never built, when that package is
        // not installed.
        Context pluginContext = context.createPackageContext("x.hook.qqemoji", Context.CONTEXT_IGNORE_SECURITY);
        Resources resources = pluginContext.getResources();
        ImageView imageView = new ImageView(context);
        imageView.setImageBitmap(BitmapFactory.decodeResource(resources,
                resources.getIdentifier("qrcode", "drawable", pluginContext.getPackageName())));
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(imageView);
    }
}
