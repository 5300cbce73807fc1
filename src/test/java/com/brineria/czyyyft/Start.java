/*
 * Runs the app's start by hand rather than as a check. It starts a lesson server on the shipped
 * data, resolves the launcher activity through the package manager, and opens that activity with
 * the launcher intent. After waiting for the cover picture, it opens the main activity from the
 * intent the splash started. For each screen, show prints the visible text of the view tree and
 * renders the decor view to a PNG, with native graphics mode so that drawing yields real pixels.
 */
package com.brineria.czyyyft;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.brineria.czyyyft.application.ServerHosts;

import java.io.FileOutputStream;
import java.io.IOException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import lessonserver.LessonServer;

/**
 * The start (README): the lesson server, then the launcher's activity as the launcher opens it,
 * then the main screen; prints what each screen shows and writes target/splash.png and
 * target/main.png. Run by name only: mvn -q test -Dtest=Start
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        LessonServer server = new LessonServer(AppRun.DATA, 0);
        // The property is set before any activity is built, so the first request already goes to
        // this server.
        System.setProperty(ServerHosts.SETTING, server.url());
        try {
            Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                    .setPackage(RuntimeEnvironment.getApplication().getPackageName());
            ResolveInfo launcher = RuntimeEnvironment.getApplication().getPackageManager().resolveActivity(launch, 0);
            @SuppressWarnings("unchecked")
            Class<? extends Activity> splashClass = (Class<? extends Activity>) Class.forName(launcher.activityInfo.name);
            Activity splash = Robolectric.buildActivity(splashClass, launch).setup().get();
            AppRun.waitFor(() -> AppRun.loaded((ImageView) splash.findViewById(R.id.book_img)));
            show(splash, "target/splash.png");

            Intent next = AppRun.nextStarted();
            Activity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
            show(main, "target/main.png");
        } finally {
            // The server is stopped here even when a wait times out or a screen fails to build.
            server.stop();
        }
    }

    private static void show(Activity activity, String png) throws IOException {
        System.out.println("== " + activity.getClass().getSimpleName());
        View decor = activity.getWindow().getDecorView();
        print(decor);
        // Under Robolectric the decor view may not have been laid out yet; a width or height of 0
        // falls back to 480 by 800.
        int width = decor.getWidth() > 0 ? decor.getWidth() : 480;
        int height = decor.getHeight() > 0 ? decor.getHeight() : 800;
        // Measuring and laying out with exact specs gives every view its size and position before
        // the draw into the bitmap.
        decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
        decor.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(png)) {
            // PNG is lossless, so the quality value of 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("   (" + png + ")");
    }

    private static void print(View view) {
        // isShown is false when the view or any of its ancestors is not visible, so hidden
        // subtrees print nothing.
        if (!view.isShown()) {
            return;
        }
        // Only text views with non-empty text are printed; containers are walked through
        // recursively.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("   " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i));
            }
        }
    }
}
