package app.hook.qqemoji;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class DialogUtils {

    /**
     * The dialog has no buttons and cannot be cancelled by back or an outside touch, so the caller
     * must dismiss the returned dialog itself.
     */
    public static AlertDialog createDialog(Context context, String title, String msg) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setCancelable(false);
        AlertDialog dialog = builder.create();
        dialog.show();
        return dialog;
    }

    public static void showMessage(Context context, String text) {
        // Passing a null listener makes the OK button simply close the dialog.
        showConfirm(context, "信息", text, null);
    }

    public interface ConfirmListener {
        void onTextConfirmed(DialogInterface dialog, String text);
    }

    public interface ItemListener {
        void onItemSelected(DialogInterface dialog, int index);
    }

    /**
     * The dialog is not cancelable, so this button is the only way to close it. The text passed to
     * onTextConfirmed is always null.
     */
    public static void showConfirm(Context context, String title, String msg, final ConfirmListener listener) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title);
        builder.setMessage(msg);
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener == null)
                    dialogInterface.dismiss();
                else
                listener.onTextConfirmed(dialogInterface, null);
            }
        });
        builder.setCancelable(false);
        builder.create().show();
    }

    /**
     * A null title leaves the list untitled. The index passed to onItemSelected is the position in
     * list, for example 0 for list[0].
     */
    public static void showList(Context context, String title, String[] list, final ItemListener listener){
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        if(title!=null)
            builder.setTitle(title);
        builder.setItems(list, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                if (listener == null)
                    dialogInterface.dismiss();
                else
                    listener.onItemSelected(dialogInterface, i);
            }
        });
        builder.create().show();
    }

}
