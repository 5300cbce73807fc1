/*
 * Keeps one in-memory record of the user's state. It holds IDs, resource and data versions, the
 * chosen textbook, per-feature availability flags, payment QR bitmaps and trade numbers, and
 * update package details. getInstance creates the record lazily. changebookid and setID also write
 * the book ID and the user ID to the "kaouyu" SharedPreferences file; no other field is written
 * there by this class.
 */
package com.brineria.czyyyft.application;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

public class NewUserInfo {
    private static NewUserInfo f_User;
    public int m_ID;
    public int m_OldID;
    public int m_verResource;      //当前资源版本号
    public int m_verData;      //当前数据版本号
    public int m_CurBookid;   //当前用户的课本ID
    public String m_BookName;   //当前用户的课本名称
    public String m_GradeSem;
    public int Logintimes;
    public int m_Hasgame;
    public int m_Hasdialog;
    public int m_Haslistenning;
    public int m_Hasnotes;
    public int m_Hasdrycargo;
    public int m_Haskewen;
    public int m_Haspattern;
    public int m_Hassongs;
    public int m_Hasvideo;
    public int m_Hasspoken;
    public int m_Hasword;
    public int m_Hasexercise;
    public int m_Hasdictation;
    public int m_Hasdiandu;
    public int m_Hastext;
    public Bitmap m_WXPayQcode;
    public Bitmap m_AliPayQcode;
    public long m_QcodeCreateTime;
    public String m_wxTradeNo;
    public String m_aliTradeNo;
    public String m_CurTradeNo;
    public boolean m_olduser;
    public boolean m_checkstatus;

    public String m_WXstate;

    public String m_apkFilename;
    public String m_apkDetail;
    public int m_apkType;
    private int freecount;

    /**
     * Defaults are no user and no book, resource version 100, and among the feature flags only
     * word, exercise and dictation start at 1.
     */
    private NewUserInfo(){
        m_ID = 0;
        m_verResource = 100;
        m_verData = 0;
        m_CurBookid = 0;
        m_BookName = "您尚未选择课本";
        m_GradeSem = "";
        Logintimes = 0;
        m_Hasgame = 0;
        m_Hasdialog = 0;
        m_Haslistenning = 0;
        m_Hasnotes = 0;
        m_Hasdrycargo = 0;
        m_Haskewen = 0;
        m_Haspattern = 0;
        m_Hassongs = 0;
        m_Hasvideo = 0;
        m_Hasspoken = 0;
        m_Hasword = 1;
        m_Hasexercise = 1;
        m_Hasdictation = 1;
        m_Hasdiandu = 0;
        m_Hastext = 0;
        m_olduser = false;
        m_checkstatus = false;
        freecount = 0;
    }
    /**
     * Creates the instance on the first call and returns that same one afterwards.
     */
    public static NewUserInfo getInstance() {
        if (f_User == null) {
            f_User = new NewUserInfo();
        }
        return f_User;
    }

    public void changebookid(int newid){
        // An unchanged ID returns early, so no preference write happens.
        if (m_CurBookid == newid)
            return;
        m_CurBookid = newid;
        SharedPreferences preferences;
        preferences = MyApplication.getInstance().getSharedPreferences("kaouyu",
                Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("CurBook", m_CurBookid);
        // commit() writes synchronously before returning, unlike the apply() in setID.
        editor.commit();
    }


    @Override
    protected void finalize(){}
    public void setID(Context context, int uid){
        // A uid of 0 is ignored, leaving both the field and the stored ID as they were.
        if (uid == 0){
            return;
        }
        m_ID = uid;
        SharedPreferences preferences;
        preferences = context.getApplicationContext().getSharedPreferences(
                "kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt("UserID", m_ID);
        editor.apply();
    }

    /**
     * Increments on every call, so only the first three calls return true: counts 1, 2 and 3 pass,
     * and 4 onward fail. The count is kept only in this instance and is not written to
     * preferences.
     */
    public boolean iffree(){
        return(++freecount < 4);
    }
}
