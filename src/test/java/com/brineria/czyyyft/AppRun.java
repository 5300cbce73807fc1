package com.brineria.czyyyft;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.application.ServerHosts;

import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Consumer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import app.network.api.ServerApi;
import lessonserver.LessonServer;

/**
 * Runs the app against the lesson server: starts it on a data file (the shipped one, changed by
 * the test where it says so), points the app at it, and lets time pass on the main looper.
 */
public class AppRun {
    public static final Path DATA = Paths.get("stubs/lessonserver/data.json");

    public static LessonServer server(JSONObject data) throws IOException {
        Path file = Files.createTempDirectory("lessons").resolve("data.json");
        Files.write(file, data.toJSONString().getBytes(StandardCharsets.UTF_8));
        Files.createSymbolicLink(file.resolveSibling("media"), DATA.resolveSibling("media").toAbsolutePath());
        LessonServer server = new LessonServer(file, 0);
        System.setProperty(ServerHosts.SETTING, server.url());
        // Robolectric's players play nothing; every video and sound lasts 30 s.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(30000, 0));
        // a sound file is known by its place in the app's resources
        DataSource.setFileDescriptorTransform((fd, offset) -> "raw@" + offset);
        return server;
    }

    /**
     * "right" or "wrong": the answer sound that the screen or page (its player "mp") played last.
     */
    public static String sound(Object screen) throws Exception {
        Class<?> type = screen.getClass();
        while (!hasPlayer(type)) {
            type = type.getSuperclass();
        }
        Field player = type.getDeclaredField("mp");
        player.setAccessible(true);
        DataSource played = shadowOf((MediaPlayer) player.get(screen)).getDataSource();
        try (AssetFileDescriptor right = RuntimeEnvironment.getApplication().getResources().openRawResourceFd(R.raw.correct)) {
            return DataSource.toDataSource(right.getFileDescriptor(), right.getStartOffset(), right.getLength()).equals(played) ? "right" : "wrong";
        }
    }

    private static boolean hasPlayer(Class<?> type) {
        for (Field field : type.getDeclaredFields()) {
            if (field.getName().equals("mp")) {
                return true;
            }
        }
        return false;
    }

    /**
     * The launcher, up to the intent with which it opens the main screen.
     */
    public static Intent signIn() {
        Robolectric.buildActivity(LoginActivity.class).setup();
        return nextStarted();
    }

    /**
     * The main screen, once its first tab is answered (its units or a toast), so that the reply
     * to a tab opened next reaches that tab.
     */
    public static MainActivity home() throws ClassNotFoundException {
        MainActivity home = open(signIn());
        GridView units = home.findViewById(R.id.gridView);
        waitFor(() -> units.getAdapter() != null || ShadowToast.getLatestToast() != null);
        return home;
    }

    /**
     * The activity the intent names, created and shown.
     */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T open(Intent intent) throws ClassNotFoundException {
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    public static JSONObject data() throws IOException {
        return JSON.parseObject(new String(Files.readAllBytes(DATA), StandardCharsets.UTF_8));
    }

    /**
     * The shipped data, in which the server knows this device by these flags (a JSON object).
     */
    public static JSONObject device(String flags) throws IOException {
        JSONObject data = data();
        data.getJSONObject("devices").put(MyApplication.getInstance().deviceId, JSON.parseObject(flags));
        return data;
    }

    /**
     * The text of the app's latest toast.
     */
    public static String toast() {
        return ((TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.toast_content)).getText().toString();
    }

    /**
     * Idles the main looper, 100 ms of clock at a time, until the condition holds (10 s at most).
     */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /**
     * What the server answers to a call of the app's own ServerApi: the object of the reply with
     * this code, waited for.
     */
    public static Object reply(int code, Consumer<ServerApi> call) {
        List<Object> replies = new ArrayList<>();
        call.accept(ServerApi.getInstance(new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == code) {
                    replies.add(msg.obj);
                }
            }
        }));
        waitFor(() -> !replies.isEmpty());
        return replies.get(0);
    }

    /**
     * Whether the image view shows a picture that xUtils loaded (not its loading or failure icon).
     */
    public static boolean loaded(ImageView view) {
        return view.getDrawable() != null && view.getDrawable().getClass().getSimpleName().equals("ReusableBitmapDrawable");
    }

    /**
     * The next activity the app started, waited for.
     */
    public static Intent nextStarted() {
        Intent[] started = new Intent[1];
        waitFor(() -> (started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return started[0];
    }
}
