/*
 * Opens screens and dialogs that nothing in the app starts, each built directly with Robolectric
 * against the local lesson server, and checks that they show their data. The video detail screen
 * takes its title and video address from a JSON extra. The market screen loads its app list from
 * the server. Its second test covers the loading dialog closing on an empty or failed load, and a
 * reused list row keeping the right icon. The code and user-selection dialogs are shown on a bare
 * host activity.
 */
package com.brineria.czyyyft.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.brineria.czyyyft.AppRun;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.spk.SpkVideoDetailActivity;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;

import lessonserver.LessonServer;

/**
 * The older screens and dialogs that nothing starts: each opens, against the local server.
 */
@RunWith(RobolectricTestRunner.class)
public class OlderScreensTest {
    /**
     * Started at the start of each test and stopped after it. The second test also stops and
     * restarts it along the way.
     */
    private LessonServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    @Test
    public void theOlderScreensAndDialogsOpen() throws Exception {
        server = AppRun.server(AppRun.data());
        String video = "http://files.example/media?dir=lesson&filename=lesson101.mp4";
        // The extra is a JSON object whose title and mp4 fields become the screen's title and
        // video path.
        Intent lesson = new Intent(RuntimeEnvironment.getApplication(), SpkVideoDetailActivity.class)
                .putExtra("spkvideo", "{\"title\": \"名词的数与冠词\", \"mp4\": \"" + video + "\"}");
        SpkVideoDetailActivity detail = Robolectric.buildActivity(SpkVideoDetailActivity.class, lesson).setup().get();
        assertEquals("名词的数与冠词", ((TextView) detail.findViewById(R.id.title_tv)).getText().toString());
        assertEquals(video, shadowOf((android.widget.VideoView) detail.findViewById(R.id.video_view)).getVideoPath());

        AppMarketActivity market = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        ListView apps = market.findViewById(R.id.activity_app_market_lister_view);
        AppRun.waitFor(() -> apps.getAdapter() != null);
        // The default data lists two apps, and row 0 shows the first app's name.
        assertEquals(2, apps.getAdapter().getCount());
        assertEquals("语法学习", ((TextView) apps.getAdapter().getView(0, null, apps).findViewById(R.id.item_app_name)).getText().toString());

        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The callback does nothing, since only showing and closing the dialog are checked.
        new CodeDialog(host, "nonce", "0", "signature", (code, wxCode) -> { }).Show();
        Dialog code = ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing());
        code.findViewById(R.id.btClose).performClick();

        // One record given as a nested array. Its book name is expected in list row 1.
        JSONArray records = new JSONArray("[[7, 2002, 126, \"初中英语语法练习\", \"七年级\", \"2099-01-02 10:00:00\", \"other-device\", 1]]");
        new SelectUserDialog(host, records).Show();
        Dialog users = ShadowDialog.getLatestDialog();
        assertTrue(users.isShowing());
        ListView list = users.findViewById(R.id.lvPayBook);
        assertEquals("初中英语语法练习", ((TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tvBookName)).getText().toString());
    }

    @Test
    public void theMarketEndsItsLoadingOnAFailedOrEmptyListAndARecycledRowKeepsItsOwnIcon() throws Exception {
        com.alibaba.fastjson.JSONObject data = AppRun.data();
        // The first load meets an empty apps array and the second a stopped server. Both must
        // close the loading dialog, and the failed one toasts.
        data.put("apps", new com.alibaba.fastjson.JSONArray());
        server = AppRun.server(data);
        Robolectric.buildActivity(AppMarketActivity.class).setup();
        Dialog emptyLoading = ShadowDialog.getLatestDialog();
        AppRun.waitFor(() -> !emptyLoading.isShowing());
        server.stop();
        Robolectric.buildActivity(AppMarketActivity.class).setup();
        Dialog failedLoading = ShadowDialog.getLatestDialog();
        AppRun.waitFor(() -> !failedLoading.isShowing());
        assertEquals("服务器通信失败！", ShadowToast.getTextOfLatestToast());

        server = AppRun.server(AppRun.data());
        AppMarketActivity market = Robolectric.buildActivity(AppMarketActivity.class).setup().get();
        ListView apps = market.findViewById(R.id.activity_app_market_lister_view);
        // Icons are saved into downloadDir under each app's file name, and the test waits until
        // both files exist.
        File first = new File(market.downloadDir + "app1.png"), second = new File(market.downloadDir + "app2.png");
        AppRun.waitFor(() -> apps.getAdapter() != null && first.isFile() && second.isFile());
        // Deleting the first icon forces a new download when row 0 is built. That download
        // finishes after the row has been reused for app 2, which must still show app 2's icon.
        assertTrue(first.delete());
        View row = apps.getAdapter().getView(0, null, apps);
        apps.getAdapter().getView(1, row, apps);
        AppRun.waitFor(first::isFile);
        // Half a second of looper time lets any queued icon update run before the check.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        ImageView icon = row.findViewById(R.id.item_app_icon);
        assertEquals(second.getPath(), shadowOf(((BitmapDrawable) icon.getDrawable()).getBitmap()).getCreatedFromPath());
    }
}
