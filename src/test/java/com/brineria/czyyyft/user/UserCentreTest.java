/*
 * Drives the user-centre tab of MainActivity, the order, page, contact and clear screens, and
 * LoginActivity's update dialog under Robolectric, each test against a LessonServer built from
 * data that AppRun supplies. A test either starts the server itself or gets it through centre, and
 * stopServer stops whichever one is held in the field at the end. Network answers arrive later
 * than the clicks, so checks wait with AppRun.waitFor before reading views. Started screens are
 * read back with AppRun.nextStarted in the same order the clicks started them.
 */
package com.brineria.czyyyft.user;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.brineria.czyyyft.AppRun;
import com.brineria.czyyyft.LoginActivity;
import com.brineria.czyyyft.MainActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.set.ClearActivity;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import app.bank.main.home.UserCenterFragment;
import app.device.AppPrefs;
import lessonserver.LessonServer;

/**
 * Tab 4 from the launcher, the screens its rows open, and the update offer at the start.
 */
@RunWith(RobolectricTestRunner.class)
public class UserCentreTest {
    /**
     * Every test assigns this, directly or through centre, because stopServer calls stop on it
     * unconditionally. A test that replaces it mid-way stops the earlier server itself, since only
     * the one held at the end is stopped.
     */
    private LessonServer server;
    private MainActivity home;

    @After
    public void stopServer() {
        server.stop();
        // the user state outlives a test here, as it would not outlive the app
        MyApplication.user.autoScroll = false;
    }

