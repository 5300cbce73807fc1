/*
 * Builds and sends the app's HTTP POST requests through xUtils and reports each reply to an
 * Android Handler as a Message whose what code tells the caller what happened. A single shared
 * instance, obtained through getInstance, holds the current Handler and the user id. Every
 * getInstance call replaces that Handler, so replies that arrive later go to whichever Handler was
 * set last. The form-field methods post to fixed content URLs, parse the body with fastjson and
 * send a positive what code on success and, in most of them, its negative on an empty or error
 * reply. The map-based methods fill a parameter map and hand it to setCallback, which adds user,
 * app, time, nonce and signature fields, posts everything as one JSONData field, checks the reply,
 * and forwards its payload with a what code near the request's funcid.
 */
package com.brineria.czyyyft.http;

import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.alibaba.fastjson.JSON;
import app.wxpay.WxOrder;
import com.brineria.czyyyft.application.MyApplication;
import app.book.prefs.BookSettings;
import app.exercise.fillblank2.Catalog;
import app.exercise.fillblank2.ExerciseOption;
import app.book.row.Row;
import app.core.feature.model.ContentGroup;
import com.brineria.czyyyft.common.TypeText;
import app.pay.dialog.ErrorInfo;
import app.book.detail.Detail;
import app.book.detail.Record;
import app.book.detail.Summary;
import app.quiz.QuizResult;
import app.book.link.BookLink;
import app.pay.dialog.OrderInfo;
import app.pay.dialog.ScanResult;
import app.pay.dialog.EnabledFlag;
import app.pay.dialog.LoginInfo;
import app.pay.dialog.PayType;
import app.device.DateFormats;
import app.device.TokenUtil;
import app.device.AppPrefs;
import app.device.DeviceUtils;
import app.core.feature.ui.ToastUtil;
import app.core.feature.entity.PageInfo;

import java.io.File;
import java.net.HttpCookie;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.xutils.common.Callback.CacheCallback;
import org.xutils.common.Callback.CancelledException;
import org.xutils.ex.HttpException;
import org.xutils.http.RequestParams;
import org.xutils.http.cookie.DbCookieStore;
import org.xutils.x;

public class AsyncHttpPost {
	/**
	 * Base for every setCallback request; each map-based method appends a path, so appinfo posts
	 * to ApirootUrl + "Serve/appinfo".
	 */
	public static final String ApirootUrl="https://api.example/v2/";
	/**
	 * Decimal string filled by setAsyncHttpPost on every getInstance call; it is "0" when neither
	 * the in-memory user nor the stored preference holds an id, and setCallback then refuses
	 * funcids above 100.
	 */
	public String m_userid;
	/**
	 * Read once when the single instance is built and sent by setCallback as the appid field.
	 */
	public String m_packagename=MyApplication.getInstance().getApplicationInfo().packageName;
	/**
	 * Version code of the named package, turned into a string once at construction and sent by
	 * setCallback as appversion, so it stays fixed for the life of the instance.
	 */
	public String m_appversion=String.valueOf(DeviceUtils.getPackageVersionCode(MyApplication.getAppContext(), "com.brineria.czyyyft"));
	/**
	 * Created lazily by getInstance and reused for every later call.
	 */
	private static AsyncHttpPost instance;
	private String url = "";
	/**
	 * Each request method declares its own local params, which shadows this field, so no request
	 * data is carried from one call to the next through it.
	 */
	private RequestParams params = new RequestParams();
	/**
	 * Shared by every pending callback and read only when a reply arrives; because getInstance
	 * overwrites it, a reply to an earlier request is delivered to the Handler of the most recent
	 * caller.
	 */
	private Handler handler;
	/**
	 * Integer codes under the HTTP_API_ names; the form-field methods below post their Handler
	 * messages with literal what values instead of these constants.
	 */
	public static final int HTTP_API_BOOKS=1,HTTP_API_WORDUNIT=2,HTTP_API_WORDLIST=3,
		HTTP_API_BOOKSTATUS=14,HTTP_API_ADVS=15,HTTP_API_APPVERSION=16,HTTP_API_APPSTATUS=17,
		HTTP_API_ALIPAY=9,HTTP_API_ALIQUERYPAY=10,HTTP_API_USERLOGIN=11,
		HTTP_API_WXQUERYPAY=37,HTTP_API_ORDERHIS=18,
		HTTP_API_STT=48,HTTP_API_NCETEXTUNIT=40,HTTP_API_SUBMITTEST=60,HTTP_API_TESTHISTORY=61,
		HTTP_API_SPOKENLIST=64,HTTP_API_BIJI=65,HTTP_API_TESTUNIT=51,HTTP_API_ADDFAVORITE=43,
		HTTP_API_DELFAVORITE=44,HTTP_API_USERWORD=45,HTTP_API_GETQUIZITEM=52,HTTP_API_SEARCHWORD=92;
	/**
	 * funcid values for setCallback: codes above 100 need a nonzero user id, and a reply is
	 * accepted with any code from funcid to funcid+5. These ranges overlap neighbouring constants
	 * (RecordUnit's 163 accepts 163..168, which covers 164..167), so a Handler must know which
	 * request it made to read a what code.
	 */
	public static final int
		HTTP_FUNC_APPLOGIN=97,
		HTTP_FUNC_CREATEUSER=98,HTTP_FUNC_ONEWORD=139,
		HTTP_FUNC_BOOKS=102,HTTP_FUNC_BOOK_STATUS=103,HTTP_FUNC_BOOK_TYPE=104,HTTP_FUNC_BOOK_LIST=105,
		HTTP_FUNC_BOOKDETAIL=106,HTTP_FUNC_WXQUERYORDER=107,HTTP_FUNC_ALIQUERYORDER=108,
		HTTP_FUNC_ALIREQPAY=110,HTTP_FUNC_WXREQPAY=109,HTTP_FUNC_APPINFO=121,HTTP_FUNC_ORDERLIST=120,
		HTTP_FUNC_COMFIRM_ALIPAY=115,HTTP_FUNC_COMFIRM_WXPAY=114,HTTP_FUNC_SERVICECODE=126,
		HTTP_FUNC_WXFINDPAY=122,HTTP_FUNC_WXCODE=123,HTTP_FUNC_ALIFINDAUTH=124,HTTP_FUNC_ALIFINDPAY=125,
		HTTP_FUNC_STT=129,HTTP_FUNC_WORDUNIT=130,HTTP_FUNC_WORDLIST=131,HTTP_FUNC_WORDTASK=132,
		HTTP_FUNC_TEXTUNIT=133,HTTP_FUNC_TEXTLIST=134,HTTP_FUNC_TESTUNIT=135,HTTP_FUNC_TESTLIST=136,
		HTTP_FUNC_TESTHISTORY=137,HTTP_FUNC_SUBMITTEST=138,HTTP_FUNC_SPOKENLIST=143,
		HTTP_FUNC_WORDBOOK=146,HTTP_FUNC_BIJIUNIT=144,HTTP_FUNC_BIJIITEMS=145,
		HTTP_FUNC_GAMEUNIT=153,HTTP_FUNC_GAMEWORDS=154,HTTP_FUNC_SIMILAR=140,
		HTTP_FUNC_WORDGROUP=141,HTTP_FUNC_ADDFAVORITE=142,HTTP_FUNC_LESSONUNIT=156,
		HTTP_FUNC_LESSONLIST=157,HTTP_FUNC_SLIDEEXER=158,HTTP_FUNC_UNITSECTIONS=159,
		HTTP_FUNC_SECTIONEXER=160,HTTP_FUNC_SUBMITSECTION=161,HTTP_FUNC_DOFAVORITE=162,
		HTTP_FUNC_RECORDUNIT=163,HTTP_FUNC_RECORDEXERS=164,HTTP_FUNC_DOERROR=165,
		HTTP_FUNC_FAVORITEUNIT=166,HTTP_FUNC_FAVORITEEXERS=167,
		HTTP_FUNC_GETWXCODE=112,HTTP_FUNC_GETALICODE=113,HTTP_FUNC_GETQCODE=155,
		HTTP_FUNC_DOWNLOADUPDATE=99,HTTP_FUNC_LINE=100,HTTP_FUNC_ACTIVE_BYCODE=111,
		HTTP_FUNC_DDCATALOGUE=128,HTTP_FUNC_GETHTML=96;

