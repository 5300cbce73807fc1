/*
 * Base for screens that show a page held on the server. initData sets the title from pageTitle and
 * asks ServerApi for pageFile. The reply comes back to pageHandler on the main thread, which puts
 * the HTML text into content_tv. Subclasses supply only the title and the file name.
 */
package com.brineria.czyyyft.user;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.DataSave;
import com.brineria.czyyyft.R;

import org.json.JSONArray;
import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

import app.network.api.ServerApi;
import com.gyf.immersionbar.ImmersionBar;

/**
 * A page that the server holds, under its title: asked for by file name (loadHtml) and shown the
 * way ContactUsActivity shows its report page (reply 96, [html]).
 */
@ContentView(R.layout.activity_server_page)
public abstract class ServerPageActivity extends BaseActivity {
    @ViewInject(R.id.left_ll)
    public LinearLayout left_ll;
    @ViewInject(R.id.title_tv)
    public TextView title_tv;
    @ViewInject(R.id.content_tv)
    public TextView content_tv;

    public abstract String pageTitle();

    public abstract String pageFile();

    public Handler pageHandler = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // Only reply 96 with a payload is used; its first array item is the page, or an empty
            // string if absent. Other messages are ignored.
            if (msg.what == 96 && msg.obj != null) {
                content_tv.setText(DataSave.fromHtml(((JSONArray) msg.obj).optString(0, "")));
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
        title_tv.setText(pageTitle());
        // BaseActivity injects the views before initData runs, so content_tv is ready whenever the
        // reply arrives.
        ServerApi.getInstance(pageHandler).loadHtml(pageFile());
    }

    @Override
    public void setListener() {
        left_ll.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back area closes the screen.
                finish();
            }
        });
    }
}
