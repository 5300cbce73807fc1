/*
 * Lets a user pick one of their paid book records and log in as that record's user. The
 * constructor turns a JSON array of positional arrays into PayBookData rows, drops rows without a
 * positive pay-book id or user id, and shortens each expiry to a date. When rows remain, they are
 * shown in a list with a header. Tapping a row selects it unless the device limit forbids it. The
 * login button checks the selection and derives validity from the expiry date. It then writes
 * user, book and status to AppPrefs, a SharedPreferences file and the shared BookSettings, closes
 * every activity and opens LoginActivity. Cancel performs the same restart without saving
 * anything.
 */
package com.brineria.czyyyft.user;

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

import com.alibaba.fastjson.JSON;
import com.brineria.czyyyft.LoginActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.application.MyApplication;
import app.book.prefs.BookSettings;
import app.pay.dialog.LoginInfo;
import app.book.row.Row;
import app.device.AppPrefs;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;

import org.json.JSONArray;

//加载用户选择的DIALOG
public class SelectUserDialog {

    /**
     * One paid record in the list. bSelected drives the row's radio button, and dvcount together
     * with deviceid decide whether the row may be chosen.
     */
    public static class PayBookData {
        private boolean bSelected;
        private int iuserid;
        private int ibookid;
        private String szbookname;
        private String szgradesem;
        private String szdayofvalid;
        private String deviceid;
        private int dvcount;

        /**
         * Fields start at neutral defaults. Rows are only built inside the constructor's parsing
         * loop.
         */
        private PayBookData(){
            bSelected = false;
            iuserid = 0;
            ibookid = 0;
            szbookname = "";
            szgradesem = "";
            szdayofvalid = "";
            deviceid = "";
            dvcount = 0;
        }
    }


    /**
     * True when at least one row survived parsing. The login button refuses to act while it is
     * false.
     */
    private boolean m_hasPay;
    /**
     * The adapter is handed this same list object, so changes to bSelected show up after
     * notifyDataSetChanged.
     */
    public ArrayList<PayBookData> m_paybooklist;

    //上下文对象
    private Context m_context;

    //定义对话框
    private Dialog m_Dialog;

    /**
     * Set only by a permitted item click, and it stays null until one happens.
     */
    private PayBookData m_selectedData;

    private PayDataAdapter m_PayDataAdapter;
    private Row m_book;

    //对话框显示的内容
    private View m_View;
    private LayoutInflater m_thisInflater;
    private BookSettings myuser;

    public SelectUserDialog(Context context, org.json.JSONArray paybooks){
        //上下文对象
        m_context = context;
        //定义对话框
        m_Dialog = new Dialog(m_context, R.style.DialogTools);
        //对话框显示的内容
        m_thisInflater = LayoutInflater.from(context);
        m_View = m_thisInflater.inflate(R.layout.dialog_selectuser, null);

        m_selectedData = null;

        myuser = MyApplication.user;
        //找到登录Button
        Button btLogin = m_View.findViewById(R.id.btLogin);
        //设置登录按钮事件
        btLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // A login needs an existing paid list, a chosen row and a positive user id.
                // Otherwise a toast is shown and nothing is saved.
                if (!m_hasPay || m_selectedData == null || m_selectedData.iuserid <= 0){
                    Toast.makeText(context,"您没有选择付费记录，登录失败。",Toast.LENGTH_LONG).show();
                    return;
                }

                boolean isvalid = true;
                // 列表中的有效期已转换为yyyy-MM-dd
                SimpleDateFormat s_parse = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    Date date = s_parse.parse(m_selectedData.szdayofvalid);
                    if (date != null){
                        Date now = new Date();
                        // The parsed date is midnight at the start of that day in the default time
                        // zone. On the expiry day itself, "now" is already past it, so the record
                        // counts as invalid.
                        if (date.getTime() > now.getTime()){
                            isvalid = true;
                        }else{
                            isvalid = false;
                        }
                    }else{
                        isvalid = false;
                    }
                } catch (ParseException e) {
                    // An unparsable date marks the book invalid, but the login still goes ahead
                    // with that state saved.
                    isvalid = false;
                    e.printStackTrace();
                }

                //获取本地的用户信息
                LoginInfo user;
                String str_user = AppPrefs.getUser(m_context);
                // An existing local user is kept and only its id and book id are replaced;
                // otherwise a fresh LoginInfo is stored.
                if (!str_user.equals("")) {
                    user = JSON.parseObject(str_user, LoginInfo.class);
                } else {
                    user = new LoginInfo();
                }

                // The numeric user id is stored as the union id string, and the same value is
                // saved below as the user id.
                user.setUnionId(String.valueOf(m_selectedData.iuserid));
                user.setBookId(String.valueOf(m_selectedData.ibookid));
                //保存用户信息
                AppPrefs.setUser(m_context, JSON.toJSONString(user));
                // 保存用户id
                AppPrefs.setUserId(m_context, user.getUnionId());

