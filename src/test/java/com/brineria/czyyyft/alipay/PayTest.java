/*
 * Exercises the activation and login-again screens against a local lesson server. Each test first
 * signs in through the launcher, on the shipped data or on a copy with device flags, and clears
 * the sign-in toasts. It then opens a screen and checks its texts, the toast each pay or login
 * button leads to, and the screen each link starts. Replies from the pay and login SDK are built
 * by hand and passed to the entry activities' onResp. Orders are checked through the server's
 * replies, and the stored book status stays "0" except where the stored book row is marked
 * enabled.
 */
package com.brineria.czyyyft.alipay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.brineria.czyyyft.AppRun;
import com.brineria.czyyyft.LoginActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import com.brineria.czyyyft.user.ReloginActivity;
import com.brineria.czyyyft.user.UserXieyiActivity;
import com.brineria.czyyyft.user.UserYinsiActivity;
import com.brineria.czyyyft.wxapi.WXEntryActivity;
import com.brineria.czyyyft.wxapi.WXPayEntryActivity;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelpay.PayResp;

import java.time.Duration;

import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import app.book.row.Row;
import app.common.json.JsonUtils;
import app.device.AppPrefs;
import app.pay.dialog.PayRecordDialog;
import lessonserver.LessonServer;

/**
 * Activation and login again from the launcher: every pay way ends unpaid, as the server answers,
 * and the book stays locked.
 */
@RunWith(RobolectricTestRunner.class)
public class PayTest {
    private LessonServer server;

    @After
    public void stopServer() {
        server.stop();
    }

    private void signIn(JSONObject data) throws Exception {
        server = AppRun.server(data);
        AppRun.signIn();
        // Resetting the toasts drops the ones left by sign-in, so the waits below see only toasts
        // from the screen under test.
        ShadowToast.reset();
    }

    private static <T extends android.app.Activity> T open(Class<T> screen) throws Exception {
        return AppRun.open(new Intent(RuntimeEnvironment.getApplication(), screen));
    }

    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /** Waits for the toast with this text. */
    private static void toast(String text) {
        // The null check comes first because AppRun.toast reads the latest toast's view and would
        // throw when there is none.
        AppRun.waitFor(() -> ShadowToast.getLatestToast() != null && text.equals(AppRun.toast()));
    }

    private static String bookStatus() {
        return AppPrefs.getBookStatus(RuntimeEnvironment.getApplication());
    }

