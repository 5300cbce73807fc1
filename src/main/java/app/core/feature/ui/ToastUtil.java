/*
 * Shows a toast built from a custom layout, centred and offset by a quarter of the application's
 * screenHeight. A call from any thread is moved to the main thread through a Handler before the
 * toast is built. The one-argument shortcuts use the application instance as context; showError
 * gives the long duration, and the other shortcuts give the short one.
 */
package app.core.feature.ui;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;

public class ToastUtil {

    /**
     * 弹出 Toast；在子线程调用时通过 Handler 切换到主线程显示。
     *
     * @param context  the context to use
     * @param text     the text to show
     * @param duration how long to display the message
     */
    public static void showToast(final Context context, final String text, final int duration) {
        // A null context shows nothing, whatever the calling thread.
        if (context == null) {
            return;
        }
        // A thread without a Looper gets null from myLooper(), which never equals the main looper,
        // so such a thread takes the posting path.
        if (Looper.myLooper() == Looper.getMainLooper()) {
            buildAndShowToast(context, text, duration);
        } else {
            // The toast appears only once the main thread runs the posted task, after the call has
            // already returned.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    showToastInternal(context, text, duration);
                }
            });
        }
    }

    public static void showToastInternal(Context context, String text, int duration) {
        buildAndShowToast(context, text, duration);
    }

    public static void buildAndShowToast(Context context, String text, int duration) {
        if (context != null) {
            View toastView = LayoutInflater.from(context).inflate(R.layout.toast_common_layout, null);
            TextView toastContentTv = (TextView) toastView.findViewById(R.id.toast_content);
            toastContentTv.setText(text);
            Toast toast = new Toast(context);
            // The y offset uses integer division. For example, a screenHeight of 1920 gives 480,
            // and 1921 also gives 480.
            toast.setGravity(Gravity.CENTER, 0, MyApplication.getInstance().screenHeight / 4);
            // The duration is passed through unchanged, so callers should give Toast.LENGTH_SHORT
            // or Toast.LENGTH_LONG.
            toast.setDuration(duration);
            toast.setView(toastView);
            toast.show();
        }
    }

    /**
     * Shows a short toast with the given text.
     *
     * @param text The text to show.
     */
    public static void showShort(String text) {
        // Uses the application instance as context, so it does not depend on any screen being
        // open.
        showToast(MyApplication.getInstance(), text, Toast.LENGTH_SHORT);
    }

    public static void showLong(String text) {
        showToast(MyApplication.getInstance(), text, Toast.LENGTH_LONG);
    }

    public static void show(String text) {
        showShort(text);
    }

    public static void showToast(String text) {
        showShort(text);
    }

    public static void showMessage(String text) {
        showShort(text);
    }

    /**
     * Unlike the other shortcuts, errors stay on screen for the long duration.
     */
    public static void showError(String text) {
        showLong(text);
    }
}
