/*
 * Shows a modal list of purchase records parsed from a JSON array and lets the user pick one to
 * log in as. The constructor builds the records, wires both buttons and attaches the adapter and
 * row listener, and showDialog must be called afterwards to size and display the window. Row taps
 * update the shared records list and selectedRecord, which the adapter redraws from. The login
 * button reads selectedRecord, writes the chosen user and book into preferences and the global
 * login state, then finishes every activity and starts LoginActivity again; cancel restarts the
 * same way without changing the stored user.
 */
package app.pay.dialog;

import app.device.AppPrefs;
import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.brineria.czyyyft.LoginActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

import app.book.row.Row;
import app.book.prefs.BookSettings;
import app.common.json.JsonUtils;

/**
 * 支付记录弹出框
 */
public class PayRecordDialog {
    /**
     * One parsed row; after any accepted tap exactly one record has selected set, and that flag
     * drives the row's radio button.
     */
    private static class PayRecord {
        private boolean selected = false;
        private int userId = 0;
        private int bookId = 0;
        private String bookName = "";
        private String grade = "";
        private String payDate = "";
        private String deviceId = "";
        /**
         * Devices already authorised for this purchase; with deviceId it decides whether the row
         * may be chosen on this device.
         */
        private int deviceCount = 0;
    }
    /**
     * Cached in the row view's tag so recycled rows skip the findViewById lookups.
     */
    private class RecordViewHolder {
        private RadioButton selectBox;
        private TextView bookNameView;
        private TextView dayView;
        private TextView gradeView;
        private TextView userIdView;
    }
    private class RecordClickListener implements AdapterView.OnItemClickListener {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // The list carries one non-selectable header, so positions arrive offset by one:
            // tapping the first record gives 1, which becomes index 0.
            position--; //去除标题
            if (position>=records.size() || position<0) {
                return;
            }
            PayRecord payRecord = records.get(position);
            // The constructor already drops rows with a non-positive user id, so this only guards
            // the login data.
            if (payRecord.userId<=0) {
                return;
            }
            //授权设备数已满且不是当前设备
            if (payRecord.deviceCount>=2
                    && !MyApplication.getInstance().deviceId.equals(payRecord.deviceId)) {
                // With deviceCount 2 from another device the tap is refused, while the same count
                // on this device, or a count of 1 anywhere, passes; getView applies the same test
                // to disable the radio button.
                Toast.makeText(context, "本应用按设备授权，您已经在太多设备上重新登录此账号，" +
                        "请使用您购买本应用的设备登录。", Toast.LENGTH_LONG).show();
                return;
            }
            // The radio buttons sit in separate row views with no shared group, so exclusivity is
            // kept by clearing every flag before setting one.
            for (int i=0; i<records.size(); i++) {
                PayRecord obj = records.get(i);
                obj.selected = false;
            }
            payRecord.selected = true;
            selectedRecord = payRecord;
            // Redraws the visible rows so their checked state matches the new flags.
            adapter.notifyDataSetChanged();
        }
    }
    private class RecordAdapter extends BaseAdapter {
        private final ArrayList<PayRecord> records;
        private int selectedPosition = -1;
        RecordAdapter(ArrayList<PayRecord> records) {
            this.records = records;
        }
        @Override
        public int getCount() {
            return records.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            RecordViewHolder viewHolder;
            // A fresh row view is inflated only when the list has none to recycle.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.item_paydata, parent, false);
                viewHolder = new RecordViewHolder();
                viewHolder.selectBox = convertView.findViewById(R.id.rbSelect);
                viewHolder.bookNameView = convertView.findViewById(R.id.tvBookName);
                viewHolder.dayView = convertView.findViewById(R.id.tvDay);
                viewHolder.gradeView = convertView.findViewById(R.id.tvGrade);
                viewHolder.userIdView = convertView.findViewById(R.id.tvUserID);
                convertView.setTag(viewHolder);
            } else {
                viewHolder = (RecordViewHolder) convertView.getTag();
            }
            if (selectedPosition == position) {
                convertView.setBackgroundResource(R.drawable.bt_shape7);
            } else {
                convertView.setBackgroundResource(0);
            }
            PayRecord payRecord = records.get(position);
            viewHolder.selectBox.setChecked(payRecord.selected);
            // Same device-limit rule as the click listener, shown here by greying out the radio
            // button.
            if (payRecord.deviceCount>=2
                    && !MyApplication.getInstance().deviceId.equals(payRecord.deviceId)) {
                viewHolder.selectBox.setEnabled(false);
            } else {
                viewHolder.selectBox.setEnabled(true);
            }
            viewHolder.userIdView.setText(String.valueOf(payRecord.userId));
            viewHolder.gradeView.setText(payRecord.grade);
            viewHolder.dayView.setText(payRecord.payDate);
            viewHolder.bookNameView.setText(payRecord.bookName);
            return convertView;
        }
    }
    /**
     * App-wide login state; the login button writes oldUser, userId and curBook into it.
     */
    private final BookSettings loginState = MyApplication.user;
    private Context context;
    private LayoutInflater inflater;
    private Dialog dialog;
    private View contentView;
    /**
     * False when no valid record was parsed; then no adapter or listener is created and the login
     * button refuses to proceed.
     */
    private boolean hasRecords;
    private PayRecord selectedRecord;
    private ArrayList<PayRecord> records;
    private RecordAdapter adapter;
    private Row payOrder;
    @SuppressLint("InflateParams")
    public PayRecordDialog(final Context context, JSONArray jsonArray)
    {
        this.context = context;
        this.dialog = new Dialog(context, R.style.DialogTools);
        this.inflater = LayoutInflater.from(context);
        this.contentView = inflater.inflate(R.layout.dialog_selectuser, null);
        this.selectedRecord = null;
        Button btLogin = (Button) contentView.findViewById(R.id.btLogin);
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Refuses when the list is empty or no record has been picked.
                if (!hasRecords || selectedRecord == null || selectedRecord.userId <= 0) {
                    Toast.makeText(context, "您没有选择付费记录，登录失败。", Toast.LENGTH_LONG).show();
                    return;
                }
                String jsonString = AppPrefs.getUser(context);
                LoginInfo info;
                // Starts from the stored login info when there is one, so only the union id and
                // book id are overwritten; an empty stored string gives a fresh LoginInfo.
                if ( !jsonString.equals("") )
                {
                    info = JsonUtils.fromJson(jsonString, LoginInfo.class);
                }
                else
                {
                    info = new LoginInfo();
                }
                info.setUnionId(String.valueOf(selectedRecord.userId));
                info.setBookId(String.valueOf(selectedRecord.bookId));
                AppPrefs.setUser(context, JsonUtils.toJson(info));
                AppPrefs.setUserId(context, info.getUnionId());
                // The book preference is a Row whose note carries the chosen book id.
                payOrder = new Row();
                payOrder.setNote(String.valueOf(selectedRecord.bookId));
                AppPrefs.setBookId(context, String.valueOf(selectedRecord.bookId));
                AppPrefs.setBook(context, JsonUtils.toJson(payOrder));
                loginState.oldUser = false;
                loginState.userId = selectedRecord.userId;
                // commit writes synchronously, so the user id is on disk before the activities are
                // finished below.
                SharedPreferences loginSettings = context.getSharedPreferences("kaouyu", 0);
                SharedPreferences.Editor editorLogin = loginSettings.edit();
                editorLogin.putInt("UserID", loginState.userId);
                editorLogin.commit();
                // setCurBook is called only when the chosen book differs from the current one.
                if (loginState.curBook != selectedRecord.bookId)
                {
                    loginState.setCurBook(selectedRecord.bookId);
                }
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // Clears the ads preference and restarts from LoginActivity so the app reloads
                // under the chosen account.
                AppPrefs.setAppAds(context, "");
                MyApplication.getInstance().finishAllActivities();
                Intent intent = new Intent(context, LoginActivity.class);
                context.startActivity(intent);
            }
        });
        Button btCancel = (Button) contentView.findViewById(R.id.btCancel);
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Acts only while the dialog is showing; it restarts LoginActivity without
                // touching the stored user.
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                    AppPrefs.setAppAds(context, "");
                    MyApplication.getInstance().finishAllActivities();
                    Intent intent = new Intent(context, LoginActivity.class);
                    context.startActivity(intent);
                }
            }
        });
        records = new ArrayList<>();
        if (jsonArray!=null) {
            for (int i=0; i<jsonArray.length(); i++) {
                JSONArray jsonArrayItem = jsonArray.optJSONArray(i);
                // Each element is an array with fixed slots: 0 payment id, 1 user id, 2 book id, 3
                // book name, 4 grade, 5 pay date, 6 device id, 7 device count; missing slots fall
                // back to 0 or an empty string.
                int payID = jsonArrayItem.optInt(0, 0);
                int userID = jsonArrayItem.optInt(1, 0);
                int bookID = jsonArrayItem.optInt(2, 0);
                String bookName = jsonArrayItem.optString(3, "");
                String grade = jsonArrayItem.optString(4, "");
                String payDate = jsonArrayItem.optString(5, "");
                String deviceID = jsonArrayItem.optString(6, "");
                int deviceCount = jsonArrayItem.optInt(7, 0);
                // Rows without a positive payment id and user id are skipped; the payment id is
                // used only for this check.
                if (payID<=0 || userID<=0) {
                    continue;
                }
                String payDateTemp = "";
                // Reformats a "yyyy-MM-dd HH:mm:ss" timestamp to its "yyyy-MM-dd" part; on
                // ParseException payDateTemp stays empty and the raw string is shown instead.
                SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                try {
                    Date date = sdf1.parse(payDate);
                    if (date!=null) {
                        SimpleDateFormat sdf2 = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                        payDateTemp = sdf2.format(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }
                PayRecord payRecord = new PayRecord();
                payRecord.userId = userID;
                payRecord.bookId = bookID;
                payRecord.bookName = bookName;
                payRecord.grade = grade;
                if (TextUtils.isEmpty(payDateTemp)) {
                    payRecord.payDate = payDate;
                } else {
                    payRecord.payDate = payDateTemp;
                }
                payRecord.deviceCount = deviceCount;
                payRecord.deviceId = deviceID;
                records.add(payRecord);
            }
        }
        // Assumed true and cleared below when nothing survived parsing, in which case the title
        // explains there is nothing to log in with.
        hasRecords = true;
        if (records.size()<=0) {
            TextView tvTitle = (TextView) contentView.findViewById(R.id.tvTitle);
            tvTitle.setText("您没有付费记录，无需重新登录。");
            hasRecords = false;
        }
        if (hasRecords) {
            ListView listView = (ListView) contentView.findViewById(R.id.lvPayBook);
            View headView = LayoutInflater.from(context).inflate(R.layout.item_paydata_head, null);
            // Passing false makes the header unselectable, which is why the click listener shifts
            // positions down by one.
            listView.addHeaderView(headView, null, false);
            this.adapter = new RecordAdapter(records);
            listView.setAdapter(adapter);
            listView.setOnItemClickListener(new RecordClickListener());
        }
    }
    public void showDialog()
    {
        if ( dialog != null && dialog.getWindow() != null)
        {
            WindowManager windowManager = (WindowManager) this.context.getSystemService(Context.WINDOW_SERVICE);
            // Fallback size used only when no WindowManager is available.
            int screenWidth = 720;
            int screenHeight = 1280;
            if ( windowManager != null )
            {
                DisplayMetrics displayMetrics = new DisplayMetrics();
                windowManager.getDefaultDisplay().getMetrics(displayMetrics);
                screenWidth = displayMetrics.widthPixels;
                screenHeight = displayMetrics.heightPixels;
            }
            this.dialog.getWindow().setContentView(this.contentView);
            // Window takes 90% of the width and 60% of the height: a 1080 by 1920 screen gives 972
            // by 1152, the fallback gives 648 by 768.
            this.dialog.getWindow().setLayout((int)(screenWidth * 0.9), (int)(screenHeight * 0.6));
            // Back press and outside taps are ignored, so the user must leave through login or
            // cancel.
            this.dialog.setCancelable(false);
            this.dialog.getWindow().setDimAmount(0.7f);
            this.dialog.show();
        }
    }
}