    /**
     * Private so the only way to get an object is getInstance, which also sets the Handler and
     * user id.
     */
    private AsyncHttpPost(){
    }
    /**
     * Stores the Handler and refreshes m_userid from the application's current user.
     */
    public void setAsyncHttpPost(Handler mHandler){
    	this.handler=mHandler;
    	BookSettings curUser=MyApplication.user;
		// A positive in-memory id wins and no preference is read.
		if (curUser.userId>0) {
			m_userid=String.valueOf(curUser.userId);
		}else{
			// Fallback to the "UserID" int in the "kaouyu" preferences, defaulting to 0 when the
			// key is absent.
			int userid=MyApplication.getInstance().getSharedPreferences("kaouyu", Context.MODE_PRIVATE).getInt("UserID", 0);
			m_userid=String.valueOf(userid);
			// Writes the stored id back to the shared user so the next call takes the first branch
			// when it is positive; when it is 0, the preference is read again on each call.
			curUser.userId=userid;
		}
    }
	/**
	 * Every caller passes its own Handler, and this call makes it the receiver for all replies
	 * that arrive afterwards, including those for requests started by other screens.
	 */
	public static AsyncHttpPost getInstance(Handler mHandler) {
	    // 单例模式
	    if (instance == null) {
	    	instance = new AsyncHttpPost();
	    }
	    // Runs even when the instance already existed, which is how the Handler is switched
	    // between callers.
	    instance.setAsyncHttpPost(mHandler);
	    return instance;
	}
	/**
	 * Posts a book query with a fixed app_id; each argument must be non-null because equals is
	 * called on it, and passing "" leaves that field out of the body.
	 */
	public void books(String appname, String grade, String semester, String bookid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/books");
		params.addBodyParameter("app_id", "112");
		// Only non-empty filters are sent, so books("", "", "", "") posts just app_id.
		if(!bookid.equals("")){
			params.addBodyParameter("book_id", bookid);
		};
		if(!grade.equals("")){
			params.addBodyParameter("grade", grade);
		};
		if(!semester.equals("")){
			params.addBodyParameter("semester", semester);
		};
		// The post runs asynchronously; this method returns at once, and the anonymous callback's
		// result field belongs to this single request.
		x.http().post(params, new CacheCallback<String>() {
			// Set only in onError and read only in onFinished.
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	// A null body sends no message at all, so the Handler gets neither 1 nor -1.
            	if(result!=null){
            		this.result = result;
            		// An empty body or the literal "[]" is reported as what -1 with obj "".
            		if(result.equals("")||this.result.equals("[]") ){
                 		Message msg = handler.obtainMessage(-1,"");
                 		handler.sendMessage(msg);
                	}else{
                 		// obtainMessage sets obj to "" first; the next line replaces it with the
                 		// parsed List<Row>, so a Handler receiving what 1 can cast obj to a list.
                 		Message msg = handler.obtainMessage(1,"");
                 		msg.obj =JSON.parseArray(this.result, Row.class);
                 		handler.sendMessage(msg);
                 	}
            	};
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                // The status code, message and body of an HTTP failure are read into locals; none
                // of them reaches the Handler or the toast.
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                // Runs after success, error or cancel; the body is empty, so nothing happens here.
                if (!hasError && result != null) {
                }
            }
        });
	}
	/**
	 * Reports an item with ac "err"; the four grammar_operate methods send the same six ids and
	 * differ only in ac and in the success code: err 5, remove_err 11, fav 6, remove_fav 12.
	 */
	public void grammar_operate_err(String userid,String bookid,String unitid,String sectionid,String qstgroupid,String simplegramid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/grammar_operate");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("unit_id",unitid);
		params.addBodyParameter("section_id",sectionid);
		params.addBodyParameter("group_id",qstgroupid);
		params.addBodyParameter("test_id",simplegramid);
		params.addBodyParameter("ac", "err");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	// Success is any body containing the substring "success"; any other body,
            	// including null, sends nothing, so there is no negative code for this request.
            	if(result!=null&&result.contains("success")){
             		Message msg = handler.obtainMessage(5,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                }
            }
        });
	}
	/**
	 * Same request with ac "remove_err"; success is reported as what 11.
	 */
	public void grammar_operate_err_rm(String userid,String bookid,String unitid,String sectionid,String qstgroupid,String simplegramid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/grammar_operate");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("unit_id",unitid);
		params.addBodyParameter("section_id",sectionid);
		params.addBodyParameter("group_id",qstgroupid);
		params.addBodyParameter("test_id",simplegramid);
		params.addBodyParameter("ac", "remove_err");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	// Same substring test as the other grammar_operate calls; failures stay silent.
            	if(result!=null&&result.contains("success")){
             		Message msg = handler.obtainMessage(11,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                }
            }
        });
	}
	/**
	 * Same request with ac "fav"; success is reported as what 6.
	 */
	public void grammar_operate_fav(String userid,String bookid,String unitid,String sectionid,String qstgroupid,String simplegramid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/grammar_operate");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("unit_id",unitid);
		params.addBodyParameter("section_id",sectionid);
		params.addBodyParameter("group_id",qstgroupid);
		params.addBodyParameter("test_id",simplegramid);
		params.addBodyParameter("ac", "fav");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null&&result.contains("success")){
             		Message msg = handler.obtainMessage(6,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                }
            }
        });
	}
	/**
	 * Same request with ac "remove_fav"; its success code 12 is also what user_register sends, so
	 * a Handler using both cannot tell them apart by what alone.
	 */
	public void grammar_operate_fav_rm(String userid,String bookid,String unitid,String sectionid,String qstgroupid,String simplegramid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/grammar_operate");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("unit_id",unitid);
		params.addBodyParameter("section_id",sectionid);
		params.addBodyParameter("group_id",qstgroupid);
		params.addBodyParameter("test_id",simplegramid);
		params.addBodyParameter("ac", "remove_fav");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null&&result.contains("success")){
             		Message msg = handler.obtainMessage(12,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                }
            }
        });
	}
	/**
	 * Fetches grouped items with ac "err"; what 9 carries a List<ContentGroup>, and what 9 and -9
	 * are also used by unifiedorder3 with a different obj type.
	 */
	public void get_grammar_simple_err(String userid,String bookid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/get_simple_grammar");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("ac", "err");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	// Only null and "[]" take the -9 branch; every other body, including "", goes to
            	// the parser.
            	if(result!=null && !result.equals("[]")){
            		this.result = result;
             		Message msg = handler.obtainMessage(9,"");
             		msg.obj =JSON.parseArray(this.result,ContentGroup.class);
             		handler.sendMessage(msg);
            	}else{
             		Message msg = handler.obtainMessage(-9,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                }
            }
        });
	}
	/**
	 * Same fetch with ac "fav"; what 10 carries a List<ContentGroup>, and queryorder3 also sends
	 * what 10 and -10, with obj "".
	 */
	public void get_grammar_simple_fav(String userid,String bookid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/get_simple_grammar");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("ac", "fav");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	// As in the err variant, only null and "[]" give -10.
            	if(result!=null&& !result.equals("[]")){
             		this.result = result;
             		Message msg = handler.obtainMessage(10,"");
             		msg.obj =JSON.parseArray(this.result,ContentGroup.class);
             		handler.sendMessage(msg);
            	}else{
             		Message msg = handler.obtainMessage(-10,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                }
            }
        });
	}
	/**
	 * Looks up a user by unionid; the token is TokenUtil.encode of a fixed prefix, the unionid and
	 * "112", so it changes with the unionid and nothing else.
	 */
	public void getUser(String unionid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api//user");
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("app_id", "112");
		params.addBodyParameter("token", TokenUtil.encode("YOUR_TOKEN_SALT"+unionid+"112"));
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	 // A null body, or any body with "error" anywhere in it, gives -22; otherwise what
            	 // 22 carries one LoginInfo object.
            	 if(result!=null && !result.contains("error")){
                 	this.result = result;
              		Message msg = handler.obtainMessage(22,"");
              		msg.obj =JSON.parseObject(this.result,LoginInfo.class);
              		handler.sendMessage(msg);
                 }else{
                 	Message msg = handler.obtainMessage(-22,"");
                 	handler.sendMessage(msg);
                }
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });
	}
	/**
	 * Registers a unionid; the token mixes in the current month-year-day stamp, so it differs from
	 * one day to the next.
	 */
	public void user_register(String unionid,String wxbookid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/kuy_user_register");
		params.addBodyParameter("app_id", "112");
		params.addBodyParameter("unionid", unionid);
		params.addBodyParameter("wx_book_id", wxbookid);
		params.addBodyParameter("token", TokenUtil.encode("YOUR_TOKEN_SALT"+DateFormats.getMonthYearDayStamp()+"112"));
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null){
            		this.result = result;
            		// Only "" gives -12; a null body sends nothing, and anything else is parsed
            		// into a LoginInfo sent as what 12.
            		if(result.equals("") ){
                 		Message msg = handler.obtainMessage(-12,"");
                 		handler.sendMessage(msg);
                	}else{
                 		Message msg = handler.obtainMessage(12,"");
                 		msg.obj =JSON.parseObject(this.result, LoginInfo.class);
                 		handler.sendMessage(msg);
                 	}
            	};
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                }
            }
        });
	}
	/**
	 * Queries a book's status over HTTPS; the request token is built from unionid, userid and the
	 * month-year-day stamp.
	 */
	public void book_status(String unionid,String userid,String bookid) {
		RequestParams params=new RequestParams();
		params.setUri("https://content-status.example/index.php/api//book_status");
		params.addBodyParameter("book_id", bookid);
		params.addBodyParameter("user_id", userid);
		// unionid and userid are also read inside the callback, so these parameters must stay
		// effectively final.
		params.addBodyParameter("token", TokenUtil.encode(unionid+userid+DateFormats.getMonthYearDayStamp()));
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
			private String result = null;
			@Override
            public void onSuccess(String result) {				
				// A null body sends nothing; every other body reaches the cookie check before any
				// parsing.
				if(result!=null){
					// 校验服务器返回的 token_xx cookie
					boolean have_Token_xx = false;
					// Reads all cookies from xUtils' DbCookieStore, where cookies set by responses
					// are kept between requests.
					List<HttpCookie> cookies =	DbCookieStore.INSTANCE.getCookies();
					for (HttpCookie cookie : cookies) {
						String cookie_name = cookie.getName();
						String cookie_value = cookie.getValue();
						// Accepts only a cookie named token_xx whose value equals TokenUtil.encode
						// of unionid + userid + the day-month-year stamp, a different stamp call
						// from the one used in the request token.
						if (cookie_name.equals("token_xx") && cookie_value.equals(TokenUtil.encode(unionid+userid+DateFormats.getDayMonthYearStamp()))) {
							have_Token_xx = true;
							break;
						}
					}
					// With a matching cookie, a body containing "error" gives -14 and any other
					// body gives 14 with one EnabledFlag; with no match the result is -14 whatever
					// the body says.
					if (have_Token_xx) {
						this.result = result;
						if (this.result.contains("error")) {
							Message msg = handler.obtainMessage(-14,"");
	                		handler.sendMessage(msg);
						}else {
							Message msg = handler.obtainMessage(14,"");
							msg.obj =JSON.parseObject(this.result,EnabledFlag.class);
	                		handler.sendMessage(msg);
						}
					}else {
						Message msg = handler.obtainMessage(-14,"");
						handler.sendMessage(msg);
					}
				};
 
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });
	}

	/**
	 * Fetches a list with the fixed appid "1121" and no other fields.
	 */
	public void ads() {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api//ads");
		params.addBodyParameter("appid", "1121");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	// null or "[]" gives -15, a body containing "error" also gives -15, and anything
            	// else gives 15 with a List<BookLink>.
            	if(result!=null&&!result.equals("[]")){
            		this.result = result;
            		if(this.result.contains("error")){
                 		Message msg = handler.obtainMessage(-15,"");
                 		handler.sendMessage(msg);
                	}else{
                		Message msg = handler.obtainMessage(15,"");
                 		msg.obj =JSON.parseArray(this.result, BookLink.class);
                 		handler.sendMessage(msg);
                 	}
            	}else{
             		Message msg = handler.obtainMessage(-15,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });		
	}
	/**
	 * Asks for version data with platform "Android" and book_id "112"; the reply is parsed as one
	 * ScanResult object.
	 */
	public void version() {
		RequestParams params=new RequestParams();
		params.setUri("http://version.example/index.php/api//version");
		params.addBodyParameter("platform", "Android");
		params.addBodyParameter("book_id", "112");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	// Same three-way split as ads: null, "[]" or "error" gives -16, otherwise 16.
            	if(result!=null&&!result.equals("[]")){
            		this.result = result;
            		if(this.result.contains("error")){
                 		Message msg = handler.obtainMessage(-16,"");
                 		handler.sendMessage(msg);
                	}else{
                		Message msg = handler.obtainMessage(16,"");
                 		msg.obj =JSON.parseObject(this.result, ScanResult.class);
                 		handler.sendMessage(msg);
                 	}
            	}else{
             		Message msg = handler.obtainMessage(-16,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Posts the fixed appid "1123" and parses the reply as one ErrorInfo object sent as what 17.
	 */
	public void app() {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api//app");
		params.addBodyParameter("appid", "1123");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	// null, "[]" or a body containing "error" gives -17.
            	if(result!=null&&!result.equals("[]")){
            		this.result = result;
            		if(this.result.contains("error")){
                 		Message msg = handler.obtainMessage(-17,"");
                 		handler.sendMessage(msg);
                	}else{
                		Message msg = handler.obtainMessage(17,"");
                 		msg.obj =JSON.parseObject(this.result, ErrorInfo.class);
                 		handler.sendMessage(msg);
                 	}
            	}else{
             		Message msg = handler.obtainMessage(-17,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Lists a user's orders; what 18 carries a List<PayType>, and null, "[]" or "error" give -18.
	 */
	public void myorder(String userid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api//myorder");
		params.addBodyParameter("user_id", userid);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null&&!result.equals("[]")){
            		this.result = result;
            		if(this.result.contains("error")){
                 		Message msg = handler.obtainMessage(-18,"");
                 		handler.sendMessage(msg);
                	}else{
                		Message msg = handler.obtainMessage(18,"");
                 		msg.obj =JSON.parseArray(this.result, PayType.class);
                 		handler.sendMessage(msg);
                 	}
            	}else{
             		Message msg = handler.obtainMessage(-18,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Creates an order; any non-null body is parsed as one PageInfo and sent as what 24, with no
	 * test for "error" or "[]".
	 */
	public void unifiedorder(String userid,String bookid,String wx_book_id) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/unifiedorder");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("wx_book_id",wx_book_id);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null){
            		this.result = result;
             		Message msg = handler.obtainMessage(24,"");
             		msg.obj =JSON.parseObject(this.result, PageInfo.class);
             		handler.sendMessage(msg);
            	}else{
             		// Only a null body reaches -24.
             		Message msg = handler.obtainMessage(-24,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Submits a quiz result; every value is sent as the caller's string unchanged, so formatting
	 * the score, time and accuracy is the caller's job.
	 */
	public void add_user_test2(String userid,String unitid,String sectionid,String groupid,
			String answer,String score,String time_long,String accuracy) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/add_user_quiz2");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("unit_id",unitid);
		params.addBodyParameter("section_id",sectionid);
		params.addBodyParameter("group_id",groupid);
		params.addBodyParameter("answer",answer);
		params.addBodyParameter("score",score);
		params.addBodyParameter("time_long",time_long);
		params.addBodyParameter("accuracy",accuracy);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	// null, "[]" and "" all give -34; anything else is parsed as a List<QuizResult>
            	// and sent as what 34.
            	if(result!=null &&!result.equals("[]")&&!result.equals("")){
            		this.result = result;
            		Message msg = handler.obtainMessage(34,"");
             		msg.obj =JSON.parseArray(this.result, QuizResult.class);
             		handler.sendMessage(msg);
            	}else{
             		Message msg = handler.obtainMessage(-34,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Fetches quiz results for a unit with the same parsing rules; codes are 35 and -35.
	 */
	public void user_quiz(String userid,String unitid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/user_quiz2");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("unit_id",unitid);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null &&!result.equals("[]")&&!result.equals("")){
            		this.result = result;
            		Message msg = handler.obtainMessage(35,"");
             		msg.obj =JSON.parseArray(this.result, QuizResult.class);
             		handler.sendMessage(msg);
            	}else{
             		Message msg = handler.obtainMessage(-35,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Posts with no body fields; the fixed path alone selects the data, parsed as a List<TypeText>
	 * for what 36.
	 */
	public void get_texts() {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/get_grammar112/get_texts/112");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	// null, "[]" and "" give -36.
            	if(result!=null &&!result.equals("[]")&&!result.equals("")){
            		this.result = result;
            		Message msg = handler.obtainMessage(36,"");
             		msg.obj =JSON.parseArray(this.result, TypeText.class);
             		handler.sendMessage(msg);
            	}else{
             		Message msg = handler.obtainMessage(-36,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * questionids is appended to the URL path exactly as given, so any separators in it must
	 * already be valid in a path.
	 */
	public void get_item_by_id(String questionids) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/get_grammar112/get_item_by_id/"+questionids);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;
            @Override
            public void onSuccess(String result) { 
            	// The raw body string, not a parsed object, is the obj of what 38; only null and
            	// "[]" give -38.
            	if(result!=null &&!result.equals("[]")){
            		this.result = result;
            		Message msg = handler.obtainMessage(38,"");
             		msg.obj =this.result;
             		handler.sendMessage(msg);
            	}else{
             		Message msg = handler.obtainMessage(-38,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	
	/**
	 * Creates an order; a non-null body without "error" is parsed into one WxOrder for what 9, the
	 * same code get_grammar_simple_err uses for a List<ContentGroup>.
	 */
	public void unifiedorder3(String userid,String bookid,String wx_book_id) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/unifiedorder3");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("wx_book_id",wx_book_id);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	// null or any body containing "error" gives -9.
            	if(result!=null &&!result.contains("error")){
            		this.result = result;
             		Message msg = handler.obtainMessage(9,"");
             		msg.obj =JSON.parseObject(this.result, WxOrder.class);
             		handler.sendMessage(msg);
            	}else{
             		Message msg = handler.obtainMessage(-9,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	
	/**
	 * Queries an order by out_trade_no; the reply body itself is not passed on.
	 */
	public void queryorder3(String userid,String bookid,String wxpay_book_id,String out_trade_no) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/queryorder3");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("wxpay_book_id",wxpay_book_id);
		params.addBodyParameter("out_trade_no",out_trade_no);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null ){
            		this.result = result;
            		// A body without "error" gives what 10 with obj ""; a body with "error" sends
            		// nothing, so only a null body reaches -10.
            		if (!result.contains("error")) {
            			Message msg = handler.obtainMessage(10,"");
                 		handler.sendMessage(msg);
					}
            	}else{
             		Message msg = handler.obtainMessage(-10,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	
	/**
	 * Fetches share entries for the fixed app_id; a body without "error" gives 41 with a
	 * List<OrderInfo>.
	 */
	public void app_share() {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/app_share");
		params.addBodyParameter("app_id", "112");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null &&!result.equals("[]")){
            		this.result = result;
            		// A non-null body other than "[]" that contains "error" sends no message; null
            		// or "[]" gives -41.
            		if (!result.contains("error")) {
            			Message msg = handler.obtainMessage(41,"");
                 		msg.obj =JSON.parseArray(this.result, OrderInfo.class);
                 		handler.sendMessage(msg);
					}
            	}else{
             		Message msg = handler.obtainMessage(-41,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Fetches unit summaries for a user and book; 42 with a List<Summary>, -42 for null or "[]",
	 * nothing for a body containing "error".
	 */
	public void tongbu_simple_units(String userid,String bookid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/get_grammar112/tongbu_simple_units");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null &&!result.equals("[]")){
            		this.result = result;
            		if (!result.contains("error")) {
            			Message msg = handler.obtainMessage(42,"");
                 		msg.obj =JSON.parseArray(this.result, Summary.class);
                 		handler.sendMessage(msg);
					}
            	}else{
             		Message msg = handler.obtainMessage(-42,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Fetches records for a unit; 43 with a List<Record>, and a body containing "error" is dropped
	 * without a message.
	 */
	public void tongbu_lesson(String userid,String unitid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/get_grammar112/tongbu_lesson");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("unit_id",unitid);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null &&!result.equals("[]")){
            		this.result = result;
            		if (!result.contains("error")) {
            			Message msg = handler.obtainMessage(43,"");
                 		msg.obj =JSON.parseArray(this.result, Record.class);
                 		handler.sendMessage(msg);
					}
            	}else{
             		Message msg = handler.obtainMessage(-43,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Fetches exercise details for a lesson; 44 with a List<Detail>, following the same split as
	 * tongbu_lesson.
	 */
	public void tongbu_exercise(String userid,String lessonid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/get_grammar112/tongbu_exercise");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("lesson_id",lessonid);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null &&!result.equals("[]")){
            		this.result = result;
            		if (!result.contains("error")) {
            			Message msg = handler.obtainMessage(44,"");
                 		msg.obj =JSON.parseArray(this.result, Detail.class);
                 		handler.sendMessage(msg);
					}
            	}else{
             		Message msg = handler.obtainMessage(-44,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Queries an order; the wx_book_id argument is sent under the key "wxpay_book_id".
	 */
	public void queryorder(String userid,String bookid,String wx_book_id,String out_trade_no) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/index.php/api/queryorder");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id",bookid);
		params.addBodyParameter("wxpay_book_id",wx_book_id);
		params.addBodyParameter("out_trade_no",out_trade_no);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null ){
            		this.result = result;
                	// Only a body containing the upper-case "SUCCESS" gives what 45 with obj "";
                	// any other non-null body sends nothing.
                	if(this.result.contains("SUCCESS")){
                		Message msg = handler.obtainMessage(45,"");
                 		handler.sendMessage(msg);
                	}
            	}else{
             		// Reached only when the body is null; the Handler gets -45.
             		Message msg = handler.obtainMessage(-45,"");
             		msg.obj =JSON.parseObject(this.result,ErrorInfo.class);
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Fetches a list for a user; book_id is always "125" here, whatever book the user has open.
	 */
	public void tongbu_bank_list(String userid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/get_grammar112/tongbu_bank_list");
		params.addBodyParameter("user_id",userid);
		params.addBodyParameter("book_id","125");
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null &&!result.equals("[]")){
            		this.result = result;
            		// A body with "error" is dropped silently; otherwise what 46 carries a
            		// List<ExerciseOption>.
            		if (!result.contains("error")) {
            			Message msg = handler.obtainMessage(46,"");
                 		msg.obj =JSON.parseArray(this.result, ExerciseOption.class);
                 		handler.sendMessage(msg);
					}
            	}else{
             		Message msg = handler.obtainMessage(-46,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Fetches items for a unit with the fixed book_id "125"; any non-null body other than "[]" is
	 * parsed as a List<Catalog> for what 47, with no "error" test.
	 */
	public void tongbu_bank_items(String unitid) {
		RequestParams params=new RequestParams();
		params.setUri("http://content.example/get_grammar112/tongbu_bank_items");
		params.addBodyParameter("book_id","125");
		params.addBodyParameter("unit_id", unitid);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	if(result!=null &&!result.equals("[]")){
            		this.result = result;
            		Message msg = handler.obtainMessage(47,"");
             		msg.obj =JSON.parseArray(this.result, Catalog.class);
             		handler.sendMessage(msg);
            	}else{
             		Message msg = handler.obtainMessage(-47,"");
             		handler.sendMessage(msg);
            	}
            }
            @Override
            public boolean onCache(String result) {
                this.result = result;
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {
                   
                }
            }
        });	
	}
	/**
	 * Shared sender for every map-based method: it adds the common fields to bodyparams, signs
	 * them, posts them as one JSON string, and turns a checked reply into a Handler message whose
	 * what lies between funcid and funcid+5, or is -funcid for an empty body.
	 */
	private void setCallback(String urlstr,Map<String,String> bodyparams,int funcid,File logfile,String filetext) {
		// Requests with funcid above 100 are dropped when the user id is 0: only a toast with the
		// id and funcid appears, no request goes out and the Handler gets no message. wordunits
		// (130) is stopped this way, while transform_login (97) and gethtml (96) still go through.
		// m_userid always comes from String.valueOf(int), so parseInt succeeds.
		if (funcid > 100 && Integer.parseInt(m_userid)==0) {
			ToastUtil.showShort("用户信息无效，请退出App后重试。"+m_userid+":"+funcid);
			return;
		}
		// These keys are written into the caller's own map, overwriting any caller values under
		// the same names; a map passed to SubmitSection comes back holding them.
		bodyparams.put("userid", m_userid);
		bodyparams.put("appid", m_packagename);
		bodyparams.put("appversion", m_appversion);
		bodyparams.put("api", "2");
		// Whole seconds since the epoch, truncated to int; for example 12,345,678 ms becomes
		// "12345".
		bodyparams.put("time", String.valueOf((int)(System.currentTimeMillis() / 1000)));
		bodyparams.put("funcid", String.valueOf(funcid));
		// Final so the callback can compare it with the nonce echoed in the reply.
		final String randstr=DeviceUtils.randomAlphanumeric(8);
		bodyparams.put("nonce", randstr);	
		String signStr="";
		// Signing happens after every common field is in the map, so userid, time, funcid and
		// nonce are covered; if it throws, the trace is printed and the request is still sent with
		// the initial signStr.
		try {
			signStr = DeviceUtils.buildSignedQuery(bodyparams,0);
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		RequestParams params=new RequestParams();
		// Only audioscore passes a file, which switches the body to multipart and adds the file
		// and its text as separate parts outside JSONData.
		if (logfile!=null) {
			params.setMultipart(true);
			params.addBodyParameter("AudioScore", logfile);	
			params.addBodyParameter("FileText",filetext);
		}
		// Added after signing, so the signature is not part of the data it signs; moving this
		// above buildSignedQuery would change what gets signed.
		bodyparams.put("signal", signStr);
		// All map entries, signal included, travel as one JSON-encoded form field rather than as
		// separate fields.
		params.addBodyParameter("JsonData",JSON.toJSONString(bodyparams));
		params.setUri(urlstr);
		// Read and connect timeouts of 30000 ms, which suits the audio upload as well as the
		// smaller requests.
		params.setReadTimeout(30000);
		params.setConnectTimeout(30000);
		x.http().post(params, new CacheCallback<String>() {
			private boolean hasError = false;
            private String result = null;;
            @Override
            public void onSuccess(String result) { 
            	// isEmpty treats both null and "" as empty and sends -funcid.
            	if(!TextUtils.isEmpty(result) ){
					this.result = result;
					JSONArray arr=null;
					try {
						// The reply must be a JSON array; any other body shows a toast and returns
						// without a Handler message.
						arr = new JSONArray(this.result);
					} catch (JSONException e) {
						Toast.makeText(x.app(), "解析数据错误。", Toast.LENGTH_LONG).show();
						e.printStackTrace();
						return;
					}
					// Element 0 is a status, and any value other than 0, including the -1 used
					// when it is missing, stops here and shows element 1 as the toast text.
					int pkt1 = arr.optInt(0, -1);
					String msg=arr.optString(1, "");
					if (pkt1!=0) {
						Toast.makeText(x.app(), msg, Toast.LENGTH_LONG).show();
						return;
					}
					// 返回码须在 funcid~funcid+5 之间，且 nonce 与请求一致
					int funcode =arr.optInt(2, 0);
					String nonce=arr.optString(3, "");
					if(funcode < funcid || funcode > funcid+5 || !nonce.equals(randstr)){
						Toast.makeText(x.app(), msg, Toast.LENGTH_LONG).show();
						return;
					}
					// The message's obj is element 4 as a JSONArray; optJSONArray gives null when
					// that element is missing or not an array, so Handlers should expect a null
					// obj.
					if (handler!=null) {
						Message hdmsg = handler.obtainMessage(funcode,"");
						hdmsg.obj=arr.optJSONArray(4);
						handler.sendMessage(hdmsg);
					}		 
				}else{
					// An empty body is reported as the negated funcid, for example -130 for
					// wordunits.
					if (handler!=null) {
						Message msg = handler.obtainMessage(-funcid,"");
						handler.sendMessage(msg);
					}
				}
            }
            @Override
            public boolean onCache(String result) {
                return false;
            }
            @Override
            public void onError(Throwable ex, boolean isOnCallback) {
            	hasError = true;
                Toast.makeText(x.app(), ex.getMessage(), Toast.LENGTH_LONG).show();
                if (ex instanceof HttpException) { // 网络错误
                    HttpException httpEx = (HttpException) ex;
                    int responseCode = httpEx.getCode();
                    String responseMsg = httpEx.getMessage();
                    String errorResult = httpEx.getResult();
                }
            }
            @Override
            public void onCancelled(CancelledException cex) {
                Toast.makeText(x.app(), "cancelled", Toast.LENGTH_LONG).show();
            }
            @Override
            public void onFinished() {
                if (!hasError && result != null) {                   
                }
            }
        });	
	}
	/**
	 * Logs in by device; funcid 97 is not above 100, so this works while m_userid is still "0".
	 */
	public void transform_login(){
		String deviceid =MyApplication.getInstance().deviceId;
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("deviceid", deviceid);
		reqparams.put("mobileinfo", DeviceUtils.getSystemInfo());
		reqparams.put("marketid", "A");
		setCallback(ApirootUrl+"Serve/userlogin2", reqparams, HTTP_FUNC_APPLOGIN,null,"");	
	}
	/**
	 * Creates a user from stored book data; funcid 98 is not above 100, so it is not blocked by a
	 * zero user id.
	 */
	public void transform_data(){
		String deviceid =MyApplication.getInstance().deviceId;
		Map<String,String> reqparams=new HashMap<String, String>();
		// The stored user id must be a numeric string or parseInt throws; any value of 1 or less
		// is sent as -1, so a stored "1" becomes "-1" while "57" stays "57".
		int bookuserid=Integer.parseInt(AppPrefs.getUserId(MyApplication.getAppContext()));
		if(bookuserid<=1)bookuserid=-1;
		reqparams.put("oldappid", "112");
		reqparams.put("olduserid", String.valueOf(bookuserid));
		reqparams.put("oldbookid", AppPrefs.getBookId(MyApplication.getAppContext()));
		reqparams.put("wx_bookid", "112");
		reqparams.put("booktype", "1");
		reqparams.put("deviceid", deviceid);		
		reqparams.put("marketid", "A");
		reqparams.put("mobileinfo", DeviceUtils.getSystemInfo());
		setCallback(ApirootUrl+"Transform/createuser", reqparams, HTTP_FUNC_CREATEUSER,null,"");	
	}
	/**
	 * Fetches book info for one bookid with marketid "A"; replies arrive as what 102..107.
	 */
	public void new_books(int bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		reqparams.put("bookid", String.valueOf(bookid));
		setCallback(ApirootUrl+"bookdata/bookinfo2", reqparams, HTTP_FUNC_BOOKS,null,"");	
	}
	/**
	 * Sends only the common fields that setCallback adds; funcid 121.
	 */
	public void appinfo(){
		Map<String,String> reqparams=new HashMap<String, String>();
		setCallback(ApirootUrl+"Serve/appinfo", reqparams, HTTP_FUNC_APPINFO,null,"");	
	}
	/**
	 * Sends only the common fields; funcid 124.
	 */
	public void findaliauth(){
		Map<String,String> reqparams=new HashMap<String, String>();
		setCallback(ApirootUrl+"ALIpay/findaliauth", reqparams, HTTP_FUNC_ALIFINDAUTH,null,"");	
	}
	/**
	 * Sends only the common fields under HTTP_FUNC_WXCODE (123).
	 */
	public void qrcode(){
		Map<String,String> reqparams=new HashMap<String, String>();
		setCallback(ApirootUrl+"WXpay/qrcode", reqparams, HTTP_FUNC_WXCODE,null,"");	
	}
	/**
	 * Sends payCode under the key "code"; funcid 122.
	 */
	public void wxfindpay(String payCode) {
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("code", payCode);
		setCallback(ApirootUrl+"WXpay/findpay", reqparams, HTTP_FUNC_WXFINDPAY,null,"");	
	}
	/**
	 * Sends payCode under the key "aliuserid"; funcid 125.
	 */
	public void alifindpay(String payCode) {
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("aliuserid", payCode);
		setCallback(ApirootUrl+"ALIpay/findpay", reqparams, HTTP_FUNC_ALIFINDPAY,null,"");	
	}
	
	/**
	 * Looks up one word in a book; funcid 139, so replies with what 139..144 are accepted.
	 */
	public void oneword(String word,String bookid) {
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("word",word);
		reqparams.put("bookid",bookid);
		setCallback(ApirootUrl+"bookdata/query1word", reqparams, HTTP_FUNC_ONEWORD,null,"");	
	}
	/**
	 * The integer argument is sent as similarid; funcid 140.
	 */
	public void getsimilar(int siturl) {
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("similarid",String.valueOf(siturl));
		setCallback(ApirootUrl+"bookdata/wordsimilar", reqparams, HTTP_FUNC_SIMILAR,null,"");	
	}
	/**
	 * The integer argument is sent as groupid; funcid 141.
	 */
	public void getwordgroup(int gropid) {
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("groupid",String.valueOf(gropid));
		setCallback(ApirootUrl+"bookdata/wordgroup", reqparams, HTTP_FUNC_WORDGROUP,null,"");	
	}
	/**
	 * The only caller that passes a file: logfile goes out as the AudioScore part and strlog as
	 * FileText, beside a JSONData map holding format "Samr"; funcid 129 needs a nonzero user id.
	 */
	public void audioscore(File logfile,String strlog) {
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("format", "Samr");
		setCallback(ApirootUrl+"Ufiles/audioscore", reqparams, HTTP_FUNC_STT,logfile,strlog);	
	}		
	/**
	 * Adds a word with its unit and book ids; the int arguments are turned into strings and funcid
	 * is 142.
	 */
	public void addfavorite(int bookid,String wordid,int unitid) {
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("wordid",wordid);
		reqparams.put("unitid", String.valueOf(unitid));
		reqparams.put("bookid",String.valueOf(bookid));
		setCallback(ApirootUrl+"wordbook/addword", reqparams, HTTP_FUNC_ADDFAVORITE,null,"");	
	}
	/**
	 * Asks for book types with marketid "A"; funcid 104.
	 */
	public void book_type(){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		setCallback(ApirootUrl+"Transform/getbooktype", reqparams, HTTP_FUNC_BOOK_TYPE,null,"");	
	}
	/**
	 * booktype is sent as bookname together with querytype "1"; funcid 105.
	 */
	public void book_list(String booktype){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		reqparams.put("bookname", booktype);
		reqparams.put("querytype", "1");
		setCallback(ApirootUrl+"bookdata/getddbooklist", reqparams, HTTP_FUNC_BOOK_LIST,null,"");	
	}
	/**
	 * Asks for one book's status through setCallback; funcid 103, separate from the cookie-checked
	 * book_status.
	 */
	public void new_book_status(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"Transform/book_status", reqparams, HTTP_FUNC_BOOK_STATUS,null,"");	
	}
	/**
	 * Reports device and reading state with a freshly drawn service code; funcid 126.
	 */
	public void servicecode(){
		BookSettings curUser=MyApplication.user;
		String mobinfo=DeviceUtils.getSystemInfo();
		// A new random value between 100000 and 999999 on each call, sent as servcode.
		int servcode=DeviceUtils.randomInRange(100000, 999999);
		String deviceid =MyApplication.getInstance().deviceId;
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		// The user's curBook, progress and sortOrder are sent under bookid, verres and verdata.
		reqparams.put("bookid", String.valueOf(curUser.curBook));
		reqparams.put("versdk", String.valueOf(Build.VERSION.SDK_INT));
		reqparams.put("verres", String.valueOf(curUser.progress));
		reqparams.put("verdata", String.valueOf(curUser.sortOrder));
		reqparams.put("mobileinfo", mobinfo);
		reqparams.put("deviceid", deviceid);
		reqparams.put("servcode", String.valueOf(servcode));
		// innerversion is a fixed string and is independent of m_appversion, which setCallback
		// sends as well.
		reqparams.put("innerversion", "10500500");
		setCallback(ApirootUrl+"Serve/servicecode", reqparams, HTTP_FUNC_SERVICECODE,null,"");	
	}
	/**
	 * Same ALIpay/querypay path as comfirm_alicodepay, but with only bookid and funcid 108.
	 */
	public void new_aliqueryorder(int bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", String.valueOf(bookid));
		setCallback(ApirootUrl+"ALIpay/querypay", reqparams, HTTP_FUNC_ALIQUERYORDER,null,"");	
	}
	/**
	 * Fetches details for one book; funcid 106.
	 */
	public void bookdetail(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"bookdata/bookdetail", reqparams, HTTP_FUNC_BOOKDETAIL,null,"");	
	}
	/**
	 * typeid 0 posts to the WX path with funcid 109; any other value, such as 1 or -1, posts to
	 * the ALI path with funcid 110. Both send the same bookid, market, device id and saleprice.
	 */
	public void payorder(int typeid,String bookid,String saleprice){
		String deviceid =MyApplication.getInstance().deviceId;
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid",bookid);
		reqparams.put("marketid", "A");
		reqparams.put("deviceid", deviceid);
		reqparams.put("saleprice", saleprice);
		if (typeid==0) {
			setCallback(ApirootUrl+"WXpay/wxreqpay", reqparams, HTTP_FUNC_WXREQPAY,null,"");
		}else {
			setCallback(ApirootUrl+"ALIpay/alireqpay", reqparams, HTTP_FUNC_ALIREQPAY,null,"");
		}	
	}
	/**
	 * Requests a payment code with bookid, saleprice and device id; funcid 112.
	 */
	public void getwxcode(int bookid,String saleprice){
		String deviceid =MyApplication.getInstance().deviceId;
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", String.valueOf(bookid));
		reqparams.put("marketid", "A");
		reqparams.put("saleprice", saleprice);
		reqparams.put("deviceid", deviceid);
		setCallback(ApirootUrl+"WXpay/getpaycode", reqparams, HTTP_FUNC_GETWXCODE,null,"");
	}
	/**
	 * Same fields as getwxcode, sent to the ALI path; funcid 113.
	 */
	public void getalicode(int bookid,String saleprice){
		String deviceid =MyApplication.getInstance().deviceId;
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", String.valueOf(bookid));
		reqparams.put("marketid", "A");
		reqparams.put("saleprice", saleprice);
		reqparams.put("deviceid", deviceid);
		setCallback(ApirootUrl+"ALIpay/getpaycode", reqparams, HTTP_FUNC_GETALICODE,null,"");
	}	
	/**
	 * Confirms a code payment by tradeno at WXpay/querypay; funcid 114 lies inside the 109..114
	 * range accepted for payorder's WX request.
	 */
	public void comfirm_wxcodepay(int bookid,String tradeno){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", String.valueOf(bookid));
		reqparams.put("marketid", "A");
		reqparams.put("tradeno", tradeno);
		setCallback(ApirootUrl+"WXpay/querypay", reqparams, HTTP_FUNC_COMFIRM_WXPAY,null,"");
	}
	/**
	 * Same fields as the WX confirm, sent to ALIpay/querypay; funcid 115.
	 */
	public void comfirm_alicodepay(int bookid,String tradeno){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", String.valueOf(bookid));
		reqparams.put("marketid", "A");
		reqparams.put("tradeno", tradeno);
		setCallback(ApirootUrl+"ALIpay/querypay", reqparams, HTTP_FUNC_COMFIRM_ALIPAY,null,"");
	}
	/**
	 * Same WXpay/querypay path, with only bookid and funcid 107.
	 */
	public void new_wxqueryorder(int bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", String.valueOf(bookid));
		setCallback(ApirootUrl+"WXpay/querypay", reqparams, HTTP_FUNC_WXQUERYORDER,null,"");	
	}
	/**
	 * Sends only the common fields; funcid 120.
	 */
	public void new_myorder(){
		Map<String,String> reqparams=new HashMap<String, String>();
		setCallback(ApirootUrl+"userdata/getpays", reqparams, HTTP_FUNC_ORDERLIST,null,"");	
	}
	/**
	 * Lists word units of a book with marketid "A"; funcid 130.
	 */
	public void wordunits(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"bookdata/wordunit2", reqparams, HTTP_FUNC_WORDUNIT,null,"");	
	}
	/**
	 * With exerise above 0 the request also asks for exercise data, so wordlist("9", 3) adds
	 * exercise "3", the type list, count "2" and random "1"; 0 or a negative value sends only
	 * unitid. funcid 131.
	 */
	public void wordlist(String unitid,int exerise){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		if(exerise>0){
			reqparams.put("exercise", String.valueOf(exerise));
			reqparams.put("type", "(1,2,3,4,5,6)");
			reqparams.put("count", "2");
			reqparams.put("random", "1");
		}
		setCallback(ApirootUrl+"bookdata/wordlist3", reqparams, HTTP_FUNC_WORDLIST,null,"");	
	}
	/**
	 * The three completed_task methods post to Transform/word_task with funcid 132 and differ only
	 * in the score key: examplescore here, readscore and writescore in the others.
	 */
	public void completed_task1(String unitid,String wordid,String examcount,String avgscr){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		reqparams.put("wordid", wordid);
		reqparams.put("excount", examcount);
		reqparams.put("examplescore", avgscr);
		setCallback(ApirootUrl+"Transform/word_task", reqparams, HTTP_FUNC_WORDTASK,null,"");	
	}
	/**
	 * Same as completed_task1, with the score sent as readscore.
	 */
	public void completed_task2(String unitid,String wordid,String examcount,String avgscr){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		reqparams.put("wordid", wordid);
		reqparams.put("excount", examcount);
		reqparams.put("readscore", avgscr);
		setCallback(ApirootUrl+"Transform/word_task", reqparams, HTTP_FUNC_WORDTASK,null,"");	
	}
	/**
	 * Same as completed_task1, with the score sent as writescore.
	 */
	public void completed_task3(String unitid,String wordid,String examcount,String avgscr){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		reqparams.put("wordid", wordid);
		reqparams.put("excount", examcount);
		reqparams.put("writescore", avgscr);
		setCallback(ApirootUrl+"Transform/word_task", reqparams, HTTP_FUNC_WORDTASK,null,"");	
	}
	/**
	 * Lists text units of a book with marketid "A"; funcid 133.
	 */
	public void textunits(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"bookdata/textbookunit", reqparams, HTTP_FUNC_TEXTUNIT,null,"");	
	}
	/**
	 * Lists sentences of a unit; funcid 134.
	 */
	public void sentancelist(String unitid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		setCallback(ApirootUrl+"bookdata/sentancelist", reqparams, HTTP_FUNC_TEXTLIST,null,"");	
	}
	/**
	 * Lists spoken items of a book; funcid 143.
	 */
	public void spokenlist(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"Transform/spokenlist", reqparams, HTTP_FUNC_SPOKENLIST,null,"");	
	}
	/**
	 * Lists test units of a book with marketid "A"; funcid 135.
	 */
	public void testunits(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"exerdata/exerunit", reqparams, HTTP_FUNC_TESTUNIT,null,"");	
	}
	/**
	 * Asks for a random set with count "20" from the fixed type list; funcid 136.
	 */
	public void get_testlist(String unitid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		reqparams.put("count", "20");
		reqparams.put("typelist", "(1,2,3,4,5,6,9,10,11,12,13,16)");
		reqparams.put("random", "1");
		setCallback(ApirootUrl+"exerdata/exerlist", reqparams, HTTP_FUNC_TESTLIST,null,"");	
	}
	/**
	 * answers, score, use time and right rate are sent as the caller's strings; funcid 138.
	 */
	public void submittest(String unitid,String answers,String score,String useTimes,String rightRate){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		reqparams.put("score", score);
		reqparams.put("usetimes", useTimes);
		reqparams.put("rightrate", rightRate);
		reqparams.put("answers", answers);
		setCallback(ApirootUrl+"exerdata/submitjsontest", reqparams, HTTP_FUNC_SUBMITTEST,null,"");	
	}
	/**
	 * Fetches stored test records of a unit; funcid 137.
	 */
	public void testhistory(String unitid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		setCallback(ApirootUrl+"exerdata/getexerrecord", reqparams, HTTP_FUNC_TESTHISTORY,null,"");	
	}
	/**
	 * Lists note units of a book with marketid "A"; funcid 144.
	 */
	public void bijiunits(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"bookdata/noteunit", reqparams, HTTP_FUNC_BIJIUNIT,null,"");	
	}
	/**
	 * Fetches note items of a unit; funcid 145.
	 */
	public void bijiitems(String unitid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		setCallback(ApirootUrl+"bookdata/XBNotes", reqparams, HTTP_FUNC_BIJIITEMS,null,"");	
	}
	/**
	 * Sends the page index and page size as strings, so getwordbook(0, 20) posts pageindex "0" and
	 * pagesize "20"; funcid 146.
	 */
	public void getwordbook(int pageIndex,int pageCount){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("pageindex", String.valueOf(pageIndex));
		reqparams.put("pagesize", String.valueOf(pageCount));
		setCallback(ApirootUrl+"wordbook/getwordbook", reqparams, HTTP_FUNC_WORDBOOK,null,"");	
	}
	/**
	 * Lists game units of a book for one game type; funcid 153.
	 */
	public void gameunits(String bookid,int gametype){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		reqparams.put("bookid", bookid);
		reqparams.put("gametype", String.valueOf(gametype));
		setCallback(ApirootUrl+"game/gameunit", reqparams, HTTP_FUNC_GAMEUNIT,null,"");	
	}
	/**
	 * Fetches game words of a unit; funcid 154.
	 */
	public void gamewords(String unitid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		setCallback(ApirootUrl+"game/gameword", reqparams, HTTP_FUNC_GAMEWORDS,null,"");	
	}
	/**
	 * Sends only the common fields; funcid 155.
	 */
	public void service_qcode() {
		Map<String,String> reqparams=new HashMap<String, String>();
		setCallback(ApirootUrl+"Ufiles/getqcode", reqparams, HTTP_FUNC_GETQCODE,null,"");
	}
	/**
	 * Lists lesson units of a book with marketid "A"; funcid 156.
	 */
	public void LessonUnit(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"Lesson/lessonunit", reqparams, HTTP_FUNC_LESSONUNIT,null,"");	
	}
	/**
	 * Lists lessons of one unit in a book; funcid 157.
	 */
	public void LessonList(String bookid,String unitid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("marketid", "A");
		reqparams.put("bookid", bookid);
		reqparams.put("unitid", unitid);
		setCallback(ApirootUrl+"Lesson/lessonlist", reqparams, HTTP_FUNC_LESSONLIST,null,"");	
	}
	/**
	 * Fetches exercises of a lesson limited to the fixed type list; funcid 158.
	 */
	public void Slideexer(String lessonid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("lessonid", lessonid);
		reqparams.put("typelist", "(1,2,3,4,5,6)");
		setCallback(ApirootUrl+"Lesson/slideexer", reqparams, HTTP_FUNC_SLIDEEXER,null,"");	
	}
	/**
	 * Lists sections of a unit; funcid 159.
	 */
	public void TestSections(String unitid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		setCallback(ApirootUrl+"Lesson/unitsections", reqparams, HTTP_FUNC_UNITSECTIONS,null,"");	
	}
	/**
	 * random "0" and count "0" ask for section exercises in a fixed, unshuffled order from types
	 * (1,3,9); funcid 160.
	 */
	public void SectionQuiz(String sectionid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("sectionid", sectionid);
		reqparams.put("typelist", "(1,3,9)");
		reqparams.put("random", "0");
		reqparams.put("count", "0");
		setCallback(ApirootUrl+"Lesson/sectionexer", reqparams, HTTP_FUNC_SECTIONEXER,null,"");	
	}
	/**
	 * Sends the caller's own map, which setCallback fills with the common fields and signal, so
	 * the caller should not reuse it for a second submission; funcid 161.
	 */
	public void SubmitSection(Map<String,String> quizdatas){
		setCallback(ApirootUrl+"Lesson/submitsection", quizdatas, HTTP_FUNC_SUBMITSECTION,null,"");	
	}
	/**
	 * simpidstr is sent as exerid and type as exertype; funcid 162.
	 */
	public void DoFavorite(String unitid,String simpidstr,String type){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		reqparams.put("exerid", simpidstr);
		reqparams.put("exertype", type);
		setCallback(ApirootUrl+"Lesson/addfavorite", reqparams, HTTP_FUNC_DOFAVORITE,null,"");
	}
	/**
	 * Lists record units of a book; funcid 163, whose accepted range 163..168 also covers the next
	 * four funcids.
	 */
	public void RecordUnit(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"Lesson/recordunit", reqparams, HTTP_FUNC_RECORDUNIT,null,"");	
	}
	/**
	 * Fetches recorded exercises of a unit; funcid 164.
	 */
	public void RecordExers(String unitid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		setCallback(ApirootUrl+"Lesson/recordexer", reqparams, HTTP_FUNC_RECORDEXERS,null,"");	
	}
	/**
	 * Records one answer with its right flag; every value goes out as the caller's string, and
	 * funcid is 165.
	 */
	public void DoError(String unitid,String exerid,String exertype,String ifright,String answer){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		reqparams.put("exerid", exerid);
		reqparams.put("exertype", exertype);
		reqparams.put("ifright", ifright);
		reqparams.put("answer", answer);
		setCallback(ApirootUrl+"Lesson/adderror", reqparams, HTTP_FUNC_DOERROR,null,"");	
	}
	/**
	 * Lists favourite units of a book; funcid 166.
	 */
	public void FavoriteUnit(String bookid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("bookid", bookid);
		setCallback(ApirootUrl+"Lesson/favoriteunit", reqparams, HTTP_FUNC_FAVORITEUNIT,null,"");	
	}
	/**
	 * Fetches favourite exercises of a unit; funcid 167.
	 */
	public void FavoriteExers(String unitid){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("unitid", unitid);
		setCallback(ApirootUrl+"Lesson/favoriteexer", reqparams, HTTP_FUNC_FAVORITEEXERS,null,"");	
	}
	/**
	 * Requests a named file through Ufiles/gethtml; funcid 96 is not above 100, so it works even
	 * when m_userid is "0".
	 */
	public void gethtml(String filename){
		Map<String,String> reqparams=new HashMap<String, String>();
		reqparams.put("filename", filename);
		setCallback(ApirootUrl+"Ufiles/gethtml", reqparams, HTTP_FUNC_GETHTML,null,"");	
	}
}