    @Test
    public void theActivationScreenShowsTheBookAndEveryPayWayEndsUnpaid() throws Exception {
        signIn(AppRun.data());
        PayDemoActivity pay = open(PayDemoActivity.class);
        View screen = pay.getWindow().getDecorView();
        // tv4 fills only once the price has arrived, so an empty tv4 means the screen is still
        // loading.
        AppRun.waitFor(() -> text(screen, R.id.tv4).length() > 0);
        assertEquals("初中英语语法 视频课堂版 ", text(screen, R.id.tvfeaturetitle));
        TextView list = pay.findViewById(R.id.tv3);
        assertEquals("定价：￥39.00", list.getText().toString());
        // The list price is drawn struck through. Only that flag bit is tested, so other paint
        // flags do not matter.
        assertTrue((list.getPaint().getFlags() & Paint.STRIKE_THRU_TEXT_FLAG) != 0);
        assertEquals("￥19.00", text(screen, R.id.tv4));
        assertEquals("一次激活，长期有效", text(screen, R.id.tvfeature4));
        assertEquals(View.GONE, pay.findViewById(R.id.llfeature5).getVisibility());
        assertEquals("扫码支付", text(screen, R.id.bt6));

        // bt1, bt4 and bt6 are the three pay ways. The first two end on a toast, while the third
        // starts the scan screen.
        pay.findViewById(R.id.bt1).performClick();
        toast("您取消了支付");
        pay.findViewById(R.id.bt4).performClick();
        toast("您尚未安装微信，请安装微信后再试。");
        pay.findViewById(R.id.bt6).performClick();
        assertEquals(PayByQrcodeActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        // None of the three attempts moves the stored status off "0".
        assertEquals("0", bookStatus());
        // Reply code 120 lists this device's orders. There are two, and the first has a trade
        // number starting with the prefix built from user 1001 and book 125.
        JSONArray orders = (JSONArray) AppRun.reply(120, api -> api.loadPays());
        assertEquals(2, orders.length());
        assertTrue(orders.optJSONArray(0).optString(0).startsWith("U1001B125A"));
    }

    @Test
    public void aBookStoredAsPaidShowsActivatedAndOffersTheStoreRating() throws Exception {
        signIn(AppRun.data());
        // The stored book row is read, marked enabled and written back, so the screen sees the
        // book as paid without any trade.
        Row book = JsonUtils.fromJson(AppPrefs.getBook(RuntimeEnvironment.getApplication()), Row.class);
        book.setEnabled(true);
        AppPrefs.setBook(RuntimeEnvironment.getApplication(), JsonUtils.toJson(book));
        PayDemoActivity pay = open(PayDemoActivity.class);
        View screen = pay.getWindow().getDecorView();
        // The activated label shows the screen has read the stored row; only then is the status
        // expected to be "1".
        AppRun.waitFor(() -> text(screen, R.id.bt1).equals("已激活"));
        assertEquals("1", bookStatus());
        assertEquals(View.GONE, pay.findViewById(R.id.bt4).getVisibility());
        pay.findViewById(R.id.bt1).performClick();
        toast("本用户已经购买此书，请勿重复购买。");
        pay.findViewById(R.id.bt6).performClick();
        // In the activated state bt6 opens the store page for the app's package instead of the
        // scan screen.
        assertEquals("market://details?id=com.brineria.czyyyft", AppRun.nextStarted().getDataString());
    }

    @Test
    public void anOldUserPaysThroughTheOldApiAndAnUnpaidTradeLeavesTheBookLocked() throws Exception {
        signIn(AppRun.device("{\"old\": 1}"));
        // The controller is kept so that pause and resume can be driven on this same screen later.
        ActivityController<PayDemoActivity> controller = Robolectric.buildActivity(PayDemoActivity.class).setup();
        PayDemoActivity pay = controller.get();
        // On the old-user route the price has no currency sign, and the list price label uses a
        // plain colon.
        AppRun.waitFor(() -> text(pay.getWindow().getDecorView(), R.id.tv4).equals("19.00"));
        assertEquals("定价:39.00", text(pay.getWindow().getDecorView(), R.id.tv3));

        pay.findViewById(R.id.bt4).performClick();
        // Each pay way stores its own trade number, ending in "wx" or "ali". The later way
        // replaces the earlier number, as the check after bt1 shows.
        AppRun.waitFor(() -> AppPrefs.getOutTradeNo(pay).endsWith("wx"));
        pay.findViewById(R.id.bt1).performClick();
        toast("您取消了支付");
        assertTrue(AppPrefs.getOutTradeNo(pay).endsWith("ali"));

        // After the pause and resume, half a second of wall time and one second of looper clock
        // let any work started on resume finish. The book still reads "0" and the screen stays
        // open.
        controller.pause().resume();
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("0", bookStatus());
        assertTrue(!pay.isFinishing());
    }

    @Test
    public void thePayByQrScreenShowsBothCodesReusesThemAndQueriesEachTrade() throws Exception {
        signIn(AppRun.data());
        PayByQrcodeActivity qr = open(PayByQrcodeActivity.class);
        // The test waits for iv2 to get its image; iv holds the other code as a bitmap 300 pixels
        // wide.
        AppRun.waitFor(() -> ((ImageView) qr.findViewById(R.id.iv2)).getDrawable() != null);
        Bitmap wx = ((BitmapDrawable) ((ImageView) qr.findViewById(R.id.iv)).getDrawable()).getBitmap();
        assertEquals(300, wx.getWidth());
        // Opening the screen created a trade, kept in memory, whose number carries the user 1001
        // and book 125 prefix.
        assertTrue(MyApplication.user.wxTradeNo.startsWith("U1001B125A"));
        String aliTrade = MyApplication.user.aliTradeNo;

        PayByQrcodeActivity again = open(PayByQrcodeActivity.class);
        // The second screen shows the very same bitmap and leaves the stored trade unchanged, so
        // the codes and trades are reused rather than made anew.
        assertSame(wx, ((BitmapDrawable) ((ImageView) again.findViewById(R.id.iv)).getDrawable()).getBitmap());
        assertEquals(aliTrade, MyApplication.user.aliTradeNo);

        again.findViewById(R.id.bt2).performClick();
        toast("支付未成功，请稍后再试。");
        // With the trade number emptied, bt1 has no trade to query and ends on a toast of its own,
        // unlike bt2's unpaid answer.
        MyApplication.user.wxTradeNo = "";
        again.findViewById(R.id.bt1).performClick();
        toast("没有付款信息！");
        assertEquals("0", bookStatus());
    }

    @Test
    public void theWeChatPayReplyQueriesTheOrderAndShowsItUnpaid() throws Exception {
        signIn(AppRun.data());
        WXPayEntryActivity cancelled = open(WXPayEntryActivity.class);
        PayResp failed = new PayResp();
        // In the SDK, errCode -2 is the cancel code; the entry activity simply finishes.
        failed.errCode = -2;
        cancelled.onResp(failed);
        assertTrue(cancelled.isFinishing());

        WXPayEntryActivity result = open(WXPayEntryActivity.class);
        PayResp paid = new PayResp();
        // errCode 0 reports success, yet after two seconds of clock the toast shows a problem with
        // the payment and the book stays locked.
        paid.errCode = 0;
        result.onResp(paid);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        toast("支付出现问题，请稍后再试。");
        assertEquals("0", bookStatus());
    }

    @Test
    public void loginAgainTriesEachWayAndTheLinksOpenTheirPages() throws Exception {
        signIn(AppRun.data());
        ReloginActivity relogin = open(ReloginActivity.class);
        View screen = relogin.getWindow().getDecorView();
        // tvInfo fills only after the screen has loaded, so the wait keeps the text check below
        // from reading an empty view.
        AppRun.waitFor(() -> text(screen, R.id.tvInfo).length() > 0);
        assertEquals("登录后可找回您在其他设备上的付费记录。", text(screen, R.id.tvInfo));

        ((RadioButton) relogin.findViewById(R.id.rbWX)).setChecked(true);
        relogin.findViewById(R.id.btLogin).performClick();
        toast("微信客户端未安装，请确认");
        // No WeChat client exists under Robolectric, so the login stops at the toast and the
        // screen's dialog is closed again. A state starting with ReLogin is already stored to
        // match the reply later.
        assertTrue(!relogin.dialog.isShowing());
        assertTrue(MyApplication.user.wxState.startsWith("ReLogin"));
        relogin.findViewById(R.id.tvCodeLogin).performClick();
        // The wait is for a dialog that already contains the QR image view, since an earlier
        // dialog could be the latest one before the code dialog appears.
        AppRun.waitFor(() -> org.robolectric.shadows.ShadowDialog.getLatestDialog() != null
                && org.robolectric.shadows.ShadowDialog.getLatestDialog().findViewById(R.id.ivQRCode) != null);
        android.app.Dialog code = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(code.isShowing());
        code.findViewById(R.id.btClose).performClick();
        assertTrue(!code.isShowing());

        ((RadioButton) relogin.findViewById(R.id.rbALI)).setChecked(true);
        relogin.findViewById(R.id.btLogin).performClick();
        toast("支付宝未能正常授权！");

        // The policy text holds two clickable spans: the first starts UserXieyiActivity, the
        // second UserYinsiActivity.
        Spanned policy = (Spanned) ((TextView) relogin.findViewById(R.id.tvPolicy)).getText();
        ClickableSpan[] links = policy.getSpans(0, policy.length(), ClickableSpan.class);
        links[0].onClick(relogin.findViewById(R.id.tvPolicy));
        assertEquals(UserXieyiActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        links[1].onClick(relogin.findViewById(R.id.tvPolicy));
        assertEquals(UserYinsiActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
    }

    @Test
    public void aPaidRecordCanBePickedAndSignsInAsThatUserAndBook() throws Exception {
        signIn(AppRun.data());
        ReloginActivity relogin = open(ReloginActivity.class);
        // an account that paid for book 126 on another device, as a 122 reply lists it
        JSONArray records = new JSONArray("[[7, 2002, 126, \"初中英语语法练习\", \"七年级\", \"2026-01-02 10:00:00\", \"other-device\", 1, \"\"]]");
        PayRecordDialog dialog = new PayRecordDialog(relogin, records);
        dialog.showDialog();
        android.app.Dialog shown = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        ListView list = shown.findViewById(R.id.lvPayBook);
        // The record sits at adapter position 1, not 0. Its day cell shows only the date part of
        // the record's time.
        assertEquals("2026-01-02", text(list.getAdapter().getView(1, null, list), R.id.tvDay));
        // Clicking that row picks the record. btLogin then signs in as its user 2002 and book 126
        // and starts the login screen again.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        shown.findViewById(R.id.btLogin).performClick();
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertEquals(2002, MyApplication.user.userId);
        assertEquals(126, MyApplication.user.curBook);
        assertNotNull(AppPrefs.getUser(relogin));
    }

    @Test
    public void weChatLoginAndShareRepliesReachTheirEnds() throws Exception {
        signIn(AppRun.data());
        ReloginActivity relogin = open(ReloginActivity.class);
        ((RadioButton) relogin.findViewById(R.id.rbWX)).setChecked(true);
        relogin.findViewById(R.id.btLogin).performClick();

        WXEntryActivity entry = open(WXEntryActivity.class);
        SendAuth.Resp wrongState = new SendAuth.Resp();
        wrongState.errCode = 0;
        // A state that differs from the one stored in MyApplication.user.wxState is rejected with
        // a toast and goes no further.
        wrongState.state = "ReLoginother";
        entry.onResp(wrongState);
        toast("微信验证失败。");

        SendAuth.Resp login = new SendAuth.Resp();
        login.errCode = 0;
        // The matching state together with a code signs in. The server reports no payment, so a
        // toast says the app will be used as a guest, the login screen starts again and the
        // login-again screen finishes.
        login.state = MyApplication.user.wxState;
        login.code = "wxcode";
        entry.onResp(login);
        toast("登录成功。您还没有付费，将以访客（Guest）身份使用App。");
        assertEquals(LoginActivity.class.getName(), AppRun.nextStarted().getComponent().getClassName());
        assertTrue(relogin.isFinishing());

        WXEntryActivity share = open(WXEntryActivity.class);
        SendMessageToWX.Resp shared = new SendMessageToWX.Resp();
        shared.errCode = 0;
        // A share reply with errCode 0 ends on its own toast and finishes the entry activity.
        share.onResp(shared);
        toast("分享成功");
        assertTrue(share.isFinishing());
    }
}
