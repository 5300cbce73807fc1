/*
 * Runs the purchase screen for a book: it loads the book from the server, shows its price and
 * feature lines, and lets the user pay through the Alipay SDK, the WeChat SDK or a QR-code screen.
 * Each server call is answered on one of several main-thread Handlers, chosen by which handler is
 * passed to ServerApi.getInstance. Old users (myuser.oldUser) take the classBook path: list load,
 * init, status check, then order creation. Other users take the thisBook path through bookHandler
 * case 106. Paid orders are confirmed with the server; on success the app finishes every activity
 * and restarts at LoginActivity.
 */
package com.brineria.czyyyft.alipay;

import com.brineria.czyyyft.DataSave;
import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Paint;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.LoginActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;

import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.common.json.JsonUtils;
import app.core.feature.alipay.AuthResult;
import app.core.feature.alipay.PayResult;
import app.book.row.Row;
import app.pay.dialog.EnabledFlag;
import app.network.api.ServerApi;
import app.core.feature.ui.DialogFactory;
import app.wxpay.WxOrder;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import app.device.DeviceUtils;
import app.core.feature.entity.PageInfo;
import com.gyf.immersionbar.ImmersionBar;

@ContentView(R.layout.activity_pay_main)
public class PayDemoActivity extends BaseActivity {

	@ViewInject(R.id.title_tv)
	private TextView title_tv;
	@ViewInject(R.id.left_ll)
	private LinearLayout left_ll;
	@ViewInject(R.id.tvfeaturetitle)
	private TextView tvfeaturetitle;
	@ViewInject(R.id.llfeature1)
	private LinearLayout llfeature1;
	@ViewInject(R.id.tvfeature1)
	private TextView tvfeature1;
	@ViewInject(R.id.llfeature2)
	private LinearLayout llfeature2;
	@ViewInject(R.id.tvfeature2)
	private TextView tvfeature2;
	@ViewInject(R.id.llfeature3)
	private LinearLayout llfeature3;
	@ViewInject(R.id.tvfeature3)
	private TextView tvfeature3;
	@ViewInject(R.id.llfeature4)
	private LinearLayout llfeature4;
	@ViewInject(R.id.tvfeature4)
	private TextView tvfeature4;
	@ViewInject(R.id.llfeature5)
	private LinearLayout llfeature5;
	@ViewInject(R.id.tvfeature5)
	private TextView tvfeature5;
	@ViewInject(R.id.bt1)
	private Button bt1;
	@ViewInject(R.id.bt4)
	private Button bt4;
	@ViewInject(R.id.price_ll)
	private LinearLayout price_ll;
	@ViewInject(R.id.bt6)
	private Button bt6;

	@ViewInject(R.id.tv1)
	private TextView tv1;
	@ViewInject(R.id.tv2)
	private TextView tv2;
	@ViewInject(R.id.tv3)
	private TextView tv3;
	@ViewInject(R.id.tv4)
	private TextView tv4;
	@ViewInject(R.id.tv5)
	private TextView tv5;

	/**
	 * Order returned in payHandler case 9; mHandler reads its out-trade number when it confirms an
	 * old user's payment.
	 */
	private WxOrder paymian;
	/**
	 * Set only by bookHandler case 1, on the old-user path; onResume, init, payHandler2 and the
	 * -14 status branch read it, and onResume and payHandler2 skip their work while it is null.
	 */
	private Row classBook;
	/**
	 * Set only by bookHandler case 106; the bt1, bt4 and bt6 listeners attached there read it on
	 * each click.
	 */
	private Row thisBook;

	/**
	 * Built by genPayReq and sent by sendPayReq; the request built in payHandler case 109 is a
	 * separate local variable.
	 */
	public PayReq req;
	public IWXAPI msgApi;

	/**
	 * Message codes that the pay and auth worker threads post to mHandler.
	 */
	private static final int SDK_PAY_FLAG = 1;
	private static final int SDK_AUTH_FLAG = 2;

