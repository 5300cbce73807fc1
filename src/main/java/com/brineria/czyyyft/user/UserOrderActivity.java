/*
 * Shows the user's orders in a list. initData picks the request by user kind, and ordersHandler
 * turns either reply into PayType items. It then sets a fresh OrderAdapter, or shows a toast when
 * there are no orders. Each row reuses PayType's fields: code holds the order number, name the
 * title and type the pay type.
 */
package com.brineria.czyyyft.user;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.R;

import java.util.ArrayList;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.core.feature.adapter.BaseListAdapter;
import app.core.feature.ui.ToastUtil;
import app.device.AppPrefs;
import app.network.api.ServerApi;
import app.pay.dialog.PayType;
import com.gyf.immersionbar.ImmersionBar;

/**
 * 我的订单: the user's orders, one row each with its pay type. Reply 120 carries rows [order no,
 * title, pay type]; an old user's reply 18 carries the orders themselves.
 */
@ContentView(R.layout.activity_user_order)
public class UserOrderActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.listview)
    public ListView listview;

    /**
     * Runs on the main thread, so it may touch listview and show the toast directly.
     */
    public Handler ordersHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // The list starts empty, so any other reply, or a 120 with no payload, ends in the
            // no-orders toast.
            ArrayList<PayType> orders = new ArrayList<>();
            if (msg.what == 18) {
                // Reply 18 already carries the list, which is used as it is.
                orders = (ArrayList<PayType>) msg.obj;
            } else if (msg.what == 120 && msg.obj != null) {
                JSONArray rows = (JSONArray) msg.obj;
                for (int i = 0; i < rows.length(); i++) {
                    JSONArray row = rows.optJSONArray(i);
                    PayType order = new PayType();
                    // Missing cells fall back to "" and 0; e.g. ["A1","Book",2] gives code "A1",
                    // name "Book" and type 2.
                    order.setPayCode(row.optString(0, ""));
                    order.setPayName(row.optString(1, ""));
                    order.setPayType(row.optInt(2, 0));
                    orders.add(order);
                }
            }
            if (orders.size() > 0) {
                // Each reply sets a new adapter, which replaces any list shown before.
                listview.setAdapter(new OrderAdapter(UserOrderActivity.this, orders));
            } else {
                ToastUtil.show("没有订单记录！");
            }
        }
    };

    @Override
    public void initImmersionBar() {
        ImmersionBar mImmersionBar = ImmersionBar.with(this);
        mImmersionBar.titleBar(R.id.toolbar);
        mImmersionBar.statusBarDarkFont(true);
        mImmersionBar.init();
    }

    @Override
    public void initData() {
        // Old users get their orders by user id (reply 18); other users get the pays list (reply
        // 120).
        if (myuser.oldUser) {
            ServerApi.getInstance(ordersHandler).loadMyOrders(AppPrefs.getUserId(this));
        } else {
            ServerApi.getInstance(ordersHandler).loadPays();
        }
    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    public class OrderAdapter extends BaseListAdapter<PayType> {
        public OrderAdapter(Context context, ArrayList<PayType> orders) {
            super(context, orders);
        }

        @Override
        public long getItemId(int position) {
            // The position serves as the id, since the rows have no id of their own.
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A row is inflated only when the ListView has none to reuse. Every field is set again
            // below, so a reused row shows none of its old data.
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.userceter_list_item, parent, false);
            }
            PayType order = list.get(position);
            ((TextView) convertView.findViewById(R.id.tv)).setText(order.getPayName());
            ((TextView) convertView.findViewById(R.id.tv2)).setText(order.getTypeLabel());
            TextView code = convertView.findViewById(R.id.tv3);
            code.setText(order.getPayCode());
            // The third text is made visible on each bind, whatever its visibility in the layout
            // file.
            code.setVisibility(View.VISIBLE);
            ((ImageView) convertView.findViewById(R.id.icon_iv)).setImageResource(R.mipmap.user_order);
            return convertView;
        }
    }
}
