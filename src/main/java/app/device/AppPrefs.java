/*
 * Reads and writes single values in one private SharedPreferences file named "kaouyu", with one
 * static setter and getter per key and no state kept in the class. Every method looks the file up
 * again from the given Context, so any Context of the app reaches the same store. Setters save
 * through commit(), which blocks until the value is written. Getters fall back to "" for text and
 * 0 for numbers, so an unset key reads the same as a stored empty string or zero. clearAll wipes
 * the whole file at once.
 */
package app.device;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Each key string is repeated literally in its setter and getter, so a pair only shares a value
 * while both spell the key identically, e.g. "commom_unit".
 */
public class AppPrefs {


    /**
     * Stores the text under "commom_unit", replacing any earlier value; commit() writes on the
     * calling thread and its boolean result is not passed back to the caller.
     */
    public static void setCommomUnit(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("commom_unit", value);
        ed.commit();
    }

    /**
     * Returns "" both when "commom_unit" was never set and when an empty string was stored, so
     * callers cannot tell the two apart.
     */
    public static String getCommomUnit(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("commom_unit", "");
    }
    
    /**
     * Replaces the "unid" text in the shared file, read back by getUnid.
     */
    public static void setUnid(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("unid", value);
        ed.commit();
    }

    /**
     * Reads "unid", giving "" while the key is absent or after clearAll.
     */
    public static String getUnid(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("unid", "");
    }

    /**
     * Stores an int under "if_free"; because the getter defaults to 0, writing 0 has the same
     * visible effect as never writing.
     */
    public static void setIfFree(Context context, int value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putInt("if_free", value);
        ed.commit();
    }

    /**
     * Returns the "if_free" int, or 0 when unset.
     */
    public static int getIfFree(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getInt("if_free", 0);
    }


    /**
     * Stores text under "user", a key separate from "user_id", so setting one leaves the other
     * unchanged.
     */
    public static void setUser(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("user", value);
        ed.commit();
    }

    /**
     * Stores text under "book", separate from "book_id" and "book_status".
     */
    public static void setBook(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("book", value);
        ed.commit();
    }

    /**
     * Reads "user", "" when absent.
     */
    public static String getUser(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("user", "");
    }

    /**
     * Reads "book", "" when absent.
     */
    public static String getBook(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("book", "");
    }

    /**
     * The book id is kept as a String, so getBookId yields "" rather than 0 when nothing is
     * stored.
     */
    public static void setBookId(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("book_id", value);
        ed.commit();
    }

    /**
     * Reads "book_id", "" when absent.
     */
    public static String getBookId(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("book_id", "");
    }

    /**
     * Stores an int under "welcome_ad"; it reads back as 0 when unset or after clearAll.
     */
    public static void setWelcomeAd(Context context, int value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putInt("welcome_ad", value);
        ed.commit();
    }

    /**
     * Returns the "welcome_ad" int, or 0.
     */
    public static int getWelcomeAd(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getInt("welcome_ad", 0);
    }


    /**
     * Stores an int under "home_ad", independent of "welcome_ad".
     */
    public static void setHomeAd(Context context, int value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putInt("home_ad", value);
        ed.commit();
    }

    /**
     * Returns the "home_ad" int, or 0.
     */
    public static int getHomeAd(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getInt("home_ad", 0);
    }

    /**
     * Each call replaces the whole "ctk_items" string; nothing is appended, so a caller adding one
     * item must pass the full updated text.
     */
    public static void setCtkItems(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("ctk_items", value);
        ed.commit();
    }

    /**
     * Reads the whole "ctk_items" string, "" when absent.
     */
    public static String getCtkItems(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("ctk_items", "");
    }

    /**
     * Replaces the whole "scj_items" string, which is a different key from "scj_err_items".
     */
    public static void setScjItems(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("scj_items", value);
        ed.commit();
    }

    /**
     * Reads "scj_items", "" when absent.
     */
    public static String getScjItems(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("scj_items", "");
    }

    /**
     * Replaces the "app_ads" text, read back by getAppAds with "" as default.
     */
    public static void setAppAds(Context context, String value) {   // 广告
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("app_ads", value);
        ed.commit();
    }

    /**
     * Reads "app_ads", "" when absent.
     */
    public static String getAppAds(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("app_ads", "");
    }

    /**
     * Replaces the "app_shares" text in the same file as the other keys.
     */
    public static void setAppShares(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("app_shares", value);
        ed.commit();
    }


    /**
     * This class has no setter for "app_show_qus"; the result stays "" unless that key has been
     * put into the "kaouyu" file.
     */
    public static String getAppShowQus(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("app_show_qus", "");
    }

    /**
     * The older screens' teaching texts (TypeText JSON); "" until set.
     */
    public static String getTypeTexts(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("type_texts", "");
    }

    /**
     * Reads "scj_err_items", a key kept apart from "scj_items"; no setter in this class writes it,
     * and "" comes back while it is absent.
     */
    public static String getScjErrItems(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("scj_err_items", "");
    }

    /**
     * Reads "user_id", "" when absent.
     */
    public static String getUserId(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("user_id", "");
    }

    /**
     * Replaces the "user_id" text, read back by getUserId.
     */
    public static void setUserId(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("user_id", value);
        ed.commit();
    }

    /**
     * Stores the book status as text under "book_status".
     */
    public static void setBookStatus(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("book_status", value);
        ed.commit();
    }

    /**
     * Reads "book_status", "" when absent.
     */
    public static String getBookStatus(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("book_status", "");
    }

    /**
     * Replaces the "openid" text.
     */
    public static void setOpenid(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("openid", value);
        ed.commit();
    }

    /**
     * Replaces the "out_trade_no" text, read back by getOutTradeNo.
     */
    public static void setOutTradeNo(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("out_trade_no", value);
        ed.commit();
    }

    /**
     * Reads "out_trade_no", "" when absent.
     */
    public static String getOutTradeNo(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getString("out_trade_no", "");
    }

    /**
     * Stores an int under "xieyi"; 0 is also what the getter yields when unset.
     */
    public static void setXieyi(Context context, int value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putInt("xieyi", value);
        ed.commit();
    }

    /**
     * Returns the "xieyi" int, or 0.
     */
    public static int getXieyi(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getInt("xieyi", 0);
    }

    /**
     * Stores an int under "should_go_login", read back with 0 as default.
     */
    public static void setShouldGoLogin(Context context, int value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putInt("should_go_login", value);
        ed.commit();
    }

    /**
     * Returns the "should_go_login" int, or 0 when unset or cleared.
     */
    public static int getShouldGoLogin(Context context) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        return commDb.getInt("should_go_login", 0);
    }

    /**
     * Replaces the "aliuserid" text.
     */
    public static void setAliuserid(Context context, String value) {
        SharedPreferences commDb = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor ed = commDb.edit();
        ed.putString("aliuserid", value);
        ed.commit();
    }

    /**
     * Removes every key in "kaouyu", including keys this class only reads; after it, each getter
     * returns its default "" or 0.
     */
    public static void clearAll(Context context) {
        SharedPreferences settings = context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = settings.edit();
        editor.clear();
        // Unlike the setters' commit(), apply() returns at once and saves in the background; it
        // updates the in-memory copy first, so getters called right after already see the cleared
        // file.
        editor.apply();
    }
    

}