    /** Signs in and shows the user centre. */
    private View centre(JSONObject data) throws Exception {
        server = AppRun.server(data);
        home = AppRun.home();
        // A wall-clock pause of 310 ms on the test thread before the tab is tapped; anOldUser...
        // repeats the same pause when it reopens the home screen.
        Thread.sleep(310);
        home.findViewById(R.id.kyu_my).performClick();
        // Runs the transaction that the tap committed, so the fragment and its view exist now.
        // Without this, the stream may find no UserCenterFragment and get() throws
        // NoSuchElementException.
        home.getSupportFragmentManager().executePendingTransactions();
        Fragment tab = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserCenterFragment).findFirst().get();
        return tab.getView();
    }

    /**
     * Inflates a fresh row with no convertView. performClick on it reaches only a listener set on
     * that view by the adapter, not the ListView's item-click listener.
     */
    private static View row(ListView list, int position) {
        return list.getAdapter().getView(position, null, list);
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private static <T extends android.app.Activity> T open(Class<T> screen) throws Exception {
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    /** Taps the button of the dialog shown last. */
    private static void press(int button) {
        // Throws NullPointerException if no dialog has been shown since the last
        // ShadowDialog.reset, or if that dialog has no view with this id.
        ShadowDialog.getLatestDialog().findViewById(button).performClick();
    }

    @Test
    public void theUserCentreShowsTheUserItsRowsItsQrCodeAndLeaves() throws Exception {
        View centre = centre(AppRun.data());
        assertEquals("E1001-B125", text(centre, R.id.name_tv));
        ListView rows = centre.findViewById(R.id.listview);
        // Nine rows: positions 0 to 6 start the screens listed below, 7 opens a download address
        // and 8 starts a share.
        assertEquals(9, rows.getAdapter().getCount());
        String[] screens = {"alipay.PayDemoActivity", "user.UserOrderActivity", "user.ReloginActivity", "user.UserXieyiActivity",
                "user.UserYinsiActivity", "user.ContactUsActivity", "set.ClearActivity"};
        // Each click must start exactly one screen, because nextStarted is read once per row in
        // order. A row that started nothing would shift every later comparison.
        for (int i = 0; i < screens.length; i++) {
            row(rows, i).performClick();
            assertEquals("com.brineria.czyyyft." + screens[i], AppRun.nextStarted().getComponent().getClassName());
        }
        row(rows, 7).performClick();
        Intent download = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, download.getAction());
        assertTrue(download.getDataString().startsWith("https://api.app.example/v3/Ufiles/downloadmax?"));
        // The user id 1001 is the same one shown in the name E1001-B125 above.
        assertTrue(download.getDataString().contains("userid=1001"));
        row(rows, 8).performClick();
        assertTrue(MyApplication.user.wxState.startsWith("Share"));

        ListView shares = centre.findViewById(R.id.listview2);
        assertEquals("语法学习App", text(row(shares, 0), R.id.tv));
        // Row 0's icon is read from this saved file, so its drawable is checked to be a decoded
        // BitmapDrawable.
        assertTrue(new File(home.getFilesDir(), "img_appqcode.jpg").length() > 0);
        assertTrue(((ImageView) row(shares, 0).findViewById(R.id.iv)).getDrawable() instanceof BitmapDrawable);

        centre.findViewById(R.id.useroff_bt).performClick();
        // Confirms the leave dialog, which clears the stored user at once.
        press(R.id.dialog_generic_btn_button1);
        assertEquals("", AppPrefs.getUser(home));
        // Runs work on the paused main looper that is due within one second, so that isFinishing
        // can become true.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(home.isFinishing());
    }

    @Test
    public void anOldUserGetsTheServersSharesAndTheReviewFlagHidesTheShopRows() throws Exception {
        View centre = centre(AppRun.device("{\"old\": 1}"));
        ListView shares = centre.findViewById(R.id.listview2);
        // In this case the share list gets its adapter only after a server answer, so the test
        // waits for it before reading row 0.
        AppRun.waitFor(() -> shares.getAdapter() != null);
        assertEquals("语法学习App", text(row(shares, 0), R.id.tv));
        assertTrue(AppPrefs.getUser(home).length() > 0);

        centre.findViewById(R.id.logout_bt).performClick();
        press(R.id.dialog_generic_btn_button1);
        // Unlike the leave button in the first test, logout needs no looper time before the screen
        // is finishing.
        assertTrue(home.isFinishing());

        // Set before a new home screen is built. stopServer puts it back to false so later tests
        // see the usual rows.
        MyApplication.user.autoScroll = true;
        home = AppRun.home();
        Thread.sleep(310);
        home.findViewById(R.id.kyu_my).performClick();
        home.getSupportFragmentManager().executePendingTransactions();
        ListView rows = home.getSupportFragmentManager().getFragments().stream().filter(f -> f instanceof UserCenterFragment)
                .findFirst().get().getView().findViewById(R.id.listview);
        // With autoScroll set, the list shrinks from nine rows to four and begins with the
        // agreement row instead of the pay row.
        assertEquals(4, rows.getAdapter().getCount());
        assertEquals("用户服务协议", text(row(rows, 0), R.id.tv));
    }

    @Test
    public void myOrdersListTheOrdersWithTheirPayTypeOrSayThereAreNone() throws Exception {
        JSONObject data = AppRun.data();
        // Seeds user 1001 with one order row [order no, title, pay type]. LessonServer's orders()
        // starts the user's list from these rows, and pay type 1 is expected to read 支付宝支付.
        data.getJSONObject("orders").put("1001", JSONArray.parseArray("[[\"202612170001\", \"初中英语语法 全部课程\", 1]]"));
        server = AppRun.server(data);
        AppRun.signIn();
        UserOrderActivity orders = open(UserOrderActivity.class);
        AppRun.waitFor(() -> orders.listview.getAdapter() != null);
        View order = row(orders.listview, 0);
        assertEquals("初中英语语法 全部课程", text(order, R.id.tv));
        assertEquals("支付宝支付", text(order, R.id.tv2));
        assertEquals("202612170001", text(order, R.id.tv3));
        // Stopped here because the field is reassigned below; stopServer stops only the second
        // server.
        server.stop();

        server = AppRun.server(AppRun.device("{\"old\": 1}"));
        AppRun.signIn();
        // Clears earlier toasts so the wait below sees only the toast of the new screen. With this
        // data the user has no orders, so no adapter is ever set.
        ShadowToast.reset();
        UserOrderActivity none = open(UserOrderActivity.class);
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("没有订单记录！", AppRun.toast());
        assertEquals(null, none.listview.getAdapter());
    }

    @Test
    public void theAgreementPrivacyAndAboutPagesShowTheServersText() throws Exception {
        server = AppRun.server(AppRun.data());
        AppRun.signIn();
        // Each page is expected to put its own title in title_tv and to show the server's text,
        // which begins with that title.
        for (Class<? extends ServerPageActivity> page : java.util.Arrays.asList(UserXieyiActivity.class, UserYinsiActivity.class, AboutUsActivity.class)) {
            ServerPageActivity shown = open(page);
            AppRun.waitFor(() -> shown.content_tv.getText().length() > 0);
            assertTrue(shown.content_tv.getText().toString().startsWith(shown.pageTitle()));
            assertEquals(shown.pageTitle(), shown.title_tv.getText().toString());
        }
    }

    @Test
    public void contactUsShowsTheAccountAndItsQrCodeCopiesTheServiceCodeOpensTheReportAndTriesTheWeChatChat() throws Exception {
        server = AppRun.server(AppRun.data());
        AppRun.signIn();
        ContactUsActivity contact = open(ContactUsActivity.class);
        // The QR image is loaded from service_qr.jpg, which the screen saves under its files
        // directory.
        AppRun.waitFor(() -> ((ImageView) contact.qc_iv).getDrawable() != null);
        assertEquals("客服微信公众号：语法学习", text(row(contact.listview, 1), R.id.tv));
        assertTrue(new File(contact.getFilesDir(), "service_qr.jpg").exists());

        row(contact.listview, 2).performClick();
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null);
        assertEquals("客服码已复制到剪贴板。", AppRun.toast());
        String code = ((ClipboardManager) contact.getSystemService(Context.CLIPBOARD_SERVICE)).getPrimaryClip().getItemAt(0).getText().toString();
        // The copied code must be exactly six digits, and the same code is shown in row 2.
        assertTrue(code.matches("\\d{6}"));
        assertEquals(code, text(row(contact.listview, 2), R.id.tv2));

        contact.llReport.performClick();
        // The report text appears only after a server answer, hence the wait before reading it.
        AppRun.waitFor(() -> contact.tvReport.getVisibility() == View.VISIBLE);
        assertTrue(contact.tvReport.getText().toString().contains("服务码"));
        row(contact.listview, 0).performClick();
        assertEquals(AboutUsActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        row(contact.listview, 1).performClick();
        // Row 1 falls back to this toast because the WeChat customer chat cannot be opened here.
        assertEquals("当前微信版本不支持微信客服，请扫码或搜索关注微信公众号。", AppRun.toast());
    }

    @Test
    public void clearingDeletesEveryFileAndLeavesTheFolders() throws Exception {
        server = AppRun.server(AppRun.data());
        AppRun.signIn();
        ClearActivity clear = open(ClearActivity.class);
        File code = new File(clear.getFilesDir(), "img_appqcode.jpg");
        File folder = new File(clear.getFilesDir(), "app");
        // A nested folder and a file inside it show that clearing removes files at every depth but
        // keeps the folders.
        folder.mkdirs();
        Files.write(code.toPath(), new byte[]{1});
        Files.write(new File(folder, "icon.png").toPath(), new byte[]{1});

        clear.findViewById(R.id.ll1).performClick();
        press(R.id.dialog_generic_btn_button1);
        // Deletion finishes after the confirm returns, so the test waits for the first file to go.
        AppRun.waitFor(() -> !code.exists());
        assertFalse(new File(folder, "icon.png").exists());
        assertTrue(folder.isDirectory());
        // Deleting a path that does not exist must not throw; no assertion follows.
        clear.deleteFile(new File(clear.getFilesDir(), "gone"));
    }

    @Test
    public void anUpdateOfferDownloadsTheFileAndHandsItToTheInstaller() throws Exception {
        JSONObject data = AppRun.data();
        // The update triple [type, text, apk file] that LessonServer.login copies into cells 4 to
        // 6 of its reply.
        data.put("update", JSONArray.parseArray("[1, \"发现新版本 1.5.06\", \"czyyyft-1.5.06.apk\"]"));
        server = AppRun.server(data);
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertEquals("发现新版本 1.5.06", text(ShadowDialog.getLatestDialog().findViewById(R.id.tvDetail).getRootView(), R.id.tvDetail));
        press(R.id.dialog_generic_btn_button1);
        Intent install = AppRun.nextStarted();
        // The downloaded apk goes to the installer through the app's file provider under the
        // download path.
        assertEquals("application/vnd.android.package-archive", install.getType());
        assertEquals("content://com.brineria.czyyyft.fileprovider/download/czyyyft-1.5.06.apk", install.getDataString());
        // 187 bytes is the size of the file that the server's /media call sends from its media
        // folder for this name.
        assertEquals(187, new File(login.getExternalFilesDir("Download"), "czyyyft-1.5.06.apk").length());
    }

    @Test
    public void laterGoesOnToTheMainScreenAndAnOldUsersNewerVersionOffersItsLink() throws Exception {
        JSONObject data = AppRun.data();
        data.put("update", JSONArray.parseArray("[1, \"发现新版本 1.5.06\", \"czyyyft-1.5.06.apk\"]"));
        server = AppRun.server(data);
        Robolectric.buildActivity(LoginActivity.class).setup();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // The third button declines the offer, and the flow continues to MainActivity.
        press(R.id.dialog_generic_btn_button3);
        assertEquals(MainActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        server.stop();

        data = AppRun.device("{\"old\": 1}");
        // Changes the status field of the reply to the version call, which this old-device data is
        // sent.
        data.getJSONObject("version").put("status", 105006);
        server = AppRun.server(data);
        // Clears the first test half's dialog so the wait below sees only the new one.
        ShadowDialog.reset();
        Robolectric.buildActivity(LoginActivity.class).setup();
        AppRun.waitFor(() -> ShadowDialog.getLatestDialog() != null);
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.dialog_generic_btn_button1));
        press(R.id.dialog_generic_btn_button1);
        Intent link = AppRun.nextStarted();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals("http://files.example/media?&filename=app.apk", link.getDataString());
    }
}
