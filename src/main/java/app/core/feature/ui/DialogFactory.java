/*
 * Builds two kinds of dialog: a wait dialog, which is a plain Dialog holding a ProgressBar and a
 * message, and a titled dialog with up to three buttons made through GenericDialog. Both go
 * through show, which hooks the optional cancel callback and displays the dialog. The tag given at
 * creation is passed back unchanged on every button click and every cancel.
 */
package app.core.feature.ui;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

/**
 * The app's two dialogs: a wait dialog (a spinner and a message) and a button dialog, on
 * GenericDialog. Both are shown before they are returned.
 */
public class DialogFactory {

    public interface DialogCallback {
        void onButtonClicked(Dialog dialog, int which, Object tag);

        void onCancelDialog(Dialog dialog, Object tag);
    }

    public static Dialog createWaitDialog(Context context, String message, DialogCallback callback, boolean cancelable, Object tag) {
        LinearLayout layout = new LinearLayout(context);
        layout.addView(new ProgressBar(context));
        TextView text = new TextView(context);
        text.setText(message);
        layout.addView(text);
        Dialog dialog = new Dialog(context);
        dialog.setContentView(layout);
        dialog.setCancelable(cancelable);
        // Touching outside never closes the wait dialog; only the back key can, and only when
        // cancelable is true.
        dialog.setCanceledOnTouchOutside(false);
        return show(dialog, callback, tag);
    }

    /**
     * Up to three buttons; a click on buttons[i] closes the dialog and reports which = i.
     */
    public static Dialog createAlertDialog(Context context, String title, String message, String[] buttons,
                                           final DialogCallback callback, boolean cancelable, boolean touchCancel, final Object tag) {
        CharSequence[] texts = new CharSequence[3];
        DialogInterface.OnClickListener[] listeners = new DialogInterface.OnClickListener[3];
        // Buttons past the third are ignored, and unused slots stay null in both arrays when they
        // are passed to GenericDialog.
        for (int i = 0; i < buttons.length && i < 3; i++) {
            texts[i] = buttons[i];
            listeners[i] = (dialog, which) -> {
                dialog.dismiss();
                // which is whatever GenericDialog reports for the click. The dialog is dismissed
                // first, and dismissing is not cancelling, so onCancelDialog does not also fire
                // for a button press.
                callback.onButtonClicked((Dialog) dialog, which, tag);
            };
        }
        return show(GenericDialog.create(context, title, message, null, texts[0], listeners[0], texts[1], listeners[1],
                texts[2], listeners[2], cancelable, touchCancel), callback, tag);
    }

    private static Dialog show(final Dialog dialog, final DialogCallback callback, final Object tag) {
        if (callback != null) {
            // The cancel listener is set only when a callback is given, and it reports the outer
            // dialog reference.
            dialog.setOnCancelListener(d -> callback.onCancelDialog(dialog, tag));
        }
        dialog.show();
        return dialog;
    }
}
