/*
 * Keeps app-wide reader, account, payment and update settings in one lazily created shared
 * instance. Callers reach it through getInstance and then read or assign its public fields. Values
 * stay in memory only, except that setCurBook also writes the current book index to the kaouyu
 * preferences.
 */
package app.book.prefs;

import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;

import com.brineria.czyyyft.application.MyApplication;

public class BookSettings {
    public String theme;
    public String bookPath;
    public String bgPath;
    public String wxState;
    public int pageMode;
    public String encoding;
    public int oldUserId;
    public int fontSize;
    public int userId=0;
    public boolean oldUser=false;
    public boolean autoScroll=false;
    public static BookSettings instance;
    public int curBook=0;
    public Bitmap background;
    public Bitmap cover ;
    public int progress=100;
    /**
     * Builds the instance on the first call and returns that same object on later calls; since
     * instance is public, it can also be replaced directly.
     */
    public static BookSettings getInstance() {
        if (instance == null) {
            instance = new BookSettings();
        }
        return instance;
    }
 public String title ;
 public int sortOrder=0;
 public long  lastTime ;
    public String wxTradeNo;
    public String aliTradeNo;
    /**
     * The update offer: 0 none, 1 optional, 2 forced; with its text and apk file name.
     */
    public int updateType;
    public String updateContent;
    public String apkFileName;
    public boolean spkEnabled;
    /**
     * Contact by e-mail instead of the WeChat service account.
     */
    public boolean useEmailContact;
   public void setCurBook(int cur){
       // Returns early when the index is unchanged, which avoids a needless write to storage.
       if(curBook==cur) {
           return;
       }
       curBook=cur;
       SharedPreferences  sp=MyApplication.getInstance().getSharedPreferences("kaouyu",Context.MODE_PRIVATE);
       SharedPreferences.Editor editor=sp.edit();
       editor.putInt("CurBook",curBook);
       // commit writes synchronously, so the calling thread waits until the preference is stored.
       editor.commit();
   }

    @Override
    public void finalize() {
    }
}