                // Row carries the book id in its note and the validity in its enabled flag.
                m_book = new Row();
                m_book.setNote(String.valueOf(m_selectedData.ibookid));
                m_book.setEnabled(isvalid);

                //保存课本id
                AppPrefs.setBookId(m_context, String.valueOf(m_selectedData.ibookid));
                AppPrefs.setBook(m_context, JSON.toJSONString(m_book));

                //保存课本状态
                AppPrefs.setBookStatus(m_context,isvalid ? "1" : "0");


                myuser.oldUser = false;
                myuser.userId = m_selectedData.iuserid;
                //保存登陆后用户ID
                SharedPreferences preferences = m_context.getSharedPreferences("kaouyu", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = preferences.edit();
                editor.putInt("UserID", myuser.userId);
                editor.commit();

                // setCurBook is called only when the selected book differs from the current one.
                if (myuser.curBook != m_selectedData.ibookid){
                    myuser.setCurBook(m_selectedData.ibookid);
                }

                if (m_Dialog != null && m_Dialog.isShowing()) {
                    m_Dialog.dismiss();
                }

                // Both buttons clear the ads preference, finish all activities and start
                // LoginActivity, in that order.
                AppPrefs.setAppAds(m_context, "");

                MyApplication.getInstance().finishAllActivities();

                Intent intent = new Intent(m_context, LoginActivity.class);
                m_context.startActivity(intent);
            }
        });
        //找到CancelButton
        Button btCancel = m_View.findViewById(R.id.btCancel);
        //设置取消按钮事件
        btCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cancel does nothing unless the dialog is showing, and it saves no user or book
                // data.
                if (m_Dialog != null && m_Dialog.isShowing()) {
                    m_Dialog.dismiss();
                    AppPrefs.setAppAds(m_context, "");

                    MyApplication.getInstance().finishAllActivities();

                    Intent intent = new Intent(m_context, LoginActivity.class);
                    m_context.startActivity(intent);
                }
            }
        });

        m_paybooklist = new ArrayList<>();
        if (paybooks != null){
            for (int i = 0;i<paybooks.length();i++){
                // Each element is an array read by position: 0 pay-book id, 1 user id, 2 book id,
                // 3 name, 4 grade and semester, 5 expiry date-time, 6 device id, 7 device count.
                // Missing positions fall back to 0 or "".
                org.json.JSONArray tmparray = paybooks.optJSONArray(i);

                int paybookid = tmparray.optInt(0,0);
                int userid = tmparray.optInt(1,0);
                int bookid = tmparray.optInt(2,0);
                String bookname = tmparray.optString(3, "");

                String gradesem = tmparray.optString(4,"");
                String strdayofvalid = tmparray.optString(5,"");

                String deviceid = tmparray.optString(6,"");
                int dvcount = tmparray.optInt(7,0);

                // The pay-book id is used only for this filter and is not stored. For example, [0,
                // 5, ...] or [3, 0, ...] are both skipped.
                if (paybookid <= 0 || userid <=0){
                    continue;
                }

                //日期转换到yyyy-MM-dd
                String strdayofday = "";
                // The "yyyy-MM-dd HH:mm:ss" text is cut down to "yyyy-MM-dd". If parsing fails,
                // strdayofday stays empty and the raw text is kept below.
                SimpleDateFormat s_parse = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
                SimpleDateFormat s_format = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
                try {
                    Date date = s_parse.parse(strdayofvalid);
                    if (date != null){
                        strdayofday = s_format.format(date);
                    }
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                PayBookData data = new PayBookData();

                data.iuserid = userid;
                data.ibookid = bookid;
                data.szbookname = bookname;
                data.szgradesem = gradesem;
                if (TextUtils.isEmpty(strdayofday)){
                    data.szdayofvalid = strdayofvalid;
                }else{
                    data.szdayofvalid = strdayofday;
                }



                data.dvcount = dvcount;
                data.deviceid = deviceid;
                m_paybooklist.add(data);
            }
        }


        // With no rows the title explains that no re-login is needed, and the list never gets an
        // adapter or click listener.
        if (m_paybooklist.size() <= 0){
            TextView tvtitle = m_View.findViewById(R.id.tvTitle);
            tvtitle.setText("您没有付费记录，无需重新登录。");
            m_hasPay = false;
        }else{
            m_hasPay = true;
        }

        if (m_hasPay){

            ListView lvpaybooklist = m_View.findViewById(R.id.lvPayBook);
            // The header occupies list position 0, which is why clicks subtract one to reach the
            // data index.
            lvpaybooklist.addHeaderView(LayoutInflater.from(context).inflate(R.layout.item_paydata_head, null), null, false); //注意一定要在setAdapter之前添加！

            // The adapter reads m_paybooklist directly, so selection flags changed by clicks are
            // what getView renders.
            m_PayDataAdapter = new PayDataAdapter(m_paybooklist);
            lvpaybooklist.setAdapter(m_PayDataAdapter);
            lvpaybooklist.setOnItemClickListener(new OnPayItemClickListener());
        }
    }

    //显示对话框
    public void Show() {
        if (m_Dialog != null && m_Dialog.getWindow() != null){
            WindowManager wm = (WindowManager)this.m_context.getSystemService(Context.WINDOW_SERVICE);
            DisplayMetrics dm = new DisplayMetrics();
            int width = 720;
            // Fallback size when no WindowManager is available. It gives a dialog of 648 by 768
            // pixels, which is 0.9 of the width and 0.6 of the height.
            int height = 1280;

            if(wm != null) {
                wm.getDefaultDisplay().getMetrics(dm);
                width = dm.widthPixels;
                height = dm.heightPixels;
            }
            m_Dialog.getWindow().setContentView(m_View);
            m_Dialog.getWindow().setLayout((int) (width * 0.9), (int) (height * 0.6));
            m_Dialog.setCancelable(false);
            // 背景亮度，注意一点是，这个亮度范围在0-1之间,0表示黑暗,1表示明亮
            m_Dialog.getWindow().setDimAmount(0.7f);
            m_Dialog.show();
        }
    }


    private class OnPayItemClickListener implements AdapterView.OnItemClickListener { //条目点击事件监听器

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Tapping the first data row gives position 1 and index 0. The header itself gives -1
            // and is ignored.
            int realposition = position - 1;
            if (realposition >= m_paybooklist.size() || realposition < 0){
                return;
            }

            PayBookData data;
            data = m_paybooklist.get(realposition);
            if (data.iuserid <= 0){
                return;
            }

            // A record already used on 2 or more devices can only be selected from the device
            // whose id matches its deviceid. From any other device a toast is shown and the
            // selection is unchanged.
            if (data.dvcount >= 2 && !MyApplication.getInstance().deviceId.equals(data.deviceid)){
                Toast.makeText(m_context,"本应用按设备授权，您已经在太多设备上重新登录此账号，请使用您购买本应用的设备登录。",Toast.LENGTH_LONG).show();
            }else{
                // Only one row may be selected. All flags are cleared before the tapped row is
                // marked and stored as the selection.
                for (int i = 0;i < m_paybooklist.size();i++){
                    m_paybooklist.get(i).bSelected = false;
                }

                data.bSelected = true;
                m_selectedData = data;

                m_PayDataAdapter.notifyDataSetChanged();
            }

        }
    }


    public class PayDataAdapter extends BaseAdapter {

        private final ArrayList<PayBookData> lstData;
        private int selectedPosition = -1;

        private PayDataAdapter(ArrayList<PayBookData> list) {
            this.lstData = list;
        }

        @Override
        public int getCount() {
            return this.lstData.size();
        }

        @Override
        public Object getItem(int i) {
            return null;
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        void setSelectedPosition(int position) {
            selectedPosition = position;
        }

        class PayDataViewHolder {
            RadioButton rbSelect;
            TextView tvBookName;
            TextView tvDay;
            TextView tvGrade;
            TextView tvUserID;

        }

        @Override
        public View getView(int i, View convertView, ViewGroup viewGroup) {
            PayDataViewHolder holder;
            // The view holder is created once per inflated row and reused through the tag when
            // Android recycles the view.
            if (convertView == null) {
                convertView = m_thisInflater.inflate(R.layout.item_paydata, viewGroup, false);
                holder = new PayDataViewHolder();
                holder.rbSelect = convertView.findViewById(R.id.rbSelect);
                holder.tvBookName = convertView.findViewById(R.id.tvBookName);
                holder.tvDay = convertView.findViewById(R.id.tvDay);
                holder.tvGrade = convertView.findViewById(R.id.tvGrade);
                holder.tvUserID = convertView.findViewById(R.id.tvUserID);

                convertView.setTag(holder);
            } else {
                holder = (PayDataViewHolder) convertView.getTag();
            }

            // The row at selectedPosition gets the highlight background. Every other row has its
            // background cleared, and -1 highlights none.
            if (selectedPosition == i) {
                convertView.setBackgroundResource(R.drawable.bt_shape7);
            } else {
                convertView.setBackgroundResource(0);
            }

            PayBookData paydata = lstData.get(i);
            holder.rbSelect.setChecked(paydata.bSelected);

            // The same device-limit rule as the click listener disables the radio button, so the
            // user can see that the row cannot be chosen.
            if (paydata.dvcount >= 2 && !MyApplication.getInstance().deviceId.equals(paydata.deviceid)){
                holder.rbSelect.setEnabled(false);
            }
            holder.tvUserID.setText(String.valueOf(paydata.iuserid));
            holder.tvGrade.setText(paydata.szgradesem);
            holder.tvDay.setText(paydata.szdayofvalid);
            holder.tvBookName.setText(paydata.szbookname);

            return convertView;
        }


    }
}