	@SuppressLint("HandlerLeak")
	private final Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case SDK_PAY_FLAG: {
				@SuppressWarnings("unchecked")
				PayResult payResult = new PayResult((Map<String, String>) msg.obj);
				String resultInfo = payResult.getResult();
				String resultStatus = payResult.getResultStatus();
				// 判断resultStatus 为9000则代表支付成功
				if (TextUtils.equals(resultStatus, "9000")) {
					// 延时后向服务端确认订单状态
					dialog2 = showWaitDialog("支付结果确认中...", false, null);
					Handler d = new Handler();
					// After 3000 ms the order is checked with the server. Old users query by the
					// out-trade number in paymian, other users by myuser.curBook; both replies go
					// to activeHandler3.
					d.postDelayed(new Runnable() {
						@Override
						public void run() {
							if (dialog2 != null && dialog2.isShowing()) {
								dialog2.dismiss();
							}
							if (myuser.oldUser) {
								ServerApi.getInstance(activeHandler3).queryWxOrderV3(
										AppPrefs.getUserId(PayDemoActivity.this), classBook.getNote(), "112", paymian.getOutTradeNo());
							} else {
								ServerApi.getInstance(activeHandler3).queryAliPay(
										myuser.curBook);
							}
						}
					}, 3000);
				} else {
					// Any status other than the one checked above lands here, so failures also
					// show the cancel message.
					ToastUtil.showError("您取消了支付");
				}
				break;
			}
			case SDK_AUTH_FLAG: {
				@SuppressWarnings("unchecked")
				AuthResult authResult = new AuthResult((Map<String, String>) msg.obj, true);
				String resultStatus = authResult.getResultStatus();

				// resultStatus 为“9000”且result_code 为“200”则代表授权成功
				if (TextUtils.equals(resultStatus, "9000") && TextUtils.equals(authResult.getResultCode(), "200")) {
				    String result = getString(R.string.auth_success) + authResult;
					showAlert(PayDemoActivity.this, result);
				} else {
					// 其他状态值则为授权失败
				    String result = getString(R.string.auth_failed) + authResult;
					showAlert(PayDemoActivity.this, result);

				}
				break;
			}
			default:
				break;
			}
		}

	};
	private Dialog dialog2;

	@Override
	public void initImmersionBar() {
		ImmersionBar bar = ImmersionBar.with(this);
		bar.titleBarMarginTop(R.id.toolbar);
		bar.statusBarDarkFont(true);
		bar.init();
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		// Registers the WeChat API with DataSave.wx_app_id, hides the feature texts and starts the
		// book load behind a wait dialog that bookHandler dismisses. Old users load their book
		// list (case 1). Other users load details for myuser.curBook (case 106). If curBook is 0
		// or less, no request is sent and an error is shown at once.
		super.onCreate(savedInstanceState);
		// Made here: the SDK needs the screen's context, which a field initializer does not have yet.
		msgApi = WXAPIFactory.createWXAPI(this, null);
		msgApi.registerApp(DataSave.wx_app_id);
		title_tv.setText("APP激活");
		dialog = showWaitDialog("数据加载中...", false, null);
		// INVISIBLE keeps the rows' space in the layout until bookHandler fills them.
		tvfeature1.setVisibility(View.INVISIBLE);
		tvfeature2.setVisibility(View.INVISIBLE);
		tvfeature3.setVisibility(View.INVISIBLE);
		tvfeature4.setVisibility(View.INVISIBLE);
		tvfeature5.setVisibility(View.INVISIBLE);

		if (myuser.oldUser) {
			ServerApi.getInstance(bookHandler).loadBooks(AppPrefs.getUserId(this), "", "","112");
		} else {
			if (myuser.curBook > 0) {
				ServerApi.getInstance(bookHandler).loadBookDetail(String.valueOf(myuser.curBook));
			} else {
				dialog.dismiss();
				ToastUtil.showError("书本信息无效，请退出App后重试。");
			}
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// classBook is non-null only on the old-user path, so only that path checks again here.
		if (classBook != null) {
			if (classBook.isEnabled()) {
				AppPrefs.setBookStatus(PayDemoActivity.this, "1");
			} else if (myuser.oldUser) {
				if (!AppPrefs.getBookStatus(PayDemoActivity.this).equals("1")) {
					// A stored out-trade number means an order was created earlier, in payHandler
					// case 9 or payHandler2 case 24. A number containing "ali" is checked with
					// queryWxOrderV3 and answered on activeHandler3; any other number uses
					// queryWxOrder and activeHandler.
					if (AppPrefs.getOutTradeNo(this).length() > 0) {
						if (AppPrefs.getOutTradeNo(this).contains("ali")) {
							ServerApi.getInstance(activeHandler3).queryWxOrderV3(AppPrefs.getUserId(this),
									classBook.getNote(), "112", AppPrefs.getOutTradeNo(this));
						} else {
							ServerApi.getInstance(activeHandler).queryWxOrder(AppPrefs.getUserId(this),
									classBook.getNote(), "112", AppPrefs.getOutTradeNo(this));
						}
					}
				}
			}
		}

		// The flag is set when the user chooses to rate in the market after paying, so coming back
		// from the market leads to login after 1 s.
		if (AppPrefs.getShouldGoLogin(this) == 1) {
			gotoLoginActivity(1000);
		}
	}

	/**
	 * call alipay sdk pay. 调用SDK支付
	 * 
	 */
	public void payV2(final String orderInfo) {
		// PayTask.payV2 blocks until the payment UI finishes, so it runs on a new thread. Its
		// result map is posted to mHandler as SDK_PAY_FLAG.
		Runnable payRunnable = new Runnable() {

			@Override
			public void run() {
				PayTask alipay = new PayTask(PayDemoActivity.this);
				Map<String, String> result = alipay.payV2(orderInfo, true);
				// Logs the full result map under the tag "msp".
				Log.i("msp", result.toString());

				Message msg = new Message();
				msg.what = SDK_PAY_FLAG;
				msg.obj = result;
				mHandler.sendMessage(msg);
			}
		};

		// 必须异步调用
		Thread payThread = new Thread(payRunnable);
		payThread.start();
	}

	@Override
	public void setListener() {
		// Old users whose stored status is "1" get a greyed bt1, a hidden bt4 and no pay
		// listeners. Old users who have not paid get order-creation listeners. Other users get
		// their button listeners later, in bookHandler case 106. The back row finishes the screen
		// for everyone.
		super.setListener();
		if (myuser.oldUser) {
			if (AppPrefs.getBookStatus(this).equals("1")) {
				bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
				bt1.setText("已激活");
				bt4.setVisibility(View.GONE);
			} else {
				bt1.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Uses the book id stored by bookHandler case 1. The reply goes to
						// payHandler, while bt4's order goes to payHandler2.
						ServerApi.getInstance(payHandler).createWxOrderV3(AppPrefs.getUserId(PayDemoActivity.this),AppPrefs.getBookId(PayDemoActivity.this), "112");
					}
				});

				bt4.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						ServerApi.getInstance(payHandler2).createWxOrder(AppPrefs.getUserId(PayDemoActivity.this), AppPrefs.getBookId(PayDemoActivity.this), "112");
					}
				});
			}
		}

		left_ll.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finish();
			}
		});
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 *            应用上下文
	 * @param message
	 *            提示消息
	 */
	private static void showAlert(Context context, String message) {
		// Same as the three-argument form with no dismiss listener.
		showAlert(context, message, null);
	}

	/**
	 * 显示提示对话框
	 * 
	 * @param context
	 *            应用上下文
	 * @param message
	 *            提示消息
	 */
	private static void showAlert(Context context, String message, DialogInterface.OnDismissListener onDismiss) {
		// The confirm button has a null listener, so pressing it only closes the dialog.
		new AlertDialog.Builder(context).setMessage(message).setPositiveButton(R.string.confirm, null)
				.setOnDismissListener(onDismiss).show();
	}

	/**
	 * Handles book loading. The wait dialog from onCreate is dismissed for every message before
	 * the code is checked.
	 */
	public Handler bookHandler = new Handler(Looper.getMainLooper()) {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}
			JSONArray js;
			dialog.dismiss();
			switch (msg.what) {
				case 1:
					List<Row> thislist = (List<Row>) msg.obj;
					// Only a list of exactly one row is accepted; an empty or longer list leaves
					// classBook null and shows nothing.
					if (thislist.size() == 1) {
						classBook = thislist.get(0);
						// The row is cached as JSON and its note is saved as the book id, which
						// setListener's listeners send later; init then fills the price views.
						AppPrefs.setBook(PayDemoActivity.this,JsonUtils.toJson(classBook));
						AppPrefs.setBookId(getBaseContext(), classBook.getNote());
						init();
					}
					break;
				// Array positions: 0 is the note, saved as the book id; 1 and 2 are list and sale
				// prices in hundredths; 3 is HTML text; 4 holds the feature lines; 5 is the paid
				// amount; 6 and 7 are the purchase and end dates.
				case 106:
					js = (JSONArray) msg.obj;
					if (js != null) {
						// A first element of 0, or a missing or non-numeric one (optInt returns
						// the default 0), counts as failure.
						if (js.optInt(0, 0) == 0) {
							ToastUtil.showError("获取书本信息失败！");
						} else {
							tvfeature1.setVisibility(View.VISIBLE);
							tvfeature2.setVisibility(View.VISIBLE);
							tvfeature3.setVisibility(View.VISIBLE);
							tvfeature4.setVisibility(View.VISIBLE);
							tvfeature5.setVisibility(View.VISIBLE);
							// Starts from the cached row so that fields this array does not carry
							// (extra, unit, memo) keep their cached values.
							thisBook = JsonUtils.fromJson(AppPrefs.getBook(PayDemoActivity.this), Row.class);
							if (thisBook == null) {
								thisBook = new Row();
							}
							thisBook.setNote(js.optString(0, "0"));
							thisBook.setGroup(js.optString(1, "0"));
							// A missing sale price becomes "9999", which is shown below as ￥99.99.
							thisBook.setKey(js.optString(2, "9999"));
							thisBook.setKind(js.optString(3, ""));
							thisBook.setName(js.optString(4, ""));
							int note = js.optInt(5, -1);
							String created = js.optString(6, "");
							String enddate = js.optString(7, "");
							// A paid amount of 0 or more marks the book as bought and replaces the
							// feature text with a four-line summary, for example 1990 shown as
							// ￥19.90. A missing amount (-1) leaves the cached enabled flag
							// unchanged.
							if (note >= 0) {
								thisBook.setName(String.format(Locale.getDefault(),"本书您已购买。\r\n支付金额：￥%.2f\r\n支付时间：%s\r\n有效日期：%s", note / 100.0, created, enddate));
								thisBook.setEnabled(true);
							}
							// Written from the enabled flag, so a row cached as enabled keeps
							// status "1" even when position 5 is missing.
							AppPrefs.setBookStatus(PayDemoActivity.this, thisBook.isEnabled() ? "1" : "0");
							AppPrefs.setBook(PayDemoActivity.this,JsonUtils.toJson(thisBook));
							AppPrefs.setBookId(PayDemoActivity.this,thisBook.getNote());

							String classname = thisBook.getExtra() + " " + thisBook.getUnit() + " " + thisBook.getMemo();
							tvfeaturetitle.setText(classname);
							tv1.setVisibility(View.GONE);
							tv2.setVisibility(View.GONE);
							// The list price is struck through only when it exceeds the sale price
							// by 50 or more hundredths. For example, group 3000 and key 1990 give
							// 3000 > 2039, so ￥30.00 is shown; group 2000 gives 2000 > 2039 false,
							// so it is hidden.
							if (Integer.parseInt(thisBook.getGroup()) > Integer.parseInt(thisBook.getKey()) + 49) {
								tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
								tv3.setText(String.format(Locale.getDefault(),"定价：￥%.2f",Float.parseFloat(thisBook.getGroup()) / 100.0));
								tv3.setVisibility(View.VISIBLE);
							} else {
								tv3.setVisibility(View.GONE);
							}
							// Sale price in hundredths, for example "1990" becomes ￥19.90.
							tv4.setText(String.format(Locale.getDefault(),"￥%.2f",Float.parseFloat(thisBook.getKey()) / 100.0));
							if (thisBook.getKind() != null) {
								tv5.setText(Html.fromHtml(thisBook.getKind()));
							}
							// The first five CRLF-separated lines fill the five rows, and rows
							// beyond the line count are hidden. The purchase summary splits into
							// four lines, so rows 1–4 show and row 5 hides. An empty name still
							// gives one empty line.
							String[] books = thisBook.getName().split("\r\n");
							if (books.length > 0) {
								llfeature1.setVisibility(View.VISIBLE);
								tvfeature1.setText(books[0]);
							} else {
								llfeature1.setVisibility(View.GONE);
							}
							if (books.length > 1) {
								llfeature2.setVisibility(View.VISIBLE);
								tvfeature2.setText(books[1]);
							} else {
								llfeature2.setVisibility(View.GONE);
							}
							if (books.length > 2) {
								llfeature3.setVisibility(View.VISIBLE);
								tvfeature3.setText(books[2]);
							} else {
								llfeature3.setVisibility(View.GONE);
							}
							if (books.length > 3) {
								llfeature4.setVisibility(View.VISIBLE);
								tvfeature4.setText(books[3]);
							} else {
								llfeature4.setVisibility(View.GONE);
							}
							if (books.length > 4) {
								llfeature5.setVisibility(View.VISIBLE);
								tvfeature5.setText(books[4]);
							} else {
								llfeature5.setVisibility(View.GONE);
							}

							// For a bought book, bt6 becomes a rating button and the price block
							// is hidden; otherwise bt6 opens QR payment.
							if (AppPrefs.getBookStatus(PayDemoActivity.this).equals("1") || thisBook.isEnabled()) {
								bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
								bt1.setText("已激活");
								bt4.setVisibility(View.GONE);
								bt6.setText("打分支持");
								price_ll.setVisibility(View.GONE);
							} else {
								bt6.setText("扫码支付");
								price_ll.setVisibility(View.VISIBLE);
							}
							// Each listener checks the purchase status again at click time,
							// because activeHandler3 or bookStatusHander may write "1" after this
							// message. bt1 sends requestPay with 1 and bt4 with 0; both replies go
							// to payHandler.
							bt1.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									if (AppPrefs.getBookStatus(PayDemoActivity.this).equals("1") || thisBook.isEnabled()) {
										ToastUtil.showError("本用户已经购买此书，请勿重复购买。");
									} else {
										ServerApi.getInstance(payHandler).requestPay(1, thisBook.getNote(), thisBook.getKey());
									}
								}
							});

							bt4.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View view) {
									if (AppPrefs.getBookStatus(PayDemoActivity.this).equals("1") || thisBook.isEnabled()) {
										ToastUtil.showError("本用户已经购买此书，请勿重复购买。");
									} else {
										ServerApi.getInstance(payHandler).requestPay(0, thisBook.getNote(), thisBook.getKey());
									}
								}
							});

							bt6.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View arg0) {
									// Which action bt6 takes depends on the label set above, not
									// on a separate flag.
									String buttonText = bt6.getText().toString();
									if ("扫码支付".equals(buttonText)) {
										if (AppPrefs.getBookStatus(PayDemoActivity.this).equals("1") || thisBook.isEnabled()) {
											ToastUtil.showError("本用户已经购买此书，请勿重复购买。");
										} else {
											Intent intent = new Intent(PayDemoActivity.this, PayByQrcodeActivity.class);
											startActivity(intent);
										}
									} else {
										// 打开应用市场
										try
										{
											// If no app can handle the market URI, startActivity
											// throws and the catch shows a toast instead.
											Uri uri = Uri.parse("market://details?id=com.brineria.czyyyft");
											Intent i = new Intent(Intent.ACTION_VIEW, uri);
											i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
											startActivity(i);
										}
										catch (Exception e2)
										{
											ToastUtil.showError("您的手机没有安装Android应用市场");
											e2.printStackTrace();
										}
									}
								}
							});
						}
					}
					break;
				default:
					// Any other code, including a failed load, ends here with the dialog already
					// dismissed.
					ToastUtil.showError("获取课本失败！");
					break;
			}
		}
	};

	/**
	 * Answers the status request sent from init. Code 14 with an enabled flag marks the book
	 * active and greys the buttons; 14 with a null or disabled flag does nothing. Code -14 stores
	 * "0" and checks any pending order again.
	 */
	public Handler bookStatusHander = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}
			EnabledFlag status;
			switch (msg.what) {
				case 14:
					status = (EnabledFlag) msg.obj;
					if ((status != null) && (status.isEnabled())) {
						AppPrefs.setBookStatus(PayDemoActivity.this,"1");
						bt1.setBackgroundColor(getResources().getColor(R.color.light_gray));
						bt1.setText("已激活");
						bt4.setVisibility(View.GONE);
						price_ll.setVisibility(View.GONE);
					}
					break;
				case -14:
					AppPrefs.setBookStatus(PayDemoActivity.this,"0");
					// Same routing as in onResume: numbers containing "ali" go to activeHandler3,
					// others to activeHandler.
					if (AppPrefs.getOutTradeNo(PayDemoActivity.this).length() > 0) {
						if (AppPrefs.getOutTradeNo(PayDemoActivity.this).contains("ali")) {
							ServerApi.getInstance(activeHandler3).queryWxOrderV3(AppPrefs.getUserId(PayDemoActivity.this), classBook.getNote(), "112", AppPrefs.getOutTradeNo(PayDemoActivity.this));
						} else {
							ServerApi.getInstance(activeHandler).queryWxOrder(AppPrefs.getUserId(PayDemoActivity.this), classBook.getNote(), "112", AppPrefs.getOutTradeNo(PayDemoActivity.this));
						}
					}
					// The listeners are bound again here using classBook's note rather than the
					// book id stored in AppPrefs.
					bt1.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							ServerApi.getInstance(payHandler).createWxOrderV3(AppPrefs.getUserId(PayDemoActivity.this), classBook.getNote(), "112");
						}
					});

					bt4.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View view) {
							ServerApi.getInstance(payHandler2).createWxOrder(AppPrefs.getUserId(PayDemoActivity.this), classBook.getNote(), "112");
						}
					});
					break;
			}
		}
	};

	/**
	 * Receives order-creation and pay-request replies; any unlisted code shows an order error.
	 */
	public Handler payHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String buffer;
			if (msg == null) {
				return;
			}
			switch (msg.what) {
				case 9:
					paymian = (WxOrder) msg.obj;
					// An empty or null order string starts nothing. Otherwise the out-trade number
					// is saved before paying, so onResume and the -14 branch can check the order
					// later.
					if ((paymian.getOrderInfo() != null) && !paymian.getOrderInfo().equals("")) {
						AppPrefs.setOutTradeNo(PayDemoActivity.this, paymian.getOutTradeNo());
						payV2(paymian.getOrderInfo());
					}
					break;
				case 110:
					// 支付宝支付
					JSONArray js = (JSONArray) msg.obj;
					// Position 0 goes to myuser.bgPath and position 1 is the signed order string;
					// a missing order string defaults to "FAIL" and no payment starts.
					String page = js.optString(0, "");
					final String orderInfo = js.optString(1, "FAIL");
					if (!orderInfo.equals("FAIL")) {
						myuser.bgPath = page;
						Runnable payRunnable = new Runnable() {
							@Override
							public void run() {
								PayTask alipay = new PayTask(PayDemoActivity.this);
								Map<String, String> result = alipay.payV2(orderInfo, true);
								Message msg = new Message();
								msg.what = SDK_PAY_FLAG;
								msg.obj = result;
								mHandler.sendMessage(msg);
							}
						};

						// 必须异步调用
						Thread payThread = new Thread(payRunnable);
						payThread.start();
					}
					break;
				// Continues only when position 0 is 0 and position 1 is "success"; any other reply
				// returns silently. Position 2 is stored in bgPath and position 3 holds the
				// payment parameters.
				case 109:
					// 微信支付
					JSONArray ret = (JSONArray) msg.obj;
					int thisorderid = ret.optInt(0, -1);
					String result = ret.optString(1, "");
					if (thisorderid != 0) {
						return;
					} else {
						if (!result.equals("success")) {
							return;
						} else {
							myuser.bgPath = ret.optString(2, "");
						}
					}
					JSONObject obj = ret.optJSONObject(3);
					if (obj == null) {
						return;
					}
					{
						// Both codes default to "SUCCESS" when absent, so only an explicit failure
						// stops the flow, with the server's message or a fixed fallback.
						String return_code = obj.optString("return_code", "SUCCESS");
						String return_msg;
						String result_code;
						String err_code_des;
						if (!return_code.equals("SUCCESS")) {
							return_msg = obj.optString("return_msg", "微信支付调用返回错误。");
							ToastUtil.showError(return_msg);
							return;
						}
						else {
							result_code = obj.optString("result_code", "SUCCESS");
							if (!result_code.equals("SUCCESS")) {
								err_code_des = obj.optString("err_code_des", "微信支付失败。");
								ToastUtil.showError(err_code_des);
								return;
							}
						}

						// Without the WeChat app the request is not sent.
						if (!msgApi.isWXAppInstalled()) {
							ToastUtil.showError("您尚未安装微信，请安装微信后再试。");
							return;
						}

						// A local request built from lowercase keys; unlike genPayReq it takes
						// package from the reply and does not touch the req field.
						PayReq req = new PayReq();
						req.appId = obj.optString("appid");
						req.nonceStr = obj.optString("noncestr");
						req.packageValue = obj.optString("package");
						req.partnerId = obj.optString("partnerid");
						req.prepayId = obj.optString("prepayid");
						req.timeStamp = obj.optString("timestamp");
						req.sign = obj.optString("sign");
						msgApi.sendReq(req);
					}
					break;
				default:
					buffer = "订单异常！";
					ToastUtil.showError(buffer);
					break;
			}
		}
	};

	/**
	 * Receives createWxOrder replies from bt4 on the old-user path. Code 24 saves the out-trade
	 * number and sends the payment, but only while classBook is set; -24 shows an error, and other
	 * codes are ignored.
	 */
	public Handler payHandler2 = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			String buffer;
			if (msg == null) {
				return;
			}
			switch (msg.what) {
				case 24:
					PageInfo pageInfo = (PageInfo) msg.obj;
					if ((classBook != null) && (pageInfo != null)) {
						AppPrefs.setOutTradeNo(PayDemoActivity.this, pageInfo.getOutTradeNo());
						genPayReq(pageInfo);
					}
					break;
				case -24:
					buffer = "订单异常！";
					ToastUtil.showError(buffer);
					break;
			}
		}
	};

	/**
	 * Answers queryWxOrder. Code 45 stores status "1", clears the app-ads preference, finishes
	 * every activity and opens login; any other code shows an error.
	 */
	public Handler activeHandler = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}
			if (msg.what == 45) {
				AppPrefs.setBookStatus(PayDemoActivity.this, "1");
				ToastUtil.showMessage("已成功激活，感谢您的使用！");
				AppPrefs.setAppAds(getApplicationContext(), "");
				MyApplication.getInstance().finishAllActivities();
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			} else {
				ToastUtil.showMessage("支付返回数据出错，请稍后再试。");
			}
		}
	};

	/**
	 * Answers queryAliPay and queryWxOrderV3. Code 10 activates immediately like activeHandler's
	 * 45. Code 108 carries [trade status, ask-rating flag, title, content].
	 */
	public Handler activeHandler3 = new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg == null) {
				return;
			}
			switch (msg.what) {
				case 10:
					AppPrefs.setBookStatus(PayDemoActivity.this, "1");
					ToastUtil.showMessage("已成功激活，感谢您的使用！");
					AppPrefs.setAppAds(getApplicationContext(), "");
					MyApplication.getInstance().finishAllActivities();
					Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
					startActivity(intent);
					break;
				case 108:
					JSONArray js = (JSONArray) msg.obj;
					boolean paid = false;
					int askRating;
					String title;
					String content;
					if (js != null) {
						String tradeStatus = js.optString(0, "");
						askRating = js.optInt(1, 0);
						title = js.optString(2, "");
						content = js.optString(3, "");
						// Any of these three status strings counts as paid.
						if (tradeStatus.equals("TRADE_SUCCESS") || tradeStatus.equals("TRADE_FINISHED") || tradeStatus.equals("SUCCESS")) {
							AppPrefs.setBookStatus(PayDemoActivity.this, "1");
							ToastUtil.showMessage("已成功激活，感谢您的使用！");
							paid = true;
						}
					} else {
						title = "";
						content = "";
						askRating = 0;
					}
					if (paid) {
						// 支付成功后可提示去应用市场好评
						if (askRating == 1 && !TextUtils.isEmpty(title) && !TextUtils.isEmpty(content)) {
							String[] buttons = {"取消", "去商店好评"};
							DialogFactory.createAlertDialog(PayDemoActivity.this, title, content, buttons, new DialogFactory.DialogCallback() {
								@Override
								public void onButtonClicked(Dialog dialog, int which, Object tag) {
									if (which == 1) {
										AppPrefs.setShouldGoLogin(PayDemoActivity.this, 1);
										DeviceUtils.openAppMarket(PayDemoActivity.this);
									} else {
										gotoLoginActivity(1000);
									}
								}

								@Override
								public void onCancelDialog(Dialog dialog, Object tag) {
									gotoLoginActivity(1000);
								}
							}, false, true, null);
							// Returns so that the 2 s redirect below does not also run.
							return;
						}
						gotoLoginActivity(2000);
					} else {
						// A null array or an unpaid status lands here, and the user is still sent
						// to login, after 2.5 s.
						ToastUtil.showMessage("支付出现问题，请稍后再试。");
						gotoLoginActivity(2500);
					}
					break;
				default:
					ToastUtil.showMessage("支付返回数据出错，请稍后再试。");
					break;
			}
		}
	};

	private void gotoLoginActivity(int delay) {
		// The Handler uses the calling thread's looper, which is the main thread for every caller
		// here. After delay ms it clears the app-ads preference, finishes all activities and
		// starts login.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				AppPrefs.setAppAds(PayDemoActivity.this, "");
				MyApplication.getInstance().finishAllActivities();
				Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
				startActivity(intent);
			}
		}, delay);
	}

	private void init() {
		// Null fields get defaults so the parseInt calls and text below never see null; a null
		// group or key becomes "0", shown as 0.00.
		if (classBook != null) {
			if (classBook.getUnit() == null) {
				classBook.setUnit("");
			}
			if (classBook.getMemo() == null) {
				classBook.setMemo("");
			}
			if (classBook.getValue() == null) {
				classBook.setValue("");
			}
			if (classBook.getName() == null) {
				classBook.setName("");
			}
			if (classBook.getKind() == null) {
				classBook.setKind("");
			}
			if (classBook.getGroup() == null) {
				classBook.setGroup("0");
			}
			if (classBook.getKey() == null) {
				classBook.setKey("0");
			}
			tv1.setText(getString(R.string.app_name) + "验证码");
			tv2.setVisibility(View.GONE);
			tv3.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
			// Integer division and a two-digit remainder give the amount, for example group 2990
			// gives "定价:29.90" and 5 gives "0.05".
			tv3.setText("定价:" + Integer.parseInt(classBook.getGroup()) / 100 + "." + String.format(Locale.getDefault(), "%02d", Integer.parseInt(classBook.getGroup()) % 100));
			tv4.setText(Integer.parseInt(classBook.getKey()) / 100 + "." + String.format(Locale.getDefault(), "%02d", Integer.parseInt(classBook.getKey()) % 100));
			if (classBook.getKind() != null) {
				tv5.setText(classBook.getKind());
			}
			// The reply goes to bookStatusHander with code 14 or -14.
			ServerApi.getInstance(bookStatusHander).loadBookStatus(AppPrefs.getUnid(PayDemoActivity.this), AppPrefs.getUserId(PayDemoActivity.this), classBook.getNote());
		}
	}

	private void genPayReq(PageInfo pageinfo) {
		// Builds the field request from the server's PageInfo with the fixed package value
		// "Sign=WXPay"; the timestamp is turned into text by string concatenation.
		req = new PayReq();
		req.appId = pageinfo.getAppId();
		req.partnerId = pageinfo.getPartnerId();
		req.prepayId = pageinfo.getPrepayId();
		req.packageValue = "Sign=WXPay";
		req.nonceStr = pageinfo.getNonceStr();
		req.timeStamp = pageinfo.getTimeStamp() + "";
		req.sign = pageinfo.getSign();
		sendPayReq();
	}

	private void sendPayReq() {
		// Registers the same app id as onCreate again before sending the request.
		msgApi.registerApp(DataSave.wx_app_id);
		msgApi.sendReq(req);
	}
}
