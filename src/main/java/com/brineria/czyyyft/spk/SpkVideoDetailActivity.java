/*
 * Plays one video from a JSON intent extra and shows a web page below it inside a scroll view.
 * initData parses the "spkvideo" extra into a SpkVideo, which supplies the title and the MP4 path,
 * and wires a MediaController to the VideoView. Once the player is prepared it stays paused with
 * the controller visible. The web view loads the URL of the first TypeText entry. That list comes
 * either from the cached preference string or from a server request whose reply arrives on
 * typetextsHandler. onDestroy pauses playback, tears the web view down and nulls the field, so the
 * handler skips any reply that arrives late.
 */
package com.brineria.czyyyft.spk;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.MediaController;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.VideoView;

import com.alibaba.fastjson.JSON;
import com.gyf.immersionbar.ImmersionBar;
import com.brineria.czyyyft.BaseActivity;
import com.brineria.czyyyft.R;
import com.brineria.czyyyft.common.TypeText;
import com.brineria.czyyyft.http.AsyncHttpPost;
import com.brineria.czyyyft.util.MyWebView;
import app.device.AppPrefs;
import app.core.feature.ui.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.xutils.view.annotation.ContentView;
import org.xutils.view.annotation.ViewInject;

@ContentView(R.layout.activity_video_detail)
public class SpkVideoDetailActivity extends BaseActivity{

    @ViewInject(R.id.video_view)
    VideoView videoView;
    @ViewInject(R.id.scrollView)
    private ScrollView scrollView;

    private List<TypeText> typeTexts;
    private SpkVideo spkVideo;
    @ViewInject(R.id.webView)
    private MyWebView webView;
    private MediaController controller;
    WebSettings mWebSettings;

    @ViewInject(R.id.title_tv)
    TextView title_tv;

    @Override
    protected void initData() {
        Bundle bundle=getIntent().getExtras();
        // The extra is expected to be a JSON string. When it is null or empty no view is set up
        // and only the error toast appears.
        String str = bundle.getString("spkvideo");
        if (str != null && !str.equals("")) {
            // fastjson maps the JSON fields onto SpkVideo. Its getTitle and getMp4 values feed the
            // title bar and the video path.
            spkVideo = JSON.parseObject(str, SpkVideo.class);
            // 设置标题
            title_tv.setText(spkVideo.getTitle());

            controller = new MediaController(this);// 实例化控制器
            controller.setAnchorView(videoView);// 显示控制器在当前的videoView上
            videoView.setMediaController(controller);// 让VideoView与控制器关联起来

            videoView.setOnCompletionListener(new MyPlayerOnCompletionListener());

            // webview屏蔽长按事件
            webView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    //返回true表示屏蔽 此事件
                    return true;
                }
            });

            videoView.setVideoPath(spkVideo.getMp4());

            // 为VideoView注册一个OnPreparedListener监听事件
            videoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    // Starting and then pausing at once leaves the player at the beginning with
                    // the controller showing, so playback waits for the user to press play.
                    videoView.start();// 开始播放视频
                    videoView.requestFocus();// 取得焦点
                    videoView.pause();
                    controller.show();

                    // Returns the scroll view to its top after the focus request on the video.
                    scrollView.scrollTo(0, 0);
                }
            });

            // VideoView holds a single completion listener, so this one replaces the listener set
            // earlier. When the video ends the controller is shown again for a replay.
            videoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    controller.show();
                }
            });

            mWebSettings = webView.getSettings();

            // Every link is loaded inside this same web view rather than handed to another app.
            // Returning true tells the WebView the navigation has been handled.
            webView.setWebViewClient(new WebViewClient() {
                @Override
                public boolean shouldOverrideUrlLoading(WebView view, String url) {
                    view.loadUrl(url);
                    return true;
                }
            });

            String str_typetexts = AppPrefs.getTypeTexts(this);
            // The cached value is a JSON array of TypeText. Only the first entry's URL is used, so
            // the array must hold at least one item.
            if (!str_typetexts.equals("")) {
                typeTexts = JSON.parseArray(str_typetexts, TypeText.class);
                webView.loadUrl(typeTexts.get(0).getText_url());
            } else {
                // 从服务器获取教辅文件列表
                AsyncHttpPost.getInstance(typetextsHandler).get_texts();
            }
        }else {
            ToastUtil.showLong("数据错误！");
        }
    }

    @Override
    protected void initImmersionBar() {
        ImmersionBar.with(this)
                .titleBar(R.id.toolbar)
                .keyboardEnable(true)
                .init();
    }

    /**
     * Created as a field, so it binds to the looper of the thread that builds the activity.
     * Messages from AsyncHttpPost are therefore handled on that thread.
     */
    Handler typetextsHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg != null) {
                // onDestroy has let go of the web view when the reply comes after the screen.
                if (msg.what == 36 && webView != null) {
                    // When what is 36, obj carries the list and the first entry's URL is loaded.
                    // When what is -36, only a toast is shown.
                    typeTexts = (ArrayList<TypeText>) msg.obj;

                    // 更新WebView
                    webView.loadUrl(typeTexts.get(0).getText_url());

                } else if (msg.what == -36) {
                    ToastUtil.showShort("数据为空！");
                }
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (videoView != null && videoView.isPlaying()){
            videoView.pause();
        }
        if (webView != null){
            // Blank content is loaded and the history cleared first. The view is then detached
            // from its parent before destroy is called.
            webView.loadDataWithBaseURL(null,"","text/html","utf-8",null);
            //清空历史记录
            webView.clearHistory();
            ((ViewGroup) webView.getParent()).removeView(webView);
            webView.destroy();
            webView = null;
        }
    }

    private class MyPlayerOnCompletionListener implements MediaPlayer.OnCompletionListener {

        @Override
        public void onCompletion(MediaPlayer mp) {
        }

    }


}
